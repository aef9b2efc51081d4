/*
 * Static helpers that read and edit a decision model held as a tree of instantiation elements,
 * where named lists such as decisionNodes, inputDataNodes, businessKnowledgeModelNodes and links
 * hold nodes whose fields are looked up by name. Callers add, change and remove nodes through
 * createPart, updatePart and deletePart; the first two derive uniqueSrlName from text.
 * updateDecisionService walks InformationRequirement links back from a service's output decisions
 * to rebuild its input parameters, return type class and return type. Other helpers turn elements
 * and diff results into Jackson JSON, find the model instance behind a session view, and filter
 * links, knowledge model logic and external properties by how nodes are linked.
 */
package com.quarilix.rmaserver.handlers.metaphor.decisionmodel;

import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDecisionModelInstanceUtil;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.InstanceFileContentSource;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

public class NdDecisionModelSupport
{

   /**
    * The class holds only static methods, and the private constructor keeps it from being
    * instantiated.
    */
   private NdDecisionModelSupport()
   {
   }

   /**
    * Maps each child template's IDE name to its reference string, so callers can fetch a template
    * id by a display name such as "Parameter Template". If two child templates share an IDE name,
    * the later one in the array replaces the earlier in the map.
    */
   public static Map<String, String> getTemplates(NdStructuredTemplate template)
   {
      NdTemplate[] templates = template.getTemplates();

      Map<String, String> map = new HashMap<>();
      for (NdTemplate t : templates)
      {
         map.put(t.getIdeName(), t.getReference().toString());
      }

      return map;
   }

   /**
    * Builds a JSON object from an element's direct children, recursing into structured ones.
    * Valued children become pairs keyed by template IDE name. Other children are keyed by their
    * uid path and, unless they are lists, also get a "template" field naming their template. An
    * element with no child array yields an empty object.
    */
   public static JsonNode toJson(NdInstantiationElement element)
   {
      ObjectNode node = new ObjectMapper().createObjectNode();

      NdInstantiationElement[] elements = element.getElements();

      if (elements == null)
      {
         return node;
      }

      for (NdInstantiationElement child : elements)
      {
         String tName = child.getTemplateElement().getIdeName();
         if (child.isValued())
         {
            NdValuedInstance vi = (NdValuedInstance) child;
            node.put(tName, vi.getValue());
         }
         else
         {
            // A child whose uid path contains this marker is left out of the JSON together with
            // its whole subtree.
            if (child.getUidPath().contains("__ENTITY_PROPERTIES__VH__"))
            {
               continue;
            }
            // The cast holds because this overload returns the ObjectNode it created on every
            // path.
            ObjectNode objectNode = (ObjectNode) toJson(child);
            if (!child.isList())
            {
               objectNode.put("template", tName);
            }
            node.set(child.getUidPath(), objectNode);
         }
      }

      return node;
   }

   /**
    * Turns a diff result into a JSON object holding its type and name. A structured difference
    * also gets a "differences" array, filled by recursing into each sub difference, so the JSON
    * nests as deeply as the diff does.
    */
   public static JsonNode toJson(NdPromDiffQueryDifference difference)
   {
      ObjectMapper objectMapper = new ObjectMapper();

      ObjectNode obj = objectMapper.createObjectNode();
      obj.put("diffType", difference.getDifferenceType());
      obj.put("name", difference.getName());

      if (difference instanceof NdPromDiffQueryStructuredDifference)
      {
         NdPromDiffQueryDifference[] differences = ((NdPromDiffQueryStructuredDifference) difference).getDifferences();
         ArrayNode node = objectMapper.createArrayNode();
         for (NdPromDiffQueryDifference difference1 : differences)
         {
            node.add(toJson(difference1));
         }

         obj.set("differences", node);
      }

      return obj;
   }

