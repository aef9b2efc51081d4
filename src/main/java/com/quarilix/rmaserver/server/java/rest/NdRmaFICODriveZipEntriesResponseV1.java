/*
 * Splits the entries of a zip into accepted and rejected lists for a JSON response. The
 * constructor and the setters keep the caller's list references rather than copies, so later
 * changes to those lists show up in this response. Both lists are null after the no-argument
 * constructor.
 */
package com.quarilix.rmaserver.server.java.rest;

import java.util.List;

public class NdRmaFICODriveZipEntriesResponseV1 {
  private List<NdRmaFICODriveValidZipEntryV1> validEntries;
  private List<NdRmaFICODriveInvalidZipEntryV1> invalidEntries;

  public NdRmaFICODriveZipEntriesResponseV1() {
    // to support serialization/marshaling into JSON via Jersey
  }

  /**
   * Either list may be passed as null; it is stored as given.
   */
  public NdRmaFICODriveZipEntriesResponseV1( List<NdRmaFICODriveValidZipEntryV1> validEntries, List<NdRmaFICODriveInvalidZipEntryV1> invalidEntries ) {
    this.validEntries = validEntries;
    this.invalidEntries = invalidEntries;
  }

  public List<NdRmaFICODriveValidZipEntryV1> getValidEntries() {
    return validEntries;
  }

  public void setValidEntries( List<NdRmaFICODriveValidZipEntryV1> validEntries ) {
    this.validEntries = validEntries;
  }

  public List<NdRmaFICODriveInvalidZipEntryV1> getInvalidEntries() {
    return invalidEntries;
  }

  public void setInvalidEntries( List<NdRmaFICODriveInvalidZipEntryV1> invalidEntries ) {
    this.invalidEntries = invalidEntries;
  }
}
