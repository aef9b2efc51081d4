/*
 * Describes one installed component (name, description, solution, version, installation date and
 * comment) as a JSON bean. Jackson reads and writes it only through its getters and setters,
 * because field detection is switched off, and emits the properties in the fixed order listed.
 * Unknown JSON properties make deserialization fail. equals and hashCode both cover the same six
 * fields, so two objects with matching values are interchangeable as map keys or set members, as
 * long as they are not changed after insertion.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.util.NdBaseObject;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * ignoreUnknown = false means input JSON with any key outside these six properties is rejected
 * rather than silently skipped.
 */
@JsonIgnoreProperties( ignoreUnknown = false )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY )
@JsonPropertyOrder( { "componentName", "componentDescription", "solutionName", "productVersion", "installationDate", "comment" } )
/**
 * 
 * The class NdDecisionModelerComponentInfoV1 contains the information about 
 * the Decision Modeler Component
 *
 */
public class NdDecisionModelerComponentInfoV1 {

  // Private with field visibility NONE, so this value reaches JSON only via getComponentName and
  // setComponentName.
  private String componentName;

  private String componentDescription;

  private String solutionName;

  private String productVersion;

  private String installationDate;

  private String comment;

  // Needed so Jackson can create the object before calling the setters.
  public NdDecisionModelerComponentInfoV1() {}

  public String getComponentName() {
    return componentName;
  }

  public void setComponentName( String value ) {
    componentName = value;
  }

  public String getComponentDescription() {
    return componentDescription;
  }

  public void setComponentDescription( String value ) {
    componentDescription = value;
  }

  public String getSolutionName() {
    return solutionName;
  }

  public void setSolutionName( String value ) {
    solutionName = value;
  }

  public String getProductVersion() {
    return productVersion;
  }

  public void setProductVersion( String value ) {
    productVersion = value;
  }

  public String getInstallationDate() {
    return installationDate;
  }

  public void setInstallationDate( String value ) {
    installationDate = value;
  }

  public String getComment() {
    return comment;
  }

  public void setComment( String value ) {
    comment = value;
  }

  // Combines the six fields in declaration order with multiplier 31, with a null field
  // contributing 0. With all fields null, result goes 1, 31, 961 and so on up to 31^6 = 887503681,
  // which still fits in an int.
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = ( prime * result ) + ( ( componentName == null ) ? 0 : componentName.hashCode() );
    result = ( prime * result ) + ( ( componentDescription == null ) ? 0 : componentDescription.hashCode() );
    result = ( prime * result ) + ( ( solutionName == null ) ? 0 : solutionName.hashCode() );
    result = ( prime * result ) + ( ( productVersion == null ) ? 0 : productVersion.hashCode() );
    result = ( prime * result ) + ( ( installationDate == null ) ? 0 : installationDate.hashCode() );
    result = ( prime * result ) + ( ( comment == null ) ? 0 : comment.hashCode() );
    return result;
  }

  // Uses instanceof, so an instance of a subclass can compare equal to this class when all six
  // fields match.
  @Override
  public boolean equals( Object obj ) {
    if ( this == obj ) {
      return true;
    }
    if ( obj == null ) {
      return false;
    }
    if ( !( obj instanceof NdDecisionModelerComponentInfoV1 ) ) {
      return false;
    }
    NdDecisionModelerComponentInfoV1 other = ( NdDecisionModelerComponentInfoV1 )obj;
    // Compares the fields in the same order hashCode uses them and returns false at the first
    // mismatch, which keeps equals consistent with hashCode.
    if ( !NdBaseObject.areEqual( componentName, other.componentName ) ) {
      return false;
    }
    if ( !NdBaseObject.areEqual( componentDescription, other.componentDescription ) ) {
      return false;
    }
    if ( !NdBaseObject.areEqual( solutionName, other.solutionName ) ) {
      return false;
    }
    if ( !NdBaseObject.areEqual( productVersion, other.productVersion ) ) {
      return false;
    }
    if ( !NdBaseObject.areEqual( installationDate, other.installationDate ) ) {
      return false;
    }
    if ( !NdBaseObject.areEqual( comment, other.comment ) ) {
      return false;
    }

    return true;
  }
}
