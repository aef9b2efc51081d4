/*
 * Dispatches score-model editing requests to one inner command object per command string, and
 * writes each command's result into the action's response. Most results are a JSON payload in a
 * CDATA section under a "scoremodel" element; binding queries return a "bindings" XML tree
 * instead. handleScoreModelCommand first replaces the shared helper with one built from the
 * current action, so every command and the private JSON builders read that request's helper.
 * Commands fetch the score model, change it through its own API, and send back the whole model,
 * one characteristic's bins or a summary. AddBinCommand parses a text syntax of
 * semicolon-separated bins whose values are split by pipes or spaces.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.engines.rules.NdRulesTypeNames;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.metaphor.NdCharacteristicInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one helper shared by all inner commands. Because handleScoreModelCommand replaces the
 * field on every call, commands read the helper that belongs to the request being dispatched.
 */
public class NdRmaScoreModelCommands implements NdRmaScoreModelConstants{

	/**
	 * Default helper, used only until the first handleScoreModelCommand call replaces it with one
	 * bound to an action.
	 */
	private NdRmaScoreModelHelper helper = new NdRmaScoreModelHelper();
	
	/**
	 * Matches the command string exactly, case-sensitively, against a fixed set of names. An
	 * unknown command falls through every branch and sets no response data. Each command is
	 * constructed and executed at once, so it runs synchronously on the caller's thread.
	 */
	public void handleScoreModelCommand(String command, NdAction action,
			NdRmaSession rmaSession) throws NdRmaServerException {
		// Replaced before dispatch so that helper.isDiffMode and the JSON builders reflect this
		// action's request and not an earlier one.
		this.helper = new NdRmaScoreModelHelper(action);

		if ("get_view_model".equals(command)) {
			new GetViewModelCommand(action, rmaSession).execute();

		} else if ("get_bin".equals(command)) {
			new GetBinCommand(action, rmaSession).execute();

		} else if ("get_multiple_bins".equals(command)) {
			new GetMultipleBinsCommand(action, rmaSession).execute();

		} else if ("add_bin".equals(command)) {
			new AddBinCommand(action, rmaSession).execute();

		} else if ("delete_bin".equals(command)) {
			new DeleteBinCommand(action, rmaSession).execute();

		} else if ("delete_char".equals(command)) {
			new DeleteCharacteristicCommand(action, rmaSession).execute();

		} else if ("change_char_property".equals(command)) {
			new ChangeCharPropertyCommand(action, rmaSession).execute();

		} else if ("change_bin_property".equals(command)) {
			new ChangeBinPropertyCommand(action, rmaSession).execute();

		} else if ("change_domain_field_value".equals(command)) {
			new ChangeDomainFieldValueCommand(action, rmaSession).execute();

		} else if ("addCharacteristic".equals(command)) {
			new AddCharacteristicCommand(action, rmaSession).execute();

		} else if ("getBindings".equals(command)) {
			new GetBindingsCommand(action, rmaSession).execute();

		} else if ("getCellGroupProperties".equals(command)) {
			new GetCellGroupPropertiesCommand(action, rmaSession).execute();

		} else if ("rename_scorecard".equals(command)) {
			new RenameScoreModelCommand(action, rmaSession).execute();
		} else if ("syncGenericParameters".equals(command)) {
			new SyncGenericParametersCommand(action, rmaSession).execute();
		}

	}

	/**
	 * Serializes the model through the helper, then turns each entry of its
	 * paramTypeValidationErrors object into a response exception with code ERR_0X00. The
	 * exceptions are numbered in key iteration order: with two entries, the first gets id "0" and
	 * the second gets id "1".
	 */
	private JSONObject buildScoreModelJson(NdScoreModelInstanceModel scoreModel,
			NdAction action, boolean diffMode) throws NdRmaServerException {
		JSONObject retVal = helper.toScorecardJson(scoreModel, diffMode);
		int number = 0;
		// org.json's getJSONObject throws when the key is absent. A model with no validation
		// errors therefore lands in the empty catch, and the JSON is returned unchanged.
		try {
			JSONObject exceptions = retVal
					.getJSONObject("paramTypeValidationErrors");
			if (exceptions != null) {
				Iterator iterExceptions = exceptions.keys();
				while (iterExceptions.hasNext()) {
					String exceptionKey = (String) iterExceptions.next();
					String exceptionName = (String) exceptions
							.get(exceptionKey);
					action.addResponseException(new NdRMAException(
							exceptionName), "ERR_0X00", exceptionName, String
							.valueOf(number++));
				}
			}
		} catch (JSONException e) {
		}
		return retVal;
	}

	/**
	 * Non-diff serialization, used after edits to send the client the full refreshed model.
	 */
	private JSONObject buildScoreModelJsonSimple(
			NdScoreModelInstanceModel scoreModel, NdAction action)
			throws NdRmaServerException {
		return buildScoreModelJson(scoreModel, action, false);
	}

	/**
	 * Stores the messages of the compile errors as a compile_errors list on the JSON object. A
	 * null or empty array leaves the object untouched, and a failing put is wrapped in
	 * NdRmaServerException.
	 */
	private void addCompileErrors(NdRMAException[] compileErrors,
			JSONObject modelJson) throws NdRmaServerException {
		if (compileErrors != null && compileErrors.length > 0) {
			List errorMessages = new ArrayList(compileErrors.length);
			for (int i = 0; i < compileErrors.length; i++)
				errorMessages.add(compileErrors[i].getMessage());
			try {
				modelJson.put("compile_errors", errorMessages);
			} catch (Exception e) {
				throw new NdRmaServerException(e);
			}
		}
	}

	/**
	 * Asks the helper for a binding error on the given characteristic. Any non-null message aborts
	 * the calling command with that text before the model is changed.
	 */
	private void validateCharacteristic(NdScoreModelInstanceModel scoreModel,
			int charIndex) throws NdRmaServerException {
		String bindingError = helper.getColumnIndexException(scoreModel,
				charIndex);
		if (bindingError != null)
			throw new NdRmaServerException(bindingError);
	}

	/**
	 * Renames the scorecard metaphor after checking the new name as an identifier against the
	 * project and the metaphor's prefix. It then marks the view's file modified and replies with
	 * an empty scoremodel element.
	 */
	private class RenameScoreModelCommand extends NdRmaAbstractScoreModelCommand {

		public RenameScoreModelCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			// When no model is available the command ends without setting any response data.
			if (scoreModel == null)
				return;
			try {
				String newScorecardName = action
						.getRequestParameter("newScorecardName");
				NdRmaProject rmaProject = getRmaSession().getProject();
				String metaphorPrefix = NdCharacteristicInstanceModel
						.getMetaphorPrefix(scoreModel.getMetaphorInstance());
				// Validation runs before setMetaphorName, so an invalid name throws NdRMAException
				// and the model keeps its old name.
				NdRmaServiceSupport.validateSRLIdentifier(rmaProject,
						metaphorPrefix, newScorecardName);
				scoreModel.setMetaphorName(newScorecardName);
				markModified();
				doc.appendChild(root);
				action.setResponseData(doc.getDocumentElement());
			} catch (NdRMAException e) {
				throw new NdRmaServerException(NdStrings.formatWithOne(
						"ScoreCardOperationError",
						getErrorOperationCode("rename_scorecard")),
						e);
			} catch (NdMetaphorModelException e) {
				throw new NdRmaServerException(NdStrings.formatWithOne(
						"ScoreCardOperationError",
						getErrorOperationCode("rename_scorecard")),
						e);
			}
		}

