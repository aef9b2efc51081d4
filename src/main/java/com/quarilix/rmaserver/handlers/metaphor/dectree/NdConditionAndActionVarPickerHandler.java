/*
 * Serves decision tree and decision table editor requests for picker content. execute passes each
 * request to dispatchCommand, which chooses a handler by commandName, and that handler stores an
 * XML element as response data on the request's action. Type lists come from the session project's
 * supported types. Item lists come from the nested builder, which asks an item picker provider for
 * allowed entities or class properties, filtered by the name and type patterns that
 * createRequestMap collects. Any throwable from dispatching turns the response into an error that
 * carries it and logs it to the servlet context, and the action's response document is returned
 * either way.
 */
package com.quarilix.rmaserver.handlers.metaphor.dectree;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSubInstanceEntry;
import com.quarilix.rma.NdRmaTypeInfo;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdPromRmaProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.pickers.NdItemPickerHandler;
import com.quarilix.rmaserver.handlers.pickers.NdItemPickerUtils;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromUndefinedTypeException;
import com.quarilix.template.repository.provider.NdPromItemPickerProvider;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Session lookup, session validation and the enum and term value list handlers are not declared in
 * this class, so they come from the superclass chain.
 */
public class NdConditionAndActionVarPickerHandler extends NdItemPickerHandler {

    @Override
    public Document execute(NdActionRequest request) throws NdRmaServerException
    {
        // Catching Throwable means every failure in dispatching, Error subclasses included,
        // produces a response with status error and the throwable attached, logged with the action
        // id.
        NdAction action = request.getAction();
        try {
            dispatchCommand(request);
        }
        catch (Throwable t) {
            action.setResponseStatus("error");
            action.setResponseExceptions(new Throwable [] { t });
            request.getServletContext().log("Exception occurred during action execution[action id=" + action.getId() + "]", t);
        }
        return action.getDocumentForResponse();
    }

    /**
     * Commands are matched by exact, case-sensitive comparison; a missing or unknown commandName
     * sets no response data but still reports success.
     */
    private void dispatchCommand(NdActionRequest request) throws Throwable
    {
        NdAction action = request.getAction();
        String cmd;

        NdRmaSession rmaSession = getRmaSession(request);

        // An invalid session returns before any status is set by this method.
        if ( !isSessionValid(request, rmaSession) )
            return;

        cmd = action.getRequestParameter("commandName");
        if ("getItemsForClass".equals(cmd))
            handleGetItemsForClass(action, rmaSession);
        else if ("getAllItems".equals(cmd))
            handleGetAllItems(action, rmaSession);
        else if ("getItemsForEnum".equals(cmd))
            handleGetItemsForEnum(action, rmaSession);
        else if ("getItemsForTermValueList".equals(cmd))
            handleGetValueListItemsForTerm(action, rmaSession);
        else if("verifyClassAssignability".equals(cmd))
                action.setResponseData(NdXMLParserFactory.getNewInstanceDOMDocument().getDocumentElement());
        else if("getItemsForBuiltinFamily".equals(cmd))
            action.setResponseData(NdXMLParserFactory.getNewInstanceDOMDocument().getDocumentElement());
        else if("DecisionTreeReturnTypesCmd".equals(cmd))
            appendReturnTypes(action, rmaSession);
        else if("DecisionTreeParameterTypesCmd".equals(cmd))
            appendParameterTypes(action, rmaSession);
        // Reached only when the chosen handler returned normally; a thrown exception skips this
        // line and execute reports it instead.
        action.setResponseStatus("success");
    }

