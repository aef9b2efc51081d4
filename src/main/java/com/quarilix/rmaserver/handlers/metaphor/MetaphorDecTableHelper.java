/*
 * Caches and serves per-applet decision table state for server views, and renders it as XML
 * elements whose CDATA holds JSON. Each view keeps a Hashtable of custom properties. Base models,
 * the rma instance each was built from, filtered models, profilers and data sets are stored there
 * under keys that end in the applet ID, so several table applets can share one view. Request
 * handlers go through getTableModelForAction, which builds or reuses those entries, and then
 * through buildTableJson and its callers to produce table, rows and cell payloads. Profiling needs
 * a data set in the view first; getOrCreateProfiler pairs it with the current model, and
 * createProfileResultDocument turns cell indices into activation counts.
 */
package com.quarilix.rmaserver.handlers.metaphor;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdTemplateProject;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.metaphor.filters.NdFilter;
import com.quarilix.rmaserver.handlers.metaphor.profiler.DecTableProfiler;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfilerFactory;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProviderRegistry;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ConditionActivation;
import com.quarilix.rmaserver.handlers.metaphor.profiler.ProfileDataSet;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerCellGroupNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorEntityPickerPropertyNodeDescriptor;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorInstanceLinkInfo;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableInstanceModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModel;
import com.quarilix.template.metaphor.dectable.NdDecTableModelFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.metaphor.hmi.MetaphorInstanceLoader;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.data.NdDataSet;
import com.quarilix.util.data.csv.NdCsvStringArrayRecord;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Purpose: Contains utility functions for decision table view commands.
 *
 */
