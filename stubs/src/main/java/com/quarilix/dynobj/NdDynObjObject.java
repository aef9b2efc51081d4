/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdDynObjObject, which is not available to this build.
 * It holds only the members that this project calls. Working replacement: one element of a configuration document,
 * with its named values (attributes and text-only child elements, in document order) and its other child elements.
 */
package com.quarilix.dynobj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NdDynObjObject {

    private final String name;
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final List<NdDynObjObject> children = new ArrayList<NdDynObjObject>();

    public NdDynObjObject(Element element) {
        name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            if (!a.getNodeName().startsWith("xmlns")) {
                values.put(a.getLocalName() != null ? a.getLocalName() : a.getNodeName(), a.getNodeValue());
            }
        }
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            if (hasElementChildren(child)) {
                children.add(new NdDynObjObject(child));
            } else {
                values.put(child.getLocalName() != null ? child.getLocalName() : child.getTagName(), child.getTextContent());
            }
        }
    }

    private static boolean hasElementChildren(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public Set<String> getValueNames() {
        return Collections.unmodifiableSet(values.keySet());
    }

    public String getValue(String valueName) {
        return values.get(valueName);
    }

    public List<NdDynObjObject> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
