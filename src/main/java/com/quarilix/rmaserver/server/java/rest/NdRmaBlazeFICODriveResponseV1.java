/*
 * Pairs a UI URL with a data URL for JSON responses. The two-argument constructor fills both,
 * while the no-argument one leaves both null until the setters run.
 */
package com.quarilix.rmaserver.server.java.rest;

public class NdRmaBlazeFICODriveResponseV1 {
  private String uiUrl;
  private String dataUrl;

  public NdRmaBlazeFICODriveResponseV1() {
    // to support serialization/marshaling into JSON via Jersey
  }

  /**
   * Stores both URLs exactly as given, with no checks.
   */
  public NdRmaBlazeFICODriveResponseV1( String uiUrl, String dataUrl ) {
    this.uiUrl = uiUrl;
    this.dataUrl = dataUrl;
  }

  public String getUiUrl() {
    return uiUrl;
  }

  public void setUiUrl( String uiUrl ) {
    this.uiUrl = uiUrl;
  }

  public String getDataUrl() {
    return dataUrl;
  }

  public void setDataUrl( String dataUrl ) {
    this.dataUrl = dataUrl;
  }
}
