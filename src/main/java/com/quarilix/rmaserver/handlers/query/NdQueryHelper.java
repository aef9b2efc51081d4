package com.quarilix.rmaserver.handlers.query;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryResultConstants;
import com.quarilix.rma.NdRmaDecisionTableInstance;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaQueryTemplate;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.search.NdSearchUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdProviderValueFormatter;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.provider.NdPromSrlExpressionProvider;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.xml.NdXMLDOMSerializer;
import com.fico.dmp.changelog.exception.ChangeLogException;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.DMPClient;
import com.fico.dmp.core.DMPException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;

/**
 * One helper holds the state of a comparison in its fields; the session given to the constructor
 * supplies the views, the project and the user name stamped into every change record.
 */
public class NdQueryHelper implements NdRmaComparisonQueryResultConstants, NdRmaQueryConstants {
	private static NdLogger logger = NdSearchUtils
			.getConsoleLogger(NdQueryHelper.class.getName());

	/**
	 * The transient comparison query entry opened by compareEntryVersions; executeComparisonQuery
	 * runs nothing while it is still null.
	 */
	private NdRmaEntry queryEntry = null;
	/**
	 * The entry whose versions are compared; its location fills both comparison targets, its
	 * display name is the fallback parent id, and isRulesetEntry tests it.
	 */
	private NdRmaEntry entry = null;
	private NdRmaSession session = null;

	/**
	 * Change records as JSONObject values, in the order they are produced. The constructor creates
	 * the list once and nothing clears it, so a second comparison on the same helper adds to the
	 * first one's records.
	 */
	private List changes = null;
	/**
	 * Cleaned new-side name of the latest diffSubType 0 difference; the diffSubType 1 differences
	 * that follow build their entity names on it.
	 */
	private String currentName = null;
	/**
	 * Dot-joined path of entityIds: each diffSubType 0 difference appends its target2 entityId, so
	 * a difference nested two levels down gets an id such as "rs.r1.c". The ruleset puid check in
	 * recordItemChange is the one place that shortens it.
	 */
	private String currentId = null;
	/**
	 * Comment given by the caller, copied into every diffSubType 0 record.
	 */
	private String comment = "";
	/**
	 * The compared entry as an instance; when it is a decision table instance, collectDifferences
	 * routes every difference to recordDecisionTableChange, and lookupContent reads expression
	 * values from it.
	 */
	private NdRmaInstance instance = null;
	/**
	 * The JSONArray last built by logChanges; it is kept even when posting fails, so
	 * getChangeLogPayLoad can still return it.
	 */
	private JSONArray changeLogPayload = null;
	/**
	 * Recomputed for each diffSubType 1 decision-table difference: true when either side's name
	 * starts with "row". The choice between addSimpleChange and addInputOutputChange, and the
	 * column and cell helpers, branch on it.
	 */
	private boolean rowMode = false;
	/**
	 * Set alongside rowMode when both side names are empty; addDecisionTableChildChanges then
	 * treats the childRow array as one column definition instead of separate cells.
	 */
	private boolean emptyTargets = false;
	/**
	 * De-duplication map shared by the whole comparison. Column keys from addCellChanges and
	 * recordDecisionTableChange map to themselves and are emitted once, while keys from
	 * addColumnChanges and addInputOutputChange map to an Integer count that caps them at two
	 * emissions.
	 */
	private Map seenEntries = new HashMap();

	private static final String SPACE = " ";
	private static final String DOT = ".";
	private static final String EQUALS = "=";
	private static final String EMPTY = "";
	private static final String ZERO = "0";
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	private static final String OPEN_BRACE = "{";
	private static final String CLOSE_BRACE = "}";
	private static final String OPEN_BRACKET = "[";
	private static final String CLOSE_BRACKET = "]";
	/**
	 * Prefix of decision-table names that switches recordDecisionTableChange into row mode, e.g.
	 * "row 3".
	 */
	private static final String ROW = "row";
	/**
	 * Used to build column keys such as "[column Amount]".
	 */
	private static final String COLUMN = "column";
	private static final String TRUE_VALUE = "true";
	/**
	 * Markers that addInputOutputChange looks for in an entity name past its first character.
	 */
	private static final String INPUTS = "inputs";
	private static final String OUTPUTS = "outputs";
	/**
	 * Marker a cell location must contain past index 0 before a property name is cut out of it.
	 */
	private static final String VALUE = "value";

	/**
	 * Instance lookup path for the function body of an entry that is not a ruleset.
	 */
	private static final String FUNCTION_BODY_KEY = "FunctionBodyVH";
	/**
	 * A cell location containing this key names a metaphor rule; addChildChanges keeps such rows
	 * even on delete.
	 */
	private static final String METAPHOR_RULE_NAME_KEY = "__ND_MetaphorRuleNameVH";
	/**
	 * Localized through NdStrings, like the content values they are compared with, so both sides
	 * of each comparison pass through the same mapping.
	 */
	private static final String CONDITIONS = NdStrings.getString("Conditions");
	private static final String ACTIONS = NdStrings.getString("Actions");
	/**
	 * Content names that mark an expression section; recordItemChange fetches the section text
	 * through lookupContent.
	 */
	private static final String INITIALIZATION = "Initialization";
	private static final String INITIALIZATION_ACTIONS = "Initialization Actions";
	private static final String SUCH_THAT = "such that";
	/**
	 * Names starting with either of these are never recorded by recordItemChange.
	 */
	private static final String RULESETX_SUPPORT = "RulesetX Support";
	private static final String RULESET_SUPPORT = "Ruleset Support";
	/**
	 * Entity ids containing either fragment are skipped by recordItemChange, as are the names
	 * above.
	 */
	private static final String INPUT_PARAMETERS_BOXCAR = "inputParametersBoxcar";
	private static final String INPUT_PROPERTIES = "inputProperties";
	

	public NdQueryHelper(NdRmaSession session) {
		this.session = session;
		// Created once here; the record methods only ever add to it.
		this.changes = new ArrayList();
	}
	
	/**
	 * Removes "&nbsp;" and "<br>" and turns "&quot;" into a double quote, e.g. "a&nbsp;b<br>"
	 * becomes "ab". The text must not be null, since toString is called on it.
	 */
	private String cleanText(String text) {
		StringBuffer sbuff = new StringBuffer(text.toString()
				.replaceAll("&nbsp;", "")
				.replaceAll("<br>", "")
				.replaceAll("&quot;", "\"")
				.replaceAll("'", "'"));
		return sbuff.toString();
	}
	
	/**
	 * Create a Comparison Query Instance and execute the query; create a list
	 * of changes and notify the Change Log Provider.
	 * @param entry
	 * @param entityVersion
	 */   
	private void compareEntryVersions(NdRmaEntry entry, String entityVersion, String comment, String viewId) {
		// The record methods read entry and comment from fields, so both are set before the query
		// runs.
		this.entry = entry;
		this.comment = comment;
		// The same location fills both comparison targets, so one entity is compared with itself
		// at two versions.
		String source = entry.getLocation().toString();
		String queryViewId = "";
		JSONObject comparisonQueryResult = null;
		// The caller's view, closed while the query view is open and reopened in the finally
		// block.
		NdRmaView view1 = session.getView(viewId);
		
		try {
			//Create a Comparison Query Instance
			NdRmaQueryInstance qi = (NdRmaQueryInstance)createComparisonQueryInstance(session.getProject());
			
			//Open the query instance in a clone of the current view
			NdRmaView view2 = view1.cloneView();
			// The original view is closed and a clone showing the query entry opens in its place.
			// The finally block closes the clone by queryViewId and reopens view1, so the session
			// returns to the caller's view whether or not the query succeeds.
			session.closeView(view1.getViewId());
			this.queryEntry = qi.getFile();
			view2.setViewEntry(this.queryEntry);
			session.openView(view2);
			queryViewId = view2.getViewId();

			//Get the comparison result processor
			QueryResultSupportFactory factory = new QueryResultSupportFactory();
			// The processor is bound to the session and the query view id, and builds the result
			// document later, in runComparison.
			QueryResultSupportFactory._ComparisonQueryResultsXMLSupport processor = 
					factory.new _ComparisonQueryResultsXMLSupport(session, queryViewId);
			// Stored so collectDifferences can route decision tables and lookupContent can read
			// expression values.
			this.instance = NdRmaSessionSupport.getEntryAsInstance(this.entry);
			
			// The current version becomes target2 and the given version target1, so in every
			// difference target2, name2 and content2 describe the current state and target1 the
			// older one.
			String sequence1 = this.entry.getVersioningInfo().getVersioningStatusInfo().getCurrentVersionId();

			//Compare the given version with the current version
			NdPromInstance instance = ((EntryInstanceProvider)(NdRmaSessionSupport.getEntryAsQueryInstance(this.queryEntry))).getPromInstance();
			// Values set on the query entry's prom instance configure the comparison before it
			// executes.
			instance.setValue("comparisonType", "ComparisonTargetTypeProjectEntities");
			instance.setValue("target1.entityPath", source);
			instance.setValue("target2.entityPath", source);
			instance.setValue("target1.entityVersion", String.valueOf(entityVersion));
			instance.setValue("target2.entityVersion", String.valueOf(sequence1));

			// The query runs first so that the results document the processor builds comes from
			// this execution.
			executeComparisonQuery();
			// runComparison returns an empty JSONObject when XML conversion fails, so reading the
			// data path below then throws a JSONException that is logged.
			comparisonQueryResult = runComparison(processor);
		} catch (NdRMAException e) {
			// Failures are only logged; comparisonQueryResult stays null and no differences are
			// parsed.
			logger.severe(e.getMessage(), e);
		} catch (NdRmaServerException e) {
			logger.severe(e.getMessage(), e);
		} finally {
			session.closeView(queryViewId);
			session.openView(view1);	
		}
		
		//Get the differences from the comparison
		if (comparisonQueryResult != null) {
			Object queryResultItems = null;
			Object object = null;
			try {
				// XML.toJSONObject nests elements as objects, so this path follows the result
				// document's element tree; an empty QueryResultItems element arrives as the empty
				// string, which the next check filters out.
				queryResultItems = comparisonQueryResult.getJSONObject("data").getJSONObject("results")
						.getJSONObject("comparisonQueryResult").get("QueryResultItems");
				//Parse the differences
				if(queryResultItems != null && !queryResultItems.equals("")){
					//instance of object or a list
					object = ((JSONObject)queryResultItems).get("QueryResultItem");
					// XML.toJSONObject turns repeated sibling elements into a JSONArray and a
					// single element into a JSONObject, so both shapes are handled here and in the
					// helpers below.
					if (object instanceof JSONArray) {
						JSONArray objects = (JSONArray)object;
						int length = objects.length();
						for (int ii=0; ii < length; ++ii) {
							// Items are processed in document order because each one updates
							// currentId and currentName for the items after it.
							collectDifferences((JSONObject)objects.get(ii));
						}
					}
					else {
						//object
						collectDifferences((JSONObject)object);
					}
				}
			} catch (JSONException e) {
				logger.severe(e.getMessage(), e);
			}
		}
		// Collected changes are posted when there is at least one.
		if(changes.size() > 0) {
			logChanges(changes);
		}	
	}
	
