/*
 * Builds the JSON that a score model editor receives from a score model instance. Characteristics
 * are emitted as variables, with their value type, validation state and optional diff styling, and
 * bins as attributes, with their score, reason code and value predicates. The condition groups
 * that may be added are listed as well. The JSON methods read diffMode and diffColors, which only
 * findScoreModelInstance and applyDiffQueryTarget set, so those calls must run first for diff
 * styling to appear. Read-only status comes from the diff target info or the view properties, and
 * the cell template methods pick a template whose validation operators match the values being
 * written into a range table row.
 */
package com.quarilix.rmaserver.handlers.metaphor.scoremodel;

import com.quarilix.engines.rules.RuleTypeNames;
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
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.MetaphorTextUtil;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelBinRenderingInfo;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelCharRenderingInfo;
import com.quarilix.template.metaphor.scoremodel.NdScoreModelInstanceModel;
import com.quarilix.template.metaphor.scoremodel.ScoreModelCharacteristic;
import com.quarilix.template.metaphor.scoremodel.ScoreModelCellGroupTableInfo;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider;
import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold per-target state (the diff flag and the diff colors), so one helper serves one
 * resolved target; diffMode is never reset once set.
 */
public class NdRmaScoreModelHelper
		implements NdRmaScoreModelDataConstants
{
	// true when a diff query target is shown
	private boolean diffMode = false;

	// temporary hashtable of diffquery colors
	private Hashtable diffColors = new Hashtable();

	// the current ndaction
	private NdAction action;

	public NdRmaScoreModelHelper()
	{
	}

	/**
	 * Keeps the action so that toPredicateJson can report cell exceptions on it; the no-argument
	 * constructor leaves it null.
	 */
	public NdRmaScoreModelHelper(NdAction action)
	{
		super();
		this.action = action;
	}

	public NdAction getAction()
	{
		return action;
	}

	/**
	 * create a JSON entry for the scorecard
	 * 
	 * @return JSON entry for the scorecard
	 * @throws NdRmaServerException
	 */
	public JSONObject toScorecardJson(NdScoreModelInstanceModel smimodel, boolean includeBins)
			throws NdRmaServerException
	{
		try
		{
			// The result wraps everything under a single "Scorecard" key, with the
			// generic-instance flag and parameter errors as siblings of that key.
			JSONObject result = new JSONObject();
			JSONObject scorecard = new JSONObject();
			scorecard.put("modelName", smimodel.getMetaphorName());
			scorecard.put("initialScore", smimodel.getSettings().getInitialScore());
			scorecard.put("useReasonCodes", smimodel.getUseReasonCodes());
			scorecard.put("allowedReasonCodeNames", smimodel.getAllowedReasonCodes());

			int characteristicCount = smimodel.getCharacteristicCount();
			NdScoreModelCharRenderingInfo[] renderingInfo = null;
			// The map is keyed by the characteristic index as a decimal string and is passed down
			// to each characteristicToJson call, so every variable can merge its own parameter
			// error.
			Map paramTypeErrors = smimodel.validateColumnsWithParameters();
			// The rendering info for all characteristics is read in one call while holding the
			// model's monitor, the same lock putBins and putBinRange take, so the array matches
			// characteristicCount.
			synchronized (smimodel)
			{
				renderingInfo = smimodel.getCharacteristicsRenderingInfo(0,
						characteristicCount);
			}

			JSONArray array = new JSONArray();
			for (int i = 0; i < characteristicCount; i++)
			{
				array.put(characteristicToJson(smimodel, renderingInfo[i], i, includeBins,
						paramTypeErrors));
			}
			scorecard.put("variables", array);
			result.put("Scorecard", scorecard);

			// The parameter type errors are only exposed at top level for generic metaphor
			// instances; for other instances they still appear merged into each variable's
			// validationErrors.
			if (smimodel.isGenericMetaphorInstance())
			{
				result.put("isGenericMetaphorInstance", smimodel.isGenericMetaphorInstance());
				JSONObject entrySet = new JSONObject(paramTypeErrors);
				result.put("paramTypeValidationErrors", entrySet);
			}
			return result;
		}
		catch (JSONException ex)
		{
			// JSON construction errors are rethrown as the server's exception type so callers only
			// handle NdRmaServerException.
			throw new NdRmaServerException(ex);
		}

	}

	/**
	 * returns the index of a characteristic, given its label.
	 */
	public int indexOfCharacteristic(NdScoreModelInstanceModel model, String characteristicLabel)
	{
		// Labels are compared exactly and case-sensitively; the first match wins, so with
		// duplicate labels the lower index is returned.
		int result = -1; // assume not found
		int size = model.getCharacteristicCount();
		NdScoreModelCharRenderingInfo[] rendInfo = model.getCharacteristicsRenderingInfo(0, size);

		for (int i = 0; i < size; i++)
			if (rendInfo[i].getLabel().equals(characteristicLabel))
			{
				result = i;
				break;
			}

		return result;
	}

	public JSONObject getAllowedVariablesJson(NdScoreModelInstanceModel model)
			throws NdRmaServerException
	{
		JSONObject result = new JSONObject();
		JSONArray allowedVariables = new JSONArray();

		// Each condition group yields one entry; only the description comes from the
		// characteristic rendering info.
		NdDecisionMetaphorCellGroupDescriptor[] confInfos = model.getAllConditionGroups();
		try
		{
			for (int i = 0; i < confInfos.length; i++)
			{
				NdDecisionMetaphorCellGroupDescriptor confInfo = confInfos[i];
				String label = confInfo.getLabel();
				String name = confInfo.getName();
				boolean isAvailable = false;
				boolean isOptional = confInfo.isOptional();
				if (isOptional)
				{
					// Availability is only asked for optional groups; a mandatory group always
					// reports isAvailable false.
					isAvailable = model.isOptionalCharacteristicAvailable(name);
				}
				// The description is read from the characteristic at the same index as the
				// condition group, so the two sequences are read in step.
				NdScoreModelCharRenderingInfo[] renderingInfo = model
						.getCharacteristicsRenderingInfo(i, 1);
				JSONObject variable = new JSONObject();
				variable.put("name", name);
				variable.put("label", label);
				variable.put("description", renderingInfo[0].getDescription());
				variable.put("isOptional", isOptional);
				variable.put("isAvailable", isAvailable);
				allowedVariables.put(variable);

			}
			result.put("allowedVariables", allowedVariables);
		}
		catch (JSONException ex)
		{
			throw new NdRmaServerException(ex);
		}

		return result;

	}

	/**
	 * Looks up the error text for one characteristic; for example column 3 is looked up under the
	 * key "3", and an absent key gives null.
	 */
	private String getValidationError(Map paramTypeErrors, int column)
	{
		if ((paramTypeErrors.get(String.valueOf(column))) != null)
			return (String) paramTypeErrors.get(String.valueOf(column));
		else
			return null;

	}

	/**
	 * Uses the same decimal-string keying as getValidationError, and a missing map is treated like
	 * a missing entry, so the result is null in both cases.
	 */
	public String getColumnIndexException(NdScoreModelInstanceModel model, int column)
	{
		Map columnExceptionMap = model.getColumnIndexExceptionMap();
		if (columnExceptionMap != null && columnExceptionMap.get(String.valueOf(column)) != null)
			return (String) columnExceptionMap.get(String.valueOf(column));
		else
			return null;
	}

	/**
	 * returns the json object that represents a characteristic
	 */
	public JSONObject characteristicToJson(NdScoreModelInstanceModel model,
			NdScoreModelCharRenderingInfo charRenderingInfo, int charIndex, boolean includeBins,
			Map paramTypeErrors) throws JSONException
	{
		JSONObject result = new JSONObject();
		JSONObject variable = new JSONObject();
		// Despite its name this holds the parameter type error text for this characteristic, or
		// null.
		String column = getValidationError(paramTypeErrors, charIndex);
		ScoreModelCharacteristic characteristic = model.getCharacteristic(charIndex);

		// Value type, allowed values and cell type are written first; putValueTypeInfo switches
		// cell templates on the characteristic while doing so.
		putValueTypeInfo(model, characteristic, variable);
		variable.put("label", charRenderingInfo.getLabel());
		variable.put("baselineScore", charRenderingInfo.getBaseLineScore());
		variable.put("description", charRenderingInfo.getDescription());
		variable.put("isValid", charRenderingInfo.isValid());
		// A parameter error forces isValid to false even when the rendering info said valid, and
		// is appended after any existing errors; for example errors "A" and parameter error "B"
		// become "A\nB".
		if (column != null)
		{
			String errors = charRenderingInfo.getValidationErrors();
			variable.put("isValid", false);
			variable.put("validationErrors", errors != null ? errors + "\n" + column : column);
		}
		else
			variable.put("validationErrors", charRenderingInfo.getValidationErrors());

		variable.put("invalidBinIndexes", charRenderingInfo.getInvalidBinIndexes());
		variable.put("overlappingBinIndexes", charRenderingInfo.getOverlappingBinIndexes());
		boolean isOptional = charRenderingInfo.isOptional();
		// A mandatory characteristic whose cell group is dynamic is still reported as optional,
		// and its property path is added so the client can address it.
		if (!isOptional && model.findInDynamicCellGroups(characteristic.getCellGroup()) != null)
		{
			isOptional = true;
			variable.put("variablePropertyPath",
					model.getCellGroupInfo(charIndex).getPropertyPath());
		}

		variable.put("isOptional", isOptional);

		if (diffMode && charRenderingInfo.containsDifferences())
		{
			HashMap diffs = charRenderingInfo.getDiffMap();
			JSONObject diffGraphics = new JSONObject();
			// A map of three entries that includes key 0 is styled as a whole-variable change,
			// using the diff type stored under key 0; any other map styles each changed property
			// on its own.
			if ((diffs.size() == 3) && (diffs.containsKey(new Integer(0))))
			{
				putDiffStyle(diffGraphics, "variable", (Integer) diffs.get(new Integer(0)));
			}
			else
			{
				Iterator charDiffs = diffs.keySet().iterator();
				while (charDiffs.hasNext())
				{
					Integer charDiff = (Integer) charDiffs.next();
					// Keys 0, 1 and 2 map to label, baselineScore and description.
					String charProp = characteristicDiffKey(charDiff);
					putDiffStyle(diffGraphics, charProp, (Integer) diffs.get(charDiff));
				}
			}
			variable.put("graphics", diffGraphics);
		}

		// Bins are costly to build, so callers can ask for the variable alone and fetch attributes
		// later with putBins or putBinRange.
		if (includeBins)
		{
			putBins(model, charIndex, variable);
		}
		result.put("variable", variable);
		return result;
	}

	private void putDiffStyle(JSONObject toObj, String key, Integer diffType)
			throws JSONException
	{
		String bgColor = null;
		String fgColor = null;
		String fontStyle = null;

		// Diff type 0 uses the add colors in bold, 1 the delete colors with no font style, and 2
		// and 3 share the change colors in italic; any other value leaves all three unset and
		// writes nothing.
		if (diffType != null)
		{
			switch (diffType.intValue())
			{
			case 0:
				bgColor = (String) diffColors.get("diffquery.color.add.background");
				fgColor = (String) diffColors.get("diffquery.color.add.text");
				fontStyle = "bold";
				break;

			case 1:
				bgColor = (String) diffColors
						.get("diffquery.color.delete.background");
				fgColor = (String) diffColors.get("diffquery.color.delete.text");
				break;

			case 2:
			case 3:
				bgColor = (String) diffColors.get("diffquery.color.change.background");
				fgColor = (String) diffColors.get("diffquery.color.change.text");
				fontStyle = "italic";
				break;
			}
		}

		// A color stored as a decimal integer becomes a hex string with a leading "#"; for example
		// "255" becomes "#ff". A non-numeric value is written unchanged.
		if (bgColor != null)
		{
			try
			{
				int bgInt = Integer.parseInt(bgColor);
				bgColor = "#" + Integer.toHexString(bgInt);
			}
			catch (NumberFormatException ex)
			{
			}
			// With key "variable" the background lands under "variable_background-color", the
			// foreground under "variable" and the font under "variable_font-style". If
			// applyDiffQueryTarget never ran, both colors are null and only the font style is
			// written.
			toObj.put(diffStyleKey(key, "background-color"), bgColor);
		}

		if (fgColor != null)
		{
			toObj.put(diffStyleKey(key, "foreground-color"), fgColor);
		}

		if (fontStyle != null)
		{
			toObj.put(diffStyleKey(key, "font-style"), fontStyle);
		}
	}

	private String diffStyleKey(String diffTag, String propName)
	{
		// Background color and font style get suffixed keys. Foreground color is written under
		// the bare tag.
		String key = diffTag;
		if (!"foreground-color".equals(propName))
			key = key + "_" + propName;
		return key;

	}

	/**
	 * Any key other than 0, 1 or 2 returns null.
	 */
	private String characteristicDiffKey(Integer key)
	{
		String result = null;
		switch (key.intValue())
		{
		case 0:
			result = "label";
			break;
		case 1:
			result = "baselineScore";
			break;
		case 2:
			result = "description";
			break;
		}
		return result;
	}

	/**
	 * A null result tells binToJson to skip that property; keys 1 and 2 and any key above 5 give
	 * no style.
	 */
	private String attributeDiffKey(Integer key)
	{
		String result = null;
		switch (key.intValue())
		{
		case 0:
			result = "label";
			break;
		case 1:
			// no diff style for this property
			result = null;
			break;
		case 2:
			result = null;
			break;
		case 3:
			result = "partialScore";
			break;
		case 4:
			result = "isUnexpected";
			break;
		case 5:
			result = "reasonCodeName";
			break;
		}
		return result;
	}

	private void putValueTypeInfo(NdScoreModelInstanceModel smModel,
			ScoreModelCharacteristic characteristic, JSONObject nextObj) throws JSONException
	{
		// Event broadcasting is turned off while the last cell is loaded and templates are
		// switched.
		try
		{
			smModel.getMetaphorInstance().getInstantiation().disableEventBroadcast();
			int rowIdx = 0;
			// Only the last cell of the characteristic and its first row are inspected to decide
			// the value type.
			int cellIdx = characteristic.getCellCount() - 1;
			characteristic.loadCell(cellIdx);
			ScoreModelCellGroupTableInfo cgti = characteristic.getCellGroupTableInfo(cellIdx);
			String cellType = cgti.getCellType();
			boolean hasRangeValidation = false;
			boolean hasDiscreteValidation = false;
			NdRangeTableCellEditingInfo editingInfo = cgti.getEditingInfo(rowIdx);
			String returnedVT[] = editingInfo.getRangeValidationInfo();
			// valueType reflects the template currently selected on the row, before the loop below
			// selects other templates.
			String valueType = getValidationKind(returnedVT);
			if (valueType != null)
			{
				if (valueType.equals("range"))
				{
					hasRangeValidation = true;
				}
				else if (valueType.equals("discrete"))
				{
					hasDiscreteValidation = true;
				}
			}

			// get allowed cell templates for the specified row
			int i;
			NdRangeTableCellTemplatesInfo eti = cgti.getFormatTemplatesInfo(rowIdx);
			String[] templateDisplayNamesArray = eti.getAllowedCellTemplateDisplayNames();

			// Each allowed template is selected in turn to read its operators; the loop stops
			// early once both a range and a discrete template have been seen.
			for (i = 0; i < templateDisplayNamesArray.length; i++)
			{
				// load cell template
				cgti.selectFormatTemplate(rowIdx, templateDisplayNamesArray[i]);
				// get actual editor type of the template
				returnedVT = cgti.getEditingInfo(rowIdx).getRangeValidationInfo();
				String templateValueType = getValidationKind(returnedVT);
				if (templateValueType != null)
				{
					if (templateValueType.equals("range"))
					{
						hasRangeValidation = true;
					}
					else if (templateValueType.equals("discrete"))
					{
						hasDiscreteValidation = true;
					}
				}
				if (hasRangeValidation && hasDiscreteValidation)
					break;
			}

			String cellTemplateValueType = null;
			// the value type of the first template, or "all" when both kinds are allowed
			cellTemplateValueType = valueType;
			if (hasRangeValidation && hasDiscreteValidation)
			{
				cellTemplateValueType = "all";
			}

			nextObj.put("valueType", cellTemplateValueType);

			// Allowed values come from the editing info captured before the template loop, so they
			// belong to the originally selected template.
			String[] allowedValues = getAllowedValues(editingInfo);

			if (allowedValues != null && allowedValues.length > 0)
			{
				nextObj.put("allowedValues", (Object) allowedValues);
				// Any cell with a single set of allowed values is reported as "Enumeration" unless
				// its type is the non-enumerated type.
				if (!(RuleTypeNames.NON_ENUMERATED_TYPE
						.equals(cellType)))
					cellType = "Enumeration";
			}
			nextObj.put("type", cellType);

			characteristic.releaseCell(cellIdx);
		}
		finally
		{
			// This block runs even when inspection throws, so broadcasting is always re-enabled;
			// for a prom instance the entity content is reset after the template selections above.
			NdInstantiation instantiation = smModel.getMetaphorInstance().getInstantiation();
			if (instantiation instanceof NdPromInstance)
				((NdPromInstance) instantiation).resetEntityContent();
			smModel.getMetaphorInstance().getInstantiation().enableEventBroadcast();
		}
	}

	// classifies the validation operators as "range" or "discrete"
	private String getValidationKind(String[] valueType)
	{
		// The first operator that is either a bound or uniqueDiscreteValue decides; for example
		// {"inclLowerBound","exclUpperBound"} gives "range", {"uniqueDiscreteValue"} gives
		// "discrete" and {"none"} gives null.
		if (valueType == null)
		{
			return null;
		}
		for (int i = 0; i < valueType.length; i++)
		{
			String vt_bin = valueType[i];
			// if one of them is range
			if (vt_bin.equals("exclLowerBound")
					|| vt_bin.equals("exclUpperBound")
					|| vt_bin.equals("inclLowerBound")
					|| vt_bin.equals("inclUpperBound"))
			{
				return "range";
			}
			if (vt_bin.equals("uniqueDiscreteValue"))
			{
				return "discrete";
			}
		}
		return null;
	}

	public JSONObject characteristicSummaryJson(NdScoreModelInstanceModel model, int characteristicIndex)
			throws JSONException
	{
		// Produces the same fields as characteristicToJson but flat, with no "variable" wrapper,
		// no diff graphics and no bins, and computes the parameter validation map itself.
		JSONObject result = new JSONObject();

		String column = getValidationError(model.validateColumnsWithParameters(),
				characteristicIndex);

		NdScoreModelCharRenderingInfo[] charRenderInfo = model.getCharacteristicsRenderingInfo(
				characteristicIndex, 1);

		ScoreModelCharacteristic characteristic = model.getCharacteristic(characteristicIndex);
		putValueTypeInfo(model, characteristic, result);

		result.put("label", charRenderInfo[0].getLabel());
		result.put("baselineScore", charRenderInfo[0].getBaseLineScore());
		result.put("description", charRenderInfo[0].getDescription());
		result.put("isValid", charRenderInfo[0].isValid());
		boolean isOptional = charRenderInfo[0].isOptional();
		if (!isOptional
				&& model.findInDynamicCellGroups(characteristic.getCellGroup()) != null)
		{
			isOptional = true;
			result.put("variablePropertyPath",
					model.getCellGroupInfo(characteristicIndex).getPropertyPath());
		}
		result.put("isOptional", isOptional);
		if (column != null)
		{
			String errors = charRenderInfo[0].getValidationErrors();

			result.put("isValid", false);
			result.put("validationErrors", errors != null ? errors + "\n" + column : column);
		}
		else
			result.put("validationErrors", charRenderInfo[0].getValidationErrors());

		result.put("invalidBinIndexes", charRenderInfo[0].getInvalidBinIndexes());
		result.put("overlappingBinIndexes", charRenderInfo[0].getOverlappingBinIndexes());
		return result;
	}

	public void putBins(NdScoreModelInstanceModel model, int charIndex, JSONObject forObj)
			throws JSONException
	{
		// Locks the model so the bin count and the rendering info array stay consistent while the
		// array is filled.
		synchronized (model)
		{

			int size = model.getBinCount(charIndex);
			NdScoreModelBinRenderingInfo[] info = model.getBinsRenderingInfo(charIndex, 0, size);
			JSONArray array = new JSONArray();
			for (int i = 0; i < size; i++)
			{
				array.put(binToJson(model, info[i], charIndex, i));
			}
			forObj.put("attributes", array);
		}
	}

	public void putCharacteristicBins(NdScoreModelInstanceModel model, int[] charIndexes,
			JSONArray container) throws JSONException
	{
		// Each entry carries its charIndex so the client can match attribute lists to
		// characteristics.
		for (int i = 0; i < charIndexes.length; i++)
		{
			int charIndex = charIndexes[i];
			JSONObject forObj = new JSONObject();
			putBins(model, charIndex, forObj);
			forObj.put("charIndex", charIndex);
			container.put(forObj);
		}
	}

	public void putBinRange(NdScoreModelInstanceModel model, int charIndex, int start, int end,
			JSONObject forObj) throws JSONException
	{
		synchronized (model)
		{
			// Rendering info is fetched for all bins, then a slice is taken; the loop covers
			// indexes start to start+end-1, so for example start 2 and end 3 yields bins 2, 3 and
			// 4.
			NdScoreModelBinRenderingInfo[] info = model.getBinsRenderingInfo(charIndex, 0,
					model.getBinCount(charIndex));
			JSONArray array = new JSONArray();
			for (int i = start; i < start + end; i++)
			{
				array.put(binToJson(model, info[i], charIndex, i));
			}
			forObj.put("attributes", array);
		}
	}

	public JSONObject binToJson(NdScoreModelInstanceModel model,
			NdScoreModelBinRenderingInfo binRenderingInfo, int charIndex, int binIndex)
			throws JSONException
	{
		JSONObject result = new JSONObject();
		JSONObject bin = new JSONObject();

		bin.put("isAllOther", binRenderingInfo.isAllOther());
		bin.put("label", binRenderingInfo.getLabel());
		bin.put("partialScore", binRenderingInfo.getScoreWeight());
		bin.put("isUnexpected", binRenderingInfo.isUnexpected());
		bin.put("reasonCodeName", binRenderingInfo.getReasonCodeName());
		bin.put("reasonMessage", binRenderingInfo.getReasonMessage());
		if (diffMode && binRenderingInfo.containsDifferences())
		{
			HashMap diffs = binRenderingInfo.getDiffMap();
			JSONObject diffGraphics = new JSONObject();
			// A diff map of seven entries is styled as a change to the whole attribute using the
			// type under key 0; otherwise only the properties attributeDiffKey names get styles.
			if (diffs.size() == 7)
			{
				putDiffStyle(diffGraphics, "attribute", (Integer) diffs.get(new Integer(0)));
			}
			else
			{
				Iterator binDiffs = diffs.keySet().iterator();
				while (binDiffs.hasNext())
				{
					Integer binDiff = (Integer) binDiffs.next();
					String binProp = attributeDiffKey(binDiff);
					if (binProp != null)
					{
						putDiffStyle(diffGraphics, binProp, (Integer) diffs.get(binDiff));
					}
				}
			}
			bin.put("graphics", diffGraphics);
		}

		NdRangeTableModel binSC = model.getBinRangeTableModel(charIndex, binIndex);
		int rowCount = binSC.getRowCount();
		String[] allowedValues = null;
		JSONObject values = null;
		// No rows gives an empty values object, one row gives a single predicate, and several rows
		// are joined in an "or" CompoundPredicate.
		if (rowCount == 0)
		{
			values = new JSONObject();
		}
		else if (rowCount == 1)
		{
			NdRangeTableCellRenderingInfo rendInfo = binSC.getRenderingInfo(0);
			NdRangeTableCellEditingInfo editInfo = binSC.getEditingInfo(0);
			allowedValues = getAllowedValues(editInfo);
			values = toPredicateJson(rendInfo, editInfo);
		}
		else
		{
			JSONObject compPred = new JSONObject();
			compPred.put("booleanOperator", "or");
			JSONArray predSet = new JSONArray();
			for (int i = 0; i < rowCount; i++)
			{
				NdRangeTableCellRenderingInfo rendInfo = binSC.getRenderingInfo(i);
				NdRangeTableCellEditingInfo editInfo = binSC.getEditingInfo(i);
				if (i == 0)
				{
					allowedValues = getAllowedValues(editInfo);
				}
				predSet.put(toPredicateJson(rendInfo, editInfo));
			}
			compPred.put("predicateSet", predSet);
			values = new JSONObject().put("CompoundPredicate", compPred);
		}

		// allowed values are taken from the editing info of the first row
		if (allowedValues != null && allowedValues.length > 0)
		{
			bin.put("allowedValues", (Object) allowedValues);
		}
		bin.put("values", values);
		result.put("attribute", bin);
		return result;
	}

	/**
	 * Unlike binToJson this returns the predicate for one row only, chosen by valueIndex, and an
	 * empty object when the bin has no rows.
	 */
	public JSONObject binValuePredicate(NdScoreModelInstanceModel model, int characteristicIdx,
			int attributeIndx, int valueIndex) throws JSONException
	{
		NdRangeTableModel tableModel = model.getBinRangeTableModel(characteristicIdx,
				attributeIndx);
		int rowCount = tableModel.getRowCount();
		JSONObject predicate = null;
		if (rowCount == 0)
		{
			predicate = new JSONObject();
		}
		else
		{
			predicate = toPredicateJson(tableModel.getRenderingInfo(valueIndex),
					tableModel.getEditingInfo(valueIndex));
		}
		return predicate;
	}

	// Get the allowed values
	private String[] getAllowedValues(NdRangeTableCellEditingInfo editInfo)
	{
		String[] allowedValues = null;
		String[][] editingAllowedValues = editInfo.getAllowedValues();

		// Only a single set of allowed values is returned; zero sets or two or more sets give
		// null.
		if (editingAllowedValues.length == 1)
			allowedValues = editingAllowedValues[0];
		return allowedValues;
	}

	/**
	 * returns the json object that represents a predicate, or null if no predicate is available
	 * 
	 * @param rendInfo
	 * @param editInfo
	 * @return the predicate, or null
	 * @throws JSONException
	 */
	private JSONObject toPredicateJson(NdRangeTableCellRenderingInfo rendInfo,
			NdRangeTableCellEditingInfo editInfo) throws JSONException
	{
		JSONObject result = null;
		// A null values array means the cell could not be rendered; it is handled in the exception
		// branch below.
		String[] values = rendInfo.getValues();
		if (values != null)
		{
			result = new JSONObject();
			// Two or more values become an "and" CompoundPredicate, pairing each value by position
			// with the operator at the same index of the range validation info.
			if (values.length >= 2)
			{
				// on a compound predicate we may have diff graphics at this
				// level
				// so we need to put the result at this level so we can add the
				// "graphics" element to the result JSON object
				JSONObject compoundPredicate = new JSONObject();
				compoundPredicate.put("booleanOperator", "and");
				JSONArray predSet = new JSONArray();
				for (int i = 0; i < values.length; i++)
					predSet.put(simplePredicate(editInfo.getRangeValidationInfo()[i], values[i],
							rendInfo.isEditable()));
				compoundPredicate.put("predicateSet", predSet);
				if (diffMode)
				{
					// The empty result object is reused as the graphics holder and attached to the
					// compound predicate before result is replaced by the wrapper.
					int rowDiffType = rendInfo.getDiffType();
					if (rowDiffType > -1)
					{
						putDiffStyle(result, "value", new Integer(rowDiffType));
						compoundPredicate.put("graphics", result);
					}
				}
				result = new JSONObject().put("CompoundPredicate", compoundPredicate);
			}
			else
			{
				String value;
				String operator;
				// An empty values array is shown as a "missing" predicate with the cell's display
				// text as its value.
				if (values.length == 0)
				{
					value = MetaphorTextUtil.toDisplayValue(rendInfo.getText());
					operator = "missing";
				}
				else
				{
					// single
					value = values[0];
					operator = editInfo.getRangeValidationInfo()[0];
				}
				result = simplePredicate(operator, value, rendInfo.isEditable());
				if (diffMode)
				{
					int rowDiffType = rendInfo.getDiffType();
					if (rowDiffType > -1)
					{
						JSONObject graphics = new JSONObject();
						putDiffStyle(graphics, "value", new Integer(rowDiffType));
						JSONObject predicate = (JSONObject) result.get("SimplePredicate");
						predicate.put("graphics", graphics);
					}
				}
			}
		}
		else
		{
			// A rendering exception is recorded on the action and the cell is shown with the
			// ValueError text under its first operator; if recording fails, no predicate is
			// returned.
			if (rendInfo.getException() != null)
			{
				try
				{
					getAction().addResponseException(rendInfo.getException());
					result = simplePredicate(editInfo.getRangeValidationInfo()[0],
							NdStrings.get("ValueError"), rendInfo.isEditable());
				}
				catch (NdRmaServerException e)
				{
					result = null;
				}
			}
			else
			{
				result = null;
			}
		}
		return result;
	}

	/**
	 * The flag receives the cell's editability, so a non-editable cell gets isRangeUneditable true
	 * and an editable one omits the key.
	 */
	private JSONObject simplePredicate(String operator, String value, boolean noEdit)
			throws JSONException
	{
		JSONObject predicate = new JSONObject();
		predicate.put("operator", operator);
		predicate.put("value", value);
		if (!noEdit)
		{
			predicate.put("isRangeUneditable", true);
		}
		return new JSONObject().put("SimplePredicate", predicate);

	}

	/**
	 * For the given view, find the ScoreModelInstance to use. Resolves the target either through the diff query difference, or
	 * by looking up the id within the view entry's instance; throws if not found.
	 */
	public NdInstantiationElement findScoreModelInstance(NdRmaSession session, NdRmaView view,
			String target)
	{
		String target2 = target;
		String compositeElementId = "com.quarilix.application.ScoreModelInstance:" + target;
		Object result = null;

		// A target that resolves to a difference switches this helper into diff mode, and the
		// instance is then taken from the chosen side of that difference.
		NdPromDiffQueryDifference diffObj = findDifference(session, target2);
		if (diffObj != null)
		{
			String targetSide = NdPromDiffQueryUtil.extractDiffQueryTargetSide(target2);
			diffMode = true;

			Object itemContent = NdPromDiffQueryUtil.getTargetElementFromDifference(diffObj,
					targetSide);

			if (itemContent instanceof NdIInstantiationElement)
			{
				result = (NdIInstantiationElement) itemContent;

				String sideRemainder = "";
				StringTokenizer viewNameTokenizer = new StringTokenizer(target2, ":");
				String diffqname = viewNameTokenizer.nextToken();
				// The remainder skips the first token, the side text and two colons, and ends
				// before the last colon; for example, with target "q:L:abc:v" and side "L", it
				// runs from index 4 to 7 and gives "abc".
				sideRemainder = target2.substring(targetSide.length() + diffqname.length()
						+ 2, target2.lastIndexOf(":"));

				if (sideRemainder.length() > 0)
				{
					// Proxies and instantiation elements are unwrapped to the instantiation so the
					// lookup runs from the root.
					if (result instanceof NdDynamicProxy)
						result = (NdIInstantiationElement) ((NdDynamicProxy) result)
								.getRemoteObject();
					if (result instanceof NdInstantiationElement)
						result = ((NdInstantiationElement) result).getInstantiation();

					if (result != null)
					{
						NdInstantiationElement searchResult = ((NdIInstantiationElement) result)
								.lookup(sideRemainder);
						if (searchResult != null)
						{
							result = searchResult;
						}
						else
						// try on the containing entry of the external instance link
						{
							try
							{
								// When the lookup fails, it is retried on the instance held by the
								// entry that contains the external instance link; repository
								// errors leave result as it was.
								NdPromEntry container = NdPromInstanceUtil
										.getParentOfExternalInstance(((NdPromInstance) result)
												.getItem());
								if (container != null)
								{
									NdPromInstance instance = (NdPromInstance) ((NdPromItem) container)
											.getItemContent();
									if (instance != null)
										result = instance.lookup(sideRemainder);
								}
							}
							catch (NdRomException e1)
							{
							}
						}
					}
				}
			}
		}

		// Fallback when there is no difference or it did not resolve: the id is everything before
		// the last colon, looked up in the content of the view's instance file.
		if (result == null)
		{
			String InstanceId = target2.substring(0, target2.lastIndexOf(":"));
			NdRmaEntry viewEntry = view != null ? view.getViewEntry() : null;
			if ((viewEntry != null) && (viewEntry instanceof NdRmaInstanceFile))
			{
				// Cached file content is preferred; the instance content is loaded only when none
				// is cached, and a load failure leaves result null.
				result = ((InstanceFileContentSource) viewEntry).getContent();
				if (result == null)
				{
					NdRmaInstance instance = ((NdRmaInstanceFile) viewEntry).getInstance();
					try
					{
						result = ((EntryInstanceProvider) instance).getInstanceContent();
					}
					catch (NdRMAException e)
					{
					}
				} // no else here

				if ((result != null) && (InstanceId != null) && (InstanceId.length() > 0))
					result = ((NdIInstantiationElement) result).lookup(InstanceId);
			}
		}

		// Failure is both printed to standard error and thrown, so callers never receive null.
		if (result == null)
		{
			String message = "Can't find score model instance: " + target
					+ " using attribute: " + compositeElementId;
			System.err.println(message);
			throw new NdMetaphorModelException(message);
		}

		return (NdInstantiationElement) result;
	}

	private NdPromDiffQueryDifference findDifference(NdRmaSession session, String target)
	{
		NdPromDiffQueryDifference diffObj = null;
		// The first token is the difference id and the text after the last colon is the view name;
		// for example "q:L:abc:v" gives id "q" and view "v". An empty target gives id "".
		StringTokenizer viewNameTokenizer = new StringTokenizer(target, ":");
		String viewName = "";
		String idStr = "";
		if (viewNameTokenizer.hasMoreTokens())
			idStr = viewNameTokenizer.nextToken();
		NdRmaView view = session.getView(target.substring(target.lastIndexOf(":") + 1));
		if (view != null)
		{
			NdRmaEntry viewEntryObject = view.getViewEntry();

			try
			{
				// if it is a comparison query instance, resolve the diff id against its results
				if (NdRmaSessionSupport.isQueryInstance(viewEntryObject))
				{
					// get the comparison query
					NdRmaComparisonQueryInstance comparisonQueryInstance = (NdRmaComparisonQueryInstance) NdRmaSessionSupport
							.getEntryAsQueryInstance(viewEntryObject);
					// compute the differences
					diffObj = NdPromDiffQueryUtil
							.convertIdToDifferenceObject(((ComparisonQueryInstanceSource) comparisonQueryInstance)
									.getDiffQueryResults(), idStr);
				}
				// else if it is a compareversion operation simply fetch the property from the session properties
				else
				{
					Object queryInstanceHolder = session.getSessionProperties()
							.getSessionProperty(
									"com.quarilix.rma.compareVersionDiff");
					// The session property may hold either a holder or the difference itself; a
					// missing property yields null.
					if (queryInstanceHolder instanceof DiffQueryDifferenceHolder)
					{
						diffObj = ((DiffQueryDifferenceHolder) queryInstanceHolder)
								.getDifference();
					}
					else
					{
						diffObj = (NdPromDiffQueryDifference) queryInstanceHolder;
					}
				}
			}
			catch (NdRMAException e)
			{
				diffObj = null;
			}
		}

		return diffObj;
	}

	/**
	 * If a difference is found for the target, use it as the diff query target for this model.
	 * 
	 * @param model
	 */
	public void applyDiffQueryTarget(NdMetaphorInstanceModel model, NdRmaSession session,
			String target)
	{
		NdPromDiffQueryDifference diffObj = findDifference(session, target);
		if (diffObj != null)
		{
			// add user prefs for view colors
			String sessionPropertiesKeys[] = NdDiffQueryOptionNames.VIEW_OPTIONS;
			// Only color options present in the session are copied, so unset options fall back to
			// no color in putDiffStyle.
			for (int y = 0; y < sessionPropertiesKeys.length; y++)
			{
				String key = sessionPropertiesKeys[y];
				Object value = session.getSessionProperties().getSessionProperty(key);
				if (value != null)
				{
					diffColors.put(key, value);
				}
			}

			// set the difference into the model
			if (diffObj instanceof NdDynamicProxy)
				diffObj = (NdPromDiffQueryDifference) ((NdDynamicProxy) diffObj)
						.getRemoteObject();
			String qname = NdPromDiffQueryUtil.extractDiffQueryName(target);
			String targetSide = NdPromDiffQueryUtil.extractDiffQueryTargetSide(target);
			model.setDiffQueryResultsTargetInfo(new NdPromDiffQueryResultsTargetInfo(diffObj,
					qname, targetSide));
		}
	}

	/**
	 * check if the view is read only
	 */
	public boolean isViewReadOnly(NdRmaSession session, String target)
	{
		// Without diff mode the view named after the last colon decides; in diff mode the answer
		// is true without looking up the view.
		if (!diffMode)
		{
			NdRmaView view = session.getView(target.substring(target.lastIndexOf(":") + 1));
			return view.getViewProperties().isReadOnly();
		}
		else
			// diff target side is read only
			return true;
	}

	/**
	 * check if diff mode
	 */
	public boolean isDiffMode()
	{
		return diffMode;
	}

	/**
	 * if we're in diff mode, mark the view readonly unconditionally
	 */
	public void applyReadOnly(NdScoreModelInstanceModel model, NdRmaSession session, String target)
	{
		// Diff target info on the model forces read-only first; otherwise the view property is
		// used.
		if (model.getDiffQueryResultsTargetInfo() != null)
		{
			model.setReadOnly(true);
		}
		else
		{
			// next, apply the readonly property from the view
			model.setReadOnly(isViewReadOnly(session, target));
		}
	}

	/**
	 * select a matching cell template, with an exact match (e.g. ranges == ranges).
	 * 
	 * @param model
	 * @param validationTypes
	 * @param fieldValues
	 * @param row
	 * @throws NdRmaServerException
	 * @throws NdMetaphorModelException
	 */
	public boolean selectCellTemplate(NdRangeTableModel model, String[] validationTypes,
			String[] fieldValues, int row) throws NdRmaServerException, NdMetaphorModelException
	{
		// Passes false for allowNonMatchingCell, so an operator mismatch always throws instead of
		// swapping templates.
		return selectMatchingCellTemplate(model, validationTypes, fieldValues, row, false);
	}

	/**
	 * select a matching cell template, optionally falling back to a template with the same number of values.
	 * 
	 * @param model
	 * @param validationTypes
	 * @param fieldValues
	 * @param row
	 * @param allowNonMatchingCell
	 * @throws NdRmaServerException
	 * @throws NdMetaphorModelException
	 */
	public boolean selectMatchingCellTemplate(NdRangeTableModel model, String[] validationTypes,
			String[] fieldValues, int row, boolean allowNonMatchingCell)
			throws NdRmaServerException, NdMetaphorModelException
	{
		// The result is true when an exact or special-case match is used and false only when the
		// fallback swap template was chosen; no match at all throws.
		boolean found = false; // assume not found
		boolean cmIsMatch = true; // assume it is a cellmanager match
		NdRangeTableCellRenderingInfo cellRenderInfo = model.getRenderingInfo(row);

		NdRangeTableCellTemplatesInfo cellTemplatesInfo = model.getFormatTemplatesInfo(row);

		String currentDisplayName = cellTemplatesInfo.getCurrentCellTemplateDisplayName();

		// The original values are captured before any template switch so they can be restored on
		// failure.
		String[] fieldValues_orig = cellRenderInfo.getValues();

		// first try the current format
		model.selectFormatTemplate(row, currentDisplayName);
		NdRangeTableCellEditingInfo editInfo = model.getEditingInfo(row);
		String[] columnValidationTypes = editInfo.getRangeValidationInfo();
		// special case: a unique discrete value matches a 'none' template
		if (columnValidationTypes.length > 0 && validationTypes.length > 0 && validationTypes[0].equalsIgnoreCase("uniqueDiscreteValue") && columnValidationTypes[0].equalsIgnoreCase("none")) {
			found = true;
		}
		else if (columnValidationTypes.length == validationTypes.length)
		{
			int i = 0;
			for (i = 0; i < columnValidationTypes.length; i++)
			{
				if (!columnValidationTypes[i].equals(validationTypes[i]))
				{
					break;
				}
			}
			if (i == validationTypes.length)
				found = true;
		}

		// wasn't found, so loop through allowed
		String[] templateDisplayNameArray =cellTemplatesInfo.getAllowedCellTemplateDisplayNames();

		// the last template with the same number of values, used as a swap if allowed
		String templateSwapDisplayName = null;
		int j;
		if (!found)
		{
			// Each allowed template is selected in turn; on an exact match the loop breaks and
			// that template stays selected on the row.
			for (j = 0; j < templateDisplayNameArray.length; j++)
			{
				model.selectFormatTemplate(row, templateDisplayNameArray[j]);
				editInfo = model.getEditingInfo(row);
				columnValidationTypes = editInfo.getRangeValidationInfo();

				if (columnValidationTypes.length == validationTypes.length)
				{
					// same number of values
					templateSwapDisplayName = templateDisplayNameArray[j];

					int h = 0;
					for (h = 0; h < columnValidationTypes.length; h++)
					{
						if (!columnValidationTypes[h].equals(validationTypes[h]))
						{
							break;
						}
					}
					if (h == validationTypes.length)
					{
						found = true;
						// found an exact match
						break;
					}
				}
			}

		}

		// The swap only applies when the caller allows it; new values are then written into a
		// template whose operators differ.
		if (!found && allowNonMatchingCell && templateSwapDisplayName != null)
		{
			model.selectFormatTemplate(row, templateSwapDisplayName);
			found = true;
			cmIsMatch = false;
		}

		// used the selected template
		if (found)
		{
			// A null fieldValues keeps the newly selected template without writing values.
			if (fieldValues != null)
			{
				setFieldValues(model, row, fieldValues);
			}
		}

		else
		{
			// no match: restore the original template and values
			model.selectFormatTemplate(row, currentDisplayName);
			setFieldValues(model, row, fieldValues_orig);
			// no matching template
			throw new NdRmaServerException(
					NdStrings.get("NoMatchingCellTemplate"));
		}
		return cmIsMatch;
	}

	private void setFieldValues(NdRangeTableModel model, int row, String[] fieldValues)
	{
		// Values are written to fields 0 to length-1 of the row, in array order.
		for (int i = 0; i < fieldValues.length; i++)
		{
			model.setFieldValue(row, i, fieldValues[i]);
		}
	}

	/**
	 * check if array contains the string
	 */
	public static boolean containsString(String[] values, String value)
	{
		// An empty array gives false; otherwise the first element equal to value gives true.
		if (values.length > 0)
		{
			for (int iterator = 0; iterator < values.length; iterator++)
			{
				if (values[iterator].equals(value))
					return true;
			}
		}
		return false;
	}

	public static String[] getAllowedInstantiationValues2(NdScoreModelInstanceModel model)
			throws NdTemplateException
	{
		// Builds a new enumerations provider for each call and asks it for the instance's allowed
		// instantiation values using the model's provider context.
		return new NdPromSrlEnumerationsProvider().getAllowedInstantiationValues(model
				.getMetaphorInstance().getProviderContext());
	}
}
