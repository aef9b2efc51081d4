package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.ComparisonQueryInstanceSource;
import com.quarilix.rma.DiffQueryDifferenceHolder;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.InstanceFileContentSource;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.ruleflow.NdRmaRuleflowInstanceModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to build the ruleflow diagram model and its JSON representation.
 */
public class NdRuleFlowHelper {

	/**
	 * Set by resolveInstantiationElement and read by isViewReadOnly, so the helper carries
	 * per-view state and a resolve call must precede the read-only check for the same view.
	 */
	private boolean diffQueryActive = false;

	/**
	 * Constructs the ruleflow JSON of the ruleflow diagram.
	 *
	 * @return JSONObject containing ruleflow json data.
	 */
	public JSONObject getRuleflowJson(NdRmaSession rmaSession, NdRmaView rmaView, String viewId) throws NdRmaServerException {
		try {
			// Create ruleflow model
			NdRmaRuleflowInstanceModel ruleflowModel = createRuleflowInstanceModel(rmaSession, rmaView, viewId);
			// Build and return ruleflow model JSON
			JSONObject ruleflowJson = buildRuleflowJson(ruleflowModel);
			// The model is cached under "ruleflowInstanceKey" plus the view id;
			// createRuleflowInstanceModel has already stored the same object, so this put only
			// repeats it.
			if (rmaView != null) {
				rmaView.getViewProperties().getCustomProperties().put("ruleflowInstanceKey" + viewId, ruleflowModel);
			}
			return ruleflowJson;
		} catch (Exception e) {
			// Every failure, including runtime ones from resolution, reaches the caller wrapped as
			// NdRmaServerException.
			throw new NdRmaServerException(e);
		}
	}

	/**
	 * Resolves the instance first, so a resolution failure throws before any model is built or
	 * cached.
	 */
	public NdRmaRuleflowInstanceModel createRuleflowInstanceModel(NdRmaSession rmaSession, NdRmaView rmaView, String viewId) throws NdRmaServerException {
		NdInstantiationElement inst = resolveInstantiationElement(rmaSession, rmaView, viewId);
		// Create ruleflow model
		NdRmaRuleflowInstanceModel ruleflowModel = new NdRmaRuleflowInstanceModel(rmaSession, rmaView, viewId);
		try {
			// Build the ruleflow model from the instance
			ruleflowModel.setMetaphorInstance(inst);
			// A null view skips caching but still returns the model.
			if (rmaView != null) {
				rmaView.getViewProperties().getCustomProperties().put("ruleflowInstanceKey" + viewId, ruleflowModel);
			}
			return ruleflowModel;
		} catch (NdRuleflowModelException ex) {
			throw new NdRmaServerException(ex);
		} catch (Exception ex) {
			throw new NdRmaServerException(ex);
		}
	}

	/**
	 * Builds ruleflow JSON from the ruleflow model.
	 *
	 * @param ruleflowModel Model containing ruleflow details
	 * @return Json containing ruleflow information
	 */
	public JSONObject buildRuleflowJson(NdRmaRuleflowInstanceModel ruleflowModel) throws NdRmaServerException {
		try {
			// The model's map form is turned into JSON, and then the generic-decision-flow flag is
			// added at the top level.
			JSONObject json = mapToJson(ruleflowModel.getRuleflowInfo().toJson());
			json.put("isGenericDecisionFlow", ruleflowModel.isGenericDecisionFlow());
			return json;
		} catch (NdRuleflowModelException ex) {
			throw new NdRmaServerException(ex);
		} catch (JSONException ex) {
			throw new NdRmaServerException(ex);
		}
	}

	/**
	 * Recursively converts a map to JSON; list values are appended element by element.
	 *
	 * @param map Map containing processed ruleflow.
	 * @return JSONObject for the diagram.
	 */
	private JSONObject mapToJson(Map map) throws JSONException {
		// Raw types are used, so keys are cast to String and any non-String key throws
		// ClassCastException.
		Set ruleflowEntrySet = map.entrySet();
		JSONObject ruleflowJson = new JSONObject();
		for (Object ruleflowEntry : ruleflowEntrySet) {
			Map.Entry ruleflowMapEntry = (Map.Entry) ruleflowEntry;
			// Nested maps recurse; only Map, String and List values are kept, and any other value
			// type is silently dropped.
			if (ruleflowMapEntry.getValue() instanceof Map) {
				ruleflowJson.put((String) ruleflowMapEntry.getKey(), mapToJson((Map) ruleflowMapEntry.getValue()));
			} else if (ruleflowMapEntry.getValue() instanceof String) {
				ruleflowJson.put((String) ruleflowMapEntry.getKey(), (String) ruleflowMapEntry.getValue());
			} else if (ruleflowMapEntry.getValue() instanceof List) {
				List ruleflowList = (List) ruleflowMapEntry.getValue();
				// JSONObject.append builds a JSON array under the key, so an empty list adds no
				// key at all and a one-element list still gives an array.
				for (int x = 0; x < ruleflowList.size(); x++) {
					ruleflowJson.append((String) ruleflowMapEntry.getKey(), ruleflowList.get(x));
				}
			}
		}
		return ruleflowJson;
	}