public class MetaphorDecTableHelper
    implements NdRmaDecTableConstants
{
  /**
   * Characters that escapeRegex prefixes with a backslash; each character of this string is
   * matched on its own, not as a sequence.
   */
  private static final String SPECIAL_REGEX_CHARS = "$^.*+?[]()";

  /**
   * Escape any regular expression special characters in the input.
   *
   * @param input String to escape
   * @return Escaped string
   */
  public static String escapeRegex(String input)
  {
    // Walks the input one character at a time, so "a.b(c)" becomes "a\.b\(c\)". Characters not
    // listed in SPECIAL_REGEX_CHARS, including braces and the pipe, are copied unchanged.
    StringBuffer buff = new StringBuffer();
    int length = input.length();
    for (int i = 0; i < length; ++i)
    {
      char currentChar = input.charAt(i);
      if (SPECIAL_REGEX_CHARS.indexOf(currentChar) > -1)
      {
        buff.append("\\" + currentChar);
      }
      else
      {
        buff.append(currentChar);
      }
    }
    return buff.toString();
  }

  /**
   * Given an input string, regex, and replacement string - substitute the replacement string wherever the
   * regex is found in the input string.
   *
   * @param input String to search
   * @param regex Regular expression to look for
   * @param replacement Replacement text
   * @return Result, or the input if nothing was substituted
   * @throws NdRegExSyntaxException
   */
  public static String substituteRegex(String input, String regex, String replacement) throws NdRegExSyntaxException
  {
    String originalString = input;
    // A new expression is compiled on each call with a null second argument; a bad pattern
    // surfaces here as NdRegExSyntaxException.
    NdRegularExpression regExp = new NdRegularExpression(regex, null);
    String result = regExp.substitute(input, replacement);
    // A null result from substitute is treated as no substitution, so the caller gets the input
    // back instead of null.
    if (result == null)
    {
      result = input;
    }
    return result;
  }

  /**
   * Split the input string based on the provide delimiter(s).
   *
   * @param input string
   * @param delim delimeter
   * @return String[] of "tokens" generated.
   */
  public static String[] tokenize(String input, String delim)
  {
    // StringTokenizer treats each character of delim as a separator and skips empty tokens. So
    // "a,,b" with delimiter "," yields {"a", "b"}, and an empty input yields an empty array.
    StringTokenizer st = new StringTokenizer(input, delim);
    Vector vector = new Vector();
    while (st.hasMoreElements())
    {
      vector.addElement(st.nextElement());
    }
    String[] result = new String[vector.size()];
    vector.copyInto(result);
    return result;
  }

  /**
   * Resolves the view from the action and returns the data set stored for its applet, or null when
   * the view or the data set is missing. The appletId parameter is only demanded once a view
   * exists.
   */
  static NdDataSet getViewDataSet(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
  {
    NdRmaView view = rmaSession.getView(action.getViewId());
    if (view != null)
    {
      return getViewDataSetForApplet(view, getRequiredParameter(action, "appletId"));
    }
    return null;
  }
  
  static NdDataSet getViewDataSetForApplet(NdRmaView view, String appletId) throws NdRmaServerException
  {
    // Data sets share the view's custom properties with models and profilers; the key prefix keeps
    // each kind apart and the applet ID suffix keeps applets apart.
    Hashtable props = view.getViewProperties().getCustomProperties();
    String key = "viewPropertiesDataSetKey||" + appletId;
    // Returns null instead of throwing, so getProfileStatus can report a missing data set as a
    // status code.
    if (props.containsKey(key))
    {
      return (NdDataSet) props.get(key);
    }
    return null;
  }

  /**
   * Returns the cached profiler for this applet, or builds one from the view's data set and the
   * current filtered table model. A new profiler is stored under the profiler key so later
   * getProfiler calls find it.
   */
  static DecTableProfiler getOrCreateProfiler(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
  {
    DecTableProfiler result;
    result = getProfiler(action, rmaSession);
    if (result == null)
    {
      // The stored data set must be a ProfileDataSet for this cast to succeed. Without any data
      // set no profiler can be built, so the NoDataSet message is thrown.
      ProfileDataSet ds = (ProfileDataSet) getViewDataSet(action, rmaSession);
      if (ds == null)
      {
        throw new NdRmaServerException(NdStrings.lookup("NoDataSet"));
      }
      FilteredTableModel model = null;
      try
      {
        // Building the model may itself create and cache the base and filtered models; model
        // errors are rewrapped so this method declares only NdRmaServerException.
        model = getTableModelForAction(action, rmaSession);
      }
      catch (NdRMAException e)
      {
        throw new NdRmaServerException(e);
      }
      NdRmaView view = rmaSession.getView(action.getViewId());
      // Providers are resolved through the template manager of the session that owns the view, not
      // through the session passed in.
      NdProviderContext providerContext = getProviderContext2(view.getSession());
      result = (DecTableProfiler) ProfilerFactory.createProfiler(ds, model, new ProviderRegistry(providerContext));
      Hashtable props = view.getViewProperties().getCustomProperties();
      String appletId = getRequiredParameter(action, "appletId");
      // This is the same key findProfilerForApplet reads. getOrCreateTableModel later calls
      // setTable on this profiler whenever it hands out a filtered model.
      String key = "viewPropertiesProfilerKey||" + appletId;
      props.put(key, result);
    }
    return result;
  }

  /**
   * Get a profiler. The decTable screen will use different profiler's to provide multi-instance
   * support, keyed off the applet ID.
   *
   * @param action Action to get a profiler
   * @param rmaSession Session
   * @return A profiler associated with this screen / applet
   * @throws NdRmaServerException
   */
  static DecTableProfiler getProfiler(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
  {
    NdRmaView view = rmaSession.getView(action.getViewId());
    String appletId = getRequiredParameter(action, "appletId");
    // Only looks up; it never creates a profiler, so callers get null until getOrCreateProfiler
    // has run for this applet.
    return findProfilerForApplet(view, appletId);
  }
  
  /**
   * Plain lookup in the view's custom properties that returns null when nothing is stored for the
   * applet, leaving creation to the caller.
   */
  static DecTableProfiler findProfilerForApplet(NdRmaView view, String appletId)
  {
    Hashtable props = view.getViewProperties().getCustomProperties();
    DecTableProfiler result = null;
    String key = "viewPropertiesProfilerKey||" + appletId;
    if (props.containsKey(key))
    {
      result = (DecTableProfiler) props.get(key);
    }
    return result;
  }

  /**
   * Requires the session's project to be an NdTemplateProject; any other project type fails the
   * cast.
   */
  static NdProviderContext getProviderContext2(NdRmaSession rmaSession)
  {
    NdTemplateProject tempProj = (NdTemplateProject) rmaSession.getProject();
    return tempProj.getTemplateEnvironment().getTemplateManager().getProviderContext();
  }

  /**
   * Return the filtered table model for the given view
   */
  static FilteredTableModel getTableModelForView(NdRmaView view, String appletId) throws NdRMAException,
      NdRmaServerException
  {
    // Passing false lets an existing filtered model be reused while its base model is unchanged.
    return getOrCreateTableModel(view, appletId, false);
  }

  /**
   * Removes the entry stored under the rma-instance key built from the section name and node path;
   * a null view makes this a no-op.
   */
  static void removeRmaInstanceForBaseModel(NdRmaView view, String nodePath, String instanceSectionName) throws NdRMAException, NdRmaServerException
  {
    if (view == null)
    {
      return;
    }
    NdRmaEntry viewEntry = view.getViewEntry();
    Hashtable props = view.getViewProperties().getCustomProperties();
    String key = null;
    
    key = "viewPropertiesBaseModelKey||" + instanceSectionName + "||" + nodePath;
    key = "viewPropertiesRmaInstForBaseModelKey||" + instanceSectionName + "||" + nodePath;
    
    // Hashtable.remove leaves the table unchanged when the key is not present.
    props.remove(key);
  }
  
  /**
   * Return the filtered table model for the given view, creating the base model if needed
   */
  private static FilteredTableModel getOrCreateTableModel(NdRmaView view, String appletId, boolean forceNewModel) throws NdRMAException,
      NdRmaServerException
  {
    FilteredTableModel result = null;
    NdDecTableRmaServerModel model = null;
    NdRmaEntry viewEntry = view.getViewEntry();
    Hashtable props = view.getViewProperties().getCustomProperties();

    // Get base model from view, or create it if this is the first time
    // this view has been used.
    NdDecTableRmaServerModel baseModel = null;
    NdDecTableInfo decTableInfo = null;

    // first, check if there is already a base model
    String key = null;

    // Three keys are kept per applet: the base model, the rma instance that base model was built
    // for, and the filtered model wrapping it.
    key = "viewPropertiesBaseModelKey||" + appletId;
    String key2 = "viewPropertiesRmaInstForBaseModelKey||" + appletId;
    
    // The view entry is compared with the instance stored when the base model was built. The base
    // model is rebuilt if the view now points at another instance or nothing is stored yet.
    NdRmaInstance entryAsInstance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);
    NdRmaInstance entryInProps = (NdRmaInstance) props.get(key2);
    
    if (props.containsKey(key) && entryAsInstance.equals(entryInProps))
    {
      // First, check if the base model with the current applet ID exists
      // If the base model exists, check whether we have the same rma instance
      baseModel = (NdDecTableRmaServerModel) props.get(key);
    }
    else
    {
      // Loads the instantiation tree for this applet under the decTableInstance prefix and builds
      // a fresh server model from it. setAppletId runs before getInstantiationElement so the
      // loader works on this applet.
      MetaphorInstanceLoader loader = new MetaphorInstanceLoader();
      // first, set the applet ID of the current processing applet
      loader.setAppletId(appletId);

      // then get the model according to the applet ID
      NdInstantiationElement rootElem = loader.getInstantiationElement(view.getSession(), appletId,
          "com.quarilix.application.decTableInstance:");

      baseModel = NdDecTableModelFactory.createDecTableRmaServerModel(view.getSession());
      try
      {
        // NdMetaphorWarningException is swallowed, so a warning does not stop the model from being
        // bound and cached.
        NdDecTableModelFactory.setDecTableInstance(baseModel, rootElem);
      }
      catch (NdMetaphorWarningException e)
      {
        // Ignore - warnings are informational messages and are not fatal.
      }
      // Binding happens before caching, so the cached base model is already bound to the view's
      // session.
      loader.bindModel((NdMetaphorInstanceModel) baseModel, view.getSession());
      props.put(key, baseModel);
      // Set the rma instance corresponding to this base model so that
      // we can check if this instance and base model still match up
      
      props.put(key2, NdRmaSessionSupport.getEntryAsInstance(viewEntry));
    }

    // The filtered model is cached separately so that its filter settings survive across requests.
    String key3 = "viewPropertiesViewModelKey||" + appletId;
    
    if (props.containsKey(key3))
    {
      // If this model's base model still exists (and has not been changed),
      // re-use the same FilteredTableModel and the same filter values (if any).
      FilteredTableModel oldFilteredModel = (FilteredTableModel) props.get(key3);

      // Reuse requires that no new model was forced and that the cached filtered model still wraps
      // this exact base model. A rebuilt base model, or forceNewModel, gives a new
      // FilteredMetaphorModel.
      if (!forceNewModel && oldFilteredModel.getServerModel().equals(baseModel))
      {
        result = oldFilteredModel;
      }
      else
      {
        result = new FilteredMetaphorModel(baseModel);
        // Old filters are carried over only when the filter counts match, for example 3 and 3.
        // With 3 against 4, the new model keeps its own filters.
        if (result.getFilters().length == oldFilteredModel.getFilters().length)
        {
          result.setFilters(oldFilteredModel.getFilters());
        }
      }
    }
    else
    {
      result = new FilteredMetaphorModel(baseModel);
    }
    
    // Read-only state is copied from the view properties on every call, so a change to the view
    // takes effect on the next request even when the model is reused.
    baseModel.setReadOnly(view.getViewProperties().isReadOnly());
  
    // An existing profiler is pointed at the returned model so that profiling and rendering use
    // the same filtered table.
    DecTableProfiler profiler = findProfilerForApplet(view, appletId);
    if (profiler != null)
    {
      profiler.setTable(result);
    }
    // Stored on every path, including reuse, so the cached entry matches what this call returns.
    props.put(key3, result);
    return result;
  }

  /**
   * Return the current table model that was generated for the given Action.
   */
  static FilteredTableModel getTableModelForAction(NdAction action, NdRmaSession rmaSession) throws NdRMAException,
      NdRmaServerException
  {
    // Delegates with forceNewModel false, so the cached model is returned while the view and its
    // instance are unchanged.
    return createTableModel(action, rmaSession, false /* forceNewModel */);
  }
  
  static void removeRmaInstanceForAction(NdAction action, NdRmaSession rmaSession) throws NdRMAException, NdRmaServerException
  {
    // nodePath is read without the required check, while a missing instanceSectionName throws
    // before anything is removed.
    removeRmaInstanceForBaseModel(rmaSession.getView(action.getViewId()), action.getRequestParameter("nodePath"), getRequiredParameter(action, "instanceSectionName"));
  }

  /**
   * Create a new table model for the given action.
   *
   * @param action
   * @param rmaSession
   * @param forceNewModel
   * @return Filtered table model
   * @throws NdRMAException
   * @throws NdRmaServerException
   */
  static FilteredTableModel createTableModel(NdAction action, NdRmaSession rmaSession, boolean forceNewModel)
      throws NdRMAException, NdRmaServerException
  {
    // appletId is checked first, so a missing parameter fails before any view lookup.
    String appletId = getRequiredParameter(action, "appletId");
    NdRmaView view = rmaSession.getView(action.getViewId());
    if (view == null)
    {
      // No view exists: create a standalone model without caching it in the view properties.
      FilteredTableModel result = null;
      NdDecTableRmaServerModel model = null;
      // Same construction steps as getOrCreateTableModel, but bound to rmaSession directly and
      // never cached. Each call without a view builds a new model, and forceNewModel has no effect
      // on this path.
      MetaphorInstanceLoader loader = new MetaphorInstanceLoader();
      // first, set the applet ID of the current processing applet
      loader.setAppletId(appletId);
      // then get the model according to the applet ID
      NdInstantiationElement rootElem = loader.getInstantiationElement(rmaSession, appletId,
          "com.quarilix.application.decTableInstance:");
      result = null;
      NdDecTableRmaServerModel baseModel = NdDecTableModelFactory.createDecTableRmaServerModel(rmaSession);
      try
      {
        NdDecTableModelFactory.setDecTableInstance(baseModel, rootElem);
      }
      catch (NdMetaphorWarningException e)
      {
        // Ignore - warnings are informational messages and are not fatal.
      }
      loader.bindModel((NdMetaphorInstanceModel) baseModel, rmaSession);
      result = new FilteredMetaphorModel(baseModel);
      return result;
    }
    // Create is just get or re-create ..
    return getOrCreateTableModel(view, appletId, forceNewModel);
  }

  /**
   * Get a parameter value from the action. If the parameter is missing an exception is thrown.
   *
   * @param action Action to get parameter from
   * @param name Parameter name
   * @return String containing parameter value
   * @throws NdRmaServerException
   */
  public static String getRequiredParameter(NdAction action, String name) throws NdRmaServerException
  {
    // An empty string counts as missing, so both an absent parameter and an empty one throw the
    // MissingParameter message naming the parameter.
    String value = action.getRequestParameter(name);
    if (value == null || "".equals(value))
    {
      throw new NdRmaServerException(NdStrings.formatOne("MissingParameter", name));
    }
    return value;
  }

  /**
   * Wraps the model's cell info together with its coordinates. Instantiation paths are looked up
   * only for link cells, so non-link wrappers carry no link infos.
   */
  static NdCellInfoWrapper createCellInfoWrapper(FilteredTableModel model, int row, int col)
  {
    NdDecTableCellInfo ci = model.getCellInfo(row, col);
    NdCellInfoWrapper result = new NdCellInfoWrapper(row, col, ci);
    if (ci.isLink())
    {
      NdDecTableCellCoordinates coords = new NdDecTableCellCoordinates(row, col);
      NdMetaphorInstanceLinkInfo[] infos = model.getInstantiationPathsFromCell(coords);
      result.setLinkinfos(infos);
    }
    return result;
  }

  /**
   * Emits a table element whose CDATA is the JSON from buildTableJson. With doValidation, that
   * JSON also carries parameter type errors, which are then added to the action as response
   * exceptions.
   */
  static Element createTableElement(Document document, NdAction action, NdRmaSession session, boolean doValidation) throws NdRMAException,
      NdRmaServerException
  {
    Element result = document.createElement("table");
    JSONObject jo = buildTableJson(action, session, doValidation);
    result.appendChild(document.createCDATASection(jo.toString()));

    try
    {
      if (doValidation)
      {
        // org.json's get throws JSONException when the key is absent, and that is caught below.
        // The key exists only for generic metaphor instances, so nothing is reported for other
        // models.
        JSONObject validationErrors = (JSONObject) jo.get("paramTypeValidationErrors");
        if (validationErrors != null)
        {
          Iterator it = validationErrors.keys();
          int i = 0;
          while (it.hasNext())
          {
            String key = (String) it.next();
            String errorStringDetails = (String) validationErrors.get(key);
            // Each error is reported under the same code with a running index string, so three
            // errors get "0", "1" and "2" in key iteration order.
            action.addResponseException(new NdRMAException(errorStringDetails), "ERR_0X00", errorStringDetails, String.valueOf(i++));
          }
        }
      }
    }
    catch (JSONException e)
    {
      // Ignore exception - we cannot report errors.
    }
    return result;
  }

  /**
   * Builds the same validated JSON as createTableElement with doValidation set, but adds no
   * response exceptions; the errors stay only inside the JSON.
   */
  static Element createTableElementWithoutErrors(Document document, NdAction action, NdRmaSession session) throws NdRMAException,
      NdRmaServerException
  {
    Element result = document.createElement("table");
    JSONObject tableData = buildTableJson(action, session, true);
    result.appendChild(document.createCDATASection(tableData.toString()));
    return result;
  }

  static JSONObject getTableJson(NdAction action, NdRmaSession session) throws NdRMAException,
    NdRmaServerException
    {
      // Returns the table JSON without the validation fields.
      return buildTableJson(action, session, false);
    }
  
  static JSONObject buildTableJson(NdAction action, NdRmaSession session, boolean doAttributeErrors) throws NdRMAException,
      NdRmaServerException
  {
    // Goes through the cached model, so building JSON can create and cache base and filtered
    // models as a side effect.
    FilteredTableModel tableModel = getTableModelForAction(action, session);
    NdDecTableRmaServerModel model = tableModel.getServerModel();
    NdDecTableInfo tableInfo = tableModel.getTableInfo();
    // org.json's bean constructor copies the table info's public getters into the object; the puts
    // below add or replace keys.
    JSONObject jo = new JSONObject(tableInfo);
    try
    {
      jo.put("rowCount", tableModel.getRowCount());
      jo.put("columnCount", tableModel.getColumnCount());
      jo.put("rowCount", tableModel.getFilteredRowCount());
      jo.put("columnCount", tableModel.getColumnCount());
      jo.put("rowCount", tableModel.getRowCount());
      jo.put("profileStatus", tableModel.getColumnCount());
      jo.put("dynamicConditionCellGroup", tableInfo.containAnyDynamicConditionCellGroup());
      jo.put("dynamicConditionColumnCellGroup", tableInfo.containAnyDynamicConditionColumnCellGroup());
      jo.put("dynamicConditionRowCellGroup", tableInfo.containAnyDynamicConditionRowCellGroup());
      jo.put("dynamicActionCellGroup", tableInfo.containAnyDynamicActionCellGroup());

      // putOnce throws JSONException when the key is already present; that error is rethrown as
      // NdRmaServerException at the end.
      jo.putOnce("staticTableInfo", new JSONObject(tableModel.getOptionalAxesInfo()));

      int length;
      // Data types are determined per row for the horizontal layout (0) and per column otherwise
      boolean rowLevelEditabilityCellGroupUsed = tableInfo.getTableLayout() == 0;
      if (rowLevelEditabilityCellGroupUsed)
      {
        length = tableModel.getRowCount();
      }
      else
      {
        length = tableModel.getColumnCount();
      }

      // Holds one data type per row or column. For example, a horizontal table with 2 header
      // columns takes row i's type from cell (i, 2), and a vertical one with 3 header rows takes
      // column i's type from cell (3, i).
      String[] datatypes = new String[length];

      for (int i = 0; i < length; i++)
      {
        NdDecTableCellCoordinates cell = null;
        if (rowLevelEditabilityCellGroupUsed)
        {
          // When the server model has no columns beyond the header, no reference cell exists and
          // the entry falls back to "string".
          if (model.getColumnCount() > tableInfo.getHeaderColumnCount())
          {
            // For horizontal tables reference the first cell after the header columns
            // to determine the datatype of the row.
            cell = new NdDecTableCellCoordinates(i, tableInfo.getHeaderColumnCount());
          }
        }
        else
        {
          if (model.getRowCount() > tableInfo.getHeaderRowCount())
          {
            // Otherwise reference the first cell after the header rows
            // to determine the datatype of the column.
            cell = new NdDecTableCellCoordinates(tableInfo.getHeaderRowCount(), i);
          }
        }
        String datatype = null;
        if (cell != null)
        {
          try
          {
            datatype = tableModel.getServerModel().getDatatypeofColumn(cell);
          }
          catch (NdMetaphorModelException e)
          {
            // Squelch, silently defaulting to string for an exotic or invalid data type
          }
        }
        // Covers a missing reference cell, a null type and a swallowed model exception alike.
        if (datatype == null)
        {
          datatype = "string";
        }
        datatypes[i] = datatype;
      }
      jo.putOnce("datatypes", new JSONArray(datatypes));
      
      // Write out the filter information
      NdFilter[] filters = tableModel.getFilters();
      // org.json's array constructor serializes each filter through its getters.
      jo.putOnce("filters", new JSONArray(filters));
      // The status is the profiler's current row once profiling is set up, or one of the fixed
      // codes for a missing profiler or data set.
      jo.put("profileStatus", getProfileStatus(action, session));
      jo.put("metaphorName", tableModel.getMetaphorName());
      // Validation fields are added only when requested and when the model reports a generic
      // metaphor instance. The cast requires the server model to be an NdDecTableInstanceModel.
      if (doAttributeErrors && ((NdDecTableInstanceModel) model).isGenericMetaphorInstance())
      {
        Map pErrors = ((NdDecTableInstanceModel) model).validateColumnsWithParameters();
        jo.put("isGenericMetaphorInstance", ((NdDecTableInstanceModel) model).isGenericMetaphorInstance());
        jo.put("paramTypeValidationErrors", new JSONObject(pErrors));
        jo.put("returnType", ((NdDecTableInstanceModel) model).getMetaphorDescriptor().getReturnType());
      }

      return jo;
    }
    catch (JSONException e)
    {
      // JSON errors become NdRmaServerException, so callers see only the two declared exception
      // types.
      throw new NdRmaServerException(e);
    }
  }

  private static int getProfileStatus(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
  {
    int statusCode;
    NdDataSet ds = getViewDataSet(action, rmaSession);
    DecTableProfiler profiler = null;
    // The data set is checked first, so a view without a data set reports code 6 whether or not a
    // profiler is stored.
    if (ds != null)
    {
      profiler = getProfiler(action, rmaSession);
      if (profiler != null)
      {
        statusCode = profiler.getCurrentRow();
      }
      else
      {
        // Data set present but no profiler yet
        statusCode = 7;
      }
    }
    else
    {
      // No data set
      statusCode = 6;
    }
    return statusCode;

  }

  /**
   * A null cell yields an empty cell element; otherwise the wrapper's getters are serialized into
   * the CDATA.
   */
  static Element createCellElement(Document document, NdCellInfoWrapper cell, FilteredTableModel model)
  {
    Element result = document.createElement("cell");
    if (cell == null)
    {
      return result;
    }
    JSONObject jo = new JSONObject(cell);
    result.appendChild(document.createCDATASection(jo.toString()));
    return result;
  }

  /**
   * Collects the distinct displayed values of one table line, skipping label and empty cells. They
   * are returned sorted, one value child each, under a filterSuggestions element.
   */
  static Element createFilterSuggestions(Document document, FilteredTableModel model, int column)
  {
    Vector values = new Vector();
    NdDecTableInfo tableInfo = model.getTableInfo();
    // For the horizontal layout, the column argument is passed as the first index of getCellInfo,
    // and the loop walks the positions after the header columns. With 2 header columns and 6
    // columns, it reads (column, 2) through (column, 5).
    if (tableInfo.getTableLayout() == 0)
    {
      // Layout is horizontal, so select values across the given row
      int columnCount = model.getServerModel().getColumnCount();
      for (int row = tableInfo.getHeaderColumnCount(); row < columnCount; ++row)
      {
        NdDecTableCellInfo cell = model.getServerModel().getCellInfo(column, row);
        if (cell.getRenderingInfo().isLabel())
        {
          continue;
        }
        if (cell.getRenderingInfo().isEmpty())
        {
          continue;
        }
        String value = cell.getRenderingInfo().toString();
        // Vector.contains compares with equals, so repeated values are added once.
        if (!values.contains(value))
        {
          values.addElement(value);
        }
      }
    }
    else
    {
      // Otherwise select values down the given column
      int rowCount = model.getServerModel().getRowCount();
      // Here col holds the row index, running from the first row after the header rows down the
      // given column.
      for (int col = tableInfo.getHeaderRowCount(); col < rowCount; ++col)
      {
        NdDecTableCellInfo cell = model.getServerModel().getCellInfo(col, column);
        if (cell.getRenderingInfo().isLabel())
        {
          continue;
        }
        if (cell.getRenderingInfo().isEmpty())
        {
          continue;
        }
        String value = cell.getRenderingInfo().toString();
        if (!values.contains(value))
        {
          values.addElement(value);
        }
      }
    }
    String[] array = new String[values.size()];
    values.copyInto(array);

    // The final order is whatever NdItemSorter produces; each value's toString becomes the text
    // content of one value element.
    Object[] sorted = new NdItemSorter(array).getSortedItems();

    Element suggestionsElem = document.createElement("filterSuggestions");
    for (int s = 0; s < sorted.length; s++)
    {
      Element value = document.createElement("value");
      suggestionsElem.appendChild(value);
      value.setTextContent(sorted[s].toString());
    }
    return suggestionsElem;
  }

  /**
   * Builds rows without validation fields and without response exceptions.
   */
  static Element createRowsElement(Document document, NdAction action, NdRmaSession session, NdCellInfoWrapper[][] cells) throws NdRMAException,
      NdRmaServerException
  {
    return buildRowsElement(document, action, session, cells, false /* doAttributeErrors */, false /* addResponseExceptions */);
  }

  /**
   * Combines the table JSON with the given cell block and, when rule IDs are visible, one rule
   * info per rule in the block. Everything goes into one CDATA under a rows element.
   */
  static Element buildRowsElement(Document document, NdAction action, NdRmaSession session, NdCellInfoWrapper[][] cells, boolean doAttributeErrors, boolean addResponseExceptions) throws NdRMAException,
      NdRmaServerException
  {
    Element result = document.createElement("rows");
    FilteredTableModel tableModel = getTableModelForAction(action, session);
    NdDecTableInfo tableInfo = tableModel.getTableInfo();
    // The table JSON serves as the container, so the client receives table metadata, cells and
    // rule infos in one object.
    JSONObject tableInfoJO = buildTableJson(action, session, doAttributeErrors);

    // Stays empty when rule IDs are hidden or the layout is neither 0 nor 1, which yields an empty
    // ruleInfos array.
    Object[][] ruleInfos = new Object[0][0];
    if (tableInfo.isRuleIdVisible())
    {
      int layout = tableInfo.getTableLayout();
      if (layout == 1)
      {
        // VERTICAL LAYOUT
        // THE RULE INFORMATION IS READ FROM THE FIRST CELL OF EACH ROW

        // COUNT ROWS (example 30 ROWS)
        int rowCount = cells.length;

        int headerRowCount = tableInfo.getHeaderRowCount(); // example 4 ROWS

        // IF THE SUPPLIED CELLS START BELOW THE HEADER ROWS,
        // THERE ARE NO HEADER ROWS TO SKIP (THEREFORE START AT ZERO)
        if (rowCount > 0 && cells[0].length > 0 && cells[0][0].cellRow >= headerRowCount)
        {
          headerRowCount = 0;
        }

        ruleInfos = new Object[rowCount - headerRowCount][1];

        // 30 ROWS - 4 HEADER ROWS = 26 ROWS
        for (int i = headerRowCount; i < rowCount; i++)
        {
          // A row with no cells leaves a null entry at its position.
          if (cells[i].length < 1)
          {
            continue;
          }
          NdCellInfoWrapper ciw = cells[i][0];
          // Rule info is looked up by the model coordinates of each row's first cell, not by array
          // indices.
          NdDecTableCellCoordinates dtcc = new NdDecTableCellCoordinates(ciw.cellRow, ciw.cellColumn);
          ruleInfos[i - headerRowCount][0] = tableModel.getRuleInformation(dtcc);
        }
      }
      else if (layout == 0 && cells.length > 0 && cells[0].length > 0)
      {
        // HORIZONTAL LAYOUT: WE TAKE THE FIRST ROW AND WALK ACROSS.

        // count the columns, subtract the header columns (if applicable)
        int colCount = cells[0].length;
        int headerColumnCount = tableInfo.getHeaderColumnCount();

        // IF THE SUPPLIED CELLS START RIGHT OF THE HEADER COLUMNS,
        // THERE ARE NO HEADER COLUMNS TO SKIP (THEREFORE START AT ZERO)
        if (colCount > 0 && cells[0][0].cellColumn >= headerColumnCount)
        {
          headerColumnCount = 0;
        }

        ruleInfos = new Object[1][colCount - headerColumnCount];

        for (int i = headerColumnCount; i < colCount; i++)
        {
          NdCellInfoWrapper ciw = cells[0][i];
          NdDecTableCellCoordinates dtcc = new NdDecTableCellCoordinates(ciw.cellRow, ciw.cellColumn);
          ruleInfos[0][i - headerColumnCount] = tableModel.getRuleInformation(dtcc);
        }
      }
    }

    JSONObject cellsJSONObject;

    try
    {
      // putOnce throws if the table JSON already holds these keys; that JSONException becomes
      // NdRMAException below.
      tableInfoJO.putOnce("cells", new JSONArray(cells));
      tableInfoJO.putOnce("ruleInfos", new JSONArray(ruleInfos));
      // Errors are reported only when both flags are set. The inner catch keeps a missing
      // paramTypeValidationErrors key from failing the whole response.
      if (doAttributeErrors && addResponseExceptions)
      {
        try
        {
          JSONObject validationErrors = (JSONObject) tableInfoJO.get("paramTypeValidationErrors");
          if (validationErrors != null)
          {
            Iterator it = validationErrors.keys();
            int i = 0;
            while (it.hasNext())
            {
              String key = (String) it.next();
              String errorStringDetails = (String) validationErrors.get(key);
              action.addResponseException(new NdRMAException(errorStringDetails), "ERR_0X00", errorStringDetails, String.valueOf(i++));
            }
          }
        }
        catch (JSONException e)
        {
          // Ignore exception - we cannot report errors.
        }
      }
    }
    catch (JSONException e)
    {
      throw new NdRMAException(e);
    }
    result.appendChild(document.createCDATASection(tableInfoJO.toString()));
    return result;
  }

  /**
   * Serializes the rule information for one model cell, using the filtered model through its
   * NdDecTableModel type.
   */
  static Element createRuleInfoElement(Document document, FilteredTableModel model, NdDecTableCellCoordinates cell)
  {
    NdDecTableModel table = model;
    Element result = document.createElement("ruleInfo");
    JSONObject ruleInfoJO = new JSONObject(table.getRuleInformation(cell));
    result.appendChild(document.createCDATASection(ruleInfoJO.toString()));
    return result;
  }

  /**
   * Creates the bindings element listing the given cell groups
   *
   * @param document DOM document to attach them to
   * @param table The table model containing information about the table layout
   * @param nodes The node descriptors
   * @return The newly generated DOM element
   */
  public static Element createBindingsElement(Document document, NdDecTableModel table, NdMetaphorEntityPickerCellGroupNodeDescriptor[] nodes)
  {

    Element bindingsElement = document.createElement("bindings");
    // Emits one cellGroup child per descriptor, in array order.
    for (int i = 0; i < nodes.length; i++)
    {
      NdMetaphorEntityPickerCellGroupNodeDescriptor cellGroup = nodes[i];
      Element cellGroupElement = document.createElement("cellGroup");
      bindingsElement.appendChild(cellGroupElement);

      // A null or empty binding path falls back to the localized label as the entity name.
      if (cellGroup.getBindingPath() != null && cellGroup.getBindingPath().length() != 0)
      {
        cellGroupElement.setAttribute("entityName", cellGroup.getBindingPath());
      }
      else
      {
        cellGroupElement.setAttribute("entityName", cellGroup.getLocalizedLabel());
      }
      String label = cellGroup.getLabel();
      cellGroupElement.setAttribute("cellgroupName", cellGroup.getCellGroupName());
      cellGroupElement.setAttribute("label", cellGroup.getLabel());

      // The fixed label "All Entities" gets the server's localized text instead of the
      // descriptor's own localized label.
      if ("All Entities".equals(label))
      {
        cellGroupElement.setAttribute("localizedLabel", NdStrings.lookup("AllEntities"));
      }
      else
      {
        cellGroupElement.setAttribute("localizedLabel", cellGroup.getLocalizedLabel());
      }

      String cellGroupType = cellGroup.getCellGroupType();
      cellGroupElement.setAttribute("cellgroupType", cellGroupType);
      cellGroupElement.setAttribute("isPropertyDynamic", String.valueOf(cellGroup.isPropertyDynamic()));
      cellGroupElement.setAttribute("isBindingDynamic", String.valueOf(cellGroup.isBindingDynamic()));
      int maxDepth = cellGroup.getMaxDepth();
      // For example, maxDepth 3 on a dynamic entity is written as "4", -1 stays "-1", and a
      // non-dynamic group keeps "3".
      if (cellGroup.isEntityDynamic())
      {
        // Dynamic entities allow one more level of depth, unless the depth is unlimited.
        if (maxDepth != -1)
        {
          maxDepth++;
        }
      }
      cellGroupElement.setAttribute("maxDepth", String.valueOf(maxDepth));
      cellGroupElement.setAttribute("isEntityDynamic", String.valueOf(cellGroup.isEntityDynamic()));
    }
    return bindingsElement;
  }

  /**
   * Create the element for the cellGroup containing fields only for UI usage
   *
   * @param document DOM document to attach them to
   * @param table The table model containing information about the table layout
   * @param cellGroupNode The cell group node descriptor
   * @return The newly generated DOM element
   */
  public static Element createCellGroupElement(Document document, NdDecTableModel table, NdMetaphorEntityPickerCellGroupNodeDescriptor cellGroupNode)
  {

    // Builds one cellGroup element with the binding attributes plus propertyPath, and returns it
    // without attaching it to the document.
    Element cellGroupElement = document.createElement("cellGroup");

    String bindingPath = cellGroupNode.getBindingPath();
    if (bindingPath != null && bindingPath.length() != 0)
    {
      cellGroupElement.setAttribute("entityName", cellGroupNode.getBindingPath());
    }
    else
    {
      cellGroupElement.setAttribute("entityName", cellGroupNode.getLocalizedLabel());
    }

    // propertyPath is written as "" when there is no binding path, while entityName falls back to
    // the localized label.
    cellGroupElement.setAttribute("propertyPath", bindingPath != null ? bindingPath : "");
    cellGroupElement.setAttribute("cellgroupName", cellGroupNode.getCellGroupName());
    cellGroupElement.setAttribute("label", cellGroupNode.getLabel());

    if ("All Entities".equals(cellGroupNode.getLabel()))
    {
      cellGroupElement.setAttribute("localizedLabel", NdStrings.lookup("AllEntities"));
    }
    else
    {
      cellGroupElement.setAttribute("localizedLabel", cellGroupNode.getLocalizedLabel());
    }
    cellGroupElement.setAttribute("localizedLabel", cellGroupNode.getLocalizedLabel());

    String cellGroupType = cellGroupNode.getCellGroupType();
    cellGroupElement.setAttribute("cellgroupType", cellGroupType);
    cellGroupElement.setAttribute("isPropertyDynamic", String.valueOf(cellGroupNode.isPropertyDynamic()));
    cellGroupElement.setAttribute("isBindingDynamic", String.valueOf(cellGroupNode.isBindingDynamic()));
    int maxDepth = cellGroupNode.getMaxDepth();
    // Same depth rule as the bindings: 2 becomes "3" for a dynamic entity, and -1 is left
    // unchanged.
    if (cellGroupNode.isEntityDynamic())
    {
      // Dynamic entities allow one more level of depth, unless the depth is unlimited.
      if (maxDepth != -1)
      {
        maxDepth++;
      }
    }
    cellGroupElement.setAttribute("maxDepth", String.valueOf(maxDepth));
    cellGroupElement.setAttribute("isEntityDynamic", String.valueOf(cellGroupNode.isEntityDynamic()));
    return cellGroupElement;
  }

  /**
   * Create the property element under each cell group to fill in data for the UI to use
   *
   * @param document DOM document to attach them to
   * @param table The table model containing information about the table layout
   * @param propertyInfo The descriptor containing information about the property node
   * @param maxDepth maximum depth of the property
   * @param depth current depth of the property
   * @return The newly generated DOM element
   */
  public static Element createPropertyElement(Document document, NdDecTableModel table, NdMetaphorEntityPickerPropertyNodeDescriptor propertyInfo, int maxDepth, int depth)
  {
    // Copies the descriptor's fields to attributes; maxDepth and depth are written as the caller
    // passes them, and the element is returned unattached.
    Element propertyElement = document.createElement("property");

    propertyElement.setAttribute("alignment", String.valueOf(propertyInfo.getAlignment()));
    propertyElement.setAttribute("cellgroupName", propertyInfo.getCellGroupName());
    propertyElement.setAttribute("className", propertyInfo.getClassName());
    propertyElement.setAttribute("displayName", propertyInfo.getDisplayName());
    propertyElement.setAttribute("cellgroupEntitySrlType", propertyInfo.getCellGroupEntitySrlType());
    propertyElement.setAttribute("entityType", propertyInfo.getEntityType());
    propertyElement.setAttribute("entityValue", propertyInfo.getEntityValue());
    propertyElement.setAttribute("label", propertyInfo.getLabel());
    propertyElement.setAttribute("localizedLabel", propertyInfo.getLocalizedLabel());
    propertyElement.setAttribute("propertyName", propertyInfo.getPropertyName());
    propertyElement.setAttribute("propertyPath", propertyInfo.getPropertyPath());
    propertyElement.setAttribute("persistenceState", String.valueOf(propertyInfo.getPersistenceState()));
    propertyElement.setAttribute("propertyRole", String.valueOf(propertyInfo.getPropertyRole()));
    propertyElement.setAttribute("isPropertyDynamic", String.valueOf(propertyInfo.isPropertyDynamic()));
    propertyElement.setAttribute("isValueType", String.valueOf(propertyInfo.isValueType()));
    propertyElement.setAttribute("isValueType", String.valueOf(propertyInfo.isValueType()));
    propertyElement.setAttribute("maxDepth", String.valueOf(maxDepth));
    propertyElement.setAttribute("depth", String.valueOf(depth));
    return propertyElement;
  }

  /**
   * Create the result DOM document holding the profile results requested by the input arguments.
   *
   * @param action The action that contains parameters
   * @param session Session
   * @return the result DOM document
   * @throws NdRmaServerException
   * @throws NdRMAException
   */
  static Document createProfileResultDocument(NdAction action, NdRmaSession session) throws NdRmaServerException, NdRMAException
  {
    String s;
    int requestType;
    // The request type selects how cell indices are chosen: 0 for all, 1 for a range, 2 for rows
    // and 3 for columns. Any other number parses but adds no indices, giving an empty infos
    // object.
    s = getRequiredParameter(action, "profileResultRequestType");
    try
    {
      requestType = Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      throw new NdRmaServerException(NdStrings.formatOne("InvalidRequestType", s));
    }
    // The model is resolved before any index parameter is checked.
    FilteredTableModel model = getTableModelForAction(action, session);

    int colCount = -1;
    int startIndex = -1;
    int col = -1;
    int row = -1;
    int extent = -1;
    int count = -1;
    Vector indices = new Vector();
    switch (requestType)
    {
      case 0: // all results
        NdDecTableInfo tableInfo = model.getTableInfo();
        switch (tableInfo.getTableLayout())
        {
          case 0: // horizontal
            // For example, a horizontal table with 10 columns and 2 header columns gives indices 0
            // to 7.
            count = model.getColumnCount() - tableInfo.getHeaderColumnCount();
            break;
          case 1: // vertical
            count = model.getRowCount() - tableInfo.getHeaderRowCount();
            break;
          case 2: // row condition
            // Each body row holds rowConditionValueCount cells: 3 values and 6 rows, 2 of them
            // header rows, give 12. A layout outside 0 to 2 leaves count at -1, so the loop adds
            // nothing.
            count = tableInfo.getRowConditionValueCount() * (model.getRowCount() - tableInfo.getHeaderRowCount());
            break;
        }
        for (int i = 0; i < count; ++i)
        {
          indices.addElement(new Integer(i));
        }
        break;
      case 1: // range of indices
        s = getRequiredParameter(action, "startIndex");
        try
        {
          startIndex = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidStartIndex", s));
        }
        s = getRequiredParameter(action, "extent");
        try
        {
          extent = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        // extent is compared with the total cell count; startIndex 5 with extent 3 gives indices
        // 5, 6 and 7.
        if (extent > getCellCount(model))
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        for (int i = 0; i < extent; ++i)
        {
          indices.addElement(new Integer(startIndex + i));
        }
        break;
      case 2: // rows
        s = getRequiredParameter(action, "row");
        try
        {
          row = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidRowIndex", s));
        }
        s = getRequiredParameter(action, "extent");
        try
        {
          extent = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        if (extent > getCellCount(model))
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        tableInfo = model.getServerModel().getTableInfo();
        // Maps the row's first body cell to a linear index and fills row-major blocks. With
        // startIndex 20, 3 values per row and extent 2, the indices are 20 through 25.
        startIndex = model.getCellIndex(new NdDecTableCellCoordinates(row, tableInfo.getHeaderColumnCount()));
        int rowConditionValueCount = tableInfo.getRowConditionValueCount();
        for (int r = 0; r < extent; ++r)
        {
          for (int c = 0; c < rowConditionValueCount; ++c)
          {
            indices.addElement(new Integer(startIndex + c + r * rowConditionValueCount));
          }
        }
        break;
      case 3: // columns
        s = getRequiredParameter(action, "column");
        try
        {
          col = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidColIndex", s));
        }
        s = getRequiredParameter(action, "extent");
        try
        {
          extent = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        if (extent > getCellCount(model))
        {
          throw new NdRmaServerException(NdStrings.formatOne("InvalidExtent", s));
        }
        tableInfo = model.getServerModel().getTableInfo();
        // Starts at the column's first body cell. With startIndex 5, two column condition values,
        // extent 2 and three row values, the indices are 5, 6, 8 and 9.
        startIndex = model.getCellIndex(new NdDecTableCellCoordinates(tableInfo.getHeaderRowCount(), col));
        int columnConditionValueCount = tableInfo.getColumnConditionValueCount();
        rowConditionValueCount = tableInfo.getRowConditionValueCount();
        for (int c = 0; c < columnConditionValueCount; ++c)
        {
          for (int r = 0; r < extent; ++r)
          {
            indices.addElement(new Integer(startIndex + r + c * rowConditionValueCount));
          }
        }
        break;
    }
    Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
    // The profiler is only looked up here, never created.
    DecTableProfiler profiler = getProfiler(action, session);

    Element resultElement = document.createElement("result");
    document.appendChild(resultElement);

    Element jsonElement = document.createElement("jsonData");
    resultElement.appendChild(jsonElement);

    JSONObject returnValue = new JSONObject();
    JSONObject infos = new JSONObject();

    try
    {
      for (int i = 0, n = indices.size(); i < n; ++i)
      {
        // Each cell index is first mapped through getActionCount to the key the profiler uses for
        // its condition activation.
        int index = (Integer) indices.elementAt(i);
        ConditionActivation ca = profiler.getConditionActivation(model.getActionCount(index));
        JSONObject info = new JSONObject();
        info.put("activationCount", ca.getActivationCount());
        info.put("ruleId", ca.getCondition().getIdentifier());
        // putOnce rejects a repeated index, for example case 3 with an extent larger than the row
        // value count. That JSONException is rethrown as NdRmaServerException.
        infos.putOnce(String.valueOf(index), info);
      }
      returnValue.put("infos", infos);
      returnValue.put("totalRecords", profiler.getDataSet().getRecordCount());
      // The profile's creation time is formatted for display by the session's repository.
      returnValue.put("timeCreated", session.getRepository().formatDateForDisplay(profiler.getProfileInfo().getCreationTime()));
    }
    catch (JSONException e)
    {
      throw new NdRmaServerException(e);
    }

    jsonElement.appendChild(document.createCDATASection(returnValue.toString()));

    return document;
  }

  /**
   * Multiplies as long so large tables cannot overflow int: 50000 rows by 50000 columns give
   * 2500000000, which is beyond Integer.MAX_VALUE.
   */
  private static long getCellCount(FilteredTableModel model)
  {
    return (long) model.getRowCount() * model.getColumnCount();
  }

  /**
   * Builds one set of allowed values per condition group and checks every record of the data set
   * against them. Set j in the list is applied to CSV column j.
   */
  public static void validateRecordValues(FilteredTableModel tm, ProfileDataSet bds) throws NdRMAException
  {
    String[][] allowedVals = null;
    int flag = 1;
    ArrayList hsList = new ArrayList();
    try
    {
      // Any exception while collecting allowed values is printed and validation is skipped
      // entirely, so the method then returns without throwing.
      allowedVals = getConditionAllowedValues(tm);
      for (int j2 = 0; j2 < allowedVals.length; j2++)
      {
        // A group with no allowed values becomes an empty set, which checkRecordValues treats as
        // unrestricted.
        hsList.add((new HashSet(Arrays.asList(allowedVals[j2]))));
      }
    }
    catch (Exception e)
    {
      flag = 0;
      e.printStackTrace();
    }
    if (flag != 0 && allowedVals != null)
    {
      checkRecordValues(hsList, bds);
    }
  }

  /**
   * Returns one array of allowed instantiation values per condition group, ordered to match the
   * data set's columns; an empty inner array means no values were found for that group.
   */
  public static String[][] getConditionAllowedValues(FilteredTableModel tm)
  {
    int expColumnCount = -1;
    NdDecTableInfo tableInfo = tm.getTableInfo();
    NdDecTableRmaServerModel model = tm.getServerModel();

    /**
     * Each row represents collection of Strings correspond to the valid values for that column.
     */
    String[][] instColVals = null;

    switch (tableInfo.getTableLayout())
    {
      // Vertical layout: column condition group i is scanned down column i, starting at row 1.
      case 1:
        int columnConditionGroupCount = tableInfo.getColumnConditionGroupCount();
        instColVals = new String[columnConditionGroupCount][];

        for (int i = 0; i < columnConditionGroupCount; i++)
        {
          instColVals[i] = findInstantiationValues(model, 1, i, true);
        }

        break;
      case 2:
        // Column groups come first, then row groups. With 2 column groups and 3 row groups,
        // entries 0 and 1 hold columns and entries 2 to 4 hold rows; column groups scan from row
        // 4, row groups across their row from column 2.
        columnConditionGroupCount = tableInfo.getColumnConditionGroupCount();
        int rowConditionGroupCount = tableInfo.getRowConditionGroupCount();
        instColVals = new String[columnConditionGroupCount + rowConditionGroupCount][];
        int k = 0;
        for (int i = 0; i < columnConditionGroupCount; i++, k++)
        {
          instColVals[k] = findInstantiationValues(model, rowConditionGroupCount + 1, i, true);
        }
        for (int j = 0; j < rowConditionGroupCount; j++, k++)
        {
          instColVals[k] = findInstantiationValues(model, j, columnConditionGroupCount, false);
        }
        break;
      default:
        // Any other layout scans row condition group i across row i, starting at column 1.
        rowConditionGroupCount = tableInfo.getRowConditionGroupCount();
        instColVals = new String[rowConditionGroupCount][];

        for (int i = 0; i < rowConditionGroupCount; i++)
        {
          instColVals[i] = findInstantiationValues(model, i, 1, false);
        }

        break;
    }
    return instColVals;
  }

  /**
   * True only for exactly {"true", "false"}; a set that also holds a third value is not treated as
   * boolean.
   */
  private static boolean isBooleanValueSet(HashSet<String> hs)
  {
    if (hs.contains("true") && hs.contains("false") && hs.size() == 2)
    {
      return true;
    }
    return false;
  }

  /**
   * Collects every invalid value of every record before throwing, so one exception lists all
   * problems. hList must hold at least as many sets as the data set has header columns, since it
   * is read by column index.
   */
  public static void checkRecordValues(ArrayList<HashSet<String>> hList, ProfileDataSet bds) throws NdRMAException
  {
    int totalColumns = bds.getHeaderNames().length;
    int totalRecords = bds.getRecordCount();
    List errors = new ArrayList();
    // Validation starts at record 0. A failing record i is reported as line i + 2, so record 0 is
    // reported as line 2, the line after the header.
    for (int i = 0; i < totalRecords; i++)
    {
      NdCsvStringArrayRecord csvRecord = (NdCsvStringArrayRecord) bds.getRecord(i);
      for (int j2 = 0; j2 < totalColumns; j2++)
      {

        // An empty set means the column is unrestricted, so every value passes.
        if (!hList.get(j2).isEmpty())
        {
          /**
           * Valid values corresponding to each column.
           */

          HashSet<String> hs = hList.get(j2);
          // Values are trimmed before matching, so " A " matches "A"; the comparison is otherwise
          // case-sensitive.
          String csvColValue = ((String) csvRecord.getColumnValue(j2)).trim();

          if (!(hs.contains(csvColValue)))
          {
            /**
             * Boolean value sets accept "true" and "false" in any case.
             */
            boolean isBool = isBooleanValueSet(hs);
            if (!isBool)
            {
              String msg = NdStrings.formatThree("InvalidStringValueList", csvColValue, Integer.valueOf(i + 1 + 1), Integer.valueOf(j2 + 1));
              errors.add(msg);
            }
            else
            {
              boolean validCase = true;
              // For a boolean set the value is rechecked ignoring case, so "TRUE" passes while
              // "yes" is reported.
              if (!(csvColValue.equalsIgnoreCase("true")) && !(csvColValue.equalsIgnoreCase("false")))
              {
                validCase = false;
              }
              if (!validCase)
              {
                String msg = NdStrings.formatThree("InvalidStringValueList", csvColValue, Integer.valueOf(i + 1 + 1), Integer.valueOf(j2 + 1));
                errors.add(msg);
              }
            }

          }
        }
      }
    } // records for loop ends.
    // A lead message, singular or plural depending on the count, is inserted before the entries.
    if (errors.size() == 1)
      errors.add(0, NdStrings.lookup("SingleInvalid"));
    else if (errors.size() > 1)
      errors.add(0, NdStrings.lookup("MultipleInvalid"));
    /**
     * If there are some errors, throw them.
     */
    if (errors.size() > 0)
    {
      // Entries are joined with "<br>" after each one, the last included, for HTML display.
      String errMsg = "";
      Iterator<String> _iterator = errors.iterator();
      while (_iterator.hasNext())
      {
        String msg = _iterator.next();
        errMsg += msg + "<br>";
      }

      /**
       * Low level exception, NdRMAException is thrown.
       */
      throw new NdRMAException(errMsg);
    }

  }

  /**
   * Scans down the column from rowIndex when addRow is true, otherwise across the row from
   * cellIndex, and returns the first non-empty first allowed-values list. If rows 2 and 3 have
   * none and row 4 has {"A","B"}, that pair is returned; with no match, an empty array.
   */
  public static String[] findEditingAllowedValues(NdDecTableRmaServerModel model, int rowIndex, int cellIndex, boolean addRow)
  {
    int rowCount = model.getRowCount();
    int colCount = model.getColumnCount();
    if (addRow)
    {
      for (int r = rowIndex; r < rowCount; ++r)
      {
        NdDecTableCellInfo ci = model.getCellInfo(r, cellIndex);
        String[][] allowedVals = ci.getEditingInfo().getAllowedValues();
        if (allowedVals[0].length > 0)
        {
          return allowedVals[0];
        }
      }
    }
    else
    {
      for (int c = cellIndex; c < colCount; ++c)
      {
        NdDecTableCellInfo ci = model.getCellInfo(rowIndex, c);
        String[][] allowedVals = ci.getEditingInfo().getAllowedValues();
        if (allowedVals[0].length > 0)
        {
          return allowedVals[0];
        }
      }
    }
    return new String[0];
  }

  /**
   * Same scan as findEditingAllowedValues, but reads the allowed instantiation values of
   * placeholder 0 at each cell; the model must be an NdDecTableInstanceModel.
   */
  public static String[] findInstantiationValues(NdDecTableRmaServerModel model, int rowIndex, int cellIndex, boolean addRow)
  {
    int rowCount = model.getRowCount();
    int colCount = model.getColumnCount();
    NdDecTableInstanceModel ntim = (NdDecTableInstanceModel) model;
    if (addRow)
    {
      for (int r = rowIndex; r < rowCount; ++r)
      {
        // An exception for one cell is swallowed so the scan moves on; if every cell fails or has
        // no values, the method returns an empty array.
        try
        {
          NdDecTableCellCoordinates cell = new NdDecTableCellCoordinates(r, cellIndex);
          NdInstantiationElement ie = ntim.getInstantiationElementForPlaceholderIndex(cell, 0);
          String[] allowedInstantiationValues = ie.tryGetAllowedInstantiationValues();
          if (allowedInstantiationValues.length > 0)
          {
            return allowedInstantiationValues;
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
    else
    {
      for (int c = cellIndex; c < colCount; ++c)
      {
        try
        {
          NdDecTableCellCoordinates cell = new NdDecTableCellCoordinates(rowIndex, c);
          NdInstantiationElement ie = ntim.getInstantiationElementForPlaceholderIndex(cell, 0);
          String[] allowedInstantiationValues = ie.tryGetAllowedInstantiationValues();
          if (allowedInstantiationValues.length > 0)
          {
            return allowedInstantiationValues;
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
    return new String[0];
  }
}
