/*
 * Builds an XML list of navigation items for a request, either from a repository location string
 * (source type 0 or 2) or from an open view and its chain of parent views (source type 1). execute
 * picks the source; resolveLocationItems and collectViewItems produce CarouselItem arrays ordered
 * from the project down to the deepest entry or sub-instance node; buildResponseDocument turns
 * them into a CarouselItemlist element. Each item carries its own children: the project and
 * folders list their sorted files, while instance entries and nodes list table-of-contents nodes
 * gathered by fillChildNodes through the recursive collectTocNodes. collectViewItems reuses
 * resolveLocationItems to put the project and folder items above the outermost view's entry.
 */
package com.quarilix.rmaserver.handlers.carousel;

import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewProperties;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.common.NdViewNodeInfo;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.explorer.NdProjectExplorerHandler;
import com.quarilix.rmaserver.handlers.explorer.NdRmaPageListOfFiles;
import com.quarilix.rmaserver.handlers.explorer.NdRmaPageListOfFiles.FileEntry;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Declares no fields of its own, so all per-request data lives in the local CarouselItem arrays
 * and stacks built inside each call.
 */
public class NdCarouselHandler extends NdAbstractActionHandler {

	@Override
	public Document execute(NdActionRequest actionRequest) throws NdRmaServerException{
		NdAction anAction = actionRequest.getAction();
		NdRmaSession aSession = this.getRmaSession(actionRequest);

		// When the session check fails, no data or status is set and only the bare response
		// document is returned.
		if (isSessionValid(actionRequest, aSession)) {
			String sourceEntitySupplied = anAction.getRequestParameter("SourceEntityParam");
			if (sourceEntitySupplied == null) throw new NdRmaServerException(NdStrings.lookup("MandatoryParameterMissing_NdCarouselConstants.SOURCE_ENTITY"));
			
			// A non-numeric SourceEntityParam makes parseInt throw NumberFormatException before
			// any lookup.
			int selected_source_entity_int = Integer.parseInt(sourceEntitySupplied);
			CarouselItem[] entry_files = null;
			String status = "success";
			
			switch (selected_source_entity_int) {

			// On failure the exception is added to the response and entry_files stays null, which
			// buildResponseDocument turns into an empty CarouselItemlist.
			case 1:
				try {
					entry_files = collectViewItems(anAction.getViewId(), aSession, selected_source_entity_int);
				} catch (NdRMAException e) {
					anAction.addResponseException(e);
				}
				break;

			// Types 0 and 2 share the location path and differ only in the sourceEntityType stored
			// on each item; a lookup failure sets the status to "error".
			case 0:
			case 2:
 				String location = anAction.getRequestParameter("LocationParam");
				// A location made only of spaces is rejected here, before resolveLocationItems
				// trims and splits it.
				if (location.trim().length() == 0){
					throw new NdRmaServerException("Invalid Empty Location supplied");
				}
				try {
					entry_files = resolveLocationItems(aSession,  location, selected_source_entity_int);
				} catch (NdRMAException e) {
					status = "error";
					anAction.addResponseException(e);
				}
				break;

			default:
				throw new NdRmaServerException(NdStrings.lookup("UnsupportedSourceEntitySupplied"));
			}

			// Runs on success and on a caught lookup failure alike, so the response always carries
			// a CarouselItemlist root.
			Element data = buildResponseDocument(entry_files,aSession).getDocumentElement();
			anAction.setResponseData(data);
			anAction.setResponseStatus(status);		
		}
		return anAction.getDocumentForResponse();
	}

