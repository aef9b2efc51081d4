/*
 * Contract for producing introspection XML as a whole document, as a TOC document, or as a
 * per-command result object. It also exposes the LCM elements collected while building.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rmaserver.common.NdRmaServerException;

import java.util.Set;

import org.w3c.dom.Document;

public interface NdXmlIntrospectionSupport
{
  public Document generateIntrospectionXML() throws NdRmaServerException;

  public Document generateIntrospectionXMLForTOC() throws NdRmaServerException;
  
  /**
   * Declares no checked exception, unlike the other two generators. The result type has its own
   * field for an NdRmaServerException.
   */
  public NdXmlIntrospectionResult generateIntrospectionXML(NdInstanceEditCommandData editCommandData, 
                                                           boolean iPartialXMLFlag, 
                                                           boolean iReadOnlyFlag);
  
  public Set  getCollectedLcmElements();
}
