/*
 * Serves expression builder requests: execute hands each request to dispatchCommand, which reads
 * the commandName parameter and routes it to one command method. Most commands need a valid RMA
 * session and work on the entry of the request's view, reading or saving the expression through an
 * NdSrlExpressionBuilderModel built by ExpressionBuilderHelper. Results are written as a fresh DOM
 * document whose root element becomes the action's response data. The status is set to success
 * after the command returns, or to error when any Throwable escapes.
 */
package com.quarilix.rmaserver.handlers.expressionbuilder;

import static com.quarilix.rmaserver.handlers.expressionbuilder.NdSrlExpressionBuilderConstants.*;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRuleNode;
import com.quarilix.rma.NdRmaRulesetInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.RmaProjectImpl;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.editor.NdInstanceEditorUtils;
import com.quarilix.rmaserver.handlers.pickers.NdRulesetXSessionHandler;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.ProviderExpressionConverter;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.metaphor.expressionbuilder.ExpressionValidator;
import com.quarilix.template.repository.provider.NdPromSrlExpressionProvider;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Vector;

import org.json.JSONException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action handler for SRL Expression Builder.
 */

public class NdSrlExpressionBuilderHandler extends NdAbstractActionHandler {
	
	/**
	 * No exception leaves this method: a failure is recorded on the action and logged with the
	 * action id, and the response document is built in both cases.
	 */
	@Override
	public Document execute(NdActionRequest _request) throws NdRmaServerException {

		NdAction action = _request.getAction();

		try {
			dispatchCommand(_request);
		} catch(Throwable t) {
			action.setResponseStatus("error");
			action.setResponseExceptions(new Throwable[] {t});
			_request.getServletContext().log("Exception occurred during action execution[action id="
					+ action.getId() + "]", t);
		}

		return action.getDocumentForResponse();
	}

	/*
	 * This method dispatches the command named in the request.
	 */
	private void dispatchCommand(NdActionRequest _request) throws Throwable {
		NdAction action = _request.getAction();
		String commandName = ExpressionBuilderHelper.getRequiredParameter(action, REQUEST_PARAMETER_COMMAND_NAME);

        /*
         * Load RulesetX instance.
         */
		if (COMMAND_EXPRESSION_LOAD_RULESETX_INSTANCE.equals(commandName)) {
		    NdRulesetXSessionHandler sessionHandler = new NdRulesetXSessionHandler(_request, getInitParameters());
			sessionHandler.initRxSession();
			action.setResponseStatus("success");
		    return;
		}
		
		NdRmaSession session = getRmaSession(_request);
		
		// An invalid session returns before any command runs and without setting success.
		if (!isSessionValid(_request, session)) {
			return;
		}
	
		if (COMMAND_EXPRESSION_UPDATE.equals(commandName)) {
			updateExpression(action, session);
		}
		else if (COMMAND_EXPRESSION_LOAD.equals(commandName)) {
			loadExpression(action, session);
		}
		else if (COMMAND_EXPRESSION_ADD.equals(commandName)) {
			addRule(action, session);
		}
		else if (COMMAND_VALIDATE_LITERAL.equals(commandName)) {
			validateLiteralCommand(action, session);
		}
		else if (COMMAND_RESOLVE_LITERAL.equals(commandName)) {
			resolveLiteralCommand(action, session);
		}
		else if (COMMAND_EXPRESSION_SWITCH_B2A.equals(commandName)) {
			switchBToA(action, session);
		}
		else if (COMMAND_EXPRESSION_SWITCH_A2B.equals(commandName)) {
			switchAToB(action, session);
		}
		else if (COMMAND_ADJUST_JSON_MODEL.equals(commandName)) {
			adjustJsonModel(action, session);
		}
		else if (COMMAND_CONVERT_JSON_MODEL_TO_SRL.equals(commandName)) {
			convertToSrl(action, session);
		}

		// Reached for every command name, matched or not, so an unknown name still answers success
		// with no command run.
		action.setResponseStatus("success");
	}

