package com.quarilix.rmaserver.server.java.decjstree.json;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.handlers.expressionbuilder.ExpressionBuilderHelper;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonActionModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDagModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonDecisionKeysModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonErrorModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonLevelModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonLinkModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonMetaDataModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonNodeModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonRangeModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonSingleRangeModel;
import com.quarilix.rmaserver.server.java.decjstree.json.model.NdJsonVariableModel;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.decjstree.NdDecJSTreeTypeModfied;
import com.quarilix.template.metaphor.decjstree.DecJsTreeInstanceModel;
import com.quarilix.template.metaphor.decjstree.DecJsTreeModelHolder;
import com.quarilix.template.metaphor.expressionbuilder.ExpressionValidator;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.decmethod.Attribute;
import com.fico.decmethod.dag.Action;
import com.fico.decmethod.dag.ActionLevel;
import com.fico.decmethod.dag.ActionNode;
import com.fico.decmethod.dag.ConditionNode;
import com.fico.decmethod.dag.DAGException;
import com.fico.decmethod.dag.DAGNode;
import com.fico.decmethod.dag.Level;
import com.fico.decmethod.dag.LeveledDAG;
import com.fico.decmethod.dag.RangeConditionLevel;
import com.fico.decmethod.dag.RangeConditionNode;
import com.fico.decmethod.dag.SrlAction;
import com.fico.decmethod.dag.SrlActionNode;
import com.fico.decmethod.dag.TestConditionLevel;
import com.fico.decmethod.dag.TestConditionNode;
import com.fico.decmethod.dag.TestInstantiationElementNode;
import com.fico.decmethod.dag.ValueAction;
import com.fico.decmethod.dag.ValueActionNode;
import com.fico.decmethod.expression.AlphaNumericConstant;
import com.fico.decmethod.expression.BooleanConstant;
import com.fico.decmethod.expression.CategoryConstant;
import com.fico.decmethod.expression.Constant;
import com.fico.decmethod.expression.DateConstant;
import com.fico.decmethod.expression.DecisionKey;
import com.fico.decmethod.expression.EnumeratedConstant;
import com.fico.decmethod.expression.IntegerConstant;
import com.fico.decmethod.expression.JsonStringConstant;
import com.fico.decmethod.expression.PropertyVariable;
import com.fico.decmethod.expression.RealConstant;
import com.fico.decmethod.expression.StringConstant;
import com.fico.decmethod.expression.Variable;
import com.fico.decmethod.range.AlphaNumericRange;
import com.fico.decmethod.range.BooleanRange;
import com.fico.decmethod.range.CategoricalDateRangeImpl;
import com.fico.decmethod.range.CategoricalIntegerRangeImpl;
import com.fico.decmethod.range.CategoricalRange;
import com.fico.decmethod.range.CategoricalRealRangeImpl;
import com.fico.decmethod.range.DateRange;
import com.fico.decmethod.range.EnumeratedRange;
import com.fico.decmethod.range.IntegerRange;
import com.fico.decmethod.range.MultiRange;
import com.fico.decmethod.range.Range;
import com.fico.decmethod.range.RealRange;
import com.fico.decmethod.range.SingleRange;
import com.fico.decmethod.range.StringRange;
import com.fico.decmethod.type.AlphaNumericType;
import com.fico.decmethod.type.BooleanType;
import com.fico.decmethod.type.CategoricalType;
import com.fico.decmethod.type.DateType;
import com.fico.decmethod.type.EnumeratedItemType;
import com.fico.decmethod.type.EnumeratedType;
import com.fico.decmethod.type.IntegerType;
import com.fico.decmethod.type.RealType;
import com.fico.decmethod.type.StringType;
import com.fico.decmethod.type.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a leveled DAG of a decision tree into JSON models.
 */
public class NdDecJsTreeLoadServiceSupport {
	/** One past the highest level id seen while creating decision keys. */
	private long nextLayerId = -1;

	/** Synthetic DecJsTree key reserved for the Start node. */
	private final String rootKey = "100";

	/** Reserved display and technical name for the Start node. */
	private final String startName = "Start";

	/** Reserved tree label for the Start node. */
	private final String startLabel = "Start";

	/** Reserved technical name for the action decision key. */
	private final String actionName = "Action";

	/** Counts generated action ids. */
	private long nextActionId = 1;

	/** Cached variable type identifier remembered for actions. */
	private String actionType;

	/**
	 * Maps variable models to decision keys.
	 */
	private Hashtable variableKeys = new Hashtable();

	/**
	 * Maps variables to value lists discovered during conversion.
	 */
	private Hashtable valueListsByVariable = new Hashtable();

	/**
	 * Maps DecJsTree node keys to decision variables.
	 */
	private Hashtable variablesByNodeKey = new Hashtable();

	/**
	 * Maps DecJsTree node keys to levels.
	 */
	private Hashtable levelsByNodeKey = new Hashtable();

	/**
	 * Maps DAG level ids to decision key layer ids.
	 */
	private Hashtable levelIdMap = new Hashtable();

	/**
	 * Stores condition group names by level id.
	 */
	private Hashtable levelNames = new Hashtable();

	/**
	 * Source RMA entry containing the instance.
	 */
	private NdRmaEntry rmaEntry;

	/**
	 * Source model node path.
	 */
	private String nodePath;

	/**
	 * Levels of the stored tree model, loaded on first use.
	 */
	private Level[] cachedLevels;

	/**
	 * Layer indexes already assigned.
	 */
	private ArrayList usedLayerIdx = new ArrayList();

	/** Collects warnings for the converter caller. */
	private ArrayList logMessages = new ArrayList();

	/**
	 * Keeps variables whose errors should mark all occurrences.
	 */
	private ArrayList erroredVariables = new ArrayList();

	private boolean loaded = false;

	/** Output model being populated during conversion. */
	private NdJsonDagModel dagModel;

	/** DecJsTree instance model loaded by loadModels. */
	private DecJsTreeInstanceModel decJsTreeModel;

	/** Identifies an instance with an instantiation list. */
	private boolean customTemplate;

	/** Condition group labels by group name. */
	private Hashtable conditionGroupLabels;

	/** Missing decision key error. */
	public final String DECKEY_MISSING = "2";

	/** Decision key constraints modified error. */
	public final String DECKEY_CONSTRAINTS_MODIFIED = "3";

	/** Decision key type modified error. */
	public final String DECKEY_TYPE_MODIFIED = "4";

	/** Action type mismatch error. */
	public final String ACTION_TYPE_MODIFIED = "5";

	/** Missing node value error. */
	public final String NODE_VALUE_MISSING = "26";

	/** Invalid node value error. */
	public final String NODE_VALUE_INVALID = "27";

	/** Invalid action value error. */
	public final String NODE_ACTION_VALUE_INVALID = "28";

	/** Label of the default range. */
	public final String ANY_OTHER_VALUE = "Any other value";

	/** Node attribute holding the instance reference. */
	public final String INSTANCE_REF = "instanceRef";

	/**
	 * Type used for instances with an instantiation list.
	 */
	public static final String CUSTOM_TYPE = "custom-template";

	/** Migrated action condition group name. */
	public final String ACTION_CG_TEMPLATE = "CG_ACTN___ND_ActionGroupName_Migrated";

	/** Action condition group name. */
	public final String ACTION_CG_NAME = "__ND_ActionGroupName";

	/** Display name of the otherwise node. */
	public final String OTHERWISE_NAME = "otherwise";

	private final String noValue = null;

	private final BoundParser integerParser = new IntegerBoundParser();

	private final BoundParser realParser = new RealBoundParser();

	private final String integerType = "integer";

	private final String realType = "real";

	private final String dateType = "date";

	private final String timeType = "time";

	private final String timestampType = "timestamp";

	private final String durationType = "duration";

	private final String moneyType = "money";

	private final String booleanType = "boolean";

	private final String stringType = "string";

	private final String nullType = "null";

	private final String voidType = "void";

	private final String specialType = "special";

	/**
	 * Converts a leveled DAG into the JSON DAG model.
	 *
	 * @param dag leveled DAG
	 *
	 * @return json dag model for jstree
	 */
	public NdJsonDagModel getJSON(LeveledDAG dag) {
		// Must run first: it sets customTemplate, the instance model and conditionGroupLabels,
		// which createNodeModels and createDecisionKeys read.
		loadModels();

		NdJsonDagModel decJSTreeModel = new NdJsonDagModel();
		// Stored in the field before any key is created, because getValueList and
		// allNodesHaveValues look nodes up through dagModel.getNodes().
		dagModel = decJSTreeModel;

		// Levels come before nodes: createLevelModels fills variablesByNodeKey, levelsByNodeKey
		// and variableKeys, which checkNodeErrors reads for every non-root node.
		decJSTreeModel.setLevels(createLevelModels(dag));
		// Node conversion fills levelNames and erroredVariables, so it must precede
		// createDecisionKeys, which reads both for key names and level errors.
		decJSTreeModel.setNodes(createNodeModels(dag));
		decJSTreeModel.setLinks(createLinks(decJSTreeModel.getNodes()));
		// Creating the keys also fills valueListsByVariable through getValueList, which
		// createActions needs later.
		decJSTreeModel.setDecisionKeys(createDecisionKeys(decJSTreeModel));
		decJSTreeModel.setVariables(getVariables(decJSTreeModel));
		// Runs before mergeUnusedKeys, so only used keys get their layer id as layer index; unused
		// keys keep the negative index they were given.
		assignLayers(decJSTreeModel);
		decJSTreeModel.setActions(createActions(decJSTreeModel, dag));
		// Also adds DECKEY_TYPE_MODIFIED errors to unused keys, which is why it has to run before
		// markDuplicates and removeMissingKeys, as both scan the merged key array.
		mergeUnusedKeys(decJSTreeModel, dag);
		decJSTreeModel.setActionType(customTemplate ? CUSTOM_TYPE : actionType);
		// Needs numeric layer indexes on the keys; a key whose index cannot be parsed is skipped.
		markDuplicates(decJSTreeModel, dag);
		dedupeDisplayNames(decJSTreeModel);
		// Runs last, so keys dropped here still took part in duplicate marking and display name
		// numbering.
		removeMissingKeys(decJSTreeModel, dag);

		return decJSTreeModel;
	}

