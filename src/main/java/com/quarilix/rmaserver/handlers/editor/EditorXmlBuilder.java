/*
 * Turns an instance's element nodes into a DOM introspection document for the editor. The instance
 * comes from setInstance, else from the entry at instancePath (its versioned entry when one is
 * found), else from the view's entry, and getEntry and getInstance resolve that chain again on
 * each call. Each generate method runs checkContext first; buildDocument then writes a root
 * holding a repository info element and an edit or TOC object, and appendNodes walks list items
 * and unvalued child nodes recursively beneath it. The built document is kept in the document
 * field, and nextElemId, reset to 0 at the start of each build, numbers elements in creation
 * order.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the introspection XML of an instance for the editor: the repository information of the
 * entry and, under an edit (or table of contents) object, one element per instance element node
 * with its path, section, name, value and list items.
 *
 * The instance is the entry of the view the builder is made for, or the one named by an instance
 * path (comparison targets), or the one set with setInstance.
 */
public class EditorXmlBuilder implements NdXmlIntrospectionSupport, NdXmlIntrospectionConstants {

    private NdRmaSession session;
    private String viewName;

    /**
     * Set only through the comparison constructor; when it is non-null, getEntry looks the entry
     * up at this location instead of using the view.
     */
    private String instancePath;
    private String instanceVersion;
    private String subInstancePath;
    private String subInstanceVersion;
    /**
     * Base read-only flag; the three-argument generate method widens it for one build only and
     * then restores it.
     */
    private boolean readOnly;
    private String targetSide;
    private NdRmaComparisonQueryResult queryResult;

    /**
     * When set, it wins over any entry lookup, and buildDocument then skips getEntry, so no path,
     * display name or version-control attribute is written.
     */
    private NdRmaInstance instance;
    private Document document;
    /**
     * getCollectedLcmElements returns this same set object, so callers share it with the builder.
     */
    private Set collectedLcmElements = new HashSet();
    /**
     * Source of the elemId attribute; setNodeAttributes post-increments it, so ids run 0, 1, 2 and
     * so on in each document.
     */
    private int nextElemId = 0;

    /**
     * Leaves instancePath null, so the builder works on the entry of the view named viewName.
     */
    public EditorXmlBuilder(NdRmaSession session, String viewName) {
        this.session = session;
        this.viewName = viewName;
    }

    /**
     * Builds the XML of the instance at instancePath (and its sub-instance at subInstancePath),
     * read-only when asked, for one side (targetSide) of a comparison.
     */
    public EditorXmlBuilder(NdRmaSession session, String viewName, String instancePath, String instanceVersion,
                            String subInstancePath, String subInstanceVersion, boolean readOnly,
                            String targetSide, NdRmaComparisonQueryResult queryResult) {
        this(session, viewName);
        this.instancePath = instancePath;
        this.instanceVersion = instanceVersion;
        this.subInstancePath = subInstancePath;
        this.subInstanceVersion = subInstanceVersion;
        this.readOnly = readOnly;
        this.targetSide = targetSide;
        this.queryResult = queryResult;
    }

    protected NdRmaSession getSession() {
        return session;
    }

    protected String getViewName() {
        return viewName;
    }

    protected NdRmaView getView() {
        // A null session yields a null view rather than a NullPointerException.
        return session == null ? null : session.getView(viewName);
    }

    protected NdRmaProject getProject() {
        return session == null ? null : session.getProject();
    }

    /**
     * The entry whose instance is introspected: the one named by the instance path (at the instance
     * version, when one is asked for and the repository keeps versions), else the view's entry.
     */
    protected NdRmaEntry getEntry() throws NdRmaServerException {
        try {
            // The location branch needs both an instance path and a project; without either,
            // control falls through to the view entry.
            if (instancePath != null && getProject() != null) {
                NdRmaEntry entry = getProject().lookupEntryByLocation(NdLocationFactory.createLocation(instancePath));
                // Asks for the entry at instanceVersion; when that gives null, the entry found at
                // the plain location is returned instead.
                NdRmaEntry version = entry == null ? null : new NdInstanceEditorUtils().getVersionedRmaEntry(entry, instanceVersion);
                return version != null ? version : entry;
            }
        } catch (NdRMAException e) {
            // Repository failures are rethrown as the server exception, so callers deal with one
            // checked type.
            throw new NdRmaServerException(e);
        }
        // Reached only when instancePath or the project is null; a path that finds no entry
        // returns null above and does not fall back to the view.
        NdRmaView view = getView();
        return view == null ? null : view.getViewEntry();
    }