	/**
	 * Walks one differenceItem container: each item is recorded, and when its diffSubType is 0 the
	 * method recurses into the item's differenceItems object. Recording comes first because the
	 * diffSubType 0 record methods extend currentId, which the nested items then build on.
	 */
	private void collectDifferences(JSONObject jobject) {
		try {
			// get throws JSONException when the key is missing; it is caught and logged at the
			// end.
			Object differenceItem = jobject.get("differenceItem");
			if(differenceItem != null){
				//instance of object or a list
				if (differenceItem instanceof JSONArray) {
					JSONArray differenceItems = (JSONArray)differenceItem;
					int length = differenceItems.length();
					for (int ii=0; ii < length; ++ii) {
						JSONObject item = (JSONObject)differenceItems.get(ii);
						// Decision table instances take their own path; any other instance, or
						// none, goes to recordItemChange.
						if (this.instance != null) {
							if (this.instance instanceof NdRmaDecisionTableInstance) {
								recordDecisionTableChange(item);
							}
							else {
								recordItemChange(item);
							}
						}
						else {
							recordItemChange(item);
						}
						
						// diffSubType 0 marks an entity-level difference that has nested
						// differences of its own.
						int subType = item.getInt("diffSubType");
						if(subType == 0) {
							// The nested container has the same differenceItem shape this method
							// reads.
							collectDifferences(item.getJSONObject("differenceItems"));
						}
					}
				}
				else {
					//object
					JSONObject item = (JSONObject)differenceItem;
					if (this.instance != null) { 
						if (this.instance instanceof NdRmaDecisionTableInstance) {
							recordDecisionTableChange(item);
						}
						else {
							recordItemChange(item);
						}
					}
					else {
						recordItemChange(item);
					}
					int subType = item.getInt("diffSubType");
					if(subType == 0) {
						collectDifferences(item.getJSONObject("differenceItems"));
					}
				}
			}
		} catch (JSONException e) {
			logger.severe(e.getMessage(), e);
		}
	}
	
