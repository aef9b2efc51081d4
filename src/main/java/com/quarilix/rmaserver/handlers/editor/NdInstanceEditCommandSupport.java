package com.quarilix.rmaserver.handlers.editor;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInternalProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rma.RowVersionInfo;
import com.quarilix.rma.NdInstanceStoredEntry;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.common.NdViewNodeInfo;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCommandSupport;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdInstanceNodeImpl;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.util.xml.NdXMLParserFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdInstanceEditCommandSupport
{


  
  private NdInstanceEditorUtils editorUtils;

  
  
  protected static final boolean INTROSPECTION_REQUIRED = true;
  protected static final boolean INTROSPECTION_NOT_REQUIRED = false;
  
  
  
  protected static final String FILTER = "Filter";
  protected static final String SORT = "Sort";
  protected static final String SEPARATOR = ".";
  
  /**
   * Shared by every instance of this class and not synchronized.
   */
  private static HashMap<String, String> nameCache = new HashMap<String, String>();
  
  private String currentPath = null;

  /**
   * Constructs a new instance of this class with the specified utilities support object.
   *
   * @param editorUtils Utilities support object
   *
   * @throws NdRmaServerException If utilities support object is null
   */
  public NdInstanceEditCommandSupport(NdInstanceEditorUtils editorUtils) throws NdRmaServerException
  {
    if (editorUtils == null)
      throw new NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()));

    this.editorUtils = editorUtils;
  }

  
  
  protected NdInstanceEditorUtils getEditorUtils()
  {
    return editorUtils;
  }

  
  
  private NdProjectCommandSupport projectCommandSupport;

  
  
  private NdProjectCommandSupport getProjectCommandSupport()
  {
    // Created lazily on first use and then kept for this object.
    if (projectCommandSupport == null)
      projectCommandSupport = new NdProjectCommandSupport();
    
    return projectCommandSupport;
  }

  
  
  public boolean fetchInstancePathByResourceId(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    String resourceId = editorUtils.getParameter("ResourceIdParam", action);
    String instancePath = editorUtils.getParameter("InstancePathParam", action);
    
    NdRmaEntry entry = null;
    // The resource id takes precedence over the instance path; if both are absent the assert
    // reports the missing resource id parameter.
    if (resourceId != null)
    {
      entry = NdRmaServiceSupport.getResourceAsRmaEntry(session.getRepository(), resourceId);
    }
    else if (instancePath != null)
    {
      entry = session.getProject().lookupEntryByLocation(NdLocationFactory.createLocation(instancePath));
    }
    else
    {
      editorUtils.assertParameterExists(resourceId, "ResourceIdParam");
    }

    // Response data is set only when an entry was found; the method returns false either way.
    if (entry != null) 
    {
      Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element root = doc.createElement("data");
      doc.appendChild(root);
      
      Element instanceEl = doc.createElement("InstancePath");
      NdXPathUtils.setNodeValue(instanceEl, entry.getLocation().toString());
      root.appendChild(instanceEl);
      
      Element projectEl = doc.createElement("ProjectPath");
      NdXPathUtils.setNodeValue(projectEl, entry.getProject().getLocation().toString());
      root.appendChild(projectEl);
      
      action.setResponseData(doc.getDocumentElement());
    }
    return false;
  }
  
  
  
  protected boolean createServerView(NdRmaSession session, NdAction action) throws NdRmaServerException
  {
    String viewId = editorUtils.getParameter("PrimaryViewIdParam", action);
    if (viewId != null)
    {
      // A view id that is present but blank is rejected rather than treated as "create a new
      // view".
      if (viewId.trim().length() == 0)
        throw new NdRmaServerException(NdStrings.getString("ServerViewId.ToClone.Missing"));

      editorUtils.cloneView(session, action, viewId);
    }
    else
    {
      editorUtils.createView(session, action);
    }

    return false;
  }

  
  
  protected boolean traverseToParent(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException
  {
    NdRmaView view = editorUtils.getView(session, action);

    clearCachedTableRowNode(session, action);

    // At the top of an instance's node tree, "parent" means leaving a child view; an implicitly
    // versioned entry that this user has checked out locally gets its check-out cancelled before
    // the view is closed.
    if (view.getViewNodePath() == null && view.getViewInstanceSectionName() == null)
    {
      if (view.isChildView())
      {
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

        if (implicitlyVersioned)
        {
          if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry))
            entry.getVersioningOperations().cancelCheckOut();
        }

        session.closeView(view.getViewId());
      }
    }
    else
    {
      Hashtable customViewProperties = view.getViewProperties().getCustomProperties();
      Stack subinstanceStack = null;
      if (customViewProperties.containsKey("subinstanceStack"))
        subinstanceStack = (Stack)customViewProperties.get("subinstanceStack");
      
      // An empty or absent stack means the view was one level deep, so it goes back to the
      // instance top level.
      if (subinstanceStack == null || subinstanceStack.isEmpty())
      {
        view.setViewNodePath(null);
        view.setViewInstanceSectionName(null);
      }
      else
      {
        NdViewNodeInfo viewNodeInfo = (NdViewNodeInfo)subinstanceStack.pop();
        view.setViewNodePath(viewNodeInfo.viewNodePath);
        view.setViewInstanceSectionName(viewNodeInfo.viewNodeSectionName);
      }
    }
    
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    String currentSubInstancePath = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
    if (currentSubInstancePath != null)
    {
      // Drops the last segment, so "inst.a.b" becomes "inst.a"; a path with no separator is left
      // unchanged.
      int index = currentSubInstancePath.lastIndexOf(SEPARATOR);
      if (index != -1)
      {
        currentSubInstancePath = currentSubInstancePath.substring(0, index);
        sessionProperties.setSessionProperty("CurrentSubInstancePath", currentSubInstancePath);
      }
    }
    
    processFilterAndSortPaths(session, action, currentSubInstancePath);
    
    return true;
  }
 
  
  
  protected boolean traverseInstanceTreeRandomly(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);

    // clear filters and sorts
    view.getViewProperties().getCustomProperties().remove("TableNodeFilter");
    view.getViewProperties().getCustomProperties().remove("TableNodeSort");
    
    // If child view details window is modified, then don't let the user random navigation
    NdRmaEditableFile entry = NdRmaSessionSupport.getEntryAsEditableFile(view.getViewEntry());

    if (view.isChildView() && entry.isModified())
      throw new NdRMAException("Subinstance is modified. Please Save or Cancel Edit to continue.");

    String nodePath = editorUtils.getParameter("NodePathParam", action);
    editorUtils.getParameter("InstanceSectionNameParam", action);

    NdRmaView childView = view;
    NdRmaView parentView = null;
    
    // Walks from this view up to the root, clearing node state and the sub-instance stack on each
    // level; views that have a parent are closed, so the root view stays open, reset to its top
    // level.
    do
    {
      if (childView.getViewProperties().getCustomProperties().containsKey("subinstanceStack"))
        childView.getViewProperties().getCustomProperties().remove("subinstanceStack");

      childView.setViewNodePath(null);
      childView.setViewInstanceSectionName(null);

      parentView = childView.getParentView();
      
      if (parentView != null)
        session.closeView(action.getViewId());

      childView = parentView;
    } while (childView != null);
    
    // Once the views are reset to the root, a non-empty node path is walked token by token from
    // there.
    if (nodePath != null && nodePath.trim().length() != 0)
      traverseToSubInstance(session, action, editorUtils.tokenizeNodePath(nodePath));
    
    return true;
  }
 
  
  
  protected boolean traverseToSubInstance(NdRmaSession session, NdAction action, String nodePath, String sectionName) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);

    // clear filters and sorts
    view.getViewProperties().getCustomProperties().remove("TableNodeFilter");
    view.getViewProperties().getCustomProperties().remove("TableNodeSort");
    
    NdRmaEntry entry = view.getViewEntry();
    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);

    if (nodePath == null)
      nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
    
    if (sectionName == null)
      sectionName = editorUtils.getMandatoryParameter("InstanceSectionNameParam", action);
    
    NdInstanceElementNode selectedNode = null;
    
    // Section "0" is first looked up in the cached table-row nodes, and the full instance lookup
    // runs only when nothing is cached for this path.
    if (sectionName.equals("0"))
    {
      RowVersionInfo rowNodeInfo = NdRmaServiceSupport.getCachedTableRowNode(entry, nodePath);
      if (rowNodeInfo != null)
        selectedNode = rowNodeInfo.instanceNode;
    }
    
    if (selectedNode == null)
      selectedNode = instance.lookupInstanceElementNode(sectionName, nodePath, false);
    
    boolean subInstanceStoredSeparately = false;
    if (selectedNode instanceof NdAbstractInstanceNode) 
    {
      NdAbstractInstanceNode masterNode = (NdAbstractInstanceNode)selectedNode;
      
      subInstanceStoredSeparately = masterNode.isInstanceStoredSeparately();
      if (selectedNode instanceof NdTableRowNode)
        view.getViewProperties().getCustomProperties().put("subInstanceUidPath", ((NdAbstractInstanceNode)selectedNode).getUidPath());
    }
    
    // This will be the case when the master node itself refers to the current Sub instance.
    if (subInstanceStoredSeparately && NdRmaSessionSupport.isSubInstanceStoredSeparately(entry)) 
    {
      if (entry.getLocation().equals(selectedNode.getInstance().getFile().getLocation()))
        return true;
    }

    if (subInstanceStoredSeparately)
    {
      NdAbstractInstanceNode absNode = (NdAbstractInstanceNode)selectedNode;
      
      NdRmaEntry subEntry = absNode.getInstanceStoredSeparatelyFile();
      NdRmaEntry finalEntry = subEntry;
      String sidstatus = editorUtils.getParameter("SubInstanceVersionParam", action);

      if (sidstatus != null)
      {
        NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(subEntry, sidstatus);
        if (versionedEntry != null)
          finalEntry = versionedEntry;
      }

      // A sub-instance stored in its own file is opened in a cloned child view, and its stack is
      // removed so back-navigation in the child does not step into the parent's node history.
      NdRmaView childView = view.cloneChildView();

      if (childView.getViewProperties().getCustomProperties().containsKey("subinstanceStack")) 
      {
        childView.getViewProperties().getCustomProperties().remove("subinstanceStack");
      }
      
      childView.setViewEntry(finalEntry);
      
      // The child view is editable only when this user has the entry checked out locally.
      boolean checkedOut = NdRmaSessionSupport.isLocallyCheckedOutByThisUser(finalEntry);
      NdRmaViewProperties properties = childView.getViewProperties();

      if (checkedOut)
        properties.setReadOnly(false);
      else
        properties.setReadOnly(true);

      view = childView;

      session.openView(childView);
    }
    else
    {
      // A sub-instance inside the same file reuses this view; the current node path and section
      // are pushed first so traverseToParent can pop back to them.
      if (view.getViewNodePath() != null || view.getViewInstanceSectionName() != null)
      {
        Stack subinstanceStack;
        Hashtable customViewProperties = view.getViewProperties().getCustomProperties();
        if (customViewProperties.containsKey("subinstanceStack"))
        {
          subinstanceStack = (Stack)customViewProperties.get("subinstanceStack");
        }
        else
        {
          subinstanceStack = new Stack();
          customViewProperties.put("subinstanceStack", subinstanceStack);
        }
        
        subinstanceStack.push(new NdViewNodeInfo(view.getViewNodePath(), view.getViewInstanceSectionName()));
      }
      
      view.setViewNodePath(nodePath);
      view.setViewInstanceSectionName(sectionName);
      setSubInstanceUidPath(session, action, entry);
    }
    
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    String currentInstancePath = (String)sessionProperties.getSessionProperty("CurrentInstancePath");
    String currentSubInstancePath = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
    
    String path;
    // Both checks must hit for the path to be rebuilt from the instance root: a node path that
    // already appears with a separator on each side of the current sub-instance path is treated as
    // re-entering a level already on the path, so the new path restarts from the instance path
    // instead of growing the same segment twice.
    if (currentSubInstancePath.lastIndexOf(SEPARATOR + nodePath + SEPARATOR) != -1 && currentSubInstancePath.lastIndexOf(SEPARATOR + nodePath) != -1)
      path = currentInstancePath + SEPARATOR + nodePath;
    else
      path = currentSubInstancePath + SEPARATOR + nodePath;

    sessionProperties.setSessionProperty("CurrentSubInstancePath", path);
    processFilterAndSortPaths(session, action, path);

    NdRmaServiceSupport.fixTreeInstanceIfTemplateIsMigrated(entry, nodePath);
    
    if (subInstanceStoredSeparately)
    {
      String bypassParam = editorUtils.getParameter("IgnoreLinkingErrorsParam", action);

      if (bypassParam == null)
        return editorUtils.handleLinkingErrors(view, action);
    }

    return true;
  }
  
  
  
  protected boolean traverseToSubInstance(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    return traverseToSubInstance(session, action, null, null);
  }
  
  
  
  protected boolean traverseToSubInstance(NdRmaSession session, NdAction action, String[] nodePathTokens) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);
    
    // Token-wise traversal is only allowed from the root view with no node path or section set,
    // because each token is joined onto a path that starts from the instance root.
    if (view.isChildView() || !(view.getViewNodePath() == null && view.getViewInstanceSectionName() == null))
      throw new NdRmaServerException(NdStrings.getString("RootInstanceRequired"));

    boolean result = true;
    
    StringBuffer subinstanceNodePath = new StringBuffer("");
    for (int i = 0; i < nodePathTokens.length; i++)
    {
      subinstanceNodePath.append(nodePathTokens[i]);
      // Each prefix is traversed in turn with section "0", so for tokens ["a","b"] the calls go to
      // "a" and then "a.b"; a false result stops the walk at that level.
      result = traverseToSubInstance(session, action, subinstanceNodePath.toString(), "0");
      if (result == false)
        break;

      subinstanceNodePath.append(SEPARATOR);
    }

    return result;
  }

  
  
  protected boolean switchInstanceVersion(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);
    NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

    String version = editorUtils.getMandatoryParameter("InstanceVersionParam", action);

    NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(entry, version);

    // A version that has no matching entry fails; the message is built with new Integer(version),
    // which throws NumberFormatException if the parameter is not numeric.
    if (versionedEntry == null)
      throw new NdRmaServerException(NdStrings.formatWithOne("InvalidVersionNumberForEntry", new Integer(version)));

    NdRmaSessionSupport.setVersionedViewEntry(view, versionedEntry);

    // Older versions are always shown read-only.
    view.getViewProperties().setReadOnly(true);
    
    return true;

  }

  /**
   * Opens the instance given by the instance path parameter, with JSON adjustment enabled in the
   * project's provider context for the duration of the call.
   */
  protected boolean viewInstanceFromPath(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    boolean origJsonAdjustmentEnabled = false;
    NdProviderContext providerContext = null;
    NdRmaInternalProject internalProject = (NdRmaInternalProject)session.getProject();
    if (internalProject != null)
    {
      providerContext = 
        internalProject.getInternalPromProject().getTemplateManager().getProviderContext();
      origJsonAdjustmentEnabled = providerContext.isJsonAdjustmentEnabled();
      providerContext.setJsonAdjustmentEnabled(true);
    }
    // The try/finally puts the JSON adjustment flag back to its earlier value even when opening
    // the instance throws, so the shared provider context of the project is not left changed for
    // later requests.
    try
    {
      return doViewInstanceFromPath(session, action);
    }
    finally
    {
      if (providerContext != null)
        providerContext.setJsonAdjustmentEnabled(origJsonAdjustmentEnabled);
    }
  }
  
  
  
  private boolean doViewInstanceFromPath(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    String path = editorUtils.getMandatoryParameter("InstancePathParam", action);
    String instancePath = path;
    String subinstancePath = null;
    String[] tokens = new String[0];
    
    // The text before the first separator is the instance path and the rest is the sub-instance
    // path; "inst.sub" gives "inst" and "sub".
    if (path.indexOf(SEPARATOR) > -1) 
    {
      instancePath = path.substring(0, path.indexOf(SEPARATOR));
      subinstancePath = path.substring(path.indexOf(SEPARATOR) + 1, path.length());
      tokens = editorUtils.tokenizeNodePath(subinstancePath);
      
      // Paths holding "newRules[@" are used as given; otherwise a sub-instance name that matches a
      // separately stored node is swapped for that node's uid path, in both the tokens and the
      // full path.
      if (subinstancePath.contains("newRules[@"))
        tokens = editorUtils.tokenizeNodePath(subinstancePath);
      else
      {
        NdRmaEntry masterEntry = NdRmaSessionSupport.getEntryByPath(session, instancePath);
        if (masterEntry instanceof NdInstanceStoredEntry) 
        {
          NdInstanceStoredEntry insEntry = (NdInstanceStoredEntry)masterEntry;
          NdInstanceElementNode[] subInstances = insEntry.getInstance().getSubInstanceStoredSeparatelyNodes();
    
          for (int i = 0; i < subInstances.length; i++) 
          {
            NdInstanceNodeImpl inst = (NdInstanceNodeImpl)subInstances[i];
    
            if (inst != null && subinstancePath.equals(inst.getName())) 
            {
              tokens = editorUtils.tokenizeNodePath(inst.getUidPath());
              path = instancePath + SEPARATOR + inst.getUidPath();
              break;
            }
          }
        }
      }
    }
    
    boolean result = validateInstanceEntry(instancePath, session, action);
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    // The current instance and sub-instance paths are set before the validity check, so they are
    // updated even when the method returns early.
    sessionProperties.setSessionProperty("CurrentInstancePath", instancePath);
    sessionProperties.setSessionProperty("CurrentSubInstancePath", instancePath);
    
    if (!result)
      return result;
    
    if (tokens.length > 0)
      result = traverseToSubInstance(session, action, tokens);
    
    // After a sub-instance walk the full path is stored again, since the walk will have moved the
    // current sub-instance path along.
    if (subinstancePath != null) 
      sessionProperties.setSessionProperty("CurrentSubInstancePath", path);
    else 
      processFilterAndSortPaths(session, action, instancePath);

    // Check if user wants to edit it directly.
    String editDirectly = editorUtils.getParameter("EditInstanceDirectlyParam", action);
    NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

    // Only entries of sub type 15 have their tree instance fixed after template migration.
    if (entry.getSubType() == 15) 
      NdRmaServiceSupport.fixTreeInstanceIfTemplateIsMigrated(entry, instancePath);

    boolean versionControlled = session.getRepository().isVersionControlled();
    boolean entryCheckedOutByUser = NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry);

    // Only the text "true", in any letter case, starts direct editing; the entry is checked out
    // first when it is under version control and this user does not hold it.
    if (editDirectly != null && editDirectly.equalsIgnoreCase("true")) 
    {
      // check it out first if this user does not hold it yet
      if (!entryCheckedOutByUser && versionControlled)
        checkOutInstance(session, action);

      // edit instance
      return editInstance(session, action);
    } 
    else if (versionControlled) 
    {
      boolean isTransient = NdRmaSessionSupport.isTransientQueryInstance(entry);
      NdRmaEntryVersioningInfo rvi = entry.getVersioningInfo();

      NdRmaView view = editorUtils.getView(session, action);
      
      // Under version control the view becomes editable only for users authorized for operation 1,
      // and only when the entry is checked out by this user or its version status is 1, shown here
      // as checked in; transient query instances are skipped.
      if (rvi != null && !isTransient) 
      {
        int versioningStatus = rvi.getVersioningStatusInfo().getVersionStatus();
        
        boolean checkedIn = (versioningStatus == 1);

        if (NdRmaAuthorizationSupport.isOperationAuthorized(entry, 1)) 
        {
          if (entryCheckedOutByUser || checkedIn)
            view.getViewProperties().setReadOnly(false);
        }
      }
    }

    // Add it to user favorites.
    if (NdUserFavoritesHelper.isFavoritesEnabled(session)) 
      NdUserFavoritesHelper.addFavoriteEntry(session, instancePath, "Recent");

    return result;
  }
  
  
  
  protected boolean viewInstanceFromExistingView(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    editorUtils.getView(session, action);
    return true;
  }
  
  
  
  protected boolean createTransientQueryInstance(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    createQueryInstance(session, action);
    return true;
  }
  
  
  
  protected boolean addListItem(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    NdSmartIntrospectionState introspectionState = getSmartIntrospectionState(session, action);
    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(session, action));
    NdInstanceElementNode listNode = editorUtils.getInstanceElementNode(instance, action);

    if (listNode == null)
      throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));

    editorUtils.assertNdAbstractInstanceNode(listNode);

    if (introspectionState != null)
      introspectionState.setEditedInstanceNodeForListItemNode(listNode);

    NdAbstractInstanceNode abstractNode = (NdAbstractInstanceNode)listNode;
    if (!abstractNode.isList())
      throw new NdRmaServerException(NdStrings.getString("NotAList"));

    String nodeValue = editorUtils.getParameter("NodeValueParam", action);
    NdInstanceElementNode newNode;

    // Valued lists take the raw node value, which is required; other lists add an item, optionally
    // by trimmed template display name.
    if (abstractNode.isValued())
    {
      if (nodeValue == null)
        throw new NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter", "NodeValueParam"));

      newNode = instance.addListValue(listNode, nodeValue);
    }
    else
    {
      String templateDisplayName = editorUtils.getParameter("TemplateDisplayNameParam", action);
      if (templateDisplayName != null)
        newNode = appendListItem(instance, listNode, templateDisplayName.trim());
      else
        newNode = appendListItem(instance, listNode, null);
    }

    if (introspectionState != null && newNode != null)
    {
      introspectionState.setIENodesNewCreated(newNode);
      // Adding a metaphor node turns off smart introspection for this state.
      if (newNode instanceof NdMetaphorNode)
        introspectionState.setDisabled(true);
    }

    // The change is recorded before errors are checked, so it is logged even if error handling
    // then fails the action.
    recordNodeChanges(instance, Arrays.asList(new NdInstanceElementNode[]{newNode}), "Add");
    editorUtils.checkAndHandleErrors(instance, action);

    return true;
  }
}