	/**
	 * Converts a single node
	 * @param dag used to gather connectivity information
	 * @param n node to convert
	 * @return json version of the node
	 */
	private NdJsonNodeModel createNodeModel(LeveledDAG dag, DAGNode n){

		NdJsonNodeModel bn = new NdJsonNodeModel();

		// Node ids are shifted into the DecJsTree key space; see nodeKey.
		bn.setKey(nodeKey(n.getId()));

		bn.setName(n.getName());

		// Falls back to level "0" when the node is in no level.
		bn.setLevel(findLevelIndex(dag, n));

		NdJsonMetaDataModel metaData = new NdJsonMetaDataModel();
		String name = null;
		Constant c = null;
		if(n instanceof ValueActionNode){
			bn.setIsAction(true);
			bn.setName(n.getName());
			// Only the first action constant of the node is used.
			c = getActionConstants((ActionNode)n)[0];
			DecisionKey key = ((ValueActionNode) n).getDecisionKey();
		}
		else if(n instanceof SrlActionNode){
			bn.setIsAction(true);
			bn.setName(n.getName());
			c = getActionConstants((ActionNode)n)[0];
			String expression = ((JsonStringConstant) c).getValue();
			JSONObject jsonObject;
			boolean isSRLExpression = true;

			// The constant is either a JSON object carrying an "srl" field or a plain expression.
			// When it does not parse, or has no "srl" entry (get throws JSONException), the whole
			// text is kept as the expression.
			try {
				jsonObject = new JSONObject(expression);
				if (jsonObject.get("srl") != null) {
					expression =  (String) jsonObject.get("srl");
					metaData.setSrl(expression);
					isSRLExpression = false;
				}
			} catch (JSONException e) {
			}

			if (isSRLExpression) {
				metaData.setExpression(expression);
			}
			bn.setMetaData(metaData);

			DecisionKey dk = ((SrlActionNode) n).getDecisionKey();
		   	// An instance reference replaces the node name, and the resolved SRL becomes the
		   	// display name.
		   	Attribute attr = n.getAttribute(INSTANCE_REF);
			if (attr != null) {
				name = (String) attr.getValue();
				String srl = resolveSrl(name);
				bn.setName(name);
				bn.setDisplayName(srl);
			}
		   }
		else if (n instanceof RangeConditionNode){
			DecisionKey dk = ((RangeConditionNode) n).getDecisionKey();
			Range r = ((RangeConditionNode) n).getRange();
			NdJsonRangeModel range = createRangeModel(r);
			// Left and right bounds are copied onto the node only when the range has exactly one
			// bin.
			if(r instanceof SingleRange && range != null && range.getBins() != null){
				if(range.getBins().length == 1){
					NdJsonSingleRangeModel  bin = range.getBins()[0];
					bn.setLeftValue(bin.getLeftBound());
					bn.setLeftInclusive(!bin.getLeftOpen());
					bn.setRightValue(bin.getRightBound());
					bn.setRightInclusive(!bin.getRightOpen());
				}
			}
			// createRangeModel returns null only for a null range, so the range is assumed here.
			String[] values = range.getList();
			// A string key with a single explicit value that differs from the node name takes the
			// node name as its value, unless the variable has a display value list. The default
			// "Any other value" node is left alone.
			if (dk.getType().getName().equals(stringType) && !ANY_OTHER_VALUE.equals( n.getName())
					&& values != null && values.length == 1) {
				if (!n.getName().equals(values[0])) {
					Variable v = dk.getVariable();
					if (!hasDisplayValueList(v)) {
						values[0] = n.getName();
					}
				}
			}
			// When the key type and the range type differ and the range gave no values, a string
			// or enumerated key falls back to the node name as its only value.
			if(!dk.getType().equals(r.getType())){
				boolean stringError = true;
				// fall back to the node name when the range gave no values
				if ((dk.getType().getName().equals(stringType) || dk.getType().isEnumerated() ) && values == null) {
					values = new String[]{n.getName()};
				}
			}
			bn.setValues(values);
		   	Attribute attr = n.getAttribute(INSTANCE_REF);
			if (attr != null) {
				name = (String) attr.getValue();
				String srl = resolveSrl(name);
				bn.setName(name);
				bn.setDisplayName(srl);
			}
			metaData.setIsDefault(r.isDefault());
			metaData.setIsNegated(r.isNegated());
			// Categorical integer, real and date ranges list exact values, so they are flagged as
			// equality tests.
			if (r instanceof CategoricalIntegerRangeImpl || r instanceof CategoricalRealRangeImpl
					|| r instanceof CategoricalDateRangeImpl) {
				metaData.setIsEquality(true);
			} else {
				metaData.setIsEquality(false);
			}
			bn.setMetaData(metaData);
		}
		else if (n instanceof TestConditionNode){
		   	Attribute attr = n.getAttribute(INSTANCE_REF);
			if (attr != null) {
				name = (String) attr.getValue();
				String srl = resolveSrl(name);
				bn.setName(name);
				bn.setDisplayName(srl);
			}
			// The otherwise branch overrides any instance-reference name with the fixed binding
			// template name and the "otherwise" label.
			boolean isOtherwise = ((TestConditionNode) n).getTestCondition().isDefault();
			if (isOtherwise) {
				bn.setName("__ND_OtherwiseBindingTemplate");
				bn.setDisplayName(OTHERWISE_NAME);
			} 
			metaData.setIsDefault(isOtherwise);
			bn.setMetaData(metaData);
		}
		else if (n instanceof TestInstantiationElementNode){
		   	Attribute attr = n.getAttribute(INSTANCE_REF);
			if (attr != null) {
				name = (String) attr.getValue();
				String srl = resolveSrl(name);
				bn.setName(name);
				bn.setDisplayName(srl);
			}
		}

		// Successor and predecessor ids go through nodeKey, so links match the keys set on the
		// nodes.
		String[] to = new String[dag.getNodeSuccessorsCount(n)];
		for(int i = 0; i < to.length; i++){
			to[i] = nodeKey(dag.getNodeSuccessor(n, i).getId());
		}
		bn.setTo(to);

		String[] from = new String[dag.getNodePredecessorsCount(n)];
		for(int i = 0; i < from.length; i++){
			from[i] = nodeKey(dag.getNodePredecessor(n, i).getId());
		}
		bn.setFrom(from);

		// The root node has no level entry in levelsByNodeKey, so it is skipped; every other node
		// must have one, or lm would be null.
		if(!n.isRootNode()){
			NdJsonVariableModel vm = (NdJsonVariableModel)variablesByNodeKey.get(bn.getKey());
			NdJsonLevelModel lm = (NdJsonLevelModel)levelsByNodeKey.get(bn.getKey());
			// The first node seen on a level decides the level's condition group name. The
			// migrated action group name is mapped to the plain action group name.
			if(levelNames.get(lm.getId()) == null){
					String name1 = this.decJsTreeModel.getGroupName(name);
					if (ACTION_CG_TEMPLATE.equals(name1)) {
						name1 = ACTION_CG_NAME;
					}
					if (name1 != null) {
						levelNames.put(lm.getId(), name1);
					}
			}
			
			NdJsonErrorModel[] errors = checkNodeErrors(bn, vm, lm, n);
			bn.setErrors(errors);
		}

		return bn;
	}

	/**
	 * Wraps the checked exception so it can pass through code paths that do not declare
	 * NdRMAException.
	 */
	private String resolveSrl(String name) {
		String result = "";
		try {
			result = NdRmaServiceSupport.resolveJstreeNodeSrl(rmaEntry, name, nodePath);
		} catch (NdRMAException e) {
			throw new NdWrappedRuntimeException(e);
		}
		return result;
	}

	/**
	 * Reports whether a binding type fits a variable type. Equal names match, a real variable
	 * accepts an integer binding and a string variable accepts a null binding. A null variable
	 * type never matches.
	 */
	private boolean typesCompatible(String rows, String cols) {
		if (rows == null) {
			return false;
		}
		return rows.equals(cols) || (realType.equals(rows) && integerType.equals(cols) ||
			   (stringType.equals(rows) && nullType.equals(cols)));
	}

		/**
		 * Checks to see if name of node set to constraints are assigned correctly.
		 *
		 * @param node NdJsonNodeModel - node whose name and constraints are checked
		 * @param variable NdJsonVariableModel of DecisionKey associated with this node
		 * @param level NdJsonLevelModel to which this node's DecisionKey belongs
		 * @param n the dag node
		 *
		 * @return errors to activate on node in jstree
		 */
		private NdJsonErrorModel[] checkNodeErrors(NdJsonNodeModel node, NdJsonVariableModel variable, NdJsonLevelModel level, DAGNode n){
			// Test condition nodes carry no value to validate.
			if (n instanceof TestConditionNode) {
				return null;
			}

			boolean unusedError = false;
			boolean typeMismatch = false;
			Variable v = ((DecisionKey)variableKeys.get(variable)).getVariable();
			String varTypeName = variable.getType();

			// Only condition nodes get the enum and string value checks below; action and root
			// nodes skip them.
			if (n.isActionNode() || n.isRootNode()) {
				unusedError = false;
			} else {
				unusedError = true;
			}

			// An action expression is converted to SRL with the instance key and validated. An
			// invalid one flags the level as ACTION_TYPE_MODIFIED and returns at once.
			if (n.isActionNode() && node.getMetaData() != null && node.getMetaData().getExpression() != null) {
				String expression = node.getMetaData().getExpression();
				String instanceKey = null;
				try {
					instanceKey = ((EntryInstanceProvider)((NdRmaInstanceFile)rmaEntry).getInstance()).getInstanceKey();
				} catch (NdRMAException e) {
					 throw new NdWrappedRuntimeException(e);
				}
				expression = ExpressionBuilderHelper.convertExpressionToSrl(rmaEntry.getProject(), expression, instanceKey);
				if (ExpressionValidator.isInvalid(expression)) {
					level.setError(ACTION_TYPE_MODIFIED);
					return errorArray(NODE_ACTION_VALUE_INVALID);
				}
			}
			// A void variable on a level already marked missing reports no node error, since the
			// level error covers it.
			if (voidType.equals(v.getName()) && DECKEY_MISSING.equals(level.getError())) {
				return null;
			}
			// Every value of the node must be a defined item label. If one is not, an item
			// labelled like the node name becomes the node's only value; otherwise the variable is
			// marked errored.
			if(varTypeName.equals("enum") && unusedError){
				List items;
				if(v != null) items = ((EnumeratedType)v.getType()).getItems();
				else items = new ArrayList();

				String nodeValue = node.getName();
				String[] values = new String[]{nodeValue};
				if(node.getValues() != null){
					values = node.getValues();
				}

				boolean[] valueDefined = new boolean[values.length];

				EnumeratedItemType match = null;
				for(int i = 0; i < items.size(); i++){
					EnumeratedItemType item = (EnumeratedItemType)items.get(i);
					for(int j = 0; j < values.length; j++){
						if(item.getLabel().equals(values[j]) && item.isDefined()){
							valueDefined[j] = true;
						}else{
							if(item.getLabel().equals(node.getName())){
								match = item;
							}
						}
					}
				}

				boolean exists = true;
				for(int i = 0; i < valueDefined.length; i++){
					if(!valueDefined[i]){
						exists = false;
						break;
					}
				}

				if(!exists){
					if(match != null){
						node.setValues(new String[]{match.getLabel()});
						return null;
					}else{
						addErroredVariable(variable);
						return errorArray(NODE_VALUE_MISSING);
					}
				}

				return null;
			}else if(varTypeName.equals("string") && unusedError){
				String[] displayValues = null;
				try{
					if(v instanceof PropertyVariable){
						Type t = ((PropertyVariable)v).getObjectVariable().getType();
						if(t != null) displayValues = NdRmaServiceSupport.getDisplayValueListConstraints(rmaEntry, t.getName(), v.getName());
					}
				}catch(NdRMAException ex){}

				if(displayValues != null){
					String nodeDisplayValue = node.getName();
					String[] values = new String[]{nodeDisplayValue};
					if (n.isActionNode()) {
						values = toDisplayValues(getActionValues((ActionNode)n), node);
					}

					if(node.getValues() != null){
						values = toDisplayValues(node.getValues(), node);
						node.setValues(values);
					}
					boolean[] valueDefined = new boolean[values.length];
					for(int i = 0; i < values.length; i++){
						for(int j = 0; j < displayValues.length; j++){
							if(values[i] != null && values[i].equals(displayValues[j])){
								valueDefined[i] = true;
								break;
							}
						}
					}

					boolean exists = true;
					for(int i = 0; i < valueDefined.length; i++){
						if(!valueDefined[i]){
							exists = false;
							break;
						}
					}

					if(exists){
						node.setName(joinValues(values));
					}

					if(!exists){
						addErroredVariable(variable);
						return errorArray(NODE_VALUE_MISSING);
					}
					return null;
				}else{
					// Without a display value list, a string variable bound to a non-string range
					// flags the level as DECKEY_TYPE_MODIFIED.
					if(n instanceof RangeConditionNode){
						Range r = ((RangeConditionNode)n).getRange();
						if(!(r instanceof StringRange)){
							level.setError(DECKEY_TYPE_MODIFIED);
						}
					}
				}
				return null;
			}else{
				if(n instanceof RangeConditionNode){
					Range r = ((RangeConditionNode) n).getRange();
					String bindType = null;
					Type bindingType = r.getType();
					if (bindingType != null) {
						bindType = bindingType.getName();
					}

					// Date ranges are compared as "date" whatever name their type reports.
					if (r instanceof DateRange) {
						bindType = dateType;
					}

					// Some type differences are tolerated: a real range against an integer
					// variable when both bounds are integer-like (for example 1.0 to 5.0), and an
					// integer range against a real variable.
					if (varTypeName != null && !varTypeName.equals(bindType)) {
						typeMismatch = true;
						if (r instanceof RealRange && integerType.equals(varTypeName)) {
							RealRange realRange = (RealRange)r;
							if (isIntegerLike(realRange.getLeftBound()) && isIntegerLike(realRange.getRightBound())) {
								typeMismatch = false;
							}
						} else if (r instanceof IntegerRange && realType.equals(varTypeName)) {
							typeMismatch = false;
						}
					}
				} else {
					// Non-range nodes check each action child that records a modified type; the
					// first invalid value returns NODE_ACTION_VALUE_INVALID and flags the level.
					List childern = n.getChildren();
					for (int i = 0; childern != null && (i < childern.size()); ++i) {
						Object o = childern.get(i);
						if (o instanceof NdDecJSTreeTypeModfied) {
							NdDecJSTreeTypeModfied modenhancer = (NdDecJSTreeTypeModfied)o;
							ValueAction action = (ValueAction)o;
							Constant value = action.getValue();
							if (isValueInvalid(n, varTypeName, modenhancer.getTypeName(), value, null)) {
								level.setError(ACTION_TYPE_MODIFIED);
								return errorArray(NODE_ACTION_VALUE_INVALID);
							}
						}
					}
				}
				if (typeMismatch) {
					level.setError(DECKEY_TYPE_MODIFIED);
				}
				return null;
			}
		}

