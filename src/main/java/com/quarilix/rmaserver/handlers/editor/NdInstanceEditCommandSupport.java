/*
 * Serves the editor's commands for repository instances. Each protected handler reads request
 * parameters from an NdAction through NdInstanceEditorUtils, resolves the session's view and the
 * entry it shows, and then changes the instance, the view's navigation or read-only state, or the
 * entry's versioning state; some handlers instead write an XML document into the action as
 * response data. The handlers share three kinds of navigation state: the view's node path and
 * section name, a 'subinstanceStack' of earlier positions in the view's custom properties, and
 * session properties keyed by the current sub-instance path that hold table filters and sorts so
 * they can be reapplied when the user comes back to a path. Versioning handlers run in a fixed
 * order of save, check-in or check-out, LCM notification, audit logging and view refresh. A static
 * name cache and an instance field holding a change-log payload carry values from one call to a
 * later one.
 */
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
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rmaserver.handlers.release.NdRmaAdbSupport;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromFunctionalsProvider;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.handlers.explorer.NdProjectExplorerCommandsHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaQueryTemplate;
import com.quarilix.rma.NdRmaViewSupport;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.handlers.explorer.NdProjectCreationHandler;
import com.quarilix.rmaserver.handlers.query.NdQueryHelper;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaStoredSeparatelyFile;
import com.quarilix.rma.NdRmaSubInstanceFile;
import com.quarilix.rma.NdRmaClipboard;
import com.quarilix.rma.NdRmaClipboardObject;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rmaserver.handlers.lcm.NdLcmCache;
import com.quarilix.rma.NdRmaBusinessTermSetInstance;
import com.quarilix.rma.NdRmaInitializationEntityNode;
import com.quarilix.rma.NdRmaParameterNode;
import com.quarilix.rma.NdRmaRuleNode;
import com.quarilix.rma.NdRmaRulesetInstance;
import com.quarilix.rmaserver.handlers.admin.NdAdminHelper;
import com.quarilix.rmaserver.security.admin.auth.NdIRmaUser;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Supporter for Edit instance and view creation commands.
 * Handles editing commands for instances in the editor.
 */
public class NdInstanceEditCommandSupport
{


  
  /**
   * Helper through which every handler reads parameters, views and entries; the constructor
   * rejects null and is the only place that assigns it, so handlers dereference it without checks.
   */
  private NdInstanceEditorUtils editorUtils;

  
  
  protected static final boolean INTROSPECTION_REQUIRED = true;
  protected static final boolean INTROSPECTION_NOT_REQUIRED = false;
  
  
  
  /**
   * Suffixes used to build the session property keys for a table's stored filters and sorts, such
   * as '<subinstancePath>.<nodePath>.Filter'; the filter and sort methods build the same keys from
   * literal text.
   */
  protected static final String FILTER = "Filter";
  protected static final String SORT = "Sort";
  /**
   * Joins an instance location to its node path segments, as in 'Inst.rows.r1'; the traversal
   * methods both split paths on it and append new segments with it, so every stored sub-instance
   * path uses this character.
   */
  protected static final String SEPARATOR = ".";
  
  /**
   * Shared by every instance of this class; access is synchronized on the map.
   * Static cache of old instance display names, keyed by instance location.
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
    // A null helper is refused here so that no handler has to guard against it later.
    if (editorUtils == null)
      throw new NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()));

    this.editorUtils = editorUtils;
  }

  
  
  /**
   * Lets subclasses reach the same helper; createQueryInstance also resolves its view through this
   * accessor.
   */
  protected NdInstanceEditorUtils getEditorUtils()
  {
    return editorUtils;
  }

  
  
  /**
   * Built lazily by getProjectCommandSupport; in this class it is used only to check whether the
   * project is checked in and to check in a business-user project in saveInstance and
   * checkInInstance.
   */
  private NdProjectCommandSupport projectCommandSupport;

  
  
  /**
   * The first call builds the helper and later calls return that same object.
   */
  private NdProjectCommandSupport getProjectCommandSupport()
  {
    if (projectCommandSupport == null)
      projectCommandSupport = new NdProjectCommandSupport();
    
    return projectCommandSupport;
  }

  
  
  /**
   * Resolves an entry by resource id, or by instance path when no resource id is sent, and replies
   * with <data><InstancePath/><ProjectPath/></data> holding the entry's location and its project's
   * location. When neither parameter is present the missing resource id is passed to
   * assertParameterExists. A lookup that finds nothing leaves the response empty instead of
   * failing.
   */
  public boolean fetchInstancePathByResourceId(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    String resourceId = editorUtils.getParameter("ResourceIdParam", action);
    String instancePath = editorUtils.getParameter("InstancePathParam", action);
    
    NdRmaEntry entry = null;
    // The resource id takes precedence: the instance path is consulted only when ResourceIdParam
    // is absent.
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
      // Reached only when both parameters are absent, so the helper is handed the null resource id
      // and its parameter name.
      editorUtils.assertParameterExists(resourceId, "ResourceIdParam");
    }

