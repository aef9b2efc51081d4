/*
 * Stand-in for the platform SDK type com.quarilix.util.xpath.NdXPathExpression, which is not available to this build.
 * It holds only the members that this project calls. Working replacement over a JDK javax.xml.xpath.XPathExpression.
 */
package com.quarilix.util.xpath;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NdXPathExpression {

    private final XPathExpression expression;

    NdXPathExpression(XPathExpression expression) {
        this.expression = expression;
    }

    /** The nodes the expression selects from the context node, in document order. */
    public Object[] selectNodes(Element context) throws NdXPathException {
        NodeList list;
        synchronized (expression) {
            try {
                list = (NodeList) expression.evaluate(context, XPathConstants.NODESET);
            } catch (XPathExpressionException e) {
                throw new NdXPathException(e.getMessage(), e);
            }
        }
        Object[] result = new Object[list.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.item(i);
        }
        return result;
    }

    /** The element nodes the expression selects from the context node, in document order. */
    public Element[] getNodeList(Element context) throws NdXPathException {
        List<Element> elements = new ArrayList<>();
        for (Object o : selectNodes(context)) {
            if (((Node) o).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) o);
            }
        }
        return elements.toArray(new Element[0]);
    }
}
