/*
 * Names one zip entry that was rejected, together with the reason. Instances fill the
 * invalidEntries list of NdRmaFICODriveZipEntriesResponseV1.
 */
package com.quarilix.rmaserver.server.java.rest;

public class NdRmaFICODriveInvalidZipEntryV1 {
  private String name;
  private String errorReason;

  /**
   * Leaves name and errorReason null until the setters run, as JSON binding requires.
   */
  public NdRmaFICODriveInvalidZipEntryV1() {
  }

  public NdRmaFICODriveInvalidZipEntryV1( String name, String errorReason ) {
    this.name = name;
    this.errorReason = errorReason;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public String getErrorReason() {
    return errorReason;
  }

  public void setErrorReason( String errorReason ) {
    this.errorReason = errorReason;
  }
}
