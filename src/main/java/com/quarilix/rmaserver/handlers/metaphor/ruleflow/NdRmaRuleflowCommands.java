/*
 * Dispatches rule-flow editor requests by command name to small command objects. Each command is
 * built from the request action and session and runs once through execute. Most editing commands
 * load the rule-flow model, snapshot the affected elements, change the model, register themselves
 * with the per-applet undo manager, and reply with a ruleFlow XML element whose CDATA holds the
 * model JSON and whose attributes report undo and redo availability. Copy, paste and replace share
 * a Transferable kept in the view's custom properties under a key that includes the applet id, so
 * copy must run before paste or replace. The cut variants chain copy, delete, paste and replace in
 * a fixed order, while flow-item viewing keeps a cloned backup of one item so a cancelled edit
 * dialog can roll it back.
 */
package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.engines.rules.NdRuleOperatorFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaCompilableProject;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository2;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.server.deploy.dmp.DmpUploadChecks;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.ruleflow.NdRmaRuleflowInstanceModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityContentExtractor;
import com.quarilix.template.repository.deploy.NdPromLocationFilter;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Inner command classes are non-static so they share the helper field and the private
 * buildResponse, respondWithUndoState and setUndoRedoAttributes methods of this instance.
 */
public class NdRmaRuleflowCommands implements NdRmaRuleFlowConstants {
	/**
	 * One helper per dispatcher instance; most commands read its diff-query flag to choose how
	 * getRuleflowModel loads the model, and GetViewModelCommand uses it to decide whether undo
	 * attributes are sent.
	 */
	private NdRuleFlowHelper helper = new NdRuleFlowHelper();
	
	/**
	 * Matches the exact, case-sensitive command name; a name not listed falls through with no
	 * response data and no error. Each call creates a fresh command object, so nothing survives
	 * between requests except what is kept in the undo manager or the view properties.
	 */
	public void handleRuleflowCommand(String commandName, NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
		if ("get_view_model".equals(commandName)) {
			new GetViewModelCommand(action, rmaSession).execute();
		} else if ("add_flow_element".equals(commandName) || "add_branch_flow_element".equals(commandName)) {
			new AddFlowElementCommand(action, rmaSession).execute();
		} else if ("delete_flow_element".equals(commandName)) {
			new DeleteFlowElementCommand(action, rmaSession).execute();
		} else if ("cut_flow_element".equals(commandName)) {
			new CutFlowElementCommand(action, rmaSession).execute();
		} else if ("copy_flow_element".equals(commandName)) {
			new CopyFlowElementCommand(action, rmaSession).execute();
		} else if ("paste_flow_element".equals(commandName)) {
			new PasteFlowElementCommand(action, rmaSession).execute();
		} else if ("replace_flow_element".equals(commandName)) {
			new ReplaceFlowElementCommand(action, rmaSession).execute();
		} else if ("change_template".equals(commandName)) {
			new ChangeTemplateCommand(action, rmaSession).execute();
		} else if ("undo".equals(commandName)) {
			new UndoCommand(action, rmaSession).execute();
		} else if ("redo".equals(commandName)) {
			new RedoCommand(action, rmaSession).execute();
		} else if ("VIEW_FLOW_ITEM".equals(commandName)) {
			new ViewFlowItemCommand(action, rmaSession).execute();
		} else if ("cut_paste_flow_element".equals(commandName)) {
			new CutPasteFlowElementCommand(action, rmaSession).execute();
		} else if ("cut_replace_flow_element".equals(commandName)) {
			new CutReplaceFlowElementCommand(action, rmaSession).execute();
		}
	}

	/**
	 * Returns the model JSON even when the model carries coexisting errors; those errors travel
	 * alongside as response exceptions on the action instead of failing the request.
	 */
	private JSONObject buildResponse(NdRmaRuleflowInstanceModel ruleflowModel, NdAction action) throws NdRmaServerException {
		JSONObject json = helper.buildRuleflowJson(ruleflowModel);
		if (ruleflowModel.hasCoexistingErrors()) {
			action.setResponseExceptions(ruleflowModel.getCoexistingErrors());
		}
		return json;
	}
	