	/**
	 * Returns the project item followed by one item per existing entry along the location's path,
	 * plus a sub-instance item when the location names a node inside an instance. Example:
	 * "/p/d/f.x/y" gives the path "/p/d/f" and node path "x/y"; entries are looked up at "/p",
	 * "/p/d" and "/p/d/f", and up to five items result.
	 */
	private CarouselItem[] resolveLocationItems(NdRmaSession aSession, String aCurrentLocation, int sourceEntityType) throws NdRMAException {

		String incompleteLocation = null;
		CarouselItem[] entry_files = new CarouselItem[0];
		// The project always comes first, whatever the location; its location is forced to "" by
		// addEntryItem.
		entry_files = addEntryItem(aSession, aSession.getProject(), entry_files,"",sourceEntityType);

		String sourceEntityLocation = aCurrentLocation;
		aCurrentLocation = aCurrentLocation.trim();
		// Only the first dot splits the text, so the node path keeps any later dots; without a dot
		// sourceEntityLocation keeps the untrimmed input.
		int iBP = aCurrentLocation.indexOf(".");
		if (iBP > -1) {
			sourceEntityLocation = aCurrentLocation.substring(0, iBP);
			incompleteLocation = aCurrentLocation.substring(iBP + 1,aCurrentLocation.length());
		}
		
		NdRmaProject aProject = aSession.getProject();
		StringTokenizer tokenizer = new StringTokenizer(sourceEntityLocation, "/");
		String currentLocation = "";
		NdRmaEntry anEntry;
		// Each pass extends the prefix by one segment, so items appear from the outermost folder
		// inward; a prefix with no entry adds nothing and the walk goes on.
		while (tokenizer.hasMoreTokens()) {
			currentLocation = currentLocation + "/" + tokenizer.nextToken();
			anEntry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(aProject, NdLocationFactory.createLocation(currentLocation));
			if (anEntry != null) {
				entry_files =addEntryItem(aSession, anEntry, entry_files,currentLocation,sourceEntityType);
			}
		}

		// The node is searched in section "0"; only an NdAbstractInstanceNode yields an item,
		// whose location is the entry path while the node path sits in nodePath.
		if (incompleteLocation != null){
			anEntry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(aProject, NdLocationFactory.createLocation(sourceEntityLocation));
			NdRmaInstance selected_instance = NdRmaSessionSupport.getEntryAsInstance(anEntry);
			NdInstanceElementNode node = selected_instance.lookupInstanceElementNode("0", incompleteLocation, false);
			if (node instanceof NdAbstractInstanceNode){
				CarouselItem anItem = new CarouselItem(sourceEntityType);
				anItem.setSubInstance(true);
				anItem.setLink(true);
				anItem.setNodePath(incompleteLocation);
				anItem.setNodeSectionName("0");
				anItem.setDisplayName(((NdAbstractInstanceNode)node).getName());
				anItem.setLocation(sourceEntityLocation);

				// Arrays are grown by copying into a new array one slot longer, keeping earlier
				// items in order.
				CarouselItem[] g_arr = new CarouselItem[entry_files.length + 1];
				System.arraycopy(entry_files, 0, g_arr, 0, entry_files.length);
				g_arr[entry_files.length] = anItem;
				entry_files = g_arr;
			}
		}
		return entry_files;
	}


	/**
	 * Writes one CarouselItem element per item, in array order, with flags and types as string
	 * attributes, the location as a child text element, and at most one children list.
	 */
	private Document buildResponseDocument(CarouselItem[]  carouselItems,NdRmaSession session) {
		Document responseDoc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element carouselItemList = responseDoc.createElement("CarouselItemlist");
		responseDoc.appendChild(carouselItemList);
		// A null array (a failed lookup) still yields the empty root element.
		if (carouselItems == null) return responseDoc;
		
		for (int i = 0; i < carouselItems.length; i++) {
			Element carouselItem = responseDoc.createElement("CarouselItem");

			carouselItem.setAttribute("IsRootItem", String.valueOf(carouselItems[i].isRootItem()));
			carouselItem.setAttribute("ViewId", carouselItems[i].getViewId());
			carouselItem.setAttribute("IsLink", String.valueOf(carouselItems[i].isLink()));
			carouselItem.setAttribute("IsFolder", String.valueOf(carouselItems[i].isFolder()));
			carouselItem.setAttribute("IsProject", String.valueOf(carouselItems[i].isProject()));

			// String.valueOf turns a null display name into the text "null" rather than omitting
			// the attribute.
			carouselItem.setAttribute("DisplayName", String.valueOf(carouselItems[i].getDisplayName()));

			Element nodeEl = responseDoc.createElement("Location");
			NdXPathUtils.setNodeValue(nodeEl,carouselItems[i].getLocation());
			carouselItem.appendChild(nodeEl);

			carouselItem.setAttribute("IsSubInstance", String.valueOf(carouselItems[i].isSubInstance()));
			carouselItem.setAttribute("IsInstanceStoredSeparately", String.valueOf(carouselItems[i].isInstanceStoredSeparately()));	

			carouselItem.setAttribute("NodePath", carouselItems[i].getNodePath());
			carouselItem.setAttribute("NodeSectionName", carouselItems[i].getNodeSectionName());	

			carouselItem.setAttribute("schemaType", String.valueOf(carouselItems[i].getSchemaType()));
			carouselItem.setAttribute("schemaSubType", String.valueOf(carouselItems[i].getSchemaSubType()));
			carouselItem.setAttribute("contentType", String.valueOf(carouselItems[i].getContentType()));

			// Child files take precedence; an item with neither files nor nodes gets no
			// CarouselItemChildrenlist.
			if(carouselItems[i].getChildFiles() != null){
				appendChildFiles(carouselItems[i].getChildFiles(),responseDoc,carouselItem);
			} else if (carouselItems[i].getChildNodes() != null){
				// Set before appendChildNodes reads it, so every node entry written for such an
				// item gets isEditable="true".
				carouselItems[i].setEditable(true);
				appendChildNodes(carouselItems[i],session,responseDoc,carouselItem);
			}
			carouselItemList.appendChild(carouselItem);
		}
		return responseDoc;
	}

