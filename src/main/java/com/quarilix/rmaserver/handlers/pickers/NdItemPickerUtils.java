/*
 * Builds DOM elements that describe what an item picker can offer for a rule project: the
 * project's entities (named objects, variables, patterns, reason codes, rulesets, functions,
 * ruleflows), the members of a type, functionals, builtin method families, enumeration values and
 * term value lists. Most public builders follow one sequence: push the containing element onto the
 * project's shared provider context when there is one, reset and configure a fresh
 * NdPromItemPickerProvider, ask it for the allowed items, pop the element, then turn the results
 * into elements through the private create helpers. Every type description goes through
 * addTypeAttributes, which turns a generic type into type, external-type, base-type and flag
 * attributes using the project's BOM support. All elements are created from the caller's Document
 * and returned detached, so the caller decides where to attach them.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.objects.base.NdExternalBusinessTerm;
import com.quarilix.objects.base.NdExternalBusinessTermset;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalPropertyConstraint;
import com.quarilix.objects.base.NdExternalPropertyFixedValueConstraint;
import com.quarilix.objects.base.TypeDescriptorSupport;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.RmaProjectAdapter;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.expressionbuilder.ExpressionBuilderHelper;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.expressionbuilder.EnumerationItemsProviders;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.FixedValueListConstraint;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.SrlFunctionalReferences;
import com.quarilix.template.repository.provider.NdPromItemPickerProvider;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.provider.NdPromSrlClassesProvider;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider.EntityTreeNode;
import com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider;
import com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * NdItemPickerUtils - helper methods that build the XML content of the item picker.
 */

public class NdItemPickerUtils {

    /**
     * Type name that addTypeAttributes writes when it receives a null generic type, so a method
     * whose return type converts to null is annotated as void.
     */
    private static final String VOID_TYPE = "void";

    protected static final String _FIXED = "fixed ";
    protected static final String _ARRAY_OF = "array of ";
    private static final String ASSOCIATION_PREFIX = "association from ";
    private static final String TO_SEPARATOR = " to ";
    /**
     * Names that isPrimitiveTypeName treats as primitive, matched exactly and case-sensitively, so
     * "integer" matches but "Integer" does not; getBomClassForType skips the BOM lookup for these
     * names, and isTypeClass never flags them as classes.
     */
    private static final String[] PRIMITIVE_TYPE_NAMES = {"boolean", "date", "duration", "integer", "money", "real",
            "string", "time", "timestamp"};

    /**
     * Build the picker content for project and ruleset.
     * @param containingElement (null if top level)
     */
    public static Element buildPickerContent(
        NdPromProject project,
        String rulesetLocation,
        String nodeName,
        NdInstantiationElement containingElement,
        Document document,
        NdHashMap args,
        NdPromItemFilter filter, 
        String fieldType) throws NdTemplateException {
            
        // The root holds exactly one child, the project element, so callers always receive the
        // shape itemPickerRoot > project.
        Element rootElement = document.createElement("itemPickerRoot");
        
                
        // All picker content comes from the project builder; any failure inside it reaches the
        // caller as an NdTemplateException.
        Element projElement = buildPickerContentForProject( project, rulesetLocation, nodeName, 
            containingElement, document, args, filter, fieldType);
        
        rootElement.appendChild(projElement);
        return rootElement;
    }
    
    
    /**
     * Builds the picker content of a project: entities, functionals, builtins and plugins.
     */

