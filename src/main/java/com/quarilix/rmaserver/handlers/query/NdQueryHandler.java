/*
 * Serves four query actions on a session view, chosen by the action id: queries_init lists the
 * session's query results, run_query starts a view's query and answers with a reconnect marker,
 * get_query_results polls it, and stop_query halts it and returns what it has. The query is the
 * view's own entry or, when the isQuickVerification request parameter is true, a preconfigured
 * verification query whose scope is filled from the view's entry. Paging state lives in the view's
 * custom properties under startIndex and endIndex. run_query resets it and each paged write of
 * results advances it, so writing results needs run_query to have stored it first. Failures end as
 * an error status on the response rather than being thrown.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl;
import com.quarilix.template.repository.objects.group.NdPromGroupContentImpl;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContentImpl;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles the query actions: handlerName="queries_init", handlerName="get_query_results",
 * handlerName="run_query" and handlerName="stop_query".
 */
public class NdQueryHandler extends NdAbstractActionHandler implements NdRmaQueryConstants {
	/**
	 * Width of one result page: run_query sets the window to 0..500, and each paged write moves
	 * both ends forward by this amount.
	 */
	private int defaultPageSize = 500;
	/**
	 * Keys for the paging window in the view's custom properties, which keep it between requests
	 * on the same view.
	 */
	private String startIndexKey = "startIndex";
	private String endIndexKey = "endIndex";

	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException {
		NdAction action = actionRequest.getAction();
		NdRmaSession session = getRmaSession(actionRequest);

		// With an invalid session the response document is returned as is and no handler runs.
		if (!isSessionValid(actionRequest, session)) {
			return action.getDocumentForResponse();
		}

		String handlerName = actionRequest.getActionId();

		// An action id matching none of the four names falls through with no data or status set
		// here.
		try {
			if (handlerName.equals("queries_init")) {
				handleQueriesInit(action, session);
			} else if (handlerName.equals("get_query_results")) {
				handleGetQueryResults(action, session);
			} else if (handlerName.equals("run_query")) {
				handleRunQuery(action, session);
			} else if (handlerName.equals("stop_query")) {
				handleStopQuery(action, session);
			}
		} catch (NdRMAException x) {
			action.setResponseExceptions(new NdRMAException[] { x });
			action.setResponseStatus("error");
		} catch (Exception x) {
			action.setResponseExceptions(new Exception[] { x });
			action.setResponseStatus("error");
		}
		return action.getDocumentForResponse();
	}