	/**
	 * Tries the diff-query target side first and falls back to the view's own instance file; the
	 * key string is used only in the error message.
	 */
	public NdInstantiationElement resolveInstantiationElement(NdRmaSession rmaSession, NdRmaView rmaView, String viewId) {
		String ruleFlowInstanceKey = "com.quarilix.application.ruleflowInstance:" + viewId;
		Object ruleFlowInstance = null;

		// for comparison check if there are any changes
		// get rma diff query difference object
		NdPromDiffQueryDifference diffQueryDifference = findDiffQueryDifference(rmaSession, viewId);

		// check if there are any changes
		if (diffQueryDifference != null) {
			// Get the target side of the diff component
			String targetSide = NdPromDiffQueryUtil.extractDiffQueryTargetSide(viewId);
			// Set as soon as a difference exists, even if the target can't be resolved; the
			// fallback branch below resets it.
			diffQueryActive = true;
			Object target = NdPromDiffQueryUtil.getTargetElementFromDifference(diffQueryDifference, targetSide);
			// Then get the target side's ruleflow instance from its path in its root
			if (target instanceof NdIInstantiationElement) {
				ruleFlowInstance = (NdIInstantiationElement) target;
				String dummyTokenizer = "";
				String templateType = new StringTokenizer(viewId, ":").nextToken();
				// Skips "type:side:" at the front of the view id, with 2 for the two separators.
				// For "rf:left:a/b:v", begin is 7 and the path is "a/b".
				int beginIndex = (targetSide.length() + templateType.length()) + 2;
				// The part after the last colon is taken as the view key used by
				// findDiffQueryDifference, so it is excluded from the path.
				String targetRFInstancePath = viewId.substring(beginIndex, viewId.lastIndexOf(":"));
				// Path of the ruleflow instance within the target element
				if (targetRFInstancePath.length() > 0) {
					// The difference's element may be wrapped by a proxy
					if (ruleFlowInstance instanceof NdDynamicProxy) {
						// Get actual instance from the proxy handler
						ruleFlowInstance = (NdIInstantiationElement) ((NdDynamicProxy) ruleFlowInstance).getRemoteObject();
					}
					// The lookup is done from the root instantiation, since the path is relative
					// to it.
					if (ruleFlowInstance instanceof NdInstantiationElement) {
						// use the element's root instantiation
						ruleFlowInstance = ((NdInstantiationElement) ruleFlowInstance).getInstantiation();
					}
					if (ruleFlowInstance != null) {
						// look up the target element from the target side's instance
						NdInstantiationElement targetRFInstance = ((NdIInstantiationElement) ruleFlowInstance).lookup(targetRFInstancePath);
						if (targetRFInstance != null) {
							ruleFlowInstance = targetRFInstance;
						} else {
							// Fall back to a lookup in the parent of the external instance
							Object rootInstance = ruleFlowInstance;
							ruleFlowInstance = null;
							try {
								// If the element is not an NdPromInstance, this cast throws
								// ClassCastException, which the catch below does not handle.
								NdPromEntry parentInstanceEntry = NdPromInstanceUtil.getParentOfExternalInstance(((NdPromInstance) rootInstance).getItem());
								if (parentInstanceEntry != null) {
									NdPromInstance externalInst = (NdPromInstance) ((NdPromItem) parentInstanceEntry).getItemContent();
									if (externalInst != null) {
										// May still be null, which sends resolution to the normal
										// path below.
										ruleFlowInstance = externalInst.lookup(targetRFInstancePath);
									}
								}
							} catch (NdRomException ex) {
							}
						}
					}
				}
			}
		}

		// if it is not diff query or cannot resolve ruleflow instance for diff query, resolve diagram instance normal way
		if (ruleFlowInstance == null) {
			// Not in diff query context
			diffQueryActive = false;
			// Everything before the last colon is the instance path; an id with no colon throws
			// StringIndexOutOfBoundsException.
			String ruleflowInstancePath = viewId.substring(0, viewId.lastIndexOf(":"));
			Object viewRootElement = null;

			// rmaView must not be null here; createRuleflowInstanceModel allows null views only
			// for diff-query resolution.
			NdRmaEntry viewEntry = rmaView.getViewEntry();
			// Entries that are not instance files leave the instance null and lead to the
			// exception below.
			if (viewEntry instanceof NdRmaInstanceFile) {
				// Try and get the instantiation element from the file entry and look it up relative to root based on id
				viewRootElement = ((InstanceFileContentSource) viewEntry).getRootElement();
				if (viewRootElement == null) {
					// No instance in entry - attempt to get it from the rma instance, could be remote
					NdRmaInstance rmaInstance = ((NdRmaInstanceFile) viewEntry).getInstance();
					try {
						viewRootElement = ((EntryInstanceProvider) rmaInstance).getRootInstantiation();
					} catch (NdRMAException ex) {
						// Ignore and move on
					}
				}
				// An empty path means the root itself is the ruleflow instance.
				if (viewRootElement != null && ruleflowInstancePath != null && ruleflowInstancePath.length() > 0) {
					// Look up instance element path to reach the required instance
					viewRootElement = ((NdIInstantiationElement) viewRootElement).lookup(ruleflowInstancePath);
				}
				ruleFlowInstance = viewRootElement;
			}

		}
		if (ruleFlowInstance == null) {
			String message = "Can't find decision table instance: " + viewId + " using attribute: " + ruleFlowInstanceKey;
			System.err.println(message);
			// The message says decision table although this resolves a ruleflow.
			throw new NdMetaphorModelException(message);
		}
		return (NdInstantiationElement) ruleFlowInstance;
	}

