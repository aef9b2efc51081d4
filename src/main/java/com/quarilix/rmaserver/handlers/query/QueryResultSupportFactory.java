/*
 * Builds XML DOM result documents for query views, choosing a builder from the query file's
 * subtype and wrapping what it produces. The factory methods return one of four inner builders.
 * The initialization builder lists existing query instances and templates. The search,
 * verification and comparison builders turn a query instance's results into entry elements. Each
 * builder starts from fresh parser-factory documents, tags the root elements with schema
 * attributes read from the query file, and hands a results document plus an optional
 * table-of-contents list to wrapResults. File entries from all builders share their child layout
 * through createFileElementWithTarget, while template entries are built separately.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaQueryResultItem;
import com.quarilix.rma.NdRmaQueryTemplate;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaVerificationQueryResultItem;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupport;
import com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupportFactory;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInstantiationContentElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromEntryContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentContentImpl;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoopContentImpl;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds no state of its own; each factory call returns a new builder bound to the session, action
 * or query instance it was given, and the inner builders use this object's shared helper methods.
 */
public class QueryResultSupportFactory implements QueryResultsFactory {

    @Override
    public ResultsBuilder createSessionResults(NdRmaSession session, NdAction action) throws NdRMAException {

        return new InitQueryResultsSupport(session, action);
    }

    @Override
    public ResultsBuilder createActionResults(NdRmaSession session, NdAction action) throws NdRMAException {

        // Resolves the view named by the action's view id to its entry and reads that entry as a
        // query instance, then delegates so that the file subtype picks the builder.
        NdRmaQueryInstance queryInstance =
                NdRmaSessionSupport.getEntryAsQueryInstance(session.getView(action.getViewId()).getViewEntry());
        return createQueryInstanceResults(session, action, queryInstance);
    }

    @Override
    public ResultsBuilder createQueryInstanceResults(NdRmaSession session, NdAction action,
            NdRmaQueryInstance queryInstance)
            throws NdRMAException {

        // Dispatch is on the subtype of the query instance's file: 0 gives the search builder, 41
        // the verification builder and 42 the comparison builder. Any other value throws with the
        // QueryTypeUnknown message. The comparison builder ignores the passed instance and
        // resolves its own query instance from the action's view id.
        NdRmaFile queryFile = queryInstance.getFile();
        ResultsBuilder support = null;

        switch (queryFile.getSubType()) {
            case 0:
                support = new SearchQueryResultsSupport(queryInstance);
                break;
            case 41:
                support = new VerificationQueryResultsSupport(queryInstance, session);
                break;
            case 42:
                support = new _ComparisonQueryResultsXMLSupport(session, action.getViewId());
                break;
            default:
                throw new NdRMAException(NdStrings.getString("QueryTypeUnknown"));
        }

        return support;
    }

    /**
     * Builds comparison results from the XML that the comparison support generates for a view,
     * plus a list of the repository entries that the comparison rows link to. The session is used
     * to resolve hyperlink paths to entries.
     */
    public class _ComparisonQueryResultsXMLSupport implements ResultsBuilder {

        private NdXmlComparisonQueryResultSupport comparisonSupport = null;
        private NdRmaQueryInstance queryInstance = null;
        NdRmaSession session = null;

        /**
         * The query instance and the comparison support are both derived from the same view name,
         * so they describe one query.
         */
        public _ComparisonQueryResultsXMLSupport(NdRmaSession session, String view) throws NdRMAException {
            this.queryInstance = NdRmaSessionSupport.getEntryAsQueryInstance(session.getView(view).getViewEntry());
            this.comparisonSupport =
                    NdXmlComparisonQueryResultSupportFactory.createComparisonQueryResultSupport(session, view);
            this.session = session;
        }

        @Override
        public Document createResultsDocument() throws NdRmaServerException, NdRMAException {
            // The no-argument form passes startIdx 0 and maxCount -1, the same defaults the other
            // builders use.
            return createResultsDocument(0, -1);
        }