    // A null entry from either lookup skips building the document, so the caller gets no response
    // data.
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
    // Always false; the result travels as response data rather than as a view change.
    return false;
  }
  
  
  
  /**
   * Clones the view named by PrimaryViewIdParam when that parameter is present, otherwise creates
   * a new view; both are done by the helper. Always returns false.
   */
  protected boolean createServerView(NdRmaSession session, NdAction action) throws NdRmaServerException
  {
    String viewId = editorUtils.getParameter("PrimaryViewIdParam", action);
    if (viewId != null)
    {
      // An id made only of spaces trims to length 0 and raises ServerViewId.ToClone.Missing before
      // cloneView is called, while an absent id falls through to createView.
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

  
  
  /**
   * Moves the view one level up. A view at its instance root (no node path and no section) that is
   * a child view is closed, first cancelling the implicit check-out when this user holds it; a
   * root view that is not a child is left unchanged. A view inside a sub-instance restores the
   * previous position from 'subinstanceStack', or returns to the root when the stack is absent or
   * empty. The session's CurrentSubInstancePath then loses its last segment and the filters and
   * sorts stored for the new path are reapplied.
   */
  protected boolean traverseToParent(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException
  {
    NdRmaView view = editorUtils.getView(session, action);

    // Drops the cached table row of the view's node when the entry is modified, and records the
    // sub-instance uid path, before the position changes.
    clearCachedTableRowNode(session, action);

    if (view.getViewNodePath() == null && view.getViewInstanceSectionName() == null)
    {
      if (view.isChildView())
      {
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

        // An implicitly versioned child view holds a check-out taken when editing began, so that
        // check-out is cancelled here when this user holds it.
        if (implicitlyVersioned)
        {
          if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry))
            entry.getVersioningOperations().cancelCheckOut();
        }

        // Closes only the child view, by its own id.
        session.closeView(view.getViewId());
      }
    }
    else
    {
      Hashtable customViewProperties = view.getViewProperties().getCustomProperties();
      Stack subinstanceStack = null;
      if (customViewProperties.containsKey("subinstanceStack"))
        subinstanceStack = (Stack)customViewProperties.get("subinstanceStack");
      
      // An absent or empty stack means the view was one level below the root, so clearing both
      // fields puts it back at the instance root.
      if (subinstanceStack == null || subinstanceStack.isEmpty())
      {
        view.setViewNodePath(null);
        view.setViewInstanceSectionName(null);
      }
      else
      {
        // Each stack entry holds the node path and section of the position before a descent;
        // popping restores that position and removes it from the history.
        NdViewNodeInfo viewNodeInfo = (NdViewNodeInfo)subinstanceStack.pop();
        view.setViewNodePath(viewNodeInfo.viewNodePath);
        view.setViewInstanceSectionName(viewNodeInfo.viewNodeSectionName);
      }
    }
    
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    String currentSubInstancePath = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
    // Removes the last segment: 'Inst.rows.r1' becomes 'Inst.rows'. A path with no '.' is neither
    // shortened nor written back.
    if (currentSubInstancePath != null)
    {
      int index = currentSubInstancePath.lastIndexOf(SEPARATOR);
      if (index != -1)
      {
        currentSubInstancePath = currentSubInstancePath.substring(0, index);
        sessionProperties.setSessionProperty("CurrentSubInstancePath", currentSubInstancePath);
      }
    }
    
    // Receives the shortened path, the unchanged path when it had no separator, or null when the
    // session property was never set.
    processFilterAndSortPaths(session, action, currentSubInstancePath);
    
    return true;
  }
 
  
  
  /**
   * Jumps to any node given by NodePathParam from wherever the view currently is. It refuses when
   * the current view is a modified child view, then walks from the view up through its parents,
   * clearing each one's stack and node position and closing views on the way, and finally descends
   * token by token from the instance root through traverseToSubInstance(String[]). Stored filters
   * and sorts of the view are dropped first. Returns true, or the descent's result when a path is
   * given.
   */
  protected boolean traverseInstanceTreeRandomly(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);

    // clear filters and sorts
    view.getViewProperties().getCustomProperties().remove("TableNodeFilter");
    view.getViewProperties().getCustomProperties().remove("TableNodeSort");
    
    // If child view details window is modified, then don't let the user random navigation
    NdRmaEditableFile entry = NdRmaSessionSupport.getEntryAsEditableFile(view.getViewEntry());

    // A child view with unsaved changes stops the jump before any view is touched.
    if (view.isChildView() && entry.isModified())
      throw new NdRMAException("Subinstance is modified. Please Save or Cancel Edit to continue.");

    String nodePath = editorUtils.getParameter("NodePathParam", action);
    editorUtils.getParameter("InstanceSectionNameParam", action);

    NdRmaView childView = view;
    NdRmaView parentView = null;
    
    // Runs once per level: each view loses its stack and position, and each level that still has a
    // parent closes the view whose id the action carries.
    do
    {
      if (childView.getViewProperties().getCustomProperties().containsKey("subinstanceStack"))
        childView.getViewProperties().getCustomProperties().remove("subinstanceStack");

      childView.setViewNodePath(null);
      childView.setViewInstanceSectionName(null);

      parentView = childView.getParentView();
      
      // The top view, which has no parent, is never closed by this loop.
      if (parentView != null)
        session.closeView(action.getViewId());

      childView = parentView;
    } while (childView != null);
    
    // A blank or absent node path ends the jump at the root. Otherwise the path is tokenized and
    // walked from the root; the String[] overload refuses child views and views with a node
    // position, which is why the loop above resets all of them first.
    if (nodePath != null && nodePath.trim().length() != 0)
      traverseToSubInstance(session, action, editorUtils.tokenizeNodePath(nodePath));
    
    return true;
  }
 
  
  
  /**
   * Descends one level into the node named by nodePath within sectionName; either value is read
   * from the request when passed as null. A node whose sub-instance is stored in a separate file
   * opens a new child view on that file, or on a requested version of it, read-only unless this
   * user has the file checked out locally. Any other node is entered in place, pushing the current
   * position onto 'subinstanceStack'. CurrentSubInstancePath is extended, stored filters and sorts
   * for the new path are reapplied, and for a newly opened separate file linking errors are
   * reported unless IgnoreLinkingErrorsParam is present.
   */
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
    
    // Section '0' first asks the entry's table-row cache for the node; a cache miss or any other
    // section falls back to lookupInstanceElementNode.
    if (sectionName.equals("0"))
    {
      RowVersionInfo rowNodeInfo = NdRmaServiceSupport.getCachedTableRowNode(entry, nodePath);
      if (rowNodeInfo != null)
        selectedNode = rowNodeInfo.instanceNode;
    }
    
    if (selectedNode == null)
      selectedNode = instance.lookupInstanceElementNode(sectionName, nodePath, false);
    
    boolean subInstanceStoredSeparately = false;
    // Only abstract nodes can be stored separately. A table row also records its uid path under
    // 'subInstanceUidPath' in the current view's custom properties.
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
      // When the view already shows the very file the node is stored in, there is nothing to open,
      // and the method returns true without touching session paths or filters.
      if (entry.getLocation().equals(selectedNode.getInstance().getFile().getLocation()))
        return true;
    }

    if (subInstanceStoredSeparately)
    {
      NdAbstractInstanceNode absNode = (NdAbstractInstanceNode)selectedNode;
      
      NdRmaEntry subEntry = absNode.getInstanceStoredSeparatelyFile();
      NdRmaEntry finalEntry = subEntry;
      // SubInstanceVersionParam picks a version of the separate file; a version that does not
      // resolve leaves the tip file as the child view's entry.
      String sidstatus = editorUtils.getParameter("SubInstanceVersionParam", action);

      if (sidstatus != null)
      {
        NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(subEntry, sidstatus);
        if (versionedEntry != null)
          finalEntry = versionedEntry;
      }

      // The child starts as a clone of the current view, but its inherited 'subinstanceStack' is
      // removed because those positions belong to the parent's navigation.
      NdRmaView childView = view.cloneChildView();

      if (childView.getViewProperties().getCustomProperties().containsKey("subinstanceStack")) 
      {
        childView.getViewProperties().getCustomProperties().remove("subinstanceStack");
      }
      
      // The child view shows the separate file, or the requested version of it.
      childView.setViewEntry(finalEntry);
      
      // The child view is editable only when this user has the entry checked out locally.
      boolean checkedOut = NdRmaSessionSupport.isLocallyCheckedOutByThisUser(finalEntry);
      NdRmaViewProperties properties = childView.getViewProperties();

      if (checkedOut)
        properties.setReadOnly(false);
      else
        properties.setReadOnly(true);

      // From here on 'view' is the child, so the linking-error check at the end inspects the
      // separate file's view.
      view = childView;

      session.openView(childView);
    }
    else
    {
      // Only a view already below the root pushes its position. At the root both fields are null
      // and nothing is pushed, so traverseToParent later finds an empty stack and returns to the
      // root.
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
        
        // Saves the position being left so traverseToParent can pop back to it; the stack is
        // created on first use and stored in the view's custom properties.
        subinstanceStack.push(new NdViewNodeInfo(view.getViewNodePath(), view.getViewInstanceSectionName()));
      }
      
      view.setViewNodePath(nodePath);
      view.setViewInstanceSectionName(sectionName);
      // Records the new node path as 'subInstanceUidPath' for an ordinary entry, or the file's own
      // sub-instance path when the entry is a separate file.
      setSubInstanceUidPath(session, action, entry);
    }
    
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    String currentInstancePath = (String)sessionProperties.getSessionProperty("CurrentInstancePath");
    String currentSubInstancePath = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
    
    String path;
    // CurrentSubInstancePath must already be set, as doViewInstanceFromPath does, since it is
    // dereferenced here. When it already contains '.<nodePath>.', the path is rebuilt from the
    // instance root: with CurrentInstancePath 'Inst', current 'Inst.rows.x' and nodePath 'rows'
    // the result is 'Inst.rows'. Otherwise the node path is appended: current 'Inst' with 'rows'
    // gives 'Inst.rows'.
    if (currentSubInstancePath.lastIndexOf(SEPARATOR + nodePath + SEPARATOR) != -1 && currentSubInstancePath.lastIndexOf(SEPARATOR + nodePath) != -1)
      path = currentInstancePath + SEPARATOR + nodePath;
    else
      path = currentSubInstancePath + SEPARATOR + nodePath;

    sessionProperties.setSessionProperty("CurrentSubInstancePath", path);
    // Filters and sorts saved earlier under this same path are put back on the view.
    processFilterAndSortPaths(session, action, path);

    NdRmaServiceSupport.fixTreeInstanceIfTemplateIsMigrated(entry, nodePath);
    
    // Linking errors are checked only for a newly opened separate file; an in-place descent
    // returns true here.
    if (subInstanceStoredSeparately)
    {
      String bypassParam = editorUtils.getParameter("IgnoreLinkingErrorsParam", action);

      if (bypassParam == null)
        return editorUtils.handleLinkingErrors(view, action);
    }

    return true;
  }
  
  
  
  /**
   * Request-driven form: the node path and section both come from mandatory parameters.
   */
  protected boolean traverseToSubInstance(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    return traverseToSubInstance(session, action, null, null);
  }
  
  
  
  /**
   * Walks a tokenized path from the instance root, growing the path by one token per step and
   * always using section '0': tokens ['rows','r1'] produce calls with 'rows' and then 'rows.r1'.
   * It stops at the first step that returns false, which is when linking errors are reported, and
   * returns that result. An empty token array returns true without moving.
   */
  protected boolean traverseToSubInstance(NdRmaSession session, NdAction action, String[] nodePathTokens) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);
    
    // Requires a root view that is not a child and has no node position, because each step is
    // taken relative to where the view is.
    if (view.isChildView() || !(view.getViewNodePath() == null && view.getViewInstanceSectionName() == null))
      throw new NdRmaServerException(NdStrings.getString("RootInstanceRequired"));

    boolean result = true;
    
    StringBuffer subinstanceNodePath = new StringBuffer("");
    for (int i = 0; i < nodePathTokens.length; i++)
    {
      subinstanceNodePath.append(nodePathTokens[i]);
      result = traverseToSubInstance(session, action, subinstanceNodePath.toString(), "0");
      if (result == false)
        break;

      subinstanceNodePath.append(SEPARATOR);
    }

    return result;
  }

  
  
  /**
   * Shows the requested version of the current entry in the view and makes the view read-only. An
   * unknown version raises InvalidVersionNumberForEntry; the version text is parsed as an integer
   * only to build that message, so a non-numeric unknown version raises NumberFormatException
   * instead.
   */
  protected boolean switchInstanceVersion(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    NdRmaView view = editorUtils.getView(session, action);
    NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

    String version = editorUtils.getMandatoryParameter("InstanceVersionParam", action);

    NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(entry, version);

    if (versionedEntry == null)
      throw new NdRmaServerException(NdStrings.formatWithOne("InvalidVersionNumberForEntry", new Integer(version)));

    NdRmaSessionSupport.setVersionedViewEntry(view, versionedEntry);

    // A past version is only ever shown for reading; switching back to the tip goes through other
    // commands.
    view.getViewProperties().setReadOnly(true);
    
    return true;

  }

  /**
   * Opens the instance given by the instance path parameter, with JSON adjustment enabled in the
   * project's provider context for the duration of the call.
   */
  protected boolean viewInstanceFromPath(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    // The project's original JSON-adjustment flag is saved so the finally block can restore it
    // even when opening fails.
    boolean origJsonAdjustmentEnabled = false;
    NdProviderContext providerContext = null;
    // The session's project is cast to NdRmaInternalProject; a null project skips both the change
    // and the restore.
    NdRmaInternalProject internalProject = (NdRmaInternalProject)session.getProject();
    if (internalProject != null)
    {
      providerContext = 
        internalProject.getInternalPromProject().getTemplateManager().getProviderContext();
      origJsonAdjustmentEnabled = providerContext.isJsonAdjustmentEnabled();
      providerContext.setJsonAdjustmentEnabled(true);
    }
    try
    {
      return doViewInstanceFromPath(session, action);
    }
    finally
    {
      // Restores the flag only when it was changed above.
      if (providerContext != null)
        providerContext.setJsonAdjustmentEnabled(origJsonAdjustmentEnabled);
    }
  }
  
  
  
  /**
   * Opens a path of the form 'Inst' or 'Inst.sub.path'. The text before the first '.' names the
   * instance, which is validated and put into the view; the rest is a sub-instance path, tokenized
   * for traversal, or, unless it contains 'newRules[@', matched by name against the instance's
   * separately stored nodes and replaced by that node's uid path. Both session paths are reset to
   * the instance before the view descends. Afterwards the entry may be checked out and edited
   * directly, or the view made editable when allowed, and the instance is added to the 'Recent'
   * favorites.
   */
  private boolean doViewInstanceFromPath(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    String path = editorUtils.getMandatoryParameter("InstancePathParam", action);
    String instancePath = path;
    String subinstancePath = null;
    String[] tokens = new String[0];
    
    if (path.indexOf(SEPARATOR) > -1) 
    {
      // 'Inst.rows.r1' splits into instance 'Inst' and sub-path 'rows.r1'.
      instancePath = path.substring(0, path.indexOf(SEPARATOR));
      subinstancePath = path.substring(path.indexOf(SEPARATOR) + 1, path.length());
      tokens = editorUtils.tokenizeNodePath(subinstancePath);
      
      // Both branches start from the plain tokenization above; only a sub-path without
      // 'newRules[@' may be replaced by a stored-separately node's uid path.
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
    
            // The first node whose name equals the whole sub-path wins: the tokens become its uid
            // path and the path becomes 'Inst.' plus that uid path, e.g. a node named 'Pricing' is
            // traversed by its uid path instead of its name.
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
    
    // The session paths are reset to the bare instance whatever the validation reports, so a later
    // traversal always starts from the root.
    boolean result = validateInstanceEntry(instancePath, session, action);
    NdRmaSessionProperties sessionProperties = session.getSessionProperties();
    sessionProperties.setSessionProperty("CurrentInstancePath", instancePath);
    sessionProperties.setSessionProperty("CurrentSubInstancePath", instancePath);
    
    // A false result, which comes from reported linking errors, stops before any descent.
    if (!result)
      return result;
    
    if (tokens.length > 0)
      result = traverseToSubInstance(session, action, tokens);
    
    // With a sub-path, CurrentSubInstancePath becomes the full, possibly uid-rewritten, path; at
    // the root, the filters and sorts stored for the instance path are reapplied instead.
    if (subinstancePath != null) 
      sessionProperties.setSessionProperty("CurrentSubInstancePath", path);
    else 
      processFilterAndSortPaths(session, action, instancePath);

    // Check if user wants to edit it directly.
    String editDirectly = editorUtils.getParameter("EditInstanceDirectlyParam", action);
    NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

    // Entries of subtype 15 get the template-migration fix with the instance path.
    if (entry.getSubType() == 15) 
      NdRmaServiceSupport.fixTreeInstanceIfTemplateIsMigrated(entry, instancePath);

    // Both flags are read before any check-out so the branches below decide on the state at open
    // time.
    boolean versionControlled = session.getRepository().isVersionControlled();
    boolean entryCheckedOutByUser = NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry);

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
      // Transient query instances and entries without versioning info keep the view's existing
      // read-only state.
      boolean isTransient = NdRmaSessionSupport.isTransientQueryInstance(entry);
      NdRmaEntryVersioningInfo rvi = entry.getVersioningInfo();

      NdRmaView view = editorUtils.getView(session, action);
      
      if (rvi != null && !isTransient) 
      {
        int versioningStatus = rvi.getVersioningStatusInfo().getVersionStatus();
        
        // Versioning status 1 is what this method names checked in; with operation 1 authorized
        // for the entry, either that status or a local check-out by this user makes the view
        // editable.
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

    // Returns the traversal result, or the validation result when the path had no sub-instance
    // part.
    return result;
  }
  
  
  
  /**
   * Only resolves the view through the helper and asks for a refresh by returning true.
   */
  protected boolean viewInstanceFromExistingView(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    editorUtils.getView(session, action);
    return true;
  }
  
  
  
  /**
   * Builds a transient query instance into the view; the instance that createQueryInstance returns
   * is not needed here.
   */
  protected boolean createTransientQueryInstance(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
  {
    createQueryInstance(session, action);
    return true;
  }
  
  
  
  /**
   * Appends one item to the list node named by the request. Valued lists need NodeValueParam and
   * use addListValue; other lists get an instance item through appendListItem, built from
   * TemplateDisplayNameParam (trimmed) when it is present. When the view has an introspection
   * state it records the edited list and the new node, and a new metaphor node disables it.
   * Entry-point listeners are told about the addition and the instance's errors are handled before
   * returning true.
   */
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
    // Only list nodes accept new items; anything else raises NotAList.
    if (!abstractNode.isList())
      throw new NdRmaServerException(NdStrings.getString("NotAList"));

    String nodeValue = editorUtils.getParameter("NodeValueParam", action);
    NdInstanceElementNode newNode;

    // A valued list stores plain values, so the value parameter is mandatory here and a missing
    // one raises MissingRequestParameter.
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

    // A newly created metaphor node switches smart introspection off for this view.
    if (introspectionState != null && newNode != null)
    {
      introspectionState.setIENodesNewCreated(newNode);
      if (newNode instanceof NdMetaphorNode)
        introspectionState.setDisabled(true);
    }

    // The listener is told about the addition whether or not the view has an introspection state.
    notifyEntryPointsAdded(instance, Arrays.asList(new NdInstanceElementNode[]{newNode}), "Add");
    editorUtils.checkAndHandleErrors(instance, action);

    return true;
  }

	/**
	 * Reports added or deleted nodes to the deployment endpoint helper, but only when DMP is
	 * enabled and the instance's display name is 'Project Deployment Information Template
	 * Instance'. The helper's static updateAddedDeletedEntryPointMap(List, String) is found and
	 * called by reflection, so this class needs no compile-time link to it. Callers pass 'Add' or
	 * 'Delete' as the action. Every exception, including a class that cannot be found, is caught
	 * and ignored, so the edit itself always goes on.
	 */
	private void notifyEntryPointsAdded(NdRmaInstance copy, List<NdInstanceElementNode> addedNodeList, String notifyAction) {
		try {
	    if (NdDMPUtil.isDmpEnabled()) {
	        if ("Project Deployment Information Template Instance".equals(copy.getFile().getDisplayName())) {
	            Class<?> ndRmaProjectEndpointsHelperClass = Class.forName("com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper");
	            Method m = ndRmaProjectEndpointsHelperClass.getDeclaredMethod("updateAddedDeletedEntryPointMap", List.class, String.class);
	            m.invoke(null,addedNodeList,notifyAction);
	        }
	    }
		} catch (Exception e) {};
	}
    
    /**
     * Sends back the valid values of the list node being edited as an "options" document. The
     * values are looked up in the session's introspection cache first; if they are not there, they
     * are taken from the nd-abstract-instance-node and cached. For the project deployment
     * information instance, entry points whose version to load is "-1" are left out.
     */
    protected boolean getValueOptionsForAddListItem(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
        // the valid values of the node that is being edited
        String[] nodeValueOptions = null;

        // get the cache associated with this session
        StringArrayHolder xmlIntrospectionCache = getXmlIntrospectionCache(session, action);

        // the path of the node being edited
        String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
        // The cache is keyed by the mandatory node path; a hit skips the node lookup below.
        if (xmlIntrospectionCache != null) {
            // Lookup the list of valid values to be used to add to a list
            nodeValueOptions = xmlIntrospectionCache.getStringArray(nodePath);
        }

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // On a miss the node's own value options are used and written to the cache, even when they
        // are null, so a null array can be cached for the path.
        if (nodeValueOptions == null) {
            NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
            if (nodeValue == null) {
                throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));
            }

            editorUtils.assertNdAbstractInstanceNode(nodeValue);
            if (nodeValue instanceof NdAbstractInstanceNode) {
                NdAbstractInstanceNode absNode = (NdAbstractInstanceNode) nodeValue;
                if (absNode.getValueOptions() != null) {
                    // use the templates default values as base values
                    nodeValueOptions = absNode.getValueOptions();
                }

                if (xmlIntrospectionCache != null) {

                    // cache the new value options
                    xmlIntrospectionCache.setStringArray(nodePath, nodeValueOptions);
                }
            }
        }


        // the result of this action is the xml document that contains the list of possible values
        // of the currently selected introspected list
        org.w3c.dom.Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

        /* create document */
        org.w3c.dom.Element optionsNd = xmlDocument.createElement("options");
        xmlDocument.appendChild(optionsNd);

        //extra processing for dynamic list where options are entry-points 
        NdPromProject internPromProj = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
        // Non-null only for the deployment information instance with DMP enabled; only then is
        // each option resolved to decide whether it may be offered.
        NdPromFunctionalsProvider functionalsProvider = createFunctionalsProvider(internPromProj, instance.getFile().getDisplayName()); 
        	
        // With no options the response is an empty <options/> element.
        if (nodeValueOptions != null) {
            List<String> cacheList = new ArrayList<>();
        	for (int i = 0; i < nodeValueOptions.length; i++) {
                boolean bAddEntryPoint = true;
                if (functionalsProvider != null) {
                	try {
                    	NdInstantiationElement ie = functionalsProvider.getLinkedInstantiationElement(
                    			internPromProj.getTemplateManager().getProviderContext(), nodeValueOptions[i]);
                    	// A linked instance resolves to a template location whose version to load
                    	// is looked up; a value of '-1' hides the option and keeps it out of the
                    	// rewritten cache. For options ['A','B'] where B resolves to version '-1',
                    	// the response holds only <option value='A'/>. Template or repository
                    	// errors leave bAddEntryPoint true, so such an option is still shown but
                    	// is not added to cacheList.
                    	if (ie != null && ie instanceof NdPromInstance) {
                            String templateName = resolveInstanceLocation(
                            		(NdPromInstance)ie, nodeValueOptions[i]);

                            String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, internPromProj);
                            bAddEntryPoint = !(versionToLoad!=null && "-1".equals(versionToLoad));
                            if(bAddEntryPoint)
                            	cacheList.add(nodeValueOptions[i]);
                    	}
                        // Options with no linked element are kept both in the document and in the
                        // cache.
                        if (ie == null) {
                        	cacheList.add(nodeValueOptions[i]);
                        }
                	} catch (NdTemplateException e) {
                	} catch (NdRomException e) {
					}  
                }

                /* create document */
                if (bAddEntryPoint) {
                    org.w3c.dom.Element option = xmlDocument.createElement("option");
                    option.setAttribute("value", nodeValueOptions[i]);
                    optionsNd.appendChild(option);
                }
            }
        	// With a provider, the cached array for this node path is replaced by the filtered
        	// list, so a later call reads only the options that passed the check and no longer
        	// sees the ones whose lookup failed.
        	if (functionalsProvider != null && xmlIntrospectionCache != null) {
        		String[] cacheArr = new String[cacheList.size()];
        		xmlIntrospectionCache.setStringArray(nodePath, cacheList.toArray(cacheArr));        		
        	}  
        }

        action.setResponseData(xmlDocument.getDocumentElement());
        return false;
    }


	/**
	 * Returns a provider configured with 'display-signature' set to true and a case-insensitive
	 * 'sort-option', but only when DMP is enabled and the display name is the deployment
	 * information instance; in every other case it returns null, which callers treat as no
	 * entry-point filtering. The project's cache in NdRmaAdbSupport is cleared each time a
	 * provider is built. A template error while setting the arguments is ignored and the provider
	 * is still returned.
	 */
	private NdPromFunctionalsProvider createFunctionalsProvider(NdPromProject internPromProj, String instanceDisplayName) {
		NdPromFunctionalsProvider functionalsProvider = null;
        //extra processing for dynamic list where options are entry-points 
        if (NdDMPUtil.isDmpEnabled()) {
        	if ("Project Deployment Information Template Instance".equals(instanceDisplayName)) {
        		NdRmaAdbSupport.clearProjectCache(internPromProj.getLocation().toString());
	        	functionalsProvider = new NdPromFunctionalsProvider();
	        	NdProviderContext pc = internPromProj.getTemplateManager().getProviderContext();
	    	    try {
					functionalsProvider.getArgManager();
		    	    NdProviderStaticArg[] arrN = new NdProviderStaticArg[2];
		    	    String displaySignatureName = "display-signature";
		    	    String sortOptionName = "sort-option";
		    	    
		    	    // Both arguments are static single values; the boolean is passed as its text,
		    	    // 'true'.
		    	    arrN[0] = new NdProviderStaticSingleArg(displaySignatureName, String.valueOf(true));
		    	    arrN[1] = new NdProviderStaticSingleArg(sortOptionName, NdItemSortOption.SORT_CASE_INSENSITIVE.getDisplayName());
		    	    functionalsProvider.setArgs(pc, arrN);
				} catch (NdTemplateException e) {
					//just eat it
				}
        	}
        }
		return functionalsProvider;
	}

	/**
	 * Maps a linked instance to the location used for version lookups. Under the project lock it
	 * collects the instance's source infos, and for the first instantiation source whose
	 * repository entry's SRL entity name is a prefix of nodePathValue it returns '<full
	 * location>.<source path>'. When no source matches, the instance's full location is returned.
	 * An instantiation error is rethrown as NdRomException.
	 */
	private String resolveInstanceLocation(NdPromInstance ie, String nodePathValue) throws NdRomException {
		NdPromProject prj = ie.getProject();
		String location = ie.getFullLocation().toString();
		
		NdSourceInfo[] src = null;
		// Every exit, the early return, the normal end and any exception, passes through the
		// finally block that releases this lock.
		prj.acquireLock();
		try {
			src = NdSourceInfoCollector.collect(ie);
			if (src != null && src.length > 0) {
				for (int i = 0; i < src.length; i++) {
					if (src[i] instanceof NdInstantiationSourceInfo) {
						NdLocation srcLocation = src[i].getRepositoryLocation();
						if (srcLocation != null) {
			                NdPromItem promItem = (NdPromItem) prj.lookupEntryByAbsoluteLocation(srcLocation);
			                NdPromInstance array = (NdPromInstance) promItem.getItemContent();
							String instance = array.getSRLEntityName();

			                // A prefix test: an entity name 'Orders' matches the value
			                // 'Orders.Create', and the source's path is appended to the instance
			                // location.
			                if (nodePathValue.startsWith(instance)) {
			                	return location + "." + src[i].getPath();
			                }
		                }
					}
				}
			}
		} catch (NdInstantiationException e) {
			throw new NdRomException(e);
		} finally {
			prj.releaseLock();
		}
		return location;
	}
      
	/**
     * Adds a new item after the target item of the list node being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing or is not a list.
     */
    protected boolean addListItemAfter(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        // Both the list node and the target item must resolve; if either is missing
        // InstanceElementNode.Empty is raised before anything changes.
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            // The target item is marked as selected so the introspection state knows where the
            // insertion happened.
            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        NdInstanceElementNode newNdElement = null;
        // Valued lists insert the NodeValueParam value directly after the target; here a missing
        // value is passed on as null rather than rejected.
        if (absInstanceNode.isValued()) {
            newNdElement =
                    instance.addListValueAfter(nodeValue, editorUtils
                            .getParameter("NodeValueParam", action), targetNdElement);
        } else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
            if (sourceTemplateDisplayName != null) {
                newNdElement =
                        insertListItemAfter(instance, nodeValue, targetNdElement,
                                sourceTemplateDisplayName.trim());
            } else {
                newNdElement = insertListItemAfter(instance, nodeValue, targetNdElement, null);
            }
        }

        // In this method the listener is told about the new node only when the view has an
        // introspection state.
        if (iState != null && newNdElement != null) {
            // for this new node, set this as the newly created node via this CWRO
            iState.setIENodesNewCreated(newNdElement);
			notifyEntryPointsAdded(instance, Arrays.asList(newNdElement), "Add");	

        }

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }


    /**
     * Adds a new item before the target item of the list node being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing or is not a list.
     */
    protected boolean addListItemBefore(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        NdInstanceElementNode newNdElement = null;
        if (absInstanceNode.isValued()) {
        	// Only the deployment information instance gets a provider. There a missing value
        	// falls back to the first cached option for the node path, and with no cached options
        	// the method returns true without inserting anything.
        	String nodeValueToAdd = editorUtils.getParameter("NodeValueParam", action);
			NdPromProject p = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
			
			NdPromFunctionalsProvider provider = createFunctionalsProvider(p, instance.getFile().getDisplayName());	
	        if (provider != null) {
                try {
	                StringArrayHolder xmlIntrospectionCache = getXmlIntrospectionCache(session, action);
	                String[] nodeValueOptions = null;
	        	    
	                // the path of the node being edited
	                String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
	                if (xmlIntrospectionCache != null) {
	                    nodeValueOptions = xmlIntrospectionCache.getStringArray(nodePath);
	                }
	                if (nodeValueToAdd == null) {
	                	if (nodeValueOptions == null || nodeValueOptions.length == 0) {
	                		//add list with no value supplied
	                		return true;
	                	}
	                	nodeValueToAdd = nodeValueOptions[0];
	                }
	            	NdInstantiationElement ie = provider.getLinkedInstantiationElement(
	            			p.getTemplateManager().getProviderContext(), nodeValueToAdd);
	            	// An option whose resolved template has version to load '-1' is refused: an
	            	// ApprovedEntrypoint error with code ERR_0X03_001 is added and nothing is
	            	// inserted. Template or repository errors during this check are ignored and
	            	// the insertion goes ahead.
	            	if (ie != null && ie instanceof NdPromInstance) {
	                    String templateName = resolveInstanceLocation(
	                    		(NdPromInstance)ie, nodeValueToAdd);
	                    String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, p);
	                    if (versionToLoad!=null && "-1".equals(versionToLoad)) {
	                    	action.addResponseException(new NdRMAException(NdStrings.getString("ApprovedEntrypoint")),
	                                "ERR_0X03_001", null, templateName);
	                        return true;
	                    }
	            	}
	        	} catch (NdTemplateException e) {
	        	} catch (NdRomException e) {
				}
	        }
            // Inserts the value, which may be the cached fallback, before the target item.
            newNdElement =
                    instance.addListValueBefore(nodeValue, nodeValueToAdd, targetNdElement);
        } else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
			
            if (sourceTemplateDisplayName != null) {
                newNdElement =
                        insertListItemBefore(instance, nodeValue, targetNdElement,
                                sourceTemplateDisplayName.trim());
            } else {
                newNdElement = insertListItemBefore(instance, nodeValue, targetNdElement, null);
            }
        }

        if (iState != null && newNdElement != null) {
            // for this new node, set this as the newly created node via this CWRO
            iState.setIENodesNewCreated(newNdElement);
			notifyEntryPointsAdded(instance, Arrays.asList(newNdElement), "Add");	

        }

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }
    

	/**
	 * Inserts items at the target in one request, before it when addPositionParam is 'add_before'
	 * and after it for any other value. Valued lists take every NodeValueParam value; other lists
	 * insert a single instance item from the optional template name. Each new node is recorded in
	 * the introspection state, listeners are told, and the whole list node is validated before
	 * errors are handled.
	 */
	protected boolean addListItems(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        NdInstanceElementNode targetNdElement =
                editorUtils.getTargetInstanceElementNode(instance, action);
        
        // addPositionParam is dereferenced directly, so the request must carry it.
        boolean addBefore = 
        	action.getRequestParameter("addPositionParam").equals("add_before");
        if (nodeValue == null || targetNdElement == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edited list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);

            iState.setIENodesSelected(targetNdElement);

        }

        NdAbstractInstanceNode absInstanceNode = (NdAbstractInstanceNode) nodeValue;
        if (!absInstanceNode.isList()) {
            throw new NdRmaServerException(NdStrings.getString("NotAList"));
        }

        List<NdInstanceElementNode> addedNodeList = new ArrayList<>();
        if (absInstanceNode.isValued()) {
        	String[] valuesToAdd = action.getRequestParameterValues("NodeValueParam");
        	// newNdElement stays the target throughout, so every value is placed relative to the
        	// original target, not the previous insertion. Before target T, values [x,y] give
        	// x,y,T.
        	NdInstanceElementNode newNdElement = targetNdElement;  
        	if (valuesToAdd != null && valuesToAdd.length > 0) {
        		if (addBefore) {
        			for (int i = 0; i < valuesToAdd.length; i++) {
			            addedNodeList.add(
			                    instance.addListValueBefore(nodeValue, valuesToAdd[i], newNdElement));
        			}
        		} else {
        			// Runs backwards because each value goes directly after the same target: for
        			// [x,y], y is inserted after T, then x after T, giving T,x,y in request order.
        			for (int i = valuesToAdd.length - 1; i >= 0; i--) {
			            addedNodeList.add(
			                    instance.addListValueAfter(nodeValue, valuesToAdd[i], newNdElement));
        			}
        		}
        	}
        }
        else {
            String sourceTemplateDisplayName =
                    editorUtils.getParameter("TemplateDisplayNameParam", action);
            NdInstanceElementNode newNdElement = null;
			
            if (sourceTemplateDisplayName != null) {
            	if (addBefore) {
	                newNdElement =
	                        insertListItemBefore(instance, nodeValue, targetNdElement,
	                                sourceTemplateDisplayName.trim());
            	}
            	else {
	                newNdElement =
	                        insertListItemAfter(instance, nodeValue, targetNdElement,
	                                sourceTemplateDisplayName.trim());
            	}
            } 
            else {
            	if (addBefore) {
                   newNdElement = insertListItemBefore(instance, nodeValue, targetNdElement, null);
            	}
            	else {
                   newNdElement = insertListItemAfter(instance, nodeValue, targetNdElement, null);
            	}
            }
            
            addedNodeList.add(newNdElement);
       }
       
               

        // Every inserted node is marked as newly created, not just the last one.
        if (iState != null && !addedNodeList.isEmpty()) {
        	for (int i = 0; i < addedNodeList.size(); i++) {
                // for this new node, set this as the newly created node via this CWRO
        		iState.setIENodesNewCreated(addedNodeList.get(i));
        	}
        }
        
		// The listener receives all added nodes in one call, whether or not the view has an
		// introspection state.
		notifyEntryPointsAdded(instance, addedNodeList, "Add");		
        // make sure validation occurs
        instance.validate(absInstanceNode);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }
    
    /**
     * Updates the value or the instance of the list item being edited.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node or the new value is missing.
     */
    protected boolean updateListItem(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        // Get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        // The edited node and its element id are recorded before the change so the client can find
        // the node again.
        if (iState != null) {
            // the element id of the node being edited
            String nodeId = editorUtils.getParameter("elemIdParam", action);

            // set the "previous edited instance node" CWRO
            iState.setPreviousEditedInstanceNode(nodeValue);

            // set the "previous edited instance node elem id" CWRO
            iState.setPreviousEditedInstanceNodeElemId(nodeId);
        }

        // An update always needs the new value; a missing one raises MissingRequestParameter.
        String value = editorUtils.getParameter("NodeValueParam", action);
        if (value == null) {
            throw new NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter",
                    "NodeValueParam"));
        }
        
        
        
		NdPromProject p = ((NdRmaInternalProject) session.getProject()).getInternalPromProject();
		
		// Same approved entry-point guard as addListItemBefore: a value whose template has version
		// to load '-1' is refused with ERR_0X03_001 and the item is left unchanged; lookup errors
		// are ignored.
		NdPromFunctionalsProvider provider = createFunctionalsProvider(p, instance.getFile().getDisplayName());
		if (provider != null) {
		    try {
            	NdInstantiationElement ie = provider.getLinkedInstantiationElement(
		    			p.getTemplateManager().getProviderContext(), value);
		    	if (ie != null && ie instanceof NdPromInstance) {
                    String templateName = resolveInstanceLocation(
		    				(NdPromInstance)ie, value);
                    String versionToLoad = NdRmaAdbSupport.getVersionToLoad(templateName, p);
                    if (versionToLoad!=null && "-1".equals(versionToLoad)) {
                    	action.addResponseException(new NdRMAException(NdStrings.getString("ApprovedEntrypoint")),
                                "ERR_0X03_001", null, templateName);
                        return true;
                    }
		    	}
			} catch (NdTemplateException e) {
			} catch (NdRomException e) {
			}  
		}

        // Valued items get their text through editNodeValue; other items get a new instance from
        // setNodeInstance, and the returned node replaces the reference used afterwards.
        NdAbstractInstanceNode aNode = (NdAbstractInstanceNode) nodeValue;
        // this instance node is valued (has a value string to deal with) then
        // get the value and set it at the native level.
        if (aNode.isValued()) {
            // update the node's value
            editNodeValue(instance, nodeValue, value);
        } else {
            NdInstanceElementNode newNdElement =
                    instance.setNodeInstance(nodeValue, value);
            nodeValue = newNdElement;
        }

        if (iState != null) {
            // for this edited node, set this as the updated node via this CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
            
            // The listener receives the node's value as read after the edit, followed by the
            // request value; the cast requires the node to be an NdInstanceNodeImpl, and the
            // notification happens only with an introspection state.
            List<String> updatedNodeList = new ArrayList<String>();
            updatedNodeList.add(((NdInstanceNodeImpl)nodeValue).getValue());
            updatedNodeList.add(value);
            
            notifyEntryPointsUpdated(instance, updatedNodeList, "Update");
        }

        // do a validation on this node to pull out validation errors
        instance.validate(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        return true;
    }

	/**
	 * Counterpart of notifyEntryPointsAdded for edited values: under the same DMP and display-name
	 * conditions it calls updateUpdatedEntryPointMap(List, String) by reflection and ignores every
	 * exception.
	 */
	private void notifyEntryPointsUpdated(NdRmaInstance copy, List<String> updatedNodeList, String notifyAction) {
		try {
	    if (NdDMPUtil.isDmpEnabled()) {
	        //check the rma instance Display Name
	        if ("Project Deployment Information Template Instance".equals(copy.getFile().getDisplayName())) {
	            Class<?> ndRmaProjectEndpointsHelperClass = Class
	                    .forName("com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper");
	            Method m = ndRmaProjectEndpointsHelperClass.getDeclaredMethod("updateUpdatedEntryPointMap", List.class, String.class);
	            m.invoke(null,updatedNodeList,notifyAction);
	        }
	    }
		} catch (Exception e) {};
		
	}

    /**
     * Moves the list item being edited one place down.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing.
     */
    protected boolean moveDownListItem(NdRmaSession session, NdAction action)
            throws NdRMAException, NdRmaServerException {

        // get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edit list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
        }

        // The instance performs the move; any editing errors it records are read back by the
        // helper afterwards.
        instance.moveListNodeDown(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        // nothing more to do
        return true;
    }

    /**
     * Moves the list item being edited one place up.
     * 
     * @param session has the caches required to retrieve the valid list node values.
     * @param action has the request parameters.
     * @throws NdRmaServerException the node is missing.
     */
    protected boolean moveUpListItem(NdRmaSession session, NdAction action)
            throws NdRmaServerException, NdRMAException {

        // get the smart introspection state
        NdSmartIntrospectionState iState = getSmartIntrospectionState(session, action);

        // get the authoring template CWRO (from the session)
        NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(
                session, action));

        // but first up, get the instance node value
        NdInstanceElementNode nodeValue = editorUtils.getInstanceElementNode(instance, action);
        if (nodeValue == null) {
            throw new NdRmaServerException(
                    NdStrings.getString("InstanceElementNode.Empty"));
        }

        editorUtils.assertNdAbstractInstanceNode(nodeValue);

        if (iState != null) {
            // set the "edit list node" CWRO
            iState.setEditedInstanceNodeForListItemNode(nodeValue);
        }

        // The instance performs the move; editing errors are handled the same way as for moving
        // down.
        instance.moveListNodeUp(nodeValue);

        // get the errors (applied to the file), if any.
        editorUtils.checkAndHandleErrors(instance, action);

        // nothing more to do
        return true;
    }

	// Instance modification commands

	protected boolean deleteListItem(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {

		// Id of the deleted item's separate file as '<root location>.<sub-instance path>',
		// computed before the delete and handed to NdLcmHelper after it; it stays null when the
		// item has no separate file.
		String instanceStoredSeparatelyId = null;
		NdSmartIntrospectionState state = getSmartIntrospectionState(session, action);
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		NdRmaView rmaView = editorUtils.getView(session, action);

		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);

		// Delete list item(s)
		NdInstanceElementNode instanceElementNode = editorUtils.getInstanceElementNode(instance,
			action);

		if (instanceElementNode == null)
			throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));

		editorUtils.assertNdAbstractInstanceNode(instanceElementNode);

		if (state != null)
		{
			state.setEditedInstanceNodeForListItemNode(instanceElementNode);
			state.setEditedInstanceNode(state.getEditedInstanceNode());
		}

		// In an implicitly versioned view the separate file of the item is checked out first, when
		// this user may do so.
		NdAbstractInstanceNode instanceElementNode1 = (NdAbstractInstanceNode)instanceElementNode;

		//in versioned view implicitly checkout editable file if present
		if (rmaView.getViewProperties().isImplicitlyVersioned() &&
			instanceElementNode1.isInstanceStoredSeparately()) {

			NdRmaEditableFile nodeFile = instanceElementNode1.getInstanceStoredSeparatelyFile();

			if (NdRmaSessionSupport.canBeCheckedOutByThisUser(nodeFile)) {
				NdRmaSessionSupport.handleImplicitCheckOut(nodeFile);
			}
		}

		NdRmaEditableFile instanceStoredSeparatelyFile = null;
		if(instanceElementNode1.isInstanceStoredSeparately()){
			instanceStoredSeparatelyFile = instanceElementNode1.getInstanceStoredSeparatelyFile();

			if (instanceStoredSeparatelyFile != null) {
				instanceStoredSeparatelyId = (instanceStoredSeparatelyFile.getRootInstanceFile()).
						getLocation().toString() + "." + instanceStoredSeparatelyFile.getSubInstancePath();
			}
		}

		// Ruleset rule, parameter and initialization-entity items go through the ruleset's own
		// delete methods; everything else uses deleteListNode.
		deleteListItem2(instance, instanceElementNode);

		// The listener is told with action 'Delete' about the single removed node.
		notifyEntryPointsAdded(instance, Arrays.asList(instanceElementNode), "Delete");
		// Receives null when the deleted item had no separate file.
		NdLcmHelper.handleDeletedSubInstance(session, instanceStoredSeparatelyId);

		// With DaaS enabled, an instance that already has validation errors is validated again in
		// full after the delete.
		if (session.getSessionProperties().isDaaSEnabled() && instance.hasValidationErrors())
			instance.validate();
		editorUtils.checkAndHandleErrors(instance, action);
		// If the clipboard holds content, the deleted node is removed from it.
		removeClipboardNode(session, instanceElementNode);
		return true;
	}

	/**
	 * Sets a single field from NodeValueParam. Valued nodes are changed through editNodeValue and
	 * validated; for a template whose display name starts with 'Generic' or equals 'Business Term
	 * Set Template', a successful edit of one of six name paths also renames the entry, after
	 * storing its old display name in nameCache. Non-valued nodes get a new instance via
	 * setNodeInstance. Which node the introspection state marks as edited depends on the
	 * dynamic-override partial XML system property. Returns true.
	 */
	protected boolean updateField(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		NdSmartIntrospectionState state = getSmartIntrospectionState(session, action);
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);


		if (state != null)
			state.setPreviousEditedInstanceNodeElemId(editorUtils.getParameter("elemIdParam", action));

		// The introspection state is handed to the instance before the edit.
		NdRmaServiceSupport.setSmartIntroState(instance, state);


		NdInstanceElementNode instanceElementNode = editorUtils.getInstanceElementNode(instance,
			action);

		if (instanceElementNode == null)
			throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));

		editorUtils.assertNdAbstractInstanceNode(instanceElementNode);

		String value = editorUtils.getParameter("NodeValueParam", action);
		if (value == null)
			throw new NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter", "NodeValueParam"));

		NdInstanceElementNode rtNode = null;

		if (state != null)
			state.setPreviousEditedInstanceNode(instanceElementNode);

		if (((NdAbstractInstanceNode)instanceElementNode).isValued()) {
			editNodeValue(instance, instanceElementNode, value);
			// The editing error is read right after the edit and before validation, so only an
			// edit the instance accepted can lead to the rename below.
			NdRMAException error = instance.getEditingError(instanceElementNode);
			NdRmaTemplate template;

			// With the property enabled, query instances never mark the edited node; without it,
			// comparison query instances mark it only when the node is selectable.
			if(NdSystemProperties.isDynamicOverridePartialXMLEnabled()) {
				if (!(instance instanceof NdRmaQueryInstance) && state != null)
					state.setEditedInstanceNode(instanceElementNode);
			} else {
				if (!(instance instanceof NdRmaComparisonQueryInstance) || ((NdAbstractInstanceNode)instanceElementNode).isSelectable())
					if (state != null)
						state.setEditedInstanceNode(instanceElementNode);
			}

			instance.validate(instanceElementNode);

			template = instance.getTemplate();

			if (error == null &&
				(template.getDisplayName().startsWith("Generic") || template.getDisplayName().equals(
					"Business Term Set Template"))) {

				String path = editorUtils.getMandatoryParameter("NodePathParam", action);

				// Only these six name fields rename the file: a Generic template edited at
				// 'rulesetName' with value 'Rates' renames the entry to 'Rates'.
				if (path.equals("GDFPropertiesVH.FlowNameVH") ||
					path.equals("rulesetName") ||
					path.equals("FunctionNameVH") ||
					path.equals("rulesetMetadata.name") ||
					path.equals("termsetNameVH") ||
					path.equals("ReasonCodeListNameVH")) {

					// The old name is stored under the entry's location before renaming, so
					// checkInInstance can log it as the old instance name and then remove it.
					// Synchronized because the map is static and shared by all objects of this
					// class.
					synchronized (nameCache) {
						nameCache.put(viewEntry.getLocation().toString(), viewEntry.getDisplayName());
					}
					_handleRename(action, session, value);
				}
			}

		}
		else {
			NdInstanceElementNode rtNode1 = instance.setNodeInstance(instanceElementNode, value);
			if(NdSystemProperties.isDynamicOverridePartialXMLEnabled()) {
				rtNode = rtNode1;
				if (state != null)
					state.setEditedInstanceNode(rtNode);
			} else {
				// Without the property, the edited node is marked only when the instance is not a
				// comparison query, reports no affected nodes, and the new node's instantiation
				// element has a list parent; in every other case null is recorded.
				NdInstanceElementNode dupNode = null;
					if(!(instance instanceof NdRmaComparisonQueryInstance))
						if(instance.getAffectedInstanceElementNodes().length == 0)
							if(((NdInstantiationElement)((NdAbstractInstanceNode)rtNode1).getInstantantiationElement()).getParent().isList())
								dupNode = rtNode1;
				rtNode = dupNode;
				if (state != null)
					state.setEditedInstanceNode(rtNode);
			}
			// The node returned by setNodeInstance is validated, whichever node was marked above.
			instance.validate(rtNode1);
		}

		editorUtils.checkAndHandleErrors(instance, action);
		return true;
	}

	/**
	 * Renames only instance files and only to a non-blank name:
	 * NdProjectExplorerCommandsHandler.renameEntry does the repository rename and the file object
	 * then gets the new display name too. Other entries and blank names leave everything
	 * unchanged.
	 */
	protected void _handleRename(NdAction action, NdRmaSession session, String newName) throws NdRmaServerException,
		NdRMAException {
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstanceFile viewEntryIns = null;

		if (NdRmaSessionSupport.isInstanceFile(viewEntry)) {
			viewEntryIns = (NdRmaInstanceFile)viewEntry;
		}

		NdProjectExplorerCommandsHandler renameHandler =
			new NdProjectExplorerCommandsHandler();

		NdRmaView rmaView = editorUtils.getView(session, action);

		if (viewEntryIns != null && newName != null && newName.trim().length() > 0) {
			renameHandler.renameEntry(viewEntry, newName, rmaView, session, false);
			viewEntryIns.setDisplayName(newName);
		}
	}

	/**
	 * True only when the node's instantiation element is structured and has at least one
	 * sub-element; a null or empty element array gives false.
	 */
	private boolean hasNonEmptyElements(NdAbstractInstanceNode node) {

		boolean hasNonEmptySubElements = false;

		NdIInstantiationElement instEle = node.getInstantantiationElement();
		if (NdRmaServiceSupport.isStructuredInstance(instEle)) {
			NdInstantiationElement structInstantiationElement = (NdInstantiationElement)instEle;
			NdInstantiationElement[] subInstEles = structInstantiationElement.getElements();
			if (subInstEles != null && subInstEles.length > 0) {
				hasNonEmptySubElements = true;
			}

		}

		return hasNonEmptySubElements;
	}

	/**
	 * Builds the version history of the original tip behind the viewed file when
	 * getOriginalTipEntry returns one, otherwise of the viewed entry itself. The entry must be a
	 * file, as the helper's assertion requires.
	 */
	protected boolean getInstanceVersionHistory(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaView view = editorUtils.getView(session, action);
		NdRmaEntry viewEntry = view.getViewEntry();
		editorUtils.assertNdRmaFile(viewEntry);
		NdRmaEntry file = ((NdRmaFile)viewEntry).getOriginalTipEntry();

		viewEntry = file != null? file : viewEntry;
		Document doc = buildVersionHistoryXml(session, viewEntry, action);

		action.setResponseData(doc.getDocumentElement());
		return false;
	}

	/**
	 * Same history document, for the entry at InstancePathParam instead of the view's entry.
	 */
	protected boolean getInstanceVersionHistoryFromPath(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaEntry entry = null;
		String path = editorUtils.getMandatoryParameter("InstancePathParam", action);
		entry = editorUtils.getEntryFromPath(session, path);

		Document doc = buildVersionHistoryXml(session, entry, action);

		action.setResponseData(doc.getDocumentElement());
		return false;
	}

	// Puts the versions of the viewed entry's tip into the response data.
	protected boolean getInstanceVersions(NdRmaSession session, NdAction action) throws NdRMAException,
		NdRmaServerException {

		NdRmaView rmaView = editorUtils.getView(session, action);
		NdRmaEntry rmaEntry = rmaView.getViewEntry();
		editorUtils.assertNotNull(rmaEntry);
		// Versions are listed for the tip of the viewed entry.
		rmaEntry = editorUtils.getTipRmaEntry(rmaEntry);

		// Build the response data.
		Document document = buildVersionsXml(rmaEntry, action);

		// A null document means the history was unavailable and an error has already been added to
		// the action.
		if (document != null) {
			action.setResponseData(document.getDocumentElement());
		}

		return false;
	}

	/**
	 * Moves the source nodes to the placement specified
	 *
	 * @param action the action to get the relevant parameters
	 * @param moveCode specifies where to place the nodes (28 before, 29 after the target)
	 * @return true to indicate that the UI need to be refreshed.
	 * @throws NdRmaServerException
	 */
	protected boolean moveListItems( NdRmaSession session, NdAction action, int moveCode ) throws NdRmaServerException,
		NdRMAException {

		NdSmartIntrospectionState state = getSmartIntrospectionState(session, action);
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);
		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes( instance, action );
		NdInstanceElementNode targetInstanceElementNode = editorUtils.getTargetNode( instance, action );
		// The parent list is found from the source items and marked as edited before the inputs
		// are checked.
		NdAbstractInstanceNode instanceElementNode = NdRmaSessionSupport.getParentListNodeFromListItems(sourceNodes);
		if (state != null) {
			state.setEditedInstanceNode(instanceElementNode);
			state.setIENodesSelected(sourceNodes);
		}

		// Missing sources or target raise NotEnoughInfoForMove after the introspection state was
		// already updated.
		if (sourceNodes == null || sourceNodes.length == 0 || targetInstanceElementNode == null) {
			throw new NdRmaServerException( NdStrings.getString( "NotEnoughInfoForMove" ) );
		}

		// Any other code moves nothing but still reports editing errors and returns true.
		switch (moveCode){
		case 28:
			instance.moveListNodesBefore( sourceNodes, targetInstanceElementNode );
			break;
		case 29:
			instance.moveListNodesAfter(  sourceNodes, targetInstanceElementNode );
			break;
		}

		editorUtils.handleEditingErrors(instance, action);

		return true;
	}

	/**
	 * Deletes the given sourceNodes from instance
	 *
	 * @param session the current session
	 * @param action the action to be executed
	 * @return true to indicate that the UI need to be refreshed.
	 * @throws NdRmaServerException
	 */
	protected boolean deleteListItems(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {

		NdSmartIntrospectionState state = getSmartIntrospectionState(session, action);
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);
		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes( instance, action );
		NdAbstractInstanceNode instanceElementNode = NdRmaSessionSupport.getParentListNodeFromListItems(sourceNodes);
		if (state != null) {
			state.setEditedInstanceNode(instanceElementNode);
			state.setIENodesSelected(sourceNodes);
		}

			if ( sourceNodes == null || sourceNodes.length == 0 ) {
				throw new NdRmaServerException( NdStrings.getString( "NotEnoughInfoForDelete" ) );
			}

			// All selected items are deleted in one call, then the listener is told with 'Delete'
			// and each item is removed from the clipboard.
			instance.deleteListNodes( sourceNodes );

			notifyEntryPointsAdded(instance, Arrays.asList(sourceNodes), "Delete");

			removeClipboardNodes(session, sourceNodes);

			for (int i = 0; i < sourceNodes.length; i++ ) {
				NdAbstractInstanceNode selectedNode = (NdAbstractInstanceNode)sourceNodes[i];
			}

		return true;
	}

	/**
	 * Rebuilds a list to a requested size. For an NdAbstractInstanceListNode every item is deleted
	 * and newListCountParam new default items are added, so a list of 5 with a count of 2 ends
	 * with 2 fresh items. Returns true only in that case; any other node is left unchanged and
	 * false is returned.
	 */
	protected boolean regenerateListNodes(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		boolean fullRefreshNeeded = false;

		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);


		NdInstanceElementNode instanceElementNode = editorUtils.getInstanceElementNode(instance,action);

		if (instanceElementNode == null)
			throw new NdRmaServerException(NdStrings.getString("InstanceElementNode.Empty"));

		editorUtils.assertNdAbstractInstanceNode(instanceElementNode);


		if (instanceElementNode instanceof NdAbstractInstanceListNode) {
			NdAbstractInstanceListNode instanceListNode = (NdAbstractInstanceListNode)instanceElementNode;

			// Delete All list nodes.
			NdInstanceElementNode[] listItems = new NdInstanceElementNode[instanceListNode.getCount()];

			// Items are gathered into an array first and deleted in one call, so deleting does not
			// shift the indexes being read.
			for (int nodeIndex = 0; nodeIndex < instanceListNode.getCount(); nodeIndex++) {
				listItems[nodeIndex] = instanceListNode.getListItemNode(nodeIndex);
			}

			instance.deleteListNodes(listItems);

			// add the number of list elements specified.
			int listSizeUserSpecified = Integer.parseInt(action.getRequestParameter("newListCountParam"));
			// A missing or non-numeric newListCountParam fails in Integer.parseInt after every
			// item has already been deleted; a count of 0 leaves the list empty.
			for (int listIndex = 0; listIndex < listSizeUserSpecified; listIndex++) {
				instance.addListInstance(instanceElementNode);
			}

			fullRefreshNeeded = true;
		}

		return fullRefreshNeeded;
	}



	/**
	 * Fills the comparison query instance with a comparison type, an entity path for both targets
	 * and two versions, all taken from request parameters. In an LCM page view, placeholder
	 * versions are replaced by real version ids, with fallbacks for the maker activity list. The
	 * entity path is then rewritten to point at a separately stored sub-instance when the id path
	 * or display path names one. Returns false.
	 */
	protected boolean updateFieldsForLineByLineCompare(NdRmaSession session, NdAction action) throws NdRmaServerException,
		NdRMAException {

		// Get comparison type, entity display name, and entity path .
		String comparisonType = editorUtils.getMandatoryParameter("comparisonType", action);
		String nodeDisplayName = editorUtils.getMandatoryParameter("target1.entityName", action);
		String nodeIdPath = editorUtils.getMandatoryParameter("target1.entityPath",action);
		String nodeIdPathFromUI = editorUtils.getMandatoryParameter("NodePathParam", action);
		NdRmaView rmaView = session.getView(action.getViewId());
		NdRmaEntry viewEntry = rmaView.getViewEntry();
		// For decision-model instances the view's own location replaces the requested entity path.
		if(NdRmaServiceSupport.isDecisionModelInstance(viewEntry)){
			nodeIdPath = viewEntry.getLocation().toString();
		}

		String nodeFullPath = editorUtils.getMandatoryParameter("target1.entityDisplayPath", action);

		String target1Version = editorUtils.getMandatoryParameter("target1.entityVersion", action);
		String target2Version = editorUtils.getMandatoryParameter("target2.entityVersion", action);

		String lcmProcesId = "";

		// The initial empty text is replaced by the request value, which may be null; null skips
		// the LCM branch below.
		lcmProcesId = action.getRequestParameter("lcmProcessId");

		String pageViewRequested = action.getRequestParameter("PageViewRequested");

		if (pageViewRequested != null && lcmProcesId != null) {
			if (target1Version.equals("TARGET2_LAST_APPROVED_VERSION") &&
				(target2Version.equals("TARGET1_LOCAL_VERSION") ||
					target2Version.equals("TARGET1_TIP_VERSION"))) {

				// TARGET1_LOCAL_VERSION becomes 'LocalVersion', and TARGET1_TIP_VERSION becomes
				// the tip id of the entity; target 1 then becomes the last approved version of the
				// LCM process.
				if (target2Version.equals("TARGET1_LOCAL_VERSION")) {
					target2Version = "LocalVersion";
				} else {
					target2Version = NdLcmHelper.getTipVersionId(session, nodeIdPath);
				}

				target1Version = NdLcmHelper.getLastApprovedVersionId(session, lcmProcesId);


				// With no last-approved version and the maker activity list view, target 1 falls
				// back to the tip when this user holds a local check-out and target 2 is the local
				// version, and otherwise to the second entry of the history through
				// getVersionIdAt.
				if (target1Version == null && "maker_activity_list".equals(
					pageViewRequested)) {
					// Use getVersionIdAt when instance is target1 and maker list view exists:

					NdRmaEntry targetRMAEntry = NdLcmUtils.lookupByLocation(session, nodeIdPath);

					if (targetRMAEntry != null) {

						if (target2Version.equalsIgnoreCase("LocalVersion")) {
							if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(targetRMAEntry))
								target1Version = NdLcmHelper.getTipVersionId(session, nodeIdPath);
							else
								target1Version = getVersionIdAt(targetRMAEntry, 2);

						} else
							target1Version = getVersionIdAt(targetRMAEntry, 2);
					}
				}
			}
		}

		// getCurrentInstance creates a new transient query instance from TemplatePathParam and
		// puts it into the view; the cast requires it to be an EntryInstanceProvider.
		EntryInstanceProvider ir = (EntryInstanceProvider) getCurrentInstance(session, action);

		NdPromInstance promInstance = ir.getPromInstance();

		// Paths like 'Inst.node' with no '[@id=' are cut to 'Inst'. Paths like 'Inst.rows[@id=7]'
		// are split into 'Inst' and 'rows[@id=7]', and a stored-separately node of Inst with that
		// uid path turns the result into 'Inst.' plus its path. Every path without '[@id=' also
		// reaches the else branch below. The indexes are taken from the original path.
		int lastIndexOfNodeDot = nodeIdPath.lastIndexOf(".");
		int lastIndexOfNodeBrac = nodeIdPath.lastIndexOf("[@id=");
		int lastIndexOfNodeSlash = nodeFullPath.lastIndexOf("/");
		if(lastIndexOfNodeDot > 0 && lastIndexOfNodeBrac < 0)
			nodeIdPath = nodeIdPath.substring(0, lastIndexOfNodeDot);
		if(lastIndexOfNodeDot > 0 && lastIndexOfNodeBrac > 0){
			String tempIDPath1 = nodeIdPath.substring(0, lastIndexOfNodeDot);
			String tempIDPath2 = nodeIdPath.substring(lastIndexOfNodeDot+1, nodeIdPath.length());
			NdInstanceElementNode[] allSeparateNodes = getSubInstanceNodesByPath(session, tempIDPath1);
			for(int j =0;j<allSeparateNodes.length;j++){
				NdAbstractInstanceNode aNode = (NdAbstractInstanceNode) allSeparateNodes[j];
				String tempPath = aNode.getUidPath();
				if(tempIDPath2.equals(tempPath)){
					nodeIdPath = tempIDPath1 + "." + aNode.getPath();
					break;
				}
			}
		}
		else{
			// When the display path differs from the id path and ends in the display name, the
			// nodes under the display path's parent are matched by name or by the UI's uid path. A
			// display path without '/' gives index -1, so the whole display path is compared with
			// the name.
			if(!nodeIdPath.equals(nodeFullPath) &&
				nodeDisplayName.equals(nodeFullPath.substring(lastIndexOfNodeSlash+1, nodeFullPath.length()))){
				String tempIDPath1 = nodeFullPath.substring(0, lastIndexOfNodeSlash);
				NdInstanceElementNode[] allSeparateNodes = getSubInstanceNodesByPath(session, tempIDPath1);
				for(int j =0;j<allSeparateNodes.length;j++){
					NdAbstractInstanceNode aNode = (NdAbstractInstanceNode) allSeparateNodes[j];
					String tempPath = aNode.getName();
					if(nodeDisplayName.equals(tempPath) || nodeIdPathFromUI.equals(aNode.getUidPath())){
						nodeIdPath = tempIDPath1 + "." + aNode.getPath();
						break;
					}
				}
			}
		}

		// The same entity path is used for both targets; only the two versions differ.
		promInstance.setValue("comparisonType", comparisonType);
		promInstance.setValue("target1.entityPath", nodeIdPath);
		promInstance.setValue("target2.entityPath", nodeIdPath);
		promInstance.setValue("target1.entityVersion", target1Version);
		promInstance.setValue("target2.entityVersion", target2Version);

		return false;
	}

	/**
	 * Lists the separately stored sub-instance nodes of the entry found at treePath.
	 */
	private NdInstanceElementNode[] getSubInstanceNodesByPath(NdRmaSession session, String treePath) throws NdRMAException {
		NdRmaEntry entry =NdRmaSessionSupport.getEntryByPath(session, treePath);
		NdRmaInstance currentInstance = NdRmaSessionSupport.getEntryAsInstance(entry);
		NdInstanceElementNode[] allSeparateNodes = currentInstance.getSubInstanceStoredSeparatelyNodes();
		return allSeparateNodes;
	}



	/**
	 * Returns the id of the index-th history entry counted from 1, so index 2 reads history[1], or
	 * null when there is no tip entry or the history has fewer entries than index. History is read
	 * from rmaEntry itself after a refresh; a failure to read it is rethrown as an unchecked
	 * NdWrappedRuntimeException.
	 */
	private String getVersionIdAt(NdRmaEntry rmaEntry, int index) {

		String versionToBeCompared = null;
		NdRepositoryVersionHistory[] repositoryVersionHistory = null;
		NdRmaEntry tipEntry = null;
		if (rmaEntry != null) {
			tipEntry = NdLcmUtils.getTipRmaEntry(rmaEntry);
		}
		if (tipEntry == null) {
			return versionToBeCompared;
		}

		NdRmaEntryVersioningInfo ei = rmaEntry.getVersioningInfo();
		ei.refreshHistory();

		try {
			repositoryVersionHistory = ei.getVersioningHistory();
		} catch (NdRMAException e) {
			throw new NdWrappedRuntimeException(e);
		}

		if (repositoryVersionHistory != null && repositoryVersionHistory.length >= index)
			versionToBeCompared = repositoryVersionHistory[index - 1].getVersionId();
		return versionToBeCompared;
	}


	/**
	 * Gets an instance corresponding to the entry we are viewing.
	 *
	 * @param session the current session
	 * @param action the current action
	 * @return the instance.
	 */

	private NdRmaInstance getCurrentInstance(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		// Each call builds a fresh transient query instance and sets it into the view.
		return createQueryInstance(session, action);
	}
    /**
     * Holds the payload with the query on change of instance content.
     * Kept between calls, so one save's change log is what getChangelogPayload later returns.
     */
    private String changeLogPayload = null;

    /**
     * Creates a transient query instance from the query template at the given template path
     * and shows it, editable, in the action's view. If the entry is not a query template,
     * an error is thrown.
     *
     * @return the new query instance
     */
    private NdRmaInstance createQueryInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final String templatePath = editorUtils.getMandatoryParameter("TemplatePathParam",action);
        final NdRmaView view = getEditorUtils().getView(session, action);
        final NdRmaProject project = session.getProject();
        final String trimmedPath = templatePath.trim();
        final NdLocation location = NdLocationFactory.createLocation(trimmedPath);
        // The unfiltered lookup is used; a null result goes to handleLookupFailure with the
        // location text.
        final NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location);
        if (entry == null) {
            editorUtils.handleLookupFailure(location.toString());
        }
        final NdRmaTemplate entryAsTemplate = NdRmaSessionSupport.getEntryAsTemplate(entry);
        NdRmaInstance instance = null;
        if (entryAsTemplate.isQueryTemplate()) {
            final NdRmaQueryTemplate template = (NdRmaQueryTemplate)entryAsTemplate;
            // The transient instance is named after the template: a template 'Orders Query' gives
            // 'Orders Query Instance'.
            instance = template.generateTransientQueryInstance(template.getFile().getDisplayName() + " Instance");
            view.setViewEntry(instance.getFile());
            // The new transient instance is shown editable.
            view.getViewProperties().setReadOnly(false);
        }
        else {
            // An entry that is not a query template is reported to the caller as an error.
            throw new NdRmaServerException(NdStrings.formatWithOne("InvalidQueryTemplatePath", trimmedPath));
        }
        return instance;
    }

    /**
     * Fixes the linking errors of the instance by calling fixLinkingErrors on NdRmaInstance;
     * an implicitly versioned instance is then checked in and checked out again.
     *
     * @return false if the versioning lock is not available
     */
    protected boolean fixLinkingErrors(final NdRmaSession session, final NdAction action, final int operation) throws NdRmaServerException, NdRMAException {
        final NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        // Without the versioning lock nothing is fixed: ERR_0X04_001 is reported and false
        // returned.
        if (!editorUtils.hasVersioningLock(rmaEntry, action)) {
            action.addResponseException(new NdRMAException(NdStrings.getString("VersioningLock.NotAvailable")), "ERR_0X04_001");
            return false;
        }
        editorUtils.assertTipEntry(rmaEntry);
        NdRmaSessionSupport.getEntryAsInstance(rmaEntry).fixLinkingErrors();
        final NdRmaView view = editorUtils.getView(session, action);
        if(view.getViewProperties().isImplicitlyVersioned()) {
            String comment = editorUtils.getParameter("CommentParam", action);
            if (comment == null) {
                comment = NdStrings.getString("AppliedFixes");
            }
            // In an implicitly versioned view the fixes are checked in with CommentParam or the
            // AppliedFixes text, the view moves to the returned entry, and that entry is checked
            // out again so editing can go on.
            final NdRmaEntry entry = NdRmaSessionSupport.handleImplicitCheckIn(rmaEntry, comment);
            view.setViewEntry(entry);
            view.refresh();
            NdRmaSessionSupport.handleImplicitCheckOut(entry);
        }
        return true;
    }

    /**
     * Ignores linking errors. This is just a protocol operation and doesn't do any server operation.
     */
    protected boolean ignoreLinkingErrors(final NdRmaSession session, final NdAction action, final int operation) throws NdRmaServerException, NdRMAException {
       return true;
    }

    /**
     * Applies a filter to a table node of the current sub-instance and keeps it in the session properties.
     */
    protected boolean setTableNodeFilter(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);

        final NdRmaView view = editorUtils.getView(session, action);
        NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry());

        String viewInstanceSectionName = view.getViewInstanceSectionName();
        if(viewInstanceSectionName == null) {
            viewInstanceSectionName = "0";
        }

        // Column and filter numbers are parsed as integers in updateTableNodeFilter, after the
        // session data below has already been written.
        final String columnNo = editorUtils.getMandatoryParameter("TableNodeFilterColumnNoParam", action);
        final String filterNo = editorUtils.getMandatoryParameter("TableNodeFilterNoParam", action);
        final String filterOperatorValue = editorUtils.getMandatoryParameter("TableNodeFilterOperatorParam", action);
        String filterOperandValue = editorUtils.getParameter("TableNodeFilterOperandParam", action);
        if(filterOperandValue != null)
        	filterOperandValue = filterOperandValue.trim();

        String currentSubinstance = ""; //contains the path of the current sub-instance.
        final NdRmaSessionProperties sessionProperties = session.getSessionProperties();
        currentSubinstance = (String)sessionProperties.getSessionProperty("CurrentSubInstancePath");
        // Session map kept per current sub-instance path that lists the node paths carrying
        // filters, e.g. {'FilterNodePathList': ['rows']}; processFilterAndSortPaths reads it back
        // under the same key.
        Map propertyMap = (Map) sessionProperties.getSessionProperty(currentSubinstance);
        if (propertyMap == null) {
            propertyMap = new HashMap();
        }
        List filterNodePathList = (ArrayList)propertyMap.get("FilterNodePathList");
        if(filterNodePathList == null) {
        	filterNodePathList = new ArrayList();
        }
        // A node path is listed once, however many of its columns are filtered.
        if(filterNodePathList != null && filterNodePathList.indexOf(nodePath) == -1){
        	filterNodePathList.add(nodePath);
        }
        propertyMap.put("FilterNodePathList", filterNodePathList);
        String absolutePath = "";
        // If the current path already contains '.<nodePath>', filters go under '<current>.Filter';
        // otherwise under '<current>.<nodePath>.Filter', so 'Inst' with 'rows' gives
        // 'Inst.rows.Filter'.
        if(nodePath != null && currentSubinstance.indexOf("."+nodePath)!= -1) {
	        absolutePath = currentSubinstance+"."+"Filter";
        }
        else {
	        absolutePath = currentSubinstance+"."+nodePath+"."+"Filter";
        }
        Map filterMap = (Map) sessionProperties.getSessionProperty(absolutePath);
        if (filterMap == null) {
            filterMap = new HashMap();
        }
        ArrayList filterList = new ArrayList();
        filterList.add(columnNo);
        filterList.add(filterNo);
        filterList.add(filterOperatorValue);
        filterList.add(filterOperandValue);
        // Keyed by column, so the session keeps one filter per column and a new filter on the same
        // column replaces it; the list holds column, filter number, operator and operand in that
        // order, which applyTableNodeFilters reads by index.
        filterMap.put(columnNo, filterList);
        sessionProperties.setSessionProperty(absolutePath,filterMap);
        sessionProperties.setSessionProperty(currentSubinstance,propertyMap);
        // The view's own list is updated as well, so the filter applies immediately and not only
        // on the next navigation.
        updateTableNodeFilter(view,nodePath,columnNo,filterNo,filterOperatorValue,filterOperandValue);
        // Marks the filtered table node as edited; this requires the view to hold an introspection
        // state.
        updateEditedInstanceNode(session, action,nodePath);
        return true;
    }
    /**
     * Re-applies the table node filters kept in the session properties for the given node paths to the view.
     */
    private void applyTableNodeFilters(final NdRmaSession session, final NdAction action, List filterNodePathList,String currentSubinstance) throws NdRmaServerException, NdRMAException {
       String nodePath = "";
       String categoryPath = "";
       String columnNo= "";
       String filterNo = "";
       String filterOperatorValue = "";
       String filterOperandValue = "";
       List filterValues = new ArrayList();
       Map filterMap = new HashMap();
       final NdRmaView view = editorUtils.getView(session, action);
       final NdRmaSessionProperties sessionProperties = session.getSessionProperties();
       if(filterNodePathList != null) {
	       for(int pathIndex = 0; pathIndex < filterNodePathList.size(); pathIndex++) {
	    	   nodePath = (String)filterNodePathList.get(pathIndex);
	    	   if(nodePath != null) {
	    		   categoryPath = "";
		    	   String absolutePath = "";
			       // Uses the same key rule as setTableNodeFilter, so the maps written there are
			       // found here.
			       if(nodePath != null && currentSubinstance.indexOf("."+nodePath)!= -1) {
				        absolutePath = currentSubinstance+"."+"Filter";
			       }
			       else {
				        absolutePath = currentSubinstance+"."+nodePath+"."+"Filter";
			       }
                   filterMap = ((Map) sessionProperties.getSessionProperty(absolutePath));
                   if(filterMap != null) {
                       for (Object o : filterMap.keySet()) {
                           String k = (String) o;
                           filterValues = (ArrayList) filterMap.get(k);
                           if(filterValues != null && filterValues.size() > 0 ) {
                               // Positions 0 to 3 are column, filter number, operator and operand,
                               // as setTableNodeFilter stored them.
                               columnNo = (String)filterValues.get(0);
                               filterNo = (String)filterValues.get(1);
                               filterOperatorValue = (String)filterValues.get(2);
                               filterOperandValue = (String)filterValues.get(3);
                               updateTableNodeFilter(view, nodePath, columnNo, filterNo, filterOperatorValue, filterOperandValue);
                           }
                       }
                   }
	    	   }
	       }
        }
    }
    /**
     * Adds or replaces a filter of a table node column in the view's custom properties.
     */
    private void updateTableNodeFilter(NdRmaView view, String nodePath, String cNo, String fNo, String operator, String operand) throws NdRmaServerException, NdRMAException {
        final Hashtable customProperties = view.getViewProperties().getCustomProperties();
        List tableNodeFilterList = (List) customProperties.get("TableNodeFilter");
        NdTableNodeFilterList nodeEntry = null;
        NdTableNodeFilterData filterEntry = null;
        boolean attProcessed = false;
        if(tableNodeFilterList != null){
	        for (int index = 0; index < tableNodeFilterList.size(); index++) {
	            nodeEntry = (NdTableNodeFilterList) tableNodeFilterList.get(index);
                // Finds the entry for this node path and column; its filter with the same number
                // is removed before the new one is appended, so each filter number appears once
                // per column.
                if (nodeEntry.getNodePath().equals(nodePath) && (nodeEntry.getColumnIndex() == Integer.parseInt(cNo))) {
	                 attProcessed = true;
	                 for(int flen = 0; flen < nodeEntry.getFilters().size();flen++){
	                	int fData = ((NdTableNodeFilterData)nodeEntry.getFilters().get(flen)).getFilterNo();
	                	if(fData == Integer.parseInt(fNo)) {
	                	   nodeEntry.getFilters().remove(flen);
	                	   break;
	                	}
	                }//filters for loop ends here
                    break;
	            }
	         }
	        // An existing column entry always receives the new filter, even when operator and
	        // operand are both empty.
	        if(attProcessed){
              filterEntry = new NdTableNodeFilterData( Integer.parseInt(fNo), operator, operand);
              nodeEntry.add(filterEntry);
            }
	        else {//new entry to be added
              nodeEntry = new NdTableNodeFilterList(Integer.parseInt(cNo), nodePath);
              filterEntry = new NdTableNodeFilterData(Integer.parseInt(fNo), operator, operand);
              // A new column entry is added only when the operator or operand is significant, so
              // clearing a filter on an unfiltered column adds nothing.
              if (NdRmaServiceSupport.isValueSignificant(operator) || NdRmaServiceSupport.isValueSignificant(operand)) {
                nodeEntry.add(filterEntry);
                tableNodeFilterList.add(nodeEntry);
              }
	        }
        }
        else {// list to be created
           List lst = new ArrayList();
           nodeEntry = new NdTableNodeFilterList(Integer.parseInt(cNo), nodePath);
           filterEntry = new NdTableNodeFilterData(Integer.parseInt(fNo), operator, operand);
           if (NdRmaServiceSupport.isValueSignificant(operator) || NdRmaServiceSupport.isValueSignificant(operand)) {
               nodeEntry.add(filterEntry);
               lst.add(nodeEntry);
           }
           // The new list is stored in the view even when it stays empty.
           customProperties.put("TableNodeFilter",lst);
       }
    }

    /**
     * Checks-out the instance if it is implicitly versioned.
     * It also handles errors - if any.
     * It opens the instance to edit.
     */
    protected boolean editInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
        final NdRmaView view = editorUtils.getView(session, action);
        final NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        editorUtils.assertTipEntry(rmaEntry);
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        setSubInstanceUidPath(session, action, rmaEntry);
        // The implicit check-out happens before the lock and editing checks below; it is audited
        // with the tip version id and, with LCM enabled, reported under the root path plus
        // sub-instance path for a separate file.
        if (implicitlyVersioned && NdRmaSessionSupport.canBeCheckedOutByThisUser(rmaEntry)) {
            NdRmaSessionSupport.handleImplicitCheckOut(rmaEntry);
            NdAuditVersioningTO auditToObject = new NdAuditVersioningTO();
            auditToObject.setInstanceName(rmaEntry.getDisplayName());
            auditToObject.setInstancePath(rmaEntry.getLocation().toString());
            String explicitVerId = NdLcmUtils.getTipVersionId(rmaEntry);
            boolean isSeparateFile = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry);
            auditToObject.setCurrentVersionId(explicitVerId);
            auditToObject.setSubInstance(isSeparateFile);
            if (isLCMEnabled(session,rmaEntry)) {
                String instancePath = "";
                //In case of a separate file the instancePath is the root instance path plus the subInstancePath
                if (isSeparateFile) {
                    String subInstancePath = ((NdRmaFile) rmaEntry).getSubInstancePath();
                    String rootInstancePath = ((NdRmaFile) rmaEntry).getRootInstanceFile().getLocation().toString();
                    instancePath = rootInstancePath + "." + subInstancePath;
                }else
                {
                    instancePath = rmaEntry.getLocation().toString();
                }
                NdLcmHelper.handleCheckOut(session, instancePath, explicitVerId, isSeparateFile);
            }
            auditToObject.setSuccess(true);
            NdAuditHelper.handleVersioningOperation(session, NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditToObject);
            view.refresh();
        }
        // A versioned repository needs the versioning lock; without it ERR_0X04_001 is reported,
        // the view keeps its read-only state, and true is returned.
        if (editorUtils.isVersionedRepository(rmaEntry) && !editorUtils.hasVersioningLock(rmaEntry, action)) {
            action.addResponseException(new NdRMAException(NdStrings.getString("VersioningLock.NotAvailable")), "ERR_0X04_001");
            return true;
        }

        // Synchronized on the session so the check for another editing view and the switch to
        // editable happen together for requests of the same session.
        synchronized(session) { 
            if (NdRmaViewSupport.isViewEntryCurrentlyEditableInOtherView(view)) {
                action.addResponseException(new NdRMAException(NdStrings.getString("EditingLock.NotAvailable")), "ERR_0X02_002");
                return true;
            }
            view.getViewProperties().setReadOnly(false);            
        }        
        
        // RMA for DAaS: Check and handle errors if the Project Deployment Information Template Instance is opened.
        if (session.getSessionProperties().isDaaSEnabled() && rmaEntry instanceof NdRmaInstanceFile && rmaEntry.getLocation().toString().endsWith("Project Deployment Information Template Instance")) {     
            // With DaaS enabled, opening the deployment information instance validates it in full
            // and reports its errors.
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
            instance.validate();
            editorUtils.checkAndHandleErrors(instance, action);
        }
        // linking errors are only handled when IgnoreLinkingErrorsParam is not given.
        if (editorUtils.getParameter("IgnoreLinkingErrorsParam", action) == null) {
            return editorUtils.handleLinkingErrors(view, action);
        } else
            return true;
    }

    /**
     * Saves an instance in the EditorService.
     * <p/>
     * If the instance is implicitly versioned, then perform
     * checkin, and checkout again unless the view is being closed.
     * <p/>
     * If the instance is not modified and not implicitly versioned,
     * only its errors are cleared.
     * <p/>
     * Also deals with validation errors and handles errors properly.
     *
     * @return whether the view stays open
     */
    protected boolean saveInstance(final NdRmaSession session, final NdAction action) throws NdRmaServerException, NdRMAException {
       NdRmaSearchHelper searchObject = new NdRmaSearchHelper(session);
       NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
       final NdRmaView view = editorUtils.getView(session, action);
       final NdRmaViewProperties props = view.getViewProperties();
       final NdRmaEditableFile file = NdRmaSessionSupport.getEntryAsEditableFile(rmaEntry);
       boolean implicitlyVersioned = props.isImplicitlyVersioned();
       // Drops the cached table row of the view's node when the entry is modified, before the save
       // changes it.
       clearCachedTableRowNode(session, action);
        String toolbarAction = editorUtils.getParameter("edit_toolbar_action",action);
        String introspection = editorUtils.getParameter("REQUEST_INTROSPECTION",action);
        boolean viewOpen = true;
        // REQUEST_INTROSPECTION set to 'false' makes the method return false unless saveOnCancel
        // or a defined source below sets viewOpen back to true.
        if (introspection != null && introspection.equals("false")) {
            viewOpen = false;
        }

        // If not modified then don't save or check in.
        // Just clear editing and validation errors.
        if (!file.isModified() && !implicitlyVersioned) {
            final NdRmaInstance instance = file.getInstance();
            instance.clearEditingErrors();
            instance.clearValidationErrors();
        } else {

            // Computed before saving, because openSeparateSubinstanceView later reads and changes
            // the view's node position.
            final boolean sourceDefinedForView = isSourceDefinedForView(view);

            boolean readOnly = props.isReadOnly();
            String saveOnCancelVal = editorUtils.getParameter("SaveOnCancelEdit", action);
            boolean saveOnCancel = ((saveOnCancelVal != null) && saveOnCancelVal.equals("true"));

            // Checkin for implicitly versioned instance.
            if (implicitlyVersioned) {
                String version = "";
                String comment = editorUtils.getParameter("CommentParam", action);
                if (comment == null) {
                    comment = "";
                }
                // if the instance can be checked out by this user
                if(NdRmaSessionSupport.canBeCheckedOutByThisUser(file)){
                    // Check out the instance, so that it can be saved.
                    NdRmaSessionSupport.handleImplicitCheckOut(file);
                }
                // The file is saved and its location reported to the search index before any
                // check-in.
                file.save();
                searchObject.handleSave(file.getLocation().toString());

                // A business-user project that is not yet checked in is checked in as a whole
                // project instead of checking in the entry, and the entry is then reloaded.
                boolean shouldCheckInProject = false;
                if (!getProjectCommandSupport().isProjectCheckedIn(session)) {
                    // check if it is business user project
                    if(NdProjectCreationHandler.isBusinessUserProject(session.getProject())) {
                        shouldCheckInProject = true;
                    }
                }
                if(shouldCheckInProject) {
                    // check in project.
                    getProjectCommandSupport().checkInProject(session, action, comment);
                    NdRmaSessionSupport.reload(rmaEntry);
                }
                else {
                    // perform checkin and continue with the returned entry
                    version = rmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
                    rmaEntry = NdRmaSessionSupport.handleImplicitCheckIn(rmaEntry, comment);
                    searchObject.handleCheckIn(rmaEntry.getLocation().toString(), false);
                }
                // reset view entry.
                view.setViewEntry(rmaEntry);
                view.refresh();
                // With DMP enabled the change log of this save is computed against the old version
                // and kept in changeLogPayload for getChangelogPayload.
                if(NdDMPUtil.isDMPEnabled()){
                    NdQueryHelper queryHelper = new NdQueryHelper(session);
                    queryHelper.executeCompareAndLogChangesTask(rmaEntry,version,comment,view.getViewId());
                    changeLogPayload = queryHelper.getChangeLogPayLoad();
                }
                // The entry is checked out again so editing can continue, except when the toolbar
                // closes the instance, the save came from a cancel, a source is defined for the
                // view, or BKM hosting is enabled.
                if(!"IEF_CONST_OP_InstanceClose".equals(toolbarAction) && saveOnCancel == false && !sourceDefinedForView && !session.getSessionProperties().isBKMHostEnabled()){
                     NdRmaSessionSupport.handleImplicitCheckOut(rmaEntry);
                }
                view.refresh();
                // With BKM hosting no new check-out was taken above, and the view is left
                // read-only.
                if(!session.getSessionProperties().isBKMHostEnabled()){
                    props.setReadOnly(false);
                }else {
                    props.setReadOnly(true);
                }
            } else {
                // not implicitly versioned: just save.
                file.save();
                searchObject.handleSave(file.getLocation().toString());
            }

            // If saveOnCancel is set to true, the view is made read-only.
            // If source is defined for the view, the view returned by openSeparateSubinstanceView
            // takes the read-only state and its parent view is made read-only.
            if (saveOnCancel) {
                props.setReadOnly(true);
                readOnly = true;
                viewOpen = true;
            }
            // A node with a defined source opens its separate file in a child view; in an
            // implicitly versioned view the child keeps the read-only state read earlier and the
            // parent becomes read-only.
            if (sourceDefinedForView) {
                NdRmaView newView = openSeparateSubinstanceView(view);
                if (implicitlyVersioned) {
                    newView.getViewProperties().setReadOnly(readOnly);
                    newView.getParentView().getViewProperties().setReadOnly(true);
                }
                viewOpen = true;
            }

            NdRmaInstance instance = file.getInstance();
            instance.clearEditingErrors();
            instance.clearValidationErrors();
            // After a save the old errors are cleared and the instance is validated with
            // validate(3) before validation errors are reported.
            instance.validate(3);
            editorUtils.handleValidationErrors(instance, action);
            
        }
        // the view does not stay open on the close action
       if("IEF_CONST_OP_InstanceClose".equals(toolbarAction))
           viewOpen = false;
        // True keeps the view open; the close action above always forces false.
        return viewOpen;
   }
    
    /**
     * Replies with the payload kept by the last save or check-in on this object, wrapped as
     * <results><data>CDATA</data></results>; the payload is not cleared, so repeated calls return
     * the same text.
     */
    protected boolean getChangelogPayload(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException{
        Document doc =_getPayloadData(changeLogPayload,action);
        if(doc!=null){
            action.setResponseData(doc.getDocumentElement());
        }
        return false;
    }

    /**
     * Sets the response data itself and also returns the document, so getChangelogPayload sets the
     * same root element a second time.
     */
    protected Document _getPayloadData(String data,NdAction action) throws NdRmaServerException{
        Document xmlDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
        Element elm1= xmlDocument.createElement("data");
        Element elm2 = xmlDocument.createElement("results");
        elm1.appendChild(xmlDocument.createCDATASection(data));
        elm2.appendChild(elm1);
        xmlDocument.appendChild(elm2);
        action.setResponseData(elm2);
        return xmlDocument;
        
    }


	/**
	 * Checks in the edited instance, or a stored separately sub instance.
	 * 
	 * @param session
	 *            RMA session.
	 * @param action
	 *            Action.
	 * @return a boolean flag.
	 * @throws NdRmaServerException
	 *             In case of server exception.
	 * @throws NdRMAException
	 *             If a lookup or versioning operation fails.
	 */
	protected boolean checkInInstance(NdRmaSession session, NdAction action)
			throws NdRmaServerException, NdRMAException {
		NdRmaSearchHelper searchHandler = new NdRmaSearchHelper(session);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);

		String comments = editorUtils.getParameter(
				"CommentParam", action); //$NON-NLS-1$

		if (comments == null) {
			comments = ""; //$NON-NLS-1$
		}
		boolean alreadyCheckedOut = false;
		// Without both stored-separately parameters the view's entry, through its tip, is checked
		// in; when either one is present the else branch checks in the separate file of the
		// sub-instance that both name.
		if (editorUtils
				.getParameter(
						"StoredSeparatelyNodePathParam", //$NON-NLS-1$
						action) == null
				&& editorUtils
						.getParameter(
								"StoredSeparatelySectionNameParam", //$NON-NLS-1$
								action) == null) {

			editorUtils.assertTipEntry(entry);

			// Reloads the tip so the check-in works on the latest state of the entry.
			NdRmaEntry tipEntry = editorUtils.getTipRmaEntry(entry);

			// instanceVersionIds maps '<root location>.<sub uid path>' to tip version ids for a
			// single batch LCM update after the check-in, and lockedInstances holds the same
			// files' locations for the search index.
			Map<String, String> instanceVersionIds = new HashMap<String, String>();
			Set<String> lockedInstances = new HashSet<String>();
			NdAuditVersioningTO auditVersioningTO = new NdAuditVersioningTO();
			auditVersioningTO.setInstanceName(tipEntry.getDisplayName());
			auditVersioningTO.setInstancePath(tipEntry.getLocation().toString());
			setSubInstanceUidPath(session, action, tipEntry);

			// If this user cannot check the tip in, a failed audit entry is logged and the shared
			// failure path at the end cancels editing.
			if (NdRmaSessionSupport.canBeCheckedInByThisUser(tipEntry)) {

				try {
					boolean parentSaved = false;

					// Get current view.

					NdRmaView view = editorUtils.getView(session, action);

					// Save the parent entry first (if any) to register the child
					// versions in the parent.

					NdRmaEntry parentEntry = null;
					// For a child view the parent is saved first, but only when either entry was
					// created locally and this user may check the parent in.
					if (view.isChildView()) {
						parentEntry = view.getParentView().getViewEntry();

						boolean instanceCreatedLocally = NdRmaSessionSupport
								.isLocallyCreatedByThisUser(tipEntry);
						boolean parentCreatedLocally = NdRmaSessionSupport
								.isLocallyCreatedByThisUser(parentEntry);

						if ((parentCreatedLocally || instanceCreatedLocally)
								&& NdRmaSessionSupport
										.canBeCheckedInByThisUser(parentEntry)) {
							editorUtils.saveIfModified(parentEntry);
							parentSaved = true;
						}
					}

					// Read before saving and checking in, since it depends on the view's current
					// node position.
					boolean openSeparateSubInstView = isSourceDefinedForView(view);

					String checkInSubInstances = editorUtils
							.getParameter("SubInstancesParam", //$NON-NLS-1$
									action);

					// Save the instance.
					editorUtils.saveIfModified(tipEntry);

					if (isLCMEnabled(session, tipEntry)) {

						// LCM is enabled, therefore the tip versions of the
						// loaded sub instances are collected for the batch
						// update after the check in.
						NdRmaInstance impl = null;

						// get the root instance
						String path = tipEntry.getLocation().toString();

						// The root instance is the parent view's entry when there is one,
						// otherwise the separate file's root file; for an ordinary entry it is the
						// entry itself.
						if (tipEntry instanceof NdRmaStoredSeparatelyFile) {
							if (parentEntry != null) {
								impl = NdRmaSessionSupport
										.getEntryAsInstance(parentEntry);
							} else {

								impl = NdRmaSessionSupport
										.getEntryAsInstance(((NdRmaStoredSeparatelyFile) tipEntry)
												.getRootInstanceFile());
							}
						} else {
							impl = NdRmaSessionSupport.getEntryAsInstance(tipEntry);
						}

						NdRmaFile[] loadedSubInstFiles = NdRmaSessionSupport
								.getSubInstanceStoredSeparatelyFiles(impl);

						if (loadedSubInstFiles != null
								&& loadedSubInstFiles.length > 0) {
							// A loaded sub-instance joins the batch when it was created locally by
							// this user, or when SubInstancesParam is true and this user may check
							// it in, and in both cases only when it is not the entry being checked
							// in.
							for (int sifCnt = 0; sifCnt < loadedSubInstFiles.length; sifCnt++) {
								// check if sub instance belongs to other
								// users...if so don't check in.
								if (((checkInSubInstances != null
										&& (Boolean.valueOf(checkInSubInstances)) && NdRmaSessionSupport
											.canBeCheckedInByThisUser(loadedSubInstFiles[sifCnt])) || (NdRmaSessionSupport
										.isLocallyCreatedByThisUser(loadedSubInstFiles[sifCnt])))
										&& !loadedSubInstFiles[sifCnt]
												.getLocation().toString()
												.equals(path)) {

									String subUIDPath = loadedSubInstFiles[sifCnt]
											.getSubInstancePath();

									// Get the root instance
									String rootInstanceName = loadedSubInstFiles[sifCnt]
											.getRootInstanceFile()
											.getLocation().toString();

									String versionId = NdLcmUtils
											.getTipVersionId(loadedSubInstFiles[sifCnt]);

									instanceVersionIds
											.put(rootInstanceName + "." //$NON-NLS-1$
													+ subUIDPath, versionId);

									lockedInstances.add(loadedSubInstFiles[sifCnt]
											.getLocation().toString());

								}
							}
						}
					}

					// Check-in the entry.

					String oldWorkingVersionId = tipEntry.getVersioningInfo()
							.getVersioningStatusInfo().getWorkingVersionId();
					// In case of check in, remove the corresponding table row
					// node from the cache as well.
					removeCachedSubInstanceRows(tipEntry);
					// A business-user project that is not checked in is checked in as a whole, as
					// in saveInstance, and the tip is then reloaded instead of being replaced.
					boolean bupCheckIn = false;
					if (!getProjectCommandSupport()
							.isProjectCheckedIn(session)) {
						if (NdProjectCreationHandler
								.isBusinessUserProject(session.getProject())) {
							bupCheckIn = true;
						}
					}

					if (bupCheckIn) {
						getProjectCommandSupport().checkInProject(session,
								action, comments);
						NdRmaSessionSupport.reload(tipEntry);
					} else {
						tipEntry = tipEntry.getVersioningOperations().checkIn(
								comments);
					}

					String currentVersionId;

					String subInstancePath = ""; //$NON-NLS-1$
					String rootInstanceName = ""; //$NON-NLS-1$
					boolean isSubInstance = NdRmaSessionSupport
							.isInstanceStoredSeparatelyFile(tipEntry);

					if (isSubInstance) {
						subInstancePath = ((NdRmaFile) tipEntry)
								.getSubInstancePath();
						// Get the root instance
						rootInstanceName = ((NdRmaFile) tipEntry)
								.getRootInstanceFile().getLocation().toString();
					} else {
						rootInstanceName = tipEntry.getLocation().toString();
					}

					// If the tip version equals the working version from before, the check-in is
					// treated as failed unless the repository versioning type is 3; with '4'
					// before and '4' after, CheckInFailed is raised, or CheckInFailedLockReleased
					// when this user no longer holds the check-out.
					currentVersionId = NdLcmUtils.getTipVersionId(tipEntry);

					// check if the checkin actually happened....else log an
					// error
					if (oldWorkingVersionId != null
							&& currentVersionId.equals(oldWorkingVersionId)
							&& session.getRepository()
									.getRepositoryVersioningType() != 3) {
						throw new NdRMAException(
								(isLockReleased(tipEntry)) ? NdStrings
										.getString("CheckInFailedLockReleased") //$NON-NLS-1$
										: NdStrings.getString("CheckInFailed")); //$NON-NLS-1$

					}

					boolean deleteFlg = NdRmaSessionSupport.isDeleted(tipEntry);

					searchHandler.handleCheckIn(tipEntry.getLocation().toString(),
							deleteFlg);

					boolean authorizationEnabled = session
							.getSessionProperties().isAuthorizationEnabled();

					// LCM and audit run when LCM or authorization is enabled; query and filter
					// instances skip the LCM call but are still audited.
					if (isLCMEnabled(session, null) || authorizationEnabled) {
						if (!(NdRmaSessionSupport.isQueryInstance(tipEntry) || NdRmaSessionSupport
								.isFilterInstance(tipEntry))) {
							NdLcmHelper.handleCheckIn(session, rootInstanceName
									+ ((isSubInstance) ? "." + subInstancePath //$NON-NLS-1$
											: ""), currentVersionId, deleteFlg, //$NON-NLS-1$
									isSubInstance);
						}
						// The old name stored by updateField is logged and removed here, so it
						// appears on a single check-in only.
						synchronized (nameCache) {
							auditVersioningTO.setOldInstanceName(nameCache
									.get(tipEntry.getLocation().toString()));
							nameCache.remove(tipEntry.getLocation().toString());
						}
						auditVersioningTO.setInstanceName(tipEntry
								.getDisplayName());
						auditVersioningTO.setInstancePath(rootInstanceName
								+ ((isSubInstance) ? "." + subInstancePath //$NON-NLS-1$
										: "")); //$NON-NLS-1$
						auditVersioningTO.setOldVersionId(oldWorkingVersionId);
						auditVersioningTO.setCurrentVersionId(currentVersionId);
						auditVersioningTO.setSubInstance(isSubInstance);
						auditVersioningTO.setSuccess(true);
						auditVersioningTO.setDeleted(deleteFlg);
						auditVersioningTO.setCommandComments(comments);
						NdAuditHelper
								.handleVersioningOperation(
										session,
										NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
										auditVersioningTO);
					}
					
					// A change log on check-in needs DMP enabled and the DMP property
					// nd.rulesFiredInfoEnabled set to true; it compares the originally requested
					// entry against its old working version.
					if (NdDMPUtil.isDmpEnabled() && Boolean.TRUE.toString()
							.equalsIgnoreCase(NdDMPUtil.getProperty(
									"nd.rulesFiredInfoEnabled"))){ //$NON-NLS-1$
						// compare and find changes
						NdQueryHelper queryHelper = new NdQueryHelper(session);
						queryHelper.executeCompareAndLogChangesTask(entry, oldWorkingVersionId,
								comments, view.getViewId());
						changeLogPayload = queryHelper.getChangeLogPayLoad();
					}

					// Replace the view entry and refresh the parent.

					view.setViewEntry(tipEntry);

					// A parent saved earlier is refreshed and set read-only.
					if (parentSaved) {
						NdRmaView viewsParent = view.getParentView();
						viewsParent.refresh();
						viewsParent.getViewProperties().setReadOnly(true);
					}

					// Remove the entry info from the clipboard cache.

					removeClipboardNode(session, null);

					// With SubInstancesParam true, each separate sub-instance file listed for
					// check-in is saved, checked in with the same comment and audited; a deleted
					// file is audited with an empty current version id.
					if (checkInSubInstances != null
							&& Boolean.valueOf(checkInSubInstances)) {
						NdRmaInstance instanceImpl = null;
						// get the root instance
						if (tipEntry instanceof NdRmaStoredSeparatelyFile) {
							instanceImpl = ((NdRmaStoredSeparatelyFile) tipEntry)
									.getRootInstanceFile().getInstance();
						} else {
							instanceImpl = NdRmaSessionSupport
									.getEntryAsInstance(tipEntry);
						}

						NdRmaFile[] subInstEntries = NdRmaSessionSupport
								.getSubInstanceStoredSeparatelyFilesForCheckIn(instanceImpl);
						if (NdRmaServiceSupport.isArraySignificant(subInstEntries)) {

							for (int subEntCnt = 0; subEntCnt < subInstEntries.length; subEntCnt++) {

								NdRmaFile subInstFile = subInstEntries[subEntCnt];

								auditVersioningTO.setInstanceName(subInstFile
										.getDisplayName());
								auditVersioningTO.setInstancePath(subInstFile
										.getLocation().toString());

								oldWorkingVersionId = subInstFile
										.getVersioningInfo()
										.getVersioningStatusInfo()
										.getWorkingVersionId();
								editorUtils.saveIfModified(subInstFile);
								subInstEntries[subEntCnt] = (NdRmaFile) subInstFile
										.getVersioningOperations()
										.checkIn(comments);

								deleteFlg = NdRmaSessionSupport
										.isDeleted(subInstFile);
								currentVersionId = ""; //$NON-NLS-1$
								if (!deleteFlg) {
									currentVersionId = subInstFile
											.getVersioningInfo()
											.getVersioningStatusInfo()
											.getWorkingVersionId();
								}
								auditVersioningTO
										.setOldVersionId(oldWorkingVersionId);
								auditVersioningTO
										.setCurrentVersionId(currentVersionId);
								auditVersioningTO.setSubInstance(true);
								auditVersioningTO.setSuccess(true);
								auditVersioningTO.setDeleted(deleteFlg);
								auditVersioningTO
										.setCommandComments(comments);
								NdAuditHelper
										.handleVersioningOperation(
												session,
												NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
												auditVersioningTO);
							}

						}

					}

					// do the entire batch update

					if (instanceVersionIds.entrySet().size() > 0) {

						// Batch step: every collected location is reported to the search index
						// with the delete flag of the main entry, then LCM receives the whole id
						// map in one call.
						NdRmaEntry rmaEntry = tipEntry;

						boolean deleteFlag = NdRmaSessionSupport
								.isDeleted(rmaEntry);

						for (String updatedEntityLocation : lockedInstances) {

							searchHandler.handleCheckIn(
									updatedEntityLocation, deleteFlag);
						}

						NdLcmHelper.handleCheckIn(session, instanceVersionIds,
								true, deleteFlag);
					}

					// Refresh current view, set the view to read only and open
					// the required view
					view.refresh();
					// After a successful check-in the view is read-only; a node with a defined
					// source opens its file in a child view.
					view.getViewProperties().setReadOnly(true);
					if (openSeparateSubInstView) {
						openSeparateSubinstanceView(view);
					}

				} catch (NdRMAException e4) {

					// Any repository failure in the check-in path is returned as ERR_0X04 with
					// status 'error', audited, and followed by a cancel of editing and an entry
					// update whose own failures are ignored; true is still returned.
					action.addResponseException(e4, "ERR_0X04"); //$NON-NLS-1$
					auditVersioningTO.setSuccess(false);
					auditVersioningTO.setFailureReason(e4.getMessage());
					NdAuditHelper
							.handleVersioningOperation(
									session,
									NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
									auditVersioningTO);
					action.setResponseStatus("error");//$NON-NLS-1$

					// On error, cancel the editing and update the entry.

					try {
						cancelEditInstance(session, action);

						NdPromProject project = ((NdRmaProjectImpl) session
								.getProject()).getPromProject();

						NdRmaServiceSupport.updateEntry(entry.getLocation(),
								project.getRomConnectionContext(), false);

					} catch (Exception ex) {
						// ignored
					}

					return true;
				}
			} else {
				auditVersioningTO.setSuccess(false);
				auditVersioningTO.setFailureReason(NdStrings
						.getString("InstanceAlreadyCheckedOut")); //$NON-NLS-1$
				NdAuditHelper.handleVersioningOperation(session,
						NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
						auditVersioningTO);
				alreadyCheckedOut = true;
			}

		}

		// New handling of stored separately controls.

		else {

			// Sub-instance check-in: the node's uid path and section come from mandatory
			// parameters, and the node's separately stored file is what gets checked in.
			String instUidPath = editorUtils
					.getMandatoryParameter(
							"StoredSeparatelyNodePathParam", //$NON-NLS-1$
							action);

			String tableName = editorUtils
					.getMandatoryParameter(
							"StoredSeparatelySectionNameParam", //$NON-NLS-1$
							action);

			NdInstanceElementNode ien = NdRmaSessionSupport.getEntryAsInstance(
					entry).lookupInstanceElementNode(tableName, instUidPath,
					false);

			NdAuditVersioningTO auditVersioningTO = new NdAuditVersioningTO();
			auditVersioningTO.setSubInstance(true);

			// The uid path is recorded in the view before the lookup, so it is set even when the
			// lookup fails.
			putViewCustomProperty(session, action, "subInstanceUidPath", instUidPath); //$NON-NLS-1$

			// A missing node is audited as a failure before the lookup error is rethrown.
			if (ien == null) {
				try {
					// No subinstance by this UID path found in this table.
					editorUtils.handleLookupFailure(instUidPath);
				} catch (NdRMAException e) {
					auditVersioningTO.setSuccess(false);
					auditVersioningTO.setFailureReason(e.getMessage());
					NdAuditHelper
							.handleVersioningOperation(
									session,
									NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
									auditVersioningTO);
					throw e;
				}
			}

			NdAbstractInstanceNode node = (NdAbstractInstanceNode) ien;
			NdRmaEntry subInstanceEntry = node
					.getInstanceStoredSeparatelyFile();
			auditVersioningTO.setInstanceName(subInstanceEntry.getDisplayName());
			auditVersioningTO.setInstancePath(subInstanceEntry.getLocation()
					.toString());

			// Check in the sub instance if this user may do so.

			if (NdRmaSessionSupport.canBeCheckedInByThisUser(subInstanceEntry)) {
				editorUtils.saveIfModified(subInstanceEntry);

				String oldWorkingVersionId = subInstanceEntry
						.getVersioningInfo().getVersioningStatusInfo()
						.getWorkingVersionId();
				// In case of check in, remove the corresponding table row node
				// from the cache as well.
				removeCachedSubInstanceRows(subInstanceEntry);
				boolean bupCheckIn = false;
				if (!getProjectCommandSupport().isProjectCheckedIn(session)) {
					if (NdProjectCreationHandler.isBusinessUserProject(session
							.getProject())) {
						bupCheckIn = true;
					}
				}
				if (bupCheckIn) {
					getProjectCommandSupport().checkInProject(session, action,
							comments);
					NdRmaSessionSupport.reload(subInstanceEntry);
				} else {
					subInstanceEntry = subInstanceEntry
							.getVersioningOperations().checkIn(
									comments);
				}

				removeClipboardNode(session, ien);

				NdRmaView view = editorUtils.getView(session, action);
				boolean locallyCheckedOutByThisUser = NdRmaSessionSupport
						.isLocallyCheckedOutByThisUser(entry);
				// Read-only is applied to a root view, or to the parent of a child view, only when
				// this user no longer holds a local check-out of the main entry.
				if (!view.isChildView()) {
					if (!locallyCheckedOutByThisUser) {
						view.getViewProperties().setReadOnly(true);
					}
				} else {
					NdRmaView parentView = view.getParentView();
					if (parentView != null) {
						if (!locallyCheckedOutByThisUser) {
							parentView.getViewProperties().setReadOnly(true);
						}
					}
				}

				String currentVersionId;
				// The LCM path names the sub-instance under its root, e.g. 'Inst' and 'rows.r1'
				// give 'Inst.rows.r1'.
				String path = entry.getLocation().toString() + "." //$NON-NLS-1$
						+ instUidPath;

				currentVersionId = NdLcmUtils
						.getTipVersionId(subInstanceEntry);

				boolean deleteFlg = NdRmaSessionSupport
						.isDeleted(subInstanceEntry);
				searchHandler.handleCheckIn(subInstanceEntry.getLocation()
						.toString(), deleteFlg);

				if (!(NdRmaSessionSupport.isQueryInstance(entry) || NdRmaSessionSupport
						.isFilterInstance(entry))) {
					NdLcmHelper.handleCheckIn(session, path, currentVersionId,
							deleteFlg, true);
				}
				String newWorkingVersionId = ""; //$NON-NLS-1$
				if (!deleteFlg) {
					newWorkingVersionId = subInstanceEntry.getVersioningInfo()
							.getVersioningStatusInfo().getWorkingVersionId();
				}
				auditVersioningTO.setOldVersionId(oldWorkingVersionId);
				auditVersioningTO.setCurrentVersionId(newWorkingVersionId);
				auditVersioningTO.setSuccess(true);
				auditVersioningTO.setDeleted(deleteFlg);
				auditVersioningTO.setCommandComments(comments);
				
				// In this branch the change log needs only DMP enabled, without the
				// nd.rulesFiredInfoEnabled property.
				if (NdDMPUtil.isDmpEnabled()){
					// compare and find changes
					NdQueryHelper queryHelper = new NdQueryHelper(session);
					queryHelper.executeCompareAndLogChangesTask(entry, oldWorkingVersionId,
							comments, view.getViewId());
					changeLogPayload = queryHelper.getChangeLogPayLoad();
				}
				
				
			} else {
				// This branch logs no audit entry itself; the single call below records either
				// outcome.
				auditVersioningTO.setSuccess(false);
				auditVersioningTO.setFailureReason(NdStrings
						.getString("CheckInFailed")); //$NON-NLS-1$
				alreadyCheckedOut = true;
			}
			NdAuditHelper
					.handleVersioningOperation(
							session,
							NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN,
							auditVersioningTO);
		}

		// Shared failure path for both branches when this user could not check in: the error is
		// reported, status set to 'error', editing cancelled and the entry updated, with failures
		// of that cleanup ignored.
		if (alreadyCheckedOut) {
			// Report the error and cancel the editing.
			action.addResponseException(new NdRMAException(NdStrings
					.getString("InstanceAlreadyCheckedOut")), "ERR_0X04"); //$NON-NLS-1$ //$NON-NLS-2$
			action.setResponseStatus("error");//$NON-NLS-1$
			try {
				cancelEditInstance(session, action);
				// handle the search table update

				NdPromProject project = ((NdRmaProjectImpl) session.getProject())
						.getPromProject();

				NdRmaServiceSupport.updateEntry(entry.getLocation(),
						project.getRomConnectionContext(), false);
			} catch (Exception ex) {
				// ignored
			}
		}
		// True in every outcome that is not thrown, including the reported failures above.
		return true;
	}

	/**
	 * Returns true, if a lock has been released for this instance, otherwise
	 * returns false.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @return true, if a lock has been released for this instance, otherwise
	 *         returns false.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private boolean isLockReleased(NdRmaEntry entry) throws NdRMAException {
		// True once this user no longer holds a local check-out of the entry.
		return !NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry);
	}

	/**
	 * Returns the sub instance stored separately files to be checked in.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @return the sub instance stored separately files to be checked in.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private NdRmaFile[] getSubInstanceFilesForCheckIn(NdRmaEntry entry)
			throws NdRMAException {
		// For a separate file the list comes from its root instance; otherwise from the entry's
		// own instance.
		NdRmaInstance instanceImpl = null;
		if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {
			instanceImpl = NdRmaSessionSupport
					.getEntryAsInstance(((NdRmaFile) entry)
							.getRootInstanceFile());
		} else {
			instanceImpl = NdRmaSessionSupport.getEntryAsInstance(entry);
		}
		NdRmaFile[] subInstEntries = NdRmaSessionSupport
				.getSubInstanceStoredSeparatelyFilesForCheckIn(instanceImpl);
		return subInstEntries;
	}

	/**
	 * Removes from the cache the corresponding table row node.
	 * 
	 * @param entry
	 *            Instance entry.
	 * @throws NdRMAException
	 *             NdRMA API exception.
	 */
	private void removeCachedSubInstanceRows(NdRmaEntry entry)
			throws NdRMAException {
		// Each file's cached table row is removed under its root instance file and sub-instance
		// path.
		NdRmaFile[] subInstEntries = getSubInstanceFilesForCheckIn(entry);
		if (NdRmaServiceSupport.isArraySignificant(subInstEntries)) {
			for (int subEntCnt = 0; subEntCnt < subInstEntries.length; subEntCnt++) {
				NdRmaFile instFile = subInstEntries[subEntCnt];
				String subInstPath = instFile
						.getSubInstancePath();
				NdRmaServiceSupport.removeCachedTableRowNode(
						instFile.getRootInstanceFile(),
						subInstPath);
			}
		}
	}

    /**
     * Cancels this user's check-out of the view's entry, or, with the stored-separately
     * parameters, of a sub-instance's separate file. A successful cancel updates the search table,
     * LCM, favorites when the display name changed, and the audit log; for the main entry the view
     * is refreshed, made read-only, and moved off a node that no longer exists. When this user
     * holds no check-out, a failure is audited and CancelCheckOutFailed is reported as ERR_0X04.
     * Returns true.
     */
    protected boolean cancelInstanceCheckOut(NdRmaSession session, NdAction action)
    throws NdRMAException, NdRmaServerException
    {
        NdRmaSearchHelper rmaSearchHelper = new NdRmaSearchHelper(session);
        // get the entry to work on
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        boolean exceptionOccured = false;

        if ((editorUtils.getParameter("StoredSeparatelyNodePathParam", action)==null)
                && (editorUtils.getParameter("StoredSeparatelySectionNameParam", action)==null)) {
            // assert that the retrieved entry is TIP
            editorUtils.assertTipEntry( rmaEntry );
            // refetch entry, in order to be sure that we work with latest version
            NdRmaEntry tipRmaEntry = editorUtils.getTipRmaEntry(rmaEntry);            
            // Records the uid path of the sub-instance in the view before cancelling.
            setSubInstanceUidPath(session, action, tipRmaEntry);
            
            // get version id
            String currentVersion = tipRmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
            boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(tipRmaEntry);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(tipRmaEntry.getDisplayName());
            auditTO.setInstancePath(tipRmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(isSubInstanceStoredSeparately);
            auditTO.setDeleted(NdRmaSessionSupport.isDeleted(tipRmaEntry));

            // check check-out status of the document
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(tipRmaEntry) ) {
                tipRmaEntry.getLocation().toString();
                String resourcePath = "";
                // The LCM resource path of a separate file is '<root location>.<sub-instance
                // path>'; any other entry uses its own location.
                if (isSubInstanceStoredSeparately) {
                    String subInstancePath = ((NdRmaFile)tipRmaEntry).getSubInstancePath();                                                
                    String resourcePathRoot = ((NdRmaFile)tipRmaEntry).getRootInstanceFile().getLocation().toString();
                    resourcePath = resourcePathRoot + "." + subInstancePath;
                } else {
                    resourcePath = tipRmaEntry.getLocation().toString();
                }
                // remove entry from informed Tips table
                rmaSearchHelper.handleCancelCheckOut(tipRmaEntry.getLocation().toString());
                
                // if LCM is enabled, cancel the check-out there too
                if (isLCMEnabled(session, tipRmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, resourcePath, NdRmaSessionSupport.isDeleted(tipRmaEntry),
                            currentVersion);
                }
                
                // The display name is compared across the cancel; a change is passed to favorites
                // as a rename.
                String oldDisplayName = tipRmaEntry.getDisplayName();
                // do the cancel check-out
                tipRmaEntry.getVersioningOperations().cancelCheckOut();
                if (!oldDisplayName.equals(tipRmaEntry.getDisplayName())) {
					if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
						NdUserFavoritesHelper.handleResourceRename(session, tipRmaEntry,
								tipRmaEntry.getLocation().toString());
					}            	
            	}
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);

                // reload the view properties to reflect the latest state of the entry
                NdRmaView view = editorUtils.getView(session, action);
                view.refresh();

                // make the whole content view read-only after cancelling the check-out
                view.getViewProperties().setReadOnly( true );
                
                // With a null node the whole clipboard is cleared when it holds content.
                removeClipboardNode(session, null);

                // reset viewNodePath if node is deleted
                if (view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
                    // After the cancel the node the view was on may be missing; then the stack is
                    // popped once and the view moves to the new top, read with peek so it stays on
                    // the stack, or back to the root when the stack is empty or absent.
                    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
                    NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                            view.getViewInstanceSectionName(), view.getViewNodePath(), false
                        );
                    if (instanceElementNode == null) {
                        Hashtable viewCustomProperties = view.getViewProperties().getCustomProperties();
                        Stack subInstanceStack = null;
                        if (viewCustomProperties.containsKey("subinstanceStack")) {
                            subInstanceStack = (Stack)viewCustomProperties.get("subinstanceStack");                    
                        }
                        if (subInstanceStack != null && !subInstanceStack.isEmpty()) {
                            subInstanceStack.pop();
                            if (!subInstanceStack.isEmpty()) {
                                NdViewNodeInfo node = (NdViewNodeInfo)subInstanceStack.peek();
                                view.setViewNodePath(node.viewNodePath);
                                view.setViewInstanceSectionName(node.viewNodeSectionName);
                            } else {
                                view.setViewNodePath(null);
                                view.setViewInstanceSectionName(null);
                            }                            
                        } else {
                            view.setViewNodePath(null);
                            view.setViewInstanceSectionName(null);
                        }
                    }
                }
                
            } else {
                // not checked out, no success message is returned by default
                // however, add this response exception
                auditTO.setSuccess(false);
                auditTO.setFailureReason(
                        NdStrings.getString("NotCheckedOut")
                );
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
                exceptionOccured = true;
            }            
        } else {
            // Sub-instance branch: both parameters are mandatory and the node must resolve,
            // otherwise handleLookupFailure is called.
            String viewNodePath = editorUtils.getMandatoryParameter(
                    "StoredSeparatelyNodePathParam", action);
            String viewNodeSectionName = editorUtils.getMandatoryParameter(
                    "StoredSeparatelySectionNameParam", action);
            // get instance represented by this view
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
            NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                    viewNodeSectionName, viewNodePath, false
                );
    
            // error if not found
            if (instanceElementNode==null) {
                editorUtils.handleLookupFailure(viewNodePath);
            };
    
            NdAbstractInstanceNode abstractInstance = (NdAbstractInstanceNode)instanceElementNode;
            // retrieve stored separately instance
            NdRmaEntry subinstanceEntry = abstractInstance.getInstanceStoredSeparatelyFile();
            putViewCustomProperty(session, action, 
                    "subInstanceUidPath", viewNodePath);
            
            // get version id
            String currentVersion = subinstanceEntry.getVersioningInfo().
                getVersioningStatusInfo().getWorkingVersionId();
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            auditTO.setInstancePath(subinstanceEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(true);
            boolean isDeleted = NdRmaSessionSupport.isDeleted(subinstanceEntry);
            auditTO.setDeleted(isDeleted);
    
            // check check-out status of the document
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(subinstanceEntry) ) {
                // The LCM path is '<entry location>.<node path>', built from the request's node
                // path rather than from the file.
                String viewNodeEqualPath = rmaEntry.getLocation().toString() + "." + viewNodePath;
                // remove entry from informed Tips table
                rmaSearchHelper.handleCancelCheckOut(subinstanceEntry.getLocation().toString());
    
                // if LCM is enabled, cancel the check-out there too
                if (isLCMEnabled(session, rmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, viewNodeEqualPath, isDeleted,
                            currentVersion);
                }
                
				String oldDisplayName = subinstanceEntry.getDisplayName();
				// do the cancel check-out
				subinstanceEntry.getVersioningOperations().cancelCheckOut();
				if (!oldDisplayName.equals(subinstanceEntry.getDisplayName())) {
					if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
						NdUserFavoritesHelper.handleResourceRename(session, subinstanceEntry,
								subinstanceEntry.getLocation().toString());
					}            	
            	}
				auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);

                removeClipboardNode(session, instanceElementNode);

            } else {
                // not checked out, no success message is returned by default
                // however, add this response exception
                exceptionOccured = true;

                auditTO.setSuccess(false);
                auditTO.setFailureReason(
                    NdStrings.getString("NotCheckedOut")
                );
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
            }
        }

        // One error covers both branches when no check-out of this user was found.
        if(exceptionOccured) {
            action.addResponseException(
                new NdRMAException(NdStrings.getString("CancelCheckOutFailed")),
                "ERR_0X04"
            );
        }
        return true;        
    }

    /**
     * Checkout the instance represented as target of this action
     */
    protected boolean checkOutInstance(NdRmaSession session, NdAction action)
    throws NdRMAException, NdRmaServerException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );
        // Without both stored-separately parameters the view's tip entry is checked out; otherwise
        // the separate file of the named sub-instance is.
        if ((editorUtils.getParameter("StoredSeparatelyNodePathParam", action)==null)
                && (editorUtils.getParameter("StoredSeparatelySectionNameParam", action)==null)) {
            // assert that the retrieved entry is TIP
            editorUtils.assertTipEntry( rmaEntry );
            // refetch entry, in order to be sure that we work with latest version
            NdRmaEntry tipRmaEntry = editorUtils.getTipRmaEntry(rmaEntry);
            
            setSubInstanceUidPath(session, action, tipRmaEntry);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            // The tip version id is read before the check-out and used for both audit and LCM.
            String currentVersion = NdLcmUtils.getTipVersionId(tipRmaEntry);
            boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(tipRmaEntry);
            auditTO.setInstancePath(tipRmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(isSubInstanceStoredSeparately);
            
            // check for locally checked out status
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(tipRmaEntry) ) {
                // don't do check out if it is already checked out and add
                // a specific response exception
                NdRMAException ndRMAException = new NdRMAException( 
                    NdStrings.getString( 
                       "InstanceAlreadyCheckedOut" 
                    )
                );
                action.addResponseException(
                    ndRMAException, 
                    "ERR_0X04" 
                );        
                auditTO.setSuccess(false);
                auditTO.setFailureReason(NdStrings.getString( 
                    "InstanceAlreadyCheckedOut"));
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            } else {
                // A failed check-out is reported as ERR_0X04 and returns true before the view is
                // changed.
                try {
                    // check out
                    tipRmaEntry.getVersioningOperations().checkOut();

                    // notify LCM if it is enabled
                    if (isLCMEnabled(session, tipRmaEntry)) {
                        String resourcePath = "";
						if (isSubInstanceStoredSeparately) {
							String subInstancePath = ((NdRmaFile)tipRmaEntry).getSubInstancePath();
							String resourcePathRoot = ((NdRmaFile)tipRmaEntry).getRootInstanceFile().getLocation().toString();
							resourcePath = resourcePathRoot + "." + subInstancePath;
						} else {
							resourcePath = tipRmaEntry.getLocation().toString();
						}
                        NdLcmHelper.handleCheckOut(session, resourcePath, currentVersion, isSubInstanceStoredSeparately);
                        // With LCM enabled, the audit records the LCM resource path instead of the
                        // entry's own location.
                        auditTO.setInstancePath(resourcePath);
                    }
                    auditTO.setSuccess(true);
                    NdAuditHelper.handleVersioningOperation(session,
                            NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                    // reload the view properties to reflect the latest state of the entry
                    view.refresh();
                    // now the view is editable
                    view.getViewProperties().setReadOnly( false );
                } catch (NdRMAException ndRMAException) {
                    // intercept exception to add a specific response exception
                    action.addResponseException(
                        ndRMAException, "ERR_0X04"
                    );
                    return true;
                }
            }            
        } else {
            // Sub-instance branch: both parameters are mandatory; a missing node is audited as a
            // failure before the lookup error is rethrown.
            String viewNodePath = editorUtils.getMandatoryParameter(
                    "StoredSeparatelyNodePathParam", action);
            String viewNodeSectionName = editorUtils.getMandatoryParameter(
                    "StoredSeparatelySectionNameParam", action);
            // get instance represented by this view
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);

            putViewCustomProperty(session, action, 
                    "subInstanceUidPath", viewNodePath);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setSubInstance(true);

            NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                    viewNodeSectionName, viewNodePath, false
                    );
            if (instanceElementNode==null) {
                try {
                editorUtils.handleLookupFailure(viewNodePath);
                } catch (NdRMAException e) {
                    auditTO.setSuccess(false);
                    auditTO.setFailureReason(e.getMessage());
                    NdAuditHelper.handleVersioningOperation(session,
                            NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                    throw e;
                }
            };

            NdAbstractInstanceNode abstractInstance = (NdAbstractInstanceNode)instanceElementNode;
            // retrieve stored separately instance
            NdRmaEntry subinstanceEntry = abstractInstance.getInstanceStoredSeparatelyFile();
            auditTO.setInstanceName(subinstanceEntry.getDisplayName());
            auditTO.setInstancePath(subinstanceEntry.getLocation().toString());
            String currentVersion = NdLcmUtils.getTipVersionId(subinstanceEntry);
            auditTO.setCurrentVersionId(currentVersion);
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(subinstanceEntry) ) {
                // don't do check out if it is already checked out and add
                // a specific response exception
                NdRMAException ndRMAException = new NdRMAException( 
                    NdStrings.getString( 
                       "InstanceAlreadyCheckedOut" 
                    )
                );
                action.addResponseException(
                    ndRMAException, 
                    "ERR_0X04" 
                );
                auditTO.setSuccess(false);
                auditTO.setFailureReason( 
                    NdStrings.getString("InstanceAlreadyCheckedOut"));
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            }

            // The tip check on the separate file comes after the already-checked-out test, so that
            // case is reported and audited first.
            editorUtils.assertTipEntry( subinstanceEntry );

            try {
                // The view is not refreshed or made editable in this branch; only the separate
                // file changes state.
                subinstanceEntry.getVersioningOperations().checkOut();
                // notify LCM if it is enabled
                if (isLCMEnabled(session, subinstanceEntry)) {
                    String viewNodeEqualPath = rmaEntry.getLocation().toString() + "." + viewNodePath;
                    NdLcmHelper.handleCheckOut(session, viewNodeEqualPath, currentVersion, true);
                }
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
            } catch (NdRMAException ndRMAException) {
                // intercept exception to add a specific response exception
                action.addResponseException(
                    ndRMAException, "ERR_0X04"
                );   
                auditTO.setSuccess(false);
                auditTO.setFailureReason(ndRMAException.getMessage());
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            }

            // view properties are not changed in this case so no need to refresh
            // view or make it read-write ...

        }

        // check for linking errors if CheckOut action did not set IGNORE LINKING ERROR param
        if( editorUtils.getParameter( "IgnoreLinkingErrorsParam", action ) == null )
            return editorUtils.handleLinkingErrors( view, action );
        else
            return true;
    }

    /**
     * Releases the lock on the instance represented by the view.
     */
    protected boolean releaseLock( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // Requires the BREAK_LOCK right when authorization is enabled; checkAccess throws
        // otherwise.
        checkAccess(session, "BREAK_LOCK");        
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );

        // assert that the retrieved entry is TIP
        editorUtils.assertTipEntry( rmaEntry );
        // The tip version id is read before the locks are released and is used for both audit and
        // LCM.
        String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);

        NdRmaEntry[] rmaEntries = { rmaEntry };
        // Releases the lock through the repository as a one-element array, the same call that
        // releaseSubinstanceLock uses for many entries.
        NdRmaSessionSupport.releaseLocks( session.getRepository(), rmaEntries );
        boolean auditEnabled = NdAuditHelper.isAuditEnabled(session);
        NdAuditVersioningTO auditTO = null;
        if (auditEnabled) {
            auditTO = new NdAuditVersioningTO();
            auditTO.setSubInstance(NdRmaSessionSupport.isSubInstanceStoredSeparately(rmaEntry));
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            auditTO.setInstancePath(rmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
        }
        view.setViewEntry( rmaEntry );
        // reload the view properties to reflect the latest state of the entry
        view.refresh();

        if (isLCMEnabled(session, rmaEntry)) {
            String resourcePath = rmaEntry.getLocation().toString();
            // A sub-instance stored separately is reported to LCM under '<root
            // location>.<sub-instance path>'; the cast requires it to be an NdRmaSubInstanceFile.
            if (NdRmaSessionSupport.isSubInstanceStoredSeparately(rmaEntry)) {
                String subInstancePath = ((NdRmaSubInstanceFile)rmaEntry).getSubInstancePath();                                                
                String resourcePathRoot = ((NdRmaSubInstanceFile)rmaEntry).getRootInstanceFile().getLocation().toString();
                resourcePath = resourcePathRoot + "." + subInstancePath;
            }
            NdLcmHelper.handleLockRelease(session, resourcePath, currentVersion);
        }
        if (auditEnabled) {
            auditTO.setSuccess(true);
            NdAuditHelper.handleVersioningOperation(session,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, auditTO);
        }
        return true;

    }

    /**
     * Releases the locks on the source entries of the instance represented by the view.
     */
    protected boolean releaseSubinstanceLock( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );

        // assert that the retrieved entry is TIP
        editorUtils.assertTipEntry( rmaEntry );
        // All source entries' locks are released in one call; audit and LCM then run per entry,
        // and LCM only for NdRmaSubInstanceFile entries.
        NdRmaEntry[] rmaEntries = editorUtils.getSourceEntries(session, action, rmaEntry);

        NdRmaSessionSupport.releaseLocks( session.getRepository(), rmaEntries );
        for (int i = 0; i < rmaEntries.length; i++) {
            rmaEntry = rmaEntries[i];
            boolean auditEnabled = NdAuditHelper.isAuditEnabled(session);
            NdAuditVersioningTO auditTO = null;
            String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);
            if (auditEnabled) {
                auditTO = new NdAuditVersioningTO();
                auditTO.setSubInstance(true);
                auditTO.setInstanceName(rmaEntry.getDisplayName());
                auditTO.setInstancePath(rmaEntry.getLocation().toString());
                auditTO.setCurrentVersionId(currentVersion);
            }
            if (isLCMEnabled(session, rmaEntry) && (rmaEntry instanceof NdRmaSubInstanceFile)) {
                String subInstancePath = ((NdRmaSubInstanceFile)rmaEntry).getSubInstancePath();                                                
                String resourcePathRoot = ((NdRmaSubInstanceFile)rmaEntry).getRootInstanceFile().getLocation().toString();
                String resourcePath = resourcePathRoot + "." + subInstancePath;
                NdLcmHelper.handleLockRelease(session, resourcePath, currentVersion);
            }
            if (auditEnabled) {
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                    NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, auditTO);
            }
        }
        // reload the view properties to reflect the latest state of the entry
        view.refresh();
        return true;
    }

    /**
     * Cancels editing of the instance represented by the view.
     */
    protected boolean cancelEditInstance( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);
        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );
        editorUtils.assertTipEntry( rmaEntry );
        // Only an implicitly versioned view holding this user's check-out gets the check-out
        // cancelled; every path reloads the view entry and sets the view read-only.
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        setSubInstanceUidPath(session, action, rmaEntry);

        // cancel the implicit check-out
        if( implicitlyVersioned && NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry)) {
            // Cancelling the check-out comes before any LCM or audit step.
            rmaEntry.getVersioningOperations().cancelCheckOut();
            rmaEntry.getProject().getRepository();
            // The LCM check takes null, so the query and filter exclusion is applied separately
            // before handleCancelCheckOut, while the audit entry is written for any entry when LCM
            // is enabled.
            if (isLCMEnabled(session, null)) {
                boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry);
				String resourcePath = "";
				if (isSubInstanceStoredSeparately) {
					String subInstancePath = ((NdRmaFile)rmaEntry).getSubInstancePath();
					String resourcePathRoot = ((NdRmaFile)rmaEntry).getRootInstanceFile().getLocation().toString();
					resourcePath = resourcePathRoot + "." + subInstancePath;
				} else {
					resourcePath = rmaEntry.getLocation().toString();
				}                
                String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);
                if (!NdRmaSessionSupport.isQueryInstance(rmaEntry) && !NdRmaSessionSupport.isFilterInstance(rmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, resourcePath, NdRmaSessionSupport.isDeleted(rmaEntry), currentVersion);
                }
                NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
                auditTO.setInstanceName(rmaEntry.getDisplayName());
                auditTO.setInstancePath(rmaEntry.getLocation().toString());
                auditTO.setCurrentVersionId(currentVersion);
                auditTO.setSubInstance(isSubInstanceStoredSeparately);
                auditTO.setSuccess(true);
                auditTO.setDeleted(NdRmaSessionSupport.isDeleted(rmaEntry));
                NdAuditHelper.handleVersioningOperation(session,
                    NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
            }
        }
        // reload the view properties to reflect the latest state of the entry
        editorUtils.reloadViewEntry( view, true );

        // make the whole content view read-only after cancel-editing
        view.getViewProperties().setReadOnly( true );

        return true;
    }
    
	/**
	 * Promotes a non-tip entry through its versioning operations and shows the promoted entry. It
	 * needs a versioned repository, and in an implicitly versioned view it first checks out the
	 * original tip when that is not checked out. With BKM hosting a failed compile with compile
	 * errors cancels editing and reports CompilationError. The view's node position is cleared
	 * when it does not exist in the promoted instance, and the view becomes editable unless
	 * another view already edits the entry.
	 */
	protected boolean promoteInstance(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaView view = editorUtils.getView(session, action);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);
    	setSubInstanceUidPath(session, action, entry);
		editorUtils.assertNonTipEntry(entry);
		// A repository without versioning gets ERR_0X04_002 and false.
		if(!editorUtils.isVersionedRepository(entry)){
			action.addResponseException(new NdRMAException(NdStrings.getString("Repository.NotVersioned")), "ERR_0X04_002");
			return false;
		}
		if(view.getViewProperties().isImplicitlyVersioned() && NdRmaSessionSupport.isNotCheckedOut(((NdRmaFile)entry).getOriginalTipEntry())){
			NdRmaSessionSupport.handleImplicitCheckOut(((NdRmaFile)entry).getOriginalTipEntry());
		}

    	NdRmaEntry promotedEntry = entry.getVersioningOperations().promote();
    	view.setViewEntry(promotedEntry);
    	// Entries that are not separately stored sub-instances reload their content after
    	// promotion; separate sub-instance files do not.
    	boolean explicitlyLoadedInstance = NdRmaSessionSupport.isSubInstanceStoredSeparately(entry);
    	if(!explicitlyLoadedInstance){
    		NdRmaEditableFile promotedEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(entry);
    		promotedEditableFile.reloadContent();
    	}
        if (session.getSessionProperties().isBKMHostEnabled()) {
            NdRmaProject project = session.getProject();
            try {
                project.compile();
            } catch (NdRMAException e) {
                // A compile failure without compile errors is ignored and the promotion stands.
                if (project.getCompileErrors() != null && project.getCompileErrors().length > 0) {
                    cancelEditInstance(session, action);
                    action.addResponseException(new NdRMAException(NdStrings.getString("CompilationError")), "ERR_0X02_002");
                    return true;
                }
            }
        }
        // Post promotion, the instance section and node path of the view need to be validated;
		// if they are invalid they are emptied.
		String instanceElementNodeUidPath = view.getViewNodePath();
		// Only a significant node path is checked against the promoted instance.
		if (NdRmaServiceSupport.isValueSignificant(instanceElementNodeUidPath)) {
			NdRmaInstance promotedInstance = NdRmaSessionSupport.getEntryAsInstance(promotedEntry);
			NdInstanceElementNode nextNode = promotedInstance.lookupInstanceElementNode(view
					.getViewInstanceSectionName(), instanceElementNodeUidPath, false);
			if (nextNode == null){
				view.setViewInstanceSectionName(null);
				view.setViewNodePath(null);
			}
		}
		// Synchronized on the session so the check for another editing view and the switch to
		// editable happen together.
		synchronized(session) {
			if(!NdRmaViewSupport.isViewEntryCurrentlyEditableInOtherView(view)) {
				view.getViewProperties().setReadOnly(false);
			}
			else {// must be edited from a different view
				action.addResponseException(new NdRMAException(NdStrings.getString("EditingLock.NotAvailable")), "ERR_0X02_002");
				return true;
			}
		}

        return true;
	}

	
	/**
	 * Saves an editable entry as SaveAsNameParam in the directory named by TargetDirLocationParam.
	 * In an implicitly versioned view the source is reloaded when it is a query instance or was
	 * created locally by this user, otherwise its check-out is cancelled, and the new file is
	 * checked in with CommentParam. The view is then reset onto the new file, keeps its original
	 * versioning mode and becomes editable, and the file joins the 'Recent' favorites. A target
	 * that is not a directory, or an entry that is not an editable file, raises an error.
	 */
	protected boolean saveInstanceAs(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
		NdRmaEntry entry = editorUtils.getRmaEntry(session, action);
        NdRmaView view = editorUtils.getView(session,action);
        
        // save as should save implicitly versioned if the parent is implicitly versioned folder....
        editorUtils.setImplicitVersioningMode(action, entry, view);
      
        if (entry instanceof NdRmaEditableFile) {
            String saveAsName = editorUtils.getMandatoryParameter("SaveAsNameParam", action);
            NdRmaEntry targetDir = editorUtils.getEntryFromPathParam(session, action, "TargetDirLocationParam");
            
            // Read after setImplicitVersioningMode and restored on the view at the end, after
            // resetView.
            boolean initialViewVersionState = view.getViewProperties().isImplicitlyVersioned();
            if(targetDir instanceof NdRmaDirectory){
            	NdRmaFile savedFile = ((NdRmaEditableFile) entry).saveAs((NdRmaDirectory) targetDir, saveAsName);
	            searchHelper.handleSave(savedFile.getLocation().toString());
	            if(initialViewVersionState){
		            boolean isSaveAsOfTemplate = false;
		            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);
		            if (instance instanceof NdRmaQueryInstance) {
		            	((NdRmaQueryInstance)instance).isTransient();
		            	isSaveAsOfTemplate = true;
		            }
		            // reload the view if the session user created the entry, otherwise revert the check-out
		            if(isSaveAsOfTemplate || NdRmaSessionSupport.isLocallyCreatedByThisUser(entry)){
		            	// Query instances count as a save-as of a template and, like entries this
		            	// user created, are reloaded rather than having their check-out cancelled.
		            	editorUtils.reloadViewEntry(view, true);
		            } else {
		            	NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
		            	view.refresh();
		            }
		            String comment = editorUtils.getParameter("CommentParam", action);
		            if(comment == null){
		            	comment = "";
		            }
		            // The new file is checked in and the view moves to the returned entry.
		            savedFile = (NdRmaFile) NdRmaSessionSupport.handleImplicitCheckIn(savedFile, comment);
	                searchHelper.handleCheckIn(savedFile.getLocation().toString(), false);
	            	view.setViewEntry(savedFile);
	            	view.refresh();
           		}
	            else{
	            	editorUtils.reloadViewEntry(view, true);
	            }
	            // The view is reset and pointed at the saved file in both modes.
	            view.resetView();
	            view.setViewEntry(savedFile);
	            view.getViewProperties().setImplicitlyVersioned(initialViewVersionState);
	            view.getViewProperties().setReadOnly(false);
	            // Record the saved instance among the recent favorites
				if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
				  NdUserFavoritesHelper.addFavoriteEntry(session, savedFile.getLocation().toString(), "Recent");
				}
       		} else {
           		throw new NdRmaServerException("Supplied location is not a directory.");
           	}
        } else {
            throw new NdRmaServerException("Entry not an NdRmaEditableFile");
        }
        return true;
    }
    
    /**
     * Replies with <instanceTypeInfo schemaType schemaSubType contentType> for the instance part
     * of InstancePathParam, the text before the first '.', so 'Inst.rows.r1' looks up 'Inst'.
     * Repository errors become response exceptions; always returns false.
     */
    protected boolean fetchInstanceType(NdRmaSession session, NdAction action) throws NdRmaServerException {
        try {
            String instancePathRequestParm = editorUtils.getMandatoryParameter("InstancePathParam", action);
            editorUtils.assertParameterExists(instancePathRequestParm, "InstancePathParam");

            String instancePath = instancePathRequestParm;
            if (instancePathRequestParm.indexOf(".") > -1) {
                instancePath = instancePathRequestParm.substring(0, instancePathRequestParm.indexOf("."));
            }
            NdRmaEntry requestedEntry = editorUtils.getEntryFromPath(session, instancePath);

            Document instanceTypeInfoDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element instanceInfoDocumentElement = instanceTypeInfoDocument.createElement("instanceTypeInfo");
            instanceTypeInfoDocument.appendChild(instanceInfoDocumentElement);
            NdRmaEntry entry = requestedEntry;
            String schemaType = String.valueOf(entry.getType());
            String schemaSubType = String.valueOf(entry.getSubType());
            String dataType = String.valueOf(entry.getContentType());

            instanceInfoDocumentElement.setAttribute("schemaType", schemaType);
            instanceInfoDocumentElement.setAttribute("schemaSubType", schemaSubType);
            instanceInfoDocumentElement.setAttribute("contentType", dataType);
            action.setResponseData(instanceTypeInfoDocument.getDocumentElement());
        } catch (NdRMAException e) {
            action.addResponseException(e);
        }
        return false;
    }


    protected boolean fetchInstanceModifiedStatus(NdRmaSession session, NdAction action) throws NdRmaServerException {
        try {
           NdRmaView view = editorUtils.getView(session, action);
           NdRmaEditableFile targetEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(view.getViewEntry());
            boolean isModified = false;
            // Read-only views report isModified false without asking the file.
            if (!view.getViewProperties().isReadOnly()) {
            	isModified = targetEditableFile.isModified();
           	}
            Document instanceInfoDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
            Element instanceInfoDocumentElement = instanceInfoDocument.createElement("instanceInfo");
            instanceInfoDocument.appendChild(instanceInfoDocumentElement);
            instanceInfoDocumentElement.setAttribute("isModified", String.valueOf(isModified));
            action.setResponseData(instanceInfoDocument.getDocumentElement());
        } catch (NdRMAException e) {
            action.addResponseException(e);
        }
        return false;
    }
    
	
	/**
	 * Stores a one-column sort for a table node both in the session, under '<current>.<node>.Sort'
	 * or '<current>.Sort' by the same rule as filters, and in the view's TableNodeSort list, then
	 * marks the table node as edited. Each call stores a new single-entry map for the node, so
	 * only the most recent sorted column is kept.
	 */
	protected boolean sortTableNode(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {

		String nodePath = editorUtils.getMandatoryParameter("NodePathParam", action);
		String tableColNo = editorUtils.getMandatoryParameter("TableNodeSortColumnNoParam", action);
		String sortHow = editorUtils.getMandatoryParameter("TableNodeSortOrderParam", action);
		Map sortColNoCol=null;
		NdRmaView view = editorUtils.getView(session, action);
		
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		String currentSubInstancePath = (String)sessionProps.getSessionProperty("CurrentSubInstancePath");
		Map currentSubInstancePathProperties = (Map)sessionProps.getSessionProperty(currentSubInstancePath);
		if(currentSubInstancePathProperties==null) currentSubInstancePathProperties = new HashMap();
		
		List sortNodePathList = (ArrayList)currentSubInstancePathProperties.get("SortNodePathList");
		if(sortNodePathList == null) {
			sortNodePathList = new ArrayList();
		}
		
		// A node path is listed once in SortNodePathList, however often it is sorted.
		if(sortNodePathList != null && sortNodePathList.indexOf(nodePath) == -1) {
			sortNodePathList.add(nodePath);
		}
		currentSubInstancePathProperties.put("SortNodePathList", sortNodePathList);
		sortColNoCol = new HashMap();
		sortColNoCol.put(tableColNo, sortHow);
		
		String sortSubInstancePath = "";
		// If the current path already contains '.<nodePath>' the key is '<current>.Sort';
		// otherwise 'Inst' with 'rows' gives 'Inst.rows.Sort'.
		if(nodePath!=null && currentSubInstancePath.indexOf("." + nodePath)!=-1){
			sortSubInstancePath = currentSubInstancePath + "." + "Sort";
		} else {
			sortSubInstancePath = currentSubInstancePath + "." + nodePath + "." + "Sort";
		}
		sessionProps.setSessionProperty(sortSubInstancePath, sortColNoCol);
		sessionProps.setSessionProperty(currentSubInstancePath, currentSubInstancePathProperties);
		storeTableNodeSort(view,nodePath, tableColNo,sortHow);
		updateEditedInstanceNode(session, action, nodePath);
		return true;
	}
	
	/**
	 * Marks the table node as edited in the introspection state; the section defaults to '0' when
	 * blank, and a node that does not resolve leaves the state unchanged. The view must hold an
	 * introspection state, since it is used without a null check.
	 */
	private void updateEditedInstanceNode(NdRmaSession session, NdAction action, String nodePath) throws NdRmaServerException, NdRMAException {
		NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(editorUtils.getRmaEntry(session, action));
	    String sectionName = editorUtils.getView(session, action) .getViewInstanceSectionName();
	    if ((sectionName == null) || (sectionName.trim().length() == 0)) {
	      sectionName = "0";
	    }
	    NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(sectionName, nodePath, false);
	    if (instanceElementNode != null)
	    	smartIntrospectionState.setEditedInstanceNode(instanceElementNode);
	}
 
	
	/**
	 * Restores the sorts saved by sortTableNode for each listed node under the given path, using
	 * the same key rule, and writes them to the view's TableNodeSort list.
	 */
	private void reapplyTableNodeSorts(NdRmaSession session, NdAction action, List sortNodePathList, String nodePath) 
	throws NdRmaServerException, NdRMAException {
		String tableColNo = "";
		String sortHow = "";
		String sortSubInstancePath= "";
		Map sortColNoCol = new HashMap();
		NdRmaView view = editorUtils.getView(session, action);		
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		
		if(sortNodePathList != null) {
			for (int i=0; i<sortNodePathList.size(); i++) {
				String sortTableNodePath = (String)sortNodePathList.get(i);
				if(sortTableNodePath != null) {
					sortSubInstancePath="";
					// Same key rule as sortTableNode, so the stored maps are found under the same
					// names.
					if(sortTableNodePath!=null && nodePath.indexOf(".".concat(sortTableNodePath))!=-1){
						sortSubInstancePath = nodePath.concat(".").concat("Sort");
					} else {
						sortSubInstancePath = nodePath.concat(".").concat(sortTableNodePath).concat(".").concat("Sort");
					}
					sortColNoCol = (Map)sessionProps.getSessionProperty(sortSubInstancePath);
					if(sortColNoCol != null) {
						for (String colNo : (Set<String>) sortColNoCol.keySet()) {
							tableColNo = colNo;
							sortHow = (String)sortColNoCol.get(tableColNo);
							storeTableNodeSort(view,sortTableNodePath, tableColNo, sortHow);
						}
					} 
				}
			}
		}
	}
	
	/**
	 * Records the sub-instance uid path and drops the cached table row of a modified view entry.
	 */
	private  void clearCachedTableRowNode(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {
		NdRmaView view = editorUtils.getView(session, action);
		NdRmaEntry entry = view.getViewEntry();
    	setSubInstanceUidPath(session, action, entry);
    	removeCachedTableRowNode(view);
	}
	
	/**
	 * Removes the cached table row node of the view's entry when that entry is modified.
	 * @param view
	 * @throws NdRMAException
	 */
	public  static void removeCachedTableRowNode(NdRmaView view) throws NdRMAException {
	  NdRmaEntry entry = view.getViewEntry();
	  NdRmaEditableFile targetEditableFile = NdRmaSessionSupport.getEntryAsEditableFile(entry);
	  if ((targetEditableFile.isModified())) {
		  NdRmaEntry changedEntry = null;
		  String changedNodeUIDPath = null;
		  
		  // For a separate file viewed at its root, the row lives in the parent's cache under the
		  // file's sub-instance path; the parent view's entry is used, or the root file when that
		  // entry is null. Otherwise the view's entry and node path name the row.
		  if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {      
			  String viewNodePath = view.getViewNodePath();
			  if (!NdRmaServiceSupport.isValueSignificant(viewNodePath)) {
				  changedNodeUIDPath =((NdRmaFile) entry).getSubInstancePath();
				  changedEntry = view.getParentView().getViewEntry();
				  if (changedEntry == null) {
					  changedEntry = ((NdRmaFile) entry).getRootInstanceFile();
				  }
			  } else {
				  changedEntry = entry;
				  changedNodeUIDPath = viewNodePath;
			  }
		  } else {
			  changedEntry = entry;
			  changedNodeUIDPath = view.getViewNodePath();
		  }
		  // Nothing is removed without a significant path, as for a root instance viewed at its
		  // root.
		  if ((NdRmaServiceSupport.isValueSignificant(changedNodeUIDPath)) && (changedEntry != null)){
			  NdRmaServiceSupport.removeCachedTableRowNode(changedEntry, changedNodeUIDPath);
		  }
	  }
	}
	
	
	/**
	 * Keeps one sort per node path: an existing entry for the path is removed and the new one
	 * appended, so [rows:col1] sorted by column 2 becomes [rows:col2]. The column number must be
	 * an integer string.
	 */
	private  void storeTableNodeSort(NdRmaView view, String nodePath, String colNo, String sortType) throws NdRmaServerException{
		Hashtable customProperties = view.getViewProperties().getCustomProperties();
		List nodeSortList = null;
		nodeSortList = (List)customProperties.get("TableNodeSort");
		
		NdTableNodeSortData thisNodeSortData = null;
		if(nodeSortList != null) {
			for (int i=0; i<nodeSortList.size(); i++) {
				thisNodeSortData = (NdTableNodeSortData)nodeSortList.get(i);
				if(thisNodeSortData.getNodePath().equals(nodePath)) {
					nodeSortList.remove(i);
					break;
				}
			}
			nodeSortList.add(new NdTableNodeSortData(Integer.parseInt(colNo), sortType, nodePath));
		} else {
			nodeSortList = new ArrayList();		
			nodeSortList.add(new NdTableNodeSortData(Integer.parseInt(colNo), sortType, nodePath));
			customProperties.put("TableNodeSort", nodeSortList);
		}	
	}
	
	/** 
	* pastes the data from clipboard to the specific node.
	* Reports an error when the clipboard content cannot be pasted to the target.
	*/
	protected boolean pasteListItems(NdRmaSession session, NdAction action) throws NdRmaServerException {
	  try {
	    NdRmaSearchHelper searchHelper = new NdRmaSearchHelper(session);
	    NdRmaEntry targetEntry = editorUtils.getRmaEntry(session, action);
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(targetEntry);
	    NdRmaClipboard clipboard = session.getClipboard();
	    
	    NdInstanceElementNode targetNode = editorUtils.getTargetNode(instance, action);
	    if (targetNode == null) {
	      action.addResponseException(new NdRMAException(NdStrings.getString("TargetInstanceElementNode.Empty")), "ERR_0X00");
	      return false;
	    }
	    // The clipboard decides whether its content fits the target; when it does not,
	    // ClipBoard.Empty is reported with ERR_0X00 and false returned.
	    if (clipboard.canPasteContentToTarget(targetNode)) {
	      NdRmaClipboardObject[] objects = NdRmaSessionSupport.paste(session, targetNode);
	      // An empty result array means nothing was pasted and is reported as PasteUnsuccessful.
	      if ((objects != null) && (objects.length == 0)) {
	        action.addResponseException(new NdRmaServerException(NdStrings.getString("PasteUnsuccessful")));
	        return false;
	      }
	            
	      NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
	      if(smartIntrospectionState != null) {
	        smartIntrospectionState.setEditedInstanceNodeForListItemNode(targetNode);
	        NdInstanceElementNode[] copiedIENs = new NdInstanceElementNode[objects.length];
	        
	        for (int i = 0; i < objects.length; i++) {
	          copiedIENs[i] = (NdInstanceElementNode)objects[i];
	            if ((objects[i] instanceof NdAbstractInstanceNode)) {
	              NdAbstractInstanceNode copiedSource = (NdAbstractInstanceNode)objects[i];
	              // Pasted nodes that carry a source definition are reported to LCM as '<target
	              // location>.<uid path>'.
	              if (copiedSource.hasSourceDefined()) {
	                String sourceValue = targetEntry.getLocation().toString() + "." + copiedSource.getUidPath();
	                if(isLCMEnabled(session, targetEntry)) {
	                  NdLcmHelper.handlePaste(session, sourceValue, true);
	                }
	              }
	            }
	          }
	        // New nodes are marked and the listener is told only when the view has an
	        // introspection state.
	        smartIntrospectionState.setIENodesNewCreated(copiedIENs);	        
	        notifyEntryPointsAdded(instance, Arrays.asList(copiedIENs), "Add");
	      }
	      return true;
	    }
	    action.addResponseException(new NdRmaServerException(NdStrings.getString("ClipBoard.Empty")), "ERR_0X00");
	    return false;
	  } catch (NdRmaServerException e) {
	    action.addResponseException(e, "ERR_0X00");
	    return false;
	  } catch (NdRMAException e) {
	    // Repository errors are reported as ERR_0X00 and fall through to return false.
	    action.addResponseException(e, "ERR_0X00");
	  } 
	  return false;
	}
	
	/** 
	 * moves the items from a tabular node
	 */
	protected boolean cutListItems(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		 	
		// Cuts the selected items to the clipboard and tells the listener with 'Delete'; each item
		// is first recorded as an edited list item in the introspection state.
		NdSmartIntrospectionState smartIntrospectionState = getSmartIntrospectionState(session, action);
		NdRmaEntry sourceTargetEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(sourceTargetEntry);

		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes(instance, action);
		if ((sourceNodes == null) || (sourceNodes.length == 0)) {
			throw new NdRmaServerException(NdStrings.getString("SourceInstanceElementNode.Empty"));
		}
	
		if(smartIntrospectionState != null) {
			for (int i = 0; i < sourceNodes.length; i++) {
				smartIntrospectionState.setEditedInstanceNodeForListItemNode(sourceNodes[i]);
				smartIntrospectionState.setEditedInstanceNode(smartIntrospectionState.getEditedInstanceNode());
			}
		}
		// Cutting goes through the session's clipboard support, which receives all selected items
		// at once.
		NdRmaSessionSupport.cut(session, sourceNodes);
		notifyEntryPointsAdded(instance, Arrays.asList(sourceNodes), "Delete");
		
		return true;
	}
	
	/**
	 * copies items from a tabular node
	 */
	protected boolean copyListItems(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {

		// Copies the selected items to the clipboard; the instance is not changed, so false is
		// returned and no refresh follows.
		NdRmaEntry sourceEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(sourceEntry);
		NdInstanceElementNode[] sourceNodes = editorUtils.getSourceNodes(instance, action);
		if ((sourceNodes == null) || (sourceNodes.length == 0)) {
			throw new NdRmaServerException(NdStrings.getString("SourceInstanceElementNode.Empty"));
		}
		NdRmaSessionSupport.copy(session, sourceNodes);
		return false;
	}
	
	/**
	 * Replies with <IsListItemsPasteAllowed>true|false</IsListItemsPasteAllowed>; false when the
	 * clipboard is empty, the target is missing or has no instance, or the content does not fit
	 * the target.
	 */
	protected boolean checkListItemsPasteAllowed(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		 
		NdRmaEntry sourceEntry = editorUtils.getRmaEntry(session, action);
		NdRmaInstance ndInstance = NdRmaSessionSupport.getEntryAsInstance(sourceEntry);
		boolean pasteAllowed = false;
		try {
			Document checkListItemsPasteAllowedDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element docElem = checkListItemsPasteAllowedDoc.createElement("IsListItemsPasteAllowed");
			NdRmaClipboard clipboard = session.getClipboard();
			if (clipboard.hasContent()) {
				NdInstanceElementNode targetNode = editorUtils.getTargetNode(ndInstance, action);
				// A missing target node, or one with no instance, is treated as a place where
				// nothing can be pasted.
				if (targetNode != null && targetNode.getInstance() != null) {
					if (clipboard.canPasteContentToTarget(targetNode)) {
						pasteAllowed = true;
					}
				}
			}
			docElem.setTextContent(String.valueOf(pasteAllowed));
			checkListItemsPasteAllowedDoc.appendChild(docElem);
			action.setResponseData(checkListItemsPasteAllowedDoc.getDocumentElement());
			
		} catch (NdRmaServerException e) {
			action.addResponseException(e);
		}
		return false;
	}
	
	/**
	 * Returns the status of report generation. If the request reports reportCompleted, the stored status is set to cleared.
	 * @param session
	 * @param action
	 * @return
	 * @throws NdRmaServerException
	 * @throws NdRMAException
	 */
	protected boolean checkReportGenerationStatus(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException
	{
		NdRmaSessionProperties sessionProps = session.getSessionProperties();
		// The stored status is read before the clear request is applied: a stored
		// 'reportCompleted' is still reported to the request that clears it, and later calls see
		// 'cleared' and report reportGenerationInProgress.
		String reportStatus = (String)sessionProps.getSessionProperty("reportStatus");
		
		try {
			Document checkReportGenStatusDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element rootElement = checkReportGenStatusDoc.createElement("reportStatus");
			//Get clear status request
			String clearStatus = action.getRequestParameter("reportStatus");
			
			// Only a request carrying reportStatus=reportCompleted clears the stored status.
			if (clearStatus != null && clearStatus.equals("reportCompleted")) {
				session.getSessionProperties().setSessionProperty("reportStatus", "cleared");
			}
			
			if (reportStatus != null && reportStatus.equals("reportCompleted")) {
				rootElement.setTextContent("reportCompleted");
			} else {
				rootElement.setTextContent("reportGenerationInProgress");
			}
			
			checkReportGenStatusDoc.appendChild(rootElement);
			action.setResponseData(checkReportGenStatusDoc.getDocumentElement());
			
		} catch (NdRmaServerException e) {
			action.addResponseException(e);
		}
		
		return false;
	}

  /**
   * Checks the status of file being uploaded in the session and creates the appropriate xml response to the request.
   * 
   * @param session
   * 
   * @param action
   * 
   * @return always false; the status is sent as the response data of the action
   * @throws NdRmaServerException
   * @throws NdRMAException
   */
  protected boolean checkFileUploadStatus(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
    // Stored status set by an upload elsewhere in the session, read here once per poll.
    String uploadStatus = (String) session.getSessionProperties().getSessionProperty("fileUploadStatus");
    try {
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element uploadStatusElement = respXmlDoc.createElement("fileUploadStatus");
      if (uploadStatus != null && uploadStatus.equals("fileUploadCompleted")) {
        uploadStatusElement.setTextContent("fileUploadCompleted");
      }
      else if (uploadStatus != null && uploadStatus.equals("fileUploadInProgress")) {
        uploadStatusElement.setTextContent("fileUploadInProgress");
      }
      else {
        // Any other stored text is echoed unchanged; a null or empty status is reported as in
        // progress.
        if (uploadStatus == null || uploadStatus.length() == 0)
          uploadStatusElement.setTextContent("fileUploadInProgress");
        else
          uploadStatusElement.setTextContent(uploadStatus);
      }
      // The property is removed after every read, so a completed status is reported once and the
      // next poll sees in progress.
      session.getSessionProperties().removeSessionProperty("fileUploadStatus");
      respXmlDoc.appendChild(uploadStatusElement);
      action.setResponseData(respXmlDoc.getDocumentElement());
    }
    catch (NdRmaServerException ex) {
      action.addResponseException(ex);
    }
    return false;
  }

  /**
   * 
   * Helper function used mainly when re-opening entry for the view for which the entry is already set.
   * Verifies if the entry is OK to open in the view.
   * 
   * @param entryPath
   * @param session
   * @param action
   * @throws NdRmaServerException
   */
  private boolean validateInstanceEntry(final String entryPath, NdRmaSession session, NdAction action)
          throws NdRmaServerException, NdRMAException {

    // get views from the session
    NdRmaView view = editorUtils.getView(session, action);
    // get the entry to be processed
    NdRmaEntry entryToOpen = editorUtils.getEntryFromPath(session, entryPath);
    // The entry must not be filtered out for this session before it is opened.
    editorUtils.assertNotFiltered(session, entryToOpen);

    // set the implicit versioning mode on the action
    editorUtils.setImplicitVersioningMode(action, entryToOpen, view);

    // check if specific version should be opened - set mode even though already in versioning mode implicitly
    String instanceVersionString = editorUtils.getParameter("InstanceVersionParam", action);
    // A version that does not resolve leaves the tip entry as the one to open.
    if (instanceVersionString != null) {
      NdRmaEntry versionedEntry = editorUtils.getVersionedRmaEntry(entryToOpen, instanceVersionString);
      if (versionedEntry != null) {
        entryToOpen = versionedEntry; // change entry being opened
      }
    }

    // Read the opened entry as an instance
    boolean validateInstance = true;
    // On the first open of a view validation depends on the session setting; when the view already
    // had an entry it always validates.
    if (view.getViewEntry() == null) {
      // this is first time
      validateInstance = session.getSessionProperties().isValidationAllowedWhenOpenInstance();
    }
    view.setViewEntry(entryToOpen);
    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entryToOpen);

    // pass the view's read-only setting on to the instance
    if (instance instanceof EntryInstanceProvider) {
      ((EntryInstanceProvider) instance).setReadOnlyMode(view.getViewProperties().isReadOnly());
    }

    // validate and handle binding error
    if (!instance.getFile().isFileVersion()) {

      // Only non-version files reach this block, so past file versions are neither validated nor
      // checked for linking errors.
      if(validateInstance) {
        // Validates with validate(1) and reports the resulting validation errors before the
        // linking-error check.
        instance.validate(1);
        editorUtils.handleValidationErrors(instance, action);
      }

      if (editorUtils.getParameter("IgnoreLinkingErrorsParam", action) == null) {
        // report linking errors unless they are to be ignored
        return editorUtils.handleLinkingErrors(view, action);
      }
    }

    return true;
  }

  /**
   * When a root view sits on a node stored separately, opens a child view on that node's file at
   * its root and moves the root view back one position, to the popped stack entry or to the root.
   * Returns the new view, or null when the view is a child, has no node position, or the node is
   * not stored separately.
   */
  private NdRmaView openSeparateSubinstanceView(NdRmaView view) throws NdRMAException {
    NdRmaView separateSubinstanceView = null;

    // Only a non-child view with both a node path and a section can have a separately stored node
    // under it.
    if (!view.isChildView() && view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
      NdInstanceElementNode node = NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry()).lookupInstanceElementNode(
          view.getViewInstanceSectionName(), view.getViewNodePath(), false);
      if (node instanceof NdAbstractInstanceNode && ((NdAbstractInstanceNode) node).isInstanceStoredSeparately()) {
        separateSubinstanceView = view.cloneChildView();

        // clear the stack of nodes if it contains any paths
        if (separateSubinstanceView.getViewProperties().getCustomProperties().containsKey("subinstanceStack")) {
          separateSubinstanceView.getViewProperties().getCustomProperties().remove("subinstanceStack");
        }

        separateSubinstanceView.setViewEntry(((NdAbstractInstanceNode) node).getInstanceStoredSeparatelyFile());
        separateSubinstanceView.setViewInstanceSectionName(null);
        separateSubinstanceView.setViewNodePath(null);
        // The child view is opened through the session of the parent view.
        view.getSession().openView(separateSubinstanceView);

        // restore the previous node path of the parent view from the stack, if any
        Stack nodesStack = null;
        Hashtable customPropertiesTable = view.getViewProperties().getCustomProperties();
        if (customPropertiesTable.containsKey("subinstanceStack"))
          nodesStack = (Stack) customPropertiesTable.get("subinstanceStack");

        // The parent steps back one level so it no longer points at the node now shown in the
        // child.
        if (nodesStack != null && !nodesStack.isEmpty()) {
          NdViewNodeInfo prevNodeInfo = (NdViewNodeInfo) nodesStack.pop();
          view.setViewNodePath(prevNodeInfo.viewNodePath);
          view.setViewInstanceSectionName(prevNodeInfo.viewNodeSectionName);
        }
        else {
          view.setViewNodePath(null);
          view.setViewInstanceSectionName(null);
        }
      }
    }

    return separateSubinstanceView;
  }

  /**
   * True only for a non-child view whose current node is abstract and has a source defined; any
   * other view gives false.
   */
  private boolean isSourceDefinedForView(NdRmaView view) throws NdRMAException {

    if (!view.isChildView() && view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
      NdInstanceElementNode node = NdRmaSessionSupport.getEntryAsInstance(view.getViewEntry()).lookupInstanceElementNode(
          view.getViewInstanceSectionName(), view.getViewNodePath(), false);
      if (node instanceof NdAbstractInstanceNode && ((NdAbstractInstanceNode) node).hasSourceDefined()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the xml which lists the versions of the requested entry
   * 
   * @param rmaEntry
   * @param action
   * @return xml describing the versions, or null if the history is not available
   * @throws NdRmaServerException thrown if the conversion to xml fails
   */
  private Document buildVersionsXml(NdRmaEntry rmaEntry, NdAction action) throws NdRmaServerException {
    // Lists every history entry as <version number isDeleted/> under <versions>; a repository
    // error adds VersioningHistory.NotAvailable with ERR_0X04_001 and returns null.
    try{
      // Get the history and convert to xml
      NdRmaEntryVersioningInfo versionInfo = rmaEntry.getVersioningInfo();
      versionInfo.refreshHistory();
      NdRepositoryVersionHistory[] history = versionInfo.getVersioningHistory();      
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element versionsElement = respXmlDoc.createElement("versions");
      respXmlDoc.appendChild(versionsElement);
      for (int i = 0; i < history.length; i++) {
        Element versionElem = respXmlDoc.createElement("version");
        versionsElement.appendChild(versionElem);
        versionElem.setAttribute("number", history[i].getVersionId());
        versionElem.setAttribute("isDeleted", String.valueOf(history[i].isDeleted()));
      }
      return respXmlDoc;
    } catch (NdRMAException rmax) {
      action.addResponseException(new NdRMAException(NdStrings.getString("VersioningHistory.NotAvailable")),
          "ERR_0X04_001");
      return null;
    }
  }

  /**
   * @param ndRmaSession current connection to the RMA repository
   * @param rmaEntry representing the version history
   * @param action 
   * @return the XML representation of the version history of the given entry
   * @throws NdRmaServerException
   */
  private Document buildVersionHistoryXml(NdRmaSession ndRmaSession, NdRmaEntry rmaEntry, NdAction action) throws NdRmaServerException {
    try {
      NdRmaEntryVersioningInfo versionInfo = rmaEntry.getVersioningInfo();
      NdRepositoryVersionResultSet versionStatusInfo = versionInfo.getVersioningStatusInfo();
      NdRepositoryEntryLockInfo versionLockInfo = versionInfo.getVersioningLockInfo();
      NdRmaRepository ndProject = rmaEntry.getProject().getRepository();

      Map versionStatus = null;
      versionInfo.refreshHistory();
      NdRepositoryVersionHistory[] history = versionInfo.getVersioningHistory();
      // Comparing versions is disabled for smart-forms ruleset and page files and for decision JS
      // tree instances.
      String compareAllowed = new Boolean(!(NdRmaSessionSupport.isSmartFormsRulesetFile(rmaEntry)
              || NdRmaSessionSupport.isSmartFormsPageFile(rmaEntry) || NdRmaServiceSupport.isDecJSTreeInstance(rmaEntry))).toString();
      // Empty base version when the entry has no status info.
      String baseVersion = (versionStatusInfo != null) ? versionStatusInfo.getWorkingVersionId() : "";
      String baseVersionOwner = "";
      String baseVersionLastModified = "";
      String baseVersionStatus = "";

      boolean isBaseVersionLocallyCreated = false;
      boolean isBaseVersionCheckedOutByThisUser = false;
      boolean isInstanceFile = false;


      // Show Lcm information only if it is enabled
      if(isLCMEnabled(ndRmaSession, rmaEntry)) {
        // LCM statuses are looked up under '<root location>.<uid path>' for a separate file and
        // under the entry's location otherwise.
        String location = "";       
        if(NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry)) {
          String uidPath = ((NdRmaFile)rmaEntry).getSubInstancePath();
          String rootInstanceLocation = ((NdRmaFile)rmaEntry).getRootInstanceFile().getLocation().toString(); 
          location =  rootInstanceLocation + "." + uidPath;       
        } else {
          location = rmaEntry.getLocation().toString();    
        }

        // Now get all the Lcm Status for that location
        versionStatus = NdLcmHelper.getVersionStatusMapping(ndRmaSession, location, baseVersion);
      }

      if (NdRmaSessionSupport.isFile(rmaEntry) && ((NdRmaFile) rmaEntry).getLastModifiedDate() != null) {
        baseVersionLastModified = ndProject.formatDateForDisplay(((NdRmaFile) rmaEntry).getLastModifiedDate());
      }

      // The flag is true when the working copy was created locally, by this or another user.
      if (NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) || NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo)) {
        isBaseVersionLocallyCreated = true;
      }
      
      if(NdRmaSessionSupport.isInstanceFile(rmaEntry)){
        isInstanceFile = true;
      }

      if (NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry)) {
        isBaseVersionCheckedOutByThisUser = true;
      }      

      // Status rules: no working version gives 'New'; local creation by this user, a check-out in
      // another workspace, or no check-out gives an empty status; this user's check-out gives
      // Modified or UpToDate; creation or check-out by another user gives OwnedByAnotherUser.
      if (versionStatusInfo.getWorkingVersionId() == null) {
        // new
        baseVersionStatus = NdStrings.getString("New");
      }
      else if (NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) || NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(versionLockInfo) || NdRepositorySupport.isNotCheckedOut(versionLockInfo)) {
        baseVersionStatus = "";
      }

      else if (NdRepositorySupport.isCheckedOutByThisUser(versionLockInfo)) {
        if (NdRepositorySupport.isLocallyModifiedByThisUser(versionStatusInfo)) {
          baseVersionStatus = NdStrings.getString("Modified");
        }
        else {
          baseVersionStatus = NdStrings.getString("UpToDate");
        }
      }
      else if (NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo) || NdRepositorySupport.isCheckedOutByAnotherUser(versionLockInfo)) {
        baseVersionStatus = NdStrings.getString("OwnedByAnotherUser");
      }

      // Owner rules: no check-out gives the NotCheckedOut text, local creation gives the creating
      // user, and any check-out gives the lock's user.
      if (NdRepositorySupport.isNotCheckedOut(versionLockInfo)) {
        baseVersionOwner = NdStrings.getString("NotCheckedOut");
      }
      else if (NdRepositorySupport.isLocallyCreatedByThisUser(versionStatusInfo) || NdRepositorySupport.isLocallyCreatedByAnotherUser(versionStatusInfo)) {
        baseVersionOwner = versionStatusInfo.getCreationUserId();
      }
      else if (NdRepositorySupport.isCheckedOutByThisUser(versionLockInfo) || NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(versionLockInfo) || NdRepositorySupport.isCheckedOutByAnotherUser(versionLockInfo)) {
        baseVersionOwner = versionLockInfo.getUserId();
      }

      // Build XML document
      Document respXmlDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
      Element versionHistoryElement = respXmlDoc.createElement("versionHistory");
      respXmlDoc.appendChild(versionHistoryElement);
      versionHistoryElement.setAttribute("allowCompare", compareAllowed);
      // isLcmEnabled is left out for query instances and uses the session-wide check without the
      // entry.
      if(!NdRmaSessionSupport.isQueryInstance(rmaEntry)){
        versionHistoryElement.setAttribute("isLcmEnabled", String.valueOf(isLCMEnabled(ndRmaSession, null)));
      }

      // Build Working Copy Status
      Element workingCopyStatusElement = respXmlDoc.createElement("workingCopyStatus");
      workingCopyStatusElement.setAttribute("isLocallyCreated", String.valueOf(isBaseVersionLocallyCreated));
      workingCopyStatusElement.setAttribute("isInstance", String.valueOf(isInstanceFile));  
      workingCopyStatusElement.setAttribute("isCheckedOutByThisUser", String.valueOf(isBaseVersionCheckedOutByThisUser));
      workingCopyStatusElement.setAttribute("baseVersionId", baseVersion);
      workingCopyStatusElement.setAttribute("owner", baseVersionOwner);
      workingCopyStatusElement.setAttribute("lastModified", baseVersionLastModified);
      workingCopyStatusElement.setAttribute("status", baseVersionStatus);
      if(!NdRmaSessionSupport.isQueryInstance(rmaEntry)){
        workingCopyStatusElement.setAttribute("isLcmEnabled", String.valueOf(isLCMEnabled(ndRmaSession, null)));
      }
      // The working copy gets the LCM status of the base version.
      setLcmStatusAttribute(workingCopyStatusElement, versionStatus, baseVersion);

      // Add all the versions to the XML document
      Element versionsElement = respXmlDoc.createElement("versions");
      for (int i = 0; i < history.length; i++) {
        Element versionElem = respXmlDoc.createElement("version");
        versionsElement.appendChild(versionElem);
        versionElem.setAttribute("number", history[i].getVersionId());
        versionElem.setAttribute("author", history[i].getUserId());
        versionElem.setAttribute("timestamp", ndProject.formatDateForDisplay(history[i].getTimestamp()));
        versionElem.setAttribute("comment", history[i].getComment());
        versionElem.setAttribute("isDeleted", new Boolean(history[i].isDeleted()).toString());
        versionElem.setAttribute("location", history[i].getLocation().toString());
        // Each version gets its own LCM status from the same mapping, when LCM is enabled.
        setLcmStatusAttribute(versionElem, versionStatus, history[i].getVersionId());
      }
      versionHistoryElement.appendChild(workingCopyStatusElement);
      versionHistoryElement.appendChild(versionsElement);
      return respXmlDoc;
    }
    catch (NdRMAException ex) {
      action.addResponseException(new NdRMAException(NdStrings.getString("VersioningHistory.NotAvailable")),
          "ERR_0X04_001");
      return null;
    }  
  }

  /**
   * Sets the LCM status attribute of the given version ("NA" if it has none),
   * provided both the status mapping and the version are not null.
   * 
   * @param element
   * @param versionStatus
   * @param version
   */
  private void setLcmStatusAttribute(Element element, Map versionStatus, String version){
    // Nothing is set when there is no mapping, as without LCM, or no version; a version with no
    // mapped id gets 'NA', and a mapped id is parsed as a long for the name lookup.
    if(versionStatus != null) {
      if( version != null) {
        String lcmStatusId = (String) versionStatus.get(version);
        if(lcmStatusId != null) {
          element.setAttribute("lcmStatus", NdLcmCache.getLcmStatusNameById(Long.valueOf(lcmStatusId)));  
        } else {
          element.setAttribute("lcmStatus", "NA");  
        }
      }
    }
  }

  /**
   * Any parse failure, including null or a value beyond the int range, gives false.
   */
  private boolean isIntegerString(String s) {
    try {
      Integer.parseInt(s);
      return true;
    }
    catch (Exception x) {
      return false;
    }
  }

  /**
   * With a node only that node is removed; with null the whole clipboard is cleared. An empty
   * clipboard is left as it is.
   */
  private void removeClipboardNode(NdRmaSession session, NdInstanceElementNode node) {
    NdRmaClipboard clipboard = session.getClipboard();
    if (clipboard.hasContent()) {
      if (node != null) {
        clipboard.removeContent(node);
      }
      else {
        clipboard.clearContent();
      }
    }
  }

  /**
   * Same rule for an array: each node is removed, or the clipboard is cleared when the array is
   * null.
   */
  private void removeClipboardNodes(NdRmaSession session, NdInstanceElementNode[] nodes) {
    NdRmaClipboard clipboard = session.getClipboard();
    if (clipboard.hasContent()) {
      if (nodes != null) {
        for (int i = 0; i < nodes.length; i++) {
          clipboard.removeContent(nodes[i]);
        }
      }
      else {
        clipboard.clearContent();
      }
    }
  }

  /**
   * Null when the action's view is unknown or holds no state under
   * OBJECT_SMART_INTROSPECTION_STATE; most handlers check for null before using it.
   */
  private NdSmartIntrospectionState getSmartIntrospectionState(NdRmaSession session, NdAction action) throws NdRmaServerException {
    NdSmartIntrospectionState smartIntrospectionState = null;
    NdRmaView view = session.getView(action.getViewId());
    if (view != null) {
      smartIntrospectionState = (NdSmartIntrospectionState) view.getViewProperties().getCustomProperties().get("OBJECT_SMART_INTROSPECTION_STATE");
    }
    return smartIntrospectionState;
  }

  /**
   * transferId is both the session key of the per-path map and the base path from which filter and
   * sort keys are built.
   */
  private void processFilterAndSortPaths(NdRmaSession session, NdAction action, String transferId) throws NdRmaServerException, NdRMAException {
    Map transferMap = (Map) session.getSessionProperties().getSessionProperty(transferId);
    if (transferMap != null) {
      List filterNodePathList = (List) transferMap.get("FilterNodePathList");
      if (filterNodePathList != null && filterNodePathList.size() > 0) {
        applyTableNodeFilters(session, action, filterNodePathList, transferId);
      }

      List sortNodePathList = (List) transferMap.get("SortNodePathList");
      if (sortNodePathList != null && sortNodePathList.size() > 0) {
        reapplyTableNodeSorts(session, action, sortNodePathList, transferId);
      }
    }
  }

  /**
   * Writes into the custom properties of the view the action targets.
   */
  private void putViewCustomProperty(NdRmaSession session, NdAction action, String key, String value) throws NdRmaServerException {
    editorUtils.getView(session, action).getViewProperties().getCustomProperties().put(key, value);
  }

  /**
   * A separate file records its own sub-instance path; other entries record the view's node path
   * only when it is significant, leaving any earlier value otherwise.
   */
  private void setSubInstanceUidPath(NdRmaSession session, NdAction action, NdRmaEntry entry) throws NdRmaServerException {
    if (NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry)) {
      String subInstanceUidPath = ((NdRmaFile) entry).getSubInstancePath();
      putViewCustomProperty(session, action, "subInstanceUidPath", subInstanceUidPath);
    }
    else {
      String viewNodePath = editorUtils.getView(session, action).getViewNodePath();
      if (NdRmaServiceSupport.isValueSignificant(viewNodePath)) {
        putViewCustomProperty(session, action, "subInstanceUidPath", viewNodePath);
      }
    }
  }

  /**
   * Checks whether LCM is enabled or not; query and filter instances never use LCM.
   */
  protected boolean isLCMEnabled(NdRmaSession ndRmaSession, NdRmaEntry rmaEntry){    
    boolean isLCMEntry = true;   
    // A null entry checks only the session-wide setting.
    if(rmaEntry != null) {
      isLCMEntry = !NdRmaSessionSupport.isQueryInstance(rmaEntry) && !NdRmaSessionSupport.isFilterInstance(rmaEntry);
    }
    return NdLcmHelper.isLCMEnabled(ndRmaSession) && isLCMEntry;
  }

  /**
   * Null when the view has no cache under OBJECT_XML_INTROSPECTION_CACHE, in which case callers
   * skip caching.
   */
  private NdXmlIntrospectionCache getXmlIntrospectionCache(NdRmaSession session, NdAction action) throws NdRmaServerException {
    NdXmlIntrospectionCache cache = null;
    NdRmaView view = editorUtils.getView(session, action);
    cache = (NdXmlIntrospectionCache) view.getViewProperties().getCustomProperties().get("OBJECT_XML_INTROSPECTION_CACHE");
    return cache;
  }

	// Routes a value change to the typed setter for known property nodes, falling back to a generic set.
	private void editNodeValue(NdRmaInstance instance, NdInstanceElementNode node, String value) throws NdRMAException {
		// Name nodes of term sets and rulesets use the generic setter, while other recognized
		// property nodes use dedicated setters; unrecognized nodes fall back to setNodeValue.
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isNameNode(node))
				instance.setNodeValue(node, value);
			else if (tsInstance.isGlobalVariableNameNode(node))
				tsInstance.setGlobalVariableName(value);
			else if (tsInstance.isInputClassNode(node))
				tsInstance.setInputClass(value);
			else if (tsInstance.isDescriptionNode(node))
				tsInstance.setDescription(value);
			else
				instance.setNodeValue(node, value);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesetNameNode(node))
				instance.setNodeValue(node, value);
			else if (rsInstance.isRulesetDescriptionNode(node))
				rsInstance.setRulesetDescription(value);
			else if (rsInstance.isReturnTypeNode(node))
				rsInstance.setReturnType(value);
			else if (rsInstance.isRulePropertyNode(node)) {
				// Rule property nodes are resolved to their rule node first; that rule node then
				// decides which of its setters applies.
				NdRmaRuleNode rNode = rsInstance.getRuleNodeForRulePropertyNode(node);
				if (rNode.isRuleNameNode(node))
					rNode.setRuleName(value);
				else if (rNode.isRuleDescriptionNode(node))
					rNode.setRuleDescription(value);
				else if (rNode.isRuleStartDateNode(node))
					rNode.setRuleStartDate(value);
				else if (rNode.isRuleEndDateNode(node))
					rNode.setRuleEndDate(value);
				else
					instance.setNodeValue(node, value);
			} else if (rsInstance.isParameterPropertyNode(node)) {
				NdRmaParameterNode pNode = rsInstance.getParameterNodeForParameterPropertyNode(node);
				if (pNode.isParameterNameNode(node))
					pNode.setParameterName(value);
				else if (pNode.isParameterTypeNode(node))
					pNode.setParameterType(value);
				else
					instance.setNodeValue(node, value);
			} else if (rsInstance.isInitializationEntityPropertyNode(node)) {
				NdRmaInitializationEntityNode eNode = rsInstance.getInitializationEntityNodeForInitializationEntityPropertyNode(node);
				if (eNode.isInitializationEntityNameNode(node))
					eNode.setInitializationEntityName(value);
				else if (eNode.isInitializationEntityDescriptionNode(node))
					eNode.setInitializationEntityDescription(value);
				else if (eNode.isInitializationEntityTypeNode(node))
					eNode.setInitializationEntityType(value);
				else if (eNode.isInitializationEntitySrlTypeNode(node))
					eNode.setInitializationEntitySrlType(value);
				else if (eNode.isInitializationEntityInCollectionNode(node))
					eNode.setInitializationEntityInCollection(value);
				else if (eNode.isInitializationEntitySuchThatNode(node))
					eNode.setInitializationEntitySuchThat(value);
				else
					instance.setNodeValue(node, value);
			} else
				instance.setNodeValue(node, value);
		} else
			instance.setNodeValue(node, value);
	}

	/**
	 * Term sets append new terms or value lists, rulesets use their prepend methods for rules,
	 * parameters and initialization entities, and every other list appends an instance item built
	 * from the given template name.
	 */
	private NdInstanceElementNode appendListItem(NdRmaInstance instance, NdInstanceElementNode node, String value)
	        throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.appendNewTerm();
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.appendNewValueList();
			else
				return instance.addListInstance(node, value);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesListNode(node))
				return rsInstance.prependNewRule();
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.prependNewParameter();
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.prependNewInitializationEntity();
			else
				return instance.addListInstance(node, value);
		} else
			return instance.addListInstance(node, value);
	}

	/**
	 * For ruleset lists the target is first converted to its rule, parameter or
	 * initialization-entity node before inserting before it; other lists insert a plain instance
	 * item before the target.
	 */
	private NdInstanceElementNode insertListItemBefore(NdRmaInstance instance, NdInstanceElementNode node,
	        NdInstanceElementNode beforeNode, String value) throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.addNewTermBefore(beforeNode);
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.addNewValueListBefore(beforeNode);
			else
				return instance.addListInstanceBefore(node, value, beforeNode);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesListNode(node))
				return rsInstance.addNewRuleBefore(rsInstance.getRuleNode(beforeNode));
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.addNewParameterBefore(rsInstance.getParameterNode(beforeNode));
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.addNewInitializationEntityBefore(rsInstance.getInitializationEntityNode(beforeNode));
			else
				return instance.addListInstanceBefore(node, value, beforeNode);
		} else
			return instance.addListInstanceBefore(node, value, beforeNode);
	}

	/**
	 * Mirror of insertListItemBefore for insertion after the target.
	 */
	private NdInstanceElementNode insertListItemAfter(NdRmaInstance instance, NdInstanceElementNode node,
	        NdInstanceElementNode afterNode, String value) throws NdRMAException {
		if (instance.isBusinessTermSetInstance()) {
			NdRmaBusinessTermSetInstance tsInstance = (NdRmaBusinessTermSetInstance) instance;
			if (tsInstance.isTermsNode(node))
				return tsInstance.addNewTermAfter(afterNode);
			else if (tsInstance.isValueListsNode(node))
				return tsInstance.addNewValueListAfter(afterNode);
			else
				return instance.addListInstanceAfter(node, value, afterNode);
		} else if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRulesListNode(node))
				return rsInstance.addNewRuleAfter(rsInstance.getRuleNode(afterNode));
			else if (rsInstance.isParametersListNode(node))
				return rsInstance.addNewParameterAfter(rsInstance.getParameterNode(afterNode));
			else if (rsInstance.isInitializationEntitiesListNode(node))
				return rsInstance.addNewInitializationEntityAfter(rsInstance.getInitializationEntityNode(afterNode));
			else
				return instance.addListInstanceAfter(node, value, afterNode);
		} else
			return instance.addListInstanceAfter(node, value, afterNode);
	}

	/**
	 * Ruleset items go through the ruleset's delete methods after conversion to their rule,
	 * parameter or entity node; every other node uses deleteListNode.
	 */
	private void deleteListItem2(NdRmaInstance instance, NdInstanceElementNode node) throws NdRMAException {
		if (instance.isRulesetInstance()) {
			NdRmaRulesetInstance rsInstance = (NdRmaRulesetInstance) instance;
			if (rsInstance.isRuleNode(node))
				rsInstance.deleteRule(rsInstance.getRuleNode(node));
			else if (rsInstance.isParameterNode(node))
				rsInstance.deleteParameter(rsInstance.getParameterNode(node));
			else if (rsInstance.isInitializationEntityNode(node))
				rsInstance.deleteInitializationEntity(rsInstance.getInitializationEntityNode(node));
			else
				instance.deleteListNode(node);
		} else
			instance.deleteListNode(node);
	}

	/**
	 * Checked only when authorization is enabled: the user comes from the 'userObject' session
	 * property, and a denied right throws 'Access denied for <right>'.
	 */
	protected void checkAccess(NdRmaSession session, String what) throws NdRmaServerException {
		if (session.getSessionProperties().isAuthorizationEnabled()) {
			NdIRmaUser user = (NdIRmaUser) session.getSessionProperties().getSessionProperty("userObject");
			boolean canAccess = NdAdminHelper.canAccess(user, what);
			if (!canAccess)
				throw new NdRmaServerException("Access denied for " + what);
		}
	}
}