   /**
    * Adds a new element of the given template to the list at listName under ie and sets the given
    * values on it. Template errors come back as NdDecisionModelException carrying only the
    * message. The caller's map is changed in place when uniqueSrlName is added.
    */
   public static NdInstantiationElement createPart(NdInstantiationElement ie, String listName, String templateName, Map<String, String> values)
         throws NdDecisionModelException
   {
      try
      {
         // Knowledge model nodes keep whatever uniqueSrlName the caller passed; for any other list
         // a supplied uniqueSrlName is overwritten by the converted text when text is present.
         if (values.containsKey("text") && !listName.startsWith("businessKnowledgeModelNodes"))
         {
            values.put("uniqueSrlName", NdRmaDecisionModelInstanceUtil.convertToValidSrlName(values.get("text")));
         }
         return addInstance(ie, listName, templateName, values);
      }
      catch (NdTemplateException | NdInvalidTemplateException e)
      {
         throw new NdDecisionModelException(e.getMessage());
      }
   }

   /**
    * Sets each entry of values on the element at path and returns that element, applying the same
    * uniqueSrlName rule as createPart, here tested on the path. The element at path must be a
    * structured instance, and the map is modified in place.
    */
   public static NdInstantiationElement updatePart(NdInstantiationElement ie, String path, Map<String, String> values)
   {
      if (values.containsKey("text") && !path.startsWith("businessKnowledgeModelNodes"))
      {
         values.put("uniqueSrlName", NdRmaDecisionModelInstanceUtil.convertToValidSrlName(values.get("text")));
      }
      return updatePartValues(ie, path, values);
   }

   /**
    * The path must resolve to an element that has a parent, since the element is removed through
    * that parent.
    */
   public static void deletePart(NdInstantiationElement root, String path)
   {
      removePart(root, path);
   }

   /**
    * Empties the element by removing each child it lists. It is used to clear a service's return
    * type class and input parameters before they are rebuilt or reset.
    */
   private static void removeAllChildren(NdInstantiationElement structuredInstance)
   {
      NdInstantiationElement[] elements = structuredInstance.getElements();

      for (int i = 0; i < elements.length; i++)
      {
         structuredInstance.removeChild(elements[i]);
      }
   }

   private static void removePart(NdInstantiationElement root, String path)
   {
      NdInstantiationElement element = root.lookup(path);

      element.getParent().removeChild(element);
   }

   private static NdInstantiationElement updatePartValues(NdInstantiationElement root, String path, Map<String, String> values)
   {
      NdStructuredInstance ie = (NdStructuredInstance) root.lookup(path);
      // Each key names a child of the element; values are set in the map's iteration order.
      values.forEach((key, value) -> ie.setValue(key, value));

      return ie;
   }

   /**
    * Creates a structured instance for templateId and resolves its template element against the
    * list's own template. It then appends the instance to the list at listPath, and only after
    * that initializes all values and applies the given ones. values may be null, which leaves only
    * the initialized defaults.
    */
   private static NdInstantiationElement addInstance(NdInstantiationElement root, String listPath, String templateId, Map<String, String> values)
         throws NdTemplateException, NdInvalidTemplateException
   {
      NdInstantiationList list = (NdInstantiationList) root.lookup(listPath);
      NdTemplate template = list.getTemplate();
      // The reference is built through the list template's manager, so templateId must be a string
      // that manager's reference factory accepts, such as a value returned by getTemplates.
      NdRepositoryItemReference itemReference = template.getManager().getReferenceFactory().createRepositoryItemReference(templateId);
      NdStructuredInstance element = new NdStructuredInstance(itemReference);
      element.setTemplateElement(itemReference.lookupTemplate(template));
      list.addElement(element);
      element.initializeAllValues(true);

      if (values != null)
      {
         for (Map.Entry<String, String> entry : values.entrySet())
         {
            element.setValue(entry.getKey(), entry.getValue());
         }
      }
      return element;
   }

   /**
    * Puts a decision service back in its no-output state: output names cleared, return type void,
    * execution logic empty and the input parameter list emptied.
    */
   private static void resetDecisionOutput(NdInstantiationElement root)
   {
      root.setValue("outputDecision", "");
      root.setValue("_outputDecisionName", "");
      root.setValue("_returnType", "void");
      root.setValue("_executionLogic", "");
      NdInstantiationElement inputParamsList = root.lookup("_inputParameters");
      removeAllChildren(inputParamsList);
   }

