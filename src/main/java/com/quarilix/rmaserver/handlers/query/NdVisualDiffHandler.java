/*
 * Answers the visual_diff action by checking that the view's entry is a comparison query, letting
 * the comparison support fill three new DOM documents (the summary and both targets) for the
 * requested diff ids, and copying their roots into one visualDiff response. execute stores the
 * action and session in fields that buildVisualDiffResponse then reads, so the builder depends on
 * execute having set them for the current request.
 */
package com.quarilix.rmaserver.handlers.query;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.editor.NdXmlComparisonQueryResultSupportFactory;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Title: Visual Diff Handler
 * <p>
 * 
 * Description: This handler provides the "visual_diff" action, which returns XML
 * describing the diff of a comparison query's entities.
 */
public class NdVisualDiffHandler extends NdAbstractActionHandler implements
		NdRmaQueryConstants {

	private String viewId = null;
	private NdAction action = null;
	/**
	 * Overwritten at the start of every execute call.
	 */
	private NdRmaSession session = null;

	@Override
	public Document execute(NdActionRequest actionRequest)
			throws NdRmaServerException {
		action = actionRequest.getAction();
		session = getRmaSession(actionRequest);
		if (!isSessionValid(actionRequest, session)) {
			return action.getDocumentForResponse();
		}

		String handlerName = actionRequest.getActionId();
		// Any other action id is thrown as UnknownAction instead of being reported in the
		// response.
		if (handlerName.equals("visual_diff")) {
			viewId = action.getViewId();
			NdRmaView view = session.getView(viewId);
			NdRmaEntry entry = view.getViewEntry();
			try {
				// A non-comparison entry throws NotComparisonQuery. RMA exceptions from the check
				// or the build are wrapped and thrown, so no error status is set on the response.
				if (!NdRmaSessionSupport.getEntryAsQueryInstance(entry)
						.isComparisonQueryInstance()) {
					throw new NdRmaServerException(NdStrings
							.getString("NotComparisonQuery"));
				}
				buildVisualDiffResponse();
				action.setResponseStatus("success");
			} catch (NdRMAException e) {
				throw new NdRmaServerException(e);
			}

		} else {
			throw new NdRmaServerException(NdStrings.formatWithArg(
					"UnknownAction", handlerName));
		}
		return action.getDocumentForResponse();
	}

	private void buildVisualDiffResponse() throws NdRMAException,
			NdRmaServerException {
		/* get required parameters */
		String diffId = action.getRequestParameter(REQ_PARAM_VISUAL_DIFF_ID);
		String childDiffId = action.getRequestParameter(REQ_PARAM_CHILD_VISUAL_DIFF_ID);

		/* create XML documents for visual diff results */
		Document visualDiffTarget1Doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Document visualDiffTarget2Doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Document visualDiffSummaryDoc = NdXMLParserFactory.getNewInstanceDOMDocument();

		/* invoke supporting class to generate results */
		NdXmlComparisonQueryResultSupportFactory
				.createComparisonQueryResultSupport(session, action.getViewId())
				.generateVisualDiffResults(diffId, childDiffId,
						visualDiffSummaryDoc, visualDiffTarget1Doc, visualDiffTarget2Doc);

		/* create XML document for action response */
		Document visualDiffDoc = NdXMLParserFactory.getNewInstanceDOMDocument();		
		Element visualDiffE = visualDiffDoc.createElement(ELEMENT_VISUAL_DIFF);
		visualDiffDoc.appendChild(visualDiffE);
		
		Element visualDiffTarget1E = visualDiffDoc.createElement(ELEMENT_VISUAL_DIFF_TARGET1);
		visualDiffE.appendChild(visualDiffTarget1E);
		// Under DOM rules, nodes from another Document must be imported before they can be
		// appended. The deep copy brings the whole subtree, and each source document needs a root
		// element from the generator.
		Element importedElement1 = (Element) visualDiffDoc.importNode(
				visualDiffTarget1Doc.getDocumentElement(), true);
		visualDiffTarget1E.appendChild(importedElement1);
		
		Element visualDiffTarget2E = visualDiffDoc.createElement(ELEMENT_VISUAL_DIFF_TARGET2);
		visualDiffE.appendChild(visualDiffTarget2E);
		Element importedElement2 = (Element) visualDiffDoc.importNode(
				visualDiffTarget2Doc.getDocumentElement(), true);
		visualDiffTarget2E.appendChild(importedElement2);
		
		Element visualDiffSummaryE = visualDiffDoc.createElement(ELEMENT_VISUAL_DIFF_SUMMARY);
		visualDiffE.appendChild(visualDiffSummaryE);
		Element importedElement3 = (Element) visualDiffDoc.importNode(
				visualDiffSummaryDoc.getDocumentElement(), true);
		visualDiffSummaryE.appendChild(importedElement3);
		
		// The response is visualDiff holding visualDiffTarget1, visualDiffTarget2 and
		// visualDiffSummary in that order, each with its imported tree.
		action.setResponseData(visualDiffDoc.getDocumentElement());
	}
}
