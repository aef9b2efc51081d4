/*
 * Creates a new EditorXmlBuilder on every call. The first overload passes only the session and
 * session id. The second also passes a checkpoint label, node path, id and name, a read-only flag,
 * a difference path and a comparison query result.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaSession;

public class NdXmlIntrospectionSupportFactory
{
   public static NdXmlIntrospectionSupport createIntrospectionSupport(NdRmaSession rmaSession,
                                                                      String sessionId)
   {
      return new EditorXmlBuilder(rmaSession,sessionId);
   }
   
   public static NdXmlIntrospectionSupport createIntrospectionSupport(NdRmaSession rmaSession,
                                                                      String sessionId,
                                                                      String checkpointLabel,
                                                                      String nodePath,
                                                                      String nodeId,
                                                                      String nodeName,
                                                                      boolean readOnlyFlag,
                                                                      String differencePath,
                                                                      NdRmaComparisonQueryResult queryResult)
   {
      // Arguments are forwarded in the same order they are declared.
      return new EditorXmlBuilder(rmaSession,sessionId,checkpointLabel,nodePath,nodeId,nodeName,readOnlyFlag,differencePath,queryResult);
   }
}