	/*
	 * This method adds a new rule or list item to the selected list node.
	 */
	private void addRule(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException {

		NdInstanceEditorUtils handler = new NdInstanceEditorUtils();
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(session.getView(action
				.getViewId()).getViewEntry());
		NdInstanceElementNode node = handler.getInstanceElementNode(instance, action);

		// The target node comes from the request through NdInstanceEditorUtils; it must exist and
		// be a list, otherwise a localized NdRmaServerException is thrown before anything changes.
		if (node == null) {
			throw new NdRmaServerException(com.quarilix.rmaserver.handlers.editor.NdStrings
					.getString("InstanceElementNode.Empty"));
		}

		// The cast assumes every element node returned here is an NdAbstractInstanceNode.
		if (!((NdAbstractInstanceNode) node).isList()) {
			throw new NdRmaServerException(com.quarilix.rmaserver.handlers.editor.NdStrings
					.getString("NotAList"));
		}
        
		NdInstanceElementNode newNode = null;
		
		// A given TemplateDisplayNameParam is trimmed before use; without it null is passed on to
		// addListInstance.
		String templateDisplayName = handler.getParameter("TemplateDisplayNameParam", action);
		if (templateDisplayName != null) {
			// if a template display name has been provided use it
			newNode = addListItem(instance, node, templateDisplayName.trim());
		} else {
			newNode = addListItem(instance, node, null);
		}
		
		// Errors recorded on the instance by the add are checked before the response is built.
		handler.checkAndHandleErrors(instance, action);

        Document newDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        // On success the response root is a nodePath element holding the new node's UID path; on
        // failure the document stays empty, so the response data is its null root, a
        // CouldNotCreateNewRule exception is attached, and the status still ends as success.
        if (newNode != null)
        {
			Element element = newDocument.createElement(ELEMENT_NAME_NODE_PATH);
			element.setTextContent(((NdRmaRuleNode)newNode).getUidPath());
			newDocument.appendChild(element);
		}
        else
        {
			action.setResponseExceptions(
						new NdRMAException[] {new NdRMAException(
						    com.quarilix.rmaserver.handlers.editor.NdStrings.getString(
						            "CouldNotCreateNewRule"))});
		}
		action.setResponseData(newDocument.getDocumentElement());
	}

	/**
	 * Only ruleset instances get an item: a rules list node gets a new rule through
	 * prependNewRule, other list nodes an instance from addListInstance. For any other instance
	 * null is returned, which addRule reports as CouldNotCreateNewRule.
	 */
	private NdInstanceElementNode addListItem(NdRmaInstance instance, NdInstanceElementNode node,
			String _templateDisplayName)
			throws NdRMAException {

		NdInstanceElementNode newNode = null;
		
		if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rmaInstance = (NdRmaRulesetInstance)instance;
			if (rmaInstance.isRulesListNode(node)) {
				newNode = rmaInstance.prependNewRule();
			}
			else {
				newNode = instance.addListInstance(node, _templateDisplayName);
			}
		}
		return newNode;
	}