   /**
    * Recomputes a decision service's derived fields from its comma-separated outputDecision ids.
    * Each id is matched in decisionNodes, and InformationRequirement links reaching those
    * decisions, directly or through other decisions, supply the input parameters. With no ids the
    * service is reset. One distinct output name makes that decision's outputType the return type.
    * Several names add a return type class with one property per name and set the return type to
    * ServiceOutput_ plus the service's uniqueSrlName, e.g. outputs named A and B on service svc
    * give ServiceOutput_svc.
    */
   public static void updateDecisionService(NdInstantiationElement root, NdInstantiationElement service)
         throws NdTemplateException, NdInvalidTemplateException
   {
      // The return type class is cleared on every call, so properties from an earlier output set
      // never remain, even when the new set needs no class.
      NdInstantiationElement returnTypeClass = service.lookup("_returnTypeClass");
      removeAllChildren(returnTypeClass);

      String outputDecision = ((NdValuedInstance) service.lookup("outputDecision")).getValue();
      String serviceName = ((NdValuedInstance) service.lookup("uniqueSrlName")).getValue();

      NdInstantiationElement[] outputDecNodes = null;
      if (outputDecision != null && !outputDecision.isEmpty())
      {
         // Ids are used exactly as split on commas, with no trimming, so each must match a node id
         // character for character.
         String[] oDNodes = outputDecision.split(",");
         outputDecNodes = new NdInstantiationElement[oDNodes.length];

         for (int i = 0; i < oDNodes.length; i++)
         {
            String id = oDNodes[i];
            // An id with no matching decision leaves a null slot, which the loop below skips.
            outputDecNodes[i] = findNodeById(root, id, "decisionNodes");
         }
         List<NdInstantiationElement> links = findRequiredLinks(root, oDNodes);
         // Input parameters are rebuilt only when at least one id is given; the empty case is
         // handled by the reset below.
         rebuildInputParameters(root, service, links, "_inputParameters");
      }
      Map<String, String> dMap = new HashMap<>();

      // With no output ids the service is reset, and the method returns before _outputDecisionName
      // and _returnType are written below.
      if (outputDecNodes == null)
      {
         resetDecisionOutput(service);
         return;
      }

      // lk keeps one slot per id in input order. The slot for an unmatched id stays null, and
      // String.join writes it as the text null.
      String[] lk = new String[outputDecNodes.length];
      for (int i = 0; i < outputDecNodes.length; i++)
      {
         if (outputDecNodes[i] != null)
         {
            String dName = ((NdValuedInstance) outputDecNodes[i].lookup("uniqueSrlName")).getValue();
            lk[i] = dName;
            String outputType = ((NdValuedInstance) outputDecNodes[i].lookup("outputType")).getValue();
            // The map is keyed by name, so a later decision with the same uniqueSrlName replaces
            // the earlier one's output type.
            dMap.put(dName, outputType);
         }
      }

      // The check counts distinct names, not ids. Two outputs with the same name collapse into one
      // map entry, so no class is built, and the return type follows that same count.
      if (dMap.size() > 1)
      {
         Map<String, String> ref = getTemplates((NdStructuredTemplate) root.getTemplate());
         // The new class is added under the service and filled with one property per distinct
         // output name and its type.
         NdInstantiationElement element = addInstance(service, "_returnTypeClass", ref.get("Service Return Type Template"), null);
         addProperties(root, element, dMap);
      }

      service.setValue("_outputDecisionName", String.join(",", lk));

      // If every id was unmatched, dMap is empty and neither branch runs, so _returnType keeps its
      // previous value.
      if (dMap.size() > 1)
      {
         service.setValue("_returnType", "ServiceOutput_" + serviceName);
      }
      else if (dMap.size() == 1)
      {
         service.setValue("_returnType", dMap.values().iterator().next());
      }
   }

