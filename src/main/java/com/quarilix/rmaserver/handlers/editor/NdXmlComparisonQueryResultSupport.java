/*
 * Contract for building comparison query result XML: full and table-of-contents documents, a
 * comparison between two history versions, and visual diff output. Every method may throw
 * NdRmaServerException, and compareHistoryVersion may also throw NdRMAException.
 * NdXmlComparisonQueryResultSupportFactory supplies XmlComparisonQueryResultGenerator as the
 * implementation.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rmaserver.common.NdRmaServerException;

import org.w3c.dom.Document;

public interface NdXmlComparisonQueryResultSupport
{
  public Document generateComparisonQueryResultXML() throws NdRmaServerException;
  
  public Document generateComparisonQueryResultXMLForTOC() throws NdRmaServerException;
  
  /**
   * Compares two instance data elements identified by id and checkpoint label under a node path,
   * using the XML, XSL and result documents passed in, and returns the comparison result object.
   */
  public NdRmaComparisonQueryResult compareHistoryVersion(String nodePath,
                                                          String instanceDataElementId,
                                                          String otherInstanceDataElementId,
                                                          String currentCheckpointLabel,
                                                          String otherCheckpointLabel,
                                                          Document xmlDoc,
                                                          Document xslDoc,
                                                          Document xmlResultDoc) throws NdRmaServerException,NdRMAException;

  /**
   * Takes a comparison result together with two version strings, in addition to the difference
   * path, query result id and the three documents.
   */
  public void generateVisualDiffCompareVersionResults(String differencePath, 
                                                 String queryResultId,
                                                 Document xmlDoc, 
                                                 Document xslDoc, 
                                                 Document xmlResultDoc,
                                                 NdRmaComparisonQueryResult queryResult,
                                                 String firstVersion,
                                                 String secondVersion) throws NdRmaServerException;

  /**
   * Same inputs as the version variant, without a comparison result object or version strings.
   */
  public void generateVisualDiffResults(String differencePath, 
                                         String queryResultId,
                                         Document xmlDoc,
                                         Document xslDoc,
                                         Document xmlResultDoc) throws NdRmaServerException;
}