		/**
		 * Check the node bindings type compatibility with the variable.
		 *
		 * @param n DAGNode - node to check that action is assigned correct value
		 * @param varTypeName type name of the variable
		 * @param bindingTypeName value action type name
		 * @param value value action value
		 * @param value2 second value, checked when not null
		 * @return true if the node value is invalid
		 */
		private boolean isValueInvalid(DAGNode n, String varTypeName, String bindingTypeName, Constant value, Constant value2) {
			// Checks only when the types differ, except that integer variables are always checked.
			// "special" bindings always pass.
			boolean valueError = false;
			if ((varTypeName != null && !varTypeName.equals(bindingTypeName))
                || integerType.equals(varTypeName)) {

				if (specialType.equals(bindingTypeName)) {
					return false;
				}
				
				// JSON string values are judged only by type compatibility.
				if (value instanceof JsonStringConstant) {
					valueError = false;
					if (!typesCompatible(varTypeName, bindingTypeName)) {
						valueError = true;
					}
				} else if (dateType.equals(varTypeName)) {
	                // A date variable bound to a different type is always an error.
	                valueError = true;
				} else if (integerType.equals(varTypeName)) {
	                // the value must be integer-like and match the number in the node name

					if (isIntegerLike(value) && (value2 == null || isIntegerLike(value2))) {
						// A string constant must also equal the number in the node name; for
						// example value "7" under node "7" passes, under node "8" it fails.
						valueError = !nameMatchesConstant(n, value, integerParser);
					} else {
						valueError = true;
					}
				} else if (realType.equals(varTypeName)) {
	                // the value must be real-like and match the number in the node name

					if (isRealLike(value) && (value2 == null || isRealLike(value2))) {
						valueError = !nameMatchesConstant(n, value, realParser);
					} else {
						valueError = true;
					}
				} else if (booleanType.equals(varTypeName)) {
				    // A boolean variable accepts a boolean constant or exactly the strings "true"
				    // and "false".
				    if (value instanceof StringConstant) {
				        String s = ((StringConstant)value).getValue();
				        if (Boolean.TRUE.toString().equals(s)
			                || Boolean.FALSE.toString().equals(s)) {
				            valueError = false;
				        } else {
				            valueError = true;
				        }
				    } else if (value instanceof BooleanConstant) {
				    	valueError = false;
				    } else {
				        valueError = true;
				    }
				} else if (stringType.equals(varTypeName)) {
					valueError = false;
				} else {
					valueError = true;
				}
			}
			return valueError;
		}

		/**
		 * Helper to parse integer bounds for error checking jstree instances.
		 */
	    class IntegerBoundParser implements BoundParser {

		    /**
		     * Parse a string bound to a java integer number.
		     *
		     * @param s bound in string form
		     *
		     * @return validated integer number or null
		     */
			@Override
			public Number parse(String s) {
			    if (s != null) {
			        try {
			            // Returns a Long, so it compares equal only with Long values from
			            // toNumber.
			            return Long.parseLong(s);
			        } catch (NumberFormatException e) {
			        }
			    }
			    return null;
			}

		    /**
		     * Convert integer type constant to a java integer number.
		     *
		     * @param c constant value or null
		     *
		     * @return converted integer value or null
		     */
			@Override
			public Number toNumber(Constant c){
			    Long l = null;
			    if (c instanceof IntegerConstant) {
			        l = new Long(((IntegerConstant)c).getValue());
				} else if (c instanceof RealConstant) {
				    RealConstant real = (RealConstant)c;
				    // Domain minimum and maximum both map to Long.MIN_VALUE, so the two cannot be
				    // told apart afterwards.
				    if (real.isDomainMax() || real.isDomainMin()) {
				        l =  Long.MIN_VALUE;
				    } else {
				        double d = real.getValue();
				        // Only whole reals convert: 3.0 gives 3, while 3.5 gives null and so
				        // matches nothing.
				        if (Math.floor(d) == d) {
				            l = new Long((long)d);
				        }
				    }
				} else if (c instanceof StringConstant) {
				    Number n = parse(((StringConstant)c).getValue());
				    if (n != null) {
				        l = n.longValue();
				    }
				}
				return l;
			}

		}

		/**
		 * Helper to parse real number bounds for error checking jstree instances.
		 */
	    class RealBoundParser implements BoundParser {

		    /**
		     * Parse a string bound to a java double number.
		     *
		     * @param s bound in string form
		     *
		     * @return validated real number or null
		     */
			@Override
			public Number parse(String s) {
				try {
				    return Double.parseDouble(s);
				} catch (NumberFormatException e) {
				    return null;
				}
			}

		    /**
		     * Convert a constant to a number for comparison with parsed real bounds.
		     *
		     * @param c constant value or null
		     *
		     * @return converted value or null
		     */
			@Override
			public Number toNumber(Constant c){
			    Number d = null;
			    if (c instanceof IntegerConstant) {
			        d = new Double(((IntegerConstant)c).getValue());
				} else if (c instanceof RealConstant) {
				    RealConstant real = (RealConstant)c;
				    if (real.isDomainMin() || real.isDomainMax()) {
				        // Domain bounds map to Double.MIN_VALUE, the smallest positive double, not
				        // the lowest one.
				        d = Double.MIN_VALUE;
				    } else {
				        double d1 = real.getValue();
				        // Reals are truncated to a Long here, so 3.7 becomes Long 3, which does
				        // not equal a parsed Double.
				        long l = (long)d1;
			            d = new Long(l);
				    }
				} else if (c instanceof StringConstant) {
				    Number n = parse(((StringConstant)c).getValue());
				    if (n != null) {
				        d = n.doubleValue();
				    }
				}
			    return d;
			}
		}

		/**
		 * Checks that a string constant matches the number in the node's name.
		 *
		 * @param n node whose name is parsed
		 * @param value constant to compare
		 * @param parser parser for the number type
		 *
		 * @return false if a string constant does not match the node name
		 */
		private boolean nameMatchesConstant(DAGNode n, Constant value, BoundParser parser) {
			// Only string constants are compared; other constants always pass. Both sides come
			// from the same parser, so "5" and "5.0" both become Double 5.0 under the real parser
			// and match.
			if (value instanceof StringConstant) {
			    Number v1 = parser.parse(n.getName());
			    if (v1 == null) {
			        return false;
			    } else {
			        Number v2 = parser.toNumber(value);
			        if (!v1.equals(v2)) {
				        return false;
			        }
			    }
			}
			return true;
		}

		/**
		 * Check if the DecJsTree constant is like the java integer number.
		 *
		 * @param c constant to convert
		 *
		 * @return true if the constant is like a java integer
		 */
		private boolean isIntegerLike(Constant c) {
		    // Dates count as integer-like.
		    if (c instanceof DateConstant) {
		        return true;
		    }
			if (c instanceof IntegerConstant) {
			    return true;
			} else if (c instanceof RealConstant) {
			    RealConstant real = (RealConstant)c;
			    if (real.isDomainMax() || real.isDomainMin()) {
			        return true;
			    }
			    double d = real.getValue();
				// Whole reals such as 4.0 count; 4.5 does not.
				if (Math.floor(d) == d) {
			        return true;
			    }
			} else if (c instanceof StringConstant) {
			    Number n = integerParser.parse(((StringConstant)c).getValue());
			    if (n != null) {
			        return true;
			    }
			}
			return false;
		}

		/**
		 * Check if the DecJsTree constant is like a java real number.
		 *
		 * @param c constant to convert
		 *
		 * @return true if the constant is like a java real number
		 */
		private boolean isRealLike(Constant c) {
		    // Dates are never real-like, unlike in isIntegerLike.
		    if (c instanceof DateConstant) {
		        return false;
		    }
			if (c instanceof StringConstant) {
				Number n = realParser.parse(((StringConstant)c).getValue());
				if (n != null) {
			        return true;
			    }
			} else if (c instanceof IntegerConstant || c instanceof RealConstant) {
			    return true;
			}
			return false;
		}

		/**
		 * Creates a one-element error array of the given type.
		 *
		 * @param errorType error code
		 * @return array with one element of errors
		 */
		private NdJsonErrorModel[] errorArray(String errorType){
			NdJsonErrorModel[] result = new NdJsonErrorModel[1];
			NdJsonErrorModel em = new NdJsonErrorModel();
			// Error codes are numeric strings and are stored as ints.
			em.setType(Integer.parseInt(errorType));
			result[0] = em;
			return result;
		}

		/**
		 * Joins with ", ", for example {"a", "b"} gives "a, b". Needs at least one value.
		 */
		private String joinValues(String[] values) {
			String v = values[0];
			for(int i = 1; i < values.length; i++){
				v += ", " + values[i];
			}
			return v;
		}

		/**
		 * Converts node values to their display values.
		 *
		 * @return values in variable's display value list
		 */
		private String[] toDisplayValues(String[] values, NdJsonNodeModel node){
			// get the variable assigned to this node
			NdJsonVariableModel vm = (NdJsonVariableModel)variablesByNodeKey.get(node.getKey());
			Variable v = ((DecisionKey)variableKeys.get(vm)).getVariable();

			Variable repoVar = null;

			String[] newValues = new String[values.length];
			if(v instanceof PropertyVariable){
				String clazz = ((PropertyVariable)v).getObjectVariable().getType().getName();

				for(int i = 0; i < newValues.length; i++){
					// search by value
					try{
						newValues[i] = NdRmaServiceSupport.getDisplayValueListConstraint(rmaEntry, clazz, v.getName(), values[i]);

						// search by name
						if(newValues[i] == null){
							String srl = NdRmaServiceSupport.getSrlValueListConstraint(rmaEntry, clazz, v.getName(), node.getName());
							newValues[i] = NdRmaServiceSupport.getDisplayValueListConstraint(rmaEntry, clazz, v.getName(), srl);
						}
					}catch(NdRMAException ex){}
				}
			}

			return newValues;
		}