	/**
	 * Walks from the given view up through its parents, pushing for each view its sub-instance
	 * node item, the items from its subinstanceStack property, then its entry item; the folder
	 * items above the outermost entry are pushed last. Popping the stack reverses this, so the
	 * array runs project, folders, outermost entry, and down to the innermost view's node item.
	 */
	private CarouselItem[] collectViewItems(String viewId,NdRmaSession session,int sourceEntityType) throws NdRmaServerException,NdRMAException {

		Stack theResultStack = new Stack();
		CarouselItem previousItem = null;
		CarouselItem anItem;
		NdRmaView aView = session.getView(viewId);

		if (aView != null) {
			NdRmaEntry anEntry;
			NdRmaInstance anInstance;
			NdInstanceElementNode node;
			do {
				anEntry = aView.getViewEntry();
				// Only views that point at a node inside an instance add node items; anInstance is
				// assigned and used only within this branch.
				if (aView.getViewNodePath() != null && aView.getViewInstanceSectionName() != null){
					anInstance = NdRmaSessionSupport.getEntryAsInstance(anEntry);
					node = anInstance.lookupInstanceElementNode(aView.getViewInstanceSectionName(),aView.getViewNodePath(), false);
					if(node instanceof NdAbstractInstanceNode) {
							anItem = new CarouselItem(sourceEntityType);
							anItem.setViewId(viewId);
							anItem.setSubInstance(true);
							anItem.setLink(true);
							anItem.setNodePath(aView.getViewNodePath());
							anItem.setNodeSectionName(aView.getViewInstanceSectionName());
							anItem.setDisplayName(((NdAbstractInstanceNode)node).getName());

							anItem.setLocation(getParentLocation(aView));
							
							// The (Object) casts let instanceof compile whatever type getTemplate
							// declares; if the template lookup throws, the schema types stay at 0.
							NdInstantiationElement anInstElement = (NdInstantiationElement) ((NdAbstractInstanceNode)node).getInstantantiationElement();
							try {
								if ((Object) anInstElement.getTemplate() instanceof NdPromTemplate){
									anItem.setSchemaType(((NdAbstractInstanceNode)node).getType());
									anItem.setSchemaSubType(((NdAbstractInstanceNode)node).getSubType());
								}
								else if ((Object) anInstElement.getTemplate() instanceof NdPromProvider){
									anItem.setSchemaType(((NdPromProvider) (Object) anInstElement.getTemplate()).getType());
									anItem.setSchemaSubType(((NdPromProvider) (Object) anInstElement.getTemplate()).getType());
								}
							} catch (NdTemplateException ex){
								//Not Interested in the exception
							}

							// an unknown content type (0) is reported as structured (3)
							int contentTypeV = ((NdAbstractInstanceNode)node).getContentType();
							if(contentTypeV == 0) contentTypeV = 3;
							anItem.setContentType(contentTypeV);

							fillChildNodes(anEntry, anItem, node);
							theResultStack.push(anItem);
					}
					// The custom property holds NdViewNodeInfo records; copyInto puts the stack's
					// bottom element at index 0.
					Hashtable vProp = aView.getViewProperties().getCustomProperties();
					Stack subInstanceStack = null;
					if (vProp.containsKey("subinstanceStack")){
						subInstanceStack = (Stack) vProp.get("subinstanceStack");
						if (subInstanceStack != null && !subInstanceStack.isEmpty()){
							NdViewNodeInfo [] navNodeInfos = new NdViewNodeInfo[subInstanceStack.size()];
							subInstanceStack.copyInto(navNodeInfos);
							
							// The loop goes from the top of the stack down, and containsItem skips
							// any item equal by display name, location and node path to one
							// already pushed.
							for(int i=navNodeInfos.length -1;i >= 0;i--){
								node = anInstance.lookupInstanceElementNode(navNodeInfos[i].viewNodeSectionName, navNodeInfos[i].viewNodePath, false);
								if(node instanceof NdAbstractInstanceNode){
									anItem = new CarouselItem(sourceEntityType);

									anItem.setViewId(viewId);

									anItem.setSubInstance(true);
									anItem.setLink(true);
									anItem.setNodePath(navNodeInfos[i].viewNodePath);
									anItem.setNodeSectionName(navNodeInfos[i].viewNodeSectionName);
									anItem.setDisplayName(((NdAbstractInstanceNode)node).getName());
									anItem.setSchemaType(((NdAbstractInstanceNode)node).getType());
									anItem.setSchemaSubType(((NdAbstractInstanceNode)node).getSubType());

									int contentTypeV = ((NdAbstractInstanceNode)node).getContentType();
									if(contentTypeV == 0) contentTypeV = 3;
									anItem.setContentType(contentTypeV);
									
									anItem.setLocation(getParentLocation(aView));
									
									fillChildNodes(anEntry, anItem, node);

									if(!containsItem(theResultStack,anItem)) theResultStack.push(anItem);
								}
							}
						}
					}
				}

				// Every view in the chain gets an item for its own entry, marked as a sub-instance
				// only when the view has a parent.
				anItem = new CarouselItem(sourceEntityType);
				anItem.setViewId(viewId);
				anItem.setSubInstance(aView.getParentView() != null);
				anItem.setLink(true);
				anItem.setInstanceStoredSeparately(NdRmaSessionSupport.isSubInstanceStoredSeparately(anEntry));
				anItem.setDisplayName(anEntry.getDisplayName());
				anItem.setSchemaType(anEntry.getType());
				anItem.setSchemaSubType(anEntry.getSubType());
				anItem.setContentType(anEntry.getContentType());
				
				// A separately stored instance gets node path and section "0" before
				// fillChildNodes runs, since fillChildNodes resolves the node from them; other
				// entries become root items with a parent location.
				if (anItem.isInstanceStoredSeparately()){
					anItem.setNodePath(((NdRmaFile)anEntry).getSubInstancePath());
					anItem.setNodeSectionName("0");
					anItem.setLocation(getParentLocation(aView));
				} else {
					anItem.setLocation(anEntry.getLocation().toString());
					anItem.setRootItem(true);
					anItem.setParentLocation(anEntry.getParentDirectory().getLocation().toString());
				}
				
				fillChildNodes(anEntry, anItem, null);
				theResultStack.push(anItem);
				// After the loop this holds the outermost view's entry item, whose parent location
				// seeds the folder items.
				previousItem = anItem;
				aView = aView.getParentView();
			} while (aView != null);
		}

		if(previousItem != null)	 {
			// Pushing in reverse leaves parent_items[0], the project, on top so it pops first. If
			// the outermost entry was stored separately its parentLocation is still "", and only
			// the project item comes back.
			CarouselItem[] parent_items = resolveLocationItems(session ,previousItem.getParentLocation(),sourceEntityType);
			for(int k= parent_items.length - 1;k > -1;k--){
				theResultStack.push(parent_items[k]);
			}
		}
	
		CarouselItem[] entry_files = new CarouselItem[theResultStack.size()];
		int index=0;

		// Pops fill the array from index 0, reversing push order.
		while(!theResultStack.isEmpty()){
			entry_files[index++] = (CarouselItem)theResultStack.pop();
		}

		return entry_files;
	}

