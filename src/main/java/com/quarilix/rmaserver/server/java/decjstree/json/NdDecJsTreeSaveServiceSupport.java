/*
 * Turns a JSON tree model (node models, link models and decision-key models) into a leveled
 * decision DAG plus two dictionaries of decision keys. getDAG runs buildDag and then connectLinks.
 * buildDag files node models into action and condition tables, sets their from/to lists, sorts the
 * decision keys by numeric layer index and builds the keys through populateDictionaries. It then
 * adds one DAG level per usable key, creates a node for each model in that layer and records it in
 * builtNodes, which connectLinks reads to add the edges. Most failures are not thrown but appended
 * to a message log read through getLog. All tables and the DAG belong to the instance, so one
 * instance serves one conversion, and setRmaEntry must be called before getDAG for date and
 * value-list lookups to use the entry.
 */
package com.quarilix.rmaserver.server.java.decjstree.json;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDagModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDecisionKeysModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonLinkModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonMetaDataModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonNodeModel;
import com.quarilix.template.metaphor.NdDecisionMetaphorOperationContext;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeGapOverlapUtil;
import com.quarilix.test.NdAssert;
import com.fico.decmethod.SourceLocation;
import com.fico.decmethod.dag.ActionInstantiationElementNode;
import com.fico.decmethod.dag.ActionNode;
import com.fico.decmethod.dag.DAGException;
import com.fico.decmethod.dag.DAGFactory;
import com.fico.decmethod.dag.DAGNode;
import com.fico.decmethod.dag.DoubleLinkedDAGFactory;
import com.fico.decmethod.dag.Level;
import com.fico.decmethod.dag.LeveledDAG;
import com.fico.decmethod.dag.SrlAction;
import com.fico.decmethod.dag.ValueAction;
import com.fico.decmethod.expression.Constant;
import com.fico.decmethod.expression.DateConstant;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.ExpressionException;
import com.fico.decmethod.expression.ExpressionFactory;
import com.fico.decmethod.expression.JsonStringConstant;
import com.fico.decmethod.expression.PropertyVariable;
import com.fico.decmethod.expression.TestCondition;
import com.fico.decmethod.expression.Variable;
import com.fico.decmethod.range.Range;
import com.fico.decmethod.range.RangeFactory;
import com.fico.decmethod.range.StringRange;
import com.fico.decmethod.type.AlphaNumericType;
import com.fico.decmethod.type.BooleanType;
import com.fico.decmethod.type.CategoricalType;
import com.fico.decmethod.type.CategoryType;
import com.fico.decmethod.type.ClassType;
import com.fico.decmethod.type.DateType;
import com.fico.decmethod.type.EnumeratedItemType;
import com.fico.decmethod.type.EnumeratedType;
import com.fico.decmethod.type.IntegerType;
import com.fico.decmethod.type.NullType;
import com.fico.decmethod.type.RealType;
import com.fico.decmethod.type.StringType;
import com.fico.decmethod.type.Type;
import com.fico.decmethod.type.TypeContext;
import com.fico.decmethod.type.TypeException;
import com.fico.decmethod.type.VoidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NdDecJsTreeSaveServiceSupport {

    /**
     * Output DAG, created once in the constructor, filled by buildDag and connectLinks, and
     * returned by getDAG; a second getDAG call would add to this same DAG.
     */
    private LeveledDAG dag;
    private DAGFactory dagFactory;
    private TypeContext typeContext;
    private ExpressionFactory expressionFactory;
    private RangeFactory rangeFactory;
    /**
     * Node models whose isAction flag is set, keyed by node key; buildDag scans them to fill each
     * action level.
     */
    private Hashtable actionModels;
    //keeps track of the layer indices of the action nodes (only!)
    private Hashtable actionLayerIndices;
    /**
     * Non-action node models keyed by node key; linkNodes fills their from/to lists, buildDag
     * scans them per condition layer, and buildStringRangeChecked looks up parents and siblings
     * here.
     */
    private Hashtable nodeModels;
    //builtNodes is a dictionary that maps JSTree node keys to con-actions and DagNodes (SRL nodes)
    private Hashtable builtNodes;
    private NdDecisionMetaphorOperationContext operationContext;
    /**
     * Action DecisionKey to the Type of its variable, filled by populateDictionaries and handed
     * out by getActionDictionary.
     */
    private Hashtable actionDictionary;
    /**
     * Condition DecisionKey to its type; populateDictionaries adds at most one key per
     * implementation variable.
     */
    private Hashtable dictionary;
    /**
     * Error messages appended by logError; these are reported to callers through getLog instead of
     * being thrown.
     */
    private ArrayList log;
    /**
     * Stays null until setRmaEntry is called; isDateType and resolveValueListName pass it to the
     * RMA lookups.
     */
    private NdRmaEntry rmaEntry;
    /**
     * Layer indices of keys typed "string-valuelist", recorded by _getImplVariable while
     * populateDictionaries runs, so every such layer is known before any level or range is built.
     */
    private ArrayList valueListLayers;

    /**
     * Takes the type context and the expression and range factories from the operation context,
     * and starts an empty leveled DAG from a double-linked DAG factory.
     */
    public NdDecJsTreeSaveServiceSupport(NdDecisionMetaphorOperationContext operationContext) {
        this.operationContext = operationContext;
        this.typeContext = operationContext.getTypeContext();
        this.expressionFactory = operationContext.getExpressionFactory();
        this.rangeFactory = operationContext.getRangeFactory();
        dagFactory = new DoubleLinkedDAGFactory();
        dag = dagFactory.newLeveledDAG();

        actionModels = new Hashtable();
        actionLayerIndices = new Hashtable();
        nodeModels = new Hashtable();
        builtNodes = new Hashtable();
        dictionary = new Hashtable();
        actionDictionary = new Hashtable();
        log = new ArrayList();
        this.rmaEntry = null;
        valueListLayers = new ArrayList();
    }

    /**
     * buildDag must run before connectLinks, because links are resolved through the builtNodes
     * table it fills. Any exception from either step stops the work and is logged with its
     * message, or with its class name when the message is null. The DAG is returned in whatever
     * state it reached, so callers should check getLog. actionKeys serve the action layers and
     * conditionKeys the condition layers.
     */
    public LeveledDAG getDAG(NdJsonDagModel model, DecisionKey[] actionKeys, DecisionKey[] conditionKeys) {
        try {
            buildDag(model, actionKeys, conditionKeys);
            connectLinks(model.getLinks());
        } catch (Exception e) {
            logError(NdStrings.formatOne("DAGException", e.getMessage() == null ? e.getClass().getName() : e.getMessage()));
        }
        return dag;

    }

    /**
     * A null array leaves both tables empty. Each model goes to exactly one table by its isAction
     * flag. Action models also record their layer index, and a repeated key replaces the earlier
     * model.
     */
    private void indexNodes(NdJsonNodeModel[] nodes) {
        if (nodes == null) {
            return;
        }
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i].getIsAction()) {
                actionModels.put(nodes[i].getKey(), nodes[i]);
                actionLayerIndices.put(nodes[i].getKey(), nodes[i].getLayerIdx());
            } else {
                nodeModels.put(nodes[i].getKey(), nodes[i]);
            }
        }
    }

    /**
     * Only condition models in nodeModels get from/to lists. In the first pass, the inner loop
     * breaks at the first link that ends at the node, so each "from" array holds zero or one key.
     * The second pass collects every link target, so "to" may hold many keys. links must be
     * non-null here.
     */
    private void linkNodes(NdJsonLinkModel[] links) {
        Enumeration modelKeys = nodeModels.keys();
        //first, add all the "from" links
        while (modelKeys.hasMoreElements()) {
            NdJsonNodeModel node = (NdJsonNodeModel) nodeModels.get(modelKeys.nextElement());
            ArrayList fromList = new ArrayList();
            for (int i = 0; i < links.length; i++) {
                if (links[i].getTo().equals(node.getKey())) {
                    fromList.add(links[i].getFrom());
                    break;
                }
            }
            String[] fromArray = new String[fromList.size()];
            fromList.toArray(fromArray);
            node.setFrom(fromArray);
        }
        //then do the "to"
        modelKeys = nodeModels.keys();
        while (modelKeys.hasMoreElements()) {
            NdJsonNodeModel node = (NdJsonNodeModel) nodeModels.get(modelKeys.nextElement());
            ArrayList toList = new ArrayList();
            for (int i = 0; i < links.length; i++) {
                if (links[i].getFrom().equals(node.getKey())) {
                    toList.add(links[i].getTo());
                }
            }
            String[] toArray = new String[toList.size()];
            toList.toArray(toArray);
            node.setTo(toArray);
        }
    }

    /**
     * Property variables are identified by their qualified name and other variables by their plain
     * name; _getImplVariable compares this against a key model's path.
     */
    private String qualifiedVariableName(Variable variable) {
        String returnString;
        if (variable instanceof PropertyVariable) {
            returnString = ((PropertyVariable) variable).getQualifiedName();
        } else {
            returnString = variable.getName();
        }
        return returnString;
    }

    /**
     * Works out a type name first. For "enum", it takes the type of the action key whose variable
     * name equals the model path; the loop does not break, so the last match wins, and it stays
     * null if nothing matches. For "string-valuelist", it uses "string" and records the layer as a
     * value-list layer. For any other type, it uses the model's type text as given. The path is
     * split on dots, so "applicant.age" becomes ["applicant","age"], and the variable is looked up
     * by type name and path, or by path alone when no type name was found.
     */
    public Variable _getImplVariable(NdJsonDecisionKeysModel model, DecisionKey[] actionKeys) {
        String variableType = null;
        // An enum kind of variable
        if (model.getType().equals("enum")) {
            // Match the variable by its qualified name
            for (int i = 0; i < actionKeys.length; i++) {
                if (qualifiedVariableName(actionKeys[i].getVariable()).equals(model.getPath())) {
                    variableType = actionKeys[i].getType().getName();
                }
            }
        } else if (model.getType().equals("string-valuelist")) {
            variableType = "string";
            if (!this.valueListLayers.contains(model.getLayerIdx())) {
                this.valueListLayers.add(model.getLayerIdx());
            }
        } else {
            variableType = model.getType();
        }
        String[] path = splitPath(model.getPath());
        Variable implementationImplVariable = null;
        if (variableType == null) {
            // With no type name, a single-segment path equal to the void type's name is built from
            // the first action key's type, which requires actionKeys to be non-empty.
            if ((path.length == 1) && operationContext.getVoidType().getName().equals(path[0])) {
                implementationImplVariable = operationContext.getExpressionFactory().getVariable(actionKeys[0].getType(), path[0]);
            } else {
                implementationImplVariable = operationContext.getVariable(path);
            }
        } else {
            implementationImplVariable = operationContext.getVariable(variableType, path);
        }
        return implementationImplVariable;
    }

    /**
     * Builds decision keys for the sorted key models and returns a map from implementation
     * variable to condition DecisionKey. Action-layer keys go into actionDictionary. Condition
     * keys whose layer index does not start with "-" are created in the first pass. The rest are
     * deferred to a second pass, so a variable already keyed by a condition layer keeps that key.
     * For example, layers "2" and "-3" on the same variable share the key named after layer 2's
     * model.
     */
    public Hashtable populateDictionaries(NdJsonDecisionKeysModel[] jstreeKeys, DecisionKey[] actionKeys, DecisionKey[] implKeys) {

        Hashtable implVarsToDecKeys = new Hashtable();
        // A list of the con actions of interest
        ArrayList conditionKeyModelCollection = new ArrayList();
        for (int i = 0; i < jstreeKeys.length; i++) {
            // Ignore the root node
            if (jstreeKeys[i].getName().equals("Start") || "null".equals(jstreeKeys[i].getPath()) || (jstreeKeys[i].getLayerIdx() == null)) {
                continue;
            }
            //process action node differently
            if (actionLayerIndices.contains(jstreeKeys[i].getLayerIdx()) || jstreeKeys[i].getName().equals("Action") || (jstreeKeys[i].getName().equals("__ND_ActionGroupName") && jstreeKeys[i].getDisplayName().equals("Action"))) {
                // create Action decision keys
                Variable implModelVar = _getImplVariable(jstreeKeys[i], actionKeys);
                Type implModelVariableType = implModelVar.getType();

                // Each action-layer key model yields a DecisionKey named after the model, with an
                // empty third argument, mapped to its variable's type.
                DecisionKey dk = operationContext.getExpressionFactory().getDecisionKey(implModelVar, jstreeKeys[i].getName(), "");
                actionDictionary.put(dk, implModelVariableType);
            } else {
                Variable implModelVar = null;
                // Condition variables are resolved against implKeys, so "enum" key models are
                // matched by name against those keys and not against the action keys.
                implModelVar = _getImplVariable(jstreeKeys[i], implKeys);
                //add to the dictionary of con keys, for creating the dag later
                if (isConditionKey(jstreeKeys[i])) { // IsConditionKey
                    // create con keys
                    if (!implVarsToDecKeys.containsKey(implModelVar)) {
                        // Only the first key model seen for a variable creates its DecisionKey and
                        // dictionary entry; later models on the same variable reuse it.
                        DecisionKey decisionKey = operationContext.getExpressionFactory().getDecisionKey(implModelVar, jstreeKeys[i].getName(), "");
                        implVarsToDecKeys.put(implModelVar, decisionKey);
                        dictionary.put(decisionKey, decisionKey.getType());
                    }
                } else {
                    // Add non condition decision key to action conditional list
                    conditionKeyModelCollection.add(jstreeKeys[i]);

                }
            }
        }

        // create con keys
        if (conditionKeyModelCollection.size() > 0) {
            // Deferred negative-layer key models are resolved now and only get a new DecisionKey
            // if no condition layer already covered their variable.
            NdJsonDecisionKeysModel[] actionConditionKeyModels = new NdJsonDecisionKeysModel[conditionKeyModelCollection.size()];
            conditionKeyModelCollection.toArray(actionConditionKeyModels);
            for (int j = 0; j < actionConditionKeyModels.length; j++) {
                Variable implModelVar = _getImplVariable(actionConditionKeyModels[j], implKeys);
                if (!implVarsToDecKeys.containsKey(implModelVar)) {
                    DecisionKey decisionKey = operationContext.getExpressionFactory().getDecisionKey(implModelVar, actionConditionKeyModels[j].getName(), "");
                    implVarsToDecKeys.put(implModelVar, decisionKey);
                    dictionary.put(decisionKey, decisionKey.getType());
                }
            }
        }
        return implVarsToDecKeys;
    }

    /**
     * Indexes and links the node models, then returns early with an empty DAG when there are no
     * decision keys; connectLinks then sees an empty builtNodes and does nothing. Otherwise the
     * keys are sorted, the dictionaries are filled, and each key in layer order adds at most one
     * level and its nodes. Action layers need a condition-style layer index to get a level.
     * Condition layers become either a decision-key level or, for a variable named "null", an SRL
     * test-expression level.
     */
    private void buildDag(NdJsonDagModel dagModel, DecisionKey[] actionKeys, DecisionKey[] conditionKeys)
            throws DAGException, TypeException, ExpressionException {
        indexNodes(dagModel.getNodes());
        linkNodes(dagModel.getLinks());
        NdJsonDecisionKeysModel[] jstreeKeys = dagModel.getDecisionKeys();
        if (jstreeKeys == null) {
            return;
        }
        ArrayList keys = new ArrayList();
        for (int ii = 0; ii < jstreeKeys.length; ii++) {
            keys.add(jstreeKeys[ii]);
        }
        // Sorting is numeric, so "-1", "2", "10" come out in that order, not in string order.
        // toArray writes the sorted order back into jstreeKeys, which both populateDictionaries
        // and the level loop then use.
        Collections.sort(keys, new DecisionKeyLayerComparator());
        keys.toArray(jstreeKeys);
        // Dictionaries populated here along with DecisionKeys
        Hashtable implVarsToDecKeys = populateDictionaries(jstreeKeys, actionKeys, conditionKeys);
        Level[] levels = new Level[jstreeKeys.length];
        // Counts SRL test levels so their generated names stay distinct, e.g.
        // "SrlTestExpression:Check:1" and then "SrlTestExpression:Check:2" for two layers whose
        // key models are named Check.
        int testExpressionCount = 0;
        for (int i = 0; i < levels.length; i++) {
            String name = jstreeKeys[i].getName();
            String displayName = jstreeKeys[i].getDisplayName();
            // Ignore the root node
            if (jstreeKeys[i].getName().equals("Start") || (jstreeKeys[i].getLayerIdx() == null)) {
                continue;
            }
            //process action node differently
            if (actionLayerIndices.contains(jstreeKeys[i].getLayerIdx()) || name.equals("Action") || (name.equals("__ND_ActionGroupName") && "Action".equals(displayName))) {
                // create Action decision key and then branch out
                Variable implModelVar = _getImplVariable(jstreeKeys[i], actionKeys);
                // The action DecisionKey is built again here from the same variable and name that
                // populateDictionaries used for actionDictionary.
                DecisionKey dk = operationContext.getExpressionFactory().getDecisionKey(implModelVar, name, "");
                Type implModelVariableType = implModelVar.getType();
                // Action key models whose layer index starts with "-" add no level and no nodes.
                if (isConditionKey(jstreeKeys[i])) {

                    // Every action model whose layer index equals this key's layer becomes one
                    // node in this level, in Hashtable enumeration order.
                    Level l = dagFactory.newActionLevel(dk, "Action");
                    dag.addLevel(l);
                    Enumeration actionCollectionKeys = actionModels.keys();

                    while (actionCollectionKeys.hasMoreElements()) {
                        NdJsonNodeModel jsTreeModel = (NdJsonNodeModel) actionModels.get(actionCollectionKeys.nextElement());
                        if (jsTreeModel.getLayerIdx().equals(jstreeKeys[i].getLayerIdx())) {
                            String nodeName = jsTreeModel.getName();
                            String type = jstreeKeys[i].getType();
                            // The node name may be replaced. In value-list layers it becomes the
                            // RMA display name for the value, or stays as it is. In enum layers it
                            // becomes the name of the item whose label equals the model's display
                            // name, or null when no label matches.
                            if (type.equals("string-valuelist")) {
                                nodeName = this.resolveValueListName(jsTreeModel.getName(), jsTreeModel.getName(), dk);
                            } else if (type.contentEquals("enum")) {
                                nodeName = resolveEnumName(jsTreeModel.getDisplayName(), dk);
                            }
                            // Metadata decides the value. An expression becomes a JSON string
                            // constant. Otherwise SRL text is wrapped as a JSON object with one
                            // "srl" member, e.g. {"srl":"..."}. Metadata with neither leaves value
                            // null. Without metadata, toConstant converts the node name using the
                            // variable's type.
                            Constant value = null;
                            if (jsTreeModel.getMetaData() != null) {
                                if (jsTreeModel.getMetaData().getExpression() != null) {
                                    value = expressionFactory.getJsonStringConstant(jsTreeModel.getMetaData().getExpression());
                                } else if (jsTreeModel.getMetaData().getSrl() != null) {
                                    try {
                                        JSONObject srlJson = new JSONObject();
                                        srlJson.put("srl", jsTreeModel.getMetaData().getSrl());
                                        value = expressionFactory.getJsonStringConstant(srlJson.toString());
                                    } catch (JSONException ex) {
                                        throw new DAGException(ex.getMessage());
                                    }
                                }
                            } else {
                                value = toConstant(implModelVariableType, nodeName);
                            }
                            // const nodes are usually represented as ActionInstanceElementNode objects
                            // However for cases with a custom template the code should create reference nodes instead
                            if (jstreeKeys[i].getType().equals("custom-template") && !(jsTreeModel.getName().equals(jsTreeModel.getDisplayName()))) {
                                // A custom-template model whose name differs from its display name
                                // becomes a reference node named by the model name. When value is
                                // null and this case does not apply, no node is added and the
                                // model's links are later dropped.
                                ActionInstantiationElementNode node = dagFactory.newReferenceNode(expressionFactory.getStringConstant(jsTreeModel.getName()), dk, null);
                                dag.addNode(l, node);
                                builtNodes.put(jsTreeModel.getKey(), node);
                            } else if (value != null) {

                                // JSON string constants come from metadata and become SRL action
                                // nodes; every other constant becomes a plain value action node.
                                if (value instanceof JsonStringConstant) {
                                    SrlAction nodeAction = dagFactory.newSrlAction(jsTreeModel.getName(), jsTreeModel.getName(), (Constant) value);
                                    ActionNode node = dagFactory.newSrlActionNode(dk, nodeAction);
                                    dag.addNode(l, node);
                                    builtNodes.put(jsTreeModel.getKey(), node);
                                } else {

                                    ValueAction nodeAction = dagFactory.newValueAction(jsTreeModel.getName(), jsTreeModel.getName(), (Constant) value);
                                    ActionNode node = dagFactory.newValueActionNode(dk, nodeAction);

                                    dag.addNode(l, node);
                                    builtNodes.put(jsTreeModel.getKey(), node);
                                }
                            }
                        }
                    }
                }
            } else {
                // create con nodes
                Variable implModelVar = _getImplVariable(jstreeKeys[i], conditionKeys);
                // The variable is resolved the same way as in populateDictionaries, so this finds
                // the key created there; condition key models with a negative layer create no
                // level below.
                DecisionKey implDecisionKey = (DecisionKey) implVarsToDecKeys.get(implModelVar);
                if (isConditionKey(jstreeKeys[i])) { // IsConditionKey

                    String levelName = jstreeKeys[i].getDisplayName();
                    Level level = null;
                    // A variable named "null" marks an SRL test layer. Its level is keyed by a
                    // generated string constant instead of a decision key, and levelName is
                    // replaced by that generated name.
                    if (isNullVariable(implModelVar)) { // srl level

                        levelName = "SrlTestExpression:" + jstreeKeys[i].getName() + ":" + ++testExpressionCount;
                        level = dagFactory.newConditionLevel(expressionFactory.getStringConstant(levelName), levelName);
                    } else {
                        level = dagFactory.newConditionLevel(implDecisionKey, levelName);
                    }

                    dag.addLevel(level);
                    Enumeration conKeys = nodeModels.keys();
                    while (conKeys.hasMoreElements()) {
                        NdJsonNodeModel jsTreeModel = (NdJsonNodeModel) nodeModels.get(conKeys.nextElement());
                        NdJsonMetaDataModel metaData = jsTreeModel.getMetaData();
                        // An otherwise node is one whose metadata sets the default flag; a model
                        // without metadata never counts as otherwise.
                        boolean isOtherWise = metaData == null ? false : metaData.getIsDefault();
                        // If the display name and value match then the otherwise node properly round tripped;
                        // So suppress the useless display name
                        String otherwiseDisplayName = (jsTreeModel.getName().equals(jsTreeModel.getDisplayName()) ? null : jsTreeModel.getName());
                        // The ANY_OTHER_VALUE text also counts as no display name, so such a node
                        // is built as a range node and not as a reference.
                        if (NdDecJSTreeGapOverlapUtil.ANY_OTHER_VALUE.equals(otherwiseDisplayName)) {
                            otherwiseDisplayName = null;
                        }
                        if (jsTreeModel.getLayerIdx().equals(jstreeKeys[i].getLayerIdx())) {
                            // The cases are checked in order. An SRL layer otherwise node, or one
                            // carrying the otherwise binding template name, gets an
                            // ANY_OTHER_VALUE test condition. Any other SRL layer node with a
                            // distinct name becomes a reference node under the level name. A
                            // distinct name on a normal layer also gives a reference node.
                            // Everything else gets a range condition node, and a null range skips
                            // the model entirely, so it never enters builtNodes.
                            Object node = null;
                            //value lists/custom nodes have special processing
                            if (isNullVariable(implModelVar) && (isOtherWise || "__ND_OtherwiseBindingTemplate".equals(otherwiseDisplayName))) { // srl test expression
                                TestCondition test = expressionFactory.getTestCondition(NdDecJSTreeGapOverlapUtil.ANY_OTHER_VALUE, true);
                                node = dagFactory.newConditionNode(expressionFactory.getStringConstant(levelName), test);
                            } else if (isNullVariable(implModelVar) && (otherwiseDisplayName != null) && (otherwiseDisplayName.length() > 0)) { // srl:  ACTION
                                // create a reference node
                                ActionInstantiationElementNode actionNode = dagFactory.newReferenceNode(expressionFactory.getStringConstant(otherwiseDisplayName), expressionFactory.getStringConstant(levelName), (SourceLocation) null);
                                node = actionNode;
                            } else if ((otherwiseDisplayName != null) && (otherwiseDisplayName.length() > 0)) { // action with value list or custom template
                                ActionInstantiationElementNode actionNode = dagFactory.newReferenceNode(expressionFactory.getStringConstant(otherwiseDisplayName), expressionFactory.getStringConstant(levelName), (SourceLocation) null);
                                node = actionNode;
                            } else { // con node
                                Range range = buildRange(jsTreeModel, implDecisionKey);
                                if (range != null) {
                                    node = dagFactory.newConditionNode(jsTreeModel.getName(), implDecisionKey, range);
                                } else {
                                    continue;
                                }
                            }
                            // Every branch produces a DAGNode subtype, so the cast holds;
                            // registering the node under its model key is what lets connectLinks
                            // find it.
                            dag.addNode(level, (DAGNode) node);
                            builtNodes.put(jsTreeModel.getKey(), node);
                        }
                    }
                }
            }
        }
    }

    /**
     * SRL test layers are recognized only by a variable whose name is exactly the text "null".
     */
    private boolean isNullVariable(Variable variable) {
        return variable.getName().equals("null");
    }

    /**
     * A layer index such as "3" marks a condition key and "-1" does not; callers skip key models
     * with no index before calling this.
     */
    private boolean isConditionKey(NdJsonDecisionKeysModel decisionKey) {
        return !(decisionKey.getLayerIdx().startsWith("-"));
    }

    /**
     * Converts a node name to a constant of the variable's type. If parsing throws, the catch
     * falls back to a string constant: an integer type given "12.5" fails Long.parseLong and
     * yields the string "12.5", and a boolean type given "yes" fails parseBoolean the same way.
     * Enumerated types take the item whose name equals the value. Class types and unlisted types
     * become string constants.
     */
    private Constant toConstant(Type type, String value) {
        Constant retVal = null;
        String typeName = "";
        try {
            if (type instanceof IntegerType) {
                typeName = "integer";
                retVal = expressionFactory.getIntegerConstant(Long.parseLong(value));
            } else if (type instanceof RealType) {
                typeName = "real";
                retVal = expressionFactory.getRealConstant(Double.parseDouble(value));
            } else if (type instanceof StringType) {
                typeName = "string";
                retVal = expressionFactory.getStringConstant((String) value);
            } else if (type instanceof BooleanType) {
                typeName = "boolean";
                retVal = expressionFactory.getBooleanConstant(parseBoolean(value));
            } else if (isDateType(type)) {
                typeName = "date";
                retVal = expressionFactory.getDateConstant((String) value);
            } else if (type instanceof EnumeratedType) {
                EnumeratedItemType item = null;
                List itemList = ((EnumeratedType) type).getItems();
                for (int i = 0; i < itemList.size(); i++) {
                    item = (EnumeratedItemType) itemList.get(i);
                    if (item.getName().equals(value)) {
                        break;
                    }
                }
                retVal = (Constant) expressionFactory.getEnumeratedConstant(item);
            } else if (type instanceof ClassType) {
                retVal = (Constant) expressionFactory.getStringConstant((String) value);
            } else {

                retVal = (Constant) expressionFactory.getStringConstant((String) value);
            }
        } catch (Exception ex) {
            retVal = (Constant) expressionFactory.getStringConstant((String) value);
        }
        return retVal;
    }

    /**
     * The words "-infinity" and "infinity" map to Long.MIN_VALUE and Long.MAX_VALUE. Other text is
     * parsed as a double and truncated, and any fractional part is rejected: "2.5" truncates to 2,
     * and because 2.5 > 2 an ExpressionException is thrown; "-2.5" gives -2 and fails the negative
     * check; "3.0" yields 3. Text that is not a number throws NumberFormatException, which
     * buildIntegerRange catches.
     */
    private long parseLongBound(String longStr) throws ExpressionException {
        long longVal = Long.MIN_VALUE;
        if (longStr.equals("-infinity")) {
            longVal = Long.MIN_VALUE;
        } else if (longStr.equals("infinity")) {
            longVal = Long.MAX_VALUE;
        } else {
            Double originalDoubleVal = new Double(longStr);
            longVal = originalDoubleVal.longValue();
            if ((originalDoubleVal > 0) && (originalDoubleVal > longVal)) {
                throw new ExpressionException(NdStrings.formatTwo("TruncatedNumberException", longStr, Long.toString(longVal)));
            }
            if ((originalDoubleVal < 0) && (originalDoubleVal < longVal)) {
                throw new ExpressionException(NdStrings.formatTwo("TruncatedNumberException", longStr, Long.toString(longVal)));
            }
        }
        return longVal;
    }

    /**
     * Chooses a range builder from the type of the decision key. For integer, real and date keys,
     * equality metadata with values gives a categorical range of the raw value strings, a missing
     * bound goes to the boolean/string/enum fallback, and two bounds go to the typed builder with
     * its own fallbacks. Each typed builder returns the type's default range when the node is an
     * otherwise node. Returns null for types not handled below, and buildDag then skips the node.
     */
    private Range buildRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Type t = implModelDecisionKey.getType();
        Range retVal = null;
        Type type = null;
        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        boolean isOtherwise = metaData == null ? false : metaData.getIsDefault();
        boolean isEquality = metaData == null ? false : metaData.getIsEquality();
        char leftBracket;
        char rightBracket;

        if (t instanceof IntegerType) { // integers
            type = typeContext.getIntegerType();
            if (isOtherwise) {
                retVal = buildIntegerRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
            }
            if (isEquality && (jsTreeModelNode.getValues() != null) && (jsTreeModelNode.getValues().length > 0)) {
                //process values as categorical ranges
                List values = new ArrayList();
                for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
                    values.add(jsTreeModelNode.getValues()[i]);
                }
                retVal = _getIntegerEqualityRange(jsTreeModelNode, values);
            } else {
                if ((jsTreeModelNode.getLeftValue() == null)
                        || (jsTreeModelNode.getRightValue() == null)) {
                    retVal = buildFallbackRange(jsTreeModelNode, implModelDecisionKey);
                } else {
                    retVal = buildIntegerRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
                }
            }

        } else if (t instanceof RealType) { //real 

            type = typeContext.getRealType();
            if (isOtherwise) {
                retVal = buildRealRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
            }
            if (isEquality && (jsTreeModelNode.getValues() != null) && (jsTreeModelNode.getValues().length > 0)) {
                //process values as categorical ranges
                List values = new ArrayList();
                for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
                    values.add(jsTreeModelNode.getValues()[i]);
                }
                retVal = _getRealEqualityRange(jsTreeModelNode, values);
            } else {
                if ((jsTreeModelNode.getLeftValue() == null)
                        || (jsTreeModelNode.getRightValue() == null)) {
                    retVal = buildFallbackRange(jsTreeModelNode, implModelDecisionKey);
                } else {
                    retVal = buildRealRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
                }
            }
        } else if ((t instanceof StringType) || (t instanceof ClassType)) { // strings
            type = typeContext.getStringType();
            if (jsTreeModelNode.getValues() != null) {
                retVal = buildStringOrFallbackRange(jsTreeModelNode, implModelDecisionKey);
            } else {
                retVal = buildRangeOrFail(jsTreeModelNode, implModelDecisionKey, NdStrings.formatOne("StringRangeException", describeRangeError(jsTreeModelNode, "string", null)));
            }
        } else if (t instanceof BooleanType) {
            type = typeContext.getBooleanType();
            // Boolean keys without values are read from their bounds in the same way; with values,
            // the first value decides.
            if (jsTreeModelNode.getValues() == null) {
                retVal = buildRangeOrFail(jsTreeModelNode, implModelDecisionKey, NdStrings.formatOne("BooleanRangeException", describeRangeError(jsTreeModelNode, "boolean", null)));
            } else {
                retVal = buildBooleanValuesRange(jsTreeModelNode, implModelDecisionKey);
            }
        } // dates
        else if (isDateType(t)) {
            type = typeContext.getDateType();
            if (isOtherwise) {
                retVal = buildDateRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
            }
            if (isEquality && (jsTreeModelNode.getValues() != null) && (jsTreeModelNode.getValues().length > 0)) {
                //process values as categorical ranges
                List values = new ArrayList();
                for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
                    values.add(jsTreeModelNode.getValues()[i]);
                }
                retVal = _getDateEqualityRange(jsTreeModelNode, values);
            } else {
                if ((jsTreeModelNode.getLeftValue() == null)
                        || (jsTreeModelNode.getRightValue() == null)) {
                    retVal = buildFallbackRange(jsTreeModelNode, implModelDecisionKey);
                } else {
                    retVal = buildDateRangeOrFallback(jsTreeModelNode, implModelDecisionKey);
                }
            }

        } else if (t instanceof CategoryType) {
            // Category keys need a non-null values array; the raw strings become the categorical
            // range.
            List values = new ArrayList();
            for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
                values.add(jsTreeModelNode.getValues()[i]);
            }
            retVal = rangeFactory.getCategoricalRange((CategoricalType) t, values);

        } else if (t instanceof EnumeratedType) {
            type = t;
            retVal = buildEnumOrFallbackRange(jsTreeModelNode, implModelDecisionKey);

        } else if (t instanceof AlphaNumericType) {
            // Alphanumeric ranges use only the two bounds, with brackets from the inclusive flags,
            // e.g. left inclusive and right exclusive give '[' and ')'.
            leftBracket = jsTreeModelNode.getLeftInclusive() ? '[' : '(';
            rightBracket = jsTreeModelNode.getRightInclusive() ? ']' : ')';

            String leftValue = jsTreeModelNode.getLeftValue();
            String rightValue = jsTreeModelNode.getRightValue();

            List values = new ArrayList();
            for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
                values.add(jsTreeModelNode.getValues()[i]);
            }
            type = t;
            retVal = rangeFactory.getAlphaNumericRange((AlphaNumericType) type, leftBracket, expressionFactory.getAlphaNumericConstant((AlphaNumericType) type, leftValue), expressionFactory.getAlphaNumericConstant((AlphaNumericType) type, rightValue), rightBracket);
        } else if (t instanceof ClassType) {
        }
        return retVal;
    }

    /**
     * Tries the bounds as a date, then a real, then an integer range. Only when all three throw is
     * the caller's message logged and null returned. buildIntegerRange can also return null on its
     * own after logging an infinite range.
     */
    private Range buildRangeOrFail(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey, String errorMessage) {

        Range retVal = null;
        try {
            retVal = buildDateRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildRealRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildIntegerRange(jsTreeModelNode, implModelDecisionKey);

                } catch (ExpressionException ex2) {
                    logError(errorMessage);
                }
            }
        }
        return retVal;
    }

    /**
     * For nodes described by values instead of bounds: tries boolean, then string, then
     * enumerated, and logs only the last failure. It expects a non-null values array.
     */
    private Range buildFallbackRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;

        try {
            retVal = buildBooleanRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildStringRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildEnumeratedRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex2) {
                    logError(ex2.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Enumerated reading comes first; any ExpressionException hands the node to the
     * boolean/string/enum fallback.
     */
    private Range buildEnumOrFallbackRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;
        try {
            retVal = buildEnumeratedRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            retVal = buildFallbackRange(jsTreeModelNode, implModelDecisionKey);
        }
        return retVal;
    }

    /**
     * Every value must match an item label for an enumerated range to result. If any value fails,
     * or a list entry is not an item, or the key is not enumerated, the whole node is read as a
     * string set with the sibling check suppressed. For example, with labels Low and High, ["Low"]
     * gives the enumerated range {Low}, while ["Low","Mid"] gives the string range {"Low","Mid"}.
     */
    private Range buildEnumeratedRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) throws ExpressionException {
        Type type = implModelDecisionKey.getType();
        Range retVal = null;
        List valueSet = new ArrayList();
        for (int i = 0; i < jsTreeModelNode.getValues().length; i++) {
            EnumeratedItemType item = null;
            if (type instanceof EnumeratedType) {
                List itemList = ((EnumeratedType) type).getItems();
                int k;
                for (k = 0; k < itemList.size(); k++) {
                    if (itemList.get(k) instanceof EnumeratedItemType) {
                        item = (EnumeratedItemType) itemList.get(k);
                        if (item.getLabel().equals(jsTreeModelNode.getValues()[i])) {
                            break;
                        }
                    } else {
                        retVal = buildStringRangeChecked(jsTreeModelNode, implModelDecisionKey, true);
                        return retVal;
                    }
                }
                // no item with a matching label
                if (k >= itemList.size()) {
                    retVal = buildStringRangeChecked(jsTreeModelNode, implModelDecisionKey, true);
                    return retVal;
                }
                valueSet.add(expressionFactory.getEnumeratedConstant(item));

            } else {
                // doesn't seem to be enumerated range to me, but just in case
                retVal = buildStringRangeChecked(jsTreeModelNode, implModelDecisionKey, true);
                return retVal;
            }
        }
        retVal = rangeFactory.getEnumeratedRange((EnumeratedType) type, valueSet);
        return retVal;
    }

    /**
     * Used for boolean keys that have values: tries boolean, then string, then enumerated, and if
     * all fail logs the message from the boolean attempt.
     */
    private Range buildBooleanValuesRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;
        try {
            retVal = buildBooleanRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildStringRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildEnumeratedRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex2) {
                    logError(ex.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Used for string and class keys that have values: tries string, then boolean, then
     * enumerated, and if all fail logs the message from the string attempt.
     */
    private Range buildStringOrFallbackRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;

        try {
            retVal = buildStringRange(jsTreeModelNode, implModelDecisionKey);

        } catch (ExpressionException ex2) {
            try {
                retVal = buildBooleanRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex) {
                try {
                    retVal = buildEnumeratedRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex1) {
                    logError(ex2.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Only the exact lower-case words match, so "True" or "TRUE" throw.
     */
    private boolean parseBoolean(String value) throws ExpressionException {
        if (value.equals("true")) {
            return true;
        } else if (value.equals("false")) {
            return false;
        } else {
            throw new ExpressionException(NdStrings.getString("BooleanException"));
        }
    }

    /**
     * Only the first value is read. "true" or "false" give a one-value boolean range, "empty"
     * gives the empty boolean range, "universum" gives null, and any other text throws with a
     * split description naming that value.
     */
    private Range buildBooleanRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) throws ExpressionException {
        Range retVal = null;
        String value = jsTreeModelNode.getValues()[0];
        boolean booleanValue = false;
        try {
            booleanValue = parseBoolean(value);
        } catch (ExpressionException ex) {
            if (!value.equals("empty")) {
                throw new ExpressionException(NdStrings.formatOne("BooleanRangeException", describeRangeError(jsTreeModelNode, "boolean", value)));
            }
        }
        if (value.equals("true") || value.equals("false")) {
            // The boolean range takes a source location, so an empty anonymous instance is passed.
            SourceLocation loc = new SourceLocation() {
            };
            retVal = rangeFactory.getBooleanRange(expressionFactory.getBooleanConstant(booleanValue), loc);
        } else if (value.equals("empty")) {
            retVal = rangeFactory.getEmptyBooleanRange();
        } else if (value.equals("universum")) {
        }
        return retVal;
    }

    /**
     * Tries date, then real, then integer bounds; if all fail it logs the date attempt's message
     * and returns null.
     */
    private Range buildDateRangeOrFallback(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;
        try {
            retVal = buildDateRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildRealRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildIntegerRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex2) {
                    logError(ex.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Tries real, then date, then integer bounds; if all fail it logs the real attempt's message
     * and returns null.
     */
    private Range buildRealRangeOrFallback(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;
        try {
            retVal = buildRealRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildDateRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildIntegerRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex2) {
                    logError(ex.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Tries integer, then date, then real bounds. A fractional bound such as "2.5" fails the
     * integer step and moves on. If all fail, it logs the integer attempt's message and returns
     * null.
     */
    private Range buildIntegerRangeOrFallback(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) {
        Range retVal = null;
        try {
            retVal = buildIntegerRange(jsTreeModelNode, implModelDecisionKey);
        } catch (ExpressionException ex) {
            try {
                retVal = buildDateRange(jsTreeModelNode, implModelDecisionKey);
            } catch (ExpressionException ex1) {
                try {
                    retVal = buildRealRange(jsTreeModelNode, implModelDecisionKey);
                } catch (ExpressionException ex2) {
                    logError(ex.getMessage());
                }
            }
        }
        return retVal;
    }

    /**
     * Otherwise nodes get the default date range, whatever their bounds are. Either bound may be
     * "infinity" or "-infinity", which map to the date type's domain maximum and minimum. Any
     * other text is parsed as a date constant. The negation flag from the metadata is passed
     * through.
     */
    private Range buildDateRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey)
            throws ExpressionException {
        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        boolean isOtherwise = metaData == null ? false : metaData.getIsDefault();
        boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        Range retVal = null;
        SourceLocation loc = null;
        if (isOtherwise) {
            return rangeFactory.getDefaultDateRange(loc);
        }

        Type type = typeContext.getDateType();
        char leftBracket;
        char rightBracket;

        leftBracket = jsTreeModelNode.getLeftInclusive() ? '[' : '(';
        rightBracket = jsTreeModelNode.getRightInclusive() ? ']' : ')';

        String leftValue = jsTreeModelNode.getLeftValue();
        String rightValue = jsTreeModelNode.getRightValue();
        DateConstant leftBound;
        DateConstant rightBound;
        // Set just before each parse, so a failed parse reports the literal it was reading in the
        // date error text.
        String badValue = "";
        try {
            if (leftValue.equals("infinity")) {
                leftBound = ((DateType) type).getDomainMax();
            } else if (leftValue.equals("-infinity")) {
                leftBound = ((DateType) type).getDomainMin();
            } else {
                badValue = leftValue;
                leftBound = expressionFactory.getDateConstant(leftValue);
            }

            if (rightValue.equals("infinity")) {
                rightBound = ((DateType) type).getDomainMax();
            } else if (rightValue.equals("-infinity")) {
                rightBound = ((DateType) type).getDomainMin();
            } else {
                badValue = rightValue;
                rightBound = expressionFactory.getDateConstant(rightValue);
            }

            retVal = rangeFactory.getDateRange(leftBracket, leftBound, rightBound, rightBracket, isNegation);

        } catch (ExpressionException ex) {
            String errorLogString = NdStrings.formatOne("DateException", ex.getMessage());
            errorLogString += describeRangeError(jsTreeModelNode, "date", badValue);
            throw new ExpressionException(errorLogString);
        }
        return retVal;
    }

    /**
     * Otherwise nodes get the default real range. Only "-infinity" on the left and "infinity" on
     * the right are read as words; other text goes through the Double constructor. A parse failure
     * is rethrown as ExpressionException so the fallback chains can try another type.
     */
    private Range buildRealRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey)
            throws ExpressionException {
        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        boolean isOtherwise = metaData == null ? false : metaData.getIsDefault();
        boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        Range retVal = null;
        SourceLocation loc = null;
        if (isOtherwise) {
            return rangeFactory.getDefaultRealRange(loc);
        }

        char leftBracket;
        char rightBracket;

        leftBracket = jsTreeModelNode.getLeftInclusive() ? '[' : '(';
        rightBracket = jsTreeModelNode.getRightInclusive() ? ']' : ')';

        double leftValue = 0;
        double rightValue = 0;
        try {
            leftValue = (jsTreeModelNode.getLeftValue().equals("-infinity")) ? Double.NEGATIVE_INFINITY : (new Double(jsTreeModelNode.getLeftValue()).doubleValue());
            rightValue = (jsTreeModelNode.getRightValue().equals("infinity")) ? Double.POSITIVE_INFINITY : (new Double(jsTreeModelNode.getRightValue()).doubleValue());
        } catch (NumberFormatException nfe) {

            // A message longer than 17 characters contributes everything after its first 17
            // characters as the offending text; a shorter one contributes an empty string.
            String offendingString = nfe.getMessage().length() > 17 ? nfe.getMessage().substring(17) : "";
            throw new ExpressionException(NdStrings.formatOne("NumberException", nfe.getMessage()) + describeRangeError(jsTreeModelNode, "real", offendingString));
        }
        retVal = rangeFactory.getRealRange(leftBracket, expressionFactory.getRealConstant(leftValue), expressionFactory.getRealConstant(rightValue), rightBracket, isNegation);

        return retVal;
    }

    /**
     * Otherwise nodes get the default integer range. Bounds are parsed by parseLongBound; a
     * truncation ExpressionException passes straight to the caller. Bounds given in reverse are
     * swapped while the brackets stay where they were, so left "10" and right "5" become 5 to 10.
     */
    private Range buildIntegerRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey)
            throws ExpressionException {
        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        boolean isOtherwise = metaData == null ? false : metaData.getIsDefault();
        boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        Range retVal = null;
        SourceLocation loc = null;
        if (isOtherwise) {
            return rangeFactory.getDefaultIntegerRange(loc);
        }

        Type type = implModelDecisionKey.getType();
        char leftBracket;
        char rightBracket;

        leftBracket = jsTreeModelNode.getLeftInclusive() ? '[' : '(';
        rightBracket = jsTreeModelNode.getRightInclusive() ? ']' : ')';

        long leftValue = 0;
        long rightValue = 0;
        try {
            leftValue = parseLongBound(jsTreeModelNode.getLeftValue());
            rightValue = parseLongBound(jsTreeModelNode.getRightValue());
        } catch (NumberFormatException nfe) {
            String offendingString = nfe.getMessage().length() > 17 ? nfe.getMessage().substring(17) : "";
            throw new ExpressionException(NdStrings.formatOne("NumberException", nfe.getMessage()) + describeRangeError(jsTreeModelNode, "integer", offendingString));
        }
        if (leftValue > rightValue) {
            long tempBound = leftValue;
            leftValue = rightValue;
            rightValue = tempBound;
        }
        // Bounds "-infinity" and "infinity" together cover the whole integer domain. That case is
        // logged and returns null instead of throwing, so no fallback runs and buildDag skips the
        // node.
        if ((leftValue == Long.MIN_VALUE) && (rightValue == Long.MAX_VALUE)) {
            String errorMsg = NdStrings.formatThree("InfiniteRangeException", jsTreeModelNode.getLeftValue(), jsTreeModelNode.getRightValue(), type.getName());
            logError(errorMsg);
            return null;
        }
        retVal = rangeFactory.getIntegerRange(leftBracket, expressionFactory.getIntegerConstant(leftValue), expressionFactory.getIntegerConstant(rightValue), rightBracket, isNegation);
        return retVal;
    }

    /**
     * Non-suppressing form: a string set with no "Any other value" sibling throws.
     */
    private Range buildStringRange(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey) throws ExpressionException {
        return buildStringRangeChecked(jsTreeModelNode, implModelDecisionKey, false);
    }

    /**
     * A node whose only value is "Any other value" gets the default string range. In value-list
     * layers, each value is replaced by its RMA display name or, if there is none, by the node's
     * name, and no sibling check is done. Otherwise the node must have a sibling (any target of
     * its first parent, itself included) whose values contain "Any other value". If not, it throws
     * unless suppressException is set. For example, siblings ["x"] and ["Any other value"] accept
     * {"x"}; without the second sibling the error names 'x'.
     */
    private Range buildStringRangeChecked(NdJsonNodeModel jsTreeModelNode, DecisionKey implModelDecisionKey, boolean suppressException) throws ExpressionException {

        Range retVal = null;
        List valueSet = new ArrayList();
        StringRange range = null;

        if ((jsTreeModelNode.getValues().length == 1) && jsTreeModelNode.getValues()[0].equals("Any other value")) {
            range = rangeFactory.getDefaultStringRange();
        } else {
            String[] nodeValues = null;
            boolean isValueList = false;
            if (this.valueListLayers.contains(jsTreeModelNode.getLayerIdx())) {
                isValueList = true;
                String[] values = jsTreeModelNode.getValues();
                String[] displayNames = new String[values.length];
                for (int i = 0; i < values.length; i++) {
                    displayNames[i] = this.resolveValueListName(jsTreeModelNode.getName(), values[i], implModelDecisionKey);
                }
                nodeValues = displayNames;
            } else {
                nodeValues = jsTreeModelNode.getValues();
            }
            for (int i = 0; i < nodeValues.length; i++) {
                valueSet.add(expressionFactory.getStringConstant(nodeValues[i]));
            }
            boolean isOtherwiseFound = false;
            if (!isValueList) {
                // look for an "Any other value" among the sibling nodes
                NdJsonNodeModel node = (NdJsonNodeModel) nodeModels.get(jsTreeModelNode.getAllFrom()[0]);
                // A parent not found among the condition models, e.g. the root or an action node,
                // leaves no siblings to check.
                String[] from = node == null ? new String[0] : node.getAllTo();
                for (int i = 0; i < from.length; i++) {
                    NdJsonNodeModel toNode = (NdJsonNodeModel) nodeModels.get(from[i]);
                    String[] toNodeValues = toNode.getValues();
                    for (int j = 0; j < toNodeValues.length; j++) {
                        if (toNodeValues[j].equals("Any other value")) {
                            isOtherwiseFound = true;
                        }
                    }
                }
                if (!isOtherwiseFound & !suppressException) {
                    throw new ExpressionException(NdStrings.formatOne("StringRangeException", describeRangeError(jsTreeModelNode, "string", "'" + nodeValues[0] + "'")));
                }
            }
            range = rangeFactory.getStringRange(valueSet);
        }
        retVal = range;

        return retVal;
    }

    /**
     * Numeric and date types use the SplitError text with the given value. String and boolean
     * types use the SplitErrorForNullValues text and, when value is null, substitute the quoted
     * bounds, e.g. 'a' and 'b'. The result always ends with a newline, so other type words give
     * just "\n".
     */
    private String describeRangeError(NdJsonNodeModel jsTreeModelNode, String type, String value) {
        String errorLogString = "";

        if (type.equals("integer") || type.equals("real") || type.equals("date")) {
            errorLogString = NdStrings.formatThree("SplitError", jsTreeModelNode.getName(), value, type);
        } else if (type.equals("string") || type.equals("boolean")) {
            if (value == null) {
                value = "'" + jsTreeModelNode.getLeftValue() + "' and '" + jsTreeModelNode.getRightValue() + "'";
            }
            errorLogString = NdStrings.formatThree("SplitErrorForNullValues", jsTreeModelNode.getName(), value, type);
        }

        errorLogString += "\n";


        return errorLogString;
    }

    /**
     * Null and void types are never dates. A type counts as a date if it is a DateType or if the
     * RMA entry maps its name to the "date" primitive. A lookup error is logged and the answer is
     * false.
     */
    private boolean isDateType(Type type) {
        boolean retVal = false;
        try {
            retVal = !((type instanceof NullType) || (type instanceof VoidType)) && ((type instanceof DateType) || "date".equals(NdRmaServiceSupport.getEquivalentDecJsTreePrimitiveType(rmaEntry, type.getName())));
        } catch (NdRMAException ex) {
            logError(ex.getMessage());
        }
        return retVal;
    }

    /**
     * Must be called before getDAG so that date detection and value-list name lookups in that run
     * use this entry.
     */
    public void setRmaEntry(NdRmaEntry rmaEntry) {
        this.rmaEntry = rmaEntry;
    }

    /**
     * Only property variables are looked up. The object variable's type name, the property name
     * and the value are used to ask for a value-list constraint. A null answer or an RMA error
     * keeps srlNodeName, and so does any variable that is not a property variable.
     */
    private String resolveValueListName(String srlNodeName, String value, DecisionKey key) {
        Variable var = key.getVariable();
        PropertyVariable propertyVariable = null;
        if (var instanceof PropertyVariable) {

            propertyVariable = (PropertyVariable) var;
            // Get the value list properties and look for a match
            String type = propertyVariable.getObjectVariable().getType().getName();
            try {
                String newDisplayName = NdRmaServiceSupport.getSrlValueListConstraint(this.rmaEntry, type, propertyVariable.getName(), value);
                if (newDisplayName == null) {

                    newDisplayName = srlNodeName;
                }
                srlNodeName =
                        newDisplayName;
            } catch (NdRMAException ex) {
                // keep the given node name
            }


        }

        return srlNodeName;
    }

    /**
     * Returns the name of the first enumerated item whose label equals the given name; when the
     * key is not enumerated or no label matches, the result is null.
     */
    private String resolveEnumName(String name, DecisionKey key) {

        String implName = null;
        Type type = key.getType();
        if (type instanceof EnumeratedType) {
            EnumeratedType enumType = (EnumeratedType) type;
            List items = enumType.getItems();
            for (int i = 0; i < items.size(); i++) {
                EnumeratedItemType item = (EnumeratedItemType) items.get(i);
                if (name.equals(item.getLabel())) {
                    return item.getName();
                }
            }
        }
        return implName;

    }

    /**
     * Adds one edge per link whose target was built. A link whose source is the string "100"
     * attaches its target under the DAG root. Any other link also needs a built source, and links
     * involving skipped models are ignored. Edges are added in link order. Nothing happens when
     * there are no links or no built nodes.
     */
    private void connectLinks(NdJsonLinkModel[] links) throws DAGException {
        if ((links == null) || (builtNodes.size() == 0)) {
            return;
        }
        for (int i = 0; i < links.length; i++) {
            if ((builtNodes.get(links[i].getTo()) == null) || (!links[i].getFrom().equals("100") && (builtNodes.get(links[i].getFrom()) == null))) {
                continue;
            }
            if (links[i].getFrom().equals("100")) {
                dag.connectNodes(dag.getRootNode(), (DAGNode) builtNodes.get(links[i].getTo()));
            } else {
                dag.connectNodes((DAGNode) builtNodes.get(links[i].getFrom()), (DAGNode) builtNodes.get(links[i].getTo()));
            }
        }
    }

    /**
     * Live table of condition keys to types, filled during getDAG; read it after that call.
     */
    public Hashtable getDictionary() {
        return dictionary;
    }

    /**
     * Live table of action keys to variable types, filled during getDAG; read it after that call.
     */
    public Hashtable getActionDictionary() {
        return actionDictionary;
    }

    /**
     * Splits on a literal dot, since the regex escapes it, so "a.b.c" gives three segments; a null
     * path fails the assertion first.
     */
    private String[] splitPath(String path) {
        NdAssert.assertNotNull(path);
        return path.split("\\.");
    }

    /**
     * Orders key models by their layer index read as an integer, e.g. "-1" before "2" before "10".
     * An index that is not a number logs an error and compares as equal.
     */
    private class DecisionKeyLayerComparator implements Comparator<NdJsonDecisionKeysModel> {

        @Override
        public int compare(NdJsonDecisionKeysModel decKey1, NdJsonDecisionKeysModel decKey2) {
            int index1;
            int index2;
            try {
                index1 = Integer.parseInt(decKey1.getLayerIdx());
                index2 = Integer.parseInt(decKey2.getLayerIdx());
            } catch (NumberFormatException ex) {
                NdDecJsTreeSaveServiceSupport.this.logError(NdStrings.formatOne("IllegalDecisionKeyIndexFormat", ex.getMessage()));
                return 0;
            }
            return index1 - index2;
        }
    }

    /**
     * Appends to the shared log without throwing, so processing continues after the error.
     */
    private void logError(String message) {
        log.add(message);
    }

    /**
     * Returns the live list, which holds every message logged by all calls so far on this
     * instance.
     */
    public ArrayList getLog() {
        return log;
    }

    /**
     * Builds a categorical integer range from the raw value strings, with the negation flag from
     * the metadata (false without metadata) and a null source location.
     */
    public Range _getIntegerEqualityRange(NdJsonNodeModel jsTreeModelNode, List valueSet) {
        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        final boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        SourceLocation loc = null;
        return (Range) rangeFactory.getCategoricalIntegerRange(valueSet, isNegation, loc);
    }

    /**
     * Same as the integer form, but builds a categorical real range from the raw value strings.
     */
    public Range _getRealEqualityRange(NdJsonNodeModel jsTreeModelNode, List valueSet) {

        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        final boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        SourceLocation loc = null;
        return rangeFactory.getCategoricalRealRange(valueSet, isNegation, loc);
    }

    /**
     * Same as the integer form, but builds a categorical date range from the raw value strings.
     */
    public Range _getDateEqualityRange(NdJsonNodeModel jsTreeModelNode, List valueSet) {

        NdJsonMetaDataModel metaData = jsTreeModelNode.getMetaData();
        final boolean isNegation = metaData == null ? false : metaData.getIsNegated();
        SourceLocation loc = null;
        return (Range) rangeFactory.getCategoricalDateRange(valueSet, isNegation, loc);
    }
}