		/**
		 * Marks the variable as errored when it has more values than the target nodes of the node's parent.
		 *
		 * @param node NdJsonNodeModel - checked node
		 * @param nodes ArrayList - nodes to be checked
		 */
		private void checkValueCount(NdJsonNodeModel node, List nodes){
			// get the variable assigned to the node
			NdJsonVariableModel var = (NdJsonVariableModel)variablesByNodeKey.get(node.getKey());
			// variable must exist for processing
			int count = 0;

			if(var == null) return;
			if (node.getIsAction()) return;

			// get the values based on variable type
			String[] values = getValueLabels(var);

			if(values != null){
				// get number of node target values
				count = countTargetValues(node, var, nodes);

				// if the variable has more values than the target nodes cover, it has an error
				if(values.length > count){
					addErroredVariable(var);
				}
			}
		}

		/**
		 * Accumulates a number of values in node's target nodes.
		 *
		 * @param node NdJsonNodeModel - checked node
		 * @param var NdJsonVariableModel - variable of the checked node
		 * @param nodes ArrayList - nodes of this decision
		 * @return number of values in target nodes
		 */
		private int countTargetValues(NdJsonNodeModel node, NdJsonVariableModel var, List nodes){
			int count = 0;
			String parentKey = node.getAllFrom()[0];
			// find parent node of this node
			NdJsonNodeModel[] nodeArray = new NdJsonNodeModel[nodes.size()];
			nodes.toArray(nodeArray);
			NdJsonNodeModel parent = findNodeByKey(nodeArray, parentKey);
			// get all target nodes of parent
			String[] targetKeys = parent.getAllTo();
			NdJsonNodeModel targetNode;

			// iterate through all targets
			for(int i = 0; i < targetKeys.length; i++){
				// find node
				targetNode = findNodeByKey(nodeArray, targetKeys[i]);
				// accumulate a count of values
				count += targetNode.getValues().length;
			}
			return count;
		}

		/**
		 * Returns name of a condition node.
		 *
		 * @param cn ConditionNode - condition node which name is looked for
		 *
		 * @return name of the condition node
		 */
		private String getConditionName(ConditionNode cn){
			String name = cn.getName();
			return name;
		}

		/**
		 * Locates a 0-indexed index of level in which the node resides.
		 *
		 * @param dag LeveledDAG - DAG
		 * @param node DAGNode - searched node
		 *
		 * @return String index of the level containing node, or 0 if not found
		 */
		private String findLevelIndex(LeveledDAG dag, DAGNode node){
			String levelIndex = "-1";
			// select the node's level
			for(int i = 0; i < dag.getLevels().size(); i++){
				Level l = null;
				try{
					l = dag.getLevel(i);
				}catch(DAGException ex){
					addLog(NdStrings.formatOne("DAGException", ex.getMessage()));
				}

				if(l != null && l.contains(node)){
					levelIndex = Long.toString(i);
					break;
				}
			}

			// Nodes in no level are reported in level "0".
			if(levelIndex.equals("-1")) levelIndex = "0";
			return levelIndex;
		}

		/**
		 * Returns DECKEY_MISSING when the variable's type is not defined.
		 *
		 * @param l level of the variable
		 * @param v variable to test
		 *
		 * @return error code or null
		 */
		private String variableError(Level l, Variable v){
			if(v instanceof PropertyVariable){
				variableError(l, ((PropertyVariable)v).getObjectVariable());
			}

			String error = null;
			if (!v.getType().isDefined()) {
				error = DECKEY_MISSING;
			}
			return error;
		}

		
		/**
		 * A key that is not defined at all is reported as missing before its variable is examined.
		 */
		private String rangeLevelError(RangeConditionLevel l){
			String error = null;
			DecisionKey key = l.getDecisionKey();
			if (!key.isDefined()) {
				error = DECKEY_MISSING;
			} else {
				Variable v = key.getVariable();
				error = variableError(l, v);
			}
			return error;
		}

		private String actionLevelError(ActionLevel l){
			// Custom template action levels never get a level error.
			if (customTemplate) {
				return null;
			}
			String error = null;
			DecisionKey key = l.getDecisionKey();
			if (!key.isDefined()) {
				error = DECKEY_MISSING;
			} else {
				Variable v = key.getVariable();
				error = variableError(l, v);
			}
			return error;
		}
		
		/**
		 * Converts levels into json level models.
		 *
		 * @param dag DAG to convert
		 *
		 * @return json level model array
		 */
		private NdJsonLevelModel[] createLevelModels(LeveledDAG dag) {
			Level[] levels = new Level[dag.getLevels().size()];
			dag.getLevels().toArray(levels);
			String[] nodes;
			NdJsonLevelModel[] levelModels = new NdJsonLevelModel[levels.length];

			for(int i = 0; i < levels.length; i++){
				NdJsonLevelModel jlevel = new NdJsonLevelModel();
				jlevel.setId(Long.toString(i));
				levelIdMap.put(Long.toString(levels[i].getId()), jlevel.getId());

				if (levels[i].isConditionLevel() && levels[i] instanceof RangeConditionLevel) {
					NdJsonVariableModel var = new NdJsonVariableModel();
					// Dots in level names become underscores, for example "a.b" becomes "a_b";
					// isUsedLevelName applies the same mapping when matching.
					var.setName(levels[i].getName().replace('.', '_'));
					jlevel.setError(rangeLevelError((RangeConditionLevel)levels[i]));
					var.setType(typeName(((RangeConditionLevel)levels[i]).getDecisionKey().getType()));
					jlevel.setVariable(var);
					jlevel.setType("condition");
					DecisionKey key = ((RangeConditionLevel)levels[i]).getDecisionKey();
					variableKeys.put(var, key);
				} else if (levels[i].isConditionLevel() && levels[i] instanceof TestConditionLevel) {
					NdJsonVariableModel var = new NdJsonVariableModel();
					var.setName(levels[i].getName().replace('.', '_'));
					var.setType(booleanType);
					jlevel.setVariable(var);
					jlevel.setType("condition");
				} else if (levels[i].isActionLevel()) {
					NdJsonVariableModel var = new NdJsonVariableModel();
					var.setName(levels[i].getName());
					var.setType(typeName(((ActionLevel)levels[i]).getDecisionKey().getType()));
					jlevel.setError(actionLevelError((ActionLevel)levels[i]));
					jlevel.setVariable(var);
					jlevel.setType("action");
					variableKeys.put(var, ((ActionLevel)levels[i]).getDecisionKey());
				} else {
					jlevel.setType("root");
				}

				DAGNode[] levelNodes = new DAGNode[levels[i].getNodes().size()];
				levels[i].getNodes().toArray(levelNodes);
				nodes = new String[levelNodes.length];

				for(int j = 0; j < levelNodes.length; j++){
					nodes[j] = Long.toString(levelNodes[j].getId());

					// Only non-root nodes are mapped to a variable and level; checkNodeErrors
					// depends on this.
					if(!jlevel.getType().equals("root")){
						String nodeKey = nodeKey(levelNodes[j].getId());
						variablesByNodeKey.put(nodeKey, jlevel.getVariable());
						levelsByNodeKey.put(nodeKey, jlevel);
					}
				}
				jlevel.setNodes(nodes);

				levelModels[i] = jlevel;
			}

			return levelModels;
		}

		/**
		 * Creates tree json nodes and returns them.
		 *
		 * @param dag DAG object from which this json model is created
		 *
		 * @return json model of tree's node objects
		 */
		private NdJsonNodeModel[] createNodeModels(LeveledDAG dag){
			Iterator it = dag.getLinearIterator(false);
			List nodes = new ArrayList();

			while(it.hasNext()){
				DAGNode n = null;
				try{
					// Stops at the first NoSuchElementException instead of failing.
					n = (DAGNode)it.next();
				}catch(NoSuchElementException e){
					break;
				}

				NdJsonNodeModel node = createNodeModel(dag, n);
				nodes.add(node);
			}

			// Value counts are checked only after all nodes exist, since countTargetValues looks
			// up sibling nodes.
			for(int i = 0; i < nodes.size(); i++){
				checkValueCount((NdJsonNodeModel)nodes.get(i), nodes);
			}

			NdJsonNodeModel[] ret = new NdJsonNodeModel[nodes.size()];
			nodes.toArray(ret);

			return ret;
		}

		/**
		 * Creates json link list for a given node list.
		 *
		 * @param nodes NdJsonNodeModel[] - node list
		 *
		 * @return json link model
		 */
		private NdJsonLinkModel[] createLinks(NdJsonNodeModel[] nodes){
			ArrayList links = new ArrayList();

			for(int i = 0; i < nodes.length; i++){
				// Root nodes without predecessors produce no links.
				if(nodes[i].getAllFrom() == null || nodes[i].getAllFrom().length == 0){
					continue;
				}

				String[] from = nodes[i].getAllFrom();
				for(int j = 0; j < from.length; j++){
					NdJsonLinkModel link = new NdJsonLinkModel();
					link.setTo(nodes[i].getKey());
					link.setFrom(from[j]);
					links.add(link);
				}
			}

			NdJsonLinkModel[] ret = new NdJsonLinkModel[links.size()];
			links.toArray(ret);
			return ret;
		}

		/**
		 * Creates decision keys from the level models.
		 * Keys whose level name is not used in the stored tree model are added
		 * to the model's unused keys instead of the returned array.
		 *
		 * @param model json dag model holding the levels
		 *
		 * @return used decision keys
		 */
		private NdJsonDecisionKeysModel[] createDecisionKeys(NdJsonDagModel model){
			NdJsonLevelModel[] levels = model.getAllLevels();
			List l = new ArrayList();

			for(int i = 0; i < levels.length; i++){
				NdJsonDecisionKeysModel dk = new NdJsonDecisionKeysModel();
				dk.setLayerId(levels[i].getId());
				// Level ids are numeric strings; nextLayerId ends as one past the highest, for
				// example 5 after ids 0 to 4.
				long layerId = Long.valueOf(levels[i].getId());
				if(nextLayerId <= layerId) nextLayerId = layerId + 1;

				String typeName = null;
				if(levels[i].getType().equals("root")){
					dk.setName(startName);
					dk.setDisplayName(startLabel);
				} else if (levels[i].getType().equals("action")) {
					NdJsonVariableModel var = levels[i].getVariable();

					typeName = var.getName();

					// The group name is taken from the first node of the level (see
					// createNodeModel). Custom templates without one use the action group name.
					String sugarName = (String)levelNames.get(levels[i].getId());
					if (customTemplate && sugarName == null) {
						sugarName = ACTION_CG_NAME;
					}
					String dkLabel = null;
					if (sugarName != null) {
						dkLabel = (String)conditionGroupLabels.get(sugarName);
					}
					dk.setName(sugarName == null ? actionName : sugarName);
					dk.setDisplayName(dkLabel == null ? actionName : dkLabel);
					dk.setConstraints(getValueList(var));
					dk.setType(customTemplate ? CUSTOM_TYPE : var.getType());
					actionType = var.getType();
					dk.setPath(getQualifiedPath(var));
					dk.setIsAction(true);
				}else{
					NdJsonVariableModel var = levels[i].getVariable();
					typeName = var.getName(); // use to match the level name instead of display value name

					int sugarNameIndexStart = 0;
					int sugarNameIndexEnd = 0;
					// A custom template level name must hold the group name between its first and
					// last colon; for example "x:Grp:y" gives "Grp". A name with fewer than two
					// colons fails the conversion.
					if (customTemplate) {
						sugarNameIndexStart = typeName.indexOf(":");
						sugarNameIndexEnd = typeName.lastIndexOf(":");
						if (sugarNameIndexStart == sugarNameIndexEnd
								|| sugarNameIndexStart == -1 || sugarNameIndexEnd == -1) {
						    // the group name must be enclosed in colons in the level name
							throw new NdWrappedRuntimeException((new RuntimeException(NdStrings.getString("InvalidLevelNameFormat"))));
						}
					}

					String sugarName = customTemplate ? typeName.substring(sugarNameIndexStart + 1, sugarNameIndexEnd) : null;
					String dkLabel = null;

					if (sugarName != null) {
						dkLabel = (String)conditionGroupLabels.get(sugarName);
					}

					// Test condition variables have no decision key, so they get no constraints or
					// path.
					if(variableKeys.get(var) == null){
						dk.setDisplayName(dkLabel ==  null ? var.getName() :  dkLabel);
						dk.setType(customTemplate ? CUSTOM_TYPE : var.getType());
						dk.setName(customTemplate && sugarName != null ? sugarName : var.getName());
					}else{
						dk.setDisplayName(dkLabel ==  null ? var.getName() :  dkLabel);
						dk.setConstraints(getValueList(var));
						dk.setType(customTemplate ? CUSTOM_TYPE : var.getType());
						dk.setPath(getQualifiedPath(var));
						dk.setName(customTemplate && sugarName != null ? sugarName : getKeyName(var));
					}
				}

				dk.setIsGroup(true);
				
				// The Start key is hidden; all others are visible.
				if ("Start".equals(dk.getName())) {
			    	dk.setVisible(false);
		    	} else {
			    	dk.setVisible(true);
		    	}
				
				// Keys whose name is not used in the stored tree become unused keys with a
				// negative layer index, for example layer 3 becomes "-3".
				if(dk.getName().equals(startName) || isUsedLevelName(typeName)){
					dk.setIsUsed(true);
					l.add(dk);
				}else{
					dk.setLayerIdx(Long.toString(layerId * -1));
					dk.setIsUsed(false);
					model.addUnusedKeys(dk);
				}

				if(levels[i].getNodes().length == 0){
					dk.setIsEmptyLevel("true");
				}

				// Reads erroredVariables, so it depends on node errors having been collected
				// before.
				dk.setErrors(createLevelErrors(levels[i]));
			}

			// Custom templates also list every condition group that no used key names.
			if (customTemplate) {
				addUnusedTemplates(l, model);
			}

			NdJsonDecisionKeysModel[] ret = new NdJsonDecisionKeysModel[l.size()];
			l.toArray(ret);

			return ret;
		}