   /**
    * Adds one entry to the parent's properties list for each map entry, with name set to the key
    * and type to the value, using the model's Properties Template. Any exception is printed, and
    * the entries not yet added are skipped.
    */
   private static void addProperties(NdInstantiationElement root, NdInstantiationElement parent, Map<String, String> properties)
   {
      try
      {
         Map<String, String> template = getTemplates((NdStructuredTemplate) root.getTemplate());
         for (Map.Entry<String, String> entry : properties.entrySet())
         {

            Map<String, String> p = new HashMap<>();

            p.put("name", entry.getKey());
            p.put("type", entry.getValue());
            addInstance(parent, "properties", template.get("Properties Template"), p);
         }

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   private static List<NdInstantiationElement> findRequiredLinks(NdInstantiationElement root, String[] startingNodesIds)
   {
      List<NdInstantiationElement> links = new ArrayList<>();
      // A model without a links list yields no links, so the result is empty.
      NdInstantiationElement linkList = root.lookup("links");
      if (linkList != null)
      {
         for (NdInstantiationElement element : linkList.getElements())
         {
            String linkType = ((NdValuedInstance) element.lookup("type")).getValue();
            if ("InformationRequirement".equals(linkType))
            {
               links.add(element);
            }
         }
      }

      Set<String> ids = new HashSet<>();
      for (int i = 0; i < startingNodesIds.length; i++)
      {
         ids.add(startingNodesIds[i]);
         Stack<String> s = new Stack<>();
         s.push(startingNodesIds[i]);

         // find connected decisions
         while (!s.isEmpty())
         {
            String parentId = s.pop();
            for (NdInstantiationElement link : links)
            {
               String toNode = ((NdValuedInstance) link.lookup("toNode")).getValue();
               // Matching here ignores case, while findNodeById and the final filter compare ids
               // exactly.
               if (toNode.equalsIgnoreCase(parentId))
               {
                  String fromNode = ((NdValuedInstance) link.lookup("fromNode")).getValue();
                  // Only decision nodes are walked further; a link from input data or any other
                  // node ends the walk on that branch.
                  NdInstantiationElement decisionNode = findNodeById(root, fromNode, "decisionNodes");
                  if (decisionNode != null)
                  {
                     // Only ids not seen before are pushed, so a cycle among decisions ends.
                     if (ids.add(fromNode))
                     {
                        s.add(fromNode);
                     }
                  }
               }
            }
         }
      }

      links = links.stream().filter(l -> ids.contains(((NdValuedInstance) l.lookup("toNode")).getValue())).collect(Collectors.toList());

      return links;
   }

   /**
    * Replaces the service's list named parameterName with one parameter per input data node found
    * at the fromNode end of the given links. Each parameter takes that node's uniqueSrlName as its
    * name and the node's type as its type. Links starting at decisions find no input data node and
    * add nothing. Two inputs sharing a name yield one parameter carrying the later type.
    */
   private static void rebuildInputParameters(NdInstantiationElement root, NdInstantiationElement service, java.util.List<NdInstantiationElement> links,
         String parameterName) throws NdTemplateException, NdInvalidTemplateException
   {
      Map<String, String> inputDataNames = new HashMap<>();
      for (NdInstantiationElement link : links)
      {
         String inputNodeId = ((NdValuedInstance) link.lookup("fromNode")).getValue();
         NdInstantiationElement inputDataNode = findNodeById(root, inputNodeId, "inputDataNodes");
         if (inputDataNode != null)
         {
            String name = ((NdValuedInstance) inputDataNode.lookup("uniqueSrlName")).getValue();
            String type = ((NdValuedInstance) inputDataNode.lookup("type")).getValue();
            inputDataNames.put(name, type);
         }
      }
      // The list is removed and created anew, so the service ends with a fresh list that may be
      // empty.
      service.removeElement(parameterName);
      service.create(parameterName);

      Map<String, String> inputParamTemplate = getTemplates((NdStructuredTemplate) root.getTemplate());

      for (Map.Entry<String, String> entry : inputDataNames.entrySet())
      {
         Map<String, String> inputMap = new HashMap<>();
         inputMap.put("name", entry.getKey());
         inputMap.put("type", entry.getValue());

         addInstance(service, parameterName, inputParamTemplate.get("Parameter Template"), inputMap);

      }

   }

   /**
    * Returns the first element of the named list whose id equals id exactly, or null. The list
    * itself must exist under root.
    */
   private static NdInstantiationElement findNodeById(NdInstantiationElement root, String id, String list)
   {
      NdInstantiationElement nodes = root.lookup(list);
      for (NdInstantiationElement n : nodes.getElements())
      {
         String nId = ((NdValuedInstance) n.lookup("id")).getValue();
         if (id.equals(nId))
         {
            return n;
         }
      }
      return null;
   }

   /**
    * Rebuilds the decision service's decisionEventRules list with one rule per child of entities,
    * in the children's order. Each rule's propertyName is that child's uniqueSrlName. The rule
    * template comes from the service's own template, not the model's.
    */
   public static void createEventRules(NdInstantiationElement decisionService, NdInstantiationElement entities)
         throws NdTemplateException, NdInvalidTemplateException
   {
      List<String> entityNames = new ArrayList<>();
      for (NdInstantiationElement ent : entities.getElements())
      {
         entityNames.add(((NdValuedInstance) ent.lookup("uniqueSrlName")).getValue());
      }

      decisionService.removeElement("decisionEventRules");
      decisionService.create("decisionEventRules");
      Map<String, String> template = getTemplates((NdStructuredTemplate) decisionService.getTemplate());

      for (String name : entityNames)
      {
         Map<String, String> p = new HashMap<>();
         p.put("propertyName", name);
         addInstance(decisionService, "decisionEventRules", template.get("Decision Event Rule Template"), p);
      }

   }

   /**
    * Returns the links whose type equals type exactly, or an empty, unmodifiable list when the
    * model has no links list.
    */
   public static List<NdInstantiationElement> getLinksOfType(String type, NdInstantiationElement root)
   {
      NdInstantiationElement links = root.lookup("links");

      if (links != null)
      {
         return Arrays.stream(links.getElements()).filter(l -> type.equals(((NdValuedInstance) l.lookup("type")).getValue())).collect(Collectors.toList());
      }

      return Collections.emptyList();
   }

   /**
    * When nodePath points at a decision's decisionLogic, returns the non-empty encapsulatedLogic
    * values of the knowledge model nodes linked to that decision by KnowledgeRequirement links, in
    * businessKnowledgeModelNodes order. The decision is found by the path's first dot-separated
    * segment, e.g. decisionNodes[2] from decisionNodes[2].decisionLogic. Returns null when there
    * is no instance, the path is not decision logic, or the decision has no id. Returns an empty
    * list when no node qualifies.
    */
   public static List<String> getConnectedBKMFunction(NdAction action, NdRmaSession session) throws NdRmaServerException
   {
      String nodePath = action.getRequestParameter("nodePath");
      NdInstantiationElement rootElement = getCurrentInstantiationElement(action, session);

      if (rootElement != null && nodePath != null && isDecisionLogicNode(nodePath))
      {
         NdInstantiationElement nodeElement = (NdInstantiationElement) rootElement.lookup(nodePath.split("\\.")[0]);
         NdValuedInstance id = (NdValuedInstance) nodeElement.lookup("id");

         if (id == null)
         {
            return null;
         }

         String nodeId = id.getValue();

         List<String> fromIds = NdDecisionModelSupport.getLinksOfType("KnowledgeRequirement", rootElement).stream()
               .filter(l -> ((NdValuedInstance) l.lookup("toNode")).getValue().equalsIgnoreCase(nodeId)).collect(Collectors.toList()).stream()
               .map(e -> ((NdValuedInstance) e.lookup("fromNode")).getValue()).collect(Collectors.toList());

         NdInstantiationElement bkList = rootElement.lookup("businessKnowledgeModelNodes");
         List<NdInstantiationElement> fromBKM = new ArrayList<>();
         for (NdInstantiationElement bkm : bkList.getElements())
         {
            String bkmId = ((NdValuedInstance) bkm.lookup("id")).getValue();
            if (fromIds.contains(bkmId))
            {
               fromBKM.add(bkm);
            }
         }

         List<String> encapsulatedLogics = new ArrayList<>();
         for (NdInstantiationElement nie : fromBKM)
         {
            String encapsulatedLogic = ((NdValuedInstance) nie.lookup("encapsulatedLogic")).getValue();
            if (encapsulatedLogic != null && !encapsulatedLogic.isEmpty())
            {
               encapsulatedLogics.add(encapsulatedLogic);
            }
         }

         return encapsulatedLogics;
      }

      return null;
   }

   /**
    * Returns the prom instance the view entry already holds; if it holds none, loads one from the
    * entry's instance. A load failure is swallowed and null is returned, which
    * getConnectedBKMFunction treats as having no instance.
    */
   public static NdInstantiationElement getCurrentInstantiationElement(NdAction action, NdRmaSession session)
   {
      NdRmaEntry entry = session.getView(action.getViewId()).getViewEntry();
      NdPromInstance instance = ((InstanceFileContentSource) entry).getPromInstance();
      if (instance == null)
      {
         NdRmaInstance rmaInstance = ((NdRmaInstanceFile) entry).getInstance();

         try
         {
            return (NdInstantiationElement) ((EntryInstanceProvider) rmaInstance).loadPromInstance();
         }
         catch (NdRMAException e)
         {
            // ignore
         }
      }
      return instance;
   }

   /**
    * Unlike getCurrentInstantiationElement, this requires the entry to be an instance file and
    * lets lookup failures propagate as NdRMAException.
    */
   public static NdInstanceElementNode getInstanceElementNode(NdAction action, NdRmaSession session, String path) throws NdRMAException
   {
      NdRmaEntry entry = session.getView(action.getViewId()).getViewEntry();
      NdRmaInstance rmaInstance = ((NdRmaInstanceFile) entry).getInstance();
      return (NdInstanceElementNode) rmaInstance.lookupInstanceElementNode("0", path, false);
   }

   /**
    * Seeds a new decision model by adding two views, Definitions then DRD-1, to its views list
    * from the JSON literals below. Both go through createPart, so each also gets a uniqueSrlName
    * derived from its text. Parse and template errors become NdRmaServerException.
    */
   public static void initInstance(NdRmaInstance instance) throws NdRmaServerException, NdRMAException
   {
      NdPromInstance ie = (NdPromInstance) ((EntryInstanceProvider) instance).loadPromInstance();

      ObjectMapper objectMapper = new ObjectMapper();

      String start = "{\"id\":\"Definitions\",\"text\":\"Graph\",\"description\":\"\"}";
      String drd = "{\"id\":\"DRD-1\",\"text\":\"DRD-1\",\"description\":\"\"}";
      String listName = "views";
      String templateId = "Rc1M1COHvQeYjgTsuRNKvNrISSG" + "." + "View Template";
      try
      {
         // Jackson reads each literal as a plain map. Every value in these literals is a string,
         // so the raw Map fits Map<String, String>.
         Map<String, String> s = objectMapper.readValue(start, Map.class);
         Map<String, String> d = objectMapper.readValue(drd, Map.class);
         createPart(ie, listName, templateId, s);
         createPart(ie, listName, templateId, d);
      }
      catch (NdDecisionModelException | JsonProcessingException e)
      {
         throw new NdRmaServerException(e.getMessage());
      }

   }

   /**
    * Resolves uid as an absolute location in the project and returns the item's storage content
    * when it is an instantiation element. An empty or null uid, any other entry kind, or a lookup
    * error gives null.
    */
   private static NdInstantiationElement lookupInstanceElement(NdPromProject project, String uid)
   {
      if (uid != null && uid.length() > 0)
      {
         try
         {
            NdPromEntry entry = project.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(uid));
            if (entry instanceof NdPromItem)
            {
               NdPromItem item = (NdPromItem) entry;
               NdPromItemStorageContent storageContent = item.getItemStorageContent();
               if (storageContent instanceof NdInstantiationElement)
               {
                  return (NdInstantiationElement) storageContent;
               }
            }
         }
         catch (NdRomException e)
         {
            // ignore
         }
      }
      return null;
   }

   /**
    * Builds InformationObject_ plus the uniqueInstanceName of the instance at locationUid, or null
    * when the instance or that field is missing. Example: a uniqueInstanceName of Loan gives
    * InformationObject_Loan.
    */
   private static String getInformationObjectName(NdPromProject project, String locationUid)
   {
      String uniqueInstanceName = getUniqueInstanceName(lookupInstanceElement(project, locationUid));
      return uniqueInstanceName != null ? "InformationObject_" + uniqueInstanceName : null;
   }

   /**
    * Scans only direct children for one whose template IDE name is uniqueInstanceName and returns
    * the first match's value.
    */
   private static String getUniqueInstanceName(NdInstantiationElement definitionElement)
   {
      if (definitionElement == null)
      {
         return null;
      }
      for (NdInstantiationElement child : definitionElement.getElements())
      {
         if (child.getTemplateElement().getIdeName().equals("uniqueInstanceName"))
         {
            return ((NdValuedInstance) child).getValue();
         }
      }
      return null;
   }

   /**
    * True for paths such as decisionNodes[3].decisionLogic; null and any other shape give false.
    * Only the prefix and suffix are checked, not what lies between them.
    */
   public static boolean isDecisionLogicNode(String path)
   {
      if (path != null)
      {
         return path.startsWith("decisionNodes[") && path.endsWith("].decisionLogic");
      }
      return false;
   }

   /**
    * Picks the first entity tree node whose entity name equals the information object name of the
    * instance at dynamicInstanceLocationUid. Returns null when that name can't be built or no node
    * matches.
    */
   public static NdPromSrlEntitiesProvider.EntityTreeNode findGlobalObjectForCurrentDecisionModel(NdPromProject project, String dynamicInstanceLocationUid,
         NdPromSrlEntitiesProvider.EntityTreeNode[] entityTreeNodes)
   {
      String informationObjectName = getInformationObjectName(project, dynamicInstanceLocationUid);
      return informationObjectName != null ?
            Arrays.stream(entityTreeNodes).filter(n -> n.getEntityName().equals(informationObjectName)).findFirst().orElse(null) :
            null;
   }

   /**
    * Returns the decision and input data nodes that feed decisionNode directly through
    * InformationRequirement links, comparing ids exactly. Unlike findRequiredLinks, it does not
    * follow links further upstream. Decisions come before input data in the result.
    */
   private static List<NdInstantiationElement> findInformationRequirementNodes(NdInstantiationElement model, NdInstantiationElement decisionNode)
   {
      String decisionNodeUid = ((NdValuedInstance) decisionNode.lookup("id")).getValue();
      List<NdInstantiationElement> links = getLinksOfType("InformationRequirement", model);

      Set<String> linkedToIds = new HashSet<>();
      for (NdInstantiationElement link : links)
      {
         String toNode = ((NdValuedInstance) link.lookup("toNode")).getValue();
         if (decisionNodeUid.equals(toNode))
         {
            String fromNode = ((NdValuedInstance) link.lookup("fromNode")).getValue();
            linkedToIds.add(fromNode);
         }
      }

      NdInstantiationElement decisionNodes = (NdInstantiationElement) model.lookup("decisionNodes");
      NdInstantiationElement inputDataNodes = (NdInstantiationElement) model.lookup("inputDataNodes");

      List<NdInstantiationElement> allNodes = new ArrayList<>(Arrays.asList(decisionNodes.getElements()));
      allNodes.addAll(Arrays.asList(inputDataNodes.getElements()));

      return allNodes.stream().filter(n -> linkedToIds.contains(((NdValuedInstance) n.lookup("id")).getValue())).collect(Collectors.toList());
   }

   /**
    * Keeps only the external properties whose name equals the uniqueSrlName of a node that
    * directly feeds the decision owning this logic. The decision is one parent up from
    * decisionNodeIe and the model three up, so decisionNodeIe must sit under a decision node
    * inside the model's decisionNodes list.
    */
   public static NdExternalProperty[] findAllowedClassPropsInDecisionLogic(NdInstantiationElement decisionNodeIe, NdExternalProperty[] properties)
   {
      NdInstantiationElement decisionModel = (NdInstantiationElement) decisionNodeIe.getParent().getParent().getParent();
      NdInstantiationElement decisionNode = (NdInstantiationElement) decisionNodeIe.getParent();

      List<NdInstantiationElement> informationRequirementNodes = findInformationRequirementNodes(decisionModel, decisionNode);

      List<String> allowedPropertyNames = informationRequirementNodes.stream().map(e -> ((NdValuedInstance) e.lookup("uniqueSrlName")).getValue())
            .collect(Collectors.toList());

      return Arrays.stream(properties).filter(p -> allowedPropertyNames.contains(p.getName())).toArray(NdExternalProperty[]::new);
   }

   /**
    * True for named objects under a parent ending in _InformationRequirements whose type starts
    * with InformationObject_, the same prefix getInformationObjectName builds.
    */
   public static boolean isDecisionModelInternalEntity(NdMetaphorEntityPickerPropertyNodeDescriptor node)
   {
      return "named-object".equals(node.getNodeType()) &&
            node.getParentName().endsWith("_InformationRequirements") &&
            node.getTypeName().startsWith("InformationObject_");
   }
}
