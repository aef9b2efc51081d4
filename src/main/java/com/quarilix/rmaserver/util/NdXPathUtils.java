package com.quarilix.rmaserver.util;

import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.util.xpath.NdXPathExpression;
import com.quarilix.util.xpath.NdXPathExpressionBuilder;
import com.quarilix.util.xpath.NdXPathExpressionBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Utility methods for XPath access to DOM nodes.
 */
public class NdXPathUtils
{
	/** Lazily created expression builder. */
	private static NdXPathExpressionBuilder builder = null;

	/**
	 * Return builder
	 * @return builder.
	 */
	public static NdXPathExpressionBuilder getBuilder()
	{
		// Lazy creation is not synchronized; concurrent first calls may each create a builder, and
		// the last one assigned is kept.
		if(builder == null)
			builder = NdXPathExpressionBuilderFactory.createBuilder();
		return builder;
	}

	/**
	 * Select Single Node
	 * @param baseNode Base DOM Node
	 * @param path path
	 * @return selected node
	 * @throws NdXPathException in case of problems with xpath
	 */
	public static Node selectSingleNode(Node baseNode, String path) throws NdXPathException
	{
		Object[] nodes;
		Node baseNode1 = baseNode;
		if(baseNode1 instanceof Document)
			baseNode1 = ((Document)baseNode1).getDocumentElement();
		NdXPathExpression expression = getBuilder().compile(path);
		// A Document is replaced by its root element first; any other non-Element node fails this
		// cast.
		nodes = expression.selectNodes((Element)baseNode1);
		Node result = null;

		// Returns null when nothing matches rather than throwing.
		if(nodes != null && nodes.length > 0)
		{
			result = (Node) nodes[0];
		}
		return result;
	}

	/**
	 * Get single node value.
	 * @param baseNode base node
	 * @param path path
	 * @return value of the xpath
	 * @throws NdXPathException in case of problems with xpath
	 */
	public static String getNodeValue(Node baseNode, String path) throws NdXPathException
	{
		Object[] nodes = null;
		NdXPathExpression expression = getBuilder().compile(path);

		if(baseNode instanceof Document)
			baseNode = ((Document)baseNode).getDocumentElement();

		nodes = expression.selectNodes((Element)baseNode);

		// Unlike selectSingleNode, an empty match throws here.
		if(nodes.length == 0)
		{
			throw new NdXPathException("Path Incorrect :" + path);
		}
		String value = "";

		// Only the first child's value is returned; use getPathNodeValue to join all children.
		if(nodes[0] != null && nodes[0] instanceof Node && ((Node)nodes[0]).getFirstChild() != null)
		{
			value = ((Node)nodes[0]).getFirstChild().getNodeValue();
		}

		return value;
	}

	/**
	 * Get path node value.
	 * @param baseNode base node
	 * @param path path
	 * @return value of the xpath
	 * @throws NdXPathException in case of problems with xpath
	 */
	public static String getPathNodeValue(Node baseNode, String path) throws NdXPathException
	{
		Object[] nodes = null;
		NdXPathExpression expression = getBuilder().compile(path);

		if(baseNode instanceof Document)
			baseNode = ((Document)(baseNode)).getDocumentElement();

		nodes = expression.selectNodes((Element)baseNode);

		if(nodes.length == 0)
		{
			throw new NdXPathException("Path Incorrect :" + path);
		}

		String value = "";

		if(nodes[0] != null && nodes[0] instanceof Node && ((Node)nodes[0]).getFirstChild() != null)
		{
			value = ((Node)nodes[0]).getFirstChild().getNodeValue();

			// Concatenates every child's value; a child with null value such as an element adds
			// "null".
			for(Node nd = ((Node)nodes[0]).getFirstChild().getNextSibling(); nd != null; nd = nd.getNextSibling())
			{
				value += nd.getNodeValue();
			}
		}

		return value;
	}

	/**
	 * Set DOM node to value
	 * @param baseNode base DOM node
	 * @param path path
	 * @param value value to set
	 * @throws NdXPathException in case of problems with xpath
	 */
	public static void setNodeValue(Node baseNode, String path, String value) throws NdXPathException
	{
		Object[] nodes = null;

		NdXPathExpression expression = getBuilder().compile(path);

		if(baseNode instanceof Document)
			baseNode = ((Document)(baseNode)).getDocumentElement();
		nodes = expression.selectNodes((Element)baseNode);

		// No match is silently ignored.
		if(nodes.length > 0 && nodes[0] != null)
			setNodeValue((Node) nodes[0], value);
	}

	/**
	 * This method Set the specific node value.
	 * @param n Node
	 * @param value value to set
	 */
	public static void setNodeValue(Node n, String value)
	{
		Node nested = null;
		// With no child a text node is added; otherwise the first child's value is overwritten,
		// whatever its type.
		if(n.getFirstChild() == null)
		{
			if (n instanceof Document)
				throw new IllegalArgumentException("Node not allowed under document.");
			n.appendChild(n.getOwnerDocument().createTextNode(value));
		}
		else
		{
			nested = n.getFirstChild();
			nested.setNodeValue(value);
		}
	}

	/**
	 * This method returns the list of elements available
	 * @param nd Node
	 * @param path path
	 * @return nodlist
	 * @throws NdXPathException in case of problems with xpath
	 */
	public static Element[] getNodeList(Node nd, String path) throws NdXPathException
	{
		Node baseNode = nd;
		if(baseNode instanceof Document)
			baseNode = ((Document)baseNode).getDocumentElement();

		NdXPathExpression expression = getBuilder().compile(path);
		return expression.getNodeList((Element)baseNode);
	}
}