	/**
	 * Returns null when there is no view, when an NdRMAException is thrown, or when nothing is
	 * stored; callers treat null as "not comparing".
	 */
	private NdPromDiffQueryDifference findDiffQueryDifference(NdRmaSession rmaSession, String viewId) {
		NdPromDiffQueryDifference differenceObject = null;
		StringTokenizer p = new StringTokenizer(viewId, ":");
		String viewIdPrefix = "";
		String templateType;
		if (p.hasMoreTokens()) {
			viewIdPrefix = p.nextToken();
		}

		// The segment after the last colon names the session view that holds the comparison entry.
		templateType = viewId.substring(viewId.lastIndexOf(":") + 1);
		NdRmaView ndRmaView = rmaSession.getView(templateType);
		if (ndRmaView != null) {
			NdRmaEntry thisEntry = ndRmaView.getViewEntry();
			try {
				// Check if the rma entry is comparison query instance type
				if (NdRmaSessionSupport.isQueryInstance(thisEntry)) {
					NdRmaComparisonQueryInstance qi = (NdRmaComparisonQueryInstance) NdRmaSessionSupport.getEntryAsQueryInstance(thisEntry);
					// Get the rma entry RMA diff query id and make it as PROM diff query id
					// create PROM diff query difference object
					differenceObject = NdPromDiffQueryUtil.convertIdToDifferenceObject(((ComparisonQueryInstanceSource) qi).getDiffQueryId(), viewIdPrefix);
				} else {
					// Otherwise use the PROM diff query result stored as a session property
					Object sessionObj = rmaSession.getSessionProperties().getSessionProperty("com.quarilix.rma.compareVersionDiff");
					if (sessionObj instanceof DiffQueryDifferenceHolder) {
						differenceObject = ((DiffQueryDifferenceHolder) sessionObj).getDifference();
					} else {
						// Any other non-null property type fails here with ClassCastException.
						differenceObject = (NdPromDiffQueryDifference) sessionObj;
					}
				}
			} catch (NdRMAException e) {
			}
		}

		return differenceObject;
	}

	/**
	 * Only sets target info when a difference exists; otherwise the model is left unchanged.
	 */
	public void applyDiffQueryTargetInfo(NdMetaphorInstanceModel metaphorInstanceModel, NdRmaSession rmaSession, String viewId) {

		// get rma diff query difference object
		NdPromDiffQueryDifference differenceObject = findDiffQueryDifference(rmaSession, viewId);

		// check if there are any changes
		if (differenceObject != null) {
			// check if this is a proxy object
			if (differenceObject instanceof NdDynamicProxy) {
				// Get actual instance from the proxy handler
				differenceObject = (NdPromDiffQueryDifference) ((NdDynamicProxy) differenceObject).getRemoteObject();
			}

			// store the diff query target info on the model
			String methodName = NdPromDiffQueryUtil.extractDiffQueryName(viewId);
			String targetWindow = NdPromDiffQueryUtil.extractDiffQueryTargetSide(viewId);
			metaphorInstanceModel.setDiffQueryResultsTargetInfo(new NdPromDiffQueryResultsTargetInfo(differenceObject, methodName, targetWindow));
		}
	}

	public boolean isViewReadOnly(NdRmaSession rmaSession, String viewId) {
		if (!diffQueryActive) {
			// Assumes the named view exists; a null view throws NullPointerException.
			String templateType = viewId.substring(viewId.lastIndexOf(":") + 1);
			NdRmaView ndRmaView = rmaSession.getView(templateType);
			return ndRmaView.getViewProperties().isReadOnly();
		} else {
			// Always read only in a diff query session
			return true;
		}
	}

	public boolean isDiffQueryActive() {
		return diffQueryActive;
	}

	public void updateReadOnlyState(NdRmaRuleflowInstanceModel ruleflowModel, NdRmaSession rmaSession, String viewId) {
		// ReadOnly should be true if it is diff query session
		if (ruleflowModel.getDiffQueryResultsTargetInfo() != null) {
			ruleflowModel.setReadOnly(true);
		} else {
			ruleflowModel.setReadOnly(isViewReadOnly(rmaSession, viewId));
		}
	}
}