		/**
		 * Looks up the view entry as an editable file and sets its modified flag. The cast
		 * requires that the entry's runtime type is NdRmaFile.
		 */
		private void markModified() throws NdRMAException {
			NdRmaFile rmaFile = (NdRmaFile) (NdRmaSessionSupport
					.getEntryAsEditableFile(getRmaView().getViewEntry()));
			rmaFile.setModified(true);
		}
	}

	/**
	 * GetViewModelCommand
	 * 
	 */
	private class GetViewModelCommand extends NdRmaAbstractScoreModelCommand {

		public GetViewModelCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Builds the full model JSON for the view and adds an isModified flag. The work happens
		 * under a lock on the project object.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			String viewID = getAppletId();
			boolean isModified = false;
			
			NdRmaProject prj = getRmaSession().getProject();
			// Synchronizing on the project makes this read wait for, and exclude, any other code
			// that locks the same project.
			synchronized (prj) {
				try {
					// A fresh model is created for each request instead of being taken from
					// getScoreModel, so diff mode can apply a query target and read-only state to
					// it.
					NdScoreModelInstanceModel scoreModel = createNewScoreModel(helper);
					JSONObject scmodel;
					boolean diffMode = helper.isDiffMode();
					// In diff mode isModified stays false; only a regular view reports its file's
					// modified flag.
					if (diffMode) {
						helper.applyDiffQueryTarget(scoreModel,
								getRmaSession(), viewID);
						helper.applyReadOnly(scoreModel, getRmaSession(),
								viewID);

					} else {
						NdRmaEntry entry = getRmaView().getViewEntry();
						// instanceof also rejects null, so a missing entry, or one that is not an
						// editable file, reports false.
						if (entry != null && entry instanceof NdRmaEditableFile)
							isModified = ((NdRmaEditableFile) entry).isModified();
					}

					// Besides serializing the model, this records its parameter type validation
					// errors on the action.
					scmodel = buildScoreModelJson(scoreModel, action, diffMode);
					scmodel.put("isModified", isModified);
					
					doc.appendChild(root);
					// The JSON text is wrapped in CDATA so that characters such as < and & inside
					// it need no XML escaping.
					root.appendChild(doc.createCDATASection(scmodel.toString()));
					action.setResponseData(doc.getDocumentElement());
				} catch (NdMetaphorModelException e) {
					throw new NdRmaServerException(
							NdStrings
									.formatWithOne(
											"ScoreCardOperationError",
											getErrorOperationCode("get_view_model")),
							e);
				} catch (JSONException e) {
					throw new NdRmaServerException(
							NdStrings
									.formatWithOne(
											"ScoreCardOperationError",
											getErrorOperationCode("get_view_model")),
							e);
				}
			}
		}
	}

	/**
	 * GetBinCommand
	 * 
	 */
	private class GetBinCommand extends NdRmaAbstractScoreModelCommand {

		public GetBinCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Returns the bins of the characteristic chosen by the charIndex request parameter, as a
		 * JSON object filled by the helper.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			if (scoreModel == null)
				return;

			// A missing or non-numeric charIndex throws NumberFormatException here, outside the
			// try. That exception therefore reaches the caller without the ScoreCardOperationError
			// message.
			int characteristicsIndex = Integer.valueOf(
					action.getRequestParameter("charIndex")).intValue();

			try {
				JSONObject obj = new JSONObject();
				helper.putBins(scoreModel, characteristicsIndex, obj);
				doc.appendChild(root);
				root.appendChild(doc.createCDATASection(obj.toString()));
				action.setResponseData(doc.getDocumentElement());
			} catch (Exception e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne("ScoreCardOperationError",
										getErrorOperationCode("get_bin")),
						e);
			}
		}
	}

	/**
	 * GetMultipleBinsCommand
	 * 
	 */
	private class GetMultipleBinsCommand extends NdRmaAbstractScoreModelCommand {

		public GetMultipleBinsCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Same as GetBinCommand but for several characteristics at once. The helper fills one JSON
		 * array for all indices given in charIndices.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			if (scoreModel == null)
				return;

			int[] characteristicIndices = parseCharIndices(action);

			try {
				JSONArray obj = new JSONArray();
				helper.putCharacteristicBins(scoreModel,
						characteristicIndices, obj);
				doc.appendChild(root);
				root.appendChild(doc.createCDATASection(obj.toString()));
				action.setResponseData(doc.getDocumentElement());
			} catch (Exception e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("get_multiple_bins")),
						e);
			}
		}

		/**
		 * Converts every charIndices value with Integer.parseInt; for example, ["0","3"] gives {0,
		 * 3}. A non-integer value throws NumberFormatException before any bins are read.
		 */
		private int[] parseCharIndices(NdAction action)
				throws NdRmaServerException {
			int[] characteristicIndices;
			String[] strCharIndices = action
					.getRequestParameterValues("charIndices");
			characteristicIndices = new int[strCharIndices.length];
			for (int i = 0; i < strCharIndices.length; i++) {
				characteristicIndices[i] = Integer.parseInt(strCharIndices[i]);
			}
			return characteristicIndices;
		}
	}

	/**
	 * AddBinCommand
	 * 
	 */
	class AddBinCommand extends NdRmaAbstractScoreModelCommand {

		/**
		 * Bin text syntax: semicolons split bins, pipes split the values or ranges inside one bin,
		 * and spaces split the consecutive boundary values of numeric ranges.
		 */
		private final String semicolonSeparator=";";
		private final String commaSeparator=",";
		private final String pipeSeparator="|";
		private final String spaceSeparator=" ";
		/**
		 * Position where the next bin is inserted. execute seeds it from binIndex, and every add
		 * method increments it after inserting, so the bins of one request land one after another.
		 */
		private int currentBinIndex = -1;
		/**
		 * Counts the bins inserted by this command. It is passed, together with the original
		 * binIndex, to putBinRange when the response is built.
		 */
		private int insertedBinCount = 0;
		/**
		 * Data type name taken from the type request parameter. It decides between numeric range
		 * handling and discrete-value handling.
		 */
		private String binType="";

		public AddBinCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		// orders like Double.compare, including NaN and signed zero
		final int compareDoubles(double thisVal, double anotherVal) {
			if (thisVal < anotherVal)
				return -1;
			if (thisVal > anotherVal)
				return 1;
			// Reached only when neither value is less or greater: equal values, NaN, or 0.0
			// against -0.0. Comparing the raw bits then puts -0.0 before 0.0 and puts NaN after
			// every other value.
			long thisBits = Double.doubleToLongBits(thisVal);
			long anotherBits = Double.doubleToLongBits(anotherVal);
			return (thisBits == anotherBits ? 0
					: (thisBits < anotherBits ? -1 : 1));
		}

		/**
		 * Splits on spaces and sorts the tokens numerically with the display locale's number
		 * format, so "10 2 5" becomes ["2", "5", "10"] and not string order. Consecutive spaces
		 * produce no empty tokens. NumberFormat reads a token only up to its first unparsable
		 * character. A token that cannot be parsed at all prints a stack trace and compares as
		 * equal.
		 */
		final String[] sortSpaceSeparatedValues(String locatorList) throws NdRMAException {
			StringTokenizer tokens2 = new StringTokenizer(locatorList, spaceSeparator);
			String[] sortedRange = new String[tokens2.countTokens()];
			int index2 = 0;
			while (tokens2.hasMoreTokens()) {
				String locator = tokens2.nextToken().trim();
				sortedRange[index2++] = locator;
			}
			Arrays.sort(sortedRange, new Comparator() {
				public int compare(Object obj, Object anotherObj) {
					NumberFormat nf = NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
					nf.setMaximumFractionDigits(340);
					Number num1 = null;
					Number num2 = null;
					int i = 0;
					try {
						num1 = nf.parse((String) obj);
						num2 = nf.parse((String) anotherObj);
						double val1 = num1.doubleValue();
						double val2 = num2.doubleValue();
						i = compareDoubles(val1, val2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return i;
				}
			});
			return sortedRange;
		}

		/**
		 * Turns a sorted list of boundaries into adjacent half-open ranges, one new bin per range.
		 * For example, "0 10 20" yields bins [0,10) and [10,20), so n values create n-1 bins. Each
		 * bin's range table gets a template matched on inclLowerBound and exclUpperBound. Returns
		 * false if any range had no exact template match.
		 */
		private boolean addSpaceSeparatedRanges(
				NdScoreModelInstanceModel scoreModel, int characteristicsIndex,
				String nextToken) throws NdRMAException, NdRmaServerException,
				NdMetaphorModelException {
			String nextToken2 = "";
			String nextToken3 = "";
			int rangeIndex = 0;
			boolean validRange = true;
			String firstToken = "";
			String[] sortedRange = sortSpaceSeparatedValues(nextToken);
			for (int index = 0; index <= sortedRange.length - 1; index++) {
				// firstToken carries the previous boundary. It is reset at index 0, so the first
				// value only seeds the lower bound of the first range.
				if (index == 0)
					firstToken = "";
				nextToken2 = sortedRange[index];

				// Inserting at currentBinIndex and incrementing afterwards places each new range
				// after the one before it.
				if (index > 0 && index <= sortedRange.length - 1) {
					scoreModel
					.insertNewBin(characteristicsIndex, currentBinIndex);
					insertedBinCount++;
					nextToken3 = sortedRange[index];

					// the previous value is the lower bound, the current one the upper bound
					String strInclLowerBound = firstToken;
					String strExclUpperBound = nextToken3;
					// The range table is fetched after insertNewBin, so it belongs to the bin just
					// created at currentBinIndex.
					NdRangeTableModel Range = scoreModel
							.getBinRangeTableModel(characteristicsIndex,
									currentBinIndex);
					String[] strInputNames = new String[] { "inclLowerBound",
					"exclUpperBound" };
					String[] strInputValues = new String[] {
							strInclLowerBound, strExclUpperBound };
					
					// Once any range fails to match a template exactly, later results cannot set
					// the flag back to true. A template is still selected for every range.
					validRange = helper.selectMatchingCellTemplate(
							Range, strInputNames, strInputValues, rangeIndex,true) && validRange;
					currentBinIndex++;
				}
				firstToken = nextToken2;
			}
			return validRange;
		}

		/**
		 * Used for string or enumeration bins whose text has spaces but no pipe. The whole trimmed
		 * text, spaces included, becomes one uniqueDiscreteValue bin; for example, "New York"
		 * gives a single bin. Returns what selectCellTemplate reports for that value.
		 */
		private boolean addSingleDiscreteValue(
				NdScoreModelInstanceModel scoreModel, int characteristicsIndex,
				String nextToken) throws NdRMAException, NdRmaServerException,
				NdMetaphorModelException {

			int rangeIndex;
			int rangeCount = 1;
			
				rangeIndex = 0;
				scoreModel.insertNewBin(characteristicsIndex,
						currentBinIndex);
				String discreteValue = nextToken;
				insertedBinCount++;
				NdRangeTableModel Range = scoreModel
						.getBinRangeTableModel(characteristicsIndex,
								currentBinIndex);

				String[] strInputNames = new String[] { "uniqueDiscreteValue" };
				String[] strInputValues = new String[] { discreteValue };
				// The index advances before the template is selected. The range table reference
				// was taken for the bin just inserted, so the template still goes to that bin.
				currentBinIndex ++;
				return helper.selectCellTemplate(Range,
						strInputNames, strInputValues, rangeIndex);
		}

		/**
		 * Used for string or enumeration bins containing a pipe. It creates one new bin whose
		 * range rows hold each non-empty pipe-separated value in field 0, so "A|B|C" gives one bin
		 * with three rows. No template matching is done, so it returns true.
		 */
		private boolean addPipeSeparatedRanges(
				NdScoreModelInstanceModel scoreModel, int characteristicsIndex,
				String nextToken) throws NdRMAException, NdRmaServerException,
				NdMetaphorModelException {
			boolean validRange = true;
			int rangeIndex = 0;
			StringTokenizer tokens1 = new StringTokenizer(nextToken,
					pipeSeparator);
			int index1 = tokens1.countTokens();
			
			scoreModel.insertNewBin(characteristicsIndex, currentBinIndex);
			insertedBinCount++;
			// When the pipes yield a single token, as in "A|", the full text, pipe included, is
			// stored in row 0. Text made only of pipes yields no tokens and leaves the new bin
			// without a value.
			if (index1 == 1)
				scoreModel.setRangeFieldValue(characteristicsIndex,
						currentBinIndex, rangeIndex, 0, nextToken);

			while (index1 > 1 && tokens1.hasMoreTokens()) {
				String locator = tokens1.nextToken().trim();
				// Tokens that are blank after trimming, as in "A| |B", are skipped without using a
				// row.
				if (locator.length() != 0) {
					// Row 0 comes with the new bin, so an extra row is inserted only from the
					// second value onward.
					if (rangeIndex > 0)
						scoreModel.insertNewRange(characteristicsIndex,
								currentBinIndex, rangeIndex);
					scoreModel.setRangeFieldValue(characteristicsIndex,
							currentBinIndex, rangeIndex, 0, locator);
					rangeIndex++;
				}
			}
			currentBinIndex++;
			return validRange;

		}

		/**
		 * Used for numeric bins containing a pipe. Every pipe-separated part goes into one new
		 * bin, ordered by each part's smallest number. A single-value part becomes a
		 * uniqueDiscreteValue row; a part with several space-separated values becomes consecutive
		 * half-open rows. For example, "20 30|5|0 10" sorts to "0 10", "5", "20 30" and yields
		 * rows [0,10), =5, [20,30). Only range rows can make the result false.
		 */
		private boolean addMixedValueBins(
				NdScoreModelInstanceModel scoreModel, int characteristicsIndex,
				String nextToken) throws NdRMAException, NdRmaServerException,
				NdMetaphorModelException {
			String nextToken2 = "";
			String nextToken3 = "";
			int rangeIndex = 0;
			boolean validRange = true;
			String firstToken = "";

			StringTokenizer tokens1 = new StringTokenizer(nextToken,
					pipeSeparator);
			String[] sortedList = new String[tokens1.countTokens()];

			int l = 0;
			while (tokens1.hasMoreTokens()) {
				String locator = tokens1.nextToken().trim();
				sortedList[l++] = locator;
			}
			Arrays.sort(sortedList, new Comparator() {
				// Sort key for a part: its smallest number when the part holds spaces, otherwise
				// the part itself. If that sort fails, the whole part text is kept, and
				// NumberFormat then parses it up to the first space.
				private String firstToken(String nextToken) {
					if (nextToken.indexOf(spaceSeparator) > -1) {
						String thisNumber=nextToken;
						try {
							String[] sortedRange = sortSpaceSeparatedValues(thisNumber);
							thisNumber=sortedRange[0];
						} catch (NdRMAException e) {
						}
						return thisNumber;
					} else
						return nextToken;
				}

				// A parse failure prints a stack trace and counts as equal. Because Arrays.sort on
				// objects is stable, that pair keeps its original relative order.
				public int compare(Object obj, Object anotherObj) {
					NumberFormat nf = NumberFormat.getInstance(NdProviderContext.getDisplayLocale());
					nf.setMaximumFractionDigits(340);
					Number num1 = null;
					Number num2 = null;
					int i = 0;
					try {
						num1 = nf.parse(firstToken((String) obj));
						num2 = nf.parse(firstToken((String) anotherObj));
						double val1 = num1.doubleValue();
						double val2 = num2.doubleValue();
						i = compareDoubles(val1, val2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return i;
				}
			});

			// All parts share this single bin; only the one increment of currentBinIndex at the
			// end separates it from the next semicolon-separated bin.
			scoreModel.insertNewBin(characteristicsIndex, currentBinIndex);

			insertedBinCount++;
			NdRangeTableModel Range = scoreModel.getBinRangeTableModel(
					characteristicsIndex, currentBinIndex);
			for (int i = 0; i < sortedList.length; i++) {
				String currentToken = sortedList[i];
				String[] sortedRange = sortSpaceSeparatedValues(currentToken);

				if (sortedRange.length == 1) {
					// Row 0 exists with the new bin, so each further row is inserted at the
					// current end position.
					if (rangeIndex > 0) {
						Range.insertRow(rangeIndex);
					}
					String discreteValue = sortedRange[0];
					String[] strInputNames = new String[] { "uniqueDiscreteValue" };
					String[] strInputValues = new String[] { discreteValue };

					// The match result of a discrete row is not kept, so discrete rows never
					// change the returned flag.
					helper.selectCellTemplate(Range, strInputNames,
							strInputValues, rangeIndex);
					rangeIndex ++;
				} else {
					for (int index = 0; index <= sortedRange.length - 1; index++) {
						if (index == 0)
							firstToken = "";
						nextToken2 = sortedRange[index];

						if (index > 0 && index <= sortedRange.length - 1) {
							if (rangeIndex > 0) {
								Range.insertRow(rangeIndex);
							}
							
							nextToken3 = sortedRange[index];

							String strInclLowerBound = firstToken;
							String strExclUpperBound = nextToken3;

							String[] strInputNames = new String[] {
							"inclLowerBound", "exclUpperBound" };
							String[] strInputValues = new String[] {
									strInclLowerBound, strExclUpperBound };

							// Once validRange is false, the && skips selectMatchingCellTemplate
							// for the later range rows of this bin. Those rows are inserted but
							// get no template from this call.
							validRange = validRange && helper.selectMatchingCellTemplate(
									Range, strInputNames, strInputValues,
									rangeIndex,true);
							rangeIndex ++;
						}
						firstToken = nextToken2;
					}
				}
			}

			currentBinIndex++;
			return validRange;
		}

		/**
		 * Handles text with neither a space nor a pipe, for any accepted type. It creates one new
		 * bin with a single uniqueDiscreteValue row, such as "7" or "Red", and returns whether a
		 * template matched exactly.
		 */
		private boolean addSingleValueBin(
				NdScoreModelInstanceModel scoreModel, int characteristicsIndex,
				String nextToken) throws NdRMAException, NdRmaServerException,
				NdMetaphorModelException {
			scoreModel.insertNewBin(characteristicsIndex, currentBinIndex);
			insertedBinCount++;

			int rangeIndex;
			int rangeCount = 1;
			rangeIndex = 0;
			String discreteValue = nextToken;
			NdRangeTableModel Range = scoreModel
					.getBinRangeTableModel(characteristicsIndex,
							currentBinIndex);

			String[] strInputNames = new String[] { "uniqueDiscreteValue" };
			String[] strInputValues = new String[] { discreteValue };
				boolean validRange = helper.selectMatchingCellTemplate(
						Range, strInputNames, strInputValues, rangeIndex,true);
				currentBinIndex++;
				return validRange;
		}

		/**
		 * Parses fieldValue into bins inside a transaction on the characteristic, inserting them
		 * from binIndex onward. It replies with the new bins' ranges, a characteristic summary and
		 * isExactMatch. For an integer type, "0 10 20; 30|40 50" gives two bins from the
		 * space-separated ranges, then one mixed bin holding =30 and [40,50).
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			int characteristicsIndex = Integer.valueOf(
					action.getRequestParameter("charIndex")).intValue();
			int binIndex = Integer.valueOf(
					action.getRequestParameter("binIndex")).intValue();
			// Leading and trailing blanks are removed before the text is split into bins.
			String fieldValue = action.getRequestParameter("fieldValue").trim();
			// Boolean.valueOf makes only the text "true", in any letter case, count as an
			// enumeration; null or any other text counts as false.
			String isDataTypeEnum = action.getRequestParameter("isDataTypeEnum");
			String type = action.getRequestParameter("type");
			
			boolean validRange = true;
			// A null model skips all parsing, and the response is still built below.
			if (scoreModel != null) {
				// Validation runs before beginTransaction, so a binding error aborts without
				// opening a transaction.
				validateCharacteristic(scoreModel, characteristicsIndex);
				beginTransaction(characteristicsIndex, scoreModel);
				try {
					// Bins are inserted starting at the requested binIndex; each add method
					// advances the index so later bins follow earlier ones.
					currentBinIndex = binIndex;
					this.binType=type;

					int startIndex=-1;
					int endIndex=-1;

					// Each semicolon-separated piece becomes one or more bins. StringTokenizer
					// drops empty pieces, so "1;;2" behaves like "1;2".
					StringTokenizer mainTok=new StringTokenizer(fieldValue,semicolonSeparator);
					while(mainTok.hasMoreTokens() ){
						String nextToken=mainTok.nextToken();
						nextToken=nextToken.trim();

						int index = nextToken.indexOf(pipeSeparator);
						int index1 = nextToken.indexOf(spaceSeparator);

						// Types other than the integer, real and string types add nothing unless
						// they are flagged as an enumeration.
						if (this.binType.equals(NdRulesTypeNames.INTEGER_TYPE) || this.binType.equals(NdRulesTypeNames.REAL_TYPE)
								|| this.binType.equals(NdRulesTypeNames.STRING_TYPE) || Boolean.valueOf(isDataTypeEnum)){
							// Dispatch is by separators: spaces only, a pipe with or without
							// spaces, or neither. validRange is overwritten for each piece, so
							// isExactMatch reflects only the last semicolon-separated piece.
							if (index1!=-1 && index==-1){
								if (this.binType.equals(NdRulesTypeNames.INTEGER_TYPE) || this.binType.equals(NdRulesTypeNames.REAL_TYPE)){
									validRange = addSpaceSeparatedRanges(scoreModel, characteristicsIndex, nextToken);
								}else{
									// Single value bins
									validRange = addSingleDiscreteValue(scoreModel, characteristicsIndex, nextToken);
								}
							}else if ((index1==-1 && index!=-1) || (index1!=-1 && index!=-1)){
								if (this.binType.equals(NdRulesTypeNames.INTEGER_TYPE) || this.binType.equals(NdRulesTypeNames.REAL_TYPE)){
									// Mixed value bins
									validRange = addMixedValueBins(scoreModel, characteristicsIndex, nextToken);
								}else{
			                     // Range Template bins
									validRange = addPipeSeparatedRanges(scoreModel, characteristicsIndex, nextToken);
								}
							}else if (index1==-1 && index==-1){
								// Plain value with no separators; for numeric types this also
								// makes a single discrete bin.
								validRange = addSingleValueBin(scoreModel, characteristicsIndex, nextToken);
							}
						}
					}
				} catch (NdMetaphorModelException e) {
					// A NdMetaphorModelException or NdRmaServerException rolls back the bins
					// inserted so far. The error is then rethrown with the add_bin operation code.
					rollbackTransaction(scoreModel);
					throw new NdRmaServerException(NdStrings.formatWithOne(
							"ScoreCardOperationError",
							getErrorOperationCode("add_bin")), e);
				} catch (NdRmaServerException e) {
					rollbackTransaction(scoreModel);
					throw new NdRmaServerException(NdStrings.formatWithOne(
							"ScoreCardOperationError",
							getErrorOperationCode("add_bin")), e);
				} catch (NdRMAException e) {
					throw new NdRmaServerException(NdStrings.formatWithOne(
							"ScoreCardOperationError",
							getErrorOperationCode("add_bin")), e);
				} finally {
					// endTransaction runs on every path, after any rollback.
					endTransaction();
				}
			}

			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			JSONObject obj = new JSONObject();
			try {
				// The response is built from the original binIndex and the count of inserted bins,
				// not from currentBinIndex.
				helper.putBinRange(scoreModel, characteristicsIndex, binIndex,
						insertedBinCount, obj);
				obj.put("variable", helper.characteristicSummaryJson(
						scoreModel, characteristicsIndex));
				obj.put("isExactMatch", validRange);
			} catch (JSONException e) {
				throw new NdRmaServerException(e);
			}
			doc.appendChild(root);
			root.appendChild(doc.createCDATASection(obj.toString()));
			action.setResponseData(doc.getDocumentElement());
		}
	}

	/**
	 * DeleteBinCommand
	 * 
	 */
	private class DeleteBinCommand extends NdRmaAbstractScoreModelCommand {

		public DeleteBinCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Deletes every bin listed in the repeated binIndex parameter, then replies with the whole
		 * model plus the characteristic summary.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			int characteristicsIndex = Integer.valueOf(
					(action.getRequestParameter("charIndex"))).intValue();
			if (scoreModel != null) {
				validateCharacteristic(scoreModel, characteristicsIndex);
				String[] binIndexList = action.getRequestParameterValues("binIndex");

				int[] binIndices = new int[binIndexList.length];
				for (int i = 0; i < binIndexList.length; i++)
					binIndices[i] = Integer.parseInt(binIndexList[i]);
				// Deleting from the highest index downward keeps the lower indices valid. For [3,
				// 1], sorting gives [1, 3], bin 3 goes first, and bin 1 still means the same bin
				// whatever order the client sent.
				Arrays.sort(binIndices);

				try {
					for (int i = binIndices.length - 1; i >= 0; i--)
						scoreModel.deleteBin(characteristicsIndex,
								binIndices[i]);
				} catch (Exception e) {
					throw new NdRmaServerException(
							NdStrings
									.formatWithOne(
											"ScoreCardOperationError",
											getErrorOperationCode("delete_bin")),
							e);
				}
			}

			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			JSONObject obj = buildScoreModelJsonSimple(scoreModel, action);
			// If adding the summary fails, the failure is printed and the response is still sent
			// without the summary.
			try {
				obj.put("variable", helper.characteristicSummaryJson(
						scoreModel, characteristicsIndex));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			doc.appendChild(root);
			root.appendChild(doc.createCDATASection(obj.toString()));
			action.setResponseData(doc.getDocumentElement());
		}
	}

	/**
	 * DeleteCharacteristicCommand
	 * 
	 */
	private class DeleteCharacteristicCommand extends
			NdRmaAbstractScoreModelCommand {

		public DeleteCharacteristicCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Removes one characteristic when charIndex is within 0 to count-1. An out-of-range index
		 * changes nothing, and the full model is returned either way.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			int characteristicsIndex = Integer.valueOf(
					(action.getRequestParameter("charIndex"))).intValue();
			if (scoreModel != null) {
				try {
					int characteristicsCount = scoreModel
							.getCharacteristicCount();
					if (characteristicsIndex >= 0
							&& characteristicsIndex < characteristicsCount)
						scoreModel.deleteCharacteristic(characteristicsIndex);
				} catch (Exception e) {
					throw new NdRmaServerException(
							NdStrings
									.formatWithOne(
											"ScoreCardOperationError",
											getErrorOperationCode("add_delete_char")),
							e);
				}
			}

			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			JSONObject obj = buildScoreModelJsonSimple(scoreModel, action);
			doc.appendChild(root);
			root.appendChild(doc.createCDATASection(obj.toString()));
			action.setResponseData(doc.getDocumentElement());
		}
	}

	/**
	 * ChangeCharPropertyCommand
	 * 
	 */
	private class ChangeCharPropertyCommand extends
			NdRmaAbstractScoreModelCommand {

		public ChangeCharPropertyCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		public void handleCharPropertyChange(
				NdScoreModelInstanceModel scoreModel, String[] propertyValue) {

		}

		/**
		 * Sets the description, baselineScore or label of one characteristic from property_name
		 * and property_value; other property names are ignored without error. A
		 * NumberFormatException, such as one from a non-numeric charIndex, is wrapped with the
		 * change_char_property code. No response data is set.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			try {
				if (scoreModel != null) {
					int characteristicsIndex = Integer.valueOf(
							(action.getRequestParameter("charIndex")))
							.intValue();
					String propertyName = action
							.getRequestParameter("property_name");
					String propertyValue = action
							.getRequestParameter("property_value");
					validateCharacteristic(scoreModel, characteristicsIndex);
					if (propertyName.equals("description")) {
						scoreModel.setCharacteristicDescription(
								characteristicsIndex, propertyValue);
					} else if (propertyName.equals("baselineScore")) {
						scoreModel.setCharacteristicBaselineScore(
								characteristicsIndex, propertyValue);
					} else if (propertyName.equals("label")) {
						scoreModel.getCharacteristic(characteristicsIndex).setLabel(
								propertyValue);
					}
				}
			} catch (NumberFormatException e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_char_property")),
						e);
			} catch (NdMetaphorModelException e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_char_property")),
						e);
			}
		}
	}

	/**
	 * ChangeBinPropertyCommand
	 * 
	 */
	private class ChangeBinPropertyCommand extends
			NdRmaAbstractScoreModelCommand {

		public ChangeBinPropertyCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Updates the label, reasonCodeName, score weight or unexpected flag of one bin;
		 * scoreWeight and partialScore both go to the same setter. new Boolean(text) is true only
		 * for "true", ignoring case. Unknown property names change nothing, and no response data
		 * is set.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			if (scoreModel == null)
				return;

			int characteristicsIndex = Integer.valueOf(
					(action.getRequestParameter("charIndex"))).intValue();
			int binIndex = Integer.valueOf(
					(action.getRequestParameter("binIndex"))).intValue();
			String propertyName = action.getRequestParameter("property_name");
			String propertyValue = action.getRequestParameter("property_value");
			validateCharacteristic(scoreModel, characteristicsIndex);

			try {
				if (propertyName.equals("label"))
					scoreModel.setBinLabel(characteristicsIndex, binIndex,
							propertyValue);
				else if (propertyName.equals("reasonCodeName"))
					scoreModel.setBinReasonCodeName(characteristicsIndex,
							binIndex, propertyValue);
				else if (propertyName.equals("scoreWeight")
						|| propertyName.equals("partialScore"))
					scoreModel.setBinScoreWeight(characteristicsIndex,
							binIndex, propertyValue);
				else if (propertyName.equals("isUnexpected"))
					scoreModel.setBinUnexpected(characteristicsIndex, binIndex,
							new Boolean(propertyValue));
			} catch (NdMetaphorModelException e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_bin_property")),
						e);
			} catch (Exception e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_bin_property")),
						e);
			}
		}
	}

	/**
	 * ChangeDomainFieldValueCommand
	 * 
	 */
	private class ChangeDomainFieldValueCommand extends
			NdRmaAbstractScoreModelCommand {

		public ChangeDomainFieldValueCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Writes the characteristic summary as JSON, plus the bin's value predicate for the given
		 * range row when includeValues is set. Any failure is reported with the
		 * change_domain_field_value code.
		 */
		private void sendFieldValuesResponse(NdScoreModelInstanceModel scoreModel,
				int characteristicsIndex, int binIndex, int rangeIndex,
				boolean includeValues) throws NdRmaServerException {
			NdAction action = getAction();

			try {
				Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
				Element rootElem = doc.createElement("scoremodel");
				JSONObject jsonObject = new JSONObject();
				if (includeValues) {
					jsonObject.put("values", helper.binValuePredicate(
							scoreModel, characteristicsIndex, binIndex,
							rangeIndex));
				}
				jsonObject.put("variable", helper.characteristicSummaryJson(
						scoreModel, characteristicsIndex));
				doc.appendChild(rootElem);
				rootElem.appendChild(doc.createCDATASection(jsonObject
						.toString()));
				action.setResponseData(doc.getDocumentElement());
			} catch (Exception e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_domain_field_value")),
						e);
			}
		}

		/**
		 * Edits one range row of a bin. If the template text is unchanged, the field values are
		 * written in place. Otherwise the template text is parsed into input names, and a new cell
		 * template is selected with the submitted values.
		 */
		public void execute() throws NdRmaServerException {
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			if (scoreModel == null)
				return;

			NdAction action = getAction();
			int characteristicsIndex = Integer.parseInt(action
					.getRequestParameter("charIndex"));
			int binIndex = Integer.parseInt(action
					.getRequestParameter("binIndex"));
			int rangeIndex = Integer.parseInt(action
					.getRequestParameter("rangeIndex"));
			String[] fieldValues = action.getRequestParameterValues("fieldValues");
			String newTemplate = action.getRequestParameter("template");
			String curTemplate = action.getRequestParameter("old_template");

			// A null template counts as empty, so a request with neither template counts as
			// unchanged.
			String newTemp = newTemplate == null ? "" : newTemplate.trim();
			String currentTemplate = curTemplate == null ? "" : curTemplate
					.trim();
			// Both texts are trimmed before comparison, so " < " and "<" count as the same
			// template.
			boolean fieldModified = !(newTemp.equals(currentTemplate));

			validateCharacteristic(scoreModel, characteristicsIndex);
			try {
				NdRangeTableModel Range = scoreModel.getBinRangeTableModel(
						characteristicsIndex, binIndex);
				String[] inputNames = new String[2];
				int k = 0;
				if (!fieldModified) {
					// Blank values are skipped but still advance k, so each remaining value stays
					// in its own field slot.
					for (int i = 0; i < fieldValues.length; i++) {
						String val = (String) fieldValues[i];
						if (val == null || val.trim().equals("")) {
							k++;
							continue;
						}
						// Each value is written both to the model and to the range table, for the
						// same row and field slot.
						scoreModel.setRangeFieldValue(characteristicsIndex,
								binIndex, rangeIndex, k, val);
						Range.setFieldValue(rangeIndex, k, val);
						k++;
					}
				} else {
					// A ".." after position 0 marks a two-sided range: text before it names the
					// lower bound and text after it names the upper bound. For example, "<=..<"
					// gives inclLowerBound and exclUpperBound. A side with no operator leaves its
					// name null.
					if (newTemp.indexOf("..") > 0) {
						String[] inputValues = { "",
								"" };
						inputValues[0] = newTemp.substring(
								0,
								newTemp.indexOf(".."));
						inputValues[1] = newTemp.substring(
								newTemp.indexOf("..") + 2,
								newTemp.length());
						// <= is tested before <, because any text containing <= also contains <.
						if (inputValues[1].indexOf("<=") > -1)
							inputNames[1] = "inclUpperBound";
						else if (inputValues[1].indexOf("<") > -1)
							inputNames[1] = "exclUpperBound";
						if (inputValues[0].indexOf("<=") > -1)
							inputNames[0] = "inclLowerBound";
						else if (inputValues[0].indexOf("<") > -1)
							inputNames[0] = "exclLowerBound";
					} else {
						// One-sided template: operators are tried in the order <=, <, >=, >, =, so
						// ">=" is not read as = and "<=" is not read as <. Text with none of them
						// leaves the single name null.
						inputNames = new String[1];
						if (newTemp.indexOf("<=") > -1)
							inputNames[0] = "inclUpperBound";
						else if (newTemp.indexOf("<") > -1)
							inputNames[0] = "exclUpperBound";
						else if (newTemp.indexOf(">=") > -1)
							inputNames = new String[] { "inclLowerBound" };
						else if (newTemp.indexOf(">") > -1)
							inputNames[0] = "exclLowerBound";
						else if (newTemp.indexOf("=") > -1)
							inputNames[0] = "uniqueDiscreteValue";
					}
					// The submitted fieldValues array is passed unchanged and paired by position
					// with the derived input names.
					helper.selectCellTemplate(Range, inputNames, fieldValues,
							rangeIndex);
				}
				// Unlike the other edit commands, this response includes the value predicate of
				// the edited row.
				sendFieldValuesResponse(scoreModel, characteristicsIndex,
						binIndex, rangeIndex, true);
			} catch (Exception e) {
				throw new NdRmaServerException(
						NdStrings
								.formatWithOne(
										"ScoreCardOperationError",
										getErrorOperationCode("change_range_field_value")),
						e);
			}
		}
	}

	/**
	 * AddCharacteristicCommand
	 * 
	 */
	private class AddCharacteristicCommand extends
			NdRmaAbstractScoreModelCommand {

		public AddCharacteristicCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Appends a characteristic at the end, at an index equal to the current count. It is a
		 * named characteristic when optionalCharacteristicName is non-empty, otherwise a dynamic
		 * one bound to cellGroupName, propertyPath and title. The whole model is returned.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			String cellGroupName = action
					.getRequestParameter("cellGroupName");
			String propertyPath = action.getRequestParameter("propertyPath");
			String title = action.getRequestParameter("title");
			String optionalCharacteristicName = action
					.getRequestParameter("optionalCharacteristicName");

			if (scoreModel != null) {
				try {
					int characteristicsCount = scoreModel
							.getCharacteristicCount();
					if (optionalCharacteristicName != null
							&& optionalCharacteristicName.length() > 0) {
						scoreModel.insertNewCharacteristic(
								characteristicsCount,
								optionalCharacteristicName);
					} else {
						scoreModel.insertNewDynamicCharacteristic(
								characteristicsCount, cellGroupName,
								propertyPath, title);
					}
				} catch (Exception e) {
					throw new NdRmaServerException(NdStrings.formatWithOne(
							"ScoreCardOperationError",
							"add_delete_char"), e);
				}
			}

			Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element root = doc.createElement("scoremodel");
			JSONObject obj = buildScoreModelJsonSimple(scoreModel, action);
			doc.appendChild(root);
			root.appendChild(doc.createCDATASection(obj.toString()));
			action.setResponseData(doc.getDocumentElement());
		}
	}

	/**
	 * GetBindingsCommand
	 * 
	 */
	private class GetBindingsCommand extends NdRmaAbstractScoreModelCommand {

		public GetBindingsCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);

		}

		/**
		 * Returns the tree of bindable properties. With an all-entities cell group, its items are
		 * listed through BindingsDocumentBuilder. Otherwise each configurable condition cell group
		 * becomes a top-level element, flagged isEnumerationType when its class is among the
		 * allowed instantiation values.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			NdMetaphorEntityPickerCellGroupNodeDescriptor entityCellGroup = null;
			Document xmlDoc = null;

			entityCellGroup = scoreModel.getAllEntitiesCellGroupNodeDescriptor();
			if (entityCellGroup != null) {
				String propertyClass = "__CELLGROUP__";
				String cellGroupName = entityCellGroup.getCellGroupName();
				int maxDepth = entityCellGroup.getMaxDepth();
				// When the root itself is part of the tree, one more level is allowed, so maxDepth
				// 2 becomes 3. The value -1 means no limit and is left unchanged.
				if (entityCellGroup.isRootIncluded()) {
					if (maxDepth != -1)
						maxDepth += 1;
				}
				xmlDoc = new BindingsDocumentBuilder().setEntityCellGroup(true)
				.setScoreModel(scoreModel).setPropertyClass(propertyClass)
				.setCellGroupName(cellGroupName).setMaxDepth(maxDepth)
				.build();
			} else {
				xmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
				NdMetaphorEntityPickerCellGroupNodeDescriptor[] cellGroups = scoreModel
				.getConfigurableConditionCellGroups();
				Element rootElem = xmlDoc.createElement("bindings");

				try {
					// Fetched once before the loop, then checked against each cell group's class
					// name.
					String[] allowedInstantiationValues = NdRmaScoreModelHelper.getAllowedInstantiationValues2(scoreModel);
					for (int i = 0; i < cellGroups.length; i++) {
						Element cellGroupElem = MetaphorDecTableHelper
						.createCellGroupElement(xmlDoc, null,
								cellGroups[i]);
						if(NdRmaScoreModelHelper.containsString(allowedInstantiationValues, cellGroups[i].getClassName()))
							cellGroupElem.setAttribute("isEnumerationType", "true");
						rootElem.appendChild(cellGroupElem);
					}
					xmlDoc.appendChild(rootElem);
				} catch (NdTemplateException e) {
					throw new NdRmaServerException(e);
				}
			}
			action.setResponseData(xmlDoc.getDocumentElement());
		}
	}

	/**
	 * GetCellGroupPropertiesCommand
	 * 
	 */
	private class GetCellGroupPropertiesCommand extends
			NdRmaAbstractScoreModelCommand {

		public GetCellGroupPropertiesCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);
		}

		/**
		 * Expands one node of the bindings tree on demand: lists the items under propertyPath in
		 * the named cell group at the given depth, applying the optional filter. cellGroupName,
		 * propertyClass, depth and maxDepth are required; propertyPath and filter may be absent.
		 */
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdScoreModelInstanceModel scoreModel = getScoreModel(helper
					.isDiffMode());
			String cellGroupName = MetaphorDecTableHelper.getRequiredParameter(
					action, "cellGroupName");
			String propertyPath = action.getRequestParameter("propertyPath");
			String propertyClass = MetaphorDecTableHelper
			.getRequiredParameter(action, "propertyClass");
			String filter = action.getRequestParameter("filter");
			String depth = MetaphorDecTableHelper.getRequiredParameter(action,
			"depth");
			String strMaxDepth = MetaphorDecTableHelper.getRequiredParameter(
					action, "maxDepth");

			int iDepth = -1;
			int iMaxDepth = -1;
			// A non-numeric depth or maxDepth is wrapped in NdRmaServerException before any
			// lookup.
			try {
				iDepth = Integer.parseInt(depth);
				iMaxDepth = Integer.parseInt(strMaxDepth);
			} catch (NumberFormatException e) {
				throw new NdRmaServerException(e);
			}

			Document xmlDoc = new BindingsDocumentBuilder()
			.setScoreModel(scoreModel).setPropertyClass(propertyClass)
			.setPropertyPath(propertyPath).setCellGroupName(cellGroupName)
			.setFilter(filter).setMaxDepth(iMaxDepth).setDepth(iDepth)
			.build();

			action.setResponseData(xmlDoc.getDocumentElement());
		}

	}

	private class SyncGenericParametersCommand extends
			NdRmaAbstractScoreModelCommand {

		public SyncGenericParametersCommand(NdAction action, NdRmaSession rmaSession)
				throws NdRmaServerException {
			super(action, rmaSession);

		}

		/**
		 * For generic metaphor templates, keeps the return-info assignee value in step with the
		 * parameter list. The name of the first parameter whose type is NdScoreModelReturnInfo is
		 * copied into it; if no such parameter exists, it is reset to __ND_returnInfo. Non-generic
		 * templates and parameter holders that are not lists are left unchanged, and no response
		 * data is set.
		 */
		public void execute() throws NdRmaServerException {
			NdRmaEntry entry = getRmaView().getViewEntry();
			try {
				EntryInstanceProvider instProvider = (EntryInstanceProvider) NdRmaSessionSupport
						.getEntryAsInstance(entry);
				NdPromInstance metaphor = instProvider.getPromInstance();
				if (NdMetaphorSupport.isGenericMetaphorTemplate(metaphor.getTemplate())) {
					NdValuedInstance returnInfoName = (NdValuedInstance) metaphor
							.lookup("__GENERIC__ReturnInfoAssigneeVH");
					String value = returnInfoName.getValue();

					NdInstantiationElement ParametersVH =
						metaphor.lookup("__GENERIC__ParametersVH.ParametersVH");
					if (ParametersVH.isList()) {
						NdInstantiationList parametersList = (NdInstantiationList) ParametersVH;
						NdInstantiationElement[] parameters = parametersList
						.getElements();
						boolean found = false;
						int i;
						for (i = 0; i < parameters.length; i++) {
							NdInstantiationElement parameter = parameters[i];
							NdValuedInstance type = (NdValuedInstance) parameter
							.lookup("ParameterTypeVH");
							String clazz = type.getValue();
							if ("NdScoreModelReturnInfo".equals(clazz)) {
								NdValuedInstance nameElement = (NdValuedInstance) parameter
								.lookup("ParameterNameVH");
								String nameValue = nameElement.getValue();
								// The value is written only when it differs from the current
								// assignee.
								if (!value.equals(nameValue)) {
									returnInfoName.setValue(nameValue);
								}
								found = true;
								// Only the first matching parameter is used; the rest of the list
								// is not examined.
								break;
							}
						}
						if (!found) {
							returnInfoName.setValue("__ND_returnInfo");
						}
					}

				}
			} catch (NdRMAException e) {
				throw new NdRmaServerException(e);
			} catch (NdTemplateException e) {
				throw new NdRmaServerException(e);
			}
		}

	}

	/**
	 * Fluent builder for a bindings XML document; the setters can be chained in any order, and
	 * build reads the fields as they were last set. Defaults are an empty propertyPath and filter,
	 * depth 1 and maxDepth 0. With maxDepth left at 0, build lists no items.
	 */
	private class BindingsDocumentBuilder {

		/**
		 * Chooses the cellgroupName attribute: the metaphor's display name when true, otherwise
		 * cellGroupName.
		 */
		private boolean entityCellGroup;
		private NdScoreModelInstanceModel scoreModel;
		private String propertyClass;
		private String propertyPath = "";
		private String cellGroupName;
		private String filter = "";
		private int maxDepth;
		private int depth = 1;

		public BindingsDocumentBuilder() {
		}

		public BindingsDocumentBuilder setEntityCellGroup(
				boolean entityCellGroup) {
			this.entityCellGroup = entityCellGroup;
			return this;
		}

		public BindingsDocumentBuilder setScoreModel(
				NdScoreModelInstanceModel scoreModel) {
			this.scoreModel = scoreModel;
			return this;
		}

		public BindingsDocumentBuilder setPropertyClass(String propertyClass) {
			this.propertyClass = propertyClass;
			return this;
		}

		public BindingsDocumentBuilder setPropertyPath(String propertyPath) {
			this.propertyPath = propertyPath;
			return this;
		}

		public BindingsDocumentBuilder setCellGroupName(String cellGroupName) {
			this.cellGroupName = cellGroupName;
			return this;
		}

		public BindingsDocumentBuilder setFilter(String filter) {
			this.filter = filter;
			return this;
		}

		public BindingsDocumentBuilder setMaxDepth(int maxDepth) {
			this.maxDepth = maxDepth;
			return this;
		}

		public BindingsDocumentBuilder setDepth(int depth) {
			this.depth = depth;
			return this;
		}

		/**
		 * Always returns a document with a bindings root carrying the propertyPath and
		 * cellgroupName attributes. Items are listed only when maxDepth is -1 or depth is at most
		 * maxDepth. For example, depth 3 with maxDepth 2 gives an empty root with no count
		 * attribute.
		 */
		public Document build() throws NdRmaServerException {
			Document xmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element rootElem = xmlDoc.createElement("bindings");
			xmlDoc.appendChild(rootElem);
			rootElem.setAttribute("propertyPath", propertyPath);
			if (entityCellGroup) {
				rootElem.setAttribute("cellgroupName", scoreModel
						.getMetaphorInstance().getDisplayName());
			} else {
				rootElem.setAttribute("cellgroupName", cellGroupName);
			}

			if ((maxDepth == -1) || (depth <= maxDepth)) {
				try {
					NdMetaphorEntityPickerPropertyNodeDescriptor[] propDescList = scoreModel
					.getCellGroupItems(cellGroupName, propertyClass,
							propertyPath);
					// If propertyPath itself contains the filter, every item passes the filter
					// check; otherwise an item needs itself or a descendant to contain it. A null
					// or empty filter lets every item through.
					boolean isFilterMatch = filter != null
							&& propertyPath.indexOf(filter) != -1;
					// count covers every item the model returned, before filtering and skipping,
					// so it can exceed the number of child elements.
					rootElem.setAttribute("count", String
							.valueOf(propDescList.length));
					if (propDescList.length > 0) {
						String[] allowedInstantiationValues = NdRmaScoreModelHelper.getAllowedInstantiationValues2(scoreModel);
						for (int i = 0; i < propDescList.length; i++) {
							if (filter != null
									&& filter.length() > 0
									&& !isFilterMatch
									&& !hasMatchingDescendant(filter,
											propDescList[i], scoreModel)) {
								continue; // This one is not a match, so skip it
							}
							if (NdDecisionModelSupport
									.isDecisionModelInternalEntity(propDescList[i])) {
								continue; // skip decision model internal entities
							}
							// skip metaphor "hidden" work variables, e.g.
							// __ND_options and __ND_returnInfo
							if (isInternalVariableNode(propDescList[i])) {
								continue;
							}
							if (propDescList[i].isComboControl()) { // skip combo controls for now
								continue;
							}
							// create new property element
							Element propElem = MetaphorDecTableHelper
							.createPropertyElement(xmlDoc, null,
									propDescList[i], maxDepth,
									depth);
							// Items whose property class is among the allowed instantiation values
							// are flagged with isEnumerationType.
							if(NdRmaScoreModelHelper.containsString(allowedInstantiationValues, propDescList[i].getPropertyClass()))
								propElem.setAttribute("isEnumerationType", "true");
							rootElem.appendChild(propElem);
						}
					}
				} catch (NdTemplateException e) {
					throw new NdRmaServerException(e);
				}
			}
			return xmlDoc;
		}

		/**
		 * True only for variable nodes that are the score model's own work variables: __ND_options
		 * of class NdScoreModelReasonCalculationOptions, or __ND_returnInfo or returnInfo of class
		 * NdScoreModelReturnInfo.
		 */
		private boolean isInternalVariableNode(
				NdMetaphorEntityPickerPropertyNodeDescriptor propDesc) {
			if ("variable".equals(propDesc.getKind())) {
				String propClazz = propDesc.getPropertyClass();
				String propName = propDesc.getQualifiedName();
				if (propClazz
						.equals("NdScoreModelReasonCalculationOptions")
						&& propName.equals("__ND_options")) {
					return true;
				} else if (propClazz.equals("NdScoreModelReturnInfo")) {
					if (propName.equals("__ND_returnInfo")
							|| propName.equals("returnInfo"))
						return true;
				}

			}
			return false;
		}

		/**
		 * Depth-first search, using an explicit stack, over the node and its descendants. It
		 * returns true as soon as a qualified name contains the filter as a substring, and fetches
		 * each node's children from the model. A child's name is tested when the child is first
		 * seen, so even an assignment child can match, but assignment nodes are never expanded.
		 */
		private boolean hasMatchingDescendant(String filter,
				NdMetaphorEntityPickerPropertyNodeDescriptor properyDesc,
				NdScoreModelInstanceModel scoreModel) throws NdTemplateException {

			// check self
			if (properyDesc.getQualifiedName().indexOf(filter) != -1) {
				return true;
			}

			Stack descStack = new Stack();
			Vector visitedNodeQNames = new Vector();

			// iterate through all descendants of the given node
			descStack.push(properyDesc);
			while (!descStack.empty()) {
				NdMetaphorEntityPickerPropertyNodeDescriptor curDesc = (NdMetaphorEntityPickerPropertyNodeDescriptor) (descStack
						.pop());
				if (curDesc.isAssignment()) {
					continue; // Skip assignment nodes
				}
				if (curDesc.getQualifiedName().indexOf(filter) != -1) {
					return true;
				}
				NdMetaphorEntityPickerPropertyNodeDescriptor[] propDescedes = scoreModel
				.getCellGroupItems(curDesc.getCellGroupName(), curDesc
						.getPropertyClass(), curDesc.getPropertyPath());
				for (int i = 0; i < propDescedes.length; i++) {
					String qName = propDescedes[i].getQualifiedName();
					// visitedNodeQNames stops any qualified name from being pushed twice, so a
					// cyclic or shared property path cannot make the walk loop forever.
					if (visitedNodeQNames.contains(qName))
						continue;
					if (qName.indexOf(filter) != -1) {
						return true;
					}
					visitedNodeQNames.addElement(qName);
					descStack.push(propDescedes[i]);
				}

			}
			return false;
		}
	}
}
