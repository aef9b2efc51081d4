/*
 * Runs a cross-reference query for one repository entry and returns the matching entities as a
 * JSON array inside an XML response. execute dispatches the "runXRefQuery" action to
 * runCrossReferenceQuery, which finds the entry from a location path or from the current view. It
 * then narrows the entry to a concrete target: a class property slot, a group member, a termset
 * and its variable, a decision-service function or a single group item. collectReferences runs
 * named repository queries against each target and appends one JSON row per distinct result to the
 * shared resultRows list. Rows are sorted by reference name and written as CDATA, all while the
 * project lock is held.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.SubInstanceEntry;
import com.quarilix.rma.RmaProject;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.ItemHolder;
import com.quarilix.template.repository.objects.ItemInstances;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.NdPromSrlBusinessTermsetContentImpl;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContentImpl;
import com.quarilix.template.repository.objects.flow.NdPromFlowTaskContentImpl;
import com.quarilix.template.repository.objects.group.NdPromGroupContentImpl;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromGenericProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRuleContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContentImpl;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XRefHandler implementation
 *
 */
public class NdXRefQueryHandler extends NdAbstractActionHandler
    implements NdRmaQueryConstants {

    // comment that marks a function in a decision service group
    // as a decision service
    private static final String DECISION_SERVICE_COMMENT =
        "/*" + "Decision Service" + "*/";

    /**
     * Rows gathered for the current request. runCrossReferenceQuery replaces it with a new list
     * before collectReferences appends to it. Each element is one of the JSONObject subclasses
     * built in collectReferences, so rows are unique by ENTITY_REF_NAME plus ENTITY_PATH.
     */
    private List resultRows = null;

    /**
     * Returns the action's response document in every case. An invalid session returns it
     * unchanged, any action id other than "runXRefQuery" is a no-op, and exceptions that escape
     * the query are stored on the action with status "error" instead of being thrown.
     */
    @Override
    public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
        NdAction action = actionRequest.getAction();
        NdRmaSession rmaSession = getRmaSession(actionRequest);
        // The session check comes first because the query needs a live session to resolve entries
        // and views.
        if (! isSessionValid(actionRequest, rmaSession))
            return action.getDocumentForResponse();

        String actionName = actionRequest.getActionId();
        try {
            if (actionName.equals("runXRefQuery"))
                runCrossReferenceQuery(action, rmaSession);
        } catch (NdRMAException e) {
            action.setResponseExceptions(new NdRMAException[] { e });
            action.setResponseStatus("error");
        } catch (Exception e) {
            action.setResponseExceptions(new Exception[] { e });
            action.setResponseStatus("error");
        }

        return action.getDocumentForResponse();
    }

    /**
     * Builds the response for one query. A non-empty "location" request parameter picks the entry
     * directly and leaves viewEntityPropertyPath null. Otherwise the entry and a sub-path come
     * from the view. Every later narrowing step depends on whether that sub-path is set and on the
     * entry's kind.
     */
    private void runCrossReferenceQuery(NdAction action,
        NdRmaSession rmaSession) throws NdRmaServerException, Exception {
        // Resetting here keeps rows from an earlier request out of this response.
        resultRows = new ArrayList();
        NdRmaEntry entry = null;
        NdPromEntity entity = null;
        String viewEntityPropertyPath = null;
        NdStructuredInstance instance = null;
        String locationPath = action.getRequestParameter("location");

        if (locationPath != null && locationPath.length() != 0) {
            entry = NdRmaSessionSupport.getEntryByPath(rmaSession, locationPath);
        } else {
            NdRmaView rmaView = rmaSession.getView(action.getViewId());
            entry = rmaView.getViewEntry();
            // A sub-instance entry carries its own path, so that path is used instead of the
            // view's node path.
            if (entry instanceof SubInstanceEntry) {
                viewEntityPropertyPath = 
                    ((SubInstanceEntry) entry).getSubInstancePath();
            } else {
                viewEntityPropertyPath = rmaView.getViewNodePath();
            }
        }

        // This outer try only turns NdRMAException, including the not-found case below, into an
        // error response. Failures inside the locked block are handled by the inner catches.
        try {
            if (entry == null) {
                throw new NdRMAException(NdStrings.formatWithArg(
                    "XRefEntryNotFound", locationPath));
            }

            // The entry's project supplies both the model project that is locked and the
            // repository whose query manager runs the named queries.
            RmaProject rmaProject = ((RmaProject) entry.getProject());
            NdPromProject project = rmaProject.getPromProject();
            NdRmaRepository2 rmaRepository = (NdRmaRepository2) 
                rmaProject.getRepository();
            NdRomQueryManager queryManager = rmaRepository.getQueryManager();
    
            try {
                // All model reads and queries below happen while the project lock is held. The
                // finally clause releases it on success and on every caught exception.
                project.acquireLock();
                Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
                Element dataElement = document.createElement("data");
                Element resultsElement = document.createElement("results");
                EntryInstanceProvider instanceProvider = 
                    (EntryInstanceProvider) NdRmaSessionSupport.getEntryAsInstance(entry);
                // Starts from the entity the entry itself resolves to. The steps below may replace
                // it with a narrower target.
                Object resolvedEntity = instanceProvider.getInstanceContext().getResolvedEntity();
    
                // For ordinary entries viewed at a sub-path, a class entity is turned into a query
                // slot for the property at that path. Other entity kinds pass through unchanged.
                if (viewEntityPropertyPath!=null && (! (entry instanceof SubInstanceEntry))) {
                    resolvedEntity = resolveClassProperty(instanceProvider, 
                        viewEntityPropertyPath, resolvedEntity);
                }
                // For a sub-instance entry inside a group, the loop stops at the first termset
                // item, which is then passed through resolveClassProperty. It also stops at the
                // first item whose structured-instance UID path equals the view path. If neither
                // matches, the group stays the target.
                if (entry instanceof SubInstanceEntry) {
                    ((SubInstanceEntry) entry).getSubInstancePath();
                    if (resolvedEntity instanceof NdPromGroupContentImpl) {
                        NdPromGroupContentImpl groupContent =
                            (NdPromGroupContentImpl) resolvedEntity;
                        NdPromGroupItem[] items=groupContent.getGroupItems();
                        for (int i=0;i<items.length;i++) {
                            NdPromGroupItem item1 = items[i];
                            if (item1 instanceof NdPromSrlBusinessTermsetContentImpl) {
                                resolvedEntity = resolveClassProperty(instanceProvider, 
                                    viewEntityPropertyPath, item1);
                                break;
                            } else {
                                // Items that do not convert to a structured instance are skipped
                                // rather than compared.
                                instance=(NdStructuredInstance)ItemInstances.toStructuredInstance((NdPromEntity)item1);
                                if (instance!=null) {
                                    if (viewEntityPropertyPath!=null && viewEntityPropertyPath.equals(instance.getUidPath())) {
                                        resolvedEntity=(NdPromEntity)item1;
                                        break;
                                    }
                                }
                               
                            }
                        }
                    }
                }
                // With no resolved entity, no queries run and the response is an empty JSON array
                // with status "success".
                if (resolvedEntity != null) {
                    List decisionServiceGroupItems = new ArrayList();
                    boolean termsetFound=false;
                    // In a group, each termset becomes the target, and the first variable after a
                    // termset is saved in entity for a second "referencedBy" query. Items [T, V]
                    // give target T and entity V. Items [V, T] give target T and a null entity,
                    // because V comes before any termset.
                    if (resolvedEntity instanceof NdPromGroupContentImpl) {
                        NdPromGroupContentImpl groupContent =
                        (NdPromGroupContentImpl) resolvedEntity;
                        NdPromGroupItem[] items=groupContent.getGroupItems();
                        for (int i=0;i<items.length;i++) {
                            NdPromGroupItem item1 = items[i];
                            if (item1 instanceof NdPromSrlBusinessTermsetContentImpl) {
                                termsetFound=true;
                                resolvedEntity=(NdPromEntity)item1;
                            } else if (termsetFound && (item1 instanceof NdPromSrlVariableContent)) {
                                entity=(NdPromEntity)item1;
                                termsetFound=false;
                                break;
                            }   
                        }
                     }
                    // A property slot is queried for both readers and modifiers. Every other
                    // target gets only "referencedBy" queries.
                    if (viewEntityPropertyPath != null &&
                        resolvedEntity instanceof NdPromQuerySlot) {
                        NdRomQueryContext queryContext = 
                        createQueryContext(queryManager, resolvedEntity, project);
                        collectReferences(queryManager, queryContext,
                            "readBy");
                        collectReferences(queryManager, queryContext,
                            "modifiedBy");
                    } else {
                        // sourceEntities is the same list as decisionServiceGroupItems and starts
                        // empty. It is filled only when the target is a decision-service group.
                        List sourceEntities = decisionServiceGroupItems;
                        // Only functions whose comment text equals DECISION_SERVICE_COMMENT
                        // exactly are collected. Functions without a comment, or with any other
                        // text, are left out.
                        if (isDecisionServiceInstance(resolvedEntity)) {
                            NdPromGroupContentImpl groupContent =
                                (NdPromGroupContentImpl) resolvedEntity;
                            NdPromGroupItem[] items = groupContent.getGroupItems();
                            for (NdPromGroupItem item1: items) {
                                if (item1 instanceof NdPromSrlFunctionContent) {
                                    NdPromSrlFunctionContent function = 
                                    (NdPromSrlFunctionContent) item1;
                                    NdPromTextContent comment = function.getCommentContent();
                                    if (comment != null) {
                                        String text = comment.generate();
                                        if (text.equals(DECISION_SERVICE_COMMENT)) {
                                            sourceEntities.add((NdPromSrlFunctionContent)
                                            item1);
                                        }
                                    }
                                }
                            }
                        }
                        // Group narrowing happens after the decision-service scan, so the scan
                        // still sees the whole group.
                        if(resolvedEntity instanceof NdPromGroupContentImpl){
                            resolvedEntity=resolveGroupEntity((NdPromGroupContentImpl) resolvedEntity);
                        }
                        NdRomQueryContext queryContext = createQueryContext(
                            queryManager, resolvedEntity, project);
                        // For a target entity of subtype 13, the default query manager's runtime
                        // caches are cleared before "referencedBy" runs. The cast assumes the
                        // context's manager is a NdRomDefaultQueryManager.
                        if(resolvedEntity instanceof NdPromEntity && ((NdPromEntity)resolvedEntity).getSubType()==13){
                            NdRomDefaultQueryManager defaultQueryManager = (NdRomDefaultQueryManager)queryContext.getQueryManager();
                            defaultQueryManager.getCacheManager().clearRuntimeCaches();
                        }
                        collectReferences(queryManager, queryContext,
                            "referencedBy");
                        // References to the variable that followed a termset join the same rows.
                        // Duplicates are dropped by the row equality in collectReferences.
                        if (entity != null) {
                            queryContext = createQueryContext(
                            queryManager, entity, project);
                            collectReferences(queryManager, queryContext,"referencedBy");
                        }

                        // Each marked decision-service function adds its own "referencedBy"
                        // results to the shared rows.
                        if (! sourceEntities.isEmpty()) {
                            for (Iterator it = sourceEntities.iterator(); it.hasNext(); ) {
                                NdPromSrlFunctionContent function = (NdPromSrlFunctionContent) it.next();
                                queryContext = createQueryContext(queryManager, function, project);
                                collectReferences(queryManager, queryContext,
                                    "referencedBy");
                            }
                        }
                    }
                    // Sorts rows by ENTITY_REF_NAME using String.compareTo, which is
                    // case-sensitive, so "Zeta" sorts before "alpha". If a name cannot be read,
                    // the exception is printed and "" is used for that row, which places it first.
                    Collections.sort(resultRows, new java.util.Comparator() {
                        public int compare(Object o1, Object o2) {
                            String refName1 = "";
                            String refName2 = "";
                            try { 
                                JSONObject row1 = (JSONObject) o1;
                                JSONObject row2 = (JSONObject) o2;
                                refName1 = (String) row1.get("ENTITY_REF_NAME");
                                refName2 = (String) row2.get("ENTITY_REF_NAME");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            
                            return refName1.compareTo(refName2);
                        }
                    });
                }
                // The whole row list becomes one JSON array string in a CDATA section under <data>
                // inside <results>. The <results> element is set as the response data.
                CDATASection cDATASection = document.createCDATASection(
                    new JSONArray(resultRows).toString());
                dataElement.appendChild(cDATASection);
                resultsElement.appendChild(dataElement);
                document.appendChild(resultsElement);
                action.setResponseData(resultsElement);
                action.setResponseStatus("success");
            } catch (NdRomException ex) {
                ex.printOuterStackTrace();
                action.addResponseException(ex,"ERR_0X00",ex.getMessage(), null);
                action.setResponseStatus("error");
            } catch (Exception ex) {
                ex.printStackTrace();
                action.addResponseException(ex,"ERR_0X00",ex.getMessage(), null);
                action.setResponseStatus("error");
            } finally {
                project.releaseLock();
            }
        } catch (NdRMAException e) {
            e.printStackTrace();
            action.addResponseException(e,"ERR_0X00",e.getMessage(), null);
            action.setResponseStatus("error");
        }
    }

    /**
     * Returns true if the specified object is an instance that 
     * represents a decision service group; false otherwise.
     */
    private boolean isDecisionServiceInstance(Object object) {
        // Any exception while reading the group's item content, including a failed cast, is
        // swallowed and the method returns false. Only content that is an NdPromInstance of
        // subtype 60 returns true.
        boolean yes = false;

        if (object instanceof NdPromGroupContentImpl) {
            NdPromInstance instance = null;
            try {
                instance = (NdPromInstance)((NdPromEntity) object).getItem().getItemContent();
            } catch (Exception e) {
            }

            if (instance != null) {  
                if (instance.getSubType() == 60)
                    yes = true;
            }
        }

        return yes;
    }

    /**
     * Returns a query slot pairing the class with one of its properties when the viewed path names
     * a property of that class. In every other case the given object is returned as is.
     */
    private Object resolveClassProperty(EntryInstanceProvider instanceProvider,
       String viewEntityPropertyPath, Object resolvedEntity1) throws NdRMAException {
       Object resolved = resolvedEntity1;
        if (resolvedEntity1 instanceof NdPromSrlClassContentImpl) {
            // Looks up the instance node at the view path so its name can be used as the property
            // name. The node is cast to NdInstanceNodeImpl to read that name.
            NdInstanceElementNode node =
                instanceProvider.lookupInstanceElementNode(
                    "0",
                    viewEntityPropertyPath, false);
            NdPromSrlClassContentImpl resolvedEntity =
                (NdPromSrlClassContentImpl) resolvedEntity1;
            NdPromProperty property = (NdPromProperty)
                resolvedEntity.lookupProperty(((NdInstanceNodeImpl) node).getName());
            // If the class has no property with that name, the class itself stays the target.
            if (property != null) {
                resolved =
                        new NdPromQuerySlot(resolvedEntity, 
                        (NdPromGenericProperty) property.getAssociatedContent());
            }
        }
        return resolved;
    }
    
    // For predefined groups, picks the single group item, or the
    // "calculate<name>" function when the group has several items.
    private Object resolveGroupEntity(NdPromGroupContentImpl  groupContent) throws NdRMAException{
        // Defaults to the group itself, which is returned unless a more specific item is found
        // below.
        NdPromEntity instance=(NdPromEntity)groupContent;
        try {
            NdPromEntity groupEntity=(NdPromEntity)groupContent;
            if(groupEntity.getItem()!=null && groupEntity.getItem().getItemContent()!=null
                              && groupEntity.getItem().getItemContent() instanceof NdPromInstance){
                NdPromInstance ruleInstance = (NdPromInstance) ((NdPromEntity) groupContent).getItem().getItemContent();
                // Narrowing applies only to group instances with subtypes 55 through 59. Other
                // groups, including those of subtype 60, are returned unchanged.
                if(ruleInstance.getSubType()==55
                        || ruleInstance.getSubType()==57
                        || ruleInstance.getSubType()==58
                        || ruleInstance.getSubType()==59
                      || ruleInstance.getSubType()==56){
                    NdPromGroupItem[] groupItems = groupContent.getGroupItems();
                    // An empty or null item array leaves the group as the result.
                    if(groupItems!=null && groupItems.length==1){
                       instance=(NdPromEntity)groupItems[0];
                    }else if(groupItems!=null && groupItems.length >1){
                        String name=ruleInstance.getName();
                        if(name!=null){
                            // Searches for "Group" because trim removes the leading space. The
                            // substring ends one character before the match, dropping the
                            // separator. For "Tax Group", indexOfGroup is 4, groupKey is "Tax",
                            // and the function looked for is "calculateTax".
                            int indexOfGroup = name.indexOf(" Group".trim());
                            // A name that starts with "Group" (index 0) or lacks it (index -1)
                            // gives no key, so the group is returned.
                            if(indexOfGroup > 0){
                                String groupKey=name.substring(0,indexOfGroup-1);
                                String calculatedFunctionName = "calculate"+ groupKey;
                                // Takes the first function whose generated name matches exactly.
                                // If none matches, the group is returned.
                                for(int index=0;index < groupItems.length; index++){
                                    if(groupItems[index] instanceof NdPromSrlFunctionContent){
                                        NdPromSrlFunctionContent function = (NdPromSrlFunctionContent)groupItems[index];
                                        String functionName = function.getNameContent().generate();
                                        if(calculatedFunctionName.equals(functionName)){
                                            instance = (NdPromEntity)groupItems[index];
                                            break;
                                        }
                                    }
                                    
                                }
                            }
                        }
                    }
                }
            }
        } catch (NdRomException e) {
            // Repository errors are rethrown as NdRMAException so callers handle a single
            // exception type.
            throw new NdRMAException(e);
        }
        return instance;
    }

    /**
     * Every query in this class runs with category "crossReference" and execution type 0. The
     * context binds the target object and project to the shared query manager.
     */
    private NdRomQueryContext createQueryContext(NdRomQueryManager queryManager,
           Object entityObject, NdPromProject project) {
        NdRomQueryContext queryContext = new NdPromDefaultQueryContext(queryManager,
            entityObject, project);

        queryContext.setCategory("crossReference");
        queryContext.setExecutionType(0);

        return queryContext;
    }

    /**
     * Looks up the query named queryKey, runs it in the given context and appends one row per
     * result object to resultRows. A result of an unsupported class throws and ends the loop,
     * leaving the remaining results unread.
     */
    private void collectReferences(NdRomQueryManager queryManager,
        NdRomQueryContext queryContext, String queryKey) throws NdRomException, Exception {

        for (NdRomQueryResultItem queryResultItem : queryManager.lookupQuery(queryKey)
                .execute(queryContext).getResultSet().getResults()) {
            NdPromItem item = null;
            String displayNameWithType="";
            String displayName = "";
            String entityPath = "";
            String params="";
            // -1 marks type fields as not yet set, so the item-based lookups below fill only what
            // a branch did not set.
            int type = -1;
            int subType = -1;
            int contentType = -1;
            // Row equality and hashing use only ENTITY_REF_NAME and ENTITY_PATH. Two results that
            // share both values count as one row even if their types differ. A key that cannot be
            // read is treated as "".
            JSONObject objResult=new JSONObject(){
                
                @Override
                public boolean equals(Object obj) {
                    if (obj == this) {
                        return true;
                    }
                    if (!(obj instanceof JSONObject)) {
                        return false;
                    }
                    JSONObject that=(JSONObject)obj;
                    String otherDisplayName="";
                    String otherEntityPath="";
                    String entityPath="";
                    String displayName="";
                    try {
                        // Keys missing on either side fall back to "" after the stack trace is
                        // printed, so such rows can still compare equal.
                        otherDisplayName = that.getString("ENTITY_REF_NAME");
                        displayName=this.getString("ENTITY_REF_NAME");
                        otherEntityPath=that.getString("ENTITY_PATH");
                        entityPath=this.getString("ENTITY_PATH");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                            
                    return otherDisplayName.equals(displayName) && otherEntityPath.equals(entityPath);
                }

                @Override
                public int hashCode() {
                    String displayName="";
                    String entityPath="";
                    try {
                        displayName = this.getString("ENTITY_REF_NAME");
                        entityPath = this.getString("ENTITY_PATH");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Uses the same two fields as equals, with the usual 17/31 combination, so
                    // equal rows get equal hashes.
                    int result=17;
                    result=31* result+displayName.hashCode();
                    result=31* result+entityPath.hashCode();
                    return result;
                }
            };
            
            Object resultObject = queryResultItem.getResultObject();
    
            // Class results are shown as "Name : Superclass" when a superclass type exists,
            // otherwise as just the name.
            if (resultObject instanceof NdPromSrlClassContentImpl) {
                NdPromSrlClassContentImpl classContent =
                    (NdPromSrlClassContentImpl) resultObject;
                displayNameWithType = classContent.getName();
                NdPromSrlType type1 = (NdPromSrlType) classContent.getSuperclassTypeContent();
                if(type1!=null){
                	String typeName=type1.getName();
                	displayNameWithType=displayNameWithType+" : "+typeName;
                }
                item = classContent.getItem();
            } else if (resultObject instanceof NdPromSrlNamedObjectContentImpl) {
                     NdPromSrlNamedObjectContentImpl namedObjectContent =
                          (NdPromSrlNamedObjectContentImpl) resultObject;
                displayNameWithType = namedObjectContent.getName();
                 NdPromSrlType type1 = 
                             (NdPromSrlType) namedObjectContent.getSrlGenericType();
                if(type1!=null){
                    String typeName=type1.getName();
                    displayNameWithType=displayNameWithType+" : "+typeName;
                }
                item = namedObjectContent.getItem();
            } else if (resultObject instanceof NdPromSrlVariableContentImpl) {
                NdPromSrlVariableContentImpl variableContentImpl =
                        (NdPromSrlVariableContentImpl) resultObject;
                displayNameWithType = variableContentImpl.getName();
                NdPromSrlType type1 = 
                            (NdPromSrlType) variableContentImpl.getSrlGenericType();
                if(type1!=null){
                   	String typeName=type1.getName();
                	displayNameWithType=displayNameWithType+" : "+typeName;
                }
               item = variableContentImpl.getItem();
                
             } else if (resultObject instanceof NdPromSrlEventRuleContentImpl) {
                NdPromSrlEventRuleContentImpl eventRuleContentImpl =
                    (NdPromSrlEventRuleContentImpl) resultObject;
                displayNameWithType = eventRuleContentImpl.getName();
                type=11;
                item = eventRuleContentImpl.getItem();
            } else if (resultObject instanceof NdPromSrlRuleContentImpl) {
                NdPromSrlRuleContentImpl rule =
                    (NdPromSrlRuleContentImpl) resultObject;
                String ruleDisplayName=rule.getName();       
                type=15;
                item=rule.getItem();
                displayName=item.getDisplayName();
                // Rules show their name, two spaces, then the item's display name in brackets. The
                // item must not be null at this point.
                displayNameWithType=ruleDisplayName+"  [" + displayName + "]";
                
            } else if (resultObject instanceof NdPromSrlRulesetContentImpl) {
                NdPromSrlRulesetContentImpl rule =
                    (NdPromSrlRulesetContentImpl) resultObject;
                String ruleDisplayName=rule.getName();
                NdPromSrlType type1 = 
                    (NdPromSrlType) rule.getSrlGenericType();
                // Parameter type names are joined with ", " and no trailing separator. Parameters
                // of int and String give "name(int, String)". ": returnType" is appended only for
                // a non-null, non-"void" return type.
                NdPromSrlParameter[] params1=rule.getSrlParameters();
                for(int i=0;i<params1.length;i++){
                   NdPromSrlType paramType=(NdPromSrlType)params1[i].getSrlGenericType();
                   if(i==params1.length-1){
                       params+=paramType.getName();
                   }else{
                       params+=paramType.getName()+", "; 
                   }  
                }
                if(type1!=null && (!type1.getName().equals("void"))){
                    String typeName=type1.getName();
                    displayNameWithType=ruleDisplayName+"("+params+") : "+typeName;
               }else {
                    displayNameWithType=ruleDisplayName+"("+params+")";  
               }
                item=rule.getItem();
            } else if (resultObject instanceof NdPromSrlFunctionContentImpl) {
                NdPromSrlFunctionContentImpl function =
                    (NdPromSrlFunctionContentImpl) resultObject;
                String functionDisplayName=function.getName();
                NdPromSrlType type1 = 
                    (NdPromSrlType) function.getSrlGenericType();
                NdPromSrlParameter[] params1=function.getSrlParameters();
                for(int i=0;i<params1.length;i++){
                   NdPromSrlType paramType=(NdPromSrlType)params1[i].getSrlGenericType();
                   if(i==params1.length-1){
                       params+=paramType.getName();
                   }else{
                       params+=paramType.getName()+", "; 
                   }  
                }
                if(type1!=null && (!type1.getName().equals("void"))){
                    String typeName=type1.getName();
                    displayNameWithType=functionDisplayName+"("+params+") : "+typeName;
               }else {
                    displayNameWithType=functionDisplayName+"("+params+")";  
               }
                item=function.getItem();
                
            } else if (resultObject instanceof NdPromFlowTaskContentImpl) {
                NdPromFlowTaskContentImpl task =
                    (NdPromFlowTaskContentImpl) resultObject;
                String taskName=task.getName();
                type=41;
                // A task with ruleflow name content gets subType 51. Otherwise its subType comes
                // from the item below.
                if (task.getRuleflowNameContent()!=null) subType=51;
                item=task.getItem();
                displayName=item.getDisplayName();
                displayNameWithType=taskName+"  [" + displayName + "]";
                
            } else if (resultObject instanceof NdPromQuerySlot) {
                NdPromQuerySlot querySlot =
                    (NdPromQuerySlot) resultObject;
                NdPromGenericProperty property = querySlot.getProperty();
                String value = querySlot.toString();
                displayNameWithType = value;
                String propertyType = property.getPropertyTypeName();
                if (propertyType.length() != 0) {
                	displayNameWithType = displayNameWithType+ " : "+ propertyType;
                }
                type = 201;
            } else if (resultObject instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) resultObject;
                item = itemHolder.getItem();
            } else {
                throw new NdRMAException(
                    resultObject.getClass().getName() + " : " +
                    NdStrings.getString("XRefClassNotSupportedMsg"));
            }

            // Fills only what the matching branch left unset. Display name, type and subtype keep
            // branch values, and the reference name falls back to the plain display name. Path and
            // content type always come from the item.
            if (item != null) {
                if (displayName.length() == 0)
                    displayName = item.getDisplayName();
                entityPath = item.getLocation().toString();
                if (type == -1)type = NdPromProjectUtil.getType(item);
                if (subType == -1) subType = NdPromProjectUtil.getSubType(item);
                if (displayNameWithType.length() == 0)displayNameWithType = displayName;
                contentType = NdPromProjectUtil.getContentType(item);
            } 
            objResult.put("ENTITY_REF_NAME", displayNameWithType);
            objResult.put("ENTITY_NAME", displayName);
            objResult.put("ENTITY_PATH", entityPath);
            objResult.put("ENTITY_TYPE", type);
            objResult.put("ENTITY_SUB_TYPE", subType);
            objResult.put("ENTITY_CONTENT_TYPE", contentType);
            // ArrayList.contains calls this row's own equals, so deduplication uses the
            // name-and-path rule above. Each check scans the whole list.
            if (!resultRows.contains(objResult)) {
                resultRows.add(objResult);
            }
        }
    }
}