		/**
		 * Adds an unused key for each condition group label not already named by a used key. Layer
		 * ids continue after the existing keys: with 4 used and 2 unused keys the first new key
		 * gets id "6" and index "-6".
		 */
		private void addUnusedTemplates(List l, NdJsonDagModel model) {
			NdJsonDecisionKeysModel[] used = new NdJsonDecisionKeysModel[l.size()];
			l.toArray(used);
			Enumeration keys = conditionGroupLabels.keys();
			boolean action_found = false;
			int i = used.length + (model.getAllUnusedKeys() == null ? 0 : model.getAllUnusedKeys().length);
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();

				for (int j = 0; j < used.length; ++j) {
					if (used[j].getName().equals(key)) {
						action_found = true;
						break;
					}
				}
				if (action_found == false ) {
					// An action group is skipped when an unused action key already exists.
					if (hasActionGroup(model,key)) {
						continue;
					}
					NdJsonDecisionKeysModel unusedDkey = new NdJsonDecisionKeysModel();
					unusedDkey.setName(key);
					unusedDkey.setDisplayName((String)conditionGroupLabels.get(key));
					unusedDkey.setType(CUSTOM_TYPE);
					unusedDkey.setLayerId(Integer.toString(i));
					unusedDkey.setLayerIdx(Integer.toString(i * - 1));
					unusedDkey.setIsUsed(false);
					unusedDkey.setIsGroup(true);
					unusedDkey.setVisible(true);
					model.addUnusedKeys(unusedDkey);
					++i;
				}
				// Reset for the next group name.
				action_found = false;
			}
		}

		/**
		 * Returns true if the key names the action group and an unused action key already exists.
		 *
		 * @param model json dag model with the unused keys
		 * @param key condition group name
		 *
		 * @return true if an unused action key exists for this action group
		 */
		private boolean hasActionGroup(NdJsonDagModel model, String key) {
			boolean result = false;
			// Matches the action group by name or by label.
			if (key.equals(actionName) || conditionGroupLabels.get(key).equals(actionName)) {
				NdJsonDecisionKeysModel[] unused = model.getAllUnusedKeys();
				if (unused != null && unused.length != 0) {
					for (int i = 0; i < unused.length; ++i) {
						NdJsonDecisionKeysModel dk = unused[i];
						if (dk.getName().equals(actionName) || dk.getDisplayName().equals(actionName)) {
							result = true;
							break;
						}
					}
				}
			}
			return result;
		}

		/**
		 * Creates json errors for a decision key model associated with a DAG level.
		 * Decision keys whose variable is marked as errored get a
		 * DECKEY_CONSTRAINTS_MODIFIED error.
		 *
		 * @param level NdJsonLevelModel which is corresponding decision key error source
		 * @return json errors
		 */
		private NdJsonErrorModel[] createLevelErrors(NdJsonLevelModel level){
			// A level's own error wins over the errored-variable error, and at most one error is
			// reported.
			NdJsonErrorModel[] ret = new NdJsonErrorModel[1];

			if(level.getError() != null){
				NdJsonErrorModel er = new NdJsonErrorModel();
				er.setType(Integer.parseInt(level.getError()));
				ret[0] = er;
				return ret;
			}else if(erroredVariables.size() > 0){
				for(int i = 0; i < erroredVariables.size(); i++){
					if(!level.getType().equals("root") && level.getVariable().equals(erroredVariables.get(i))){
						NdJsonErrorModel er = new NdJsonErrorModel();
						er.setType(Integer.parseInt(DECKEY_CONSTRAINTS_MODIFIED));
						ret[0] = er;
						return ret;
					}
				}
			}

			return null;
		}

		/**
		 * Returns a fully qualified name of corresponding decision key.
		 *
		 * @param var NdJsonVariableModel - jkey's variable model
		 * @return fully qualified name of variable
		 */
		private String getQualifiedPath(NdJsonVariableModel var){
			String ret = null;
			Variable v = ((DecisionKey)variableKeys.get(var)).getVariable();

			if(v instanceof PropertyVariable){
				ret = ((PropertyVariable)v).getQualifiedName();
			}else{
				ret = v.getName();
			}

			return ret;
		}

		/**
		 * Returns a name of corresponding decision key.
		 *
		 * @param var NdJsonVariableModel - jkey's variable model
		 *
		 * @return name of variable
		 */
		private String getKeyName(NdJsonVariableModel var){
			String ret = null;
			DecisionKey dk = ((DecisionKey)variableKeys.get(var));

			ret = dk.getName();

			return ret.replace('.', '_');
		}

		/**
		 * Generates decision tree ids based current DAG longs.
		 *
		 * @param id long
		 * @return DecJsTree string id
		 */
		private String nodeKey(long id){
			// Key 0 (the root) maps to "100", and every other id is shifted by 100, for example 5
			// becomes "105". Node 0 and no other yields "100".
			if(id == 0){
				return rootKey;
			}else{
				id += 100;
				return Long.toString(id);
			}
		}

		/**
		 * Names the root node "Start", sets each decision key's layer index to its
		 * layer id and sets each node's layer index to the layer id of its decision key.
		 *
		 * @param model Needs decision layer as prerequisite, information about layers is assigned to this model
		 */
		private void assignLayers(NdJsonDagModel model){
			NdJsonNodeModel[] nodes = model.getNodes();
			for(int i = 0; i < nodes.length; i++){
				// Only the root node is renamed "Start".
				if(nodes[i].getKey().equals(rootKey)){
					nodes[i].setName(startName);
					break;
				}
			}

			/**
			 * Each decision key's layer index is its layer id.
			 */
			NdJsonDecisionKeysModel[] keys = model.getDecisionKeys();
			for(int i = 0; i < keys.length; i++){
				keys[i].setLayerIdx(keys[i].getLayerId());
			}

			/**
			 * Assign nodes the layer ids of their decision keys.
			 */
			for(int i = 0; i < nodes.length; i++){
				// Each node takes the layer id of the key for its level; a missing key would leave
				// layer null.
				NdJsonDecisionKeysModel layer = findKeyByLayerId(keys, nodes[i].getNodeLevel());
				nodes[i].setLayerIdx(layer.getLayerId());
			}
		}

		/**
		 * Set layer index for each decision key and node in the tree according to this rule:
		 *  - "Start" has layer index 0
		 *  - the action key has the last layer index
		 *  - other keys get increasing indexes in the order they are reached from the root
		 *  - nodes' layer indexes are determined by containing decision keys layer indexes
		 *  - keys not reached get an unused index
		 *
		 * @param model Needs decision layer as prerequisite, information about layers is assigned to this model
		 */
		private void assignLayerIndexes(NdJsonDagModel model){
			NdJsonNodeModel[] nodes = model.getNodes();
			NdJsonDecisionKeysModel[] keys = model.getDecisionKeys();
			List lk = new ArrayList();
			lk.addAll(Arrays.asList(keys));

			/**
			 * Assign start node it's index 0.
			 */
			NdJsonNodeModel rootNode = findNodeByKey(nodes, rootKey);
			rootNode.setLayerIdx("0");
			findKeyByLayerId(keys, rootNode.getNodeLevel()).setLayerIdx("0");
			usedLayerIdx.add("0");

			NdJsonDecisionKeysModel actionKey = findActionKey(keys);
			if (actionKey != null) {
				// The action key gets the last index; for example with 5 keys it gets "4".
				actionKey.setLayerIdx(Long.toString(keys.length - 1));
				usedLayerIdx.add(actionKey.getLayerIdx());
			}

			assignLayersFrom(model, rootNode, 1);

			/**
			 * Assign nodes layer indexes according to their decision keys layer indexes.
			 */
			for(int i = 0; i < nodes.length; i++){
				NdJsonDecisionKeysModel layer = findKeyByLayerId(keys, nodes[i].getNodeLevel());
				nodes[i].setLayerIdx(layer.getLayerIdx());
			}

			/**
			 * Assign decision keys an unused layer index.
			 * This is done for decision keys which have not been binded to any variable.
			 */
			for(int i = 0; i < keys.length; i++){
				// Keys not reached from the root get the first free index from their layer id
				// upwards.
				if(keys[i].getLayerIdx() == null){
					keys[i].setLayerIdx(uniqueLayerIdx(keys[i].getLayerId()));
				}
			}
		}

		/**
		 * Recursively determines whether the index has been used by earlier calls to uniqueLayerIdx.
		 *
		 * @param idx index to be validated
		 *
		 * @return a layer index that has not been used before
		 */
		private String uniqueLayerIdx(String idx){
			if(usedLayerIdx.contains(idx)){
				return uniqueLayerIdx(Integer.toString(Integer.parseInt(idx) + 1));
			}else{
				usedLayerIdx.add(idx);
				return idx;
			}
		}

		/**
		 * Recursively assigns layers from one node on.
		 *
		 * @param dmodel NdJsonDagModel from which is located the node
		 * @param node NdJsonNodeModel parent node from which forward target nodes are followed
		 * @param layer long from which it is assigned to the target nodes
		 */
		private void assignLayersFrom(NdJsonDagModel dmodel, NdJsonNodeModel node, long layer){
			String[] to = node.getAllTo();
			NdJsonNodeModel nextNode;
			NdJsonDecisionKeysModel nextKey;

			for(int i = 0; i < to.length; i++){
				nextNode = findNodeByKey(dmodel.getNodes(), to[i]);
				nextKey = findKeyByLayerId(dmodel.getDecisionKeys(), nextNode.getNodeLevel());

				// Already indexed keys keep their index, which also keeps shared levels from being
				// renumbered.
				if(nextKey.getLayerIdx() == null){
					nextKey.setLayerIdx(Long.toString(layer));
					usedLayerIdx.add(nextKey.getLayerIdx());

					layer++;
				}

				assignLayersFrom(dmodel, nextNode, layer);
			}

			return;
		}

		/**
		 * Locate a special decision key named Action. The search iterates all decision keys.
		 *
		 * @param keys decision key array to search in
		 *
		 * @return the action key if found, null otherwise
		 */
		private NdJsonDecisionKeysModel findActionKey(NdJsonDecisionKeysModel[] keys) {
			for(int i = 0; i < keys.length; i++){
				if(keys[i].getName().equals(actionName)){
					return keys[i];
				}
			}
			return null;
		}
		
		/**
		 * Finds and retrieves decision key based on it's decision keys' layer id, using linear search,
		 *
		 * @param defs NdJsonDecisionKeysModel[] decision keys array searched in
		 * @param id String layer id on which searched object is
		 *
		 * @return searched decision key model
		 */
		private NdJsonDecisionKeysModel findKeyByLayerId(NdJsonDecisionKeysModel[] defs, String id){
			for(int i = 0; i < defs.length; i++){
				if(defs[i].getLayerId().equals(id)){
					return defs[i];
				}
			}

			return null;
		}

		/**
		 * Finds and retrieves node based on it's key, using linear search.
		 *
		 * @param nodes NdJsonNodeModel[] array of search nodes
		 * @param key String non-DAG tree node key on which searched object is
		 *
		 * @return searched node
		 */
		private NdJsonNodeModel findNodeByKey(NdJsonNodeModel[] nodes, String key){
			for(int i = 0; i < nodes.length; i++){
				if(nodes[i].getKey().equals(key)){
					return nodes[i];
				}
			}

			return null;
		}

		/**
		 * Loads the DecJsTree instance model and the condition group labels
		 * and checks for an instantiation list.
		 */
		private void loadModels() {
			try {
				// Loads the instance model and the group labels; both checked exceptions are
				// wrapped.
				DecJsTreeModelHolder holder = (DecJsTreeModelHolder)NdRmaServiceSupport.getDecJsTreeModel(rmaEntry, nodePath, false, true);
				this.decJsTreeModel= (DecJsTreeInstanceModel)holder.getInstanceModel();
				conditionGroupLabels = NdRmaServiceSupport.getConditionGroupLabels(rmaEntry, nodePath);
			} catch (NdMetaphorModelException e) {
				throw new NdWrappedRuntimeException(e);
			} catch (NdRMAException e) {
				throw new NdWrappedRuntimeException(e);
			}

			// Any instantiation list makes this a custom template conversion.
			customTemplate = hasInstantiationList();

		}

	    /**
	     * Converting the structural type representation to the primitive text type name.
	     * @param t the structural type
	     * @return the name of the type
	     */
		private String typeName(Type t) {
			String tn = "unknown";

			String type = "unknown";
			if(t instanceof IntegerType){
			   type = "integer";
			}else if(t instanceof RealType){
			   type = "real";
			}else if(t instanceof StringType){
			   type = "string";
			}else if(t instanceof BooleanType){
			   type = "boolean";
			}else if(t instanceof DateType){
			   type = "date";
			}else if(t instanceof CategoricalType){
			   type = "category";
			}else if(t instanceof EnumeratedType){
			   type = "enum";
			}else if(t instanceof AlphaNumericType){
				type = "alphanum";
			}else{
				String typeName = t.getName();
				String mappedType = null;
				try{
					mappedType = NdRmaServiceSupport.getEquivalentDecJsTreePrimitiveType(rmaEntry, typeName);
					type = mappedType != null ? mappedType : typeName;
				}catch(NdRMAException ex){
					addLog(ex.getMessage());
				}
			}

			tn = type;

			return tn;
		}        

		/**
		 * Creates a range model for the condition node.
		 *
		 * @param range the condition node's range
		 *
		 * @return range model with all information extracted from range
		 */
		private NdJsonRangeModel createRangeModel(Range range){
			NdJsonSingleRangeModel[] singles = null;
			NdJsonRangeModel rangeModel = new NdJsonRangeModel();
			if(range == null){
				return null;
			}
			// A default range lists only "Any other value" and has no bins.
			if(range.isDefault()){
				rangeModel.setList(new String[]{ANY_OTHER_VALUE});
			}else{

				if(range instanceof MultiRange){
					SingleRange[] children = ((MultiRange)range).getElements();
					singles = new NdJsonSingleRangeModel[children.length];

					for(int i = 0; i < children.length; i++){
						singles[i] = createSingleRangeModel(children[i]);
					}
				}else if(range instanceof CategoricalRange){
					String[] values = new String[((CategoricalRange)range).getElements().size()];
					for(int i = 0; i < values.length; i++){
						CategoricalRange categorical = (CategoricalRange)range;
						// Categorical values become text: integers through Long.toString, reals
						// through Double.toString (for example 2 gives "2.0"), dates through their
						// value's toString, and categories by name.
						if(categorical instanceof CategoricalIntegerRangeImpl){
							values[i] = Long.toString(((IntegerConstant)categorical.getElements().get(i)).getValue());
						}else if(categorical instanceof CategoricalRealRangeImpl){
							values[i] = Double.toString(((RealConstant)categorical.getElements().get(i)).getValue());
						}else if(categorical instanceof CategoricalDateRangeImpl){
							values[i] = ((DateConstant)categorical.getElements().get(i)).getValue().toString();
						}else{
							values[i] = ((CategoryConstant)categorical.getElements().get(i)).getValue().getName();
					   	}
					}
					rangeModel.setList(values);
				}else if(range instanceof EnumeratedRange){
					String[] values = new String[((EnumeratedRange)range).getElements().size()];
					for(int i = 0; i < values.length; i++){
						values[i] = ((EnumeratedConstant)((EnumeratedRange)range).getElements().get(i)).getValue().getLabel();
					}

					rangeModel.setList(values);
				}else if(range instanceof StringRange){
					String[] values;
					if(((StringRange)range).isDefault()){
						values = new String[]{ANY_OTHER_VALUE};
					}else{
						List ranges = ((StringRange)range).getElements();
						values = new String[ranges.size()];
						for(int i = 0; i < values.length; i++){
							values[i] = ((StringConstant)ranges.get(i)).getValue();
						}
					}

					rangeModel.setList(values);
				}else{
					// Any other range is treated as a single range with one bin.
					singles = new NdJsonSingleRangeModel[1];
					singles[0] = createSingleRangeModel(range);

					rangeModel.setList(singles[0].getValues());
				}
			}

			rangeModel.setBins(singles);
			rangeModel.setType(range == null ? null : typeName(range.getType()));

			return rangeModel;
		}

		/**
		 * Creates a single json range bin from range object.
		 *
		 * @param r SingleRange - range from which need to be created this bin
		 *
		 * @return json range
		 */
		private NdJsonSingleRangeModel createSingleRangeModel(Range r){
			// The range must be a SingleRange, or the cast fails.
			NdJsonSingleRangeModel single = new NdJsonSingleRangeModel();
			single.setIsEmpty(((SingleRange)r).isEmpty());
			single.setIsUniversum(((SingleRange)r).isUniverse());

			if(r instanceof IntegerRange){
				single.setLeftOpen(((IntegerRange)r).isLeftBoundOpen());
				single.setLeftBound(constantValue(((IntegerRange)r).getLeftBound()));

				single.setRightOpen(((IntegerRange)r).isRightBoundOpen());
				single.setRightBound(constantValue(((IntegerRange)r).getRightBound()));
			}else if(r instanceof RealRange){
				single.setLeftOpen(((RealRange)r).isLeftBoundOpen());
				single.setLeftBound(constantValue(((RealRange)r).getLeftBound()));

				single.setRightOpen(((RealRange)r).isRightBoundOpen());
				single.setRightBound(constantValue(((RealRange)r).getRightBound()));
			}else if(r instanceof DateRange){
				single.setLeftOpen(((DateRange)r).isLeftBoundOpen());
				// Date domain bounds become "-infinity" and "infinity" instead of a date string.
				if(((DateRange)r).getLeftBound().isDomainMin()){
					single.setLeftBound("-infinity");
				}else{
					single.setLeftBound(constantValue(((DateRange)r).getLeftBound()));
				}

				single.setRightOpen(((DateRange)r).isRightBoundOpen());
				if(((DateRange)r).getRightBound().isDomainMax()){
					single.setRightBound("infinity");
				}else{
					single.setRightBound(constantValue(((DateRange)r).getRightBound()));
				}
			}else if(r instanceof BooleanRange){
				single.setValues(new String[]{Boolean.valueOf(((BooleanRange)r).getValue()).toString()});
			}else if (r instanceof AlphaNumericRange){
				single.setLeftOpen(((AlphaNumericRange)r).isLeftBoundOpen());
				single.setLeftBound(constantValue(((AlphaNumericRange)r).getLeftBound()));
				single.setRightOpen(((AlphaNumericRange)r).isRightBoundOpen());
				single.setRightBound(constantValue(((AlphaNumericRange)r).getRightBound()));
			}

			return single;
		}

		/**
		 * Extracts literal value of a constant.
		 *
		 * @param c Constant - DecJsTree constant
		 *
		 * @return literal value
		 */
		private String constantValue(Constant c){
			if(c == null){
				return null;
			}
			// Returned for constant kinds not listed below.
			String value = "UNKNOWN CONSTANT VALUE";

			if(c instanceof IntegerConstant){
				value = new Long(((IntegerConstant)c).getValue()).toString();
			}else if(c instanceof RealConstant){
				value = new Double(((RealConstant)c).getValue()).toString();
			}else if(c instanceof StringConstant){
				value = ((StringConstant)c).getValue();
			}else if(c instanceof DateConstant){
				value = ((DateConstant)c).getStringValue();
			}else if(c instanceof BooleanConstant){
				value = new Boolean(((BooleanConstant)c).getValue()).toString();
			}else if(c instanceof AlphaNumericConstant){
				value = ((AlphaNumericConstant)c).getValue();
			}else if(c instanceof EnumeratedConstant){
				value = ((EnumeratedConstant)c).getValue().getLabel();
			}else if(c instanceof CategoryConstant){
				value = ((CategoryConstant)c).getValue().toString();
			}else if (c instanceof JsonStringConstant) {
				value = ((JsonStringConstant) c).getValue().toString();
			}

			return value;
		}

		/**
		 * Returns the variables of all levels of the model.
		 *
		 * @return all DecJsTree tree's variables
		 */
		private NdJsonVariableModel[] getVariables(NdJsonDagModel model){
			// One entry per level, in level order; the root level contributes its null variable.
			NdJsonLevelModel[] levels = model.getAllLevels();
			Vector vars = new Vector();
			NdJsonVariableModel vm = null;;

			for(int i = 0; i < levels.length; i++){
				vm = levels[i].getVariable();
				vars.addElement(vm);
			}

			NdJsonVariableModel[] ret = new NdJsonVariableModel[vars.size()];
			vars.copyInto(ret);

			return ret;
		}

		/**
		 * Handles unused decision keys and appends them to the decision keys.
		 *
		 * An unused key of a range condition level whose decision key type is a class
		 * other than date gets a DECKEY_TYPE_MODIFIED error.
		 *
		 * @param model NdJsonDagModel to be processed
		 * @param dag LeveledDAG from which this model is created
		 */
		private void mergeUnusedKeys(NdJsonDagModel model, LeveledDAG dag){
			NdJsonDecisionKeysModel[] unusedKeys = model.getAllUnusedKeys();
			NdJsonDecisionKeysModel[] keys = model.getDecisionKeys();
			List levels = dag.getLevels();
			NdJsonDecisionKeysModel jks;
			NdJsonErrorModel result;

			if(unusedKeys == null){
				 unusedKeys = new NdJsonDecisionKeysModel[0];
			}

			/**
			 * Process errors in unused keys.
			 */
			for(Iterator it = levels.iterator(); it.hasNext();){
				Level l = (Level)it.next();
				// Only range condition levels whose decision key has a class type other than date
				// get DECKEY_TYPE_MODIFIED, and only if the key is unused and not the action key.
				if(l.isConditionLevel()){
					jks = findKeyByLayerId(unusedKeys, (String)levelIdMap.get(String.valueOf(l.getId())));
					if (l instanceof TestConditionLevel) {
						continue;
					}
					DecisionKey key = ((RangeConditionLevel)l).getDecisionKey();

					if(jks != null && !jks.getName().equals(actionName) && key.getType().isClass() && !("date".equals(typeName(key.getType())))){
						result = new NdJsonErrorModel();
						result.setType(Integer.parseInt(DECKEY_TYPE_MODIFIED));

						NdJsonErrorModel errors[] = {result};
						jks.setErrors(errors);
					}
				}
			}

			NdJsonDecisionKeysModel[] allKeys;
			// Used keys come first, then unused keys.
			allKeys = new NdJsonDecisionKeysModel[keys.length + unusedKeys.length];
			System.arraycopy(keys, 0, allKeys, 0, keys.length);
			System.arraycopy(unusedKeys, 0, allKeys, keys.length, unusedKeys.length);

			model.setDecisionKeys(allKeys);
		}

		/**
		 * Removes unused condition decision keys with a missing error.
		 *
		 * @param decJSTreeModel NdJsonDagModel from which the missing keys are removed
		 * @param dag LeveledDAG from which the model is created
		 */
		private void removeMissingKeys(NdJsonDagModel decJSTreeModel, LeveledDAG dag){
			NdJsonDecisionKeysModel[] keys = decJSTreeModel.getDecisionKeys();
			List removed = new ArrayList();
			Level[] levels = new Level[dag.getLevels().size()];
			dag.getLevels().toArray(levels);
			NdJsonDecisionKeysModel[] results;

			/**
			 * List DecisionKeys to be removed.
			 */
			for(int i = 0; i < levels.length; i++){
				Level l = levels[i];

				// Only condition levels are considered, and only unused keys marked DECKEY_MISSING
				// are dropped.
				if(l.isRootLevel() || l.isActionLevel()) continue;

				NdJsonDecisionKeysModel jkey = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(l.getId())));
				if(!jkey.getIsUsed()){
					NdJsonErrorModel[] errors = jkey.getErrors();
					boolean toRemove = false;

					for(int j = 0; errors != null && j < errors.length; j++){
						if(errors[j].getType() == Integer.parseInt(DECKEY_MISSING)){
							toRemove = true;
							break;
						}
					}

					if(toRemove){
						removed.add(jkey);
					}
				}
			}

			/**
			 * Remove missing DecisionKeys
			 */
			results = new NdJsonDecisionKeysModel[keys.length - removed.size()];
			int k = 0;

			for(int i = 0; i < keys.length; i++){
				if(!removed.contains(keys[i])){
					results[k++] = keys[i];
				}
			}

			decJSTreeModel.setDecisionKeys(results);
		}

		/**
		 * Creates unused action models from the defined enum items or the value list
		 * of each action level's decision key.
		 *
		 * @param dag LeveledDAG - DAG from which data is extracted
		 * @return action models
		 */
		private NdJsonActionModel[] createActions(NdJsonDagModel model, LeveledDAG dag){
			List actions = new ArrayList();
			Level[] levels = new Level[dag.getLevels().size()];
			dag.getLevels().toArray(levels);
			NdJsonActionModel action;
			// Unused actions get keys counting down from -1000, so they cannot collide with node
			// keys, which are 100 or more.
			long actionKeys = -1000;

		 	// for all action levels
			for(int i = 0; i < levels.length; i++){
				if(levels[i].isActionLevel() ){
					DecisionKey dk = ((ActionLevel)levels[i]).getDecisionKey();
					Type t = dk.getType();
					// Enumerated action keys list their defined items; other keys list the value
					// list recorded by getValueList, if any.
					if(t.isEnumerated()){
						List items = ((EnumeratedType)t).getItems();
						for(int j = 0; j < items.size(); j++){
							EnumeratedItemType eit = (EnumeratedItemType)items.get(j);
							if(eit.isDefined()){
								action = new NdJsonActionModel();
								action.setKey(Long.toString(actionKeys--));
								action.setName(eit.getLabel());
							    action.setIsUsed(false);
							    action.setActionId(Long.toString(nextActionId++));
							    actions.add(action);
							}
						}
					}else{
						Variable v = dk.getVariable();
						Object dpl = valueListsByVariable.get(v);

						if(dpl != null){
							String[] values = (String[])dpl;
							for(int j = 0; j < values.length; j++){
								action = new NdJsonActionModel();
								action.setKey(Long.toString(actionKeys--));
								action.setName(values[j]);
								action.setIsUsed(false);
								action.setActionId(Long.toString(nextActionId++));
								actions.add(action);
							}
						}
					}
				}
			}

			NdJsonActionModel[] ret = new NdJsonActionModel[actions.size()];
			actions.toArray(ret);

			return ret;
		}

		/**
		 * Creates action models for the values assigned to an action node.
		 *
		 * @param node ActionNode - tree node tested for actions assigned
		 * @return action models of the node
		 */
		private NdJsonActionModel[] createNodeActions(ActionNode node){
			List actions = node.getActions();
			List variables = new ArrayList();
			Vector values = new Vector();
			ValueAction a;
			NdJsonActionModel na;

			/**
			 * Split into variables and actions.
			 */
			for(int i = 0; i < actions.size(); i++){
				if(actions.get(i) instanceof Variable){
					variables.add(actions.get(i));
				}else if(actions.get(i) instanceof Action){
					values.add(actions.get(i));
				}
			}

			/**
			 * Apply values as actions, variable as key of value list.
			 */
			NdJsonActionModel[] ret = new NdJsonActionModel[values.size()];

			for(int i = 0; i < values.size(); i++){
				a = (ValueAction)values.get(i);
				na = new NdJsonActionModel();
				na.setKey(null);
				na.setName(a.getDescription());
				na.setIsUsed(true); // for nodes, it's always used
				na.setActionId(Long.toString(nextActionId++));
				// The first Variable entry in the action list names the variable for every value.
				na.setVariable(((Variable)variables.get(0)).getName());
				ret[i] = na;
			}

			return ret;
		}

		private String[] getActionValues(ActionNode node) {
			List actions = node.getActions();
			List values = new ArrayList();
			Action a;

			/**
			 * Keep only actions.
			 */
			for(int i = 0; i < actions.size(); i++){
				if(actions.get(i) instanceof Action){
					values.add(actions.get(i));
				}
			}

			String strValues[] = new String[values.size()];
			for(int i = 0; i < values.size(); i++){
				// Every Action here must be a ValueAction.
				a = (ValueAction)values.get(i);
				strValues[i] = constantValue(((ValueAction)a).getValue());
			}
			return strValues;
		}

		private Constant[] getActionConstants(ActionNode node) {
			List actions = node.getActions();
			List values = new ArrayList();
			Action a;

			/**
			 * Keep only actions.
			 */
			for(int i = 0; i < actions.size(); i++){
				if(actions.get(i) instanceof Action){
					values.add(actions.get(i));
				}
			}

			Constant strValues[] = new Constant[values.size()];
			for(int i = 0; i < values.size(); i++){
				a = (Action)values.get(i);
				// SRL actions yield their code string; all others their value.
				if (a instanceof SrlAction) {
					strValues[i] = ((SrlAction)a).getCodeString();
				} else {
					strValues[i] = ((ValueAction)a).getValue();
				}
			}
			return strValues;
		}

		/**
		 * Creates a value list for DecKey based on string labels found in variable.
		 *
		 * @param vm NdJsonVariableModel - model of a variable in which a list is fetched
		 *
		 * @return a list of constraints
		 */
		private String[] getValueList(NdJsonVariableModel vm){
			String[] values = null;
			DecisionKey key = (DecisionKey)variableKeys.get(vm);
			Variable var = key.getVariable();
			String type = vm.getType();

			/**
			 * For enumeration, constraints list is requested the trivial way.
			 */
			if(type.equals("enum")){
				List items = ((EnumeratedType)var.getType()).getItems();
				List constraints = new ArrayList();
				for(int i = 0; i < items.size(); i++){
					EnumeratedItemType eit = (EnumeratedItemType)items.get(i);

					/**
					 * Undefined enum items mark the variable as errored.
					 */
					if(eit.isDefined()){
						constraints.add(eit.getLabel());
					}else{
						if(!"Action".equals(key.getName())) {	
							addErroredVariable(vm);
						}
					}

				}

				// An enum without defined items gives null instead of an empty array.
				if(constraints.size() > 0){
					values = new String[constraints.size()];
					constraints.toArray(values);
				}
				
			}else if(type.equals(stringType)){
				/**
				 * For string type we first check if value list exists, if does - then type is changed.
				 * Otherwise, if all nodes of the variable have plain values, their names are used as values.
				 */
				values = getDisplayValueList(vm);
				if(values != null){
					valueListsByVariable.put(var, values);
					
					vm.setType("string-valuelist");
				}else{
					if(allNodesHaveValues(vm)){
						/**
						 * Nodes of levels with a type error are skipped and keep the type unchanged.
					 	 */
						boolean error = false;
						for (Enumeration e = variablesByNodeKey.keys() ; e.hasMoreElements() ;) {
							/**
							 * Replace the nodes' values with the comma separated parts of their names.
							 */
							String str = (String)e.nextElement();
							if (variablesByNodeKey.get(str) != vm) continue;
							NdJsonLevelModel lm = (NdJsonLevelModel)levelsByNodeKey.get(str);
							if (DECKEY_TYPE_MODIFIED.equals(lm.getError())) {
								error = true;
								continue;
							}
							NdJsonNodeModel nm = findNodeByKey(dagModel.getNodes(), str);
							// Node names are split on commas and trimmed into the node's existing
							// number of values, padded with "" when the name has fewer parts; for
							// example "a, b" with 3 values gives {"a", "b", ""}.
							String[] newValues = nm.getName().split(",");
							if (newValues != null) {
								String removedValues[] = new String[nm.getValues().length];
								for (int i = 0; i < removedValues.length; ++i) {
									if (i <  newValues.length) {
										removedValues[i] = newValues[i].trim();
									} else {
										removedValues[i] = "";
									}
								}
								nm.setValues(removedValues);
							}
							
							// Defined variables without a value list get NODE_VALUE_MISSING on
							// each rewritten node.
							if(key.getVariable().isDefined()){
								NdJsonErrorModel result = new NdJsonErrorModel();
								NdJsonErrorModel[] errors = {result};
								result.setType(Integer.parseInt(NODE_VALUE_MISSING));
								errors[0] = result;
								nm.setErrors(errors);
								
								addErroredVariable(vm);
							}
						}
						// The type becomes "string-valuelist" only if no node of the variable sat
						// on a type-modified level.
						if (!error) {
					    		vm.setType("string-valuelist");
						}
					}
					values = null;
				}
			}

			return values;
		}

		/**
		 * Returns true if a node of the variable has values and no node's values contain
		 * the default value, unless the decision key's source location ends with ":boolean".
		 * Nodes without values are skipped.
		 *
		 * @param vm NdJsonVariableModel - variable to be tested
		 *
		 * @return true if the variable's node values can be used
		 */
		private boolean allNodesHaveValues(NdJsonVariableModel vm){
			boolean ret = false;
			String key;
			NdJsonNodeModel node;

			for (Enumeration e = variablesByNodeKey.keys(); e.hasMoreElements();) {
    	 		key = (String)e.nextElement();
    	 		if(variablesByNodeKey.get(key) != vm){
    	 			continue;
    	 		}

    	 		node = findNodeByKey(dagModel.getNodes(), key);
    	 		String[] values = node.getValues();
    	 		if (values == null) {
    	 			continue;
    	 		}
    	 		ret = true;
    	 		for (int i = 0; i < values.length; ++i) {
    	 			if (values[i].equals(ANY_OTHER_VALUE)) {
    	 				ret = false;
    	 			}
    	 		}
    	 		if (ret) {
    	 			String s =  ((DecisionKey)variableKeys.get(vm)).getSourceLocation().toString();
    	 			// ":boolean" is 8 characters, so this tests that the source location ends with
    	 			// it.
    	 			if (s.length() > 8 && s.lastIndexOf(":boolean") == (s.length() - 8)) {
    	 				return false;
    	 			}
    	 		}
    	 		// Stops at the first node holding the default value.
    	 		if(!ret){
    	 			break;
    	 		}
			}

			return ret;
		}

		/**
		 * Returns value list based on display value list configured for variable name.
		 *
		 * @param vm NdJsonVariableModel - variable extracted jkey's info
		 *
		 * @return display values
		 */
		private String[] getDisplayValueList(NdJsonVariableModel vm){
			DecisionKey dk = (DecisionKey)variableKeys.get(vm);
			Variable var = dk.getVariable();
			String[] values = null;

			try{
				if(var instanceof PropertyVariable){
					Type t = ((PropertyVariable)var).getObjectVariable().getType();

					if(t != null){
						values = NdRmaServiceSupport.getDisplayValueListConstraints(rmaEntry, t.getName(), var.getName());
					}
				}
			}catch(NdRMAException ex){
			}

			return values;
		}

		/**
		 * Returns the item labels of an enum variable or the display values of a string variable.
		 *
		 * @param vm NdJsonVariableModel - variable extracted jkey's info
		 *
		 * @return values
		 */
		private String[] getValueLabels(NdJsonVariableModel vm){
			String[] values = null;
			if(vm.getType().equals("enum")){
				Variable var = ((DecisionKey)variableKeys.get(vm)).getVariable();
				try{
					values = NdRmaServiceSupport.getEnumerationItemLabels(rmaEntry, var.getType().getName());
				}catch(NdRMAException ex){
				}
			}else if(vm.getType().equals("string")){
				values = getDisplayValueList(vm);
			}

			return values;
		}

		/**
		 * Prefixes decision key names that occur more than once with a part of their
		 * path, except for the occurrence with the shortest path.
		 *
		 * @param name name of decision key
		 * @param path qualified path of decision key
		 * @param keys array of decision keys for validation
		 *
		 * @return the given name
		 */
		private String disambiguateName(String name, String path, NdJsonDecisionKeysModel[] keys){
			String result = name;
			/**
			 * Ignore the Start and Action keys.
			 */
			if(name.equals("Start")) return result;
			if(name.equals(actionName)) return result;

			ArrayList occurences = new ArrayList();
			int idx = -1;
			// Starts at 100, so a path of 100 or more parts is never chosen as the shortest.
			int minPathLength = 100;

			for(int i = 0; i < keys.length; i++){
				if(keys[i].getName().equals(name)){
					occurences.add(new Integer(i));
					int len = keys[i].getPath().split("\\.").length;

					if(len < minPathLength){
						minPathLength = len;
						idx = i;
					}
				}
			}

			if(occurences.size() > 1){
				String[] pathArray = result.split("\\.");
				int len = pathArray.length;

				for(int i = 0; i < occurences.size(); i++){
					int occurenceIdx = ((Integer)occurences.get(i)).intValue();

					String[] occurence = reversePath(keys[occurenceIdx].getPath().split("\\."));

					// Every other occurrence is prefixed with the path part at the name's depth,
					// counted from the end of the path.
					if(idx != i && occurence.length > len){
						keys[occurenceIdx].setName(occurence[len] + "." + keys[occurenceIdx].getName());
					}
				}
			}

			return result;
		}

		private String[] reversePath(String[] path){
			String[] rpath = new String[path.length];
			int idx = path.length - 1;

			for(int i = 0; i < path.length; i++){
				rpath[idx] = path[i];
				idx--;
			}

			return rpath;
		}

		/**
		 * Sets tree model information necessary for conversion.
		 * @param entry NdRmaEntry instance
		 */
		public void setRmaEntry(NdRmaEntry entry){
			rmaEntry = entry;
		}

		/**
		 * Sets tree model information necessary for conversion.
		 * @param path model node path in the DecJsTree instance model
		 */
		public void setNodePath(String path){
			nodePath = path;
		}

		/**
		 * Loaded once and cached; a lookup failure caches an empty array, so no level name counts
		 * as used.
		 */
		private Level[] getLevels2(){
			Level[] result = null;
			if(cachedLevels != null){
				return cachedLevels;
			}

			try{
				List l = NdRmaServiceSupport.getDecJsTreeModel(rmaEntry, nodePath).getLeveledDAG().getLevels();
				result = new Level[l.size()];
				l.toArray(result);
			}catch(NdRMAException ex){
				result = new Level[0];
			}

			cachedLevels = result;

			return result;
		}

		/**
		 * Returns true if tested name is used in tree model levels.
		 *
		 * @param s String - name to be tested
		 *
		 * @return true if name is used
		 */
		private boolean isUsedLevelName(String s){
			boolean result = false;
			Level[] levels = getLevels2();

			for(int i = 0; i < levels.length; i++){
				if(s.equals(levels[i].getName())){
					result = true;
					break;
				}else if(!result && levels[i] instanceof RangeConditionLevel){
					String n = ((RangeConditionLevel)levels[i]).getDecisionKey().getName();

					if(s.equals(n.replace('.', '_'))){
						result = true;
						break;
					}
				}
			}

			return result;
		}

		private void disambiguateAll(NdJsonDagModel rmaModel){
			NdJsonDecisionKeysModel[] keys = rmaModel.getDecisionKeys();

			for(int i = 0; i < keys.length; i++){
				String n = keys[i].getName();
				String p = keys[i].getPath();

				disambiguateName(n, p, keys);
				disambiguateName(n, n, keys);
			}
		}

		/** Links the decision keys of duplicate levels to the key of their first occurrence. */
		private void markDuplicates(NdJsonDagModel dm, LeveledDAG leveledDag){
			NdJsonDecisionKeysModel[] keys = dm.getDecisionKeys();
			Level[] levels = new Level[leveledDag.getLevels().size()];
			ArrayList dupIds;
			NdJsonDecisionKeysModel origin;

			leveledDag.getLevels().toArray(levels);

			for(int i = 0; i < levels.length; i++){
				Level l = levels[i];

				if(l.isRootLevel() || l.isActionLevel()) continue;

				NdJsonDecisionKeysModel dk = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(l.getId())));

				try{
					// Only the first key with this name is linked to its duplicates. Names must
					// match exactly, so "Age" does not match "AgeGroup".
					if(!isFirstOccurrence(l.getName(), Integer.parseInt(dk.getLayerIdx()), keys)){
						continue;
					}
				}catch(NumberFormatException ex){
					continue;
				}

				dupIds = findDuplicateLevels(l, levels, keys);

				if(dupIds.size() > 0){
					origin = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(l.getId())));

					String[] dupIdxs = new String[dupIds.size()];
					NdJsonDecisionKeysModel dd;

					for(int j = 0; j < dupIds.size(); j++){
						dd = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(dupIds.get(j))));
						dd.setDuplicateOf(origin.getLayerIdx());
						dupIdxs[j] = dd.getLayerIdx();
					}

					origin.setDuplicates(dupIdxs);
				}
			}
		}

		private ArrayList findDuplicateLevels(Level l, Level[] levels, NdJsonDecisionKeysModel[] keys){
			ArrayList dupIdxs = new ArrayList();
			// test condition levels whose keys have the same name
			for(int i = 0; i < levels.length; i++){
				// Test condition levels are duplicates when their keys share a name.
				if(l == levels[i] || levels[i].isRootLevel() || levels[i].isActionLevel()) continue;
				if (l instanceof RangeConditionLevel || levels[i] instanceof RangeConditionLevel) continue;
				NdJsonDecisionKeysModel k1 = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(l.getId())));
				NdJsonDecisionKeysModel k2 = findKeyByLayerId(keys, (String)levelIdMap.get(String.valueOf(levels[i].getId())));
				
				if(k1.getName().equals(k2.getName())){
					dupIdxs.add(new Integer(levels[i].getId()));
				}
			}

			for(int i = 0; i < levels.length; i++){
				if(l == levels[i] || levels[i].isRootLevel() || levels[i].isActionLevel()) continue;
				if (l instanceof TestConditionLevel || levels[i] instanceof TestConditionLevel) continue;
				// range levels sharing the same decision key are duplicates
				if(((RangeConditionLevel)l).getDecisionKey() == ((RangeConditionLevel)levels[i]).getDecisionKey()){
					dupIdxs.add(new Integer(levels[i].getId()));
				}
			}

			return dupIdxs;
		}

		private boolean isFirstOccurrence(String name, int idx, NdJsonDecisionKeysModel[] keys){
			boolean result = true;
			int self = -1;

			for(int i = 0; i < keys.length; i++){
				if(String.valueOf(idx).equals(keys[i].getLayerIdx())){
					self = i;
					break;
				}
			}

			for(int i = 0; i < self; i++){
				if(keys[i].getName().equals(keys[self].getName())){
					result = false;
					break;
				}
		   }

			return result;
		}

		private void addLog(String msg){
			logMessages.add(msg);
		}

		public ArrayList getLog(){
			return logMessages;
		}

		/**
		 * Keeps each variable once.
		 */
		private void addErroredVariable(NdJsonVariableModel var){
			if(!erroredVariables.contains(var)){
				erroredVariables.add(var);
			}
		}

		private boolean hasDisplayValueList(Variable var){
			if(var instanceof PropertyVariable){
				Type t = ((PropertyVariable)var).getObjectVariable().getType();
				if(t != null){
					try{
						if(NdRmaServiceSupport.getDisplayValueListConstraints(rmaEntry, t.getName(), var.getName()) == null){
							return false;
						}else{
							return true;
						}
					}catch(NdRMAException ex){}
				}
			}

			return false;
		}

		private boolean hasInstantiationList(){
			NdInstantiationList iList = null;
			try{
				iList = NdRmaServiceSupport.getJstreeInstantiationList(rmaEntry, nodePath);
			}catch(NdRMAException ex){
				addLog(ex.getMessage());
			}

			return iList == null ? false : true;
		}

		/**
		 * Makes decision key display names unique by appending a counter
		 * to repeated names.
		 */
		private void dedupeDisplayNames(NdJsonDagModel decJSTreeModel) {
			//get name hashtable
			Hashtable names = new Hashtable();
			//get decisionkeys
			NdJsonDecisionKeysModel decisionKeys[] = decJSTreeModel.getDecisionKeys();
			int nameIndex = 0;
			String displayNameSuffix = "";

			for (NdJsonDecisionKeysModel key : decisionKeys) {
				if (names.containsKey(key.getDisplayName())) {
					String name = key.getDisplayName();
					nameIndex = (Integer)names.get(name);
					key.setDisplayName(name + " (" + ++nameIndex + ")");
					names.put(new String(name), new Integer(nameIndex));
				} else {
					names.put(new String(key.getDisplayName()), new Integer(0));
				}
			}
		}
		/**
		 * Parses bounds and converts constants to the same boxed type, so their results can be
		 * compared with equals.
		 */
		interface BoundParser {
		    Number parse(String value);
		    Number toNumber(Constant c);
		}

}