	/**
	 * Uses the parent view's entry when there is one, otherwise the view's own entry, and returns
	 * the location of that entry's parent directory.
	 */
	private String getParentLocation(NdRmaView aView){
		NdRmaView anyView = aView.getParentView();
		if(anyView == null){
			anyView = aView;
		}

		return anyView.getViewEntry().getParentDirectory().getLocation().toString();
	}
	
	/**
	 * Copies the FileEntry fields verbatim into an "entry" element each; only the numeric types go
	 * through String.valueOf, and the display path is formatted by NdProjectExplorerHandler.
	 */
	private Document appendChildFiles(FileEntry[] files_arr,Document aDoc,Element parentNode){
		if(files_arr != null){
			Element carouselItemChildList = aDoc.createElement("CarouselItemChildrenlist");
			for (int i = 0; i < files_arr.length; i++) {
				Element fileNode = aDoc.createElement("entry");
				fileNode.setAttribute("location", files_arr[i].fileLocationAsString);
				fileNode.setAttribute("isEditable", files_arr[i].isEditable);
				fileNode.setAttribute("hasChildren", files_arr[i].hasChildren);
				fileNode.setAttribute("displayName", files_arr[i].name);
				fileNode.setAttribute("displayPath", NdProjectExplorerHandler.getDisplayPathAsString(files_arr[i].displayPath));
				fileNode.setAttribute("displayNameIsLink", files_arr[i].displayNameAsLink);
				fileNode.setAttribute("statusCode", files_arr[i].statusCode);
				fileNode.setAttribute("version", files_arr[i].version);
				fileNode.setAttribute("owner", files_arr[i].owner);
				fileNode.setAttribute("date", files_arr[i].lastModified);
				fileNode.setAttribute("schemaType", String.valueOf(files_arr[i].schemaType));
				fileNode.setAttribute("schemaSubType", String.valueOf(files_arr[i].schemaSubType));
				fileNode.setAttribute("contentType", String.valueOf(files_arr[i].contentType));
				fileNode.setAttribute("isNew", files_arr[i].isNew);
				fileNode.setAttribute("isLocallyModified", files_arr[i].isLocallyModifiedByThisUser);
				fileNode.setAttribute("isDeleted", files_arr[i].isDeleted);
				fileNode.setAttribute("isDirectory", files_arr[i].isDirectory);
				fileNode.setAttribute("isVersioningAuthorized", files_arr[i].isVersioningAllowed);
				fileNode.setAttribute("isEntryCreationAuthorized", files_arr[i].isEntryCreationAuthorized);
				fileNode.setAttribute("isEntryDeletionAuthorized", files_arr[i].isDeletionAuthorized);
				carouselItemChildList.appendChild(fileNode);
			}
			parentNode.appendChild(carouselItemChildList);
		}
		return aDoc;
	}


