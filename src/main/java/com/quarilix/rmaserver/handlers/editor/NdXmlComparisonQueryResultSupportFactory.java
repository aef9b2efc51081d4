/*
 * Returns a new XmlComparisonQueryResultGenerator for every call, bound to the given session and
 * session id.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRmaSession;

public class NdXmlComparisonQueryResultSupportFactory
{
  public static NdXmlComparisonQueryResultSupport
          createComparisonQueryResultSupport(NdRmaSession rmaSession, String sessionId)
  {
    return new XmlComparisonQueryResultGenerator(rmaSession, sessionId);
  }
}