	private NdRMAException[] compileAtLocation(NdRmaSession rmaSession, String xPath){
		NdRmaProject project = rmaSession.getProject();
		NdRmaRepository2 repository = (NdRmaRepository2) project.getRepository();
		NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(repository.getTemplateRepository().getSchemaManager());
		NdPromLocationFilter filter = new NdPromLocationFilter(null, null);
		filter.setLocation(xPath);
		filter.setOperator(NdRuleOperatorFactory.getOperator(301));

		NdPromDefaultEntityContentExtractor contentExtractor = new NdPromDefaultEntityContentExtractor(schemaSupport);
		contentExtractor.setFilter(filter);
		Boolean val;
		try {
			val = DmpUploadChecks.getCompileDefaultIfMissing(((NdRmaCompilableProject)project).getDeploymentConfiguration());
		} catch (NdRMAException e) {
			throw new NdWrappedRuntimeException(e);
		}
		boolean compileDefaultIfMissing = false;
		if (val != null) {
			compileDefaultIfMissing = val.booleanValue();
		}
		try {
			((NdRmaCompilableProject)project).compileEntities(contentExtractor, compileDefaultIfMissing);
		} catch (NdRMAException e) {
		}
		
		return ((NdRmaCompilableProject)project).getCompileErrors();
	}
	
	private void putCompileErrors(NdRMAException[] exceptions, JSONObject json) throws NdRmaServerException {
		if (exceptions != null && exceptions.length > 0) {
			List<String> errors = new ArrayList<String>(exceptions.length);
			for (int i = 0; i < exceptions.length; i++) {
				NdRMAException ndRMAException = exceptions[i];
				errors.add(ndRMAException.getMessage());
			}
			try {
				json.put("compile_errors", errors);
			} catch (Exception e) {
				throw new NdRmaServerException(e);
			}
		}
	}
	
	/**
	 * Renders the full model for an applet; undo and redo also reuse it to redraw after the undo
	 * manager has changed the model.
	 */
	private class GetViewModelCommand extends NdRmaAbstractRuleflowCommand {
		public GetViewModelCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
			Element ruleFlowElement = document.createElement("ruleFlow");