	/**
	 * The stored-separately flag is read once from the item's view entry and repeated on every
	 * child entry; it stays false when no view is found for the item's view id.
	 */
	private Document appendChildNodes(CarouselItem anItem,NdRmaSession session,Document aDoc,Element parentNode){

		NdAbstractInstanceNode[] nodes_arr = anItem.getChildNodes();
		if(nodes_arr != null){
			Element carouselItemChildList = aDoc.createElement("CarouselItemChildrenlist");
			
			NdRmaView aView = session.getView(anItem.getViewId());
			boolean isSubInstanceStoredSeparately = false;
			if(aView != null){			
				isSubInstanceStoredSeparately = NdRmaSessionSupport.isSubInstanceStoredSeparately(aView.getViewEntry());
			}
			
			for (int i = 0; i < nodes_arr.length; i++) {
				Element nodeEl = aDoc.createElement("entry");
				nodeEl.setAttribute("viewId", anItem.getViewId());
				nodeEl.setAttribute("sectionName", nodes_arr[i].getInstanceSectionName());
				nodeEl.setAttribute("isSubInstanceStoredSeparately", String.valueOf(isSubInstanceStoredSeparately));
				nodeEl.setAttribute("isEditable", String.valueOf(anItem.isEditable()));
				nodeEl.setAttribute("location", nodes_arr[i].getUidPath());
				nodeEl.setAttribute("nodePath", nodes_arr[i].getPath());
				nodeEl.setAttribute("displayName", nodes_arr[i].getName());
				nodeEl.setAttribute("schemaType", String.valueOf(nodes_arr[i].getType()));
				nodeEl.setAttribute("schemaSubType", String.valueOf(nodes_arr[i].getSubType()));
				nodeEl.setAttribute("contentType", String.valueOf(nodes_arr[i].getContentType()));
				nodeEl.setAttribute("isDirectory", String.valueOf(nodes_arr[i].isFolderValue()));
				// targetLocation is written only when no view matches, giving the client the
				// item's own location instead.
				if(aView == null){
					nodeEl.setAttribute("targetLocation", anItem.getLocation());
				}

				carouselItemChildList.appendChild(nodeEl);
			}
			parentNode.appendChild(carouselItemChildList);
		}
		return aDoc;
	}
	

