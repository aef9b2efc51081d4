package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.objects.dotnet.NdDotNETLib;

import org.w3c.dom.Node;

public class NdXMLNodeCompareUtil
{
  /**
   * The comparer is cached statically and shared across threads. Constructing any instance resets
   * it, which forces the next call to create a new one.
   */
  private static NdXMLNodeCompare cachedCompare = null;
  
  public NdXMLNodeCompareUtil()
  {
    cachedCompare = null;
  }
  
  public static boolean isEqualNode(Node node1, Node node2)
  {
    if (NdDotNETLib.isDotNETSupportEnabled())
    {
      // When .NET support is enabled, nodes never compare equal, so child comparison in ref-object
      // dedup always fails.
      return false; // not supported when .Net is present
    }
    else
    {
      // create the compare object on first use and reuse it afterwards
      if (cachedCompare == null)
        cachedCompare = new NdXMLNodeCompareFactory("com.quarilix.rmaserver.handlers.editor.NdJavaXMLNodeCompare").newInstanceXMLNodeCompare();
      return cachedCompare.isEqual(node1, node2);
    }
  }

}
