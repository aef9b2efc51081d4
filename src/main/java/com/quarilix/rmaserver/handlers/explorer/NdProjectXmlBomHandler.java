package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaBom;
import com.quarilix.rma.NdRmaClass;
import com.quarilix.rma.NdRmaClassProperty;
import com.quarilix.rma.NdRmaEnumeration;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractBomHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xpath.NdXPathException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handler for the project BOM type XML BOM.
 * This handler only offers reading of an XML BOM file, 
 * it does not implement adding or removing XML BOM files. 
 * 
 * @see com.quarilix.rmaserver.handlers.NdAbstractBomHandler
 * 
 */
public class NdProjectXmlBomHandler extends NdAbstractBomHandler {
    /**
     * {@inheritDoc}
     */
    @Override
    public void setTypes() {
        // The subtype is a display label; the list and element types below name the XML elements
        // this handler writes.
        bomSubtype = "XML BOM"; //$NON-NLS-1$
        bomListType = "xmlBomList"; //$NON-NLS-1$ //no translation needed
        bomType = "xmlBom"; //$NON-NLS-1$ //no translation needed
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {

        // This line allows us to conveniently validate the session
        getRmaSession(actionRequest);

        NdAction action = actionRequest.getAction();
        // Only the content request is built by the base class; any other action id gets the
        // action's own response document without touching the BOM.
        if(action.getId().equals("getXmlBomContent")) { //$NON-NLS-1$
            return super.execute(actionRequest);
        } else {
            return action.getDocumentForResponse();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createRmaBom(org.w3c.dom.Element response, NdRmaBom xmlBomEntry)
    throws NdXPathException, com.quarilix.rma.NdRMAException {
        // All nodes must come from the response's owner document, or appending them to the
        // response would fail.
        org.w3c.dom.Document ownerDoc = response.getOwnerDocument();
        org.w3c.dom.Element bom = ownerDoc.createElement(bomType);
        NdXPathUtils.setNodeValue(bom, xmlBomEntry.getFile().getDisplayName());
        bom.setAttribute("location", xmlBomEntry.getFile().getLocation().toString()); //$NON-NLS-1$ //no translation needed

        // The bom element is attached before its children are filled in, so classes and
        // enumerations land under it in array order.
        response.appendChild(bom);

        NdRmaClass[] rmaClasses = xmlBomEntry.getClasses();
        for (int i = 0; i < rmaClasses.length; i++) {
            NdRmaClass rmaClass2 = rmaClasses[i];
            org.w3c.dom.Element classNode = ownerDoc.createElement("rmaClass"); //$NON-NLS-1$ //no translation needed
            NdXPathUtils.setNodeValue(classNode, rmaClass2.getName());
            bom.appendChild(classNode);

            // Each property becomes an rmaClassProperty with a name child then a type child;
            // enumerations below reuse the same element names.
            NdRmaClassProperty[] props = rmaClass2.getProperties();
            for (int j = 0; j < props.length; j++) {
                NdRmaClassProperty prop = props[j];

                org.w3c.dom.Element propNode = ownerDoc.createElement("rmaClassProperty"); //$NON-NLS-1$ //no translation needed
                classNode.appendChild(propNode);

                org.w3c.dom.Element childNameNode = ownerDoc.createElement("rmaClassPropertyName"); //$NON-NLS-1$ //no translation needed
                NdXPathUtils.setNodeValue(childNameNode, prop.getName());
                propNode.appendChild(childNameNode);

                org.w3c.dom.Element childTypeNode = ownerDoc.createElement("rmaClassPropertyType"); //$NON-NLS-1$ //no translation needed
                NdXPathUtils.setNodeValue(childTypeNode, prop.getType());
                propNode.appendChild(childTypeNode);

            }
        }

        // Add the enums to the XML response
        NdRmaEnumeration[] rmaEnums = xmlBomEntry.getEnumerations();

        // Enumerations follow all classes as siblings under the same bom element, so readers must
        // tell them apart by element name, not position.
        for (int i = 0; i < rmaEnums.length; i++) {
            NdRmaEnumeration rmaEnum = rmaEnums[i];
            org.w3c.dom.Element enumNode = ownerDoc.createElement("rmaEnumeration"); //$NON-NLS-1$ //no translation needed
            NdXPathUtils.setNodeValue(enumNode, rmaEnum.getName());
            bom.appendChild(enumNode);

            // Only static properties of an enumeration are listed; an empty array leaves the
            // enumeration node with just its name.
            NdRmaClassProperty[] staticProps = rmaEnum.getStaticProperties();
            for (int j = 0; j < staticProps.length; j++) {
                NdRmaClassProperty prop = staticProps[j];

                org.w3c.dom.Element propNode = ownerDoc.createElement("rmaClassProperty"); //$NON-NLS-1$ //no translation needed
                enumNode.appendChild(propNode);

                org.w3c.dom.Element childNameNode = ownerDoc.createElement("rmaClassPropertyName"); //$NON-NLS-1$ //no translation needed
                NdXPathUtils.setNodeValue(childNameNode, prop.getName());
                propNode.appendChild(childNameNode);

                org.w3c.dom.Element childTypeNode = ownerDoc.createElement("rmaClassPropertyType"); //$NON-NLS-1$ //no translation needed
                NdXPathUtils.setNodeValue(childTypeNode, prop.getType());
                propNode.appendChild(childTypeNode);
            }

        }
    }

    /**
     * Not used.
     */
    @Override
    protected void appendUnaddedClassList(org.w3c.dom.Element bomXmlListNode,
            NdRmaSession rmaSession) {
    }

    /**
     * Not used.
     */
    @Override
    protected int addUndefinedClassResponseData(
            org.w3c.dom.Element responseElement, NdRmaBom bom,
            NdRMAException e) throws NdRMAException {
        // Reports that no undefined-class data was added, since this handler never adds BOM files.
        return 0;
    }

}
