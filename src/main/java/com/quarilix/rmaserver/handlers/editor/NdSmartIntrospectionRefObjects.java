/*
 * Keeps two registries of DOM elements, one for attributes and one for options, and gives each
 * structurally distinct element a sequential id within its own registry. Callers register elements
 * through addAttributesElement or addOptionsElement. Each add first looks for a structurally equal
 * element that is already stored and returns its id, so duplicates share one id.
 * populateRefObjectCollection later writes both registries under a new "refObjCollection" element
 * and stamps each stored element with a refObjId attribute. Matching only happens when .NET
 * support is disabled; otherwise every add creates a new entry.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NdSmartIntrospectionRefObjects implements NdXmlIntrospectionConstants
{
  /**
   * Entries are kept in insertion order, and each id equals the entry's index because it is set to
   * the size before the add: the third distinct element gets id 2.
   */
  private Vector attributesRefObjects = new Vector();
  private Vector optionsRefObjects = new Vector();
  private Element parentElement = null;
  private Document document = null;

  public void populateRefObjectCollection(Document doc, Element parentElement)
  {
    // The document must be set before any appendElement call, because that method compares owner
    // documents against it and imports into it.
    document = doc;
    this.parentElement = parentElement;
    Element refObjE = document.createElement("refObjCollection");
    appendElement(this.parentElement, refObjE);

    // Capture the attributes ref objects
    Element attributesRefObjCollectionE = document.createElement("attributesObjCollection");
    appendElement(refObjE, attributesRefObjCollectionE);

    for (int i=0; i<attributesRefObjects.size(); i++)
    {
      NdRefObject attrRefObj = (NdRefObject)attributesRefObjects.elementAt(i);
      Element attrRefObjElem = attrRefObj.getRefObject();
      // The attribute is set on the stored element itself, so an imported deep copy also carries
      // it.
      attrRefObjElem.setAttribute("refObjId", String.valueOf(attrRefObj.getRefObjectId()));
      // When the element already belongs to this document, DOM appendChild moves it out of any
      // current parent rather than copying it.
      appendElement(attributesRefObjCollectionE, attrRefObjElem);
    }

    // Capture options ref objects
    Element optionsRefObjCollectionE = document.createElement("optionsObjCollection");
    appendElement(refObjE, optionsRefObjCollectionE);

    for (int i=0; i<optionsRefObjects.size(); i++)
    {
      NdRefObject optionsRefObj = (NdRefObject)optionsRefObjects.elementAt(i);
      Element optionsRefObjElem = optionsRefObj.getRefObject();
      optionsRefObjElem.setAttribute("refObjId", String.valueOf(optionsRefObj.getRefObjectId()));
      appendElement(optionsRefObjCollectionE, optionsRefObjElem);
    }
  }

  /**
   * True only when the lookup finds a structurally equal entry, so it is always false while .NET
   * support is enabled.
   */
  private boolean hasAttributesRefObject(Element element)
  {
    boolean retval = false;

    NdRefObject refObj = getAttributesRefObject(element);
    if (refObj != null)
      retval = true;

    return retval;
  }

  /**
   * Returns the id of an equal stored element if one exists, or else stores this element by
   * reference with the next id. Adding two equal elements to an empty registry returns 0 both
   * times.
   */
  public int addAttributesElement(Element element)
  {
    NdRefObject refObj = getAttributesRefObject(element);
    if (refObj == null)
    {
      refObj = new NdRefObject();
      refObj.setRefObject(element);
      refObj.setRefObjectId(attributesRefObjects.size());
      attributesRefObjects.addElement(refObj);
      return refObj.getRefObjectId();
    }
    else
    {
      return refObj.getRefObjectId();
    }
  }

  /**
   * Null-safe equality: two nulls are equal, but null against a non-null string is not.
   */
  private static boolean equalStrings(String s1, String s2)
  {
    return s1 == s2 || s1 != null && s2 != null && s1.equals(s2);
  }

  /**
   * This is a structural comparison: node type, prefix, name, value, local name and namespace must
   * all match. Children are compared in order through the shared comparer, so a different child
   * order means not equal. Attributes are compared by name and value, in any order.
   */
  private boolean nodesEqual(Node node1, Node node2)
  {
    if (node1.getNodeType() != node2.getNodeType())
      return false;
    
    if (! equalStrings(node1.getPrefix(), node2.getPrefix()))
      return false;
      
    if (! equalStrings(node1.getNodeName(), node2.getNodeName()))
      return false;
    
    if (! equalStrings(node1.getNodeValue(), node2.getNodeValue()))
      return false;
    
    if (! equalStrings(node1.getLocalName(), node2.getLocalName()))
      return false;
    
    if (! equalStrings(node1.getNamespaceURI(), node2.getNamespaceURI()))
      return false;
    
    NamedNodeMap attrs1 = node1.getAttributes();
    NamedNodeMap attrs2 = node2.getAttributes();
    // Attributes are checked only when both nodes have an attribute map. If only one has a map,
    // this step is skipped and the comparison goes on to the children.
    if (attrs1 != null && attrs2 != null)
    {
      if (attrs1.getLength() != attrs2.getLength())
        return false;
      for (int i = 0; i < attrs1.getLength(); i++)
      {
        Node attr1 = attrs1.item(i);
        Node attr2 = attrs2.getNamedItem(attr1.getNodeName());
        if (attr2 == null || ! equalStrings(attr1.getNodeValue(), attr2.getNodeValue()))
          return false;
      }
    }
    
    NodeList list1 = node1.getChildNodes();
    NodeList list2 = node2.getChildNodes();
    int len = list1.getLength();
    
    if (len != list2.getLength())
      return false;
    
    for (int i = 0; i < len; i++)
    {
      // This path is only reached while .NET support is disabled, which is the only case in which
      // the shared comparer can report a match.
      if (! NdXMLNodeCompareUtil.isEqualNode(list1.item(i), list2.item(i)))
        return false;
    }
    
    return true;
  }

  /**
   * Linear scan that returns the first stored entry structurally equal to the element. It returns
   * null when nothing matches or when .NET support is enabled. Cost grows with the number of
   * entries times the size of each subtree.
   */
  public NdRefObject getAttributesRefObject(Element element)
  {
    NdRefObject refObj = null;

    if (! NdDotNETLib.isDotNETSupportEnabled())
    {
      boolean foundMatch = false;
      // The foundMatch flag ends the loop at the first match.
      for (int i=0; i<attributesRefObjects.size() && !foundMatch; i++)
      {
        NdRefObject tmpRefObj = (NdRefObject)attributesRefObjects.elementAt(i);
        Element tmpElement = tmpRefObj.getRefObject();

        if (nodesEqual(element, tmpElement))
        {
          foundMatch = true;
          refObj = tmpRefObj;
        }
      }
    }

    return refObj;
  }

  private boolean hasOptionsRefObject(Element element)
  {
    boolean retval = false;

    NdRefObject refObj = getOptionsRefObject(element);
    if (refObj != null)
      retval = true;

    return retval;
  }

  /**
   * Uses the same dedup-and-number rule as addAttributesElement, but with its own id sequence, so
   * an options id and an attributes id can both be 0.
   */
  public int addOptionsElement(Element element)
  {
    NdRefObject refObj = getOptionsRefObject(element);
    if (refObj == null)
    {
      refObj = new NdRefObject();
      refObj.setRefObject(element);
      refObj.setRefObjectId(optionsRefObjects.size());
      optionsRefObjects.addElement(refObj);
      return refObj.getRefObjectId();
    }
    else
    {
      return refObj.getRefObjectId();
    }
  }

  /**
   * Same scan as getAttributesRefObject, run over the options registry.
   */
  public NdRefObject getOptionsRefObject(Element element)
  {
    NdRefObject refObj = null;

    if (! NdDotNETLib.isDotNETSupportEnabled())
    {
      boolean foundMatch = false;
      for (int i=0; i<optionsRefObjects.size() && !foundMatch; i++)
      {
        NdRefObject tmpRefObj = (NdRefObject)optionsRefObjects.elementAt(i);
        Element tmpElement = tmpRefObj.getRefObject();

        if (nodesEqual(element, tmpElement))
        {
          foundMatch = true;
          refObj = tmpRefObj;
        }
      }
    }

    return refObj;
  }

  private void appendElement(Element parent, Element element)
  {
    // Null elements are skipped; elements from another document are imported first.
    if (element != null)
    {
      // The owner document is compared by identity. importNode with deep set to true copies the
      // whole subtree, and the registry keeps the original element.
      if (element.getOwnerDocument() != document)
        parent.appendChild((Element)document.importNode(element, true));
      else
        parent.appendChild(element);
    }
  }

  /**
   * Non-static inner class pairing an element with its id. The id defaults to 0 until it is set.
   */
  public class NdRefObject
  {
    private Element refObject = null;
    private int refObjectId = 0;

    public Element getRefObject()
    {
      return refObject;
    }

    public void setRefObject(Element refObject)
    {
      this.refObject = refObject;
    }

    public int getRefObjectId()
    {
      return refObjectId;
    }

    public void setRefObjectId(int refObjectId)
    {
      this.refObjectId = refObjectId;
    }
  }
}