    /**
     * Builds a DTreeReturnTypes element with one DTreeReturnType child per supported return type,
     * in the order getSupportedReturnTypes returns them; each child's text is the type name, and
     * its isClass and isEnum attributes hold true or false.
     */
    private void appendReturnTypes(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException
    {
        String dlrType = action.getRequestParameter("subType");
        // subType replaces the default category 12 only when it is non-blank; a value that is not
        // a number throws NumberFormatException, which execute reports as an error.
        int returnTypeCategory = 12;
        if (dlrType != null && dlrType.trim().length() > 0)
            returnTypeCategory = Integer.valueOf(dlrType).intValue();

        NdRmaTypeInfo[] typeInfos = NdRmaServiceSupport.getSupportedReturnTypes(rmaSession.getProject(), 16, returnTypeCategory);

        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = xmlDocument.createElement("DTreeReturnTypes");

        for(int i =0; i < typeInfos.length; i++)
        {
            Element retType = xmlDocument.createElement("DTreeReturnType");
            retType.setTextContent(typeInfos[i].getTypeName());
            retType.setAttribute("isClass", String.valueOf(NdRmaTypeInfo.isTypeClass(typeInfos[i].getType())));
            retType.setAttribute("isEnum", String.valueOf(NdRmaTypeInfo.isTypeEnum(typeInfos[i].getType())));
            root.appendChild(retType);
        }

        // The root is attached only after all children are built, so getDocumentElement returns it
        // as the response data.
        xmlDocument.appendChild(root);
        action.setResponseData((root != null) ? xmlDocument.getDocumentElement() : null);
    }

    /**
     * Same shape as appendReturnTypes, but it lists getSupportedTypes under DTreeParameterTypes
     * and DTreeParameterType elements, with the same subType default of 12.
     */
    private void appendParameterTypes(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException
    {
        String dlrType = action.getRequestParameter("subType");
        int returnTypeCategory = 12;
        if (dlrType != null && dlrType.trim().length() > 0)
            returnTypeCategory = Integer.valueOf(dlrType).intValue();

        NdRmaTypeInfo[] typeInfos = NdRmaServiceSupport.getSupportedTypes(rmaSession.getProject(), 16, returnTypeCategory);

        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element root = xmlDocument.createElement("DTreeParameterTypes");

        for(int i = 0; i < typeInfos.length; i++)
        {
            Element retType = xmlDocument.createElement("DTreeParameterType");
            retType.setTextContent(typeInfos[i].getTypeName());
            retType.setAttribute("isClass", String.valueOf(NdRmaTypeInfo.isTypeClass(typeInfos[i].getType())));
            retType.setAttribute("isEnum", String.valueOf(NdRmaTypeInfo.isTypeEnum(typeInfos[i].getType())));
            root.appendChild(retType);
        }

        xmlDocument.appendChild(root);
        action.setResponseData((root != null) ? xmlDocument.getDocumentElement() : null);
    }

    /**
     * Finds the action's view to get an instance path that scopes the item list, then builds the
     * itemPickerRoot document; the ruleset-instance-path parameter is passed on as the ruleset
     * name.
     */
    private void handleGetAllItems(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException
    {
        // The cast requires the session project to be an NdPromRmaProject; any other type throws
        // ClassCastException outside the try, so it reaches execute unwrapped.
        NdPromProject project = ((NdPromRmaProject) rmaSession.getProject()).getPromProject();
        String rsName = action.getRequestParameter("ruleset-instance-path");
        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        NdHashMap requestMap = this.createRequestMap(action);

        // This command applies no deploy filter; the null filter goes straight to the provider.
        NdPromItemFilter itemFilter = null;

        try {
            String uidPath = null;

            NdRmaView [] allViews = rmaSession.getAllViews();
            // The first view whose id equals the action's view id wins; with no match uidPath
            // stays null, and the builder then emits no ruleset elements.
            for (int n = 0; n < allViews.length; n++)
            {
                if ( NdBaseObject.areEqual(action.getViewId(), allViews[n].getViewId()) )
                {
                    NdRmaEntry viewEntry = allViews[n].getViewEntry();

                    // A sub-instance view contributes its sub-instance path instead of the view
                    // node path.
                    if (viewEntry instanceof NdRmaSubInstanceEntry) {
                        uidPath = ((NdRmaSubInstanceEntry)viewEntry).getSubInstancePath();
                    }
                    else {
                        uidPath = allViews[n].getViewNodePath();
                    }

                    break;
                }
            }

            Element xmlRoot = ItemPickerXmlBuilder.buildItemPickerRoot(project, rsName, uidPath, xmlDocument, requestMap, itemFilter);
            xmlDocument.appendChild(xmlRoot);
        }
        catch (Exception e) {
            throw new NdRmaServerException(NdStrings.getString("ErrorGettingItemPickerContent"), e);
        }

        action.setResponseData(xmlDocument.getDocumentElement());
    }

    /**
     * Answers with a classType element that lists the allowed properties of the named class,
     * explored from the depth given by curr-depth.
     */
    private void handleGetItemsForClass(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException
    {
        String className = action.getRequestParameter("classType-name");
        if (className == null || className.trim().length() == 0)
            throw new NdRmaServerException(NdStrings.format1("MissingParameter", "classType-name"));

        NdPromProject project = ((NdPromRmaProject) rmaSession.getProject()).getPromProject();
        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        NdHashMap requestMap = this.createRequestMap(action);

        String paramCurrDepth = action.getRequestParameter("curr-depth");
        // A missing curr-depth means depth 0; a non-numeric one throws NumberFormatException
        // before the try, so it is not wrapped.
        int currDepth = paramCurrDepth == null ? 0 : Integer.parseInt(paramCurrDepth);

        try {
            Element xmlRoot = ItemPickerXmlBuilder.buildClassTypeElement(project, className, xmlDocument, currDepth, requestMap);
            xmlDocument.appendChild(xmlRoot);
        }
        catch (Exception e) {
            throw new NdRmaServerException(NdStrings.getString("ErrorGettingItemPickerContent"), e);
        }

        action.setResponseData(xmlDocument.getDocumentElement());
    }
    /**
     *
     *  Builds the filter map (item name and item type patterns) used to restrict the items list
     *
     * @param action action requesting items
     * @return NdHashMap with the "item-name" and "item-type" filters
     * @throws NdRmaServerException
     */
    private NdHashMap createRequestMap( NdAction action ) throws NdRmaServerException
    {
        //NdHashMap(initialCapacity) sized for the 2 filter entries
        NdHashMap requestMap = new NdHashMap(2);

        String itemName = action.getRequestParameter("item-name");  //string pattern to match
        String itemType = action.getRequestParameter("item-type");  //CMT pattern as comma delimited list

        // An empty string counts as absent, so an empty item-name adds no name filter.
        if(itemName != null && !"".equals(itemName) )
            requestMap.put( "item-name", itemName );

        if(itemType != null && !"".equals(itemType) )
            requestMap.put( "item-type", itemType);
        else{

            // With no item-type sent, the default type list depends on the action id; getId must
            // return non-null here, or equals throws NullPointerException.
            String actionDataValue = action.getId();

            if(actionDataValue.equals("dectree-condition-var-picker") ||
                    actionDataValue.equals("dectree-action-var-picker"))
                itemType = "enum, boolean,date,string,integer,real";
            else if(actionDataValue.equals("dectable-action-var-picker"))
                itemType = "enum, boolean,date,string,integer,real, duration, money, time, timestamp, ";


                // Despite its indentation, this put belongs to the whole else block, so for any
                // other action id the null or empty item-type is still stored under item-type.
                requestMap.put( "item-type", itemType );
        }

        return requestMap;
    }

    /**
     * Static builders for the picker XML; the handler calls them through the class and never
     * creates an instance.
     */
    private static class ItemPickerXmlBuilder extends NdItemPickerUtils
    {
        public static Element buildItemPickerRoot(NdPromProject project, String rsName, String instanceUidPath,
                                                  Document xmlDocument, NdHashMap requestMap, NdPromItemFilter itemFilter)
                throws NdTemplateException
        {
            // The returned element is created by xmlDocument but not attached; the caller appends
            // it.
            Element itemPickerRootElement = xmlDocument.createElement("itemPickerRoot");
            Element xmlContent = buildItemPickerContent(project, rsName, instanceUidPath, xmlDocument, requestMap, itemFilter );
            itemPickerRootElement.appendChild(xmlContent);
            return itemPickerRootElement;
        }

        /**
         * Build and return the content for the instance browser after filtering the allowable items.
         * It is context sensitive in that providerContext knows the current ruleset
         * and therefore returns only the filtered items allowable for that ruleset
         * @param project template project
         * @param rsName rule set name
         * @param instanceUidPath instance context
         * @param xmlDocument xml document
         * @param requestMap parameter that provide filter details for item type and name match patterns
         * @param  itemFilter A filter to select only certain deployed objects.
         * @return Element representing all the item picker data
         */
        public static Element buildItemPickerContent(NdPromProject project, String rsName, String instanceUidPath,
                                                     Document xmlDocument, NdHashMap requestMap, NdPromItemFilter itemFilter) throws NdTemplateException{
            // Children of project end up in this order: one element per ruleset entity, then
            // namedObjects, vars and patterns, because the three containers are appended only
            // after the loop.
            Element projRoot = xmlDocument.createElement("project");

            try {
                NdProviderContext providerContext = project.getTemplateManager().getProviderContext();

                NdPromItemPickerProvider provider = new NdPromItemPickerProvider();
                // A new provider is reset against the template manager's context before any
                // argument is set or entities are requested.
                provider.reset(providerContext);

                // When a ruleset display path is found for the name and instance path, it is
                // passed as the ruleset argument so the provider limits entities to that ruleset;
                // otherwise the provider runs without it.
                String rulesetDisplayPath = _getContainedRulesetName(project, rsName, instanceUidPath);
                if ( rulesetDisplayPath != null && rulesetDisplayPath.length() > 0 ) {
                    NdProviderStaticSingleArg arg = new NdProviderStaticSingleArg("ruleset", rulesetDisplayPath);
                    provider.setArgs(providerContext, new NdProviderStaticArg[] { arg });
                }

                NdPromSrlEntitiesProvider.EntityTreeNode[] allEntities =  provider.getAllowedEntities( providerContext, requestMap, itemFilter );
                // Entities whose name contains InformationObject_ anywhere are dropped before any
                // XML is built.
                allEntities =   Arrays.stream(allEntities)
                        .filter(info -> !info.getEntityName().contains("InformationObject_"))
                        .toArray(NdPromSrlEntitiesProvider.EntityTreeNode[]::new);

                _addStringAttribute(projRoot, "name", project.getDisplayName());
                _addStringAttribute(projRoot, "location", project.getLocation().toString());

                // maximum interpretable depth
                String mdepth = "5";
                _addStringAttribute(projRoot, "maxDepth", mdepth);

                Element namedObjects = xmlDocument.createElement("namedObjects");
                Element vars = xmlDocument.createElement("vars");
                Element patterns = xmlDocument.createElement("patterns");

                NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(project);
                String rulesetKey = null;
                // Each entity lands in at most one place, checked in the order named object,
                // pattern, variable, ruleset; patterns are matched only to be skipped, so the
                // patterns element gets no children here.
                for ( int ei = 0; ei < allEntities.length; ei++ ) {
                    NdPromSrlEntitiesProvider.EntityTreeNode node = allEntities[ei];

                    if ( node.isNamedObject() ) {
                        namedObjects.appendChild(_createElementForObject(node, bomSupport, xmlDocument));
                    }
                    else if ( node.isPattern() ) {
                        // patterns are not listed
                    }
                    else if ( node.isVariable() ) {
                        vars.appendChild(_createElementForVariable(node, bomSupport, xmlDocument));
                    }
                    else if ( node.isRuleset() && instanceUidPath != null ) {
                        Element ruleset = _createElementForRulesetItems(node, bomSupport, xmlDocument);
                        projRoot.appendChild(ruleset);
                    }
                }


                projRoot.appendChild(namedObjects);
                projRoot.appendChild(vars);
                projRoot.appendChild(patterns);

                return projRoot;
            }
            catch (Exception e) {
                // special handling if it is now determined that a required type is not defined ...
                if ( e instanceof NdRomRuntimeException && ((NdRomRuntimeException) e).getException() instanceof NdPromUndefinedTypeException ) {
                    // The undefined-type case throws a new exception whose message is the original
                    // text plus a localized hint, without the original as cause; every other
                    // failure is wrapped as the cause.
                    String newErrStr = e.getMessage() + "\n" + NdStrings.getString("CompileAndFixErrorsToGetPickerContent");
                    throw new NdTemplateException(newErrStr);
                }

                throw new NdTemplateException(e);
            }
        }

        /**
         * Builds a classType element named after the class, holding a props element with one child
         * per allowed property in provider order; exceptions are not wrapped here and reach
         * handleGetItemsForClass, which wraps them.
         */
        public static Element buildClassTypeElement(NdPromProject project, String classTypeName, Document xmlDocument, int currDepth, NdHashMap requestMap ) throws NdTemplateException, NdRomException {

            NdProviderContext providerContext = project.getTemplateManager().getProviderContext();
            NdPromItemPickerProvider provider = new NdPromItemPickerProvider();
            provider.reset(providerContext);

            NdExternalProperty[] props = provider.getAllowedClassProperties(providerContext, classTypeName, currDepth, requestMap, false);

            Element element = xmlDocument.createElement("classType");
            _addStringAttribute(element, "name", classTypeName);

            NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(project);

            Element props2 = xmlDocument.createElement("props");
            for ( int jj = 0; jj < props.length; jj++) {
                Element propEl = _createPropertyElement(props[jj], bomSupport, xmlDocument);
                props2.appendChild(propEl);
            }

            element.appendChild(props2);

            return element;
        }
    }
}
