/*
 * Compares two DOM nodes with Node.isEqualNode; two nulls count as equal, and a null first node
 * never equals anything.
 */
package com.quarilix.rmaserver.handlers.editor;

import org.w3c.dom.Node;

public class NdJavaXMLNodeCompare implements NdXMLNodeCompare
{

	@Override
	public boolean isEqual(Node node, Node node2)
	{
		if (node == null && node2 == null)
		{
			return true;
		}
		else if (node != null)
		{
			return node.isEqualNode(node2);
		}
		else
		{
			return false;
		}
	}

}