        @Override
        public Document createResultsDocument(int startIdx, int maxCount) throws NdRmaServerException, NdRMAException {
            // The comparison document is regenerated on every call and becomes the results part.
            // body is only an alias for it, so hyperlink flags changed below also change the
            // returned results.
            Document comparisonQueryResultDocument = comparisonSupport.generateComparisonQueryResultXML();
            // set schema attributes
            setSchemaAttributes(comparisonQueryResultDocument.getDocumentElement(), queryInstance.getFile());
            Document body = comparisonQueryResultDocument;

            // retDoc becomes the table of contents: a list root that gains one entry for each
            // hyperlink that resolves to an entry of type 3.
            Document retDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element topicListElement = retDoc.createElement("list");
            setSchemaAttributes(topicListElement, queryInstance.getFile());
            retDoc.appendChild(topicListElement);

            try {

                //select all hyperlink elements
                Element[] hyperlinkElements = NdXPathUtils.getNodeList(body, "//*[@hasHyperLink = 'true']");

                //get Target Versions
                String targetVersion1 = NdXPathUtils.getNodeValue(body, "//targetConfig[@targetId=\"target1\"]/@targetVersion");
                String targetVersion2 = NdXPathUtils.getNodeValue(body, "//targetConfig[@targetId=\"target2\"]/@targetVersion");
                // Elements flagged hasHyperLink='true' are handled in document order. An element
                // named TARGET1, in any letter case, takes the target1 version; every other name
                // takes the target2 version.
                for (int i = 0; i < hyperlinkElements.length; i++) {
                    String path = NdXPathUtils.getNodeValue(hyperlinkElements[i], "hyperLink");

                    String targetVersion = hyperlinkElements[i].getNodeName().equalsIgnoreCase("TARGET1") ? targetVersion1 : targetVersion2;

                    // Keeps only the part before the first dot, so 'a/b.x' becomes 'a/b'. A dot at
                    // index 0 is left alone because the test is > 0, and a path with no dot is
                    // unchanged.
                    if (path.indexOf('.') > 0) {
                        path = path.substring(0, path.indexOf('.'));
                    }

                    // separate sub instance support
                    String isSeparateStoredSubInstance = hyperlinkElements[i].getAttribute("isSeparateStoredSubInstance");
                    NdRmaEntry entry = null;
                    String subInstancePath = null;
                    String subInstanceSectionName = null;
                    String instanceLocation = null;
                    String subInstanceStoredFileName = null;
                    // For a separately stored sub-instance, the entry comes from instanceLocation
                    // instead of the hyperlink path. The sub-instance node is then looked up by
                    // section name and path to find the display name of its separate file.
                    // Boolean.valueOf is true only for 'true' in any case, so any other value
                    // takes the plain-path branch.
                    if (isSeparateStoredSubInstance != null && Boolean.valueOf(isSeparateStoredSubInstance).booleanValue()) {
                        subInstancePath = hyperlinkElements[i].getAttribute("subInstancePath");
                        subInstanceSectionName = hyperlinkElements[i].getAttribute("subInstanceSectionName");
                        instanceLocation = hyperlinkElements[i].getAttribute("instanceLocation");

                        if (instanceLocation != null) {
                            entry = NdRmaSessionSupport.getEntryByPath(session, instanceLocation);
                            if (entry != null) {
                                NdAbstractInstanceNode subinstance = (NdAbstractInstanceNode) NdRmaSessionSupport.getEntryAsInstance(entry)
                                        .lookupInstanceElementNode(subInstanceSectionName, subInstancePath, false);
                                // The stored file name is read only when the node resolved and has
                                // an instance. When it stays null and the entry is an instance
                                // file, createFileElementWithTarget falls back to the display name
                                // of the instance's own file for the name suffix.
                                if (subinstance != null && subinstance.getInstance() != null) {
                                    subInstanceStoredFileName = subinstance.getInstanceStoredSeparatelyFile().getDisplayName();
                                }
                            }
                        }
                    } else {
                        entry = NdRmaSessionSupport.getEntryByPath(session, path);
                    }

                    // Only entries of type 3 become list entries. For any other entry, the
                    // element's hasHyperLink flag is set to 'false' in the results document
                    // itself, so the returned results no longer mark that row as a link.
                    if (NdRmaSessionSupport.getEntryType(entry) == 3) {
                        NdRmaEditableFile file = NdRmaSessionSupport.getEntryAsEditableFile(entry);
                        // For plain hyperlinks, subInstancePath and the stored file name are null,
                        // so the entry shows the file's own location and name.
                        topicListElement.appendChild(createFileElementWithTarget(file, retDoc, subInstancePath, subInstanceStoredFileName, targetVersion));
                    } else {
                        hyperlinkElements[i].setAttribute("hasHyperLink", "false");
                    }
                }
            } catch (NdXPathException ex) {
                // XPath failures are rethrown as the repository exception type that the interface
                // declares.
                throw new NdRMAException(ex);
            }

            // A transient query instance gets no location attribute on either root.
            if (!queryInstance.isTransient()) {
                comparisonQueryResultDocument.getDocumentElement().setAttribute("location", queryInstance.getFile().getLocation().toString());
                topicListElement.setAttribute("location", queryInstance.getFile().getLocation().toString());
            }
            // The comparison document becomes the results section and the hyperlink list becomes
            // the toc section.
            return wrapResults(comparisonQueryResultDocument, retDoc);
        }
    }