	 /**
	  * Appends to entryTocNodes, depth first, each unvalued instance node shown in the table of
	  * contents, having a source, or being a table row of a table, and descends into the other
	  * unvalued nodes. With a null node the instance's top-level nodes are scanned; entries that
	  * are not instance files add nothing.
	  */
	 private NdInstanceElementNode[] collectTocNodes(NdRmaEntry anEntry, NdInstanceElementNode node, Stack entryTocNodes) throws NdRMAException {

		NdAbstractInstanceNode anInstanceNode;
		try {
			NdInstanceElementNode[] theNodeArr = new NdInstanceElementNode[0];

			if (NdRmaSessionSupport.isInstanceFile(anEntry)) {
				NdRmaInstance selected_instance = NdRmaSessionSupport.getEntryAsInstance(anEntry);
				if (node != null) {
					try {
						if (node instanceof NdAbstractInstanceNode){
							NdAbstractInstanceNode containerNode = (NdAbstractInstanceNode) node;
							// A container holding a metaphor node is not expanded, and any
							// exception while reading a node's contents leaves the array empty.
							if(!containerNode.isMetaphorNodeContained()){
								theNodeArr = selected_instance.getInstanceElementNodesForTOC(node);
							}
						}

					} catch (Exception e) {
						// a node whose contents cannot be read contributes no entries
					}
				} else {
					theNodeArr = selected_instance.getInstanceElementNodesForTOC();
				}

				for (int i = 0; i < theNodeArr.length; i++) {

					if (theNodeArr[i] instanceof NdAbstractInstanceNode) {
						anInstanceNode = (NdAbstractInstanceNode) theNodeArr[i];

						boolean valued = anInstanceNode.isValued();
						boolean list = anInstanceNode.isList();

						// Valued nodes are never collected or descended into; of the unvalued
						// ones, list nodes go through the first branch and all others through the
						// else branch.
						if (!valued) {
							if (valued || list) {
								if (!valued && list) {
									NdAbstractInstanceListNode instanceListNode = (NdAbstractInstanceListNode) anInstanceNode;
									for (int j = 0; j < instanceListNode.getCount(); j++) {
										NdAbstractInstanceNode node_j = instanceListNode.getListItemNode(j);
										// A list item that qualifies is collected whole; any other
										// item is searched recursively for qualifying descendants.
										if (node_j.isShownInTableOfContents() || node_j.hasSourceDefined() || ((instanceListNode instanceof NdTableNode) && (node_j instanceof NdTableRowNode))) {
											entryTocNodes.push(node_j);
										} else {
											collectTocNodes(anEntry, node_j, entryTocNodes);
										}
									}
								}
							} else {
								if (anInstanceNode.isShownInTableOfContents() || anInstanceNode.hasSourceDefined()) {
									entryTocNodes.push(anInstanceNode);
								} else {
									// Non-list nodes with a metaphor node inside are skipped
									// rather than searched.
									if (!anInstanceNode.isMetaphorNodeContained()){
										collectTocNodes(anEntry, anInstanceNode, entryTocNodes);
									}
								}
							}
						}
					}
				}
			}
		} catch (NdInstantiationRuntimeException e) {
			// Runtime instantiation failures are rethrown as the checked NdRMAException that
			// callers declare.
			throw new NdRMAException(e);
		}
		// the collected nodes are returned through entryTocNodes
		return null;
	}

	/**
	 * A view without properties counts as not writable; otherwise the result is the negation of
	 * its read-only flag.
	 */
	private boolean isViewWritable(NdRmaView view) {

		boolean isViewWritable = false;
		NdRmaViewProperties viewProperties = view.getViewProperties();
		if (viewProperties != null) {
			isViewWritable = !viewProperties.isReadOnly();
		}
		return isViewWritable;
	}