	/**
	 * _request parameters
	 * REQUEST_PARAMETER_EXPRESSION_VALUE
	 */
	private void updateExpression(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, JSONException, NdTemplateException {
		
		// The model built by ExpressionBuilderHelper decides where the text is stored; the
		// expressionValue parameter is saved as given, with no validation here.
		NdSrlExpressionBuilderModel expressionModel = ExpressionBuilderHelper.createExpressionModel(action, session);		
		String expressionValue = action.getRequestParameter(REQUEST_PARAMETER_EXPRESSION_VALUE);
		
		expressionModel.saveExpression(expressionValue);
	}

	/**
	 * _request parameters
	 * REQUEST_PARAMETER_FORMAT
	 */

	private void loadExpression(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, JSONException, NdTemplateException {

		NdSrlExpressionBuilderModel expressionModel = ExpressionBuilderHelper.createExpressionModel(action, session);		
		String format = action.getRequestParameter(REQUEST_PARAMETER_FORMAT);
		
		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();

		String textContent = expressionModel.getExpression();
						
		// srl and json hand the stored text to helper methods that append their own elements; any
		// other or absent format returns it as stored under expressionValue.
		if (FORMAT_SRL.equals(format)) {

			ExpressionBuilderHelper.appendSrlValue(action, session, result, textContent);
			
		} else if (FORMAT_JSON.equals(format)) {

			ExpressionBuilderHelper.appendExpressionJson(result, textContent);
			
		} else {

			Element textContentEle = result.createElement(ELEMENT_NAME_EXPRESSION_VALUE);
			textContentEle.setTextContent(textContent);
			result.appendChild(textContentEle);
		}

		action.setResponseData(result.getDocumentElement());

	}

	/**
	 * This method validates a literal and returns whether it is valid together with the validation message.
	 */
	private void validateLiteralCommand(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, NdTemplateException {

		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element resultEle = result.createElement(ELEMENT_NAME_RESULT);
		Element literalValidEle = result.createElement(ELEMENT_NAME_LITERAL_VALID);
		Element vMsgEle = result.createElement(ELEMENT_NAME_LITERAL_VALIDATION_MSG);

		String[] validationArray = null;

		// The finally block attaches the result elements and sets response data even when
		// validation throws, so elements with empty text go out alongside the error; the exception
		// still propagates to execute.
		try {
			validationArray = ExpressionBuilderHelper.validateLiteral(action, session, false);
			// Index 0 fills literalValid and index 1 the vMsg element.
			literalValidEle.setTextContent(validationArray[0]);
			vMsgEle.setTextContent(validationArray[1]);
		} finally {
			result.appendChild(resultEle);
			resultEle.appendChild(literalValidEle);
			resultEle.appendChild(vMsgEle);
			action.setResponseData(result.getDocumentElement());
		}
	}	

	/**
	 * This method resolves a literal and gives resolved type, resolved value of instantiation and resolved display
	 * value. Values that could not be resolved are returned as UNRESOLVED.
	 */
	private void resolveLiteralCommand(NdAction action, NdRmaSession session) 
			throws NdRMAException, NdRmaServerException, NdTemplateException {

		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		String[] literalArray = null;
		Element resultEle = result.createElement(ELEMENT_NAME_RESULT);
		Element resolvedLiteralTypeEle = result.createElement(ELEMENT_NAME_RESOLVED_LITERAL_TYPE);
		Element resolvedInstValueEle = result.createElement(ELEMENT_NAME_RESOLVED_INSTANTIATION_VALUE);
		Element resolvedDisplayValueEle = result.createElement(ELEMENT_NAME_RESOLVED_DISPLAY_VALUE);

		try {
			literalArray = ExpressionBuilderHelper.resolveLiteralType(action, session);

			// Each of the three resolved parts falls back to UNRESOLVED when null; for example, a
			// literal whose type and instantiation value resolve but whose display value does not
			// gives those two values and UNRESOLVED.
			if (literalArray[0] == null) {
				resolvedLiteralTypeEle.setTextContent("UNRESOLVED");
			} else {
				resolvedLiteralTypeEle.setTextContent(literalArray[0]);
			}

			if (literalArray[1] == null) {
				resolvedInstValueEle.setTextContent("UNRESOLVED");
			} else {
				resolvedInstValueEle.setTextContent(literalArray[1]);
			}

			if (literalArray[2] == null) {
				resolvedDisplayValueEle.setTextContent("UNRESOLVED");
			} else {
				resolvedDisplayValueEle.setTextContent(literalArray[2]);
			}
		} finally {
			// As in validateLiteralCommand, the elements are attached and the response data is set
			// even if resolution throws.
			result.appendChild(resultEle);
			resultEle.appendChild(resolvedLiteralTypeEle);
			resultEle.appendChild(resolvedInstValueEle);
			resultEle.appendChild(resolvedDisplayValueEle);
			action.setResponseData(result.getDocumentElement());
		}
	}

	/*
	 * This method handles switching from construct editor to code editor (B to A). 
	 */
	private void switchBToA(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, NdTemplateException{
	
		String textContent = "";
				
		NdSrlExpressionBuilderModel expressionModel = ExpressionBuilderHelper.createExpressionModel(action, session);		
		
		// The stored expression is reformatted as SRL through the helper and written back to the
		// same model.
		textContent = ExpressionBuilderHelper.formatSrlValue(action, session, expressionModel.getExpression());
	
		/*
		 * If obtained value from formatting is empty save null, else
		 * save the obtained value.
		 */
		if ("".equals(textContent)) {
			expressionModel.saveExpression(null);
		} else {
			expressionModel.saveExpression(textContent);
		}
	}
	
	/*
	 * This handles switching from code editor to construct editor (A to B).
	 */
	private void switchAToB(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, NdTemplateException{
		NdSrlExpressionBuilderModel expressionModel = ExpressionBuilderHelper.createExpressionModel(action, session);		
		// Switching to the construct editor clears the stored expression by saving null, whatever
		// it held.
		expressionModel.saveExpression(null);
	}

	/**
	 * Reads in the pristine JSON model, adjusts it and returns the adjusted JSON model in response, together with
	 * whether it contains a non-existent item.
	 * 
	 * If a node path is specified, the model is adjusted against the instance section of the session entry.
	 * Otherwise it is adjusted against the ruleset named in the request, or, if none is named, the ruleset of the
	 * session entry.
	 */
	private void adjustJsonModel(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, NdTemplateException {

		String instanceSectionName;
		String pristineJsonModel = ExpressionBuilderHelper.getRequiredParameter(action, NdSrlExpressionBuilderConstants.REQUEST_PARAMETER_PRISTINE_JSON_MODEL);
		instanceSectionName = action.getRequestParameter(NdSrlExpressionBuilderConstants.REQUEST_PARAMETER_INSTANCE_SECTION_NAME);
		
		String adjustedJsonModel = null;
		
		// The instance path arrives in the request parameter nodePath, the ELEMENT_NAME_NODE_PATH
		// constant.
		String instancePath = action.getRequestParameter(NdSrlExpressionBuilderConstants.ELEMENT_NAME_NODE_PATH);
		String rulesetName = action.getRequestParameter(NdSrlExpressionBuilderConstants.REQUEST_PARAMETER_RULESET_NAME);
		
		NdRmaProject rmaProject = session.getProject();
		
		// The view entry is fetched up front even on the ruleset branch, where it is used only
		// when no ruleset name was sent.
		NdRmaInstance rmaInstance = NdRmaSessionSupport.getEntryAsInstance(session.getView(action.getViewId()).getViewEntry());
		
		if (instancePath != null) {
			adjustedJsonModel = ExpressionBuilderHelper.convertInstanceExpression(rmaInstance, pristineJsonModel, instanceSectionName, instancePath);
		} else {
			if (rulesetName == null) {
				// This fallback cast requires the entry instance to be an EntryInstanceProvider.
				rulesetName = ((EntryInstanceProvider)rmaInstance).getRulesetName();
			}
			adjustedJsonModel = ExpressionBuilderHelper.convertExpressionToSrl(rmaProject, pristineJsonModel, rulesetName);		
		}
		// The check runs on the adjusted model, not on the pristine model that was sent.
		boolean hasNonExistentItem = ExpressionValidator.hasNonExistentItem(adjustedJsonModel);
		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element resultElement = result.createElement(NdSrlExpressionBuilderConstants.ELEMENT_NAME_RESULT);
		result.appendChild(resultElement);
		
		Element adjustedJsonModelElement = result.createElement(NdSrlExpressionBuilderConstants.ELEMENT_NAME_ADJUSTED_JSON_MODEL);
		adjustedJsonModelElement.setTextContent(adjustedJsonModel);
		resultElement.appendChild(adjustedJsonModelElement);
		Element hasNonExistentItemElement = result.createElement(NdSrlExpressionBuilderConstants.ELEMENT_NAME_HAS_NON_EXISTENT_ITEM);
		// Written as the text true or false.
		hasNonExistentItemElement.setTextContent(new Boolean(hasNonExistentItem).toString());
		resultElement.appendChild(hasNonExistentItemElement);
		action.setResponseData(result.getDocumentElement());
	}

	/**
	 * Converts the JSON expression model to SRL using the ruleset of the session entry. Returns back the SRL
	 * expression.
	 * 
	 * REQUEST_PARAMETER_JSON_MODEL: JSON expression model
	 * 
	 */
	private void convertToSrl(NdAction action, NdRmaSession session)
			throws NdRMAException, NdRmaServerException, NdTemplateException {
		Vector<NdProviderStaticArg> args = new Vector<NdProviderStaticArg>();
		NdPromSrlExpressionProvider expressionProvider = null;
		String pristineJsonModel = ExpressionBuilderHelper.getRequiredParameter(action, NdSrlExpressionBuilderConstants.REQUEST_PARAMETER_JSON_MODEL);
		
		NdRmaProject rmaProject = session.getProject();
		
		NdRmaInstance rmaInstance = NdRmaSessionSupport.getEntryAsInstance(session.getView(action.getViewId()).getViewEntry());
		
		NdProviderContext providerContext = ((RmaProjectImpl)rmaProject).getTemplateSupport().getTemplateManager().getProviderContext();
		// Unlike adjust, the ruleset always comes from the session entry; it is passed to the
		// provider as the single static argument named ruleset.
		String rulesetName = ((EntryInstanceProvider)rmaInstance).getRulesetName();
		args.add(new NdProviderStaticSingleArg("ruleset", rulesetName));

		expressionProvider = new NdPromSrlExpressionProvider();
		// Arguments are set before reset, and the same provider context from the project's
		// template manager serves setArgs, reset and the conversion.
		expressionProvider.setArgs(providerContext, args.toArray(new NdProviderStaticArg[0]));
		expressionProvider.reset(providerContext);
		
		String srlExpression = ProviderExpressionConverter.convertToSrl(expressionProvider
				, providerContext, pristineJsonModel);		
		
		// The SRL text is returned in an expressionSrlValue element under the result root.
		Document result = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element resultElement = result.createElement(NdSrlExpressionBuilderConstants.ELEMENT_NAME_RESULT);
		result.appendChild(resultElement);
		Element srlModelElement = result.createElement(NdSrlExpressionBuilderConstants.ELEMENT_NAME_EXPRESSION_SRL_VALUE);
		srlModelElement.setTextContent(srlExpression);
		resultElement.appendChild(srlModelElement);
		action.setResponseData(result.getDocumentElement());
	}
		
}