    /**
     * Lists the instances hit by a search query as entry elements, optionally limited to a slice
     * of the result array.
     */
    private class SearchQueryResultsSupport implements ResultsBuilder {

        private NdRmaQueryInstance queryInstance = null;

        public SearchQueryResultsSupport(NdRmaQueryInstance instance) {
            queryInstance = instance;
        }

        @Override
        public Document createResultsDocument() throws NdRmaServerException, NdRMAException {
            return createResultsDocument(0, -1);
        }

        @Override
        public Document createResultsDocument(int startIdx, int maxCount) throws NdRmaServerException, NdRMAException {

            NdRmaQueryResultItem[] results = queryInstance.getQueryResults();

            Document resultsDoc = NdXMLParserFactory.getNewInstanceDOMDocument();

            Element root = resultsDoc.createElement("searchQueryResults");
            if (!queryInstance.isTransient()) {
                root.setAttribute("location", queryInstance.getFile().getLocation().toString());
            }
            // set schema attributes
            setSchemaAttributes(root, queryInstance.getFile());

            resultsDoc.appendChild(root);

            // maxCount works as an exclusive end index into the results. A value of -1, or
            // anything above the array length, is clamped to the length. With 10 results, (0, -1)
            // emits indices 0 to 9, while (2, 5) emits indices 2, 3 and 4.
            if ((maxCount > results.length) || (maxCount == -1)) {
                maxCount = results.length;
            }

            for (int i = startIdx; i < maxCount; i++) {
                // An instance-node result stands for a sub-instance, and its uid path and name
                // extend the file's location and display name. A whole-instance result is listed
                // by its file alone. Results of neither kind, and transient query instances, are
                // skipped.
                if (results[i] instanceof NdAbstractInstanceNode) {
                    NdAbstractInstanceNode node = (NdAbstractInstanceNode) results[i];
                    NdRmaInstance instance = node.getInstance();
                    // The cast to NdRmaQueryInstance is reached only when isQueryInstance is true,
                    // because the short-circuit keeps other instances from being cast.
                    if (instance != null && (!instance.isQueryInstance() || !((NdRmaQueryInstance) instance).isTransient())) {
                        root.appendChild(createFileElement(instance.getFile(), resultsDoc, node.getUidPath(), node.getName()));
                    }
                } else if (results[i] instanceof NdRmaInstance) {
                    NdRmaInstance instance = (NdRmaInstance) results[i];
                    if (!instance.isQueryInstance() || !((NdRmaQueryInstance) instance).isTransient()) {
                        root.appendChild(createFileElement(instance.getFile(), resultsDoc, null, null));
                    }
                }
            }
            // Search results carry no table of contents.
            return wrapResults(resultsDoc, null);
        }
    }

    /**
     * Builds two documents from a verification query's results: the messages with their item
     * details, and a de-duplicated list of the files those messages point at.
     */
    private class VerificationQueryResultsSupport implements ResultsBuilder {

        private NdRmaQueryInstance queryInstance = null;
        private NdRmaSession session = null;

        public VerificationQueryResultsSupport(NdRmaQueryInstance instance, NdRmaSession sess) {
            queryInstance = instance;
            session = sess;
        }

        @Override
        public Document createResultsDocument() throws NdRmaServerException, NdRMAException {
            return createResultsDocument(0, -1);
        }

        @Override
        public Document createResultsDocument(int startIdx, int maxCount) throws NdRmaServerException, NdRMAException {
            // The messages document is built before the list document, and each of them reads the
            // query results from the query instance on its own.
            return wrapResults(buildMessagesDocument(), buildListDocument());
        }