	/**
	 * Stores the collected table-of-contents nodes on the item as an array, in collection order.
	 */
	private void fillChildNodes(NdRmaEntry anEntry, CarouselItem anItem,NdInstanceElementNode node) throws NdRMAException {

		// For a separately stored instance with no node given, the node is resolved from the
		// item's section name and node path, which must already be set on the item.
		if (node == null && NdRmaSessionSupport.isInstanceStoredSeparatelyFile(anEntry)){
			NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(anEntry);
			node = instance.lookupInstanceElementNode(anItem.getNodeSectionName(),anItem.getNodePath(), false);
		}
		
		Stack aVector = new Stack();
		collectTocNodes(anEntry, node, aVector);
		NdAbstractInstanceNode[] childNodes = new NdAbstractInstanceNode[aVector.size()];
		aVector.copyInto(childNodes);
		anItem.setChildNodes(childNodes);
	}

	/**
	 * Builds one item for the entry and returns a new array one longer than entry_files with it at
	 * the end; the passed array is not modified.
	 */
	private CarouselItem[] addEntryItem(NdRmaSession session,NdRmaEntry anEntry,CarouselItem[] entry_files,String location,int sourceEntityType) throws NdRMAException{
		boolean isFolder = anEntry instanceof NdRmaDirectory;
		boolean isProject = anEntry instanceof NdRmaProject;

		CarouselItem anItem = new CarouselItem(sourceEntityType);
		anItem.setRootItem(!isProject);
		// The project is never editable; a folder always is, and a file only when
		// NdRmaSessionSupport reports it editable.
		anItem.setEditable(isProject ? false : NdRmaSessionSupport.isEditableFile(anEntry)|| isFolder);
		anItem.setFolder(isFolder);
		anItem.setLocation(isProject ? "" : location);
		anItem.setProject(isProject);
		anItem.setDisplayName(anEntry.getDisplayName());
		anItem.setSchemaType(anEntry.getType());
		anItem.setSchemaSubType(anEntry.getSubType());
		anItem.setContentType(anEntry.getContentType());

		// The project and folders list their files sorted by NdProjectExplorerHandler; every other
		// entry lists its top-level table-of-contents nodes.
		if (isFolder || isProject){
			NdRmaPageListOfFiles dir_page = new NdRmaPageListOfFiles(session,anEntry);
			FileEntry[] files_arr = dir_page.fileEntries;
			FileEntry[] ordered_entries = new NdProjectExplorerHandler().getSortedFilesArray(files_arr);
			anItem.setChildFiles(ordered_entries);
		} else {
			fillChildNodes(anEntry, anItem, null);
		}

		CarouselItem[] g_arr = new CarouselItem[entry_files.length + 1];
		System.arraycopy(entry_files, 0, g_arr, 0, entry_files.length);
		g_arr[entry_files.length] = anItem;
		entry_files = g_arr;
		return entry_files;
	}

	/**
	 * Linear scan of the stack using isSameAs; the stack stays unchanged.
	 */
	private boolean containsItem(Stack items,CarouselItem anItem){
		for(int i=0;i < items.size();i++){
			CarouselItem item =(CarouselItem) items.elementAt(i);
			if(item.isSameAs(anItem)) return true;
		}
		return false;
	}

	
/**
 * Mutable holder for one navigation item; every field is set by the handler before
 * buildResponseDocument reads it, and location, node path and section name stay null until set.
 */
private class CarouselItem {

		private int sourceEntityType;
		private String location;
		private boolean link;
		private String displayName;
		private String nodePath;
		private String nodeSectionName;
		private boolean rootItem = false;
		private boolean subInstance = false;
		private boolean folder = false;
		private boolean editable = false;
		private int schemaType;
		private int schemaSubType;
		private int contentType;
		private boolean project = false;
		private FileEntry[] childFiles = null;
		private NdAbstractInstanceNode[] childNodes = null;
		private boolean instanceStoredSeparately = false;
		/**
		 * parentLocation and viewId start as "", so items built from a location carry an empty
		 * view id in the response.
		 */
		private String parentLocation = "";
		private String viewId = "";

