/*
 * Carries the outcome of one introspection request: the edited node, the generated XML document,
 * partial, read-only, TOC, dependent-node and multiple-occurrence flags, and any exception.
 * Success means only that no exception is stored.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;

import org.w3c.dom.Document;

public class NdXmlIntrospectionResult
{
  private NdAbstractInstanceNode editIENode;
  private Document introspectionXMLDoc;
  private boolean partialXMLFlag;
  private boolean readOnlyFlag;
  private boolean tocFlag;
  private boolean dependentNodesFlag;
  private NdRmaServerException introspectionException;
  private boolean multipleOccurrence;

  public NdXmlIntrospectionResult(NdAbstractInstanceNode editIENode, boolean tocFlag, boolean readOnlyFlag)
  {
    this.setEditIENode(editIENode);
    // The document starts as null until a caller sets it.
    this.setIntrospectionXMLDoc(null);
    // The partial flag is derived here: true exactly when an edit node is given. A later
    // setEditIENode call does not update it.
    this.setPartialXMLFlag((editIENode != null) ? true : false);
    this.setReadOnlyFlag(readOnlyFlag);
    this.setTOCFlag(tocFlag);
    this.setDependentNodesFlag(false);
    this.setIntrospectionException(null);
    this.setMultipleOccurrence(false);
  }

  public Document getIntrospectionXMLDoc() {
    return introspectionXMLDoc;
  }

  public void setIntrospectionXMLDoc(Document introspectionXMLDoc) {
    this.introspectionXMLDoc = introspectionXMLDoc;
  }

  public void setPartialXMLFlag(boolean partialXMLFlag) {
    this.partialXMLFlag = partialXMLFlag;
  }

  public boolean getPartialXMLFlag() {
    return partialXMLFlag;
  }

  public void setReadOnlyFlag(boolean readOnlyFlag) {
    this.readOnlyFlag = readOnlyFlag;
  }

  public boolean getReadOnlyFlag() {
    return readOnlyFlag;
  }

  public void setTOCFlag(boolean tocFlag) {
    this.tocFlag = tocFlag;
  }

  public boolean getTOCFlag() {
    return tocFlag;
  }

  public void setDependentNodesFlag(boolean dependentNodesFlag) {
    this.dependentNodesFlag = dependentNodesFlag;
  }

  public boolean getDependentNodesFlag() {
    return dependentNodesFlag;
  }

  /**
   * Storing null clears a recorded failure.
   */
  public void setIntrospectionException(NdRmaServerException introspectionException) {
    this.introspectionException = introspectionException;
  }

  public NdRmaServerException getIntrospectionException() {
    return introspectionException;
  }

  public void setEditIENode(NdAbstractInstanceNode editIENode) {
    this.editIENode = editIENode;
  }

  public NdAbstractInstanceNode getEditIENode() {
    return editIENode;
  }

  /**
   * True whenever no exception is stored, even if no document was ever set.
   */
  public boolean isIntrospectionSuccess()
  {
    return (introspectionException == null);
  }
  
  public void setMultipleOccurrence(boolean multipleOccurrence)
  {
    this.multipleOccurrence = multipleOccurrence;
  }
  
  public boolean hasMultipleOccurrence()
  {    
    return multipleOccurrence;
  }
}