    public static Element buildPickerContentForProject( 
        NdPromProject project,
        String rulesetLocation,
        String nodeName,
        NdInstantiationElement containingElement,
        Document document,
        NdHashMap args,
        NdPromItemFilter filter, 
        String fieldType
         ) throws NdTemplateException {
        // The ruleset name is resolved up front, but it is only used when there is no containing
        // element, to build a synthetic "ruleset" provider argument.
        String rulesetName = _getContainedRulesetName(project, rulesetLocation, nodeName);
        String maxDepth = null;
        Element projElement = document.createElement("project"); 
        try {
            // parse external args
            NdProviderStaticArg[] providerExternalArgs = ExpressionBuilderHelper.collectProviderArguments(containingElement);
            // max depth for traversal of complex data structures
            maxDepth = ExpressionBuilderHelper.findArgumentValue(providerExternalArgs, "max-depth");
            // A missing or blank max-depth falls back to "5"; the value stays a string and is only
            // copied into the maxDepth attribute of the project element, never parsed here.
            if ((maxDepth == null) || maxDepth.trim().length()==0 ) {
                maxDepth = "5";                
            }

            // set provider external args
            NdPromSrlEntitiesProvider.EntityTreeNode[] entityTreeNodes = null;

            // set args, either from containingElement or from param (for Java call)
            NdProviderContext templateProviderContext = project.getTemplateManager().getProviderContext();
            // providerArgs starts as the arguments collected from the containing element; only the
            // no-container branch below rebuilds it, so with a container the caller's fieldType
            // and the ruleset name are ignored.
            NdProviderStaticArg[] providerArgs = providerExternalArgs;
            if (containingElement != null) {
                // Making the containing element current in the shared provider context lets the
                // provider read it during the queries below; the matching pop follows the entity
                // filtering.
                templateProviderContext.pushCurrentElement(containingElement);
            }else{
                // null container with values for rulesetName or fieldType
                if ((rulesetName !=null) && (rulesetName.length() > 0)){
                    // A known ruleset name replaces the collected arguments entirely, leaving a
                    // one-element array that the field-type merge below may extend.
                    NdProviderStaticSingleArg rsArg =new NdProviderStaticSingleArg( "ruleset", rulesetName );
                    providerArgs = new NdProviderStaticArg[] {rsArg};
                }
                if (fieldType != null){
                    // Only the exact string "rule-condition" counts as a rule field; any other
                    // non-null field type adds just the field-type argument.
                    boolean isRule = (fieldType.equals("rule-condition")) ? true: false;
                    NdProviderStaticSingleArg fieldTypeArg = new NdProviderStaticSingleArg( "field-type", fieldType);

                    NdProviderStaticArg[] mergedProviderArgs = null;                    

                    // The merged array holds field-type, plus three include flags for rule
                    // conditions, plus any earlier arguments; for example a rule-condition with a
                    // ruleset name gives 4 + 1 = 5 slots: field-type, include-function,
                    // include-ruleflow, include-ruleset, ruleset.
                    int mergedArgsLength = isRule? 4: 1;
                    if (providerArgs != null) {
                    	mergedArgsLength += providerArgs.length;
                    }                
                    mergedProviderArgs = new NdProviderStaticArg[mergedArgsLength];
                    int mergedIndex = 0;
                    // field-type is always written at index 0, so it precedes the flags and the
                    // earlier arguments.
                    mergedProviderArgs[mergedIndex++] = fieldTypeArg;

                    if (isRule){
                        // For rule conditions the provider is told, through "false" string values,
                        // to leave functions, ruleflows and rulesets out of the entity tree.
                        NdProviderStaticSingleArg fnArg =new NdProviderStaticSingleArg( "include-function", Boolean.toString(false) );
                        NdProviderStaticSingleArg rfArg =new NdProviderStaticSingleArg( "include-ruleflow", Boolean.toString(false) );
                        NdProviderStaticSingleArg rsArg =new NdProviderStaticSingleArg( "include-ruleset", Boolean.toString(false) );

                        mergedProviderArgs[mergedIndex++] = fnArg;
                        mergedProviderArgs[mergedIndex++] = rfArg;
                        mergedProviderArgs[mergedIndex++] = rsArg;
                    }

                    // Earlier arguments, such as the ruleset argument, are copied after field-type
                    // and the flags, keeping their own order.
                    if (providerArgs != null) {
                        for (int i = 0; i < providerArgs.length; i++) {
                            mergedProviderArgs[mergedIndex++] = providerArgs[i];
                        }
                    }

                    providerArgs = mergedProviderArgs;                
                }
            }

            // A new provider per call keeps its argument state from leaking between requests;
            // reset must come before setArgs so the arguments land on a freshly prepared provider.
            NdPromItemPickerProvider srlEntitiesProvider = new NdPromItemPickerProvider();

            // reset before setting the args so the provider is set up
            srlEntitiesProvider.reset(templateProviderContext);
            srlEntitiesProvider.setArgs(templateProviderContext, providerArgs);
            // The args map and filter are handed to the provider unchanged; the returned nodes are
            // the raw list that the steps below filter and extend.
            entityTreeNodes = srlEntitiesProvider.getAllowedEntities(templateProviderContext, args, filter);
            
            // suppress information objects from the picker
            try {
                // Starting from an empty list means a null result from the provider becomes an
                // empty array below, so the main loop then runs zero times instead of failing.
                List<EntityTreeNode> entList = new ArrayList<>();
                if (entityTreeNodes != null) {
                    entList = Arrays.stream(entityTreeNodes)
                            .filter(f -> !f.getEntityName().startsWith("InformationObject_"))
                            .collect(Collectors.toList());
                }
                
                // for a decision logic node, add the enclosing decision model object to the list
                if ((NdDecisionModelSupport.isDecisionLogicNode(nodeName))) {
                      // The lookup receives the unfiltered array, so it can return a node that the
                      // "InformationObject_" prefix filter just removed; any node found is added
                      // at the end of the list.
                      EntityTreeNode treeNode = NdDecisionModelSupport.findGlobalObjectForCurrentDecisionModel(project, 
                          rulesetLocation, entityTreeNodes);
                      if (treeNode != null) {
                        entList.add(treeNode);
                      }
                    
                }
                
                // fill in the parent list back
                entityTreeNodes = entList.toArray(new EntityTreeNode[0]);
            } catch (Exception exception) {
               // ignored: the unfiltered nodes are used
            }
            
            if (containingElement != null) {
                // This pop balances the push made before the provider queries, restoring the
                // shared context before the XML is built.
                templateProviderContext.popCurrentElement();
            }

            // _addStringAttribute drops null values, so a project without a display name gets no
            // name attribute rather than the text "null".
            _addStringAttribute(projElement, "name", project.getDisplayName());
            _addStringAttribute(projElement, "location", project.getLocation().toString());
            _addStringAttribute(projElement, "maxDepth", maxDepth);
            
            // The four containers are filled by the loop and appended after it in the fixed order
            // namedObjects, vars, patterns, reasonCodes, even when they stay empty.
            Element namedObjectsElement = document.createElement("namedObjects");
            Element varsElement = document.createElement("vars");
            Element patternsElement = document.createElement("patterns");
            Element reasonCodesElement = document.createElement("reasonCodes");
            // The same BOM support is passed to every element builder so type attributes are
            // resolved against this project's classes.
            NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
            // add a fake it entity if the provider exposes one
            String itType = srlEntitiesProvider.getItRefType();            
            // The "it" element, when the provider exposes a type for it, is appended before any
            // loop output, so it is the first child of the project element.
            if (itType != null){
                projElement.appendChild(createItElement(itType, document, bomSupport));
            } 
            Element namedObjectElement, patternElement, varElement;
            NdPromSrlEntitiesProvider.EntityTreeNode entityTreeNode;
            // The if-chain picks the first matching kind, in this order: reason code list, named
            // object, pattern, variable, function, ruleset, ruleflow; functions, rulesets and
            // ruleflows go directly under the project, the rest into the four containers, and
            // ruleset nodes are only emitted when a ruleset location was given.
            for (int i = 0; i < entityTreeNodes.length; i++) {
                entityTreeNode = entityTreeNodes[i];
                if (entityTreeNode.isReasonCodeList()) {
                    Object entity = entityTreeNode.getEntity();
                    // A reason code list can arrive either as the list object itself, giving
                    // names, ranks, codes and messages, or as entity info, whose tree children
                    // give only the code names.
                    if (entity instanceof NdPromSrlReasonCodeList) {
                        reasonCodesElement.appendChild(
                            createReasonCodeElement((NdPromSrlReasonCodeList) entity, document));
                    }
                    else if (entity instanceof NdPromSrlEntitiesProvider.EntityInfo) {
                        // entity info way of containing this object
                        reasonCodesElement.appendChild(
                            createReasonCodeElementForNode(entityTreeNode, bomSupport, document));
                                                
                    }                    
                }
                else if (entityTreeNode.isNamedObject()){
                      namedObjectElement = _createElementForObject(entityTreeNode, bomSupport, document);
                     namedObjectsElement.appendChild(namedObjectElement);
                } else if (entityTreeNode.isPattern()) {
                    patternElement = _createElementForPattern(entityTreeNode, bomSupport, document);
                    patternsElement.appendChild(patternElement);
                } else if (entityTreeNode.isVariable()) {
                    varElement = _createElementForVariable(entityTreeNode, bomSupport, document);
                    varsElement.appendChild(varElement);
                } else if (entityTreeNode.isFunction()) {
                    // add top-level function content
                    Object entity = entityTreeNode.getEntity();
                    // A function node yields a functionItems element only when its entity really
                    // is an NdPromSrlFunction; otherwise the node adds nothing.
                    if (entity instanceof NdPromSrlFunction) {
                        NdPromSrlFunction fun = (NdPromSrlFunction) entity;
                        projElement.appendChild(createFunctionItemsElement(entityTreeNode,bomSupport, document));
                    }
                }else if (entityTreeNode.isRuleset() && rulesetLocation != null) {
                	// add top-level ruleset content
                	projElement.appendChild(_createElementForRulesetItems(entityTreeNode,bomSupport, document));
                } else if(entityTreeNode.isRuleFlow()){
                    projElement.appendChild(createRuleflowItemsElement(entityTreeNode,bomSupport, document));
                }
            }
            // Appending the containers after the loop places them after the it, functionItems,
            // rulesetItems and ruleflowItems elements.
            projElement.appendChild(namedObjectsElement);
            projElement.appendChild(varsElement);
            projElement.appendChild(patternsElement);
            projElement.appendChild(reasonCodesElement);

            // append functionals, builtin functions and plugins
            String fieldTypeProp =  ExpressionBuilderHelper.findArgumentValue(providerArgs, "field-type");
            if (fieldTypeProp == null){
                ExpressionBuilderHelper.findArgumentValue(providerArgs, "expression-type");
            }
            // Whether functionals appear is decided by the provider from its arguments; a
            // non-empty args map gets the full functional list, an empty one only a header element
            // with name and display name.
            boolean isExpr = srlEntitiesProvider.getIncludeFunctionals();
            if (isExpr){
            	   Element functionalsElement = null;
                // args is dereferenced here, so callers must pass a non-null map whenever the
                // provider includes functionals or builtins.
                if (!args.isEmpty()) {
                    functionalsElement = buildPickerContentForFunctionals(project,  containingElement,  document,  args);                        	
                }else {
                	functionalsElement = createFunctionalsElement(document);                	
                }           
                if (functionalsElement != null) {
                    // The functionals builder can return null when filtering by types leaves
                    // nothing, in which case no element is added.
                    projElement.appendChild(functionalsElement);
                }
           }
            
            // Builtins follow the same pattern as functionals, using the default family: a
            // non-empty args map builds the methods and sub-families, an empty one gives only the
            // family shell.
            isExpr = srlEntitiesProvider.getIncludeBuiltins();
            if (isExpr){
            	   Element builtinsElement = null;
                if (!args.isEmpty()) {
                	builtinsElement = buildPickerContentForBuiltinFamily(project, 
              		NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT,            		
              		containingElement,document,args);      
                } else {
                    builtinsElement = createBuiltinFamilyElement(document, 
                		NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT, 
                		getBuiltinFamilyDisplayName( NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT ));                		
                }           
                if (builtinsElement != null) {
                    projElement.appendChild(builtinsElement);
                }
           }
            
            // append the plugin element for validation purposes
            Element plugsElement = document.createElement("plugins");
            // The plugins element is appended regardless of the include flags and ends up as the
            // last child of the project element.
            ExpressionBuilderHelper.appendBuiltinPlugins(
                    plugsElement, 
                    providerArgs, 
                    document,
                    args);
            projElement.appendChild(plugsElement);
        } catch (Exception e) {
            // Every exception raised while building, including an NdTemplateException, is wrapped
            // in a new NdTemplateException, so callers see a single checked type.
            throw new NdTemplateException(e);
        }

        return projElement;
    }
    
    /**
     * Resolves the location to a repository item and returns the ruleset's own name, or, when the
     * item is group content, the display name of the tree element called nodeName; a null or empty
     * location, any other content, or a repository error gives null.
     */
    protected static String _getContainedRulesetName(
        NdPromProject project,
        String rulesetLocation,
        String nodeName ) {
        String rulesetName = null;
        // get ruleset name
        if ((rulesetLocation != null) && (rulesetLocation.length() > 0)) {
            try {
                NdPromEntry entry = project.lookupEntryByAbsoluteLocation(
                    NdLocationFactory.createLocation(rulesetLocation));
                    if (entry instanceof NdPromItem) {
                        NdPromItem item = (NdPromItem) entry;
                        NdPromItemStorageContent content = item.getItemStorageContent();
                        if (content instanceof NdPromInstance) {
                            NdPromEntity entity = ((NdPromInstance) content).getResolvedEntity();
                            if (entity instanceof NdPromSrlRuleset) {
                                NdPromSrlRuleset ruleset = (NdPromSrlRuleset) entity;
                                rulesetName = ruleset.getName();
                            } else if (entity instanceof NdPromGroupContent) {
                                // The group instance is searched as an instantiation tree for the
                                // node whose name matches nodeName; no match leaves the name null.
                                NdInstantiationElement containedElement = NdRmaServiceSupport.findTreeElementInGroupInstance((NdInstantiationElement)content, nodeName);
                                if (containedElement != null) {
                                    rulesetName = containedElement.getDisplayName();
                                }
                            }
                        }
                    }
            }
            catch (NdRomException ex) {
                // ignore
            }
        }
        return rulesetName;
    }
    /**
     * Builds the picker content (properties and methods) of a type.
     * @param typeFilter filter applied to the properties and methods
     */

