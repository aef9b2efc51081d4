/*
 * Contract for deciding whether two DOM nodes count as equal.
 */
package com.quarilix.rmaserver.handlers.editor;

import org.w3c.dom.Node;

public interface NdXMLNodeCompare
{
  public abstract boolean isEqual(Node node1, Node node2);
  
}
