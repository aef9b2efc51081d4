/*
 * Builds XML DOM documents that describe a comparison between two targets, TARGET1 and TARGET2.
 * The output holds query settings, per-target settings, summary counts, a tree of difference
 * items, the query exceptions and, on request, an introspection document for each target. The
 * constructor derives a query generator and a query instance from the project and result. Each
 * public write method reads the live result through that generator, stamps this writer's view id
 * on it and keeps the first session it is given. It wraps its work in the session's
 * captureRecoveryState and restoreRecoveryState calls. The diff tree is built by the generator
 * into a data tree, mirrored into elements by a depth-first walk, and stored back on the result as
 * its root diff item data; appendMergeRestriction relies on the stored session during that walk.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryGenerator;
import com.quarilix.rma.NdRmaComparisonQueryGeneratorFactory;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaComparisonQueryResult;
import com.quarilix.rma.NdRmaComparisonQueryResultConstants;
import com.quarilix.rma.NdRmaComparisonQueryResultDiffItemData;
import com.quarilix.rma.NdRmaComparisonQueryResultSummaryInfo;
import com.quarilix.rma.NdRmaComparisonQueryResultTargetData;
import com.quarilix.rma.NdRmaMergeOperationSupport;
import com.quarilix.rma.NdRmaMergeOperationSupportFactory;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.explorer.NdProjectExplorerHandler;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComparisonResultXmlWriter implements
        NdRmaComparisonQueryResultConstants {
    /**
     * Created once in the constructor from the project and result. Every element builder reads the
     * comparison result through this generator's getComparisonQueryResult rather than through the
     * comparisonQueryResult field.
     */
    private NdRmaComparisonQueryGenerator comparisonQueryGenerator = null;
    /**
     * Taken from the generator. It supplies the execution status and the exception list, and a
     * non-null value is one of the two conditions for writing merge restrictions.
     */
    private NdRmaComparisonQueryInstance comparisonQueryInstance = null;
    /**
     * Null for history-version comparisons; otherwise it decides, item by item, whether a
     * difference can be merged and why not.
     */
    NdRmaMergeOperationSupport mergeOperationSupport;
    /**
     * Copied onto the comparison result at the start of each public write, and onto every detailed
     * diff item element as its viewId attribute.
     */
    private String viewId;
    private NdRmaProject rmaProject;
    private NdRmaComparisonQueryResult comparisonQueryResult;
    /**
     * Set by the first public write call that finds it null and kept after that, even if later
     * calls pass a different session. appendMergeRestriction reads the repository and the session
     * properties from this field, not from a parameter.
     */
    private NdRmaSession session = null;

    /**
     * The merge support is left null for history-version comparisons. appendMergeRestriction
     * writes nothing for such a result, since its guard tests mergeOperationSupport as well as
     * comparisonQueryInstance.
     */
    public ComparisonResultXmlWriter(NdRmaProject project, NdRmaComparisonQueryResult comparisonQueryResult, String viewId) {
        // The factory picks the generator from the project and the result; the query instance used
        // throughout this class comes from that generator.
        comparisonQueryGenerator = NdRmaComparisonQueryGeneratorFactory.createRmaComparisonQueryGenerator(project, comparisonQueryResult);
        comparisonQueryInstance = comparisonQueryGenerator.getRmaComparisonQueryInstance();

        if (comparisonQueryResult.isHistoryVersionsComparison()) {
            mergeOperationSupport = null;
        } else {
            mergeOperationSupport = NdRmaMergeOperationSupportFactory.createMergeOperationSupport(comparisonQueryResult);
        }

        this.viewId = viewId;
        rmaProject = project;
        this.comparisonQueryResult = comparisonQueryResult;
    }

    /**
     * Gives callers the same generator, and so the same comparison result and query instance, that
     * this writer reads.
     */
    public NdRmaComparisonQueryGenerator getComparisonQueryGenerator() {
        return comparisonQueryGenerator;
    }

    /**
     * Writes only the header sections into comparisonResultXML: query config, target configs and
     * summary, with no diff tree and no exceptions. It then generates an introspection document
     * for each target and imports its root element into target1Doc and target2Doc. The instance
     * path, sub-instance path and version come from the result, not from the arguments.
     */
    public void appendComparisonIntrospections(NdRmaSession session, String repositoryName, String projectName, String entityPath, Document comparisonResultXML, Document target1Doc,
            Document target2Doc) throws NdRmaServerException, NdRMAException {

        // Only the first session supplied is kept; later calls leave the field unchanged.
        if (this.session == null) {
            this.session = session;
        }
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();
        // The view id is stamped on the result before any element is built from it.
        comparisonQueryResult.setViewId(getViewId());
        writeComparisonHeader(comparisonResultXML);

        // A missing section name is filled from the generator, falling back to "0" when the
        // generator also has none. From here on the result carries a non-null section name.
        if (comparisonQueryResult.getSubInstanceSectionName() == null) {
            String sectionName = comparisonQueryGenerator
                    .getSubInstanceSectionName();
            comparisonQueryResult
                    .setSubInstanceSectionName(sectionName == null ? "0"
                            : sectionName);
        }

        // Append Target1 Introspection
        Document _document = null;
        String _instancePath;
        String _subInstancePath;
        String _instanceTargetVersion;
        boolean _isSubInstanceStoredSeparately;
        NdXmlIntrospectionSupport _xmlIntrospectionSupport = null;

        // Each target's introspection sits between a capture and a restore of the session recovery
        // state. The TARGET2 block below repeats the same steps with its own target name.
        session.captureRecoveryState();
        // The returned path is discarded. The entry path and sub-instance path below take no
        // target argument and are read from the result after this call for TARGET1.
        comparisonQueryResult
                .getDiffQueryDisplayElementInstancePath("TARGET1");
        _instancePath = comparisonQueryResult.getEntryPath();
        _subInstancePath = comparisonQueryResult.getSubInstancePath();
        _instanceTargetVersion = comparisonQueryResult.getTargetVersion("TARGET1");
        _isSubInstanceStoredSeparately = comparisonQueryResult.isSubInstanceStoredSeparately("TARGET1");

        // When the version applies to the sub-instance and TARGET1 stores that sub-instance
        // separately, the version goes in the sixth argument and the fourth is null. Otherwise the
        // version goes in the fourth argument, beside the instance path, and the sixth is null.
        if (comparisonQueryResult.isTargetVersionForSubInstance() && _isSubInstanceStoredSeparately) {
            _xmlIntrospectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, 
                    repositoryName, _instancePath, null,
                    _subInstancePath, _instanceTargetVersion, true, "TARGET1",
                    comparisonQueryResult);
        } else {
            _xmlIntrospectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, 
                    repositoryName, _instancePath, _instanceTargetVersion,
                    _subInstancePath, null, true, "TARGET1", comparisonQueryResult);
        }
        // A null document adds nothing to target1Doc.
        _document = _xmlIntrospectionSupport.generateIntrospectionXML();

        if (_document != null) {
            // The root is deep-imported because a node owned by another Document cannot be
            // appended directly in DOM.
            target1Doc
                    .appendChild(target1Doc
                            .importNode(_document.getDocumentElement(), true));
        }
        session.restoreRecoveryState();

        // Append Target2 Introspection
        _document = null;
        _xmlIntrospectionSupport = null;
        session.captureRecoveryState();
        // Same sequence as for TARGET1; the paths read next now follow this call for TARGET2.
        comparisonQueryResult
                .getDiffQueryDisplayElementInstancePath("TARGET2");
        _instancePath = comparisonQueryResult.getEntryPath();
        _subInstancePath = comparisonQueryResult.getSubInstancePath();
        _instanceTargetVersion = comparisonQueryResult.getTargetVersion("TARGET2");
        _isSubInstanceStoredSeparately = comparisonQueryResult.isSubInstanceStoredSeparately("TARGET2");

        // The same version-placement rule as for TARGET1, tested against TARGET2's storage flag.
        if (comparisonQueryResult.isTargetVersionForSubInstance() && _isSubInstanceStoredSeparately) {
            _xmlIntrospectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, repositoryName,
                    _instancePath, null, _subInstancePath,
                    _instanceTargetVersion, true, "TARGET2", comparisonQueryResult);
        } else {
            _xmlIntrospectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, repositoryName,
                    _instancePath, _instanceTargetVersion, _subInstancePath, null, true,
                    "TARGET2", comparisonQueryResult);
        }
        _document = _xmlIntrospectionSupport.generateIntrospectionXML();
        if (_document != null) {
            target2Doc
                    .appendChild(target2Doc
                            .importNode(_document.getDocumentElement(), true));
        }
        session.restoreRecoveryState();

    }

    /**
     * Builds the complete result document in this order: a comparisonQueryResult root carrying the
     * instance's execution status, then query config, target configs, summary, the diff item tree
     * and exceptions. Unlike writeFullComparisonResult, it computes the summary through
     * createComparisonSummaryElement and adds the exceptions section.
     */
    public void writeComparisonQueryResult(Document comparisonResultDoc,
            NdRmaSession session, boolean doStoreTargetIntrospections)
            throws NdRmaServerException {
        if (this.session == null) {
            this.session = session;
        }
        // The whole document build sits inside one capture and restore of the session recovery
        // state.
        session.captureRecoveryState();
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();
        comparisonQueryResult.setViewId(getViewId());
        Element resultElement = comparisonResultDoc
                .createElement("comparisonQueryResult");
        // The root is appended to the Document itself. comparisonResultDoc must therefore have no
        // document element yet, since DOM allows only one.
        comparisonResultDoc.appendChild(resultElement);
        resultElement.setAttribute("executionStatus",
                String.valueOf(comparisonQueryInstance
                        .getQueryExecutionStatus()));

        // Query Configuration
        Element queryConfigElement = createQueryConfig(comparisonResultDoc);
        // appendChildElement skips null children, so any builder that returns null simply leaves
        // its section out.
        appendChildElement(resultElement, queryConfigElement);

        // Target Configurations
        appendChildElement(resultElement,
                createTargetConfigs(comparisonResultDoc));

        // Comparison summary
        appendChildElement(resultElement,
                createComparisonSummaryElement(comparisonResultDoc));

        // Query Result Items Tree
        appendChildElement(resultElement,
                createQueryResultItems(comparisonResultDoc));

        // Exceptions
        appendChildElement(resultElement, createExceptions(comparisonResultDoc));
        session.restoreRecoveryState();
    }

    /**
     * Writes the full result, meaning the header plus the diff tree but no exceptions, into
     * comparisonResultDoc. It then introspects each target using the caller's repository, path,
     * sub-instance name and versions rather than paths stored on the result, and imports each root
     * into its target document.
     */
    public void appendTargetIntrospections(NdRmaSession session, String rootRepository, String pathToNd, String subInstanceName, String entryName,
            String target1Version, String target2Version, Document comparisonResultDoc, Document target1Doc, Document target2Doc)
            throws NdRmaServerException {
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();
        comparisonQueryResult.setViewId(getViewId());
        if (this.session == null) {
            this.session = session;
        }
        session.captureRecoveryState();
        // The diff tree built here is also stored on the result as its root diff item data.
        writeFullComparisonResult(comparisonResultDoc);
        session.restoreRecoveryState();

        Document document;
        NdXmlIntrospectionSupport support = null;
        boolean _isTargetStoredSeparately;

        // Append Target1 Introspection
        document = null;
        support = null;

        session.captureRecoveryState();

        // The library's checked exception is wrapped, so this method declares only the server
        // exception.
        try {
            _isTargetStoredSeparately = comparisonQueryResult.isSubInstanceStoredSeparately("TARGET1");
        } catch (NdRMAException e1) {
            throw new NdRmaServerException(e1);
        }
        
        // When NdRmaServiceSupport.isValueSignificant accepts subInstanceName and TARGET1 stores
        // it separately, the sub-instance is introspected with the version in the sixth argument.
        // Otherwise the entity is introspected alone, with the version in the fourth argument and
        // no sub-instance.
        if (NdRmaServiceSupport.isValueSignificant(subInstanceName)
                && _isTargetStoredSeparately) {
            support = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, rootRepository,
                    pathToNd, null, subInstanceName, target1Version, true,
                    "TARGET1", comparisonQueryResult);
        } else {
            support = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(session, rootRepository,
                    pathToNd, target1Version, null, null, true, "TARGET1",
                    comparisonQueryResult);
        }
        document = support.generateIntrospectionXML();

        // A null target1Doc skips the import for TARGET1, but its introspection is still
        // generated.
        if (target1Doc != null && document != null) {
            target1Doc
                    .appendChild(target1Doc
                            .importNode(document.getDocumentElement(), true));
        }
        session.restoreRecoveryState();

        // Append Target2 Introspection

        document = null;
        support = null;

        session.captureRecoveryState();

        try {
            _isTargetStoredSeparately = comparisonQueryResult.isSubInstanceStoredSeparately("TARGET2");
        } catch (NdRMAException e1) {
            throw new NdRmaServerException(e1);
        }
        // Same choice as for TARGET1, using TARGET2's storage flag and target2Version.
        if (NdRmaServiceSupport.isValueSignificant(subInstanceName)
                && _isTargetStoredSeparately) {
            support = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(
                    session, rootRepository, pathToNd, null, subInstanceName,
                    target2Version, true, "TARGET2", comparisonQueryResult);
        } else {
            support = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(
                    session, rootRepository, pathToNd, target2Version, null,
                    null, true, "TARGET2", comparisonQueryResult);
        }
        document = support.generateIntrospectionXML();

        if (document != null) {
            target2Doc
                    .appendChild(target2Doc
                            .importNode(document.getDocumentElement(), true));
        }
        session.restoreRecoveryState();
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * Null children are ignored, which lets optional sections be passed straight in. A child owned
     * by another document is deep-imported and the copy is appended; a child from the same
     * document is appended as is. A DOMException is rethrown as the server exception.
     */
    private void appendChildElement(Element parent, Element child)
            throws NdRmaServerException {
        try {
            if (child != null) {
                if (child.getOwnerDocument() != parent.getOwnerDocument()) {
                    parent.appendChild((Element) parent.getOwnerDocument()
                            .importNode(child, true));
                } else {
                    parent.appendChild(child);
                }
            }
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
    }

    /**
     * Compares the repository connection and the location string of the result's project with
     * those the query instance reports for the given target; both must be equal for true. With no
     * query instance on the result there is nothing to compare, and the method returns true.
     */
    private boolean isSameRepositoryAndLocation(
            NdRmaComparisonQueryResult comparisonQueryResult,
            String targetToCompare) throws NdRMAException {

        NdRmaProject comparisonProject = comparisonQueryResult.getRmaProject();
        NdRmaRepository selectedRepository = comparisonProject.getRepository();
        String selectedProjectLocation = comparisonProject.getLocation()
                .toString();
        NdRepositoryConnection targetRepositoryConnection = selectedRepository
                .getRepositoryConnection();

        NdRmaComparisonQueryInstance comparisonQueryInstance = comparisonQueryResult
                .getRmaComparisonQueryInstance();
        if (comparisonQueryInstance != null) {
            NdRepositoryConnection instanceRepositoryConnection = comparisonQueryInstance
                    .getRepositoryConnection(targetToCompare);
            String instanceProjectLocation = comparisonQueryInstance
                    .getProjectLocation(targetToCompare);

            // A null location from the instance gives false, because String.equals(null) is false.
            if (targetRepositoryConnection.equals(instanceRepositoryConnection)
                    && selectedProjectLocation.equals(instanceProjectLocation)) {
                return true;
            } else {
                return false;
            }

        }

        return true;
    }

    /**
     * Builds one targetConfig element from the result's per-target values. targetId is the
     * lowercased target name, so "TARGET1" becomes "target1". A lookup failure or DOM error is
     * rethrown as the server exception.
     */
    private Element createTargetConfig(Document doc, String targetName)
            throws NdRmaServerException {

        Element targetConfigElement = null;
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();

        try {

            targetConfigElement = doc.createElement("targetConfig");
            targetConfigElement
                    .setAttribute("targetId", targetName.toLowerCase());
            targetConfigElement.setAttribute("repositoryName",
                    comparisonQueryResult.getRepositoryName(targetName));
            targetConfigElement.setAttribute("projectDisplayName",
                    comparisonQueryResult.getProjectDisplayName(targetName));
            targetConfigElement.setAttribute("folderDisplayName",
                    comparisonQueryResult
                            .getSelectedFolderDisplayName(targetName));
            targetConfigElement.setAttribute("entityDisplayName",
                    comparisonQueryResult
                            .getSelectedEntityDisplayName(targetName));
            targetConfigElement.setAttribute("targetVersion",
                    comparisonQueryResult.getTargetVersion(targetName));

        } catch (NdRMAException e) {
            throw new NdRmaServerException(e);
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }

        return targetConfigElement;
    }

    /**
     * Gives the same element shape that fillComparisonSummary produces, but the counts come from
     * getComparisonQueryResultSummaryInfo with the result passed in, and no repository connection
     * is set up first. The header and full-result documents use this builder.
     */
    private Element createComparisonSummary(Document doc)
            throws NdRmaServerException {
        Element comparisonSummaryElement = null;
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();
        NdRmaComparisonQueryResultSummaryInfo comparisonSummaryInfo;
        try {
            comparisonSummaryInfo = comparisonQueryGenerator
                    .getComparisonQueryResultSummaryInfo(comparisonQueryResult);
            String targetType = comparisonQueryResult.getComparisonTargetType();
            comparisonSummaryElement = doc.createElement("comparisonSummary");
            comparisonSummaryElement.setAttribute("comparisonTargetType",
                    targetType);
            // Children appear in the fixed order add, delete, modify, orderChange, each with its
            // count in a value attribute; for example, 3 additions gives an add element with value
            // "3".
            Element add = doc.createElement("add");
            comparisonSummaryElement.appendChild(add);
            add.setAttribute("value",
                    String.valueOf(comparisonSummaryInfo.getAdditions()));

            Element delete = doc.createElement("delete");
            comparisonSummaryElement.appendChild(delete);
            delete.setAttribute("value",
                    String.valueOf(comparisonSummaryInfo.getDeletions()));

            Element modified = doc.createElement("modify");
            comparisonSummaryElement.appendChild(modified);
            modified.setAttribute("value",
                    String.valueOf(comparisonSummaryInfo.getModifications()));

            Element orderChanges = doc.createElement("orderChange");
            comparisonSummaryElement.appendChild(orderChanges);
            orderChanges.setAttribute("value",
                    String.valueOf(comparisonSummaryInfo.getOrderChanges()));

        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
        return comparisonSummaryElement;
    }

    
    /**
     * Writes the header sections plus the diff item tree, with no executionStatus attribute and no
     * exceptions section. The caller brackets it with a capture and a restore of the recovery
     * state.
     */
    private void writeFullComparisonResult(Document doc)
            throws NdRmaServerException {

        Element comparisonQueryResultElement = doc
                .createElement("comparisonQueryResult");
        doc.appendChild(comparisonQueryResultElement);

        // Query Configuration
        Element queryConfigElement = createQueryConfig(doc);
        appendChildElement(comparisonQueryResultElement, queryConfigElement);

        // Target configurations
        appendChildElement(comparisonQueryResultElement,
                createTargetConfigs(doc));

        // Comparison summary
        appendChildElement(comparisonQueryResultElement,
                createComparisonSummary(doc));

        // Query Result Items Tree
        appendChildElement(comparisonQueryResultElement,
                createQueryResultItemsAndStore(doc));
    }

    /**
     * resetUniqueIdFactor is called before the root data node is constructed. The generator's
     * connection is then set up, the generator fills the tree, the tree is mirrored into a
     * QueryResultItems element, and the same tree is stored on the result.
     */
    private Element createQueryResultItemsAndStore(Document doc)
            throws NdRmaServerException {

        Element rootElement = null;

        try {
            NdRmaComparisonQueryResultDiffItemData.resetUniqueIdFactor();
            NdRmaComparisonQueryResultDiffItemData diffItemDataTree = new NdRmaComparisonQueryResultDiffItemData(
                    "QueryResultItems", null);
            // Connection setup comes before generation here and in createQueryResultItems.
            comparisonQueryGenerator.setupRepositoryConnection();

            // Generate Diff Item Data tree. Data is saved in the diffItemDataTree
            comparisonQueryGenerator.generateComparisonQueryResultDiffItemData(diffItemDataTree);

            // Create XML element from diffItemDataTree
            rootElement = doc.createElement("QueryResultItems");
            // Diff items flagged for detail reach appendMergeRestriction during this walk, so the
            // session field must already be set.
            appendDiffItemTree(doc, rootElement, diffItemDataTree);

            // Setting the root diffItemDataTree
            NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator.getComparisonQueryResult();

            // The stored tree is the one just written, so the result and the XML carry the same
            // uid values.
            comparisonQueryResult.setRootComparisonQueryResultDiffItemData(diffItemDataTree);
            
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }

        return rootElement;

    }

    /**
     * Writes only the query config, target configs and summary. With no diff tree, no merge
     * restriction is written here and the session field is not read.
     */
    private void writeComparisonHeader(Document doc)
            throws NdRmaServerException {
        Element comparisonQueryResultElement = doc
                .createElement("comparisonQueryResult");
        doc.appendChild(comparisonQueryResultElement);

        // Query Configuration
        Element queryConfigElement = createQueryConfig(doc);
        appendChildElement(comparisonQueryResultElement, queryConfigElement);

        // Target configurations
        appendChildElement(comparisonQueryResultElement,
                createTargetConfigs(doc));

        // Comparison summary
        appendChildElement(comparisonQueryResultElement,
                createComparisonSummary(doc));
    }

    /**
     * The booleans and the comparison level are written with String.valueOf, so true becomes
     * "true". The query name and target type are set exactly as the result returns them.
     */
    private Element createQueryConfig(Document doc)
            throws NdRmaServerException {
        Element queryConfigElement = null;
        NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                .getComparisonQueryResult();
        try {
            queryConfigElement = doc.createElement("queryConfig");
            queryConfigElement.setAttribute("doesIncludeSubFolders", String
                    .valueOf(comparisonQueryResult.doesIncludeSubFolders()));
            queryConfigElement.setAttribute("isInstancesOnly", String
                    .valueOf(comparisonQueryResult.isInstancesOnly()));
            queryConfigElement.setAttribute("targetType",
                    comparisonQueryResult.getComparisonTargetType());
            queryConfigElement.setAttribute("comparisonLevel",
                    String.valueOf(comparisonQueryResult.getComparisonLevel()));
            queryConfigElement.setAttribute("doesExcludeSourceReference",
                    String.valueOf(comparisonQueryResult
                            .doesExcludeSourceReference()));
            queryConfigElement.setAttribute("name", comparisonQueryResult
                    .getQueryName());
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
        return queryConfigElement;
    }

    /**
     * Always holds two children, TARGET1 then TARGET2, in that order.
     */
    private Element createTargetConfigs(Document doc)
            throws NdRmaServerException {

        Element targetConfigsElement = doc.createElement("targetConfigs");

        appendChildElement(targetConfigsElement, createTargetConfig(doc,
                "TARGET1"));
        appendChildElement(targetConfigsElement, createTargetConfig(doc,
                "TARGET2"));

        return targetConfigsElement;
    }

    /**
     * Returns null when getAllExceptions gives null, so no exceptions element is written; an empty
     * array yields an empty exceptions element. Each message is placed in a CDATA section, so
     * markup characters in it are kept literally.
     */
    private Element createExceptions(Document doc) throws NdRmaServerException {
        Element exceptionsElement = null;
        try {

            String[] exceptions = comparisonQueryInstance.getAllExceptions();
            if (exceptions != null) {
                exceptionsElement = doc.createElement("exceptions");
                for (int i = 0; i < exceptions.length; i++) {
                    Element exceptionElement = doc.createElement("exception");
                    exceptionElement.appendChild(doc
                            .createCDATASection(exceptions[i]));
                    appendChildElement(exceptionsElement, exceptionElement);
                }
            }
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
        return exceptionsElement;
    }

    /**
     * Sets up the repository connection and asks the generator for summary info without arguments.
     * fillComparisonSummary then adds the target type attribute and the four count children.
     */
    private Element createComparisonSummaryElement(Document doc)
            throws NdRmaServerException {
        Element comparisonSummaryElement = null;
        try {
            comparisonSummaryElement = doc
                    .createElement("comparisonSummary");
            comparisonQueryGenerator.setupRepositoryConnection();
            NdRmaComparisonQueryResultSummaryInfo comparisonSummaryInfo = comparisonQueryGenerator
                    .getComparisonQueryResultSummaryInfo();
            fillComparisonSummary(comparisonSummaryInfo,
                    comparisonSummaryElement);

        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
        return comparisonSummaryElement;
    }

    /**
     * The child elements are created from the summary element's own owner document, so they are
     * appended without an import.
     */
    private void fillComparisonSummary(
            NdRmaComparisonQueryResultSummaryInfo comparisonSummaryInfo,
            Element comparisonSummaryElement) {
        String targetType = comparisonQueryGenerator
                .getComparisonQueryResult().getComparisonTargetType();
        comparisonSummaryElement.setAttribute("comparisonTargetType",
                targetType);
        Document doc = comparisonSummaryElement.getOwnerDocument();
        Element add = doc.createElement("add");
        comparisonSummaryElement.appendChild(add);
        add.setAttribute("value", String
                .valueOf(comparisonSummaryInfo.getAdditions()));

        Element delete = doc
                .createElement("delete");
        comparisonSummaryElement.appendChild(delete);
        delete.setAttribute("value", String
                .valueOf(comparisonSummaryInfo.getDeletions()));

        Element modified = doc
                .createElement("modify");
        comparisonSummaryElement.appendChild(modified);
        modified.setAttribute("value", String
                .valueOf(comparisonSummaryInfo.getModifications()));

        Element orderChanges = doc
                .createElement("orderChange");
        comparisonSummaryElement.appendChild(orderChanges);
        orderChanges.setAttribute("value",
                String.valueOf(comparisonSummaryInfo.getOrderChanges()));
    }

    /**
     * Takes the same steps as createQueryResultItemsAndStore, except that the connection is set up
     * before the id reset rather than after it; writeComparisonQueryResult uses this builder.
     */
    private Element createQueryResultItems(Document doc)
            throws NdRmaServerException {
        Element rootElement = null;
        try {
            comparisonQueryGenerator.setupRepositoryConnection();

            NdRmaComparisonQueryResultDiffItemData.resetUniqueIdFactor();

            NdRmaComparisonQueryResultDiffItemData diffItemDataTree = new NdRmaComparisonQueryResultDiffItemData(
                    "QueryResultItems", null);

            comparisonQueryGenerator
                    .generateComparisonQueryResultDiffItemData(diffItemDataTree);
            rootElement = doc.createElement("QueryResultItems");
            appendDiffItemTree(doc, rootElement, diffItemDataTree);
            NdRmaComparisonQueryResult comparisonQueryResult = comparisonQueryGenerator
                    .getComparisonQueryResult();
            comparisonQueryResult
                    .setRootComparisonQueryResultDiffItemData(diffItemDataTree);
        } catch (DOMException e) {
            throw new NdRmaServerException(e);
        }
        return rootElement;
    }

    /**
     * Walks the tree depth-first. The node's own details and cached child rows are written onto
     * parentElement first, then each child data node gets its own element and is processed
     * recursively. At the root call parentElement is QueryResultItems, so the root's details, if
     * flagged, land on that element.
     */
    private void appendDiffItemTree(Document doc, Element parentElement,
            NdRmaComparisonQueryResultDiffItemData diffItemData)
            throws NdRmaServerException {

        if (diffItemData.getDiffItemDetailFlag()) {
            fillDiffItemAttributes(doc, parentElement, diffItemData);
        }

        if (diffItemData.getCachedChildRowsFlag()) {
            appendChildRows(doc, parentElement, diffItemData);
        }

        int numOfNodes = diffItemData.getNumberOfChildDiffItemData();
        for (int i = 0; i < numOfNodes; i++) {
            NdRmaComparisonQueryResultDiffItemData childDiffItemData = diffItemData
                    .getOneChildDiffItemData(i);
            // The child's diff item data type becomes the element name. It must be a valid XML
            // name, or createElement throws a DOMException, which the calling builders rethrow as
            // the server exception.
            Element childElement = doc.createElement(childDiffItemData
                    .getDiffItemDataType());
            parentElement.appendChild(childElement);
            appendDiffItemTree(doc, childElement, childDiffItemData);
        }
    }

    /**
     * Writes uid, viewId, parent uid, an optional differenceType, diffSubType and the visual flag.
     * It then adds a target1 and a target2 child, each holding location, name, storage name, type
     * attributes and links; only target2 also gets the merge restriction.
     */
    private void fillDiffItemAttributes(Document doc, Element diffItemElement,
            NdRmaComparisonQueryResultDiffItemData diffItemData)
            throws NdRmaServerException {

        Element target1Element;
        Element target2Element;

        // A null diff type leaves out differenceType and the list item index attributes below.
        Integer diffType = diffItemData.getCurrentRSItemDiffType();

        diffItemElement.setAttribute("uid", String.valueOf(diffItemData
                .getUniqueId()));
        diffItemElement.setAttribute("viewId", getViewId());
        diffItemElement.setAttribute("puid", String.valueOf(diffItemData
                .getParentDiffItemUniqueId()));

        if (diffType != null) {
            diffItemElement.setAttribute("differenceType", String
                    .valueOf(diffType));
        }
        diffItemElement.setAttribute("diffSubType", String.valueOf(diffItemData
                .getDiffSubType()));
        boolean isVisualAttribute = diffItemData.getIsVisualDifferenceFlag();
        diffItemElement.setAttribute("isVisualDifference", String
                .valueOf(isVisualAttribute));

        // The current item id is written only for visual differences.
        if (isVisualAttribute) {
            diffItemElement.setAttribute("currentRSDiffItemId", diffItemData
                    .getCurrentRSDiffItemId());
        }

        String diffText = diffItemData.getCurrentRSItemDiffText();
        // A null or empty diff text writes no diffText element at all, unlike the target fields
        // below, which always get an element.
        if (diffText != null && diffText.length() > 0) {
            createTextElement(doc, diffItemElement, diffText, "diffText", false);
        }

        NdRmaComparisonQueryResultTargetData target1 = diffItemData.getTarget1Data();
        NdRmaComparisonQueryResultTargetData target2 = diffItemData.getTarget2Data();

        // Passing "" creates the target element with no isValueNull attribute and no text; it
        // serves only as a container.
        target1Element = createTextElement(doc, diffItemElement, "",
                "target1", false);
 
        target2Element = createTextElement(doc, diffItemElement, "", "target2",
                false);

        // Only difference type 4 carries list item indices, one per target, each in an lii
        // attribute.
        if (diffType != null && diffType.intValue() == 4) {
            target1Element
                    .setAttribute("lii", String.valueOf(diffItemData
                            .getListItemIndexTarget1()));
            target2Element
                    .setAttribute("lii", String.valueOf(diffItemData
                            .getListItemIndexTarget2()));
        }

        // Location and name are written as CDATA, while the storage name below goes in as plain
        // text content.
        createTextElement(doc, target1Element, target1.currentRSItemTargetLocation, "targetLocation",
                true);

        createTextElement(doc, target2Element, target2.currentRSItemTargetLocation, "targetLocation",
                true);

        String targetName;
        targetName = target1.currentRSItemTargetName;

        // A name is passed through NdProjectExplorerHandler.encode only when that target has a
        // content type; otherwise it is written unchanged.
        if (target1.contentType != null) {
            targetName = NdProjectExplorerHandler.encode(targetName);
        }
        createTextElement(doc, target1Element, targetName, "targetName", true);

        targetName = target2.currentRSItemTargetName;

        if (target2.contentType != null) {
            targetName = NdProjectExplorerHandler.encode(targetName);
        }
        createTextElement(doc, target2Element, targetName, "targetName", true);

        createTextElement(doc, target1Element, target1.currentRSItemTargetStorageName, "targetStorageName",
                false);

        createTextElement(doc, target2Element, target2.currentRSItemTargetStorageName, "targetStorageName",
                false);

        fillTargetTypeAttributes(target1Element, target1);

        appendTargetLinks(target1Element, target1);

        fillTargetTypeAttributes(target2Element, target2);


        appendTargetLinks(target2Element, target2);

        // The merge restriction is attached to the target2 element only.
        appendMergeRestriction(target2Element, diffItemData);
    }

    /**
     * Reads the session field, so one of the public write methods must have stored a session
     * before the diff tree is built.
     */
    private void appendMergeRestriction(Element targetElement, NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRmaServerException {

        Document doc = targetElement.getOwnerDocument();

        if (comparisonQueryInstance != null && mergeOperationSupport != null) {

            // Optimistic edit checking is turned on only when the repository is version controlled
            // and the session properties have no versioning commands. For example, version control
            // with no commands gives true, and any other combination gives false; the flag is set
            // again for every diff item.
            boolean isOptimisticChecking = (session.getRepository().isVersionControlled() &&
                    !session.getSessionProperties().hasVersioningCommands());

            mergeOperationSupport.setOptimisticEditChecking(isOptimisticChecking);

            Element mergeRestriction = doc.createElement("MergeRestriction");
            targetElement.appendChild(mergeRestriction);

            boolean isMergeable = mergeOperationSupport.isDifferenceMergeable(diffItemData);
            mergeRestriction.setAttribute("isMergeable",
                    String.valueOf(isMergeable));
            // Restriction type, code and message are read only for items that cannot be merged. A
            // mergeable item gets just isMergeable set to "true".
            if (!isMergeable) {
                try {
                    mergeRestriction.setAttribute("restrictionType",
                            String.valueOf(mergeOperationSupport.getMergeRestrictionType(diffItemData)));
                    mergeRestriction.setAttribute("restrictionCode",
                            String.valueOf(mergeOperationSupport.getMergeRestrictionCode(diffItemData)));
                    mergeRestriction.setAttribute("restrictionMessage",
                            String.valueOf(mergeOperationSupport.getMergeRestrictionMessage(diffItemData)));
                } catch (NdRMAException e) {
                    throw new NdRmaServerException(e);
                }
            }
        }
    }

    /**
     * hasHyperLink is always written. The link text and the encoded display path are added only
     * when it is true, and entityId is set as given.
     */
    private void appendTargetLinks(Element targetElement,
            NdRmaComparisonQueryResultTargetData targetData) {
        boolean hasHyperLink = targetData.hasHyperLink;
        targetElement.setAttribute("hasHyperLink",
                String.valueOf(hasHyperLink));

        Document doc = targetElement.getOwnerDocument();
        if (hasHyperLink) {
            createTextElement(doc, targetElement, targetData.hyperLinkText, "hyperLink",
                    true);
            createTextElement(doc, targetElement, NdProjectExplorerHandler.encode(targetData.targetDispPath), "targetDispPath",
                    true);
        }
        targetElement.setAttribute("entityId", targetData.entityId);

    }

    /**
     * Handles three cases. Null content gives isValueNull "true" and no text. Empty content gives
     * a bare element with no isValueNull attribute. Non-empty content gives isValueNull "false"
     * plus either a CDATA section when charData is true or escaped text otherwise. The element is
     * always appended to parentElement and returned.
     */
    private Element createTextElement(Document doc, Element parentElement,
            String content, String nodeName, boolean charData) {
        Element targetProperty = doc.createElement(nodeName);

        if (content != null) {
            if (content.length() > 0) {
                targetProperty.setAttribute("isValueNull",
                        String.valueOf(false));
                if (charData) {
                    targetProperty.appendChild(doc.createCDATASection(content));
                } else {
                    targetProperty.setTextContent(content);
                }
            }
        } else {
            targetProperty.setAttribute("isValueNull", String.valueOf(true));
        }
        parentElement.appendChild(targetProperty);
        return targetProperty;
    }

    /**
     * type, subtype and contentType are written only when setupTypeSubTypeAttribute is set.
     * isSeparateStoredSubInstance is always written, and the sub-instance path, section name and
     * instance location are added only when it is true.
     */
    private void fillTargetTypeAttributes(Element targetElement,
            NdRmaComparisonQueryResultTargetData targetData) {

        if (targetData.setupTypeSubTypeAttribute) {
            String type = targetData.type;
            targetElement.setAttribute("type", type);

            targetElement.setAttribute("subtype",
                    targetData.subType);

            targetElement.setAttribute("contentType",
                    targetData.contentType);
        }

        boolean isSeparateStoredSubInstance = targetData.isSeparateStoredSubInstance;
        targetElement.setAttribute("isSeparateStoredSubInstance",
                String.valueOf(isSeparateStoredSubInstance));
        if (isSeparateStoredSubInstance) {
            targetElement.setAttribute(
                    "subInstancePath",
                    targetData.subInstancePath);

            targetElement
                    .setAttribute("subInstanceSectionName",
                            targetData.subInstanceSectionName);

            targetElement.setAttribute(
                    "instanceLocation",
                    targetData.instanceLocation);

        }

    }

    /**
     * The three row arrays are indexed in parallel up to the length of childRowsLocation, so
     * childRowsName and childRowsMode must be at least that long. Mode values are compared as
     * strings, such as "1" and "2".
     */
    private void appendChildRows(Document doc, Element diffItemElement,
            NdRmaComparisonQueryResultDiffItemData diffItemData) {
        // Append Child Rows
        Element childRowsElement;

        Element childRowElement;
        String[] childRowsLocation = diffItemData.getChildRowsLocation();
        String[] childRowsName = diffItemData.getChildRowsName();
        String[] childRowsMode = diffItemData.getChildRowsMode();

        NdRmaComparisonQueryResultTargetData target1 = diffItemData
                .getTarget1Data();

        NdRmaComparisonQueryResultTargetData target2 = diffItemData
                .getTarget2Data();

        // Mode 2 rows present: target1-only rows (mode 1) are skipped
        boolean multiModeRows = false;
        for (int i = 0; i < childRowsMode.length; i++) {
            if (childRowsMode[i].equals(String.valueOf(2))) {
                multiModeRows = true;
                break;
            }
        }

        // The childRows element is appended even when no row qualifies; empty arrays, for example,
        // give an empty childRows element.
        childRowsElement = doc.createElement("childRows");
        diffItemElement.appendChild(childRowsElement);
        Element targetElement;
        for (int i = 0; i < childRowsLocation.length; i++) {
            // A mode "1" row becomes a target1 child row, and every other mode value, not only
            // "2", becomes a target2 row. For example, modes ["1","2"] yield one target2 row only,
            // while ["1","1"] yield two target1 rows.
            if (childRowsMode[i].equals(String.valueOf(1))) {
                if (!multiModeRows) {
                    childRowElement = doc.createElement("childRow");
                    childRowsElement.appendChild(childRowElement);

                    targetElement = createTextElement(doc, childRowElement, "", "target1",
                            false);
                    createTextElement(doc, targetElement, childRowsLocation[i],
                            "targetLocation", true);

                    createTextElement(doc, targetElement, childRowsName[i],
                            "targetName", true);

                    // Links come from the parent item's target1 data, so every target1 child row
                    // repeats the item's hyperlink and entityId.
                    appendTargetLinks(targetElement, target1);
                }

            } else {
                childRowElement = doc.createElement("childRow");
                childRowsElement.appendChild(childRowElement);
                targetElement = createTextElement(doc, childRowElement, "", "target2",
                        false);

                createTextElement(doc, targetElement, childRowsLocation[i],
                        "targetLocation", true);

                createTextElement(doc, targetElement, childRowsName[i],
                        "targetName", true);

                // In the same way, every target2 child row repeats the parent item's target2 links
                // and entityId.
                appendTargetLinks(targetElement, target2);

            }

        }
    }
}