	/**
	 * Turns one difference of an entry that is not a decision table into change records.
	 * diffSubType 0 produces an entity record whose id is the extended currentId; diffSubType 1
	 * produces a content record named under currentName and currentId, followed by any child-row
	 * records. JSON and repository failures are logged, and the difference then yields no further
	 * records.
	 */
	private void recordItemChange(JSONObject jobject) {
		if (jobject == null)
			return;
		String puid = null;
		
		try {
			// For ruleset entries a puid of "2" shortens currentId to its first segment, e.g.
			// "rs.rules.r1" becomes "rs". A missing puid or a failed instance lookup leaves
			// currentId as it was.
			if (NdRmaSessionSupport.getEntryAsInstance(this.entry) != null ) {
				if (isRulesetEntry(this.entry)) {
					puid = jobject.getString("puid");
					if (this.currentId != null) {
						if (puid != null) {
							if (puid.equals("2")) {
								//Keep only the first part of the current id
								if (this.currentId.indexOf(DOT) > 0) {
									this.currentId = this.currentId.substring(0,
										this.currentId.indexOf(DOT));
								}
							}
						}
					}
				}
			}
		} catch (NdRMAException e) {
			//not an instance or no puid: the current id is kept
		} catch (JSONException e) {
			//not an instance or no puid: the current id is kept
		}

		
		try {		
			String name1 = EMPTY;
			String id1 = EMPTY;
			
			JSONObject target1 = jobject.getJSONObject("target1");
			// A name is read only when targetName is not the empty string an empty element becomes
			// and its isValueNull flag is false; otherwise name1 and id1 stay empty.
			if (target1!= null && !EMPTY.equals(target1.get("targetName")) && !target1.getJSONObject("targetName").getBoolean("isValueNull")) {
				name1 = target1.getJSONObject("targetName").getString("content");
				id1 = target1.getString("entityId");
			}
			String name2 = EMPTY;
			String id2 = EMPTY;
			JSONObject target2 = jobject.getJSONObject("target2");
			if (target2!= null && !EMPTY.equals(target2.get("targetName")) && !target2.getJSONObject("targetName").getBoolean("isValueNull")) {
				name2 = target2.getJSONObject("targetName").getString("content");
				id2 = target2.getString("entityId");
			}
			// Fallback parentEntityId for content records whose location has no dot.
			String entityNameTemp = entry.getDisplayName();
			JSONObject change = new JSONObject();
			JSONObject entityChange = new JSONObject();
			// differenceType 0 is reported as added and 1 as deleted; 4 is never queued, and any
			// other value is reported as modified.
			int type = jobject.getInt("differenceType");
			int subType = jobject.getInt("diffSubType");
			if(subType == 0){
				if (this.currentId != null) {
					// The current-version entityId is appended, e.g. currentId "rs" and entityId
					// "r1" give "rs.r1".
					this.currentId = this.currentId + DOT  + cleanText(target2.getString("entityId"));
				}
				else {
					this.currentId = cleanText(target2.getString("entityId"));
				}
				// Remembered so the diffSubType 1 items that follow can name themselves after this
				// entity.
				this.currentName = cleanText(name2);
				
				// Support sections and input parameters return before a record is built, but
				// currentId and currentName have already been updated for the nested items.
				if (currentName.startsWith(RULESETX_SUPPORT) || currentName.startsWith(RULESET_SUPPORT) ||
					   (this.currentId.indexOf(INPUT_PARAMETERS_BOXCAR) > -1) || (this.currentId.indexOf(INPUT_PROPERTIES) > -1)) {   //input params
					return;
				}
				entityChange.put("entityName", this.currentName);
				entityChange.put("entityId", this.currentId);	
				entityChange.put("comment", this.comment);
				// Type 4 gets no eventType or description; the check before queueing drops it
				// anyway.
				if(type == 0) {
					entityChange.put("eventType", NdStrings.getString("DIFF_ADDED"));
					entityChange.put("description", entityChange.getString("entityName") + SPACE + entityChange.getString("eventType").toLowerCase());
				}
				else if(type == 1) {
					entityChange.put("eventType", NdStrings.getString("DIFF_DELETED"));
					entityChange.put("description", entityChange.getString("entityName") + SPACE + entityChange.getString("eventType").toLowerCase());
				}
				else if(type != 4) {
					entityChange.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
					entityChange.put("description", entityChange.getString("entityName") + SPACE + entityChange.getString("eventType").toLowerCase());
				}
				entityChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());

				// The parent is the id without its last segment, one level higher when that ends
				// in rulesetInitialization or inputParameters: "rs.rulesetInitialization.v" gives
				// "rs.rulesetInitialization", then "rs".
				if (this.currentId.indexOf(DOT) > 0) {
					//Remove the rulesetInitialization
					String parentId = this.currentId.substring(0, this.currentId.lastIndexOf(DOT));
					if ((parentId.endsWith("rulesetInitialization") || (parentId.endsWith("inputParameters"))) && parentId.indexOf(DOT)>0) {
						parentId = parentId.substring(0, parentId.lastIndexOf(DOT));
					}
					entityChange.put("parentEntityId", parentId);		
				}
			
				entityChange.put("content", EMPTY);

				JSONArray tagLists = new JSONArray();
				tagLists.put("logic");
				entityChange.put("tags", tagLists);
			
				// The record is queued only when the older side had a name and the type is not 4.
				if(!name1.equals(EMPTY) && type!=4) {
					changes.add(entityChange);
				}
				// A diffSubType 0 difference ends here; only diffSubType 1 reaches the content
				// branch.
				return;
			}
			
			//Content changed
			else if(subType == 1){
				// Content comes from targetLocation, not targetName, on each side.
				String content1 = EMPTY;
				String content2 = EMPTY;
				if (target1 != null && !target1.getJSONObject("targetLocation").getBoolean("isValueNull")) {
					content1 = target1.getJSONObject("targetLocation").getString("content");
					target1.getString("entityId");		
				}
				if (target2 != null && !target2.getJSONObject("targetLocation").getBoolean("isValueNull")) {
					content2 = target2.getJSONObject("targetLocation").getString("content");
					target2.getString("entityId");		
				}
				
				// Names and locations start from the state the preceding diffSubType 0 item left
				// behind.
				String ruleName = this.currentName;

				String targetLocaltion = this.currentId;
				// Mapped through NdStrings so the result can be compared with CONDITIONS and the
				// other section names.
				String content1Convert = NdStrings.getString(content1);
				String content2Convert = NdStrings.getString(content2);
				
				String ruleName1 = cleanText(name1).trim();
				String ruleName2 = cleanText(name2).trim();

				// For an addition the new-side content is appended when present, otherwise the
				// new-side name with its entityId; e.g. currentName "Rule1", currentId "rs.r1" and
				// content "Conditions" give "Rule1.Conditions" and "rs.r1.Conditions".
				if(type == 0) {
					//name for add is the dynamically added column or row name
					if(ruleName != null && content2Convert != null && !content2Convert.equals(EMPTY)){ 
						ruleName = ruleName + DOT + content2Convert;
						targetLocaltion = targetLocaltion + DOT + content2Convert;
					}
					else if(ruleName2 != null && !ruleName2.equals(EMPTY)) {
						ruleName = ruleName + DOT + ruleName2;
						targetLocaltion = targetLocaltion + DOT + id2;
					}
					
					change.put("eventType", NdStrings.getString("DIFF_ADDED"));
					change.put("description", ruleName + SPACE + change.getString("eventType").toLowerCase());
				}
				else if(type == 1) {
					//name for delete is the dynamically removed column or row name
					if(ruleName != null && content1Convert != null && !content1Convert.equals(EMPTY)) {
						// Deletions build the name from the older side, since the current version
						// no longer has the item.
						ruleName = ruleName + DOT + content1Convert;
						targetLocaltion = targetLocaltion + DOT + content1Convert;
					}
					else if(ruleName1 != null && !ruleName1.equals(EMPTY)) {
						ruleName = ruleName + DOT + ruleName1;
						targetLocaltion = targetLocaltion + DOT + id1;
					}
					
					change.put("eventType", NdStrings.getString("DIFF_DELETED"));
					change.put("description", ruleName + SPACE + change.getString("eventType").toLowerCase());
				}
				else if(type != 4) {
					//name for modified is the dynamically modified column or row name
					if(ruleName != null && content2Convert != null && !content2Convert.equals(EMPTY)) { 
						// Modifications use the new side, as additions do.
						ruleName = ruleName + DOT + content2Convert;
						targetLocaltion = targetLocaltion + DOT + content2Convert;
					}
					else if(ruleName2 != null && !ruleName2.equals(EMPTY)) {
						ruleName = ruleName + DOT + ruleName2;
						targetLocaltion = targetLocaltion + DOT + id2;
					}

					change.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
					change.put("description", ruleName + SPACE + change.getString("eventType").toLowerCase());
				}
				
				// Only the last segment becomes entityName: "Rule1.Conditions" gives "Conditions".
				change.put("entityName", ruleName.substring(ruleName.lastIndexOf(DOT)+1, ruleName.length()));
				
				//Set content
				if(content2Convert.startsWith("FunctionBody") || 
						content2Convert.equals(CONDITIONS) || 
						content2Convert.equals(ACTIONS) || 
						content2Convert.equals(INITIALIZATION) || 
						content2Convert.equals(SUCH_THAT) ||
						content2Convert.equals(INITIALIZATION_ACTIONS)){
					// Expression sections are always reported as modified, with the section's
					// current text from lookupContent as content; when that text is empty,
					// setContent falls back to the new-side name.
					change.put("eventType", NdStrings.getString("DIFF_MODIFIED"));

					String srl_SRLText = lookupContent(content2Convert);
					if (srl_SRLText != null && srl_SRLText.length() > 0) {
						change.put("content", srl_SRLText);						
					}
					else {
						setContent(ruleName2, change);
					}
				}
				else {
					setContent(ruleName2, change);
				}
				
				// The same support and input-parameter exclusions as for entity records are
				// applied to the built location; excluded items queue nothing.
				if (!currentName.startsWith(RULESETX_SUPPORT) && !currentName.startsWith(RULESET_SUPPORT) &&
					   targetLocaltion.indexOf(INPUT_PARAMETERS_BOXCAR) <= -1 && targetLocaltion.indexOf(INPUT_PROPERTIES) <= -1) {
					change.put("entityId", targetLocaltion);
		
					// The parent is the location without its last segment, trimmed once more after
					// rulesetInitialization or inputParameters, as for entity records.
					if (targetLocaltion.indexOf(DOT) > 0) {
						//Remove the rulesetInitialization
						String parentId = targetLocaltion.substring(0, targetLocaltion.lastIndexOf(DOT));
						
						if ((parentId.endsWith("rulesetInitialization") || (parentId.endsWith("inputParameters"))) && parentId.indexOf(DOT)>0) {
							parentId = parentId.substring(0, parentId.lastIndexOf(DOT));
						}
						change.put("parentEntityId", parentId);		
					}
					else {
						change.put("parentEntityId", entityNameTemp);
					}
					
					change.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());					
					
					JSONArray tagLists = new JSONArray();
					tagLists.put("logic");
					change.put("tags", tagLists);

					// Nothing is queued when the older content and both names are empty, or for
					// type 4.
					if((content1Convert.equals(EMPTY) &&
							ruleName1.equals(EMPTY) && ruleName2.equals(EMPTY)) || 
							type == 4) {
						return;
					}
					
					// Equal old and new names mean no visible change. In that case the change
					// is not queued.
					if(!ruleName1.equals(ruleName2)) {
						// The parent is queued before its children; addChildChanges reads its
						// entityName, entityId and eventType.
						changes.add(change);
						this.addChildChanges(jobject, change);
					}
					else {
						//if name is same remove the item from changes as no change
						changes.remove(change);
					}
				}
			}
		} catch (JSONException e) {
			logger.severe(e.getMessage(), e);
		} catch (NdRMAException e) {
			logger.severe(e.getMessage(), e);
		}
	}
	
	/**
	 * Adds one record per child row of a content difference, named and located under the parent
	 * record. Only a childRow array is walked; a single childRow object adds nothing. Rows are
	 * filtered by the parent difference's type.
	 */
	private void addChildChanges(JSONObject jobject, JSONObject parentChange) throws JSONException, NdRMAException {
		// isNull is true both for a missing key and for JSON null.
		if (!jobject.isNull("childRows")) {
			JSONObject childRows = jobject.getJSONObject("childRows");
			if (childRows != null) {
				Object childRow = childRows.get("childRow");
				//instance of object or a list
				if (childRow instanceof JSONArray) {
					JSONArray rows = (JSONArray)childRow;
					int length = rows.length();
					for (int ii=0; ii < length; ++ii) {
						String name1 = EMPTY;
						String id1 = EMPTY;
						JSONObject row = (JSONObject)rows.get(ii);
						JSONObject target1 = null;
						// The side that holds a value is used, the new side when both do. When
						// neither does, target1 stays null.
						if (!row.isNull("target1") && row.isNull("target2")) {
							target1 = row.getJSONObject("target1");
						}
						else if (!row.isNull("target2")) {
							target1 = row.getJSONObject("target2");
						}
						
						if (!target1.get("targetName").equals(EMPTY) && !target1.getJSONObject("targetName").getBoolean("isValueNull")) {
							name1 = target1.getJSONObject("targetName").getString("content");	
						}
						if (!target1.get("targetLocation").equals(EMPTY) && !target1.getJSONObject("targetLocation").getBoolean("isValueNull")) {
							// The row's location is mapped through NdStrings like other content.
							id1 = NdStrings.getString(target1.getJSONObject("targetLocation").getString("content"));
						}
						
						JSONObject change = new JSONObject();
						String ruleName = parentChange.getString("entityName");
						String targetLocation = parentChange.getString("entityId");
						
						// With a location, the child name and path both end in it; without one,
						// the name ends in the row name and the path in the empty id1.
						if(ruleName != null && id1 != null && !id1.equals(EMPTY)){
							if (id1.contains(METAPHOR_RULE_NAME_KEY)) {
								ruleName = ruleName + DOT + NdStrings.getString(id1);
								targetLocation = targetLocation + DOT + NdStrings.getString(id1);
							}
							else { //Col
								ruleName = ruleName + DOT + id1;
								targetLocation = targetLocation + DOT + id1;
							}			
						}
						else {
							//Column name
							ruleName = ruleName + DOT + name1;
							targetLocation = targetLocation + DOT + id1;
						}

						// The type comes from the parent difference, not from the row.
						int type = jobject.getInt("differenceType");
						// Additions keep rows whose name is neither "0" nor empty and whose
						// location is not EntityTemplateList; deletions keep only metaphor rule
						// name rows; types 2 and 3 keep every row.
						if ((type == 0 && !ZERO.equals(name1) && !EMPTY.equals(name1) && !id1.equals("EntityTemplateList")) ||
								(type == 1 && id1.indexOf(METAPHOR_RULE_NAME_KEY) != -1) ||
								type == 3 || type == 2) {
							String eventType = parentChange.getString("eventType");
							change.put("entityName", ruleName.substring(ruleName.lastIndexOf(DOT)+1, ruleName.length()));
							change.put("entityId", targetLocation);
							change.put("parentEntityId", parentChange.getString("entityId"));
							change.put("eventType", eventType);
							change.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
							change.put("description", change.getString("entityName") + SPACE + eventType.toLowerCase());
							
							String contentName1 = cleanText(name1);
							
							//Strip the surrounding brackets of expressions
							if((id1.startsWith("FunctionBody") || 
									id1.equals(CONDITIONS) || 
									id1.equals(ACTIONS) ||
									id1.equals(INITIALIZATION) || 
									id1.equals(SUCH_THAT) ||
									id1.equals(INITIALIZATION_ACTIONS)) &&
									(contentName1.startsWith("(") || contentName1.startsWith("{"))){
								// Only the first character is checked and the last one is dropped
								// by position, e.g. "(a > 1)" gives "a > 1".
								contentName1 = contentName1.substring(1,contentName1.length()-1).trim();
							}
							
							//set content
							if(contentName1 != null && contentName1.length() > 0){
								change.put("content", contentName1);
							}
							else {
								change.put("content", EMPTY);							
							}

							JSONArray tagLists = new JSONArray();
							tagLists.put("logic");
							change.put("tags", tagLists);
							// A row with neither a name nor a location is not queued.
							if (!name1.equals(EMPTY) || !id1.equals(EMPTY)) {
								changes.add(change);
							}
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Turns one difference of a decision table into change records, sharing currentId,
	 * currentName, rowMode, emptyTargets and seenEntries with its helpers. diffSubType 0 builds an
	 * entity record as recordItemChange does, but without its exclusions or parent trimming. For
	 * diffSubType 1, types 2 and 3 build a cell record plus a column record, and types 0 and 1
	 * build a row or column record through addSimpleChange or addInputOutputChange; each hands its
	 * record to addDecisionTableChildChanges.
	 */
	private void recordDecisionTableChange(JSONObject jobject) {
		try {
			String name1 = EMPTY;
			
			JSONObject target1 = jobject.getJSONObject("target1");
			if (target1!= null && !EMPTY.equals(target1.get("targetName")) && !target1.getJSONObject("targetName").getBoolean("isValueNull")) {
				name1 = target1.getJSONObject("targetName").getString("content");
				target1.getString("entityId");
			}
			String name2 = EMPTY;
			JSONObject target2 = jobject.getJSONObject("target2");
			if (target2!= null && !EMPTY.equals(target2.get("targetName")) && !target2.getJSONObject("targetName").getBoolean("isValueNull")) {
				name2 = target2.getJSONObject("targetName").getString("content");
				target2.getString("entityId");
			}
			JSONObject change = new JSONObject();
			int type = jobject.getInt("differenceType");
			int subType = jobject.getInt("diffSubType");
			if(subType == 0){
				this.currentName = cleanText(name2);
				if (this.currentId != null) {
					this.currentId = this.currentId + DOT  + cleanText(target2.getString("entityId"));
				}
				else {
					this.currentId = cleanText(target2.getString("entityId"));
				}
				
				change.put("entityName", this.currentName);
				change.put("entityId", this.currentId);	
				change.put("comment", this.comment);
				
				// Only types 0, 1 and 3 set an eventType and description; another type is still
				// queued below when name1 is set and the type is not 4.
				if(type == 0) {
					change.put("eventType", NdStrings.getString("DIFF_ADDED"));
					change.put("description", change.getString("entityName") + SPACE + change.getString("eventType").toLowerCase());
				}
				else if(type == 1) {
					change.put("eventType", NdStrings.getString("DIFF_DELETED"));
					change.put("description", change.getString("entityName") + SPACE + change.getString("eventType").toLowerCase());
				}
				else if(type == 3) {
					change.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
					change.put("description", change.getString("entityName") + SPACE + change.getString("eventType").toLowerCase());
				}
				change.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
				// Unlike recordItemChange, the parent is always the id without its last segment.
				if (this.currentId.indexOf(DOT) > 0) {
					change.put("parentEntityId", this.currentId.substring(0, this.currentId.lastIndexOf(DOT)));		
				}
			
				change.put("content", EMPTY);
							
				JSONArray tagLists = new JSONArray();
				tagLists.put("logic");
				change.put("tags", tagLists);
				
				if(!(name1.equals(EMPTY))  && type!=4) {
					changes.add(change);
				}
			}
			//Content changed
			else if(subType == 1){
				String content1 = EMPTY;
				String content2 = EMPTY;
				if (target1 != null && !target1.getJSONObject("targetLocation").getBoolean("isValueNull")) {
					content1 = target1.getJSONObject("targetLocation").getString("content");
				}
				if (target2 != null && !target2.getJSONObject("targetLocation").getBoolean("isValueNull")) {
					content2 = target2.getJSONObject("targetLocation").getString("content");
				}
				
				String ruleName = this.currentName;

				String targetLocaltion = this.currentId;
				String content1Convert = NdStrings.getString(content1);
				String content2Convert = NdStrings.getString(content2);
	
				String ruleName1 = cleanText(name1).trim();
				String ruleName2 = cleanText(name2).trim();

				// Both flags are reset for every content difference so the helpers called below
				// see only this difference's mode.
				rowMode = false;
				emptyTargets = false;
		
				// A name such as "row 3" on either side switches to row mode.
				if( (!EMPTY.equals(ruleName1) && ruleName1.startsWith(ROW)) || 
					    (!EMPTY.equals(ruleName2) && ruleName2.startsWith(ROW))) { 
					rowMode = true;
				}
				else if( EMPTY.equals(ruleName1) && EMPTY.equals(ruleName2) ){
					emptyTargets = true;
				}
				
				if (type != 0 && type != 1) {
					if(type == 3 || type == 2) {
						String displayName = EMPTY;
						
						JSONArray tagLists = new JSONArray();
						tagLists.put("logic");
						
						if (type == 3) {
							// For a type 3 cell change the display name is the bracketed part of
							// the location plus its last segment, cut at "=": "t[c1].s.value=2"
							// gives "[c1].value". When a marker is missing, displayName stays
							// empty.
							if(ruleName != null && content2Convert != null && !content2Convert.equals(EMPTY)) {
								//Get in-place modified info for Decision tables 
								if (content2Convert.indexOf(VALUE) > 0) {
									if (content2Convert.indexOf(OPEN_BRACKET) >= 0) {
										if (content2Convert.indexOf(CLOSE_BRACKET) > 0) {
											displayName = content2Convert.substring(content2Convert.indexOf(OPEN_BRACKET), content2Convert.indexOf(CLOSE_BRACKET) + 1);
											displayName = displayName + content2Convert.substring(content2Convert.lastIndexOf(DOT), content2Convert.length());
											int eqIndex = displayName.indexOf(EQUALS);
											if (eqIndex > 0) {
												displayName = displayName.substring(0, eqIndex);
											}
											
											if(content2Convert.lastIndexOf(DOT) > 0) { 
												//result not used
												content2Convert.substring(content2Convert.indexOf(DOT) + 1, content2Convert.lastIndexOf(DOT));
											}																		
										} 									
									}								
								}
								ruleName = ruleName + DOT + displayName;
								targetLocaltion = targetLocaltion + DOT + displayName;
							}
							change.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
							change.put("description", ruleName + SPACE + change.getString("eventType").toLowerCase());
							change.put("entityName", displayName);
						}
						else if (type == 2) {
							// For type 2 the display name is the bracketed part up to the last "]"
							// plus ".Template": "t[c1].s x" gives "[c1].Template".
							if(ruleName != null && content2Convert != null && !content2Convert.equals(EMPTY)) {
								if (content2Convert.indexOf(OPEN_BRACKET) >= 0 && content2Convert.indexOf(CLOSE_BRACKET) > 0) {
									displayName = content2Convert.substring(content2Convert.indexOf(OPEN_BRACKET), content2Convert.lastIndexOf(CLOSE_BRACKET) + 1)
											+ DOT + "Template";
								}
								if(content2Convert.lastIndexOf(DOT) > 0 && content2Convert.lastIndexOf(DOT) < content2Convert.lastIndexOf(SPACE)) { 
									//result not used
									content2Convert.substring(content2Convert.lastIndexOf(DOT) + 1, content2Convert.lastIndexOf(SPACE));
								}
								ruleName = ruleName + DOT + displayName;
								targetLocaltion = targetLocaltion + DOT + displayName;
							}
							change.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
							change.put("description", ruleName + SPACE + change.getString("eventType").toLowerCase());
							change.put("entityName", displayName);
						}
						
						// setContent compares with entityName, so it runs after entityName is set.
						setContent(ruleName2, change);
						change.put("entityId", targetLocaltion);
						if (targetLocaltion.indexOf(DOT) > 0) {
							change.put("parentEntityId", targetLocaltion.substring(0, targetLocaltion.lastIndexOf(DOT)));
						}
						change.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
						change.put("tags", tagLists);
						
						//Add the modified column once
						String entityName = change.getString("entityName");
						// The column key is entityName without its last segment: "[c1].value"
						// gives "[c1]". A column record is emitted once per key, but on every type
						// 2 difference.
						String columnKey = entityName;
						if (entityName.lastIndexOf(DOT) > 0) {
							columnKey = entityName.substring(0, entityName.lastIndexOf(DOT));
						}
						if (!seenEntries.containsKey(columnKey) || type == 2) {
							JSONObject columnChange = new JSONObject();
							columnChange.put("eventType", NdStrings.getString("DIFF_MODIFIED"));
							columnChange.put("entityName", columnKey);
							// The column's id is the cell's location without its last segment, and
							// its parent is the first segment of that id.
							columnChange.put("entityId", targetLocaltion.substring(0, targetLocaltion.lastIndexOf(DOT)));
							String columnId = columnChange.getString("entityId");
							if (columnId.indexOf(DOT) > 0) {
								columnChange.put("parentEntityId", columnId.substring(0, columnId.indexOf(DOT)));
							}
							else {
								columnChange.put("parentEntityId", columnId);
							}
							columnChange.put("description", ruleName.substring(0, ruleName.lastIndexOf(DOT)) + SPACE
									+ columnChange.getString("eventType").toLowerCase());
							columnChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
							columnChange.put("content", EMPTY);
							columnChange.put("tags", tagLists);
							changes.add(columnChange);
							// The key maps to itself, marking the column as seen for later cells.
							seenEntries.put(columnKey, columnKey);
						}

						// Queued only when some content or name is present and the two names
						// differ; the child records then hang under this cell record.
						if(!content1Convert.equals(EMPTY) || !content2Convert.equals(EMPTY) ||
							 !ruleName1.equals(EMPTY) || !ruleName2.equals(EMPTY)) {
							// As in recordItemChange, equal names leave the change unqueued.
							if(!ruleName1.equals(ruleName2)) {
								changes.add(change);
								this.addDecisionTableChildChanges(jobject, change);
							}
							else {
								//not queued if no change
								changes.remove(change);
							}
						}
					}
				}
				else if(type == 0) {
					//name for add is the dynamically added column or row name
					if(!EMPTY.equals(ruleName2)){ 
						// Outside row mode the name is appended as is; in row mode it is
						// bracketed, e.g. "Tbl" and "row 3" give "Tbl.[row 3]".
						if(!rowMode) {
							ruleName = ruleName + DOT + ruleName2;
							targetLocaltion = targetLocaltion + DOT + ruleName2;
						}
						else {
							ruleName = ruleName + DOT + OPEN_BRACKET + ruleName2 + CLOSE_BRACKET;
							targetLocaltion = targetLocaltion + DOT + OPEN_BRACKET + ruleName2 + CLOSE_BRACKET;
						}	
					}
					change.put("eventType", NdStrings.getString("DIFF_ADDED"));
					change.put("entityName", ruleName);
					change.put("entityId", targetLocaltion);
					// Row records go to addSimpleChange, which rewrites and queues this object;
					// column records go to addInputOutputChange, which queues separate entity and
					// Type records and never this object.
					if(rowMode) {
						this.addSimpleChange(change);	
					}	
					else {
						this.addInputOutputChange(change);						
					}
					// The children read the parent's fields after the call above; in row mode
					// entityName has already been cut after its first dot.
					this.addDecisionTableChildChanges(jobject, change);
				}
				else if(type == 1) {
					//name for delete is the dynamically removed column or row name
					if(!EMPTY.equals(ruleName1)) {
						if(!rowMode) {
							ruleName = ruleName + DOT + ruleName1;
							targetLocaltion = targetLocaltion + DOT + ruleName1;
						}
						else {
							ruleName = ruleName + DOT + OPEN_BRACKET + ruleName1 + CLOSE_BRACKET;
							targetLocaltion = targetLocaltion + DOT + OPEN_BRACKET + ruleName1 + CLOSE_BRACKET;
						}	
					}
					change.put("eventType", NdStrings.getString("DIFF_DELETED"));
					change.put("entityName", ruleName);
					change.put("entityId", targetLocaltion);					

					// dependentChange is the same object, not a copy, so the child records see
					// what addSimpleChange wrote into it.
					JSONObject dependentChange = change;
					if(rowMode) {
						this.addSimpleChange(change);	
					}	
					else {
						this.addInputOutputChange(change);						
					}
					this.addDecisionTableChildChanges(jobject, dependentChange);
				}
			}
		} catch (JSONException e) {
			logger.severe(e.getMessage(), e);
		} catch (NdRMAException e) {
			logger.severe(e.getMessage(), e);
		}
	}
	
	/**
	 * Dispatches the child rows of a decision-table difference. With emptyTargets set, the whole
	 * childRow array describes one column and goes to addColumnChanges; otherwise each row is a
	 * cell passed to addCellChanges with the parent difference's type.
	 */
	private void addDecisionTableChildChanges(JSONObject jobject, JSONObject parentChange) throws JSONException, NdRMAException {
		if (!jobject.isNull("childRows")) {
			JSONObject childRows = jobject.getJSONObject("childRows");
			if (childRows != null) {
				Object childRow = childRows.get("childRow");
				
				int type = jobject.getInt("differenceType"); //0 for add, 1 for delete
				// addColumnChanges reads the array by position, so it must hold at least four
				// rows.
				if(emptyTargets && childRow instanceof JSONArray){
					JSONArray row = (JSONArray)childRow;
					this.addColumnChanges(row, parentChange);	
				}
				else if (childRow instanceof JSONArray) {
					JSONArray rows = (JSONArray)childRow;
					int length = rows.length();
					for (int ii=0; ii < length; ++ii) {
						JSONObject cell = (JSONObject)rows.get(ii);
						this.addCellChanges(cell, parentChange, type);						
					}
				}
				else if (childRow instanceof JSONObject) {
					//object
					JSONObject item = (JSONObject)childRow;
					this.addCellChanges(item, parentChange, type);
				}
				
			}
		}
	}
	
	/**
	 * Add column change for the decision table
	 * @param jobject
	 * @param parentChange
	 * @throws JSONException
	 * @throws NdRMAException
	 */
	private void addColumnChanges(JSONArray jobject, JSONObject parentChange) throws JSONException, NdRMAException {

		//Second row has the name of the column
		JSONObject rowId1 = (JSONObject)jobject.get(1);
		//Fourth row has the datatype 
		JSONObject rowId2 = (JSONObject)jobject.get(3);
		
		// Empty defaults: when both or neither side of row 1 is set, target1 stays empty and
		// get("targetName") throws a JSONException to the caller.
		JSONObject target1 = new JSONObject();
		JSONObject target2 = new JSONObject(); 
		
		String columnName = EMPTY;
		String columnType = EMPTY;
		String eventType = parentChange.getString("eventType");
		// The side that row 1 holds is also read from row 3, so row 3 must have that same side or
		// getJSONObject throws.
		if(rowId1.isNull("target1") && !rowId1.isNull("target2")){
			target1 = rowId1.getJSONObject("target2");
			target2 = rowId2.getJSONObject("target2");				
		}
		else if(!rowId1.isNull("target1") && rowId1.isNull("target2")) {
			target1 = rowId1.getJSONObject("target1");
			target2 = rowId2.getJSONObject("target1");
		}
				
		if (!target1.get("targetName").equals(EMPTY) && !target1.getJSONObject("targetName").getBoolean("isValueNull")) {
			columnName = target1.getJSONObject("targetName").getString("content");
			columnType = target2.getJSONObject("targetName").getString("content");
		}
		
		// A key such as "[column Amount]", the same shape addInputOutputChange builds, so both
		// methods share its count.
		String key = OPEN_BRACKET + COLUMN + SPACE + columnName + CLOSE_BRACKET;
		
		// A count stored by an earlier call is read back; a missing key starts at 1.
		int value = 1; 
		if(seenEntries.get(key) instanceof Integer) {
			value = (Integer)seenEntries.get(key);
		}
		
		// Records are emitted while the key is unseen or its count is at most 2: the first call
		// stores 2, the second stores 3, and later calls emit nothing, so each column yields at
		// most two pairs of records.
		if(!rowMode && (!seenEntries.containsKey(key) || (seenEntries.containsKey(key) && value <= 2))) {
			//add entity and it's datatype
			String entName = parentChange.getString("entityName");
			String entId = parentChange.getString("entityId");
			JSONObject change = new JSONObject();
			
			// Name and id are cut to their first segment: parent id "Tbl.x" gives parent "Tbl" and
			// column id "Tbl.Amount".
			if(entId.indexOf(DOT)>0){
				entName = entName.substring(0, entName.indexOf(DOT));
				entId = entId.substring(0, entId.indexOf(DOT));			
			}
			
			//Entity
			change.put("entityName", key);
			change.put("entityId", entId + DOT + columnName);
			change.put("parentEntityId", entId);
			change.put("eventType", eventType);
			change.put("description", entName + DOT + change.getString("entityName") + SPACE + eventType.toLowerCase());
			change.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
			change.put("content", EMPTY);
			JSONArray tagLists = new JSONArray();
			tagLists.put("logic");
			change.put("tags", tagLists);	
			changes.add(change);
			
			//Type
			JSONObject entityTypeChange = new JSONObject();
			// The Type record hangs under the column record and carries the column's data type
			// from row 3 as content.
			entityTypeChange.put("entityName", key + DOT + "Type");
			entityTypeChange.put("entityId", entId + DOT + columnName + DOT + "Type");	
			entityTypeChange.put("parentEntityId", entId + DOT + columnName);		
			entityTypeChange.put("eventType", eventType);
			entityTypeChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
			entityTypeChange.put("description", entName + DOT + entityTypeChange.getString("entityName") + SPACE + eventType.toLowerCase());

			entityTypeChange.put("content", columnType);
			entityTypeChange.put("tags", tagLists);	
			changes.add(entityTypeChange);
			
			//Count the times the column has been added
			seenEntries.put(key, value+1);
		}
	}
	
	/**
	 * Add the columns data
	 * @param jobject
	 * @param parentChange
	 * @throws JSONException
	 * @throws NdRMAException
	 */
	private void addCellChanges(JSONObject jobject, JSONObject parentChange, int type) throws JSONException, NdRMAException {
	
		// Builds the record for one cell under parentChange, plus a column record the first time
		// the cell's column key appears. The cell's location is parsed into a bracketed column key
		// and a property name; type 0 has separate column-mode and row-mode branches, and types 2
		// and 3 share one.
		String name = EMPTY;
		String id = EMPTY;
		JSONObject target = null;
		JSONObject cellChange = new JSONObject();
		// The older side is used only when the newer one is absent; with neither, target stays
		// null.
		if (!jobject.isNull("target1") && jobject.isNull("target2")) {
			target = jobject.getJSONObject("target1");
		}
		else if (!jobject.isNull("target2")) {
			target = jobject.getJSONObject("target2");
		}
		
		if (!target.get("targetName").equals(EMPTY) && !target.getJSONObject("targetName").getBoolean("isValueNull")) {
			name = target.getJSONObject("targetName").getString("content");	
		}
		if (!target.get("targetLocation").equals(EMPTY) && !target.getJSONObject("targetLocation").getBoolean("isValueNull")) {
			id = NdStrings.getString(target.getJSONObject("targetLocation").getString("content"));
		}		
		
		String entName = parentChange.getString("entityName");
		String entId = parentChange.getString("entityId");
		String propertyName = EMPTY;
		String tailKey = EMPTY;
		String propertyDatatype = EMPTY;
		
		// Additions and deletions skip cells whose name is "0", "true" or empty; types 2 and 3
		// take every cell.
		if ((type == 0 && !ZERO.equals(name) && !TRUE_VALUE.equals(name) && !EMPTY.equals(name)) ||
			(type == 1 && !ZERO.equals(name) && !TRUE_VALUE.equals(name) && !EMPTY.equals(name)) ||
			type == 3 || type == 2) { 
			
			if(type == 0) {
				if(!rowMode) {
					//result not used
					entName.substring(0, entName.indexOf(DOT));
					// The head key is the parent id's first segment; the parent id must contain a
					// dot, since substring with an index of -1 throws.
					String headKey = entId.substring(0, entId.indexOf(DOT));
					
					if(entName != null && id != null && !id.equals(EMPTY)){
						if (id.indexOf(VALUE) > 0) {
							if (id.indexOf(OPEN_BRACKET) >= 0) {
								if (id.indexOf(CLOSE_BRACKET) > 0) {
									// The location is cut like a type 3 display name:
									// "t[c1].s.value=2" gives tail key "[c1]" and property name
									// "[c1].value".
									tailKey = id.substring(id.indexOf(OPEN_BRACKET), id.indexOf(CLOSE_BRACKET) + 1);
									propertyName = tailKey + id.substring(id.lastIndexOf(DOT), id.length());
									int eqIndex = propertyName.indexOf(EQUALS);
									if (eqIndex > 0) {
										propertyName = propertyName.substring(0, eqIndex);
									}
									//result not used
									id.substring(id.indexOf(DOT) + 1, id.lastIndexOf(DOT));
								} 
							}
						}
						// The cell's name and id are replaced by the property name under the head
						// key, e.g. "Tbl.[c1].value".
						entName = propertyName;
						entId = headKey + DOT + propertyName;
					}
					
					String eventType = parentChange.getString("eventType");
					// tailKey maps to itself once emitted, so each column gets one column record
					// however many of its cells follow.
					if (!seenEntries.containsKey(tailKey)) {
						//generate the column entry once
						JSONObject columnChange = new JSONObject();
						// The column name runs from "[" to the last dot: "[c1].value" gives
						// "[c1]".
						if (entName.indexOf(OPEN_BRACKET) < entName.lastIndexOf(DOT)) {
							columnChange.put("entityName", entName.substring(entName.indexOf(OPEN_BRACKET), entName.lastIndexOf(DOT)));
						}
						if(entId.lastIndexOf(DOT)>0){
							columnChange.put("entityId", entId.substring(0, entId.lastIndexOf(DOT)));
						}
						columnChange.put("parentEntityId", headKey);
						columnChange.put("eventType", eventType);
						columnChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
						columnChange.put("description", headKey + DOT + columnChange.getString("entityName")
								+ SPACE + eventType.toLowerCase());
						columnChange.put("content", EMPTY);
						JSONArray tagLists = new JSONArray();
						tagLists.put("logic");
						columnChange.put("tags", tagLists);
						changes.add(columnChange);
						
						seenEntries.put(tailKey, tailKey);
					}
					
					cellChange.put("entityName", entName);
					cellChange.put("entityId", entId);
					// The cell's parent is the column id built above, its own id without the last
					// segment.
					cellChange.put("parentEntityId", entId.substring(0, entId.lastIndexOf(DOT)));
					cellChange.put("eventType", eventType);
					cellChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
					cellChange.put("description", cellChange.getString("entityName") + SPACE + eventType.toLowerCase());

					String contentName1 = cleanText(name);
					
					//set content
					if(contentName1 != null && contentName1.length() > 0){
						cellChange.put("content", contentName1);
					}
					else {
						cellChange.put("content", EMPTY);							
					}

					JSONArray tagLists = new JSONArray();
					tagLists.put("logic");
					cellChange.put("tags", tagLists);
					
					changes.add(cellChange);
				}
				else {
					// Row mode cuts the property name right after "value" instead of at "=", and
					// keeps the location's middle part as the data type: "t[c1].s.value=2" gives
					// "[c1].value" and data type "s".
					String headKey = entId.substring(0, entId.indexOf(DOT));
					
					if(entName != null && id != null && !id.equals(EMPTY)){
						if (id.indexOf(VALUE) > 0) {
							if (id.indexOf(OPEN_BRACKET) >= 0) {
								if (id.indexOf(CLOSE_BRACKET) > 0) {
									tailKey = id.substring(id.indexOf(OPEN_BRACKET), id.indexOf(CLOSE_BRACKET) + 1);
									propertyName = tailKey + id.substring(id.lastIndexOf(DOT), id.length());
									//Cut the name after 'value'
									int valueEnd = propertyName.indexOf(VALUE) + VALUE.length();
									if (valueEnd > 0) {
										propertyName = propertyName.substring(0, valueEnd);
									}
									propertyDatatype = id.substring(id.indexOf(DOT) + 1, id.lastIndexOf(DOT));
								} 
							}
						}
						entName = propertyName;
						entId = headKey + DOT + propertyName;
					}
					
					String eventType = parentChange.getString("eventType");
					if (!seenEntries.containsKey(tailKey)) {
						//generate the column entry once
						JSONObject columnChange = new JSONObject();
						if (entName.lastIndexOf(DOT) > 0) {
							columnChange.put("entityName", entName.substring(0, entName.lastIndexOf(DOT)));
						}
						else {
							columnChange.put("entityName", entName.substring(0, entName.length()));
						}
						columnChange.put("entityId", entId.substring(0, entId.lastIndexOf(DOT)));
						columnChange.put("parentEntityId", headKey);
						columnChange.put("eventType", eventType);
						columnChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
						columnChange.put("description", headKey + DOT + columnChange.getString("entityName")
								+ SPACE + eventType.toLowerCase());
						// In row mode the column record carries the data type as content.
						columnChange.put("content", propertyDatatype);
						JSONArray tagLists = new JSONArray();
						tagLists.put("logic");
						columnChange.put("tags", tagLists);
						changes.add(columnChange);
						
						seenEntries.put(tailKey, tailKey);
					}
					
					cellChange.put("entityName", entName);
					cellChange.put("entityId", entId);
					cellChange.put("parentEntityId", entId.substring(0, entId.lastIndexOf(DOT)));
					cellChange.put("eventType", eventType);
					cellChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
					cellChange.put("description", cellChange.getString("entityName") + SPACE + eventType.toLowerCase());

					String contentName1 = cleanText(name);
					
					//set content
					if(contentName1 != null && contentName1.length() > 0){
						cellChange.put("content", contentName1);
					}
					else {
						cellChange.put("content", EMPTY);							
					}

					JSONArray tagLists = new JSONArray();
					tagLists.put("logic");
					cellChange.put("tags", tagLists);
					
					changes.add(cellChange);
				}				
			}
			else if(type == 3 || type == 2) {
				// Types 2 and 3 build only the cell record, with no column record, cutting the
				// name after "value" as in row mode.
				String headKey = entId.substring(0, entId.indexOf(DOT));
				
				if(entName != null && id != null && !id.equals(EMPTY)){
					if (id.indexOf(VALUE) > 0 && id.indexOf(OPEN_BRACKET) >= 0 && id.indexOf(CLOSE_BRACKET) > 0) {
						tailKey = id.substring(id.indexOf(OPEN_BRACKET), id.indexOf(CLOSE_BRACKET) + 1);
						propertyName = tailKey + id.substring(id.lastIndexOf(DOT), id.length());
						//Cut the name after 'value'
						int valueEnd = propertyName.indexOf(VALUE) + VALUE.length();
						if (valueEnd > 0) {
							propertyName = propertyName.substring(0, valueEnd);
						}
						//result not used
						id.substring(id.indexOf(DOT) + 1, id.lastIndexOf(DOT));
					}
					entName = propertyName;
					entId = headKey + DOT + propertyName;
				}
				
				String eventType = parentChange.getString("eventType");
				cellChange.put("entityName", entName);
				cellChange.put("entityId", entId);
				cellChange.put("parentEntityId", entId.substring(0, entId.lastIndexOf(DOT)));
				cellChange.put("eventType", eventType);
				cellChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
				// The description is prefixed with the head key, e.g. "Tbl.[c1].value" followed by
				// the lowercased event type.
				cellChange.put("description", headKey + DOT + entName + SPACE + eventType.toLowerCase());

				String contentName1 = cleanText(name);
				
				//set content
				if(contentName1 != null && contentName1.length() > 0){
					cellChange.put("content", contentName1);
				}
				else {
					cellChange.put("content", EMPTY);							
				}

				JSONArray tagLists = new JSONArray();
				tagLists.put("logic");
				cellChange.put("tags", tagLists);
				
				changes.add(cellChange);
			}
		}
	}
	
	/**
	 * Add Inputs and Outputs as method change for particular column
	 * @param change
	 * @throws JSONException
	 * @throws NdRMAException
	 */			
	private void addInputOutputChange(JSONObject change) throws JSONException, NdRMAException {	
		
		// Queues an entity record and a Type record for a column whose name contains "inputs" or
		// "outputs" past index 0; the change passed in is read but not queued. Emissions per
		// column key are capped at two through the Integer count in seenEntries.
		String eventType = change.getString("eventType");
		String keyAndValue = change.getString("entityName");

		int indexIn = keyAndValue.lastIndexOf(INPUTS);
		int indexOut = keyAndValue.lastIndexOf(OUTPUTS);		
		if(indexIn > 0 || indexOut > 0){
			// The key runs from "column" to the first "]" and gets a leading "[": "Tbl.[column
			// 2].inputs (Amt)" gives "[column 2]".
			String key = keyAndValue.substring(keyAndValue.indexOf(COLUMN), keyAndValue.indexOf(CLOSE_BRACKET)+1);
			key = OPEN_BRACKET+key;
			int value = 1;
			if(seenEntries.get(key) != null){
				value = (Integer)seenEntries.get(key);
			}
			
			// Same two-emission cap as addColumnChanges: the stored count goes to 2, then 3.
			if(!rowMode && (!seenEntries.containsKey(key) || (seenEntries.containsKey(key) && value <= 2))) {
				//add entity
				String entityName = EMPTY;
				// The column's entity name lies between the last dot and the last space: the
				// example above gives "inputs".
				if(keyAndValue.lastIndexOf(DOT) > 0 && keyAndValue.lastIndexOf(SPACE) > 0) {
					entityName = keyAndValue.substring(keyAndValue.lastIndexOf(DOT)+1, keyAndValue.lastIndexOf(SPACE));
				}
				
				String description = EMPTY;
				// The text in the first parentheses becomes the Type record's content: "Amt" in
				// the example.
				if(keyAndValue.indexOf("(") > 0 && keyAndValue.indexOf(")") > 0) { 
					description = keyAndValue.substring(keyAndValue.indexOf("(")+1, keyAndValue.indexOf(")"));
				}
				
				String entName = change.getString("entityName");
				String entId = change.getString("entityId");
				JSONObject columnChange = new JSONObject();
				
				// Name and id are cut to their first segment, as in addColumnChanges.
				if(entId.indexOf(DOT)>0){
					entName = entName.substring(0, entName.indexOf(DOT));
					entId = entId.substring(0, entId.indexOf(DOT));			
				}
				
				//Entity
				columnChange.put("entityName", key);
				columnChange.put("entityId", entId + DOT + entityName);
				columnChange.put("parentEntityId", entId);
				columnChange.put("eventType", eventType);
				columnChange.put("description", entName + DOT + columnChange.getString("entityName") + SPACE + eventType.toLowerCase());
				columnChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
				columnChange.put("content", EMPTY);
				JSONArray tagLists = new JSONArray();
				tagLists.put("logic");
				columnChange.put("tags", tagLists);	
				changes.add(columnChange);
				
				//Type
				JSONObject entityTypeChange = new JSONObject();
				entityTypeChange.put("entityName", key + DOT + "Type");
				entityTypeChange.put("entityId", entId + DOT + entityName + "." + "Type");	
				entityTypeChange.put("parentEntityId", entId + DOT + entityName);						
				entityTypeChange.put("eventType", eventType);
				entityTypeChange.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
				entityTypeChange.put("description", entName + DOT + entityTypeChange.getString("entityName") + SPACE + eventType.toLowerCase());
				entityTypeChange.put("content", description);
				entityTypeChange.put("tags", tagLists);	
				changes.add(entityTypeChange);
				
				//Count the times the column has been added
				seenEntries.put(key, value+1);
			}
		}
	}
	
	/**
	 * Transform the change 
	 * @param jobject
	 * @throws JSONException
	 * @throws NdRMAException
	 */
	private void addSimpleChange(JSONObject jobject) throws JSONException, NdRMAException {
		// Rewrites the given change in place and queues that same object. entityName loses
		// everything up to its first dot ("Tbl.[row 3]" gives "[row 3]") while the description
		// keeps the full name; parentEntityId is the id's first segment, or the whole id when it
		// has no dot.
		String name = jobject.getString("entityName");
		String id = jobject.getString("entityId");
		String eventType = jobject.getString("eventType");
		
		jobject.put("entityName", name.substring(name.indexOf(DOT)+1, name.length()));
		jobject.put("entityId", id);
		if(id.indexOf(DOT) > 0) {
			jobject.put("parentEntityId", id.substring(0, id.indexOf(DOT)));		
		}
		else{
			jobject.put("parentEntityId", id.substring(0, id.length()));		
		}
		jobject.put("description", name + SPACE + eventType.toLowerCase());
		jobject.put("userId", session.getSessionProperties().getUserNameConnectionArgPropertyName());
		jobject.put("content", EMPTY);
		
		JSONArray tagLists = new JSONArray();
		tagLists.put("logic");
		jobject.put("tags", tagLists);
		changes.add(jobject);
	}
	
	/**
	 * Convert the number to letters
	 * 0 -> A, 1 -> B, 26 -> BA 
	 * @param number
	 * @return
	 */
	private String toLetters(int number) {
		// 65 is the code of 'A', so digit values 0 to 25 map to A to Z.
		char ch = 65;
		String chars = EMPTY;
		if(number < 26){
			chars += String.valueOf((char)(ch + (char)number));	
		}
		else {
			// Base 26 with A as the zero digit: 26 splits into quotient 1 and remainder 0, giving
			// "BA", and 27 gives "BB".
			int quotient = number / 26;
			int remainder = number % 26;
			chars += toLetters(quotient);
			chars += toLetters(remainder);			
		}		
		return chars;
	}
	
	/**
	 * Sets the content for the rule entry to understand the change
	 * @param content
	 * @param jobject
	 * @throws JSONException
	 */
	private void setContent(String content, JSONObject jobject) throws JSONException {	
		// The change must already have entityName, since getString throws otherwise. Content is
		// kept only when non-empty and different from the entity name: entityName "Conditions"
		// with content "Conditions" gives empty content.
		String entityName = jobject.getString("entityName");
		if(content != null && content.length() > 0 && !entityName.equals(content)){
			jobject.put("content", content);
		}
		else{
			jobject.put("content", EMPTY);						
		}
	}
	
	/**
	 * Compare the entity versions and log the changes to the change log provider 
	 * @param entry
	 * @param version
	 */
	public void executeCompareAndLogChangesTask(NdRmaEntry entry, String version, String comment) {
		// Uses the session's own view id; the overload below takes an explicit one.
		this.compareEntryVersions(entry, version, comment, this.session.getRmaViewId());
	}
	
	/**
	 * Compare the entity versions and log the changes to the change log provider 
	 * @param entry
	 * @param version
	 */
	public void executeCompareAndLogChangesTask(NdRmaEntry entry, String version, String comment, String viewId) {
		// The view with this id is closed during the comparison and reopened afterwards.
		this.compareEntryVersions(entry, version, comment, viewId);
	}
	
	/**
	 * Get the change log API URL.
	 * @return
	 * @throws DMPException
	 * @throws JSONException
	 */
	private String findChangeLogUrl() throws DMPException, JSONException{
		// Stays null when DMP is not enabled or the services listing has no ChangeLog service, and
		// null makes logChanges skip the post.
		String changeLogUrl = null;
		if(NdDMPUtil.isDMPEnabled()) {
			DMPContext dmpContext = DMPContext.getContext();
	        String dmpManagerURL = dmpContext.getDMPManagerURL(EMPTY, null);	     	        
	        String solutionUUID = dmpContext.getComponentContext().getSolutionUUID();
			
	        // The solution's services listing under the manager URL; the path is appended
	        // directly, with no separator added.
	        String servicesURL = dmpManagerURL + "rest/dmp/runtime/solutions/" + solutionUUID + "/services";
	        logger.info("servicesURL:" + servicesURL);
	        
	        DMPClient dmpClient = new DMPClient();
			// The GET response is parsed as a JSON array of service objects.
			String servicesPayload = dmpClient.get(servicesURL);			
			JSONArray jsonServices = new JSONArray(servicesPayload);
			
			//Get the change log provider URL
			for (int ii = 0; ii < jsonServices.length(); ++ii) {
				JSONObject service = jsonServices.getJSONObject(ii);
				String serviceType = service.getString("type");
				if(serviceType == null || serviceType.length() <= 0){
					continue;
				}
				// The type is matched case-insensitively and the first match wins; "/api/events"
				// is appended to its url.
				if(serviceType.equalsIgnoreCase("ChangeLog")){
					changeLogUrl = service.getString("url") + "/api/events";	
					break;
				}
			}
		}
		return changeLogUrl;
	}
	
	/**
	 * Get the change log payload data.
	 * @return
	 */
	public String getChangeLogPayLoad() {
		// Returns the empty string until logChanges has built a payload.
		String changeLogPayload = EMPTY;
		if(this.changeLogPayload != null){
			changeLogPayload = this.changeLogPayload.toString();
		}
		return changeLogPayload;
	}
	
	/**
	 * Sends the Change list to change log provider
	 * @param changes
	 */
	public void logChanges(List changes) {
		// Does nothing for an empty list. Otherwise the list is wrapped as a JSONArray, kept in
		// changeLogPayload and posted as JSON; lookup and post failures are logged, not thrown, so
		// callers cannot tell whether the post succeeded.
		if(changes.size() > 0) {
			//Notify the change log provider
			this.changeLogPayload = new JSONArray(changes);
			logger.info("Changelog payload data:" + this.changeLogPayload.toString());
			//Invoke change log API
			try {
				String changeLogUrl = findChangeLogUrl();
				if(changeLogUrl != null){
					logger.info("Change Log Provider URL: " + changeLogUrl);
					DMPClient dmpClient = new DMPClient();
					dmpClient.post(changeLogUrl, this.changeLogPayload.toString(), ContentType.APPLICATION_JSON);					
					logger.info("Change log posted.");
				}
				else {
					// Without a ChangeLog service the payload is built and logged but not sent.
					logger.severe("Change Log Provider is not available.");					
				}
			} catch (ChangeLogException e) {
				logger.severe(e.getMessage(), e);
			} catch (DMPException e) {
				logger.severe(e.getMessage(), e);
			} catch (JSONException e) {
				logger.severe(e.getMessage(), e);
			} 			
		}
	}
	
	private void executeComparisonQuery() throws NdRMAException {
		// Runs the comparison query only once compareEntryVersions has set queryEntry.
		if(this.queryEntry != null)
		{
			NdRmaSessionSupport.getEntryAsQueryInstance(this.queryEntry).executeQuery();
		}
	}
	
	private JSONObject runComparison(ResultsBuilder b) throws NdRMAException, NdRmaServerException {
		// Starts as an empty object, so a failed conversion returns an empty object rather than
		// null.
		JSONObject jObject = new JSONObject();		
		// The builder's DOM document is serialized to XML text and then converted;
		// XML.toJSONObject also turns numeric element text into numbers, which the getInt calls on
		// differenceType and diffSubType read.
		String xml = serializeDocument(b.createResultsDocument());
		try {
			jObject = XML.toJSONObject(xml);
			logger.info(jObject.toString());
		} catch (JSONException e) {
			logger.severe(e.getMessage(), e);
		}
		return jObject;
	}
	
	private String lookupContent(String key) {
		// Returns the current text of an expression section of the compared entry, cleaned, or the
		// empty string when there is no instance or nothing is found.
		String srl_srlText = EMPTY;
		String target = EMPTY;

		if(instance != null) {
			try {
				NdPromInstance promInstance = ((EntryInstanceProvider)instance).getPromInstance();
				// For ruleset entries the lookup path is currentId without its first segment plus
				// a section suffix: currentId "rs.rules.r1" with CONDITIONS gives
				// "rules.r1.ruleCondition". Without a dot the index is -1 and the whole id is
				// used.
				int index = this.currentId.indexOf(DOT);
				
				if(isRulesetEntry(entry)){
					if(key.equals(CONDITIONS)) {
						target = this.currentId.substring(index+1) + DOT + "ruleCondition";
					}
					else if(key.equals(ACTIONS)) {
						target = this.currentId.substring(index+1) + DOT + "ruleAction";
					}
					else if(key.equals(INITIALIZATION)) {
						target = this.currentId.substring(index+1) + DOT + "entityTemplate.New variable.initialValue";
					}
					else if(key.equals(SUCH_THAT)) {
						target = this.currentId.substring(index+1) + DOT + "entityTemplate.Generic Pattern Template.such that";
					}
					else if(key.equals(INITIALIZATION_ACTIONS)) {
						// Initialization actions always come from one fixed path, independent of
						// currentId.
						target = "initializationRule.initializationAction";
					}
				} else {
					if(instance instanceof NdRmaInstance && key.startsWith("FunctionBody")){
						target = FUNCTION_BODY_KEY; 
					}
				}
				NdInstantiationElement instElem = promInstance.lookup(target);

				if(instElem != null) {
					NdProviderContext ctx = instElem.getProviderContext();

					try {
						NdPromProvider prom = (NdPromProvider) instElem.getTemplate();
						NdTemplateValueProvider provider = prom.getProvider(false);
						
						String instElemValue = ((NdValuedInstance)instElem).getValue();
						// Advanced editor content is used as stored; other values are formatted
						// through the element's provider and context.
						if(!NdPromSrlExpressionProvider.isAdvancedEditorContent(instElemValue)) {
							srl_srlText = NdProviderValueFormatter.formatValue(provider, ctx, instElemValue);
							srl_srlText = (srl_srlText!=null) ? srl_srlText.trim() : EMPTY;
						} else {
							srl_srlText = (instElemValue!=null) ? instElemValue.trim(): EMPTY;
						}
						// One outer pair is stripped by position: "{a = 1}" gives "a = 1".
						if (srl_srlText.startsWith(OPEN_PAREN) || srl_srlText.startsWith(OPEN_BRACE)) { 
							srl_srlText = (srl_srlText.substring(1, srl_srlText.length() - 1)).trim();			
						}
					} catch (NdTemplateException ex) { 
						logger.severe(ex.getMessage(), ex);
					}	
				}
			} catch (NdRMAException e) {
				logger.severe(e.getMessage(), e);
			}
		}
		return cleanText(srl_srlText);
	}
	
	/**
	 * Is ruleset or custom ruleset instance
	 * @param entry
	 * @return
	 */
	private boolean isRulesetEntry(NdRmaEntry entry) {
		// True for ruleset instances and for custom ruleset instances.
		if(NdRmaServiceSupport.isRulesetInstance(entry)){
			return true;
		}
		
		if(NdRmaServiceSupport.isCustomRulesetInstance(entry)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Serialize the query result
	 * @param doc
	 * @return
	 * @throws NdRmaServerException
	 */
	private String serializeDocument(Document doc) throws NdRmaServerException {
		// An IOException from writing the document is wrapped in NdRmaServerException.
		StringWriter writer = new StringWriter();
		NdXMLDOMSerializer ser = new NdXMLDOMSerializer(writer);
		try {
			ser.writeDocument(doc);
		} catch (IOException e) {
			throw new NdRmaServerException(e);
		}
		return writer.toString();
	}
	
	/**
	 * Create instance for the comparison query 
	 * @param proj
	 * @return
	 * @throws NdRmaServerException
	 */
	private NdRmaInstance createComparisonQueryInstance(NdRmaProject proj) throws NdRmaServerException, NdRMAException{
		// The comparison query template is looked up at this fixed system path, without filtering.
		String queryPath = "/system/Queries Library Folder/Comparison Queries/Comparison Query";
		NdRmaInstance comparisonQueryInstance = null;
		NdRmaEntry entry = null;
		NdRmaProject project = proj;

		NdLocation location = NdLocationFactory.createLocation(queryPath);
		//Get entry from the location
		entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location);
		// A missing entry fails with an NdRMAException naming the location.
		if(entry == null){
			throw new NdRMAException("The following Entry/Node could not be found or is filtered - " + location.toString());
		}
		NdRmaTemplate entityTemplate = NdRmaSessionSupport.getEntryAsTemplate(entry);
		
		//If the entity is query template instantiate comparison query instance
		if(entityTemplate.isQueryTemplate()){
			NdRmaQueryTemplate template = (NdRmaQueryTemplate)entityTemplate;
			// The transient instance is named after the template's display name plus " Instance".
			comparisonQueryInstance = template.generateTransientQueryInstance(template.getFile().getDisplayName() + " Instance");
		}
		return comparisonQueryInstance;
	}
}