    /**
     * Fails when there is no session, or neither a view nor an instance path to work on.
     */
    protected void checkContext() throws NdRmaServerException {
        // Checked first, so a missing session reports InitializationFailed rather than
        // ViewNotFound.
        if (session == null)
            throw new NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()));
        // Any one of an explicit instance, an instance path or a resolvable view is enough; the
        // path is not resolved here, so a build can still find no instance and produce null.
        if (instance == null && instancePath == null && getView() == null)
            throw new NdRmaServerException(NdStrings.formatWithOne("ViewNotFound", String.valueOf(viewName)));
    }

    public void setInstance(NdRmaInstance instance) {
        this.instance = instance;
    }

    protected NdRmaInstance getInstance() throws NdRmaServerException {
        // An explicit instance wins; otherwise the resolved entry is converted, and a missing
        // entry gives null rather than an error.
        if (instance != null)
            return instance;
        NdRmaEntry entry = getEntry();
        if (entry == null)
            return null;
        try {
            return NdRmaSessionSupport.getEntryAsInstance(entry);
        } catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
    }

    /**
     * The document this builder writes to: the last one generated, else a new empty document; null
     * when there is no instance to work on.
     */
    public Document getDocument() throws NdRmaServerException {
        // Creates the document lazily, and only when something could be built from it; getEntry is
        // not consulted when an instance is set.
        if (document == null && (instance != null || getEntry() != null))
            document = NdXMLParserFactory.getNewInstanceDOMDocument();
        return document;
    }

    public Document generateIntrospectionXML() throws NdRmaServerException {
        checkContext();
        // Replaces any earlier document, and stores null when no instance resolves.
        document = buildDocument(false, null);
        return document;
    }

    public Document generateIntrospectionXMLForTOC() throws NdRmaServerException {
        checkContext();
        // The same build with the toc flag, which names the object element for the table of
        // contents and lets appendNodes drop valued nodes not shown there.
        document = buildDocument(true, null);
        return document;
    }

    public NdXmlIntrospectionResult generateIntrospectionXML(NdInstanceEditCommandData editCommandData,
                                                             boolean iPartialXMLFlag,
                                                             boolean iReadOnlyFlag) {
        NdAbstractInstanceNode editNode = editCommandData == null ? null : editCommandData.getEditInstanceNode();
        // The result exists before any check runs, so failures below are reported in it rather
        // than thrown.
        NdXmlIntrospectionResult result = new NdXmlIntrospectionResult(editNode, false, iReadOnlyFlag);
        result.setPartialXMLFlag(iPartialXMLFlag);
        try {
            checkContext();
            // readOnly is widened only for this build and restored in finally, so a read-only
            // request does not carry over to later builds even when buildDocument throws.
            boolean saved = readOnly;
            readOnly = readOnly || iReadOnlyFlag;
            try {
                document = buildDocument(false, editCommandData);
            } finally {
                readOnly = saved;
            }
            // When no instance resolves, the result carries a null document and no exception.
            result.setIntrospectionXMLDoc(document);
        } catch (NdRmaServerException e) {
            result.setIntrospectionException(e);
        } catch (RuntimeException e) {
            // Runtime failures are wrapped as well, so build failures of either kind end up in the
            // result.
            result.setIntrospectionException(new NdRmaServerException(e));
        }
        return result;
    }

    public Set getCollectedLcmElements() {
        // The live set is returned, not a copy.
        return collectedLcmElements;
    }

    /**
     * Sets the lock attributes of an entry's version element from its lock and version status.
     */
    public static void setLockStatusAttributes(Element element, NdRepositoryEntryLockInfo lockInfo,
                                               NdRepositoryVersionResultSet versionResultSet, NdRmaEntry entry) {
        String user = null;
        // A runtime failure anywhere along the chain to the connection user leaves user null,
        // which is written below as an empty string.
        try {
            user = entry.getProject().getRepository().getRepositoryConnection().getUser();
        } catch (RuntimeException e) {
            user = null;
        }
        String lockUser = lockInfo == null ? null : lockInfo.getUserId();
        // A null lock or an empty lock user both count as not checked out.
        boolean checkedOut = lockUser != null && lockUser.length() > 0;
        // Example: lockUser "a" and user "a" give by-this-user true and by-another-user false;
        // with user null, any lock counts as another user's.
        boolean byThisUser = checkedOut && lockUser.equals(user);
        element.setAttribute(INTRO_CHECKEDOUTUSERID_ATTR, checkedOut ? lockUser : "");
        element.setAttribute(INTRO_USERID_ATTR, user == null ? "" : user);
        element.setAttribute(INTRO_ITEMISNOTCHECKEDOUT_ATTR, String.valueOf(!checkedOut));
        element.setAttribute(INTRO_ITEMISCHECKEDOUTBYTHISUSER_ATTR, String.valueOf(byThisUser));
        element.setAttribute(INTRO_ITEMISCHECKEDOUTBYANOTHERUSER_ATTR, String.valueOf(checkedOut && !byThisUser));
        // The deleted flag comes from the version result set alone and does not depend on the
        // lock.
        element.setAttribute(INTRO_LOCALLYDELETED_ATTR, String.valueOf(NdRepositorySupport.isLogicallyDeleted(versionResultSet)));
    }

    /**
     * Appends the expression object of a node (its path, section and value) to the parent element;
     * index is the node's position in its list, or -1.
     */
    public void appendExpressionObject(Element parent, NdAbstractInstanceNode node, int index) throws NdRmaServerException {
        // Created in the parent's own document, since DOM appendChild rejects nodes that belong to
        // another document.
        Element expression = parent.getOwnerDocument().createElement(INTRO_EXPRESSION_ELEM);
        // Takes an id from nextElemId like any element, so calling this outside a build continues
        // the numbering of the last document.
        setNodeAttributes(expression, node);
        // A negative index leaves out the count attribute.
        if (index >= 0)
            expression.setAttribute(INTRO_COUNT_ATTR, String.valueOf(index));
        expression.setAttribute(INTRO_EXPRESSION_ACTIVE_VIEW, INTRO_EXPRESSION_VIEW_BASIC);
        parent.appendChild(expression);
    }

    protected String serializeDocument(Document doc) throws NdRmaServerException {
        try {
            // A new identity transformer is made on each call; the XML declaration is left out of
            // the returned string.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new NdRmaServerException(e);
        }
    }

    private Document buildDocument(boolean toc, NdInstanceEditCommandData editCommandData) throws NdRmaServerException {
        // The entry is looked up only when no instance is set; with a set instance, repository
        // info gets only the sub-path, version and side attributes.
        NdRmaEntry entry = instance != null ? null : getEntry();
        NdRmaInstance current = getInstance();
        // With no instance there is no document, and the generate methods then store null.
        if (current == null)
            return null;

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = doc.createElement(INTRO_INTROSPECTIONOBJ_ELEM);
        doc.appendChild(root);

        Element repositoryInfo = doc.createElement(INTRO_REPOSITORYINFO_ELEM);
        if (entry != null) {
            repositoryInfo.setAttribute(INTRO_INSTANCE_PATH_ATTR, entry.getLocation().toString());
            try {
                repositoryInfo.setAttribute(INTRO_INSTANCE_DISPLAY_NAME_ATTR, entry.getDisplayName());
            } catch (NdRMAException e) {
                throw new NdRmaServerException(e);
            }
            // Reports whether the entry's repository keeps versions.
            repositoryInfo.setAttribute(INTRO_ISVERSIONCONTROLLEDREP_ATTR,
                String.valueOf(entry.getProject().getRepository().isVersionControlled()));
        }
        if (subInstancePath != null)
            repositoryInfo.setAttribute(INTRO_SUBINSTANCE_PATH_ATTR, subInstancePath);
        if (instanceVersion != null)
            repositoryInfo.setAttribute(INTRO_INSTANCEVERSION_ATTR, instanceVersion);
        if (subInstanceVersion != null)
            repositoryInfo.setAttribute(INTRO_SUBINSTANCEVERSION_ATTR, subInstanceVersion);
        if (targetSide != null)
            repositoryInfo.setAttribute(INTRO_TARGETSIDE_ATTR, targetSide);
        root.appendChild(repositoryInfo);

        // Only the element name differs between TOC and edit builds; both carry the same
        // attributes and element tree.
        Element object = doc.createElement(toc ? INTRO_TOCOBJ_ELEM : INTRO_EDITOBJ_ELEM);
        object.setAttribute(INTRO_ISREADONLY_ATTR, String.valueOf(readOnly));
        if (editCommandData != null) {
            // The command code and current node path are written only for the three-argument
            // generate method, the one caller that passes command data.
            object.setAttribute(INTRO_COMMAND_CODE_ATTR, String.valueOf(editCommandData.getCommandCode()));
            if (editCommandData.getEditInstanceNode() != null)
                object.setAttribute(INTRO_CURRENT_IE_NODE_PATH_ATTR, editCommandData.getEditInstanceNode().getPath());
        }
        root.appendChild(object);

        Element elements = doc.createElement(INTRO_ELEMENTS_ELEM);
        object.appendChild(elements);
        // Reset before the walk so that element ids start at 0 in every document.
        nextElemId = 0;
        try {
            // Top-level nodes come from the instance's TOC node list in both TOC and edit builds.
            appendNodes(elements, current, current.getInstanceElementNodesForTOC(), toc, editCommandData);
        } catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        }
        return doc;
    }

    private void appendNodes(Element parent, NdRmaInstance current, NdInstanceElementNode[] nodes, boolean toc,
                             NdInstanceEditCommandData editCommandData) throws NdRMAException {
        // A null array yields no child elements.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            // Nodes that are not NdAbstractInstanceNode get no element, and their children are not
            // visited.
            if (!(nodes[i] instanceof NdAbstractInstanceNode))
                continue;
            NdAbstractInstanceNode node = (NdAbstractInstanceNode) nodes[i];
            // In a TOC build only valued, non-list nodes hidden from the TOC are dropped; hidden
            // lists and structural nodes stay, so their descendants are still visited.
            if (toc && !node.isShownInTableOfContents() && !node.isList() && node.isValued())
                continue;
            Element element = parent.getOwnerDocument().createElement(INTRO_ELEMENT_ELEM);
            setNodeAttributes(element, node);
            if (editCommandData != null)
                markSelection(element, node, editCommandData);
            // Ids follow preorder: a parent's setNodeAttributes runs before its children are
            // walked.
            parent.appendChild(element);

            // Example: a list of 3 items gets count 3 and one child element for each of items 0 to
            // 2.
            if (node.isList()) {
                NdAbstractInstanceListNode list = (NdAbstractInstanceListNode) node;
                element.setAttribute(INTRO_COUNT_ATTR, String.valueOf(list.getCount()));
                NdInstanceElementNode[] items = new NdInstanceElementNode[list.getCount()];
                for (int j = 0; j < items.length; j++)
                    items[j] = (NdInstanceElementNode) list.getListItemNode(j);
                appendNodes(element, current, items, toc, editCommandData);
            } else if (!node.isValued() && !(node instanceof NdMetaphorNode)) {
                appendNodes(element, current, current.getInstanceElementNodesForTOC((NdInstanceElementNode) node), toc, editCommandData);
            }
        }
    }

    private void setNodeAttributes(Element element, NdAbstractInstanceNode node) {
        // Post-increment, so the first element of a build gets id 0.
        element.setAttribute(INTRO_ELEMID_ATTR, String.valueOf(nextElemId++));
        element.setAttribute(INTRO_NODEPATH_ATTR, node.getPath());
        if (node.getInstanceSectionName() != null)
            element.setAttribute(INTRO_INSTANCESECTIONNAME_ATTR, node.getInstanceSectionName());
        element.setAttribute(INTRO_NODENAME_ATTR, node.getName());
        // The label repeats the node name.
        element.setAttribute(INTRO_NODELABEL_ATTR, node.getName());
        element.setAttribute(INTRO_ISSELECTABLE_ATTR, String.valueOf(node.isSelectable()));
        element.setAttribute(INTRO_ISMETAPHORNODE_ATTR, String.valueOf(node instanceof NdMetaphorNode));
        // Every element carries the builder-wide read-only flag, the same value the object element
        // has.
        element.setAttribute(INTRO_ISREADONLY_ATTR, String.valueOf(readOnly));
        // A value is written only for valued NdInstanceNode nodes, with null written as an empty
        // string.
        if (node.isValued() && node instanceof NdInstanceNode) {
            String value = ((NdInstanceNode) node).getValue();
            element.setAttribute(INTRO_NODEVALUE_ATTR, value == null ? "" : value);
        }
    }

    private void markSelection(Element element, NdAbstractInstanceNode node, NdInstanceEditCommandData data) {
        // Precedence runs new, then selected, then the edit node itself; a node matching none of
        // them gets no status attribute.
        if (contains(data.getIENodesNewCreated(), node))
            element.setAttribute(INTRO_LISTITEMNODE_STATUS_ATTR, INTRO_LISTITEMNODE_STATUS_NEW);
        else if (contains(data.getIENodesSelected(), node))
            element.setAttribute(INTRO_LISTITEMNODE_STATUS_ATTR, INTRO_LISTITEMNODE_STATUS_SELECTED);
        else if (data.getEditInstanceNode() == node)
            element.setAttribute(INTRO_LISTITEMNODE_STATUS_ATTR, INTRO_LISTITEMNODE_STATUS_MODIFIED);
    }

    private static boolean contains(NdInstanceElementNode[] nodes, Object node) {
        // Matches by reference, not equals; a null array contains nothing.
        for (int i = 0; nodes != null && i < nodes.length; i++)
            if (nodes[i] == node)
                return true;
        return false;
    }
}
