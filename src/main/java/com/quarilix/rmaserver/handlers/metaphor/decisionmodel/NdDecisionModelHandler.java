package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.ComparisonQueryInstanceSource;
import com.quarilix.rma.DiffQueryDifferenceHolder;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.editor.NdXmlIntrospectionSupportFactory;
import com.quarilix.rmaserver.handlers.editor.EditorXmlBuilder;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdAbstractInstanceNodeImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalUtil;
import com.quarilix.template.repository.provider.NdPromFunctionalsProvider;
import com.quarilix.template.repository.provider.NdPromSrlClassesProvider;
import com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles client requests related to the Rule Metaphor Decision Model editor.
 * 
 *
 */
public class NdDecisionModelHandler extends NdAbstractActionHandler
{

   // The logger to use for trace statements.
   private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass()
         .getName());

   @Override
   public Document execute(NdActionRequest request) throws NdRmaServerException
   {

      try
      {

         ObjectMapper mapper = new ObjectMapper();
         // Allows empty beans to be serialized without failing.
         mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
         // The current action being serviced.
         NdAction action = request.getAction();
         NdRmaSession rmaSession = getRmaSession(request);
         // The command name.
         String commandName = action.getRequestParameter("commandName");
         // The part of the view ID before the first underscore.
         String currentViewId = action.getViewId().split("_")[0];
         // The view's entry.
         NdRmaEntry entry = rmaSession.getView(currentViewId)
               .getViewEntry();
         // The entry's project.
         NdRmaProject project = entry.getProject();
         // The current Instantiation Element.
         NdInstantiationElement element = NdDecisionModelSupport
               .getCurrentInstantiationElement(action, rmaSession);

         Document resDoc = null;

         try
         {
            // A null commandName makes this switch throw a NullPointerException, which the inner
            // catch records as a response exception like any other failure.
            switch (commandName)
            {
            case "GET_MODEL":
            {

               ObjectNode jsonRes = mapper.createObjectNode();
               boolean isInVisualDiff = Boolean.parseBoolean(action
                     .getRequestParameter("isInVisualDiff"));

               if (isInVisualDiff)
               {

                  String diffId = action
                        .getRequestParameter("diffId");
                  // In diff mode only the difference is returned, with no instance, functionals,
                  // types or templates.
                  jsonRes.set("diff", NdDecisionModelSupport.toJson(
                        getVersionDiffDifference(rmaSession,
                              currentViewId, diffId)));

               }
               else
               {

                  jsonRes.set("instance", NdDecisionModelSupport
                        .toJson(element));
                  jsonRes.set("functionals", mapper.valueToTree(
                        getAvailableFunctionals(project, element)));
                  jsonRes.set("types", mapper.valueToTree(
                        getAllowedTypes(project, element)));

                  // Templates come from the element itself, so they are skipped when no element is
                  // current; the instance, functional and type lookups above still receive the
                  // null element.
                  if (element != null)
                  {

                     jsonRes.set("templates", mapper.convertValue(
                           NdDecisionModelSupport.getTemplates((NdStructuredTemplate) element
                                 .getTemplate()), JsonNode.class));

                  }

               }

               resDoc = toResponseDocument(jsonRes);

               break;

            }
            case "ADD_PART":
            {

               resDoc = toResponseDocument(addPart(element, action));
               // The sync runs after the response JSON was built, so the returned part shows its
               // values from before the sync.
               syncModelElements(element);

               break;

            }
            case "UPDATE_PART":
            {

               resDoc = toResponseDocument(updatePart(element, action));
               syncModelElements(element);

               break;

            }
            case "DELETE_PART":
            {

               resDoc = toResponseDocument(deletePart(element, action));
               syncModelElements(element);

               break;

            }

            // Gets the decision logic introspection object
            // for the selected template property.
            case "GET_NODE_INFO_DECISION_LOGIC":
            {

               NdRmaInstanceFile entryAsRmaInstanceFile = (NdRmaInstanceFile) entry;
               NdRmaInstance instance = entryAsRmaInstanceFile
                     .getInstance();
               NdAbstractInstanceNodeImpl instanceElementNode = (NdAbstractInstanceNodeImpl) instance
                     .lookupInstanceElementNode("0",
                           action.getRequestParameter("nodePath"),
                           false);
               EditorXmlBuilder introspectionAPI = (EditorXmlBuilder) NdXmlIntrospectionSupportFactory
                     .createIntrospectionSupport(rmaSession,
                           action.getViewId());
               introspectionAPI.setInstance(instance);

               Element introspectionObjElement = introspectionAPI
                     .getDocument()
                     .createElement("introspectionObj");

               if (instanceElementNode != null)
               {

                  introspectionAPI.appendExpressionObject(
                        introspectionObjElement, instanceElementNode,
                        -1);
                  // This branch sets the response data directly and leaves resDoc null, so the
                  // null check further down keeps it from being overwritten.
                  action.setResponseData(introspectionObjElement);

               }
               else
               {

                  ObjectNode jsonRes = mapper.createObjectNode();
                  // A missing node is reported as JSON data, not as an exception, so the response
                  // status is still "success".
                  jsonRes.put("error", "NodeDoesNotExist");
                  resDoc = toResponseDocument(jsonRes);

               }

               break;

            }
            case "GET_NODE_INFO_ENCAPSULATION_LOGIC":
            {

               String nodePath = action.getRequestParameter("nodePath");
               ObjectNode jsonRes = mapper.createObjectNode();
               NdAbstractInstanceNodeImpl node = (NdAbstractInstanceNodeImpl) NdDecisionModelSupport
                     .getInstanceElementNode(action, rmaSession,
                           nodePath);

               // With no node at that path the response is an empty JSON object.
               if (node != null)
               {

                  NdValuedInstance elementValue = (NdValuedInstance) node
                        .getInstantantiationElement();
                  jsonRes.put("linkedPath",
                        node.getLinkedPath(elementValue.getValue()));

               }

               resDoc = toResponseDocument(jsonRes);

               break;

            }
            default:
            {

               // An unknown command is recorded as a response exception by the catch below rather
               // than escaping the method.
               throw new NdRmaServerException(
                     "Invalid decision model api command");

            }
            }

         }
         catch (Exception e)
         {

            // Failures inside a command go back to the client through the action rather than being
            // thrown, so the response document is still built below.
            action.addResponseException(e);

         }

         // A response exception from any command suppresses both the data and the success status,
         // so the client sees the recorded exception instead of a partial result.
         if (!action.hasResponseExceptions())
         {

            if (resDoc != null)
            {

               action.setResponseData(resDoc.getDocumentElement());

            }
            action.setResponseStatus("success");

         }

         return action.getDocumentForResponse();

      }
      catch (Exception e)
      {

         // Failures outside the command switch, such as a missing view or session, are only logged
         // and yield a null document.
         logger.warning(e.getMessage());
         return null;

      }

   }

   /**
    * Synchronizes model elements so their values remain consistent with the
    * element itself.
    * 
    * @param element
    *        The current instantiation element
    * @throws NdTemplateException
    *         If an exception occurs while processing the element
    * @throws NdInvalidTemplateException
    *         If an invalid template is encountered
    */
   private void syncModelElements(NdInstantiationElement element)
         throws NdTemplateException, NdInvalidTemplateException
   {

      // Each decision node's hidden class property is rewritten from the node's own unique SRL
      // name and output type, so the two can never disagree after an edit.
      NdInstantiationElement nodes = (NdInstantiationElement) element
            .lookup("decisionNodes");

      if (nodes != null)
      {

         for (NdInstantiationElement node : (NdInstantiationElement[]) nodes
               .getElements())
         {

            String nodeUniqueName = ((NdValuedInstance) node
                  .lookup("uniqueSrlName")).getValue();
            String outputType = ((NdValuedInstance) node
                  .lookup("outputType")).getValue();
            NdStructuredInstance classProp = (NdStructuredInstance) node
                  .lookup("_classProperty");
            NdValuedInstance name = (NdValuedInstance) classProp
                  .lookup("name");
            NdValuedInstance type = (NdValuedInstance) classProp
                  .lookup("type");
            // These lookups assume every decision node carries uniqueSrlName, outputType and
            // _classProperty; a missing one raises a NullPointerException.
            name.setValue(nodeUniqueName);
            type.setValue(outputType);

         }

      }

      NdInstantiationElement services = (NdInstantiationElement) element
            .lookup("decisionServices");

      if (services != null)
      {

         for (NdInstantiationElement service : (NdInstantiationElement[]) services
               .getElements())
         {

            NdDecisionModelSupport.updateDecisionService(element,
                  service);

         }

      }
      // Event rules are built once the nodes and services have been updated; this call runs even
      // when nodes is null.
      NdDecisionModelSupport.createEventRules(element, nodes);

   }

   /**
    * Adds a new decision model part.
    * 
    * @param element
    *        The current Instantiation Element
    * @param action
    *        The current action
    * @return The JSON for the added instantiation element.
    * @throws NdRmaServerException
    *         If an exception occurs while adding the part
    */
   private JsonNode addPart(NdInstantiationElement element,
         NdAction action) throws NdRmaServerException
   {

      ObjectMapper mapper = new ObjectMapper();
      String nodePath = action.getRequestParameter("nodePath");
      String templateName = action.getRequestParameter("templateRef");
      String data = action.getRequestParameter("data");

      try
      {

         NdInstantiationElement createdNode = NdDecisionModelSupport
               .createPart(element, nodePath, templateName, mapper
                     .readValue(data, Map.class));
         ObjectNode jsonRes = mapper.createObjectNode();
         jsonRes.put("uid", createdNode.getUidPath());
         jsonRes.set("addedPart", NdDecisionModelSupport
               .toJson(createdNode));

         return jsonRes;

      }
      catch (NdDecisionModelException | JsonProcessingException e)
      {

         throw new NdRmaServerException(e.getMessage());

      }

   }

   /**
    * Updates the properties of a decision model part.
    * 
    * @param element
    *        The current Instantiation Element
    * @param action
    *        The current action
    * @return The JSON for the updated instantiation element
    * @throws NdRmaServerException
    *         If an exception occurs while updating the part
    */
   private JsonNode updatePart(NdInstantiationElement element,
         NdAction action) throws NdRmaServerException
   {

      ObjectMapper mapper = new ObjectMapper();
      String nodePath = action.getRequestParameter("nodePath");
      String data = action.getRequestParameter("data");

      try
      {

         return NdDecisionModelSupport
               .toJson(NdDecisionModelSupport.updatePart(element,
                     nodePath, mapper.readValue(data, Map.class)));

      }
      catch (JsonProcessingException e)
      {

         throw new NdRmaServerException(e.getMessage());

      }

   }

   /**
    * Deletes a decision model part.
    * 
    * @param element
    *        The current instantiation element
    * @param action
    *        The current action
    * @return JSON indiciting whether or not the action was successful
    */
   private JsonNode deletePart(NdInstantiationElement element,
         NdAction action) throws NdRmaServerException
   {

      ObjectNode res = (new ObjectMapper()).createObjectNode();
      // The flag is set to true only after the delete returns; if deletePart throws, the exception
      // propagates and this object is never returned.
      res.put("deleted", false);
      NdDecisionModelSupport.deletePart(element, action
            .getRequestParameter("nodePath"));
      res.put("deleted", true);

      return res;

   }

   /**
    * Creates a data document from the specified JSON.
    * 
    * @param jsonRes
    *        The JSON to use
    * @return A data document containing the JSON
    */
   private Document toResponseDocument(JsonNode jsonRes)
   {

      String serializedRes = null;

      try
      {

         serializedRes = (new ObjectMapper())
               .writeValueAsString(jsonRes);

      }
      catch (JsonProcessingException e)
      {

         logger.warning(e.getMessage());

      }

      Document resDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element modelDataEl = resDoc.createElement("decision-model-data");
      resDoc.appendChild(modelDataEl);
      // The JSON travels inside a CDATA section under "decision-model-data". If serialization
      // fails, the section is built from a null string.
      modelDataEl.appendChild(resDoc.createCDATASection(serializedRes));

      return resDoc;

   }

   /**
    * Gets a list of available functionals for the current Decision Model
    * element.
    * 
    * @param project
    *        The repository project
    * @param element
    *        The current Instantiation Element
    * @return the list of available functionals
    */
   private List<NdRmaDecisionModelFunctionalResponse> getAvailableFunctionals(
         NdRmaProject project, NdInstantiationElement element)
   {

      NdProviderContext context = ((NdRmaProjectImpl) project)
            .getProjectContext().getTemplateManager()
            .getProviderContext();
      NdPromFunctionalsProvider funcProvider = new NdPromFunctionalsProvider();

      try
      {

         // The arg manager is fetched before setArgs, and the result is discarded.
         funcProvider.getArgManager();
         // Signatures are displayed and functionals sorted case-insensitively; the sort option is
         // passed by its display name.
         funcProvider.setArgs(context, new NdProviderStaticArg[]
         {
               new NdProviderStaticSingleArg("display-signature",
                     String.valueOf(true)),
               new NdProviderStaticSingleArg("sort-option",
                     NdItemSortOption.SORT_CASE_INSENSITIVE
                           .getDisplayName()) });
         NdPromSrlFunctional[] functionals = funcProvider
               .getAllowedFunctionals(context);
         List<NdRmaDecisionModelFunctionalResponse> res = new ArrayList<>();

         for (NdPromSrlFunctional functional : functionals)
         {

            String formattedSignature = NdPromSrlFunctionalUtil
                  .getFunctionalSignature(functional, false);
            String technicalSignature = NdPromSrlFunctionalUtil
                  .getFunctionalSignature(functional, true);
            res.add(new NdRmaDecisionModelFunctionalResponse(
                  formattedSignature, technicalSignature, functional
                        .getType(), functional.getSubType(),
                  "/*Decision Service*/"
                        .equals(functional.getComment())));

         }

         // Filters out the functionals whose names match the
         // Decision Services of the current model.
         List<String> dsNames = getDecisionServiceNames(element);

         // The name is the text of the signature before the first "(", so "calc(int x)" is matched
         // against "calc"; functionals that share a name with one of this model's decision
         // services are left out.
         return res
               .stream()
               .filter(x -> !dsNames.contains(x.getSignature().split(
                     "\\(")[0])).collect(Collectors.toList());

      }
      catch (NdTemplateException e)
      {

         logger.warning(e.getMessage());
         // Any provider failure yields an empty list, so the client receives no functionals
         // instead of an error.
         return Collections.emptyList();

      }

   }

   /**
    * Gets the names of all the Decision Services within the current Decision
    * Model.
    * 
    * @param element
    *        The current instantiation element
    * @return a list containing the names of all Decision Services within the
    *         current Decision Model
    */
   private List<String> getDecisionServiceNames(
         NdInstantiationElement element)
   {

      NdInstantiationElement services = element == null ? null
            : element.lookup("decisionServices");
      List<String> dsNames = new ArrayList<>();

      if (services != null)
      {

         for (NdInstantiationElement service : services
               .getElements())
         {

            // Every decision service is assumed to carry uniqueSrlName.
            String dsName = ((NdValuedInstance) service
                  .lookup("uniqueSrlName")).getValue();
            dsNames.add(dsName);

         }

      }

      return dsNames;

   }

   /**
    * Filters out item types representing outputs of Decision Services.
    * 
    * @param types
    *        The types to filter
    * @param element
    *        The current instantiation element
    * @return The filtered types
    */
   private String[] filterServiceOutputTypes(String[] types,
         NdInstantiationElement element)
   {

      // A service named "Pricing" hides the class type "ServiceOutput_Pricing"; the match is exact
      // and case-sensitive.
      List<String> serviceOutputTypes = getDecisionServiceNames(element)
            .stream().map(y -> "ServiceOutput_" + y)
            .collect(Collectors.toList());

      return Arrays
            .stream(types)
            .filter(x -> !serviceOutputTypes.contains(x))
            .toArray(String[]::new);

   }

   /**
    * Gets all of the types which are applicable to Rule Metaphor requirements.
    * This method combines the types returned by the NdPromSrlClassesProvider
    * and NdPromSrlEnumerations provider, thus ensuring that all relevant
    * types are gathered.
    * 
    * @param project
    *        The repository project
    * @param element
    *        The current Instantiation Element
    * @return All allowed types within the current Decision Model
    */
   private String[] getAllowedTypes(NdRmaProject project,
         NdInstantiationElement element)
   {

      NdProviderContext context = ((NdRmaProjectImpl) project)
            .getProjectContext().getTemplateManager()
            .getProviderContext();
      NdPromSrlClassesProvider classesProviderobj = new NdPromSrlClassesProvider();
      NdPromSrlEnumerationsProvider enumerationsProviderobj = new NdPromSrlEnumerationsProvider();

      try
      {

         String[] allowedEnumerationValues = enumerationsProviderobj
               .getAllowedInstantiationValues(context);
         // Only class types are filtered, and class types come before enumerations in the result.
         String[] allowedClassValues = filterServiceOutputTypes(
               classesProviderobj.getAllowedInstantiationValues(context),
               element);

         return Stream
               .concat(Arrays.stream(allowedClassValues),
                     Arrays.stream(allowedEnumerationValues))
               .toArray(String[]::new);

      }
      catch (NdTemplateException e)
      {

         logger.warning(e.getMessage());
         // A failure in either provider returns no types at all, not just the types from the
         // provider that worked.
         return new String[0];

      }

   }

   /**
    * Gets the difference associated with the specified diff-query ID when in
    * visual comparison mode or version-diff mode.
    * 
    * @param rmaSession
    *        The current RMA session
    * @param currentViewId
    *        The view ID of the comparison query instance
    * @param diffId
    *        The diff ID associated with the comparison query instance
    * @return the difference for the specified diff ID
    */
   private NdPromDiffQueryDifference getVersionDiffDifference(
         NdRmaSession rmaSession, String currentViewId, String diffId)
   {

      NdPromDiffQueryDifference diffQueryObj = null;
      NdRmaView view = rmaSession.getView(currentViewId);

      if (view != null)
      {

         NdRmaEntry entry = view.getViewEntry();

         try
         {

            // A comparison query instance yields its difference from its diff query ID, while any
            // other entry reads the difference stored in the session property.
            if (NdRmaSessionSupport.isQueryInstance(entry))
            {

               NdRmaComparisonQueryInstance queryInstance = (NdRmaComparisonQueryInstance) NdRmaSessionSupport
                     .getEntryAsQueryInstance(entry);
               String diffQueryId = ((ComparisonQueryInstanceSource) queryInstance)
                     .getDiffQueryId();
               diffQueryObj = NdPromDiffQueryUtil
                     .convertIdToDifferenceObject(diffQueryId, diffId);

            }
            else
            {

               Object diffQueryDiff = rmaSession
                     .getSessionProperties()
                     .getSessionProperty(
                           "com.quarilix.rma.compareVersionDiff");

               if (diffQueryDiff instanceof DiffQueryDifferenceHolder)
               {

                  diffQueryObj = ((DiffQueryDifferenceHolder) diffQueryDiff)
                        .getDifference();

               }
               else
               {

                  // The session property holds either a holder or the difference itself; any other
                  // non-null type throws ClassCastException here. A missing property gives null.
                  diffQueryObj = (NdPromDiffQueryDifference) diffQueryDiff;

               }

            }

         }
         catch (NdRMAException e)
         { /* Do nothing; return null. */}

      }

      return diffQueryObj;

   }

}
