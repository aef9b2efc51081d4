package com.quarilix.rmaserver.handlers.editor;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaEditableFile;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryVersioningInfo;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaInstanceFile;
import com.quarilix.rma.NdRmaQueryInstance;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaTemplate;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.EntryInstanceProvider;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.explorer.NdProjectExplorerCommandsHandler;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import java.util.Arrays;
import java.util.HashMap;

import org.w3c.dom.Document;

// Handles editing commands for instances in the editor.
public class NdInstanceEditCommandSupport {

	private NdInstanceEditorUtils editorUtils;

	// Instance modification commands

	protected boolean deleteListItem(NdRmaSession session, NdAction action) throws NdRMAException, NdRmaServerException {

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

		deleteListItem2(instance, instanceElementNode);

		notifyEntryPointsAdded(instance, Arrays.asList(instanceElementNode), "Delete");
		NdLcmHelper.handleDeletedSubInstance(session, instanceStoredSeparatelyId);

		if (session.getSessionProperties().isDaaSEnabled() && instance.hasValidationErrors())
			instance.validate();
		editorUtils.checkAndHandleErrors(instance, action);
		removeClipboardNode(session, instanceElementNode);
		return true;
	}

	protected boolean updateField(NdRmaSession session, NdAction action) throws NdRmaServerException, NdRMAException {
		NdSmartIntrospectionState state = getSmartIntrospectionState(session, action);
		NdRmaEntry viewEntry = editorUtils.getRmaEntry(session, action);
		// Get instance maintained by the view.
		NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(viewEntry);


		state.setPreviousEditedInstanceNodeElemId(editorUtils.getParameter("elemIdParam", action));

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

		state.setPreviousEditedInstanceNode(instanceElementNode);

		if (((NdAbstractInstanceNode)instanceElementNode).isValued()) {
			editNodeValue(instance, instanceElementNode, value);
			NdRMAException error = instance.getEditingError(instanceElementNode);
			NdRmaTemplate template;

			if(NdSystemProperties.isDynamicOverridePartialXMLEnabled()) {
				if (!(instance instanceof NdRmaQueryInstance))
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

				if (path.equals("GDFPropertiesVH.FlowNameVH") ||
					path.equals("rulesetName") ||
					path.equals("FunctionNameVH") ||
					path.equals("rulesetMetadata.name") ||
					path.equals("termsetNameVH") ||
					path.equals("ReasonCodeListNameVH")) {

					nameCache.put(viewEntry.getLocation().toString(), viewEntry.getDisplayName());
					_handleRename(action, session, value);
				}
			}

		}
		else {
			NdInstanceElementNode rtNode1 = instance.setNodeInstance(instanceElementNode, value);
			if(NdSystemProperties.isDynamicOverridePartialXMLEnabled()) {
				rtNode = rtNode1;
				state.setEditedInstanceNode(rtNode);
			} else {
				NdInstanceElementNode dupNode = null;
					if(!(instance instanceof NdRmaComparisonQueryInstance))
						if(instance.getAffectedInstanceElementNodes().length == 0)
							if(((NdInstantiationElement)((NdAbstractInstanceNode)rtNode1).getInstantantiationElement()).getParent().isList())
								dupNode = rtNode1;
				rtNode = dupNode;
				if (state != null)
					state.setEditedInstanceNode(rtNode);
			}
			instance.validate(rtNode1);
		}

		editorUtils.checkAndHandleErrors(instance, action);
		return true;
	}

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

	private static HashMap<String, String> nameCache = new HashMap<>();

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
		rmaEntry = editorUtils.getTipRmaEntry(rmaEntry);

		// Build the response data.
		Document document = buildVersionsXml(rmaEntry, action);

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
		NdAbstractInstanceNode instanceElementNode = NdRmaSessionSupport.getParentListNodeFromListItems(sourceNodes);
		if (state != null) {
			state.setEditedInstanceNode(instanceElementNode);
			state.setIENodesSelected(sourceNodes);
		}

		if (sourceNodes == null || sourceNodes.length == 0 || targetInstanceElementNode == null) {
			throw new NdRmaServerException( NdStrings.getString( "NotEnoughInfoForMove" ) );
		}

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

