/*
 * Handles requests from a code-editor applet. Each call builds a fresh code editor model for the
 * applet from the session's project and then branches on the codeEditorCommand parameter.
 * fetchText returns the model text plus any visual-diff highlights. fetchToken returns completion
 * candidates for the word before the cursor, and fetchErrors may write the posted text into the
 * model before returning its syntax errors as JSON. An absent or other command saves the project.
 * Populating the model and changing its text both happen while the project lock is held, and the
 * lock is released in finally blocks.
 */
package com.quarilix.rmaserver.handlers.metaphor.codeeditor;

import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRMAMetaphorConstants;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.code.NdCodeEditorModel;
import com.quarilix.template.metaphor.code.NdCodeEditorModelFactory;
import com.quarilix.template.metaphor.code.NdCodeEditorVisualDiffRenderingInfo;
import com.quarilix.template.metaphor.hmi.HmiInstanceBuilder;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdCodeEditorHandler extends NdAbstractActionHandler implements NdRMAMetaphorConstants {

	// the max number of errors reported per line
	private final int MAX_ERRORS_PER_LINE = 20;

	// code editor const keys
	private final String APPLET_ID_PARAM = "appletId";
	private final String IS_INVOKED_FROM_RULESET_PARAM = "isInvokedFromRulesetX";
	private final String TRUE_VALUE = "true";

	private final String CODE_EDITOR_COMMAND_PARAM = "codeEditorCommand";
	private final String FETCH_TEXT_COMMAND = "fetchText";
	private final String CODE_EDITOR_DATA_TAG = "codeEditorData";
	private final String CODE_EDITOR_TEXT_TAG = "codeEditorText";
	private final String VISUAL_DIFF_DATA_TAG = "visualDiffData";
	private final String VISUAL_DIFF_DATA_CONTAINER_TAG = "visualDiffDataContainer";
	private final String TEXT_PARAM = "text";
	private final String DATA_MODIFIED_KEY = "dataModified";

	@Override
	public Document execute(final NdActionRequest request) throws NdRmaServerException {
		NdAction action = request.getAction();

		NdRmaSession rmaSession = getRmaSession(request);
		// An invalid session returns at once, before any model is built.
		if(!isSessionValid(request, rmaSession)) {
			return action.getDocumentForResponse();
		}

		String appletId = action.getRequestParameter(APPLET_ID_PARAM);
		boolean isLibraryView = true;
		// Only an id whose last colon is at index 0, such as ":view", counts as a non-library
		// view; "lib:view" stays true. This is decided before the ruleset trimming below.
		if (appletId.lastIndexOf(":") == 0) {
			isLibraryView = false;
		}

		// get additional info from request
		final String first = action.getRequestParameter(IS_INVOKED_FROM_RULESET_PARAM);
		if (first != null && first.equals(TRUE_VALUE)) {
			int separator = appletId.lastIndexOf(":");
			// The colon is kept, so "lib:view" becomes ":view", and that form is used for both the
			// instance id and the view lookup.
			appletId = appletId.substring(separator, appletId.length());
		}

		HmiInstanceBuilder instanceBuilder = new HmiInstanceBuilder();
		instanceBuilder.setInstanceId(appletId);

		// find the view the applet belongs to
		NdRmaView view = rmaSession.getView(appletId.substring(appletId.lastIndexOf(":") + 1));
		if(view == null) {
			// A missing view is reported as success with no response data.
			action.setResponseStatus("success");
			return action.getDocumentForResponse();
		}
		NdInstantiationElement instantiationEl = instanceBuilder.createInstantiationElement(rmaSession, appletId, "com.quarilix.application.codeEditorInstance:");

		NdCodeEditorModel model = NdCodeEditorModelFactory.createCodeMetaphorModel();

		NdPromProject promProject = ((NdRmaInternalProject)rmaSession.getProject()).getInternalPromProject();
		// The lock covers model population only; finally releases it even when a warning is logged
		// or another exception propagates.
		promProject.acquireLock();
		try {
			instanceBuilder.populateModel((NdMetaphorInstanceModel) model, rmaSession);
			NdCodeEditorModelFactory.setCodeMetaphorInstance(model, instantiationEl);

		} catch(NdMetaphorWarningException ex) {
			// A metaphor warning is logged and the request goes on with whatever the model was
			// given.
			action.log(ex.getMessage(), ex);
		} finally {
			promProject.releaseLock();
		}

		String command = action.getRequestParameter(CODE_EDITOR_COMMAND_PARAM);
		if(command != null && command.equals(FETCH_TEXT_COMMAND)) {
			String value = model.getText();
			Document fetchTextResultDocument = prepareResponseDocument(value, CODE_EDITOR_DATA_TAG, CODE_EDITOR_TEXT_TAG);

			// add visual diff info, if any
			NdCodeEditorVisualDiffRenderingInfo visualDiffRenderingInfo = model.getVisualDiffRenderingInfo();
			if(visualDiffRenderingInfo != null) {
				// Adds a second child under codeEditorData that holds the highlight JSON array.
				addDataToDocument(fetchTextResultDocument,
								  buildVisualDiffJson(visualDiffRenderingInfo),
								  VISUAL_DIFF_DATA_CONTAINER_TAG,
								  VISUAL_DIFF_DATA_TAG);
			}


			action.setResponseData(fetchTextResultDocument.getDocumentElement());

		} else if(command != null && command.equals("fetchToken")) {
			String code = action.getRequestParameter(TEXT_PARAM);
			// cursor is a character index into the posted text and is used as the end of the word
			// being completed.
			int cursor = Integer.parseInt(action.getRequestParameter("cursor"));

			JSONObject json = _getCompleteToken(model, code, cursor, action);

			Document fetchTextResultDocument = prepareResponseDocument(json.toString(), CODE_EDITOR_DATA_TAG, "codeEditorToken");

			action.setResponseData(fetchTextResultDocument.getDocumentElement());

		} else if(command != null && command.equals("fetchErrors")) {
			// fetch the text passed to the action
			String text = action.getRequestParameter(TEXT_PARAM);

			// get the errors for this text and send to the client in JSON
			JSONObject json = new JSONObject();

			// update the view if needed
			boolean readOnlyView = view.getViewProperties().isReadOnly();

			NdCodeSyntaxError[] codeErrors = null;
			promProject.acquireLock();
			try {
				// The model text is overwritten only in an editable library view when the posted
				// text differs, and dataModified tells the client this happened.
				if(!readOnlyView && isLibraryView && !text.equals(model.getText())) {
					// override the model's text 
					try {
						json.put(DATA_MODIFIED_KEY, TRUE_VALUE);
					} catch(JSONException ex) {
					}

					model.setText(text);
				}

				// Text made only of newlines and whitespace reports no errors and, in an editable
				// library view, empties the model; a null text here would already have failed at the equals call above.
				if(text == null || text.replaceAll("\n", "").trim().length() <= 0) {
					if(!readOnlyView && isLibraryView) {
						model.setText("");
					}
				}
				else {
					// Syntax errors are computed only for non-blank text, so blank text gives a
					// response without an errorInfo key.
					codeErrors = model.getSyntaxErrors(text);
				}
			} finally {
				promProject.releaseLock();
			}

			JSONArray errorInfo = new JSONArray();
			if(codeErrors != null) {
				try {
					int lastLineEncountered = 0, lastLineErrorCount=0;
					for(int i=0; i< codeErrors.length; i++) {
						NdCodeSyntaxError codeError = codeErrors[i];
						// Counting relies on errors for one line arriving next to each other; a
						// line that reappears after another line starts again at 1.
						if(codeError.getLine() == lastLineEncountered) {
							// errors on same line encountered
							if(lastLineErrorCount>MAX_ERRORS_PER_LINE) {
								// don't process them after the max number has been encountered
								continue;
							} else {
								lastLineErrorCount++;
							}
						} else {
							// new line, reset the error count
							lastLineEncountered = codeError.getLine();
							lastLineErrorCount = 1;
						}

						// Each error is sent as [message, line, startOffset, endOffset].
						JSONArray errorArray = new JSONArray();
						errorArray.put(codeError.getMessage());
						errorArray.put(codeError.getLine());
						errorArray.put(codeError.getStartOffset());
						errorArray.put(codeError.getEndOffset());
						errorInfo.put(errorArray);
					}

					json.put("errorInfo", errorInfo);
				} catch (JSONException ex) { 
					action.log(ex.getMessage(), ex);
				}
			}

			Document fetchTextResultDocument = prepareResponseDocument(json.toString(), CODE_EDITOR_DATA_TAG, "codeEditorErrorInfo");
			action.setResponseData(fetchTextResultDocument.getDocumentElement());

		} else { // save the project
			String value = action.getRequestParameter(TEXT_PARAM);
			try {
				// Any command other than the three above saves the whole session project.
				rmaSession.getProject().save();

			} catch(NdRMAException ex1) {
				action.log(ex1.getMessage(), ex1);
				action.setResponseExceptions(new Exception[] { ex1 });
				// A failed save returns with error status and the exception attached, skipping the
				// success status below.
				action.setResponseStatus("error");
				return action.getDocumentForResponse();
			}
		}

		action.setResponseStatus("success");
		Document doc = action.getDocumentForResponse();
		return doc;
	}

	/**
	 * Builds {matchingInfo, tokenInfo}, where tokenInfo is [prefix, completionOffset, cursor].
	 * Completions are requested at the start of the current word: for "foo.ba" with cursor 6 the
	 * prefix is "ba" and the offset is 4. Any exception from the syntax support returns an empty
	 * JSON object.
	 */
	public JSONObject _getCompleteToken(NdCodeSyntaxSupport codeSyntaxSupport,
										String code,
										int cursor,
										NdAction action) {
		JSONObject json = new JSONObject();
		int completionOffset = cursor; // default to cursor
		String currentPrefix = getCurrentWordPrefix(code, cursor);
		if(currentPrefix != null) {
			completionOffset -= currentPrefix.length();
		}

		NdCodeSyntaxCompletion[] codeCompletions;
		try {
			codeCompletions = codeSyntaxSupport.getSyntaxCompletions(code, completionOffset);
		} catch(Exception e) {
			// on failure, show no completions
			return json;
		}

		// filter list
		if(codeCompletions != null && currentPrefix != null) {
			// Filtering happens only when a prefix exists; with no prefix, all completions are
			// kept.
			codeCompletions = filterCompletions(codeCompletions, currentPrefix);
		}

		JSONArray tokenInfo = new JSONArray();

		if(currentPrefix == null) {
			currentPrefix = "";
		}

		tokenInfo.put(currentPrefix);
		tokenInfo.put(completionOffset);
		tokenInfo.put(cursor);

		JSONArray matchingInfo = new JSONArray();
		// convert every completion to JSON
		if(codeCompletions != null) {
			int len = codeCompletions.length;

			for(int i=0; i<len; i++) {
				String type = codeCompletions[i].getType();

				// replace the first character with its uppercase
				String uType = Character.toUpperCase(type.charAt(0)) + type.substring(1);

				if(uType.equals("Keyword") || uType.equals("Operator")) {
					uType = "Blank";
				}

				String eText = codeCompletions[i].getText();
				String annotation = codeCompletions[i].getAnnotation();
				// The annotation is appended after "# " unless it is empty or the literal string
				// "null".
				if(annotation != null && annotation.length() > 0 && !annotation.equals("null")) {
					eText +=  "# " + codeCompletions[i].getAnnotation();
				}
				// "$" separates the type label from the completion text, for example "Blank$if".
				matchingInfo.put(uType + "$" + eText);
			}
		}

		try {
			// add the values to the json result object
			json.put("matchingInfo", matchingInfo);
			json.put("tokenInfo", tokenInfo);
		} catch(JSONException ex1) {
			action.log(ex1.getMessage(), ex1);
		}

		return json;
	}

	/**
	 * Walks back from the cursor over Java identifier characters. It returns null when the cursor
	 * is 0 or the character before it is not such a character.
	 */
	private String getCurrentWordPrefix(String code, int cursor) {
		String prefix = null;

		int wordstartpos = cursor;

		// get the word before the cursor
		for(int i=cursor-1; i>=0; i--) {
			char charAt = code.charAt(i);

			if(!Character.isJavaIdentifierPart(charAt)) {
				break;
			}

			wordstartpos = i;
		}

		if(wordstartpos < cursor) {
			// prefix exists
			prefix = code.substring(wordstartpos, cursor);
		}

		return prefix;
	}

	private NdCodeSyntaxCompletion[] filterCompletions(NdCodeSyntaxCompletion[] allCompletions,
													   String       prefix) {
		Vector resultCompletions = new Vector();

		// filter the completions
		for(int i=0; i<allCompletions.length; i++) {
			NdCodeSyntaxCompletion completion = allCompletions[i];

			String text = completion.getText();
			// Case-insensitive prefix match, so "Ba" keeps "base"; the original order is
			// preserved.
			if(text.regionMatches(true, 0, prefix, 0, prefix.length())) {
				// if begins with the prefix add it to the list
				resultCompletions.addElement(completion);
			}
		}

		NdCodeSyntaxCompletion[] newCompletions = new NdCodeSyntaxCompletion[resultCompletions.size()];
		resultCompletions.copyInto(newCompletions);

		return newCompletions;
	}

	/**
	 * helper method for preparing the response document
	 */
	protected Document prepareResponseDocument(String value, String succNodeName, String subSuccNodeName) {
		// Builds a document whose root is succNodeName, holding one child named subSuccNodeName
		// whose value is the given string.
		Document returnDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element successElement = returnDocument.createElement(succNodeName);
		returnDocument.appendChild(successElement);

		// set the value
		Element subSuccessElement = returnDocument.createElement(subSuccNodeName);
		NdXPathUtils.setNodeValue(subSuccessElement, value);
		successElement.appendChild(subSuccessElement);
		return returnDocument;
	}

	protected void addDataToDocument(Document existingDocument, String data, String codeEditorDataTag,
			String subTag) {
		// find the code editor data element of the existing document
			Element codeEditorDataElement = (Element) existingDocument.getElementsByTagName("codeEditorData").item(0);

			// create the sub node and fill with data
			Element visualDiffDataElement = existingDocument.createElement(subTag);
			NdXPathUtils.setNodeValue(visualDiffDataElement, data);
			codeEditorDataElement.appendChild(visualDiffDataElement);
	}

	private String buildVisualDiffJson(NdCodeEditorVisualDiffRenderingInfo visualDiffRenderingInfo) {
		// Serialises each highlight as [startIndex, endIndex, typeName] inside one JSON array
		// string.
		Iterator iterator = visualDiffRenderingInfo.getDiffTextHighlights().iterator();
		JSONArray diffHighlights = new JSONArray();
		while (iterator.hasNext()) {
			NdCodeEditorVisualDiffRenderingInfo.TextHighlight textHighlight = (NdCodeEditorVisualDiffRenderingInfo.TextHighlight) iterator.next();
			JSONArray diffHighlight = new JSONArray();
			diffHighlight.put(textHighlight.getStartIndex());
			diffHighlight.put(textHighlight.getEndIndex());
			diffHighlight.put(diffTypeName(textHighlight.getDiffType()));
			diffHighlights.put(diffHighlight);
		}
		return diffHighlights.toString();
	}

	/**
	 * Codes 0, 1, 3 and 4 get names; 2 and any other value fall back to differenceTypeUnknown.
	 */
	private String diffTypeName(int diffType) {
		String translatedType = "differenceTypeUnknown";
		if (diffType == 0) {
			translatedType = "visualDiffAdded";
		} else if (diffType == 1) {
			translatedType = "visualDiffDeleted";
		} else if (diffType == 3) {
			translatedType = "visualDiffModified";
		} else if (diffType == 4) {
			translatedType = "visualDiffOrderChanged";
		}
		return translatedType;
	}
}
