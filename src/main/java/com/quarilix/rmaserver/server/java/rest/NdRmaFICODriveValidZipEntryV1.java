/*
 * Names one accepted zip entry with its size as a long. Instances fill the validEntries list of
 * NdRmaFICODriveZipEntriesResponseV1.
 */
package com.quarilix.rmaserver.server.java.rest;

public class NdRmaFICODriveValidZipEntryV1 {
  private String name;
  private long size;

  /**
   * Leaves name null and size at 0 until the setters run.
   */
  public NdRmaFICODriveValidZipEntryV1() {
  }

  public NdRmaFICODriveValidZipEntryV1( String name, long size ) {
    this.name = name;
    this.size = size;
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public long getSize() {
    return size;
  }

  public void setSize( long size ) {
    this.size = size;
  }
}