    public static Element buildPickerContentForType(
        NdPromProject project,
        String typeName,
        NdInstantiationElement containingElement, 
        Document document,
        int maxDepth,
        NdHashMap typeFilter
        ) throws NdTemplateException, NdRomException{
    	
        // The BOM support is used only when the properties and methods are converted to XML.
        NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
        
        // Unlike the project builder, the arguments here come only from the containing element;
        // there is no fallback built from parameters.
        NdProviderStaticArg[] args = ExpressionBuilderHelper.collectProviderArguments(containingElement);
       
        NdProviderContext templateProviderContext = project.getTemplateManager().getProviderContext();
       
        if (containingElement != null) {
            templateProviderContext.pushCurrentElement(containingElement);
        }
        
        NdExternalProperty[] props = null;
        NdExternalMethod[] methods = null;
        
        NdPromItemPickerProvider itemPickerProvider = new NdPromItemPickerProvider();        
        // ensure the provider is properly set up
        itemPickerProvider.reset(templateProviderContext);
        itemPickerProvider.setArgs(templateProviderContext, args);
        
        
        // Properties are limited by both maxDepth and typeFilter, while methods are limited only
        // by typeFilter.
        props = itemPickerProvider.getAllowedClassProperties(templateProviderContext,typeName, maxDepth,typeFilter);
        methods = itemPickerProvider.getAllowedClassMethods(templateProviderContext, typeName,typeFilter);
        try{
        	// Any type whose name contains "_InformationRequirements" has its properties narrowed
        	// by the decision logic of the containing element; if that step throws, the provider's
        	// list is kept.
        	if(typeName.contains("_InformationRequirements")) {
        		props = NdDecisionModelSupport.findAllowedClassPropsInDecisionLogic(containingElement, props);
        	}
        }catch (Exception exception) {
        	// ignored: the unfiltered properties are used
        }
        // The context is popped before the XML is built, which only reads the provider results and
        // the BOM support.
        if (containingElement != null) {
            templateProviderContext.popCurrentElement();
        }               
        
        // Each of the props and methods sections is written only when the provider returned a
        // non-null array; an empty array still produces an empty container.
        Element typeElement = document.createElement("classType");
        _addStringAttribute(typeElement,"name", typeName);
        
        if (props != null) {
            Element propertiesElement = document.createElement("props");
            for (int i = 0; i < props.length; i++) {
             
                    propertiesElement.appendChild(
                    _createPropertyElement(props[i], bomSupport, document));
                
            }
            typeElement.appendChild(propertiesElement);
        }
        if (methods != null) {
            Element methodsElement = document.createElement("methods");
            for (int i = 0; i < methods.length; i++) {
                // Methods of a type carry the implClass attribute because includeClass is true.
                Element methodElement = createMethodElement(methods[i], bomSupport, document, true);                
                methodsElement.appendChild(methodElement);
            }
            typeElement.appendChild(methodsElement);
        }      
        
        return typeElement;
    }



/**
 * Delegates with a null service list, which means no filtering by reference name.
 */
public static  Element buildPickerContentForFunctionals(
    NdPromProject project,
    NdInstantiationElement containingElement, 
    Document document, 
    NdHashMap types) throws NdRomException, NdTemplateException{
	return buildPickerContentForFunctionals(project, containingElement, document, types,null);
}

public static  Element buildPickerContentForFunctionals(
    NdPromProject project,
    NdInstantiationElement containingElement, 
    Document document, 
    NdHashMap types,
    List<String> mServices) throws NdRomException, NdTemplateException{
	// Functionals are returned as one element holding function, ruleset and ruleflow children
	// built from the provider's allowed functionals.
	NdPromSrlFunctional[] functionals = null;
    Element functionalsElement = null;
    NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(project);

    NdProviderStaticArg[] args = ExpressionBuilderHelper.collectProviderArguments(containingElement);

    NdProviderContext templateProviderContext = project.getTemplateManager().getProviderContext();
	   
    if (containingElement != null) {
        templateProviderContext.pushCurrentElement(containingElement);
    }

    NdPromItemPickerProvider itemPickerProvider = new NdPromItemPickerProvider();
    // ensure the provider is properly set up
    itemPickerProvider.reset(templateProviderContext);
    itemPickerProvider.setArgs(templateProviderContext, args);

    // The types map is passed straight to the provider, which decides which functionals fit those
    // types.
    functionals = itemPickerProvider.getAllowedFunctionals(templateProviderContext,types);     
    
    if(mServices!=null) {
    	// With a service list, only functionals whose reference name, built with a false flag,
    	// appears in the list are kept; an empty list removes every functional.
    	functionals = Arrays.stream(functionals).filter(p-> mServices.contains(SrlFunctionalReferences.getReferenceName(SrlFunctionalReferences.createReference(p, false)))).toArray(NdPromSrlFunctional[]::new);
    }
  
	// The container is created when no types were given or when at least one functional remains;
	// with types and no matches the method returns null, and the loop below does not run.
	if (types == null || types.isEmpty()) {
		functionalsElement = createFunctionalsElement(document);
	} else if (functionals.length > 0) {
		functionalsElement = createFunctionalsElement(document);
	}
	for (int i = 0; i < functionals.length; i++) {
		NdPromSrlFunctional functional = functionals[i];
		Element e = null;
		// Functional type 12 becomes a function element, 16 a ruleset element and 35 a ruleflow
		// element; functionals with any other type are skipped.
		if (functional.getType() == 12) {
			e = createFunctionalElement(functional, document, "function", bomSupport);
			functionalsElement.appendChild(e);
		} else if (functional.getType() == 16) {
			e = createFunctionalElement(functional, document, "ruleset", bomSupport);
			functionalsElement.appendChild(e);
		} else if (functional.getType() == 35) {
			e = createFunctionalElement(functional, document, "ruleflow", bomSupport);
			functionalsElement.appendChild(e);
		}
	}

    // Popping after the XML is built keeps the containing element current for the whole call.
    if (containingElement != null) {
        templateProviderContext.popCurrentElement();
    }
    

	return functionalsElement;
}

    public static Element buildPickerContentForEnum(
        boolean bdisplay,
        NdPromProject project,
        String typeName,
        Document document) throws NdTemplateException,
            NdRomException {
        // Returns null when the type is not a BOM enumeration, so callers must handle a missing
        // element; this builder does not push a containing element.
        Element enumElt = null; 
        NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
            
        if (isTypeEnum(typeName, bomSupport)) {            
            NdProviderContext templateProviderContext = project.getTemplateManager().getProviderContext();
            // bdisplay chooses between raw enumeration values and their display values in the item
            // elements.
            enumElt = createEnumerationElement(bdisplay, templateProviderContext, typeName, document);
        }
        return enumElt;
    }
    
    
    /**
     * Builds the list of fixed values of a term of a termset type.
     * @throws NdTemplateException
     * @throws NdRMAException
     */
    public static Element buildPickerContentForTermValueList(
            NdPromProject project,
            String typeName,
            String propertyName,
            Document document) throws NdTemplateException,
                NdRMAException {
            // Returns a valuelist of the fixed values attached to a termset property; if the
            // class, the property or the constraint is missing, an empty valuelist without an
            // items child is returned instead.
            Element enumElt = null; 
            NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
            Object bomobj=bomSupport.getBomClass(typeName);
            if(bomobj != null){
                
      NdExternalBusinessTermset term = (NdExternalBusinessTermset) bomobj ;
      NdExternalProperty ap = term.lookupProperty(propertyName);
      if(ap != null){
          
          Object bt = ap;
          // The casts require the named class to be a termset, the property to be a business term
          // and its constraint a fixed value list; any other shape throws ClassCastException.
          NdExternalPropertyConstraint nec = ((NdExternalBusinessTerm) bt).getConstraint();
          if(nec != null){
              
              FixedValueListConstraint bnec = (FixedValueListConstraint) nec;
              NdExternalPropertyFixedValueConstraint[] ndfVal = bnec.getFixedValueConstraints();
                return enumElt=createValueListElement(ndfVal, document);
              
          }
      }                
  }
        return  enumElt= document.createElement("valuelist");
    }

    
    public static Element buildTypeMetadata( NdPromProject project, String typeName, Document document)
    throws NdTemplateException,
    NdRMAException {
	    NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
	
	    // The result element always carries both isTypeEnum and isTypeTermset; a type unknown to
	    // the BOM gets false for both.
	    NdPromClass bomclass= bomSupport.getBomClass(typeName);
	    
	    boolean isTermset = false;
	    boolean isEnum = false;
	
	    Element resultElement = document.createElement("result");
	
	    	if(bomclass != null){
	        	// The termset test runs first, so a class that is both a termset and an
	        	// enumeration is reported only as a termset.
	        	if(bomclass instanceof NdExternalBusinessTermset){
	        		isTermset=true;
	        	}else {
	        		if(bomclass instanceof NdPromEnumeration){
	        			isEnum=true;
	        		}
	        	}
	
	    }
	    _addBooleanAttribute(resultElement, "isTypeEnum", isEnum);
	
	    // attribute telling whether the type is a term set
	    _addBooleanAttribute(resultElement, "isTypeTermset",isTermset);
	    
	    
	    return resultElement;
	}
    
    /**
     * Convert NdHashMap<string,string> into a ProviderStaticArg[].
     */

    private static NdProviderStaticArg[] toStaticArgs(NdHashMap argMap){
    	// The array is sized to the map and filled with one single argument per key in enumeration
    	// order; keys and values must be strings or the casts throw.
    	int size = argMap.size();
    	NdProviderStaticArg [] staticArgs = new NdProviderStaticArg[size];
    	int index = 0;
    	// collect args as static single args
    	Enumeration keys = argMap.keys();
    	if (keys != null){
        	while (keys.hasMoreElements()){
        		String key = (String)keys.nextElement();
	    		String value = (String)argMap.get(key);
	    		NdProviderStaticSingleArg staticArg = new NdProviderStaticSingleArg(key,value);
	    		staticArgs[index++] = staticArg;	    		
	    	}    		
    	}
    	return staticArgs;    	
    }

