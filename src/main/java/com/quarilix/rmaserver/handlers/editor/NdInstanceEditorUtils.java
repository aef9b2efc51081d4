/*
 * Shared helpers for editor request handlers. They check request parameters and entry kinds,
 * resolve views and entries from an action, find instance element nodes by path and section name,
 * pick a version of a versioned entry, and turn an instance's editing, validation and linking
 * problems into response exceptions on the action. Every instance-node lookup here goes through
 * findInstanceElementNode, which tries a cached table row node first and then the instance. The
 * view helpers register new views with the session and write their ids back to the action, so a
 * later getView call with that action finds them. The class holds no fields; all state lives in
 * the session, view and action passed in.
 */
package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaAuthorizationSupport;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rma.NdRmaViewSupport;
import com.quarilix.rma.RowVersionInfo;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rma.EntryFilterManager;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.engine.NdInstantiationFix;
import com.quarilix.template.engine.NdInstantiationFixer;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdInstanceEditorUtils
{
	/**
	 * Fails when the value is null, empty or only whitespace; name is used only to build the
	 * message.
	 */
	protected void assertParameterExists(String parameter, String name) throws NdRmaServerException
	{
		if (parameter == null || parameter.trim().length() == 0)
		{
			String msg = NdStrings.formatWithOne("MissingRequestParameter", name);
			throw new NdRmaServerException(msg);
		}
	}

	/**
	 * Any entry that is not an NdRmaFile fails, and so does null, because instanceof is false for
	 * null.
	 */
	protected void assertNdRmaFile(NdRmaEntry entry) throws NdRmaServerException
	{
		if (!(entry instanceof NdRmaFile))
		{
			String msg = NdStrings.formatWithOne("EntryNotInstanceOf", "NdRmaFile");
			throw new NdRmaServerException(msg);
		}
	}

	/**
	 * A file with a non-null original tip entry is a non-tip version and fails. Entries that are
	 * not NdRmaFile, including null, pass without a check.
	 */
	public void assertTipEntry(NdRmaEntry entry) throws NdRmaServerException
	{
		if (entry instanceof NdRmaFile)
		{
			NdRmaFile file = (NdRmaFile) entry;
			NdRmaEntry tipEntry = file.getOriginalTipEntry();
			if (tipEntry != null)
			{
				String msg = NdStrings.getString("EntryNotTip");
				throw new NdRmaServerException(msg);
			}
		}
	}

	/**
	 * Mirror of assertTipEntry: only an NdRmaFile without an original tip entry fails, and other
	 * entry kinds pass.
	 */
	protected void assertNonTipEntry(NdRmaEntry entry) throws NdRmaServerException
	{
		if (entry instanceof NdRmaFile)
		{
			NdRmaFile file = (NdRmaFile) entry;
			NdRmaEntry tipEntry = file.getOriginalTipEntry();
			if (tipEntry == null)
			{
				String msg = NdStrings.getString("EntryIsTip");
				throw new NdRmaServerException(msg);
			}
		}
	}

	/**
	 * The order matters: the view is opened in the session before its id is stored on the action,
	 * so getView with this action can resolve it.
	 */
	public NdRmaView createView(NdRmaSession session, NdAction action)
	{
		NdRmaView view = NdRmaViewFactory.createView(session);
		session.openView(view);
		action.setViewId(view.getViewId());
		return view;
	}

	public NdRmaView cloneView(NdRmaSession session, NdAction action, String viewId) throws NdRmaServerException
	{
		NdRmaView existingView = session.getView(viewId);
		if (existingView == null)
		{
			String msg = NdStrings.getString("ServerView.Missing");
			throw new NdRmaServerException(msg);
		}
		NdRmaView view = existingView.cloneView();
		// The clone is made read-only before it is opened, so hasEditingLock reports false for it.
		view.getViewProperties().setReadOnly(true);
		session.openView(view);
		action.setViewId(view.getViewId());
		return view;
	}

	/**
	 * A null action raises NdRmaServerException rather than a NullPointerException. An absent
	 * parameter comes back as whatever the action returns, which may be null.
	 */
	public String getParameter(String paramId, NdAction action) throws NdRmaServerException
	{
		if (action != null)
		{
			return action.getRequestParameter(paramId);
		}
		else
		{
			String msg = NdStrings.formatWithOne("NullValueEncountered", NdAction.class.getName());
			throw new NdRmaServerException(msg);
		}
	}

	public String getMandatoryParameter(String paramId, NdAction action) throws NdRmaServerException
	{
		String param = getParameter(paramId, action);
		assertParameterExists(param, paramId);
		return param;
	}

	/**
	 * The path is a location, optionally followed by the first '.' and a node path inside that
	 * entry's instance. For example, "a/b.Root.Item" gives location "a/b" and node path
	 * "Root.Item".
	 */
	public NdRmaEntry getEntryFromPath(NdRmaSession session, String path) throws NdRmaServerException, NdRMAException
	{
		NdRmaProject project = session.getProject();
		
		// Without a dot the location keeps the untrimmed input; only the split parts come from the
		// trimmed path.
		String locationPath = path;
		String nodePath = null;
		
		path = path.trim();
		// Only the first dot splits, so further dots stay in the node path for the instance
		// lookup.
		int pos = path.indexOf(".");
		if (pos > -1)
		{
			locationPath = path.substring(0, pos);
			nodePath = path.substring(pos+1, path.length());
		}
		
		NdLocation location = NdLocationFactory.createLocation(locationPath);
		NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location);
		if (entry == null)
		{
			// handleLookupFailure always throws, so entry is non-null from here on.
			handleLookupFailure(location.toString());
		}
		
		if (nodePath != null)
		{
			NdRmaInstance inst = NdRmaSessionSupport.getEntryAsInstance(entry);
			// The node is looked up in section "0" whatever the entry.
			NdInstanceElementNode node = findInstanceElementNode(inst, nodePath, "0");
			// The found node must be an NdAbstractInstanceNode for this cast to succeed.
			NdAbstractInstanceNode absNode = (NdAbstractInstanceNode) node;
			// When the node's content is stored in its own file, that file is returned instead of
			// the entry found by location.
			if (absNode.isInstanceStoredSeparately())
			{
				entry = absNode.getInstanceStoredSeparatelyFile();
			}
		}
		
		return entry;
	}

	protected NdRmaEntry getEntryFromPathParam(NdRmaSession session, NdAction action, String paramId)
			throws NdRmaServerException, NdRMAException
	{
		String path = getMandatoryParameter(paramId, action);
		return getEntryFromPath(session, path);
	}

	/**
	 * Reloads only when forced or when the file has unsaved changes, and never for a transient
	 * query instance.
	 */
	protected void reloadViewEntry(NdRmaView view, boolean force) throws NdRMAException
	{
		NdRmaEntry entry = view.getViewEntry();
		NdRmaEditableFile file = NdRmaSessionSupport.getEntryAsEditableFile(entry);
		if ((force || file.isModified()) && !NdRmaSessionSupport.isTransientQueryInstance(entry))
		{
			// Cached table node info for the entry is disposed only when the file was modified,
			// before its content is reloaded and the view refreshed.
			if (file.isModified())
			{
				NdRmaProject project = entry.getProject();
				NdRmaServiceSupport.disposeCachedTableNodeInfo(project, entry);
			}
			file.reloadContent();
			view.refresh();
		}
	}

	/**
	 * Always throws, whatever the input. Callers depend on this so the code after the call only
	 * ever sees a found value.
	 */
	public void handleLookupFailure(String nodePath) throws NdRMAException
	{
		String msg = "The following Entry/Node could not be found or is filtered - " + nodePath;
		throw new NdRMAException(msg);
	}

	/**
	 * Entries that are not editable files, and unmodified files, are left as they are.
	 */
	protected void saveIfModified(NdRmaEntry entry) throws NdRMAException
	{
		if (entry instanceof NdRmaEditableFile)
		{
			NdRmaEditableFile editFile = (NdRmaEditableFile) entry;
			if (editFile.isModified())
			{
				editFile.save();
			}
		}
	}

	/**
	 * True when the version status shows local changes by this user or by any other user.
	 */
	protected boolean isLocallyModified(NdRepositoryVersionResultSet verResult)
	{
		return NdRepositorySupport.isLocallyModifiedByThisUser(verResult) ||
			NdRepositorySupport.isLocallyModifiedByAnotherUser(verResult);
	}

	/**
	 * The flag defaults to false and is read from the request only for a version-controlled
	 * repository. Boolean.valueOf gives true only for "true", ignoring case, so "yes" or "1" give
	 * false.
	 */
	public void setImplicitVersioningMode(NdAction action, NdRmaEntry entry, NdRmaView view) throws NdRMAException,
			NdRmaServerException
	{
		boolean isImplicitVer = false;
		if (entry.getProject().getRepository().isVersionControlled())
		{
			String paramVal = getParameter("isImplicitlyVersioned", action);
			isImplicitVer = paramVal == null ? false : Boolean.valueOf(paramVal).booleanValue();
		}
		view.getViewProperties().setImplicitlyVersioned(isImplicitVer);
	}

	/**
	 * Splits a node path on dots but keeps a bracketed or marked segment together. "A.B[x.y].C"
	 * yields "A", "B[x.y]" and "C". A token is joined with only one following token, so "B[a.b.c]"
	 * still splits into "B[a.b" and "c]". StringTokenizer skips empty tokens, so "A..B" gives two
	 * tokens and an empty path gives an empty array.
	 */
	public String[] tokenizeNodePath(String path)
	{
		StringTokenizer tokenizer = new StringTokenizer(path, ".");
		String[] tokens = new String[0];
		String token = null;
		int i = 0;
		while (tokenizer.hasMoreTokens())
		{
			String nextToken = tokenizer.nextToken();
			// The '[' must come after the first character, so a token that starts with '[' is not
			// joined.
			if ((nextToken.indexOf("[") > 0 && nextToken.indexOf("]") < 0) ||
					nextToken.indexOf("__ENTITY_PROPERTIES__VH__") > -1)
			{
				if (tokenizer.hasMoreTokens())
				{
					nextToken = nextToken + "." + tokenizer.nextToken();
					i++;
				}
			}
			token = nextToken;
			// The array grows by one copy per token, which keeps tokens in path order.
			String[] newTokens = new String[tokens.length + 1];
			System.arraycopy(tokens, 0, newTokens, 0, tokens.length);
			newTokens[tokens.length] = token;
			tokens = newTokens;
			i++;
		}
		return tokens;
	}

	/**
	 * A blank view id and an id the session does not know fail with different messages.
	 */
	public NdRmaView getView(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		String viewId = action.getViewId();
		if (viewId == null || viewId.trim().length() == 0)
		{
			String msg = NdStrings.getString("ServerViewId.Missing");
			throw new NdRmaServerException(msg);
		}
		NdRmaView view = session.getView(viewId);
		if (view == null)
		{
			String msg = NdStrings.getString("ServerView.Missing");
			throw new NdRmaServerException(msg);
		}
		return view;
	}

	/**
	 * Null fails too, because instanceof is false for null.
	 */
	protected void assertNdAbstractInstanceNode(NdInstanceElementNode node) throws NdRmaServerException
	{
		if (!(node instanceof NdAbstractInstanceNode))
		{
			String msg = NdStrings.formatWithOne("NodeNotInstanceOf", "NdAbstractInstanceNode");
			throw new NdRmaServerException(msg);
		}
	}

	protected void assertVersionControlledRepository(NdRmaEntry entry) throws NdRmaServerException
	{
		boolean isVersioned = entry.getProject().getRepository().isVersionControlled();
		
		if(!isVersioned)
		{
			String msg = "assertVersionControlledRepository - Entry does not belong to a versioned repository";
			throw new NdRmaServerException(msg);
		}
	}

	protected void assertNotNull(Object object) throws NdRmaServerException
	{
		if(object == null)
		{
			String msg = "assertNotNull - Object is null";
			throw new NdRmaServerException(msg);
		}
	}

	/**
	 * Filter and query instances are exempt from the filter check. For other entries, the
	 * project's entry filter manager decides.
	 */
	protected void assertNotFiltered(NdRmaSession session, NdRmaEntry entry) throws NdRMAException
	{
		if (NdRmaServiceSupport.isFilterInstance(entry) || NdRmaServiceSupport.isQueryInstance(entry))
			return;
		EntryFilterManager efm = (EntryFilterManager) session.getProject().getEntryFilterManager();
		if (efm.isEntryFiltered(entry))
		{
			String msg = NdStrings.formatWithOne("EntryFilteredOut", entry.getDisplayName());
			throw new NdRMAException(msg);
		}
	}

	/**
	 * Returns null when versionId is null or the repository is not version-controlled; that check
	 * comes first, so getTipRmaEntry's repository assertion holds and only its NdRmaFile check can
	 * fail. The keywords map as follows: "WorkingCopy" and "LocalVersion" give the tip, and
	 * "BaseVersion" gives the working version if it is locally modified, otherwise the tip. Any
	 * other string is passed as a version id.
	 */
	public NdRmaEntry getVersionedRmaEntry(NdRmaEntry entry, String versionId) throws NdRMAException,
			NdRmaServerException
	{
		if (versionId == null || !this.isVersionedRepository(entry))
		{
			return null;
		}
		
		NdRmaEntry tipEntry = this.getTipRmaEntry(entry);
		
		if (versionId.equals("WorkingCopy") || versionId.equals("LocalVersion"))
		{
			return tipEntry;
		}
		else if (versionId.equals("BaseVersion"))
		{
			NdRepositoryVersionResultSet resultSet = tipEntry.getVersioningInfo().getVersioningStatusInfo();
			if (this.isLocallyModified(resultSet))
			{
				String workingVId = resultSet.getWorkingVersionId();
				return tipEntry.getVersioningOperations().getVersion(workingVId);
			}
			else
			{
				return tipEntry;
			}
		}
		else if (versionId.equals("LatestInRepositoryVersion"))
		{
			NdRepositoryVersionResultSet resultSet = tipEntry.getVersioningInfo().getVersioningStatusInfo();
			String repoVId = null;
			// An update-needed check runs before the local-modification check. An entry that is
			// both out of date and locally modified therefore resolves to the repository's current
			// version.
			if (NdRepositorySupport.isUpdateNeeded(resultSet))
			{
				repoVId = resultSet.getCurrentVersionId();
			}
			else if (this.isLocallyModified(resultSet))
			{
				repoVId = resultSet.getWorkingVersionId();
			}
			else
			{
				return tipEntry;
			}
			return tipEntry.getVersioningOperations().getVersion(repoVId);
		}
		else
		{
			return tipEntry.getVersioningOperations().getVersion(versionId);
		}
	}

	/**
	 * For a version file this gives its original tip entry, and a file that is already the tip is
	 * returned as is.
	 */
	public NdRmaEntry getTipRmaEntry(NdRmaEntry entry) throws NdRmaServerException
	{
		this.assertVersionControlledRepository(entry);
		this.assertNdRmaFile(entry);
		
		NdRmaFile file = (NdRmaFile) entry;
		NdRmaEntry tipEntry = file.getOriginalTipEntry();
		return tipEntry != null ? tipEntry : file;
	}

	/**
	 * A view holds the editing lock exactly when it is not read-only.
	 */
	protected boolean hasEditingLock(NdRmaView view)
	{
		return !view.getViewProperties().isReadOnly();
	}

	/**
	 * Always true outside version control. In a versioned repository it needs the entry to be
	 * checked out or created locally by this user.
	 */
	public boolean hasVersioningLock(NdRmaEntry entry, NdAction action) throws NdRMAException, NdRmaServerException
	{
		if (this.isVersionedRepository(entry) && !NdRmaSessionSupport.isLocallyCheckedOutByThisUser(entry) &&
				!NdRmaSessionSupport.isLocallyCreatedByThisUser(entry))
		{
			return false;
		}
		return true;
	}

	public boolean isVersionedRepository(NdRmaEntry entry) throws NdRMAException, NdRmaServerException
	{
		NdRmaProject project = entry.getProject();
		return project.getRepository().isVersionControlled();
	}

	/**
	 * Reads every Command/SourceNodes/SourceNode element of the request. Each must carry Path and
	 * SectionName, and the result keeps their document order. An XPath failure is wrapped as
	 * NdRmaServerException.
	 */
	protected NdInstanceElementNode[] getSourceNodes(NdRmaInstance instance, NdAction action)
			throws NdRmaServerException, NdRMAException
	{
		Element docElem = action.getRequestData();
		
		Element[] nodes;
		try
		{
			nodes = NdXPathUtils.getNodeList(docElem, "Command/SourceNodes/SourceNode");
		}
		catch (NdXPathException e)
		{
			throw new NdRmaServerException(e);
		}
		
		NdInstanceElementNode[] instanceNodes = new NdInstanceElementNode[0];
		for (int i = 0; i < nodes.length; i++)
		{
			String path = nodes[i].getAttribute("Path");
			if (path == null)
			{
				throw new NdRmaServerException(NdStrings.formatWithOne("AttributeNotFound", "Path"));
			}
			String sectionName = nodes[i].getAttribute("SectionName");
			if (sectionName == null)
			{
				throw new NdRmaServerException(NdStrings.formatWithOne("AttributeNotFound", "SectionName"));
			}
			NdInstanceElementNode instanceNode = findInstanceElementNode(instance, path, sectionName);
			NdInstanceElementNode[] newInstanceNodes = new NdInstanceElementNode[instanceNodes.length + 1];
			System.arraycopy(instanceNodes, 0, newInstanceNodes, 0, instanceNodes.length);
			newInstanceNodes[newInstanceNodes.length - 1] = instanceNode;
			instanceNodes = newInstanceNodes;
		}
		return instanceNodes;
	}

	/**
	 * Each source Path is taken relative to the entry: "loc" with Path "X" looks up "loc.X"
	 * through the authorized lookup. The lookup failure names only the relative path.
	 */
	protected NdRmaEntry[] getSourceEntries(NdRmaSession session, NdAction action, NdRmaEntry entry) throws
			NdRmaServerException, NdRMAException
	{
		String parentLoc = entry.getLocation().toString();
		
		Element docElem = action.getRequestData();
		
		Element[] nodes;
		try
		{
			nodes = NdXPathUtils.getNodeList(docElem, "Command/SourceNodes/SourceNode");
		}
		catch (NdXPathException e)
		{
			throw new NdRmaServerException(e);
		}
		NdRmaEntry[] entries = new NdRmaEntry[0];
		for (int i = 0; i < nodes.length; i++)
		{
			String path = nodes[i].getAttribute("Path");
			if (path == null)
			{
				throw new NdRmaServerException(NdStrings.formatWithOne("AttributeNotFound", "Path"));
			}
			String location = parentLoc + "." + path;
			NdRmaEntry sourceEntry = NdRmaAuthorizationSupport.authorizedLookupByLocation(session, location);
			if (sourceEntry == null)
			{
				handleLookupFailure(path);
			}
			NdRmaEntry[] newEntries = new NdRmaEntry[entries.length + 1];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);
			newEntries[newEntries.length - 1] = sourceEntry;
			entries = newEntries;
		}
		return entries;
	}

	/**
	 * Exactly one Command/TargetNode element is read. A missing element is reported separately
	 * from a missing attribute.
	 */
	protected NdInstanceElementNode getTargetNode(NdRmaInstance instance, NdAction action) throws
			NdRmaServerException, NdRMAException
	{
		Element docElem = action.getRequestData();
		
		Element node;
		try
		{
			node = (Element) NdXPathUtils.selectSingleNode(docElem, "Command/TargetNode");
		}
		catch (NdXPathException e)
		{
			throw new NdRmaServerException(e);
		}
		
		if (node == null)
		{
			throw new NdRmaServerException(NdStrings.formatWithOne("ElementNotFound", "Command/TargetNode"));
		}
		String path = node.getAttribute("Path");
		if (path == null)
		{
			throw new NdRmaServerException(NdStrings.formatWithOne("AttributeNotFound", "Path"));
		}
		String sectionName = node.getAttribute("SectionName");
		if (sectionName == null)
		{
			throw new NdRmaServerException(NdStrings.formatWithOne("AttributeNotFound", "SectionName"));
		}
		return findInstanceElementNode(instance, path, sectionName);
	}

	/**
	 * The entry is the one bound to the view named by the action's view id.
	 */
	public NdRmaEntry getRmaEntry(NdRmaSession session, NdAction action) throws NdRmaServerException
	{
		NdRmaView view = getView(session, action);
		NdRmaEntry entryAbstract = view.getViewEntry();
		return entryAbstract;
	}

	/**
	 * The node is addressed by the NodePathParam and InstanceSectionNameParam request parameters,
	 * and both are mandatory.
	 */
	public NdInstanceElementNode getInstanceElementNode(NdRmaInstance instance, NdAction action)
			throws NdRmaServerException, NdRMAException
	{
		String nodePath = getMandatoryParameter("NodePathParam", action);
		String sectionName = getMandatoryParameter("InstanceSectionNameParam", action);
		return findInstanceElementNode(instance, nodePath, sectionName);
	}

	/**
	 * Same as getInstanceElementNode but reads the target path and target section parameters.
	 */
	protected NdInstanceElementNode getTargetInstanceElementNode(NdRmaInstance instance, NdAction action)
			throws NdRmaServerException, NdRMAException
	{
		String nodePath = getMandatoryParameter("TargetInstancePathParam", action);
		String sectionName = getMandatoryParameter("TargetInstanceSectionNameParam", action);
		return findInstanceElementNode(instance, nodePath, sectionName);
	}

	/**
	 * Editing errors are reported before validation errors. Both are added to the action's
	 * response, and neither throws for the errors it finds.
	 */
	public void checkAndHandleErrors(NdRmaInstance instance, NdAction action) throws NdRmaServerException
	{
		this.handleEditingErrors(instance, action);
		this.handleValidationErrors(instance, action);
	}

	/**
	 * Each node path with a non-null error adds one response exception with code ERR_0X02_001 and
	 * that path; paths without an error are skipped.
	 */
	protected void handleEditingErrors(NdRmaInstance instance, NdAction action) throws NdRmaServerException
	{
		if (instance.hasEditingErrors())
		{
			String[] pathsOfNodesWithEditingErrors = instance.getPathsOfNodesWithEditingErrors();
			for (int i = 0; i < pathsOfNodesWithEditingErrors.length; i++)
			{
				NdRMAException error = instance.getEditingError(pathsOfNodesWithEditingErrors[i]);
				if (error != null)
				{
					action.addResponseException(error, "ERR_0X02_001", null, pathsOfNodesWithEditingErrors[i]);
				}
			}
		}
	}

	/**
	 * Per-node errors get ERR_0X03_001 with their path, and errors not tied to a node get
	 * ERR_0X03_002. The latter are reported only when hasValidationErrors is true.
	 */
	public void handleValidationErrors(NdRmaInstance instance, NdAction action) throws NdRmaServerException
	{
		if (instance.hasValidationErrors())
		{
			String[] pathsOfNodesWithValidationErrors = instance.getPathsOfNodesWithValidationErrors();
			for (int i = 0; i < pathsOfNodesWithValidationErrors.length; i++)
			{
				NdRMAException error = instance.getValidationError(pathsOfNodesWithValidationErrors[i]);
				if (error != null)
				{
					action.addResponseException(error, "ERR_0X03_001", null, pathsOfNodesWithValidationErrors[i]);
				}
			}
			NdRMAException[] errors = instance.getOtherValidationsErrors();
			if (errors.length > 0)
			{
				for (int i = 0; i < errors.length; i++)
				{
					action.addResponseException(errors[i], "ERR_0X03_002");
				}
			}
		}
	}

	/**
	 * Returns false when any linking fix or error was added to the response. File versions in a
	 * versioned repository are skipped and count as fine.
	 */
	public boolean handleLinkingErrors(NdRmaView view, NdAction action) throws NdRmaServerException, NdRMAException
	{
		boolean isOk = true;
		
		NdRmaEntry entry = view.getViewEntry();

		//Handle linking errors only for non version files
		if(entry.getProject().getRepository().isVersionControlled() && 
		entry instanceof NdRmaFile)
		{
			NdRmaFile entryFile = (NdRmaFile) entry;
			if(entryFile.isFileVersion())
			{
				return isOk;	
			}
		}
		
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);
		boolean backendLinkingFixesApplied = false;

		if (instance.hasLinkingFixes())
		{
			NdInstantiationFix[] fixes = instance.getLinkingFixes();
			// When DMP is enabled and the file's display name matches, the fixes are applied to
			// the template instance directly. Linking errors are then not reported for this call.
			if (NdDMPUtil.isDmpEnabled() && 
				instance.getFile().getDisplayName().
				equalsIgnoreCase("Project Deployment Information Template Instance"))
			{
				EntryInstanceProvider entryInstance = (EntryInstanceProvider) instance;
				try {
					NdInstantiationFixer.applyFixes(entryInstance.getTemplateInstance(), fixes);
				} catch (NdTemplateException e) {
					throw new NdRMAException(e);
				}
				backendLinkingFixesApplied = true;
			} else {
				// Otherwise every fix becomes an ERR_0X01_002 response exception, and the check
				// counts as failed.
				for (int i = 0; i < fixes.length; i++)
				{
					action.addResponseException(new NdRMAException(fixes[i].getMessage()), "ERR_0X01_002", fixes[i].getMessage(), null);
					isOk = false;
				}
			}
		}
		// Linking errors add ERR_0X01_001 entries only when no fixes were applied on the back end.
		if (!backendLinkingFixesApplied && instance.hasLinkingErrors())
		{
			NdRMAException[] errors = instance.getLinkingErrors();
			for (int i = 0; i < errors.length; i++)
			{
				action.addResponseException(errors[i], "ERR_0X01_001");
				isOk = false;
			}
		}
		
		//check if we need to set the fix privilege for response
		if(!isOk)
		{
			// A read-only view becomes editable only if the user may modify the entry. The check
			// and the switch run under the session lock, so two views cannot both be switched
			// while neither sees the other as editable.
			if (NdRmaSessionSupport.canBeLocallyModifiedByThisUser(entry))
			{
				boolean isReadOnly = view.getViewProperties().isReadOnly();
				if (isReadOnly)
				{
					synchronized (view.getSession())
					{
						if (!NdRmaViewSupport.isViewEntryCurrentlyEditableInOtherView(view))
						{
							view.getViewProperties().setReadOnly(false);
						}
					}
				}
			}
			
			// The response is a LinkerFixPrivileges element with canUserFix. When false, its text
			// explains why, worded for versioned or non-versioned repositories.
			Document declDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element entryPathElem = declDoc.createElement("LinkerFixPrivileges");
			declDoc.appendChild(entryPathElem);
			
			boolean hasFixPrivilege = NdRmaSessionSupport.canBeLocallyModifiedByThisUser(entry) && 
												!view.getViewProperties().isReadOnly();
			
			entryPathElem.setAttribute("canUserFix", String.valueOf(hasFixPrivilege));
			
			if(!hasFixPrivilege)
			{
				NdRmaProject project = entry.getProject();
				boolean isVersioned = project.getRepository().isVersionControlled();
				
				if(isVersioned)
				{
					String message = NdStrings.formatWithOne("NoFixPrivilege.VersionedMessage", entry.getDisplayName());
					entryPathElem.setTextContent(message);
				}
				else
				{
					String message = NdStrings.formatWithOne("NoFixPrivilege.NonVersionedMessage", entry.getDisplayName());
					entryPathElem.setTextContent(message);
				}
			}
			
			Element responseData = declDoc.getDocumentElement();			
			// This replaces any response data already set on the action.
			action.setResponseData(responseData);
		}
		
		return isOk;
	}

	/**
	 * Cached rows are keyed by the instance's file and the node path; the section name plays no
	 * part.
	 */
	private RowVersionInfo lookupCachedTableRowNode(NdRmaInstance rmaInstance, String instanceNodePath)
	{
		return NdRmaServiceSupport.getCachedTableRowNode(rmaInstance.getFile(), instanceNodePath);
	}

	/**
	 * A cached table row node wins over a fresh lookup, and the section name is used only on a
	 * cache miss. Lookup failure throws through handleLookupFailure, so a returned node is never
	 * null.
	 */
	private NdInstanceElementNode findInstanceElementNode(NdRmaInstance instance, String nodePath, String sectionName)
			throws NdRmaServerException, NdRMAException
	{
		RowVersionInfo cachedRowNode = lookupCachedTableRowNode(instance, nodePath);
		boolean requiresDisposing = false;
		NdInstanceElementNode node;
		if (cachedRowNode != null)
		{
			node = cachedRowNode.node;
		}
		else
		{
			// requiresDisposing is always false when passed here.
			node = instance.lookupInstanceElementNode(sectionName, nodePath, requiresDisposing);
		}
		
		if (node == null)
		{
			handleLookupFailure(nodePath);
		}
		return node;
	}
}