        /**
         * Each result must be a verification result item. The first one that is not aborts the
         * whole document with WrongCompQueryResultType, so no partial document is returned.
         */
        private Document buildMessagesDocument() throws NdRMAException {
            NdRmaQueryResultItem[] results = queryInstance.getQueryResults();

            Document resultsDoc = NdXMLParserFactory.getNewInstanceDOMDocument();

            Element root = resultsDoc.createElement("verificationQueryResults");
            if (!queryInstance.isTransient()) {
                root.setAttribute("location", queryInstance.getFile().getLocation().toString());
            }
            // set schema attributes
            setSchemaAttributes(root, queryInstance.getFile());
            // The time stamp pattern is applied in the user's locale taken from the session
            // properties, so the day and month names follow that locale.
            String timeStr =
                    (new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                    session.getSessionProperties().getUserLocale())).format(new Date());

            root.setAttribute("timeStamp", timeStr);

            resultsDoc.appendChild(root);

            NdRmaProject project = session.getProject();

            for (int i = 0; i < results.length; i++) {
                if (!((Object) results[i] instanceof NdRmaVerificationQueryResultItem)) {
                    throw new NdRMAException(NdStrings.getString("WrongCompQueryResultType"));
                }
                NdVerificationMessage verificationMessage =
                        ((NdRmaVerificationQueryResultItem) (Object) results[i]).getVerificationMessage();

                // A message is dropped when its first AST node is a PROM node named 'assignment'
                // whose source is a flow assignment, the assignment's grandparent is a flow loop,
                // and the text contains 'block' after its first character (indexOf > 0, so text
                // that starts with 'block' does not count). Messages with no AST nodes are always
                // kept.
                boolean isSRLFlowAssignment = false;
                Object[] astNodes = verificationMessage.getAstNodes();
                if (astNodes != null && astNodes.length > 0) {
                    if (astNodes[0] instanceof NdPromAstNode) {
                        NdPromAstNode promNode = (NdPromAstNode) astNodes[0];
                        if (promNode.getDisplayName().equals("assignment")) {
                            if (promNode.getSourceAstNode() instanceof NdPromFlowAssignmentContentImpl) {
                                NdPromFlowAssignmentContentImpl assignment =
                                        (NdPromFlowAssignmentContentImpl) promNode.getSourceAstNode();
                                if (assignment != null) {
                                    if (assignment.getParent() != null && assignment.getParent().getParent() != null) {
                                        if (assignment.getParent().getParent() instanceof NdPromFlowLoopContentImpl) {
                                            if (verificationMessage.getText().indexOf("block") > 0) {
                                                isSRLFlowAssignment = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // do not add SRL Flow loop assignments to the results.
                if (!isSRLFlowAssignment) {
                    // Each kept message becomes a message element with text, containerName and
                    // severity children, followed by one itemDetails child per message argument.
                    Element msgElement = resultsDoc.createElement("message");
                    root.appendChild(msgElement);

                    appendTextElement(msgElement, "text", verificationMessage.getText());
                    appendTextElement(msgElement, "containerName", verificationMessage.getContainerName());
                    appendTextElement(msgElement, "severity", String.valueOf(verificationMessage.getSeverity()));

                    appendItemDetails(verificationMessage, msgElement, project);
                }

            }
            return resultsDoc;
        }

        /**
         * Collects the files behind the message arguments of every result. The history map is
         * keyed on the item location string, so a file referenced by several messages appears
         * once, at the place it was first met. Arguments with no node, or whose verification node
         * is not item content, add nothing.
         */
        private Document buildListDocument() throws NdRMAException {
            NdRmaQueryResultItem[] results = queryInstance.getQueryResults();

            Document resultsDoc = NdXMLParserFactory.getNewInstanceDOMDocument();

            Element root = resultsDoc.createElement("list");
            if (!queryInstance.isTransient()) {
                root.setAttribute("location", queryInstance.getFile().getLocation().toString());
            }
            // set schema attributes
            setSchemaAttributes(root, queryInstance.getFile());

            resultsDoc.appendChild(root);

            NdHashMap history = new NdHashMap();

            for (int i = 0; i < results.length; i++) {
                if (!((Object) results[i] instanceof NdRmaVerificationQueryResultItem)) {
                    throw new NdRMAException(NdStrings.getString("WrongCompQueryResultType"));
                }
                NdVerificationMessageArg[] messageArgs =
                        ((NdRmaVerificationQueryResultItem) (Object) results[i]).getVerificationMessage().getMessageArgs();

                for (int j = 0; j < messageArgs.length; j++) {
                    NdExternalAstNode astNode = messageArgs[j].getNode();
                    if (astNode != null) {
                        Object verifiedContent = NdPromQueryUtil.getVerificationNode(astNode, false);
                        if (verifiedContent instanceof NdPromItemContent) {
                            String resultLocation = ((NdPromItemContent) verifiedContent).getItem().getLocation().toString();
                            if (history.get(resultLocation) == null) {
                                // The location is recorded before the type check, so a location
                                // whose entry is not type 3 is also remembered and is never looked
                                // up again.
                                history.put(resultLocation, new Boolean(true));
                                NdRmaEntry entry = NdRmaSessionSupport.getEntryByPath(session, resultLocation);

                                if (NdRmaSessionSupport.getEntryType(entry) == 3) {
                                    NdRmaEditableFile file = NdRmaSessionSupport.getEntryAsEditableFile(entry);
                                    root.appendChild(createFileElement(file, resultsDoc, null, null));
                                }
                            }
                        }
                    }
                }
            }
            return resultsDoc;
        }
    }

    /**
     * Answers the initial request of a query view with the existing query instances, grouped under
     * their templates, and the templates available for the requested query type.
     */
    private class InitQueryResultsSupport implements ResultsBuilder {

        private NdRmaSession session = null;
        private NdAction action = null;

        public InitQueryResultsSupport(NdRmaSession sess, NdAction ndAction) {
            session = sess;
            action = ndAction;
        }

        @Override
        public Document createResultsDocument(int startIdx, int maxCount) throws NdRmaServerException, NdRMAException {
            // This builder offers no paging form; only the no-argument method produces a document.
            throw new NdRMAException("Not supported for initialization result document.");
        }

        @Override
        public Document createResultsDocument() throws NdRmaServerException, NdRMAException {

            // queryType is required and must parse as an int. A missing or empty value throws
            // NdRMAException with NoQueryTypeInInitRequest, while non-numeric text throws
            // NdRmaServerException wrapping the NumberFormatException.
            String queryTypeStr = action.getRequestParameter("queryType");
            int queryType = -1;

            if (queryTypeStr == null || "".equals(queryTypeStr)) {
                throw new NdRMAException(NdStrings.getString("NoQueryTypeInInitRequest"));
            }

            try {
                queryType = Integer.parseInt(queryTypeStr);
            } catch (NumberFormatException nfe) {
                throw new NdRmaServerException(nfe);
            }

            NdRmaProject project = session.getProject();

            NdRmaQueryInstance[] instances = null;
            NdRmaQueryTemplate[] templates = null;

            // The codes match those used by createQueryInstanceResults: 0, 41 and 42 select the
            // search, verification and comparison instance and template lookups, and any other
            // number throws.
            switch (queryType) {
                case 0:
                    instances = NdRmaSessionSupport.getSearchQueryInstancesUnfiltered(project, false);
                    templates = NdRmaSessionSupport.getSearchQueryTemplatesUnfiltered(project, true);
                    break;
                case 41:
                    instances = NdRmaSessionSupport.getVerificationQueryInstancesUnfiltered(project, false);
                    templates = NdRmaSessionSupport.getVerificationQueryTemplatesUnfiltered(project, true);
                    break;
                case 42:
                    instances = NdRmaSessionSupport.getComparisonQueryInstancesUnfiltered(project, false);
                    templates = NdRmaSessionSupport.getComparisonQueryTemplatesUnfiltered(project, true);
                    break;
                default:
                    throw new NdRMAException("Query type unknown while trying to get result support.");
            }

            Document resultsDoc = NdXMLParserFactory.getNewInstanceDOMDocument();

            Element topicListElement = resultsDoc.createElement("list");
            resultsDoc.appendChild(topicListElement);

            // Instances are grouped by their template's reference id. The map remembers the
            // template element made for each id, so a template's first instance creates that
            // element under instances and later instances are appended to it. Transient instances
            // and instances whose file subtype differs from queryType are left out.
            if (instances != null) {
                Element instancesElement = resultsDoc.createElement("instances");
                topicListElement.appendChild(instancesElement);

                NdHashMap instanceRefIdToTemplateMap = new NdHashMap();
                for (int i = 0; i < instances.length; i++) {
                    if (!instances[i].isTransient()) {
                        Element instanceElement = createInstanceElement(instances[i], resultsDoc, null);

                        NdRmaTemplate template = instances[i].getTemplate();

                        if (matchesSubType(queryType, instances[i].getFile())) {
                            // instances belonging to the same template category are added to the typeElement
                            // to create the instances section.
                            String refId = template.getReferenceId();
                            Element templateElement = (Element) instanceRefIdToTemplateMap.get(refId);
                            if (templateElement != null) {
                                templateElement.appendChild(instanceElement);
                            } else {
                                templateElement = createTemplateElement((NdRmaQueryTemplate) template, resultsDoc);
                                instancesElement.appendChild(templateElement);
                                templateElement.appendChild(instanceElement);

                                instanceRefIdToTemplateMap.put(refId, templateElement);
                            }
                        }
                    }
                }
            }

            // add templates to results document
            if (templates != null) {
                Element templatesElement = resultsDoc.createElement("templates");
                topicListElement.appendChild(templatesElement);

                // Templates are listed only when the project has at least one root directory;
                // otherwise the templates element stays empty. Transient templates and templates
                // of another subtype are skipped.
                NdRmaDirectory[] rootDirectories = project.getDirectories(false);
                if (rootDirectories != null && rootDirectories.length > 0) {

                    for (int i = 0; i < templates.length; i++) {
                        if (!templates[i].isTransient()) {
                            if (matchesSubType(queryType, templates[i].getFile())) {
                                Element templateElement = createTemplateElement(templates[i], resultsDoc);
                                templatesElement.appendChild(templateElement);
                            }
                        }
                    }
                }
            }
            return resultsDoc;
        }
    }

    /**
     * The query type code is compared directly with the file subtype, so a file passes only when
     * both hold the same number, for example 41 and 41.
     */
    private boolean matchesSubType(int queryType, NdRmaFile file) {
        return file.getSubType() == queryType;
    }

    // INTERNAL METHODE = Creates a dom representation of the instance.
    private Element createInstanceElement(NdRmaQueryInstance instance, Document doc,
            String uidPath) throws NdRMAException {
        // The only caller passes a null uidPath, so instance entries show the file's own location
        // and display name.
        return createFileElement(instance.getFile(), doc, uidPath, null);
    }

    // INTERNAL METHODE = Creates a dom representation of the query template.
    private Element createTemplateElement(NdRmaQueryTemplate template, Document doc) throws NdRMAException {
        // Template entries carry the same displayName, location and schema children as file
        // entries, plus isSearchQueryTemplate, but have no displayPath, isLink or targetVersion. A
        // transient template gets an empty location string instead of one read from its file.
        Element elem = doc.createElement("entry");

        String name = template.getDisplayName();
        String location = template.isTransient()
                ? ""
                : template.getFile().getLocation().toString();
        int type = template.getType();
        int subType = template.getSubType();
        int contentType = template.getContentType();
        boolean searchQueryTemplate = template.isSearchQueryTemplate();

        appendTextElement(elem, "displayName", name);
        appendTextElement(elem, "location", location);
        appendTextElement(elem, "schemaType", String.valueOf(type));
        appendTextElement(elem, "schemaSubType", String.valueOf(subType));
        appendTextElement(elem, "contentType", String.valueOf(contentType));
        appendTextElement(elem, "isSearchQueryTemplate", String.valueOf(searchQueryTemplate));

        try {
            // displayName is set a second time through an XPath selection of the element just
            // appended, and an XPath failure there is rethrown as NdRMAException.
            Element displayNameElement = (Element) NdXPathUtils.selectSingleNode(elem, "displayName");
            NdXPathUtils.setNodeValue(displayNameElement, template.getDisplayName());
        } catch (NdXPathException e) {
            throw new NdRMAException(e);
        }
        return elem;
    }

    // INTERNAL METHODE = Creates a dom representation of the file.
    private Element createFileElement(NdRmaFile file, Document doc, String uidPath,
            String displayNameCandidate) throws NdRMAException {
        // Passes an empty target version, so entries built outside the comparison builder have a
        // targetVersion child with no text.
        return createFileElementWithTarget(file, doc, uidPath, displayNameCandidate, "");
    }

    // INTERNAL METHODE = Creates a dom representation of the file.
    private Element createFileElementWithTarget(NdRmaFile file, Document doc, String uidPath,
            String displayNameCandidate, String targetVersion) throws NdRMAException {
        Element elem = doc.createElement("entry");

        String name = file.getDisplayName();
        // Joins every path segment except the last with '/'. For example, ['a','b','c'] gives
        // 'a/b/', which the trim below turns into 'a/b'. A path of zero or one segment yields an
        // empty string.
        String[] displayPath = file.getDisplayPath();
        String displayPathString = "";
        for (int i = 0; i < displayPath.length - 1; i++) {
            displayPathString += (displayPath[i] + "/");
        }
        if (displayPathString.length() > 0) {
            displayPathString = displayPathString.substring(0, displayPathString.length() - 1);
        }
        String location = file.getLocation().toString();

        // extend location by uidPath if this is a sub instance node
        if (uidPath != null) {
            location += ("." + uidPath);
            // extend name
            if (file instanceof NdRmaInstanceFile) {
                // find the instance for the file
                if (displayNameCandidate != null) {
                    name = name + "." + displayNameCandidate;
                } else {
                    NdRmaInstance rmaInstance = ((NdRmaInstanceFile) file).getInstance();
                    name = name + "." + rmaInstance.getFile().getDisplayName();
                }
            } else {
                name = name + "." + uidPath;
            }
        }

        // --- append schema info ---
        int type = file.getType();
        int subType = file.getSubType();
        int contentType = file.getContentType();

        appendTextElement(elem, "displayName", name);
        appendTextElement(elem, "location", location);
        appendTextElement(elem, "displayPath", displayPathString);
        appendTextElement(elem, "schemaType", String.valueOf(type));
        appendTextElement(elem, "schemaSubType", String.valueOf(subType));
        appendTextElement(elem, "contentType", String.valueOf(contentType));
        // isLink is true only for editable files whose location, after any uidPath extension, does
        // not contain the __ENTITY_PROPERTIES__VH__ marker.
        appendTextElement(elem, "isLink", String.valueOf(NdRmaSessionSupport.isEditableFile(file) &&
                location.indexOf("__ENTITY_PROPERTIES__VH__") < 0)); // not for temporary locations
        appendTextElement(elem, "targetVersion", targetVersion);
        return elem;
    }

    /**
     * Adds one itemDetails element per message argument, holding the argument's display name and,
     * when it has an AST node, the node id and possibly a nodeLocation.
     */
    private void appendItemDetails(NdVerificationMessage verificationMessage, Element msgElement,
            NdRmaProject project) {
        // convert to server side information and append to the node element for path information
        NdVerificationMessageArg[] messageArgs = verificationMessage.getMessageArgs();
        for (int j = 0; j < messageArgs.length; j++) {
            Element itemDetailsElement = msgElement.getOwnerDocument().createElement("itemDetails");
            msgElement.appendChild(itemDetailsElement);

            appendTextElement(itemDetailsElement, "nodeDisplayName", messageArgs[j].getDisplayName());
            NdExternalAstNode astNode = messageArgs[j].getNode();

            if (astNode != null) {
                appendTextElement(itemDetailsElement, "nodeID", String.valueOf(astNode.getId()));
                boolean isMetaphor = false;
                String nodePath = null;
                // The verification node is resolved to a repository entry in several ways. A
                // metaphor instance is first replaced by its implementation and marked. An entry
                // is used directly, and entry content yields its entry. Instantiation instances
                // and lists yield the item of their instantiation, and item content yields its
                // item. Anything else leaves entry null, and no nodeLocation is written.
                Object verifiedContent = NdPromQueryUtil.getVerificationNode(astNode, false);
                if (verifiedContent instanceof NdModelMetaphorInstance) {
                    isMetaphor = true;
                    verifiedContent = ((NdModelMetaphorInstance) verifiedContent).getImplementation();
                }
                NdPromEntry entry = null;
                if (verifiedContent instanceof NdPromEntry) {
                    entry = (NdPromEntry) verifiedContent;
                } else if (verifiedContent instanceof NdPromEntryContent) {
                    NdPromEntryContent content = null;
                    // for SRL properties the associated content is used
                    if (verifiedContent instanceof NdPromProperty &&
                            ((NdPromProperty) verifiedContent).isSrlProperty()) {
                        content = (NdPromEntryContent) ((NdPromProperty) verifiedContent).getAssociatedContent();
                    } else {
                        content = (NdPromEntryContent) verifiedContent;
                    }

                    entry = content.getEntry();
                    if (!isMetaphor) {
                        NdContentElement parent = content.getContentContainer().getParent();
                        // in case of substructures we need to add addition path information
                        // the substructure path from the parent instance model is appended to the item location:
                        // <item_location>.<parent_instance_substructure_element_path>
                        if (parent instanceof NdInstantiationContentElement) {
                            NdInstantiationContentElement cont = (NdInstantiationContentElement) parent;
                            NdInstantiationElement ii = cont.getInstantiationElement();
                            // The substructure path is used only for an element that has a parent
                            // and that has no decision tree, decision table or score model
                            // template at its own level or any level above; otherwise the plain
                            // item location is kept.
                            if (ii != null && ii.getParent() != null && !isDecisionModelElement(ii)) {
                                // get stored instance substructure location
                                nodePath = ii.getPath();
                            }
                        }
                    }
                } else if (verifiedContent instanceof NdInstantiationInstance ||
                        verifiedContent instanceof NdInstantiationList) {
                    // Both instantiation kinds are read as NdInstantiationElement, and their
                    // instantiation as a repository instance, to reach the owning item.
                    NdPromInstance instance = (NdPromInstance) ((NdInstantiationElement)
                            verifiedContent).getInstantiation();
                    entry = instance.getItem();
                } else if (verifiedContent instanceof NdPromItemContent) {
                    entry = ((NdPromItemContent) verifiedContent).getItem();
                }
                if (entry != null) {
                    NdRmaEntry rmaEntry = null;
                    // A lookup that throws is treated as a missing entry, so an unresolved
                    // location drops only the nodeLocation of that argument and does not fail the
                    // message.
                    try {
                        rmaEntry = project.lookupEntryByLocation(entry.getLocation());
                    } catch (NdRMAException nre) {
                        rmaEntry = null;
                    }
                    // Entries that have both type 24 and subtype 60 are excluded, as are entries
                    // that are not instance files. The written location is the item location,
                    // extended by '.<nodePath>' when a substructure path was found, so 'L' and 'p'
                    // give 'L.p'.
                    if (rmaEntry != null &&
                            (rmaEntry.getType() != 24 ||
                            rmaEntry.getSubType() != 60)) {
                        if (NdRmaSessionSupport.isInstanceFile(rmaEntry)) {
                            String localLocation = entry.getLocation().toString();
                            if (nodePath != null) {
                                localLocation += "." + nodePath;
                            }
                            appendTextElement(itemDetailsElement, "nodeLocation", localLocation);
                        }
                    }
                }
            }

        }
    }


    private void appendTextElement(Element parent, String localName, String text) {
        // The child is created in the parent's own document, so this helper works for any of the
        // documents built here.
        Element child = parent.getOwnerDocument().createElement(localName);
        NdXPathUtils.setNodeValue(child, text);
        parent.appendChild(child);
    }

    // set schema information
    private void setSchemaAttributes(Element e, NdRmaFile f) {

        // Copies the file's type, subtype and content type onto the element as attributes; entries
        // carry these same values as schemaType, schemaSubType and contentType children.
        e.setAttribute("schemaType", String.valueOf(f.getType()));
        e.setAttribute("schemaSubType", String.valueOf(f.getSubType()));
        e.setAttribute("contentType", String.valueOf(f.getContentType()));
    }

    // creates a wrapper document which contains the results
    // and optionally a toc (if required).
    private Document wrapResults(Document results, Document toc) {
        // The output layout is data/results/<results root>, followed by data/toc/<toc root> when a
        // toc is given. Both roots are deep-imported copies, so later changes to the source
        // documents do not show in the wrapper.
        Document wrapper = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element dat = wrapper.createElement("data");
        wrapper.appendChild(dat);

        Element resultList = wrapper.createElement("results");
        dat.appendChild(resultList);
        resultList.appendChild((Element) wrapper.importNode(results.getDocumentElement(), true));

        if (toc != null) {
            Element topicList = wrapper.createElement("toc");
            dat.appendChild(topicList);
            topicList.appendChild((Element) wrapper.importNode(toc.getDocumentElement(), true));
        }
        return wrapper;
    }


    /**
     * Walks from the given element up through its parents and returns true as soon as one of them
     * has a structured template whose family is Decision Tree Template, Decision Table Template or
     * Score Model Template. A template or instantiation exception at any level ends the walk with
     * false.
     */
    private boolean isDecisionModelElement(NdInstantiationElement nie) {
        try {
            NdTemplate t = nie.getTemplate();
            if (t != null && (Object) t instanceof NdStructuredTemplate) {
                String templateType = ((NdStructuredTemplate) (Object) t).getFamily();
                if ("Decision Tree Template".equals(templateType)) {
                    return true;
                }
                if ("Decision Table Template".equals(templateType)) {
                    return true;
                }
                if ("Score Model Template".equals(templateType)) {
                    return true;
                }
            }
            if (nie.getParent() != null) {
                return isDecisionModelElement(nie.getParent());
            }
        } catch (NdTemplateException e) {
            return false;
        } catch (NdInstantiationRuntimeException e) {
            return false;
        }
        return false;
    }
}