    /**
     * Builds the builtin family Element in one call
     */
    
    public static Element buildPickerContentForBuiltinFamily(
    		NdPromProject project,
    		String builtinFamily,
    		NdInstantiationElement containingElement,    		
    		Document document,
    	    NdHashMap argMap) throws NdTemplateException,NdRomException{

    	// Returns null when no builtin methods are found for the requested family or families.
    	Element builtinFamilyElement = null;
        
        
	    // Provider arguments come from the containing element, while argMap only drives the
	    // builtin queries.
	    NdProviderStaticArg[] providerExternalArgs = ExpressionBuilderHelper.collectProviderArguments(containingElement);
	   	                 
	    NdProviderContext templateProviderContext = project.getTemplateManager().getProviderContext();
	   
	    if (containingElement != null) {
	        templateProviderContext.pushCurrentElement(containingElement);
	    }
	    
	    NdPromItemPickerProvider itemPickerProvider = new NdPromItemPickerProvider();
	    // ensure the provider is properly set up
	    itemPickerProvider.reset(templateProviderContext);
	    itemPickerProvider.setArgs(templateProviderContext, providerExternalArgs);	        
	    
        NdPromBomSupport bomSupport = (NdPromBomSupport)NdPromProviderUtil.getBomSupport(project);
        NdExternalMethod[] builtinMethods;
        //Build whole structure in one call
        boolean buildStructure = true;
	    // With no argument map only the requested family is queried, and an element is built only
	    // when it has methods; buildStructure false makes the default family also carry empty
	    // shells for the five sub-families.
	    if (argMap == null || argMap.isEmpty()){
	    	buildStructure = false;	    	
	    	builtinMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, builtinFamily, null);
			if (builtinMethods != null && builtinMethods.length > 0) {
				builtinFamilyElement = buildBuiltinFamilyElement(builtinFamily, builtinMethods, bomSupport, document, false);
	    	}
		}else {
	        // With an argument map all six families are queried whatever builtinFamily names, and
	        // the returned element has the requested name but the default family's methods.
	        NdExternalMethod[] builtinDefaultMethods;
	        NdExternalMethod[] builtinMathMethods;
	        NdExternalMethod[] builtinCalendarMethods;
	        NdExternalMethod[] builtinAssertMethods;
	        NdExternalMethod[] builtintCurrencyMethods;
	        NdExternalMethod[] builtinPortableMethods;
			builtinDefaultMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT, argMap);
			builtinMathMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_MATH, argMap);
			builtinCalendarMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_CALENDAR, argMap);
			builtinAssertMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_ASSERT, argMap);
			builtintCurrencyMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_CURRENCIES, argMap);
			builtinPortableMethods = itemPickerProvider.getAllowedBuiltIns(templateProviderContext, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_PORTABLE, argMap);
			if (builtinDefaultMethods != null){
				// Sub-families that have methods are appended after the default methods as nested
				// builtinFamily elements, each with its own methods and no shells.
				builtinFamilyElement = buildBuiltinFamilyElement(builtinFamily, builtinDefaultMethods, bomSupport, document, buildStructure);
				boolean subFamilyAdded = false;
				if (builtinMathMethods.length > 0){
					builtinFamilyElement.appendChild(buildBuiltinFamilyElement(NdPromItemPickerProvider.BUILTIN_FAMILY_MATH, builtinMathMethods, bomSupport, document, buildStructure));
					subFamilyAdded = true;
				}
				if (builtinCalendarMethods.length > 0) {
					builtinFamilyElement.appendChild(buildBuiltinFamilyElement(NdPromItemPickerProvider.BUILTIN_FAMILY_CALENDAR, builtinCalendarMethods, bomSupport, document, buildStructure));
					subFamilyAdded = true;
				}
				if (builtinAssertMethods.length > 0) {
					builtinFamilyElement.appendChild(buildBuiltinFamilyElement(NdPromItemPickerProvider.BUILTIN_FAMILY_ASSERT, builtinAssertMethods, bomSupport, document, buildStructure));
					subFamilyAdded = true;
				}
				if (builtintCurrencyMethods.length > 0) {
					builtinFamilyElement.appendChild(buildBuiltinFamilyElement(NdPromItemPickerProvider.BUILTIN_FAMILY_CURRENCIES, builtintCurrencyMethods, bomSupport, document, buildStructure));
					subFamilyAdded = true;
				}
				if (builtinPortableMethods.length > 0){
					builtinFamilyElement.appendChild(buildBuiltinFamilyElement(NdPromItemPickerProvider.BUILTIN_FAMILY_PORTABLE, builtinPortableMethods, bomSupport, document, buildStructure));
					subFamilyAdded = true;
				}
				// For example, with no default methods and three math methods the result is a
				// family element holding only the math sub-family; with nothing in any family the
				// result is null.
				if (builtinDefaultMethods.length == 0 && !subFamilyAdded) {
					builtinFamilyElement = null;
				}
			}
	    }	    	                     
	    
        if (containingElement != null) {
            templateProviderContext.popCurrentElement();
        }	    
        
	    return builtinFamilyElement;
    }
    
    /**
     * Verifies whether superType is assignable from typeName using the BOM classes.
     * @param typeName
     * @param superType
     * @param project
     * @return
     */
    
    public static boolean isAssignableFrom(String typeName, String superType, 
    	NdPromProject project) throws NdPromNoBomSupportException{
    	// Any type is assignable to "object", while "object" itself is assignable to nothing but
    	// "object", since the first branch wins; for example ("object", "object") gives true and
    	// ("object", "Customer") gives false.
    	boolean ok = false;

    	// shortcut if superType is object
    	if ("object".equals(superType)){
    		ok = true;	    		
    	}else if ("object".equals(typeName)){
    		ok = false;    			    		
    	} else {
    		NdPromBomSupport bomSupport = ((NdPromBomSupport)NdPromProviderUtil.getBomSupport(project));
        	       
    		int baseBrackets = 0;
    		NdPromClass srlClass = null;
			NdPromClass srlSuperClass = null;			
    		srlClass = bomSupport.getBomClass(typeName);
    		srlSuperClass = bomSupport.getBomClass(superType);
    		// Other pairs are decided by the BOM classes, so both names must resolve to BOM
    		// classes.
    		ok = srlSuperClass.isAssignableFrom(srlClass);
    	}
        
		return ok;
    }
 
        
    /**
     * getSrlBomItemsName: return all the sorted entries names from the bom mapped by the current library 
     * @param NdAction action
     * @param NdRmaSession session
     * @return
     */
    
    public static  String [] getSrlBomItemsName(NdAction action, NdRmaSession session){
        // Returns the class names and enumeration names known to the project's BOM as one sorted
        // array; a session without a project gives an empty array.
        String [] sortedBomItems;
        NdPromSrlClassesProvider srlClassesProvider = null;
        NdPromSrlEnumerationsProvider srlEnumerationsProvider = null;
        NdProviderContext providerContext = null;
        if (session.getProject()==null){
        	sortedBomItems= new String[0];	
        	return sortedBomItems;	
        }
        
        // The session's project must be an RmaProjectAdapter for this cast to succeed.
        NdPromProject project = ((RmaProjectAdapter)session.getProject()).getPromProject();  
        // The project lock is held while the providers are queried; the finally block releases it
        // on the return path and when an exception leaves the try.
        project.acquireLock();
        try {
        	srlClassesProvider = new NdPromSrlClassesProvider();
        	srlEnumerationsProvider = new NdPromSrlEnumerationsProvider();
            providerContext = project.getTemplateManager().getProviderContext();
            srlClassesProvider.reset(providerContext);
            srlEnumerationsProvider.reset(providerContext);
            String [] bomItems = srlClassesProvider.getAllowedInstantiationValues(providerContext);
            String [] bomEnumerations = srlEnumerationsProvider.getAllowedInstantiationValues(providerContext);
            NdArray arr = new NdArray(bomItems, true);
            // Class and enumeration names are merged into one array and sorted before being copied
            // into a plain String array of the same count.
            arr.addSorted(bomEnumerations);
            arr.sortQuick();
            sortedBomItems = new String[arr.count()]; 
            arr.copyInto((String[])sortedBomItems);
            return sortedBomItems;           

        } catch (NdTemplateException e) {
            // Template errors leave this method as an unchecked NdWrappedRuntimeException, because
            // the signature declares no checked exceptions.
            throw new NdWrappedRuntimeException(e);
        } finally {
            project.releaseLock();
        }    
    }         
        /**
         * @param builtinFamilyName
         * @param builtinMethods
         * @param bomSupport
         * @param document
         * @return
         * @throws NdTemplateException
         * @throws NdRomException
         */
        
    private static Element buildBuiltinFamilyElement(
        String builtinFamilyName,
        NdExternalMethod[] builtinMethods,
        NdPromBomSupport bomSupport,
        Document document, 
        boolean buildStructure)
    throws NdTemplateException, NdRomException{

		// Builds one builtinFamily element with a name and a localized display name, followed by
		// one method element per builtin.
		Element builtinFamily = document.createElement("builtinFamily");
		_addStringAttribute(builtinFamily, "name", builtinFamilyName);
		// determine display name		
		String displayName = getBuiltinFamilyDisplayName(builtinFamilyName);
		_addStringAttribute(builtinFamily, "dName", displayName);
		
		Element builtinElement;
		// Only the default family built without structure gets the five empty sub-family shells,
		// and they come before its own methods so they appear first.
		if (!buildStructure && NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT.equals(builtinFamilyName)){
			//append first the sub-families
			builtinFamily.appendChild(createBuiltinFamilyElement(
				document,
				NdPromItemPickerProvider.BUILTIN_FAMILY_MATH,
				getBuiltinFamilyDisplayName(NdPromItemPickerProvider.BUILTIN_FAMILY_MATH)));
			builtinFamily.appendChild(createBuiltinFamilyElement(
				document, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_CALENDAR, 
				getBuiltinFamilyDisplayName(NdPromItemPickerProvider.BUILTIN_FAMILY_CALENDAR)));
			builtinFamily.appendChild(createBuiltinFamilyElement(
				document, 
				NdPromItemPickerProvider.BUILTIN_FAMILY_ASSERT, 
				getBuiltinFamilyDisplayName(NdPromItemPickerProvider.BUILTIN_FAMILY_ASSERT)));
			builtinFamily.appendChild(createBuiltinFamilyElement(
				document,
				NdPromItemPickerProvider.BUILTIN_FAMILY_CURRENCIES,
				getBuiltinFamilyDisplayName(NdPromItemPickerProvider.BUILTIN_FAMILY_CURRENCIES)));
			builtinFamily.appendChild(createBuiltinFamilyElement(
					document,
					NdPromItemPickerProvider.BUILTIN_FAMILY_PORTABLE,
					getBuiltinFamilyDisplayName(NdPromItemPickerProvider.BUILTIN_FAMILY_PORTABLE)));
		}

        // Each builtin method is written with its implementing class, since includeClass is true.
        for (int i = 0; i < builtinMethods.length; i++) {
            builtinElement = createMethodElement(builtinMethods[i], bomSupport, document, true);
            builtinFamily.appendChild(builtinElement);
        }
        return builtinFamily;
        
    }
    
    
    protected static Element _createPropertyElement(
    	NdExternalProperty property,
        NdPromBomSupport bomSupport,
        Document document)
        throws NdRomException, NdTemplateException {
        // The property type goes through its BOM type name and back into a generic type, so all
        // type attributes come from addTypeAttributes.
        String typeName = bomSupport.getTypeName(property.getPropertyType());
        // A property without a write method is marked read-only.
        boolean isReadOnly = property.getWriteMethod() == null;
               
        // flag for term properties
        boolean isTypeTerm = NdItemPickerUtils.isTypeTerm(property, bomSupport);
           
        Element propElement = document.createElement("prop");
        _addStringAttribute(propElement, "name", property.getName());
        _addBooleanAttribute(propElement, "isStatic", property.isStatic());        
        _addBooleanAttribute(propElement, "isReadOnly", isReadOnly);
        _addBooleanAttribute(propElement, "isTypeTerm", isTypeTerm);
        // flag indicating an indexed property
        _addBooleanAttribute(propElement, "isTypeIdxed", (property instanceof NdExternalIndexedProperty));
        // termsetType names the declaring termset class and is written only for term properties.
        if (isTypeTerm){
        	// termSetType attribute for writing GET or SET term calls
        	_addStringAttribute(propElement, "termsetType", property.getDeclaringClass().getName());
        }
        addTypeAttributes(propElement,  typeFromString(typeName), bomSupport);	                    
        return propElement;
    }  
    
    private static Element createPropElementForNode(
        EntityTreeNode entityTreeNode,
        NdPromBomSupport bomSupport,
        Document document) throws NdRomException, NdTemplateException {

        // Builds a simplified prop element for tree children that are not external properties; it
        // is never static or read-only, and type attributes are added only when the node has a
        // type.
        Element propElement = document.createElement("prop");
        _addStringAttribute(propElement, "name", entityTreeNode.getEntityName());
        
        _addBooleanAttribute(propElement, "isStatic", false);
        
        _addBooleanAttribute(propElement, "isReadOnly", false);
        
        NdPromSrlGenericType entityMemberType = entityTreeNode.getEntityType();
        if (entityMemberType != null) {
            // add type information
            addTypeAttributes(propElement, entityMemberType, bomSupport);
        }        
                
        return propElement;
    }
    
    /**
     * @param method
     * @param bomSupport
     * @param document
     * @param includeClass
     * @return
     * @throws NdRomException
     * @throws NdTemplateException
     */
    
   private static Element createMethodElement(NdExternalMethod method,
        NdPromBomSupport bomSupport,
        Document document,
        boolean includeClass)
        throws NdRomException, NdTemplateException {

        NdExternalParameter[] params = null;
         
        // The return type goes through its BOM type name; if the conversion gives null,
        // addTypeAttributes writes "void".
        NdPromSrlGenericType declaredReturnType = typeFromString(
            bomSupport.getTypeName(method.getReturnType()));
        Element methodElement = document.createElement("method");
        _addStringAttribute(methodElement, "name", method.getName());
        _addBooleanAttribute(methodElement, "isStatic", method.isStatic());
        if (includeClass) {
            _addStringAttribute(methodElement, "implClass", method.getDeclaringClass().getName());
        }
        addTypeAttributes(methodElement, declaredReturnType, bomSupport);
 
        Element paramElement;

 
        params = method.getParameters();
 
        // A null parameter array is treated as zero parameters, so the method element then has no
        // param children.
        int len = (params != null) ? params.length : 0;
        NdPromSrlGenericType paramType;
        for (int i = 0; i < len; i++) {
            // Each parameter's type goes through the same name-to-generic-type conversion as the
            // return type.
            paramType = typeFromString(bomSupport.getTypeName(params[i].getType()));
            paramElement = document.createElement("param");
            _addStringAttribute(paramElement, "name", params[i].getName());
            addTypeAttributes(paramElement, paramType, bomSupport);
            methodElement.appendChild(paramElement);

        }
 
        return methodElement;       
    }
    
    /**
     * Builds a signature string such as name(type1, type2).
     * @param mName
     * @param mParams
     * @return
     */
    
    private static String buildSignatureString(String mName, String [] mParams){
        // For example, name "f" with types ["integer", "string"] gives "f(integer, string)", and
        // an empty array gives "f()"; the array must not be null.
        String signature = mName + "(";
        for (int i = 0; i < mParams.length; i ++){
        	if (i > 0){
        		signature += ", ";
        	}
        	signature += mParams[i];
        }
        signature += ")";
        return signature;
    }
    
    private static Element createBuiltinFamilyElement(
    	Document document, 
    	String builtinFamilyName,
    	String displayName){

    	// Creates an empty family shell with name and display name only, without methods.
    	Element builtinFamilyElement = document.createElement("builtinFamily");
    	_addStringAttribute(builtinFamilyElement,"name", builtinFamilyName);
		_addStringAttribute(builtinFamilyElement,"dName", displayName);
    	return builtinFamilyElement;
    }
	
    private static Element createFunctionalsElement(
        	Document document
            ) {
       
            
       // The name is fixed as "Functionals"; only the display name is localized.
       Element functionalsElement = document.createElement("functionals");
 
       String name = "Functionals";
       
       String displayName = NdStrings.getString("ITEMPICKER_FUNCTIONAL_DISPLAY_NAME");
       
 
       _addStringAttribute(functionalsElement, "name", name);
       
       _addStringAttribute(functionalsElement, "dName", displayName);
       
       return functionalsElement;
       
   }
	
    
    
   private static Element createFunctionalElement(
       	NdPromSrlFunctional functional,
       	Document document,
       	String type,
        NdPromBomSupport bomSupport
           ) throws NdRomException, NdTemplateException {
		        
        // The element name comes from the caller, which passes function, ruleset or ruleflow
        // according to the functional's type.
        Element functionalElement = document.createElement(type);
        String name = functional.getName();
        _addStringAttribute(functionalElement, "name", name);
        if(functional.getComment()!=null && functional.getComment().equals("/*Decision Service*/")){
    	   _addStringAttribute(functionalElement,"isDecisionService", "true" );
        }
                                
        addTypeAttributes(functionalElement, functional.getSrlGenericType(), bomSupport);	            
        
        NdPromSrlParameter[] params;
        params = functional.getSrlParameters();
        
        NdPromSrlParameter param;
        Element paramElement;
        // A null parameter list gives no param children.
        int len = (params != null) ? params.length : 0;
        NdPromSrlGenericType paramType;        
        for (int i = 0; i < len; i++) {
        	param = params[i];
            paramType = param.getSrlGenericType();
            paramElement = document.createElement("param");
            _addStringAttribute(paramElement, "name", param.getName());
            addTypeAttributes(paramElement, paramType, bomSupport);
            functionalElement.appendChild(paramElement);	      	            
        }
        
        // functional type 16 is a ruleset
        if (functional.getType() == 16) {
            // The sub type is written as a decimal string in mType, and only for type 16.
            _addStringAttribute(functionalElement, "mType",String.valueOf(functional.getSubType()));      	
        }
                       
        return functionalElement;
    }
    
   private static Element createItElement(String itType,Document document,
           NdPromBomSupport bomSupport)
           throws NdTemplateException, NdRomException {
       // The "it" element has the fixed name "it" and shows the item type as its display name.
       Element elt = document.createElement("it");
       _addStringAttribute(elt, "name", "it");
       // shows the item type in the display name
       _addStringAttribute(elt, "dName", itType);
       // Type attributes are parsed from the type string, so a string that does not convert is
       // described as void.
       NdPromSrlGenericType fType = typeFromString(itType);
       addTypeAttributes(elt, fType, bomSupport);	                    

       return elt;
   }

	/**
	 * @param builtinFamilyName
	 * @return
	 */
	private static String getBuiltinFamilyDisplayName(String builtinFamilyName) {
		// An unrecognised family name gives the empty string, which is still written as dName
		// because only null values are skipped.
		String displayName = "";
		if (NdPromItemPickerProvider.BUILTIN_FAMILY_ASSERT.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_ASSERT_FAMILY_DISPLAY_NAME");
		}else if (NdPromItemPickerProvider.BUILTIN_FAMILY_CALENDAR.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_CALENDAR_FAMILY_DISPLAY_NAME");
		}else if (NdPromItemPickerProvider.BUILTIN_FAMILY_CURRENCIES.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_CURRENCIES_FAMILY_DISPLAY_NAME");
		}else if (NdPromItemPickerProvider.BUILTIN_FAMILY_DEFAULT.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_DEFAULT_FAMILY_DISPLAY_NAME");
		}else if (NdPromItemPickerProvider.BUILTIN_FAMILY_MATH.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_MATH_FAMILY_DISPLAY_NAME");	
		}else if (NdPromItemPickerProvider.BUILTIN_FAMILY_PORTABLE.equals(builtinFamilyName)){
			displayName = NdStrings.getString("ITEMPICKER_PORTABLE_FAMILY_DISPLAY_NAME");	
		}
		return displayName;
	}


   

    
    protected static Element _createElementForRulesetItems( 
	    	NdPromSrlEntitiesProvider.EntityTreeNode parentNode,            
	    	NdPromBomSupport bomSupport,
	        Document document)
	        throws NdTemplateException, NdRomException {
	    	
	        // Lists a ruleset's parameters inside a params wrapper, followed by its named objects,
	        // patterns and variables in sorted-child order; other child kinds are ignored.
	        Element rulesetItemsElement = document.createElement("rulesetItems");
	        _addStringAttribute(rulesetItemsElement, "name", parentNode.getEntityName());
	
	        Vector parentChildren = parentNode.getSortedChildren();        
	        if (parentChildren != null) {
	            int paramsLen = parentChildren.size();
	            
	            // wrap all parameters in an additional level
            	Element paramsElement = document.createElement("params");
            	// The params wrapper is added whenever the node has children, even when none of
            	// them is a parameter, and it comes before the other items.
            	rulesetItemsElement.appendChild(paramsElement);
	            
	        	EntityTreeNode childNode;
	            for (int i = 0; i < paramsLen; i++) {

	            childNode = (NdPromSrlEntitiesProvider.EntityTreeNode) parentChildren.elementAt(i);
	            if (childNode.isParameter()) {
	                paramsElement.appendChild(createParamElementForNode(childNode, bomSupport, document)); 
	            } else if (childNode.isNamedObject()) {
	                rulesetItemsElement.appendChild(_createElementForObject(childNode, bomSupport, document));
	            } else if (childNode.isPattern()) {
	                rulesetItemsElement.appendChild(_createElementForPattern(childNode, bomSupport, document));
	            } else if (childNode.isVariable()) {
	                rulesetItemsElement.appendChild(_createElementForVariable(childNode, bomSupport, document));
	            }
	        }
	    }
	
	    return rulesetItemsElement;
	}
    
    private static Element createParamElementForNode(
            EntityTreeNode entityTreeNode,            
            NdPromBomSupport bomSupport,
            Document document) throws NdTemplateException, NdRomException {
        // A node without a type gets "void" from addTypeAttributes.
        Element paramElement = document.createElement("param");        
        _addStringAttribute(paramElement, "name", entityTreeNode.getEntityName());
        
        NdPromSrlGenericType entityMemberType = entityTreeNode.getEntityType();
 
        addTypeAttributes(paramElement, entityMemberType, bomSupport);        
        return paramElement;
    }
 
    protected static Element _createElementForObject(
        NdPromSrlEntitiesProvider.EntityTreeNode parentNode,            
        NdPromBomSupport bomSupport,
        Document document)
        throws NdTemplateException, NdRomException {

    	// Builds a named object with its type attributes and, when the node has children, a props
    	// wrapper holding one prop per child.
    	Element objectElement = document.createElement("namedObject");
        _addStringAttribute(objectElement, "name", parentNode.getEntityName());
        
        NdPromSrlGenericType objectType = parentNode.getEntityType();
        addTypeAttributes(objectElement, objectType, bomSupport);         
        Vector parentChildren = parentNode.getSortedChildren();
        Element elementForProperty;
        if (parentChildren != null) {
            int len = parentChildren.size();
            
            // wrap all properties in an additional level
        	Element propsElement = document.createElement("props");
            for (int i = 0; i < len; i++) {

	            EntityTreeNode childNode;
	            childNode = (NdPromSrlEntitiesProvider.EntityTreeNode) parentChildren.elementAt(i);
	            Object entity = childNode.getEntity();               
	
	            // Children that are external properties get a full property element with static,
	            // read-only and term flags; other children get the simplified node element.
	            if (entity instanceof NdExternalProperty) {
	                elementForProperty =   _createPropertyElement(
	                (NdExternalProperty) entity, bomSupport, document);
	                propsElement.appendChild(elementForProperty);                 
	            }else {
            		propsElement.appendChild(
            			createPropElementForNode(childNode, bomSupport, document));
            	}
            }
            
            objectElement.appendChild(propsElement);       
        }
 
        return objectElement;
    }

    private static Element createFunctionElement(
        NdPromSrlFunction function,
        Document document)
        throws NdTemplateException {

        // Creates a function element with its return type string and a nameWithArgs signature
        // built from its parameter types; a null return type becomes an empty string.
        Element functionElement = document.createElement("function");
        String name = function.getName();
        _addStringAttribute(functionElement, "name", name);
        _addStringAttribute(functionElement, "type", typeToString(function.getSrlGenericType()));
 
        // create a param signature
        NdPromSrlParameter[] fParams = function.getSrlParameters();
        // A null parameter list gives zero types and a signature such as "f()".
        int fLen = (fParams!=null)? fParams.length:0;
        String [] pTypes = new String[fLen];
        for (int fNdex = 0; fNdex < fLen; fNdex ++){
        	pTypes[fNdex] =  typeToString(fParams[fNdex].getSrlGenericType());
        }
        
        _addStringAttribute(functionElement, "nameWithArgs", buildSignatureString(name, pTypes));
        
        return functionElement;
    }
 
    private static Element createFunctionItemsElement(
        NdPromSrlEntitiesProvider.EntityTreeNode parentNode,
        NdPromBomSupport bomSupport,
        Document document
        ) throws NdTemplateException, NdRomException {

        // Only the function's parameters are listed; any other child kind is skipped.
        Element functionItemsElement = document.createElement("functionItems");
        _addStringAttribute(functionItemsElement, "name", parentNode.getEntityName());
      
        Vector parentChildren = parentNode.getSortedChildren();        
        if (parentChildren != null) {
            int paramsLen = parentChildren.size();
            
            // wrap all parameters in an additional level
        	Element paramsElement = document.createElement("params");
        	// The params wrapper is appended whenever the node has children, even if no child is a
        	// parameter.
        	functionItemsElement.appendChild(paramsElement);
            
        	EntityTreeNode childNode;
            for (int i = 0; i < paramsLen; i++) {
                childNode =  (EntityTreeNode) parentChildren.elementAt(i);
                if (childNode.isParameter()) {
                    paramsElement.appendChild(createParamElementForNode(childNode, bomSupport, document));                }
                }
            }        
        return functionItemsElement;
    }
    
    private static Element createRuleflowItemsElement(    		
        	NdPromSrlEntitiesProvider.EntityTreeNode parentNode,
			NdPromBomSupport bomSupport,
	        Document document)
	        throws NdTemplateException, NdRomException {
    	
	        // Lists a ruleflow's flow variables inside a vars wrapper; children that are not
	        // NdPromFlowVariable are skipped.
	        Element ruleflowItemsElement = document.createElement("ruleflowItems");
	        _addStringAttribute(ruleflowItemsElement, "name", parentNode.getEntityName());
	
	        Vector parentChildren = parentNode.getSortedChildren();        
	        if (parentChildren != null) {
	            int varsLen = parentChildren.size();
	            
	            // wrap the flow variables
	            Element varsElement = document.createElement("vars");
	        	ruleflowItemsElement.appendChild(varsElement);
	        	
	            EntityTreeNode childNode;
	            Object entity;
	            for (int i = 0; i < varsLen; i++) {
	
	                childNode = (NdPromSrlEntitiesProvider.EntityTreeNode) parentChildren.elementAt(i);
	                entity = childNode.getEntity();
	                if (entity instanceof NdPromFlowVariable) {
	                	varsElement.appendChild(_createElementForVariable(childNode, bomSupport, document));
	                }
	            }
	        }
	        return ruleflowItemsElement;
    }
    
    protected static Element _createElementForVariable(
	        NdPromSrlEntitiesProvider.EntityTreeNode parentNode,
	        NdPromBomSupport bomSupport,
	        Document document)
	        throws NdTemplateException, NdRomException {
	
	        // Builds a var element with an optional initial value, type attributes and, when the
	        // node has children, a props wrapper.
	        Element variableElement = document.createElement("var");
	        _addStringAttribute(variableElement, "name", parentNode.getEntityName());
	        Object entity = parentNode.getEntity();
	        if (entity instanceof NdPromSrlVariable) {
	            NdPromSrlInitialValue initialValue = ((NdPromSrlVariable) entity).getSrlInitialValue();
	            if (initialValue != null) {
	                // The initial value is written through toString and only for rule variables
	                // that have one.
	                _addStringAttribute(variableElement, "initialValue", initialValue.toString());
	            }
	        } 
	
	        NdPromSrlGenericType varType = null;
			// Ruleflow variables take their type from the flow type; this cast requires the node's
			// entity to be an NdPromFlowVariable, while other variables use the node's own type.
			if (parentNode.isRuleFlowVariable()) {
				NdPromFlowVariable fv = (NdPromFlowVariable) entity;
				varType = fv.getFlowType().getSrlGenericType();
			} else {
				varType = (NdPromSrlGenericType) parentNode.getEntityType();
			}
 
	        addTypeAttributes(variableElement, varType, bomSupport);
	        // append properties of the children
	        Vector parentChildren = parentNode.getSortedChildren();
	        Element elementForProperty;
	        if (parentChildren != null) {
	            int len = parentChildren.size();
	            
	            // wrap all properties in an additional level
	            Element propsElement = document.createElement("props");
	        	for (int i = 0; i < len; i++) {
	        		EntityTreeNode childNode;
	        		childNode =  (EntityTreeNode) parentChildren.elementAt(i);
	            
	        		Object entityProperty = childNode.getEntity();
	        		// External properties get full property elements; any other child uses the
	        		// simplified node element.
	        		if (entityProperty instanceof NdExternalProperty) {
	        			elementForProperty =   _createPropertyElement(
	        			((NdExternalProperty) entityProperty), bomSupport, document);
	        			propsElement.appendChild(elementForProperty);                 
	        		}else {
	        			propsElement.appendChild(
	        				createPropElementForNode(childNode, bomSupport, document));
	        		}
	        	}
	            
	        	variableElement.appendChild(propsElement);
	        }
	 
	        return variableElement;
	    }

    protected static Element _createElementForPattern(
        NdPromSrlEntitiesProvider.EntityTreeNode parentNode,            
        NdPromBomSupport bomSupport,
        Document document)
        throws NdTemplateException, NdRomException {

        // Builds a pattern element with type attributes and, when the node has children, a props
        // wrapper.
        Element patternElement = document.createElement("pattern");
        _addStringAttribute(patternElement, "name", parentNode.getEntityName());

        NdPromSrlGenericType patternType = parentNode.getEntityType();
        addTypeAttributes(patternElement, patternType, bomSupport); 
        // append properties of the children
        Vector parentChildren = parentNode.getSortedChildren();
        Element elementForProperty;
        
        // wrap all properties in an additional level
    	Element propsElement = document.createElement("props");
        if (parentChildren != null) {
            int len = parentChildren.size();
        	for (int i = 0; i < len; i++) {
        		EntityTreeNode childNode;
        		childNode =  (EntityTreeNode) parentChildren.elementAt(i);
            
        		Object entityProperty = childNode.getEntity();
        		if (entityProperty instanceof NdExternalProperty) {
        			elementForProperty =   _createPropertyElement(
        			((NdExternalProperty) entityProperty), bomSupport, document);
        			propsElement.appendChild(elementForProperty);                 
        		}else {
        			propsElement.appendChild(
        				createPropElementForNode(childNode, bomSupport, document));
        		}
        	}
            
            patternElement.appendChild(propsElement);
        }

        return patternElement;
    }

    private static Element createEnumerationElement(
        boolean displayValues,
        NdProviderContext providerContext,
        String enumName,
        Document document) throws NdTemplateException {

        // Builds an enumeration element whose items child is always attached, and is empty when
        // the provider returns no values.
        Element enumerationElement = document.createElement("enumeration");
        _addStringAttribute(
            enumerationElement,
            "name",
            enumName);

        // The items provider is created for this enumeration name from the shared provider
        // context.
        NdPromSrlEnumerationItemsProvider itemsProvider = EnumerationItemsProviders.createProvider(providerContext, enumName);
 
        Element itemsElement = document.createElement("items");
        
        String[] values = (String[])itemsProvider.getAllowedInstantiationValues(providerContext);
        if (values != null) {
            Element itemElement;
            String curValue = null;
            String displayValue = null;
            for (int i = 0; i < values.length; i++) {
                itemElement = document.createElement("item");
                curValue = values[i];
                displayValue = curValue;
                // With display values requested, each raw value is converted by the provider
                // before being written as the item value.
                if(displayValues){
                    // unbox
                    displayValue = (String) (itemsProvider.convertToDisplayValue(providerContext,curValue));
                }
                _addStringAttribute(itemElement, "value",  displayValue);
                itemsElement.appendChild(itemElement);
            }
        }        

        enumerationElement.appendChild(itemsElement);
 
        return enumerationElement;
    }
    
    private static Element createValueListElement( NdExternalPropertyFixedValueConstraint[] ndFixVal,
			Document document) throws NdTemplateException {

		// Each fixed value is written as an item through its toString form; a null array still
		// gives an empty items child.
		Element valueElement = document.createElement("valuelist");

		Element itemsElement = document.createElement("items");
		if (ndFixVal != null) {
			for (int i = 0; i < ndFixVal.length; i++) {
				Element itemElement = document.createElement("item");
				_addStringAttribute(itemElement, "value", ndFixVal[i].getFixedValue().toString());
				itemsElement.appendChild(itemElement);
			}
		}
		valueElement.appendChild(itemsElement);
		return valueElement;
	}
    
    private static Element createReasonCodeElement(
        NdPromSrlReasonCodeList reasonCodeList,  
        Document document) {

        // Builds a reasonCode element with one code child per non-null reason code; the codes
        // wrapper is attached even when the list is empty.
        Element reasonCodeElement = document.createElement("reasonCode");
        _addStringAttribute(reasonCodeElement, "name", reasonCodeList.getName());
        Element codesElement = document.createElement("codes");
        NdPromSrlReasonCode reasonCode = null;
        NdPromSrlReasonCode[] reasonCodes = reasonCodeList.getSrlReasonCodes();
        if (reasonCodes != null) {
            Element codeElement;
            for (int i = 0; i < reasonCodes.length; i++) {

                reasonCode = (NdPromSrlReasonCode) reasonCodes[i];
                if (reasonCode != null) {
                	codeElement = document.createElement("code");
                    _addStringAttribute(codeElement, "name", reasonCode.getName());
                    // The rank is written as decimal text, and a null code or message makes its
                    // attribute be left out.
                    _addStringAttribute(codeElement, "rank", reasonCode.getRankNumber()+"");
                    _addStringAttribute(codeElement, "code", reasonCode.getCode());
                    _addStringAttribute(codeElement, "msg", reasonCode.getMessage());                    
                    codesElement.appendChild(codeElement);
                }
            }
        }
        reasonCodeElement.appendChild(codesElement);
 
        return reasonCodeElement;
    }
    
    /**    
     *  Alternate content for a reason code list present as a node element.
     * @param namedObjectNode
     * @param bomSupport
     * @param document
     * @return
     */
    
    private static Element createReasonCodeElementForNode(
		    EntityTreeNode namedObjectNode,            
		    NdPromBomSupport bomSupport,
		    Document document) {
		     
		// Builds a reason code list from tree children, using only each child's name as the code;
		// the codes wrapper is attached only when the node has children.
		Element objectElement = document.createElement("reasonCode");
		_addStringAttribute(objectElement, "name", namedObjectNode.getEntityName());

		Element codesElement = document.createElement("codes");
		        
		Vector parentChildren = namedObjectNode.getSortedChildren();
		if (parentChildren != null) {
			int len = parentChildren.size();
		        
		    EntityTreeNode childNode;
		    Element childElement;
		    for (int i = 0; i < len; i++) {		            		           
		    	childNode =  (EntityTreeNode) parentChildren.elementAt(i);
		    	childElement = document.createElement("code");		         
		        _addStringAttribute(childElement, "name", childNode.getEntityName());
		        codesElement.appendChild(childElement);		            
		    }
		        
		    objectElement.appendChild(codesElement);
		}        
		return objectElement;
	}
    
    /**
     * A null type gives the empty string; otherwise the type's string form is returned.
     */
    private static String typeToString( NdPromSrlGenericType srlGenericType) {
    	
        // unbox
        return (srlGenericType!=null)? (String)NdPromSrlGenericTypeContentUtil.convertToString(srlGenericType): "";
    }
    
    /**
     * Returns null when the string does not convert; otherwise the converted content is used as a
     * generic type.
     */
    private static NdPromSrlGenericType typeFromString(String typeName) {
        NdPromSrlGenericTypeContent content =
        	NdPromSrlGenericTypeContentUtil.convertFromString(typeName);
        return (content!=null)?(NdPromSrlGenericType)content: null;
    }
    
    private static String getExternalTypeName(String typeName, NdPromBomSupport bomSupport)
    throws NdRomException{
    	// Maps a type name to its external form through the BOM type descriptor.
    	return TypeDescriptorSupport.toExternalTypeName(bomSupport.getTypeDescriptor(typeName));
    }
    
	/**
	 * Returns the BOM class for a type name, or null for a null name, a primitive name, an
	 * enumeration or a name the BOM does not know; for example "integer" gives null without any
	 * BOM lookup.
	 */
	private static NdPromClass getBomClassForType(String typeName, NdPromBomSupport bomSupport){
		NdPromClass typeClass = null;
		if (typeName != null && !isPrimitiveTypeName(typeName)) {
			typeClass = (NdPromClass) bomSupport.getBomClass(typeName);
			if (typeClass instanceof NdPromEnumeration) {
				typeClass = null;
			}
		}
        return typeClass;
	}
	
	/**
	 * True for a non-enumeration, non-primitive BOM class, and for the literal "object" even when
	 * no class was found; for example a null class with "object" gives true.
	 */
	private static boolean isTypeClass(NdPromClass typeClass, String typeName){
		return (((typeClass != null) && (typeClass instanceof NdPromEnumeration == false && (!isPrimitiveTypeName(typeName)))) || "object".equals(typeName));
	}

    public static boolean isTypeEnum(
		String typeName,
		NdPromProject project)    
	    throws NdTemplateException{
    	// Resolves the project's BOM support and applies the same enumeration test.
    	NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(project);
    	return isTypeEnum(typeName, bomSupport);
    }
    
	
	public static boolean isTypeEnum(String typeName, NdPromBomSupport bomSupport) {
		boolean isEnum = false;
		// A type is an enumeration only when its BOM class is an NdPromEnumeration; unknown names
		// give false.
		if (bomSupport.getBomClass(typeName) instanceof NdPromEnumeration) {
			isEnum = true;
		}
		return isEnum;
	}
	// checks whether the type is a term set
	
	public static boolean isTypeTermSet(String typeName, NdPromBomSupport bomSupport) {
		boolean isTermset = false;
		// A type is a termset only when its BOM class is an NdExternalBusinessTermset.
		if (bomSupport.getBomClass(typeName) instanceof NdExternalBusinessTermset) {
			isTermset = true;
		}
		return isTermset;
	}
	
	public static boolean isTypeTerm(NdExternalProperty property,
			NdPromBomSupport bomSupport) {
		// the termSetInput property is never treated as a term
		boolean isTypeTerm=false;
		// A property counts as a term when its declaring class is a termset, except for the
		// property named "termSetInput".
		if(!property.getName().equals("termSetInput")){
			isTypeTerm  = isTypeTermSet(property.getDeclaringClass().getName(), bomSupport) ;
		}
		  
		return (isTypeTerm);
	}
	
	private static boolean isPrimitiveTypeName(String typeName) {
		boolean isPrimitive = false;
		// A null name is not primitive; otherwise the name is compared against each primitive name
		// until one matches.
		if (typeName != null) {
			for (int i = 0; i < PRIMITIVE_TYPE_NAMES.length; i++) {
				String primitive = PRIMITIVE_TYPE_NAMES[i];
				if (typeName.equals(primitive)) {
					isPrimitive = true;
					break;
				}
			}
		}
		return isPrimitive;
	}
    
    
    private static NdPromSrlGenericType unwrapBaseType(
        NdPromSrlGenericType type, int[] baseBrackets){
        // The one-element array acts as an output counter: each array or association level adds
        // one and the recursion goes on into its element type, or into the "to" side for an
        // association; for example an array of arrays of integer returns integer and leaves the
        // count at 2.
        NdPromSrlGenericType baseType = type;
        
        if (type instanceof NdPromSrlArray) {
            baseBrackets[0]++;
            NdPromSrlArray arr = (NdPromSrlArray) type;
            baseType = unwrapBaseType(arr.getSrlGenericType(), baseBrackets);
        } else if (type instanceof NdPromSrlAssociation) {
        	baseBrackets[0]++;
        	NdPromSrlAssociation assoc = (NdPromSrlAssociation) type;
        	baseType = unwrapBaseType(assoc.getSrlAssociationTo().getSrlGenericType(), baseBrackets);
        }
        return baseType;        
    }
    
    protected static void _addStringAttribute(
        Element element,
        String attrName,
        String attrVal) {
        // Null values leave the attribute out instead of writing the text "null".
        if (attrVal != null)
        {
    		element.setAttribute(attrName, attrVal);        
        }
    }
    
    protected static void _addBooleanAttribute(
            Element element,
            String attrName,
            boolean attrVal) {
         // The attribute is always written, as "true" or "false".
         element.setAttribute(attrName, (attrVal) ? "true" : "false");        

    }
    
    /**
     * addTypeAttributes: adds XML type annotations to an element.
     * @param element
     * @param srlGenericType
     * @param bomSupport
     * @throws NdTemplateException
     * @throws NdRomException 
     */

    private static void addTypeAttributes(Element element, NdPromSrlGenericType srlGenericType, 
    		NdPromBomSupport bomSupport) 
    	throws NdTemplateException, NdRomException{
    	
    	// Writes type, externalType and the class, enum, termset and collection flags for a type;
    	// most flags are written only when true, so a missing flag means false.
    	String attrValue = null;
    	String type;                            
    	String baseType = null;
    	NdPromClass srlClass = null;
    	NdPromClass baseTypeSrlClass = null;
    	if (srlGenericType != null){
    		type = typeToString(srlGenericType);
    	} else {
    		type = VOID_TYPE; 
    	}
    	
    	boolean isTypeCollection = false;
    	boolean isBaseTypeClass = false;
    	boolean isBaseTypeEnum = false;
    	boolean isTypeClass = false;
		boolean isTypeEnum = false;
		boolean isTypeTermset = false;
		boolean isBaseTypeTermset = false;
		
		// The class is looked up from the type's string form, so primitive, enumeration and
		// unknown types leave srlClass null.
		srlClass = getBomClassForType(type, bomSupport);                            
        
		int [] baseBrackets = {0};
		// Unwrapping also fills baseBrackets with the number of array or association levels; for a
		// plain type the base type is the type itself with a count of 0.
		NdPromSrlGenericType baseTypeContent = unwrapBaseType(srlGenericType, baseBrackets);                             				
		// type and externalType are written for every element, with "void" when the generic type
		// is null.
		_addStringAttribute(element, "type", type);
		String externalTypeName = getExternalTypeName(type, bomSupport);
		_addStringAttribute(
			element,
			"externalType", 
			externalTypeName);
		isTypeClass= isTypeClass(srlClass, type);	
		if (isTypeClass){
			_addBooleanAttribute(element, "isTypeClass", true);
		}

		if (baseTypeContent != null){
			// The base content is cast to NdPromSrlType to read its name, so the innermost type
			// must be an NdPromSrlType; for a plain type the base name and base external type
			// repeat the type.
			baseType = ((NdPromSrlType)baseTypeContent).getName();
			baseTypeSrlClass = getBomClassForType(baseType, bomSupport);
			_addStringAttribute(element, "baseType", baseType); 
			_addStringAttribute(
				element, 
				"baseExternalType", 
				getExternalTypeName(baseType, bomSupport));
		}
		if (srlGenericType instanceof NdPromSrlArray){
			// A fixed array gets isTypeFixedArray and, when its dimension is not -1, a
			// fixedArraySize; any other array gets isTypeArray.
			boolean isFixed = ((NdPromSrlArray)srlGenericType).getFixed();
			if (isFixed){
				_addBooleanAttribute( element, "isTypeFixedArray",true);
				if (((NdPromSrlArray)srlGenericType).getDimension() != -1){
					attrValue = Integer.toString(((NdPromSrlArray)srlGenericType).getDimension());
					_addStringAttribute( element, "fixedArraySize",attrValue);
				}
			}else {
				_addBooleanAttribute( element, "isTypeArray",true);				
			}
			isTypeCollection = true;		
		} else if (srlGenericType instanceof NdPromSrlAssociation){
			_addBooleanAttribute( element, "isTypeAssociation",true);
			isTypeCollection = true;			
		} else if (isTypeEnum(type, bomSupport)) {
			_addBooleanAttribute(element, "isTypeEnum", isTypeEnum = true);		
		
		} else if (srlClass instanceof NdExternalBusinessTermset) {
			_addBooleanAttribute(element, "isTypeTermset", isTypeTermset= true);
		}
		// For collections the class, enumeration and termset flags describe the base type rather
		// than the collection.
		if (isTypeCollection){
			_addBooleanAttribute(element, "isTypeCollection",isTypeCollection);
			isBaseTypeClass = isTypeClass(baseTypeSrlClass, baseType);				
			if (isBaseTypeClass){
				_addBooleanAttribute(element, "isBaseTypeClass",true);
			}
			if (isTypeEnum(baseType, bomSupport)){
				_addBooleanAttribute( element, "isBaseTypeEnum",	isBaseTypeEnum = true);
			} else if (baseTypeSrlClass instanceof NdExternalBusinessTermset){
				_addBooleanAttribute( element,"isBaseTypeTermset", isBaseTypeTermset = true);
			}
			// add nesting level
			if (baseBrackets[0] > 1){
				_addStringAttribute(element, "baseTypeDepth",String.valueOf(baseBrackets[0]));						
			}						
		}
    }
 
}