		public boolean isRootItem(){
			return this.rootItem;
		}

		public void setFolder(boolean folder) {
			this.folder = folder;
		}

		public boolean isFolder() {
			return folder;
		}

		public void setRootItem(boolean rootItem) {
			this.rootItem = rootItem;
		}

		public CarouselItem(int sourceEntityType) {
				this.sourceEntityType = sourceEntityType;
		}

		/**
		 * @return Returns the sourceEntityType.
		 */
		public int getSourceEntityType() {
			return this.sourceEntityType;
		}

		/**
		 * @return Returns the location.
		 */
		public String getLocation() {
			return this.location;
		}

		/**
		 * @param location
		 *            The location to set.
		 */
		public void setLocation(String location) {
			this.location = location;
		}
		
		public String getParentLocation() {
			return this.parentLocation;
		}

		public void setParentLocation(String parentLocation) {
			this.parentLocation = parentLocation;
		}

		/**
		 * @return Returns the link.
		 */
		public boolean isLink() {
			return this.link;
		}

		/**
		 * @param link
		 *            The link to set.
		 */
		public void setLink(boolean link) {
			this.link = link;
		}

		/**
		 * @return Returns the displayName.
		 */
		public String getDisplayName() {
			return this.displayName;
		}

		/**
		 * @param displayName
		 *            The displayName to set.
		 */
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * @return Returns the nodePath.
		 */
		public String getNodePath() {
			return this.nodePath;
		}

		/**
		 * @param nodePath
		 *            The nodePath to set.
		 */
		public void setNodePath(String nodePath) {
			this.nodePath = nodePath;
		}

		/**
		 * @return Returns the nodeSectionName.
		 */
		public String getNodeSectionName() {
			return this.nodeSectionName;
		}

		/**
		 * @param nodeSectionName
		 *            The nodeSectionName to set.
		 */
		public void setNodeSectionName(String nodeSectionName) {
			this.nodeSectionName = nodeSectionName;
		}

		/**
		 * @return Returns the isSubInstance.
		 */
		public boolean isSubInstance() {
			return this.subInstance;
		}

		/**
		 * @param isSubInstance
		 *            The isSubInstance to set.
		 */
		public void setSubInstance(boolean isSubInstance) {
			this.subInstance = isSubInstance;
		}

		/**
		 * @return Returns the truth that
		 *         files under carousel are editable.
		 */
		public boolean isEditable() {
			return this.editable;
		}

		/**
		 * @param isEditable
		 *            The isEditable to set.
		 */
		public void setEditable(boolean isEditable) {
			this.editable = isEditable;
		}

		public boolean isInstanceStoredSeparately() {
			return instanceStoredSeparately;
		}

		public void setInstanceStoredSeparately(boolean instanceStoredSeparately) {
			this.instanceStoredSeparately = instanceStoredSeparately;
		}

		public String getViewId() {
			return viewId;
		}

		public void setViewId(String viewId) {
			this.viewId = viewId;
		}

		public void setChildFiles(FileEntry[] files){
			this.childFiles = files;
		}

		public FileEntry[] getChildFiles(){
			return this.childFiles;
		}

		public void setChildNodes(NdAbstractInstanceNode[] nodes){
			this.childNodes = nodes;
		}

		public NdAbstractInstanceNode[] getChildNodes(){
			return this.childNodes;
		}

		public void setProject(boolean isProject) {
			this.project = isProject;
		}
		
		public boolean isProject(){
			return this.project;
		}

		public void setSchemaType(int schemaType) {
			this.schemaType = schemaType;
		}

		public int getSchemaType() {
			return this.schemaType;
		}

		public void setSchemaSubType(int schemaSubType) {
			this.schemaSubType = schemaSubType;
		}

		public int getSchemaSubType() {
			return this.schemaSubType;
		}

		public void setContentType(int contentType) {
			this.contentType = contentType;
		}

		public int getContentType() {
			return this.contentType;
		}

		/**
		 * Two items match when display name, location and node path are all equal; equals is
		 * called on the argument's values, so they must not be null.
		 */
		public boolean isSameAs(CarouselItem item){
			if(item.getDisplayName().equals(this.displayName) && item.getLocation().equals(this.location) && item.getNodePath().equals(this.nodePath)){
				return true;
			} else return false;
		}
}
}