	private void handleQueriesInit(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException {
		// Results listing for the whole session, built by the support factory; only its root
		// element is sent.
		Element element = new QueryResultSupportFactory().createSessionResults(session, action).createResultsDocument()
				.getDocumentElement();
		action.setResponseData(element);
		action.setResponseStatus("success");
	}

	private void handleRunQuery(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException,
			Exception {
		NdRmaView view = session.getView(action.getViewId());
		NdRmaEntry queryInstance = this.resolveQueryEntry(action, session);
		if (queryInstance != null) {
			NdRmaQueryInstance rmaQueryInstance = NdRmaSessionSupport.getEntryAsQueryInstance(queryInstance);
			// No results are returned here; the client gets a reconnect marker and fetches them
			// later with get_query_results.
			rmaQueryInstance.executeQueryAsynchronously();

			// Resets the window so the first page sent after this starts at index 0 and carries
			// append false.
			view.getViewProperties().getCustomProperties().put(startIndexKey, new Integer(0));
			view.getViewProperties().getCustomProperties().put(endIndexKey, new Integer(this.defaultPageSize));
			writeReconnectResponse(action);
		} else {
			// Reaches the catch in execute and becomes an error response.
			throw new NdRMAException(NdStrings.getString("NoQueryInView"));
		}
	}

	/**
	 * Returns the query entry of the view, or for a quick verification the preconfigured
	 * verification query, scoped to the functionals of the view's entry.
	 */
	private NdRmaEntry resolveQueryEntry(NdAction action, NdRmaSession session) throws NdRmaServerException {
		NdRmaEntry queryInstance = null;
		NdRmaView view = session.getView(action.getViewId());
		NdRmaEntry viewEntry = view.getViewEntry();
		// Boolean(String) is true only for "true" in any letter case, so an absent or different
		// value takes the view entry branch.
		if (new Boolean(action.getRequestParameter(REQ_PARAM_IS_QUICK_VERIFICATION)).booleanValue()) {
			NdRmaProject project = session.getProject();
			NdLocation qloc = NdLocationFactory.createLocation(PRECONFIGURED_VERIFICATION_QUERY_LOCATION);
			try {
				// A lookup failure is rethrown with the location in the message. A null result is
				// returned as is, and callers then report NoQueryInView.
				queryInstance = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, qloc);
			} catch (NdRMAException e1) {
				throw new NdRmaServerException(NdStrings.formatWithArg("PreconfiguredVerificationQueryNotFound",
						qloc.toString()), e1);
			}
			if (queryInstance != null) {
				String path = "";
				String nodePath = "";
				NdValuedInstance value = null;
				try {
					NdPromInstance instance = ((EntryInstanceProvider) NdRmaSessionSupport.getEntryAsInstance(queryInstance))
							.getInstance();
					// The node named by VERIFICATION_QUERY_NODE_PATH_PARAM is set before the scope
					// entries are created. get_query_results calls this method too, so these
					// writes repeat on every poll.
					instance.setValue(VERIFICATION_QUERY_NODE_PATH_PARAM, VERIFICATION_QUERY_NODE_VALUE_PARAM);
					NdPromInstance xinstance = ((EntryInstanceProvider) NdRmaSessionSupport
							.getEntryAsInstance(viewEntry)).getInstance();
					NdPromEntity resolvedEntity = xinstance.getResolvedEntity();
					// A group gives one scope entry per item; for example, three items create
					// Functional scope[0] to Functional scope[2]. Any other entity fills only
					// Functional scope[0] with its own description. Items that are not rulesets,
					// functions or ruleflows get an empty string.
					if (resolvedEntity instanceof NdPromGroupContentImpl) {
						NdPromGroupItem[] functionals = ((NdPromGroupContentImpl) resolvedEntity).getGroupItems();
						for (int idx = 0; idx < functionals.length; idx++) {
							nodePath = describeFunctional(functionals[idx]);
							value = (NdValuedInstance) instance.create("Functional scope[" + idx + "]");
							value.setValue(nodePath);
						}
					} else {
						value = (NdValuedInstance) instance.create("Functional scope[0]");
						value.setValue(describeFunctional(resolvedEntity));
					}
				} catch (NdRMAException e) {
					action.addResponseException(e, "ERR_0X00", e.getMessage(), null);
					action.setResponseStatus("error");
				} catch (NdRomException e) {
					action.addResponseException(e, "ERR_0X00", e.getMessage(), null);
					action.setResponseStatus("error");
				} catch (Exception e) {
					action.addResponseException(e, "ERR_0X00", e.getMessage(), null);
					action.setResponseStatus("error");
				}
			}
		} else {
			// May be null; both callers check for that.
			queryInstance = view.getViewEntry();
		}
		return queryInstance;
	}

	/**
	 * Builds a signature of the form name(parameter types) : return type for rulesets and
	 * functions, and the name for ruleflows.
	 */
	private String describeFunctional(Object f) {
		String signature = "";
		String parameters = "";
		String functional = "";
		if (f instanceof NdPromSrlRulesetContentImpl) {
			NdPromSrlRulesetContentImpl x = (NdPromSrlRulesetContentImpl) f;
			String name = x.getName();
			NdPromSrlType rtype = (NdPromSrlType) x.getSrlGenericType();
			NdPromSrlParameter[] parray = x.getSrlParameters();
			// Joins parameter type names with ", ". A ruleset check with types Order and int
			// returning boolean gives "check(Order, int) : boolean". A void or null return type
			// drops the suffix, giving "check(Order, int)", and no parameters give "check()".
			for (int idx = 0; idx < parray.length; idx++) {
				NdPromSrlType ptype = (NdPromSrlType) parray[idx].getSrlGenericType();
				if (idx == parray.length - 1)
					parameters += ptype.getName();
				else
					parameters += ptype.getName() + ", ";
			}
			if (rtype != null && !rtype.getName().equals("void")) {
				String typename = rtype.getName();
				signature = name + "(" + parameters + ") : " + typename;
			} else
				signature = name + "(" + parameters + ")";
		} else if (f instanceof NdPromSrlFunctionContentImpl) {
			NdPromSrlFunctionContentImpl x = (NdPromSrlFunctionContentImpl) f;
			String name = x.getName();
			NdPromSrlType rtype = (NdPromSrlType) x.getSrlGenericType();
			NdPromSrlParameter[] parray = x.getSrlParameters();
			for (int idx = 0; idx < parray.length; idx++) {
				NdPromSrlType ptype = (NdPromSrlType) parray[idx].getSrlGenericType();
				if (idx == parray.length - 1)
					parameters += ptype.getName();
				else
					parameters += ptype.getName() + ", ";
			}
			if (rtype != null && !rtype.getName().equals("void")) {
				String typename = rtype.getName();
				signature = name + "(" + parameters + ") : " + typename;
			} else
				signature = name + "(" + parameters + ")";
		} else if (f instanceof NdPromFlowRuleflowContentImpl) {
			// Ruleflows get only their name; any other object falls through to the empty string.
			signature = ((NdPromFlowRuleflowContentImpl) f).getName();
		}
		return signature;
	}

	private void handleGetQueryResults(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException {
		NdRmaEntry queryInstance = null;
		NdRmaView view = session.getView(action.getViewId());
		// Resolved the same way as in run_query, so the isQuickVerification flag must match the
		// one sent then for the poll to reach the same query.
		queryInstance = resolveQueryEntry(action, session);
		if (queryInstance != null) {
			NdRmaQueryInstance rmaQueryInstance = NdRmaSessionSupport.getEntryAsQueryInstance(queryInstance);
			// Status 4 and status 1 both send results, but only 1 also releases a quick
			// verification query. Any other status sends a reconnect marker so the client polls
			// again.
			if (rmaQueryInstance.getQueryExecutionStatus() == 4) {
				writeQueryResults(action, rmaQueryInstance, view, session);
			} else if (rmaQueryInstance.getQueryExecutionStatus() == 1) {
				writeQueryResults(action, rmaQueryInstance, view, session);

				// a quick verification query is cleared and released once its results are sent
				if (new Boolean(action.getRequestParameter(REQ_PARAM_IS_QUICK_VERIFICATION)).booleanValue()) {
					// Done only after writeQueryResults has set the response data, so the results
					// already built are sent. The list emptied is the one resolveQueryEntry fills.
					NdInstantiationList queryScopeList = (NdInstantiationList) ((EntryInstanceProvider) rmaQueryInstance)
							.getInstance().lookup(VERIFICATION_FUNCTIONAL_SCOPE);
					queryScopeList.removeAll();
					rmaQueryInstance.dispose();
				}
			} else {
				writeReconnectResponse(action);
			}
		} else {
			throw new NdRMAException(NdStrings.getString("NoQueryInView"));
		}
	}

	private void handleStopQuery(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException {
		NdRmaView view = session.getView(action.getViewId());
		// Takes the view entry directly, so a stop request ignores isQuickVerification and never
		// reaches the preconfigured query.
		NdRmaEntry queryInstance = view.getViewEntry();
		if (queryInstance != null) {
			NdRmaQueryInstance rmaQueryInstance = NdRmaSessionSupport.getEntryAsQueryInstance(queryInstance);
			// The results gathered up to the stop are written the same way as for a normal poll.
			rmaQueryInstance.stopQueryExecution();
			writeQueryResults(action, rmaQueryInstance, view, session);
		} else {
			throw new NdRMAException(NdStrings.getString("NoQueryInView"));
		}
	}

	private void writeQueryResults(NdAction action, NdRmaQueryInstance rmaQueryInstance, NdRmaView view, NdRmaSession session)
			throws NdRmaServerException, NdRMAException {
		// Execution errors are attached to the response, yet the status below is still set to
		// success.
		if (rmaQueryInstance.hasQueryExecutionErrors()) {
			action.setResponseExceptions(rmaQueryInstance.getQueryExecutionErrors());
		}
		ResultsBuilder results = new QueryResultSupportFactory().createQueryInstanceResults(session, action, rmaQueryInstance);
		Document responseDoc = null;
		// Reads the window stored by run_query or by the previous paged write.
		int startIndex = ((Integer) view.getViewProperties().getCustomProperties().get(startIndexKey)).intValue();
		int endIndex = ((Integer) view.getViewProperties().getCustomProperties().get(endIndexKey)).intValue();
		boolean doSlice = false;
		int queryType = rmaQueryInstance.getFile().getSubType();
		// results of sub type 0 are returned in pages of defaultPageSize
		switch (queryType) {
			case 0:
				doSlice = true;
				responseDoc = results.createResultsDocument(startIndex, endIndex);
				break;
			default:
				// Other sub types send every result at once and leave the window unchanged, so
				// append stays false and no fetchMore attribute is written.
				responseDoc = results.createResultsDocument();
				break;
		}
		Element responseData = responseDoc.getDocumentElement();
		responseData.setAttribute("schemaType", String.valueOf(rmaQueryInstance.getFile().getType()));
		responseData.setAttribute("schemaSubType", String.valueOf(queryType));
		responseData.setAttribute("contentType", String.valueOf(rmaQueryInstance.getFile().getContentType()));
		// append is false only for a page starting at 0, that is, the first page after run_query
		// or any unpaged result.
		responseData.setAttribute(XML_RMA_ATTRIBUTE_APPEND, new Boolean(startIndex != 0).toString());
		if (doSlice) {
			// Advances the window past the page just sent and reports whether results remain. With
			// 1200 results the pages are 0..500, 500..1000 and 1000..1500. fetchMore is true after
			// the first two (1200 > 500, 1200 > 1000) and false after the third (1200 > 1500
			// fails).
			startIndex = endIndex;
			endIndex = startIndex + this.defaultPageSize;
			view.getViewProperties().getCustomProperties().put(startIndexKey, new Integer(startIndex));
			view.getViewProperties().getCustomProperties()
					.put(endIndexKey, new Integer(endIndex));
			boolean fetchMore = (rmaQueryInstance.getQueryResults().length > startIndex);
			responseData.setAttribute("fetchMore", new Boolean(fetchMore).toString());
		}
		// Same element that received the attributes above.
		action.setResponseData(responseDoc.getDocumentElement());
		action.setResponseStatus("success");
	}

	/**
	 * Responds with an empty list that tells the client to ask for the results again.
	 */
	private void writeReconnectResponse(NdAction action) throws NdRmaServerException {
		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element data = responseDoc.createElement("list");
		// The list is empty; only the reconnect attribute is set, with no result data.
		data.setAttribute(XML_RMA_ATTRIBUTE_RECONNECT, "true");
		// The list becomes the document's root before it is handed to the action.
		responseDoc.appendChild(data);
		action.setResponseData(data);
		action.setResponseStatus("success");
	}
}