			String appletId = getAppletId();
			// The model is rebuilt from session, view and applet id, then overlaid with diff-query
			// target information and read-only state; buildResponse comes after both so the JSON
			// reflects them.
			NdRmaRuleflowInstanceModel ruleflowModel = helper.createRuleflowInstanceModel(getRmaSession(), getRmaView(), appletId);
			helper.applyDiffQueryTargetInfo(ruleflowModel, getRmaSession(), appletId);
			helper.updateReadOnlyState(ruleflowModel, getRmaSession(), appletId);
			JSONObject json = buildResponse(ruleflowModel, action);
			// While a diff query is active no canUndo or canRedo attributes are written, so the
			// client receives a bare ruleFlow element.
			if (!helper.isDiffQueryActive()) {
				setUndoRedoAttributes(ruleFlowElement, getAppletId(), getUndoManager());	
			}
			// The JSON is wrapped as CDATA so its quotes and angle brackets pass through the XML
			// response without escaping.
			document.appendChild(ruleFlowElement);
			ruleFlowElement.appendChild(document.createCDATASection(json.toString()));
			action.setResponseData(document.getDocumentElement());
		}
	}

	/**
	 * Inserts one new element built from nodeTemplate into the container at nodePath at position
	 * nodeIndex, and reports the new element's path as a one-element entityPaths array.
	 */
	private class AddFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public AddFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			// When getRuleflowModel returns null the command does nothing and sets no response.
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());

			if (ruleflowModel != null) {
				NdAction action = getAction();
				String nodePath = action.getRequestParameter("nodePath");
				// The target container is snapshotted before the insert, so the state saved for
				// this command predates the change.
				saveElementsBeforeOperation(ruleflowModel, new String[]{nodePath});
				String nodeTemplate = action.getRequestParameter("nodeTemplate");
				String nodeIndex = action.getRequestParameter("nodeIndex");
				String newNodePath = "";
				try {
					// The kind of insert comes from CommandCodeParam. nodeIndex must parse as an
					// int, so "2" becomes 2, while a missing or non-numeric value raises
					// NumberFormatException, which is wrapped below.
					if ("add_branch_flow_element".equals(action.getRequestParameter("CommandCodeParam"))) {
						newNodePath = ruleflowModel.insertBranchFlowEntityAt(nodePath, nodeTemplate, Integer.parseInt(nodeIndex));
					} else {
						newNodePath = ruleflowModel.insertFlowEntityAt(nodePath, nodeTemplate, Integer.parseInt(nodeIndex));
					}
					// The command is registered with the undo manager only after the insert
					// succeeded, so a failed insert leaves no undo entry for it.
					NdRmaRuleflowUndoManager undoManager = getUndoManager();
					undoManager.saveRuleflowCommand(getAppletId(), this);
					JSONObject json = buildResponse(ruleflowModel, action);
					json.put("entityPaths", new String[]{newNodePath});
					respondWithUndoState(action, json, getAppletId(), undoManager);
				} catch (NumberFormatException e) {
					throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "add_flow_element"), e);
				} catch (NdRuleflowModelException e) {
					throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "add_flow_element"), e);
				} catch (Exception e) {
					throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "add_flow_element"), e);
				}
			}
		}
	}

	/**
	 * Removes every element listed in the nodePath values and registers itself for undo; it is
	 * also the second step of cut and cut-replace.
	 */
	private class DeleteFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public DeleteFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void saveElementsBeforeOperation(NdRmaRuleflowInstanceModel model, String[] nodePaths) {
			NdInstantiationElement instantiation = model.getMetaphorInstance().getInstantiation();
			String[] parentPaths = new String[nodePaths.length];
			for (int i = 0; i < nodePaths.length; i++) {
				String nodePath = nodePaths[i];
				NdInstantiationElement nodeElement = instantiation.lookup(nodePath);
				NdInstantiationElement parentNodeElement = nodeElement.getParent();
				parentPaths[i] = parentNodeElement.getPath();
			}
			super.saveElementsBeforeOperation(model, parentPaths);
		}
		@Override
		public void execute() throws NdRmaServerException {
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());

			if (ruleflowModel != null) {
				NdAction action = getAction();
				String[] nodePaths = action.getRequestParameterValues("nodePath");
				saveElementsBeforeOperation(ruleflowModel, nodePaths);
				// Removal runs only when paths were sent, but the command is registered and the
				// response built either way.
				if (nodePaths != null && nodePaths.length > 0) {
					ruleflowModel.removeFlowEntities(nodePaths);
				}
				
				NdRmaRuleflowUndoManager undoManager = getUndoManager();
				undoManager.saveRuleflowCommand(getAppletId(), this);
				JSONObject json = buildResponse(ruleflowModel, action);
				respondWithUndoState(action, json, getAppletId(), undoManager);
			}
		}
	}

	/**
	 * Copies without changing the model: the selected elements are serialized into a Transferable
	 * for a later paste or replace, nothing is registered for undo and no response data is set.
	 */
	private class CopyFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public CopyFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());

			if (ruleflowModel != null) {
				NdAction action = getAction();
				String[] nodePaths = action.getRequestParameterValues("nodePath");
				if (nodePaths != null && nodePaths.length > 0) {
					Transferable t;
					try {
						// All nodePath values go into one Transferable; a model error is rethrown
						// naming copy_flow_element.
						t = ruleflowModel.copyFlowEntitiesToTransferable(nodePaths);
					} catch (NdRuleflowModelException e) {
						throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "copy_flow_element"), e);
					}
					//store the copied information which will be retrieved at the time of pasting
					NdRmaView ndRmaView = getRmaView();
					String appletId = getAppletId();
					// The key is copied_instance followed by the applet id, so each applet has its
					// own clipboard slot and a new copy overwrites the previous one.
					ndRmaView.getViewProperties().getCustomProperties().put("copied_instance" + appletId, t);
				}
			}
		}
	}

	/**
	 * Moves a selection: records the element at the first nodePath, copies the selection, pastes
	 * it at pasteNodePath and nodeIndex, then removes the original. The copy covers every nodePath
	 * value, but only the element at nodePaths[0] is removed.
	 */
	private class CutPasteFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public CutPasteFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdRmaSession rmaSession = getRmaSession();
			try {
				String[] nodePaths = getAction().getRequestParameterValues("nodePath");
				NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());
				// The original element object is captured before pasting so its path can be read
				// again after the paste, when insertions may have shifted paths.
				NdInstantiationElement oldElement = ruleflowModel.getFlowEntityByPath(nodePaths[0]);

				// Copy must run first because paste reads the Transferable that copy stores in the
				// view properties.
				new CopyFlowElementCommand(action, rmaSession).execute();

				// The paste command registers its own undo entry and sets its own response; the
				// response set at the end of this method follows it.
				PasteFlowElementCommand pasteCommand = new PasteFlowElementCommand(action, rmaSession);
				pasteCommand.execute();

				// The original's parent is snapshotted just before removal, and this command is
				// registered as a second undo entry after the paste's.
				saveElementsBeforeOperation(ruleflowModel, new String[] {oldElement.getParent().getPath()});
				ruleflowModel.removeFlowEntities(new String[] {oldElement.getPath()});
				getUndoManager().saveRuleflowCommand(getAppletId(), this);

				JSONObject json = buildResponse(ruleflowModel, action);
				// entityPaths reports where the pasted copies landed, not the removed original.
				json.put("entityPaths", pasteCommand.getPastedPaths());
				respondWithUndoState(action, json, getAppletId(), getUndoManager());
			} catch (Exception e) {
				throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "paste_flow_element"), e);
			}
		}
	}

	/**
	 * Cuts the selection and puts it in place of the replaceNodePath elements by running copy,
	 * delete, then replace, each reading the same request parameters. Delete and replace each
	 * register their own undo entry and set their own response, so the replace response is the
	 * last one set.
	 */
	private class CutReplaceFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public CutReplaceFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdRmaSession rmaSession = getRmaSession();
			try {
				CopyFlowElementCommand copyCommand = new CopyFlowElementCommand(action, rmaSession);
				copyCommand.execute();

				DeleteFlowElementCommand deleteCommand = new DeleteFlowElementCommand(action, rmaSession);
				deleteCommand.execute();

				ReplaceFlowElementCommand replaceCommand = new ReplaceFlowElementCommand(action, rmaSession);
				replaceCommand.execute();

			} catch (Exception e) {
				throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "paste_flow_element"), e);
			}
		}
	}

	/**
	 * Cut is copy followed by delete; unlike the combined cut commands it does not wrap failures,
	 * so the copy and delete exceptions reach the caller as thrown.
	 */
	private class CutFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public CutFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdRmaSession rmaSession = getRmaSession();
			CopyFlowElementCommand copyCommand = new CopyFlowElementCommand(action, rmaSession);
			copyCommand.execute();
			DeleteFlowElementCommand deleteCommand = new DeleteFlowElementCommand(action, rmaSession);
			deleteCommand.execute();
		}
	}

	/**
	 * Inserts the copied Transferable into each pasteNodePath container at nodeIndex and keeps the
	 * resulting paths so the cut-paste command can read them afterwards.
	 */
	private class PasteFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		/**
		 * Stays null until a paste has run.
		 */
		private String[] pastedPaths = null;

		public PasteFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		public String[] getPastedPaths() {
			return pastedPaths;
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());

			if (ruleflowModel != null) {
				NdAction action = getAction();
				String nodeIndex = action.getRequestParameter("nodeIndex");
				String[] pasteNodePath = action.getRequestParameterValues("pasteNodePath");
				// The snapshot is taken before the paste, so the saved state predates it.
				saveElementsBeforeOperation(ruleflowModel, pasteNodePath);
				if (pasteNodePath != null && pasteNodePath.length > 0) {
					NdRmaView rmaView = getRmaView();
					String appletId = getAppletId();
					// Reads whatever the last copy for this applet stored; if nothing was copied
					// the value is null and is passed to the model as is.
					Transferable t = (Transferable) rmaView.getViewProperties().getCustomProperties().get("copied_instance" + appletId);
					pastedPaths = ruleflowModel.pasteFlowEntitiesFromTransferable(pasteNodePath, t, Integer.parseInt(nodeIndex));
				}
				try {
					NdRmaRuleflowUndoManager undoManager = getUndoManager();
					undoManager.saveRuleflowCommand(getAppletId(), this);
					JSONObject json = buildResponse(ruleflowModel, action);
					json.put("entityPaths", pastedPaths);
					respondWithUndoState(action, json, getAppletId(), undoManager);
				} catch (Exception e) {
					throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "paste_flow_element"), e);
				}
			}
		}
	}

	/**
	 * Puts copied content in place of the replaceNodePath elements under the parentNodePath
	 * containers at nodeIndex; used directly and as the last step of cut-replace, right after
	 * delete has removed the cut elements.
	 */
	private class ReplaceFlowElementCommand extends NdRmaAbstractRuleflowCommand {
		public ReplaceFlowElementCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());

			if (ruleflowModel != null) {
				NdAction action = getAction();
				String nodeIndex = action.getRequestParameter("nodeIndex");
				String[] parentNodePath = action.getRequestParameterValues("parentNodePath");
				String[] replaceNodePath = action.getRequestParameterValues("replaceNodePath");
				// Unlike delete, the parent paths sent by the client are snapshotted as given
				// rather than derived from the replaced nodes.
				saveElementsBeforeOperation(ruleflowModel, parentNodePath);
				String[] replacedPaths = null;
				try {
					if (parentNodePath != null && parentNodePath.length > 0) {
						NdRmaView rmaView = getRmaView();
						String appletId = getAppletId();
						Transferable t = (Transferable) rmaView.getViewProperties().getCustomProperties().get("copied_instance" + appletId);

						// nodeIndex is parsed inside the try, so a non-numeric value is reported
						// as a replace_flow_element error like any model failure.
						replacedPaths = ruleflowModel.replaceFlowEntitiesFromTransferable(replaceNodePath, parentNodePath, t, Integer.parseInt(nodeIndex));
					}
					NdRmaRuleflowUndoManager undoManager = getUndoManager();
					undoManager.saveRuleflowCommand(getAppletId(), this);
					JSONObject json = buildResponse(ruleflowModel, action);
					json.put("entityPaths", replacedPaths);
					respondWithUndoState(action, json, getAppletId(), undoManager);
				} catch (Exception e) {
					throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "replace_flow_element"), e);
				}
			}
		}
	}

	/**
	 * Swaps the element at nodePath for one built from nodeTemplate and reports the new element's
	 * path in entityPaths.
	 */
	private class ChangeTemplateCommand extends NdRmaAbstractRuleflowCommand {
		public ChangeTemplateCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}
		
		@Override
		public void saveElementsBeforeOperation(NdRmaRuleflowInstanceModel model, String[] nodePaths) {
			NdInstantiationElement instantiation = model.getMetaphorInstance().getInstantiation();
			String[] parentPaths = new String[nodePaths.length];
			for (int i = 0; i < nodePaths.length; i++) {
				String nodePath = nodePaths[i];
				NdInstantiationElement nodeElement = instantiation.lookup(nodePath);
				NdInstantiationElement parentNodeElement = nodeElement.getParent();
				parentPaths[i] = parentNodeElement.getPath();
			}
			super.saveElementsBeforeOperation(model, parentPaths);
		}

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());
			JSONObject json = null;

			if (ruleflowModel != null) {
				String[] nodePaths = action.getRequestParameterValues("nodePath");
				if (nodePaths != null && nodePaths.length > 0) {
					saveElementsBeforeOperation(ruleflowModel, nodePaths);
					// The snapshot covers the parent of every nodePath value, but only the single
					// value returned by getRequestParameter is replaced.
					String oldNodePath = action.getRequestParameter("nodePath");
					String nodeTemplate = action.getRequestParameter("nodeTemplate");
					try {
						String newNodePath = ruleflowModel.replaceFlowEntity(oldNodePath, nodeTemplate);
						NdRmaRuleflowUndoManager undoManager = getUndoManager();
						undoManager.saveRuleflowCommand(getAppletId(), this);
						json = buildResponse(ruleflowModel, action);
						json.put("entityPaths", new String[]{newNodePath});
						respondWithUndoState(action, json, getAppletId(), undoManager);
					} catch (NdRuleflowModelException e) {
						throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "change_template"), e);
					} catch (Exception e) {
						throw new NdRmaServerException(NdStrings.format("RuleFlowOperationError", "change_template"), e);
					}
				}
			}
		}
	}

	/**
	 * Asks the undo manager to undo the last command for this applet; only on success is the model
	 * re-rendered, otherwise no response data is set.
	 */
	private class UndoCommand extends NdRmaAbstractRuleflowCommand {
		public UndoCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			if (getUndoManager().undo(getAppletId())) {
				new GetViewModelCommand(getAction(), getRmaSession()).execute();
			}
		}
	}

	/**
	 * Mirrors undo: the model is re-rendered only when the undo manager reports that a redo
	 * happened.
	 */
	private class RedoCommand extends NdRmaAbstractRuleflowCommand {
		public RedoCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}

		@Override
		public void execute() throws NdRmaServerException {
			if (getUndoManager().redo(getAppletId())) {
				new GetViewModelCommand(getAction(), getRmaSession()).execute();
			}
		}
	}
	
	/**
	 * Handles two phases of editing a single flow item in its own view: opening it, which returns
	 * the view id, and closing its dialog, which either keeps the edit by refreshing the backup or
	 * rolls the item back to the backup.
	 */
	private class ViewFlowItemCommand extends NdRmaAbstractRuleflowCommand {
		public ViewFlowItemCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException {
			super(action, rmaSession);
		}
		

		@Override
		public void execute() throws NdRmaServerException {
			NdAction action = getAction();
			NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(helper.isDiffQueryActive());
			
			if (ruleflowModel != null) {
				
				// Boolean.valueOf gives true only for the text true in any letter case; a missing
				// parameter selects the open phase.
				Boolean isFlowItemEditAction = Boolean.valueOf(action.getRequestParameter("isFlowItemEditAction"));
				
				if(isFlowItemEditAction){
					// flowitem dialog completed 
					String flowItemEditAction = action.getRequestParameter("flowItemEditAction");
					// Any value other than exactly Ok, including a different letter case, counts
					// as cancel.
					boolean cancel = !flowItemEditAction.equals("Ok") ;
					if(getRmaSession() != null){
						String viewID  = action.getRequestParameter ("flowItemViewId");
						NdRmaView ndRmaView = getRmaSession().getView(viewID);
						try {
							// For both outcomes the view cache and the instance's editing and
							// validation errors are cleared; a failure skips the remaining
							// clearing and is added to the response instead of aborting.
							invalidateViewCache(ndRmaView);
							NdRmaFile flowItemFile = NdRmaSessionSupport.getEntryAsEditableFile(ndRmaView.getViewEntry());
							NdRmaInstance flowItemInstance = flowItemFile.getInstance();
							flowItemInstance.clearEditingErrors();
							flowItemInstance.clearValidationErrors();
						} catch (NdRMAException e) {
							action.addResponseException(e);
						}
						if(cancel){
							// Cancel puts the backup back into the rule-flow model and sends no
							// JSON.
							restoreFlowItem(ndRmaView, ruleflowModel);// for undo 
						}else{
							// Ok makes the item's current state the new backup, so a later cancel
							// returns to this accepted state, then sends the model JSON with undo
							// flags.
							backupFlowItem(ndRmaView, ruleflowModel); //backup the changes to the real model 
							JSONObject json = helper.buildRuleflowJson(ruleflowModel); //update the client side to reflect the changes in the model 
							respondWithUndoState(action, json, getAppletId(), getUndoManager());
						}
					}
				}else{
					String flowItemRootPath = action.getRequestParameter ("flowItemPath");
			        try {
			        	// viewFlowItem yields the id of a view for the item; a null id leaves the
			        	// response empty.
			        	String viewId = ruleflowModel.viewFlowItem(flowItemRootPath);
			            if (viewId != null) {
							NdRmaView ndRmaView = getRmaSession().getView(viewId);
							try {
								invalidateViewCache(ndRmaView);
								
							} catch (NdRMAException e) {
								action.addResponseException(e);
							}
			            	// The reply is a single flowItemViewId element whose text is the view
			            	// id, the same name as the parameter read in the close phase.
			            	Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
			            	Element element = document.createElement("flowItemViewId");
				            NdXPathUtils.setNodeValue(element, viewId);
				            document.appendChild(element);
				            action.setResponseData(document.getDocumentElement());
			            }
			        } catch (NdRMAException e) {
			        	action.addResponseException(e);
					}
				}
			}
		}


		/**
		 * Drops cached table-row data for the item's view. For an instance stored in a separate
		 * file, a view with its own significant node path uses that path on its own entry;
		 * otherwise the file's sub-instance path is used against the parent view's entry, or
		 * against the file's root instance file when that entry is null. Other entries have their
		 * cached node removed as a whole.
		 */
		private void invalidateViewCache(NdRmaView ndRmaView)
				throws NdRMAException {
			NdRmaEntry viewEntry = ndRmaView.getViewEntry();
			NdRmaEntry workingEntry = null;
			NdRmaEntry rootEntry = null;
			
			if(NdRmaSessionSupport.isInstanceStoredSeparatelyFile(viewEntry)){
				String entityPath = ndRmaView.getViewNodePath();
				if ( NdRmaServiceSupport.isValueSignificant(entityPath)){
					workingEntry = viewEntry;
					rootEntry  = viewEntry;
				}else{
					entityPath = ((NdRmaFile)viewEntry).getSubInstancePath();
					rootEntry  = ndRmaView.getParentView().getViewEntry();
					if (rootEntry == null)
						rootEntry				= ((NdRmaFile)viewEntry).getRootInstanceFile();
					workingEntry		= rootEntry;
				}
				// Nothing is removed when no significant path or no root entry was found.
				if ( NdRmaServiceSupport.isValueSignificant(entityPath) && rootEntry != null){
					NdRmaServiceSupport.removeCachedTableRowNode(rootEntry,entityPath);
				}
			}else{
				String entityPath = ndRmaView.getViewNodePath();
				NdRmaServiceSupport.removeCachedTableRowNode(viewEntry);
			}
		}
		
		/**
		 * After an accepted edit, replaces the stored backup with a clone of the item found at the
		 * stored item path; if the path no longer resolves, the old backup stays.
		 */
		private void backupFlowItem(NdRmaView ndRmaView,
				NdRmaRuleflowInstanceModel ruleflowModel) {
			if(ndRmaView != null){
				String itemPath = (String) ndRmaView.getViewProperties().getCustomProperties().get("com.quarilix.session.ruleflowItemPath");
				NdPromInstance instance = (NdPromInstance) ruleflowModel.getMetaphorInstance().getInstantiation();
				NdInstantiationElement lookupElement = instance.lookup(itemPath);
				if (lookupElement != null) {
					NdInstantiationElement backup = (NdInstantiationElement) ndRmaView.getViewProperties() .getCustomProperties() .get("com.quarilix.session.ruleflowItemBackup");
					ndRmaView.getViewProperties() .getCustomProperties() .put("com.quarilix.session.ruleflowItemBackup", lookupElement.clone());
				}
			}
		}
		/**
		 * Puts a fresh clone of the backup in place of the current item under the same parent,
		 * doing nothing if either is missing. Cloning on restore keeps the stored backup
		 * untouched, so repeated cancels each restore the same state.
		 */
		private void restoreFlowItem(NdRmaView ndRmaView,
				NdRmaRuleflowInstanceModel ruleflowModel) {
			if(ndRmaView != null){
				NdInstantiationElement lookupElement = null, backup = null;
				String itemPath = (String) ndRmaView.getViewProperties().getCustomProperties().get("com.quarilix.session.ruleflowItemPath");
				backup =  (NdInstantiationElement) ndRmaView.getViewProperties() .getCustomProperties() .get("com.quarilix.session.ruleflowItemBackup");
				NdPromInstance instance = (NdPromInstance) ruleflowModel.getMetaphorInstance().getInstantiation();
				lookupElement = instance.lookup(itemPath); // ts element is to be replaced with the one in the backup
				if (lookupElement != null && backup != null) {
					NdInstantiationElement parent = lookupElement.getParent();
					parent.replaceElement(lookupElement, (NdInstantiationElement) backup.clone());
				}
			}
			
		}
	}

	/**
	 * Builds a ruleFlow element such as canUndo="true" canRedo="false" with the JSON as CDATA and
	 * makes it the action's response data; callers invoke it after registering their command, so
	 * the flags already count it.
	 */
	private void respondWithUndoState(NdAction action, JSONObject json, String appletId, NdRmaRuleflowUndoManager undoManager) throws NdRmaServerException {
		Document document = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element ruleFlowElement = document.createElement("ruleFlow");
		ruleFlowElement.appendChild(document.createCDATASection(json.toString()));
		document.appendChild(ruleFlowElement);
		setUndoRedoAttributes(ruleFlowElement, appletId, undoManager);
		action.setResponseData(document.getDocumentElement());
	}

	/**
	 * String.valueOf turns the undo manager's per-applet booleans into the literal attribute
	 * values true or false.
	 */
	private void setUndoRedoAttributes(Element element, String appletId, NdRmaRuleflowUndoManager undoManager) {
		element.setAttribute("canUndo", String.valueOf(undoManager.canUndo(appletId)));
		element.setAttribute("canRedo", String.valueOf(undoManager.canRedo(appletId)));
	}
}