			instance.deleteListNodes( sourceNodes );

			notifyEntryPointsAdded(instance, Arrays.asList(sourceNodes), "Delete");

			removeClipboardNodes(session, sourceNodes);

			for (int i = 0; i < sourceNodes.length; i++ ) {
				NdAbstractInstanceNode selectedNode = (NdAbstractInstanceNode)sourceNodes[i];
			}

		return true;
	}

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

			for (int nodeIndex = 0; nodeIndex < instanceListNode.getCount(); nodeIndex++) {
				listItems[nodeIndex] = instanceListNode.getListItemNode(nodeIndex);
			}

			instance.deleteListNodes(listItems);

			// add the number of list elements specified.
			int listSizeUserSpecified = Integer.parseInt(action.getRequestParameter("newListCountParam"));
			for (int listIndex = 0; listIndex < listSizeUserSpecified; listIndex++) {
				instance.addListInstance(instanceElementNode);
			}

			fullRefreshNeeded = true;
		}

		return fullRefreshNeeded;
	}



	protected boolean updateFieldsForLineByLineCompare(NdRmaSession session, NdAction action) throws NdRmaServerException,
		NdRMAException {

		// Get comparison type, entity display name, and entity path .
		String comparisonType = editorUtils.getMandatoryParameter("comparisonType", action);
		String nodeDisplayName = editorUtils.getMandatoryParameter("target1.entityName", action);
		String nodeIdPath = editorUtils.getMandatoryParameter("target1.entityPath",action);
		String nodeIdPathFromUI = editorUtils.getMandatoryParameter("NodePathParam", action);
		NdRmaView rmaView = session.getView(action.getViewId());
		NdRmaEntry viewEntry = rmaView.getViewEntry();
		if(NdRmaServiceSupport.isDecisionModelInstance(viewEntry)){
			nodeIdPath = viewEntry.getLocation().toString();
		}

		String nodeFullPath = editorUtils.getMandatoryParameter("target1.entityDisplayPath", action);

		String target1Version = editorUtils.getMandatoryParameter("target1.entityVersion", action);
		String target2Version = editorUtils.getMandatoryParameter("target2.entityVersion", action);

		String lcmProcesId = "";

		lcmProcesId = action.getRequestParameter("lcmProcessId");

		String pageViewRequested = action.getRequestParameter("PageViewRequested");

		if (pageViewRequested != null && lcmProcesId != null) {
			if (target1Version.equals("TARGET2_LAST_APPROVED_VERSION") &&
				(target2Version.equals("TARGET1_LOCAL_VERSION") ||
					target2Version.equals("TARGET1_TIP_VERSION"))) {

				if (target2Version.equals("TARGET1_LOCAL_VERSION")) {
					target2Version = "LocalVersion";
				} else {
					target2Version = NdLcmHelper.getTipVersionId(session, nodeIdPath);
				}

				target1Version = NdLcmHelper.getLastApprovedVersionId(session, lcmProcesId);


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

		EntryInstanceProvider ir = (EntryInstanceProvider) getCurrentInstance(session, action);

		NdPromInstance promInstance = ir.getPromInstance();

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

		promInstance.setValue("comparisonType", comparisonType);
		promInstance.setValue("target1.entityPath", nodeIdPath);
		promInstance.setValue("target2.entityPath", nodeIdPath);
		promInstance.setValue("target1.entityVersion", target1Version);
		promInstance.setValue("target2.entityVersion", target2Version);

		return false;
	}

	private NdInstanceElementNode[] getSubInstanceNodesByPath(NdRmaSession session, String treePath) throws NdRMAException {
		NdRmaEntry entry =NdRmaSessionSupport.getEntryByPath(session, treePath);
		NdRmaInstance currentInstance = NdRmaSessionSupport.getEntryAsInstance(entry);
		NdInstanceElementNode[] allSeparateNodes = currentInstance.getSubInstanceStoredSeparatelyNodes();
		return allSeparateNodes;
	}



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
		return createQueryInstance(session, action);
	}
}
