package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.ruleflow.NdRmaRuleflowInstanceModel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract superclass of the ruleflow commands.
 */
public abstract class NdRmaAbstractRuleflowCommand
	implements NdRmaRuleFlowConstants
{
	private NdAction action;
	private NdRmaSession rmaSession;
	private NdRmaView rmaView;
	private String appletId;
	
	/**
	 * The key is the target path and the value is the backup of the target element as
	 * it appeared before executing the command.
	 */
	private Hashtable savedElements = null; 
	
	public NdRmaAbstractRuleflowCommand(NdAction action, NdRmaSession rmaSession) throws NdRmaServerException
	{
		this.action = action;
		this.rmaSession = rmaSession ;
		// The view may be null; getRuleflowModel checks for that, but getUndoManager does not.
		this.rmaView =  this.rmaSession.getView(this.action.getViewId());
		this.appletId = this.action.getRequestParameter(REQUEST_PARAMETER_APPLET_ID);
		savedElements = new Hashtable();
	}
	
	public abstract void execute() throws NdRmaServerException;
	
	/**
	 * get the RMA view that asked for this workbench action.
	 */
	public NdRmaView getRmaView()
	{
		return rmaView;
	}
	
	/**
	 * get the applet ID that asked for this workbench action.
	 */
	public String getAppletId()
	{
		return this.appletId;
	}
	
	/**
	 * get the workbench action for this command.
	 */
	public NdAction getAction()
	{
		return action;
	}
	
	/**
	 * get the RMA session for this workbench action.
	 */
	public NdRmaSession getRmaSession()
	{
		return rmaSession;
	}
	
	/**
	 * Get ruleflow model object for the rule flow view referred to by the action request param.
	 * If create is true, a new model is created instead.
	 * 
	 * @return RM ruleflow object.
	 */
	public NdRmaRuleflowInstanceModel getRuleflowModel(boolean create)
	{
		if (!create)
		{
			if (rmaView != null)
			{
				// this is the normal case, look up the ruleflow UI by key.
				Object representativeRuleflowModel = rmaView.getViewProperties().getCustomProperties().get(RULEFLOW_INSTANCE_KEY + appletId);

				// operation successful or returns null if not yet initialized
				return (NdRmaRuleflowInstanceModel) representativeRuleflowModel;
			}
			return null;
		}
		// in creation case, just create it.
		return new NdRmaRuleflowInstanceModel(this.getRmaSession(), null,appletId);
	}
	
	/**
	 * Get the undo manager for this view.
	 */
	public NdRmaRuleflowUndoManager getUndoManager()
	{
		return (NdRmaRuleflowUndoManager) rmaView.getViewProperties().getCustomProperties().get(RULEFLOW_UNDO_MANAGER);
	}
	
	
	/**
	 * Save an element for undo before operation.
	 */
	public void saveElementBeforeOperation(
		NdInstantiationElement metaphorModel,
		String path)
	{
		// A null element or path is silently ignored, so nothing will be restored for it.
		if (metaphorModel == null || path == null)
		{
			return;
		}
		savedElements.put(path, metaphorModel);
	}
	
	/**
	 * Save the elements so that they could be undone.  With more than one path, first find
	 * their corresponding top-level metaphor elements and make deep copies of them.
	 
	 * @param ruleflowModel should be the ruleflow model corresponding to the request, from getRuleflowModel();
	 * @param paths Array of instantiation paths.  Will be reduced to array of top level metaphor elements.
	 */
	public void saveElementsBeforeOperation(
		NdRmaRuleflowInstanceModel ruleflowModel,
		String[] paths)
	{
		if (paths.length == 1)
		{
			// With a single path the element itself is cloned and keyed by that path, without
			// climbing to its top-level ancestor.
			NdInstantiationElement element = (NdInstantiationElement) ruleflowModel.getMetaphorInstance().getInstantiation().lookup(paths[0]).clone();
			savedElements.put(paths[0], element);
		}
		else
		{
			NdInstantiationElement metaphor = ruleflowModel.getMetaphorInstance();
			for (int i = 0; i < paths.length; i++)
			{
				String path = paths[i]; 
				// Skips paths already saved so an earlier backup is kept, not replaced by a later
				// state; the key checked is the path itself, while the key stored is the
				// ancestor's path.
				if (savedElements.containsKey(path)) continue;
				NdInstantiationElement element = ruleflowModel.getMetaphorInstance().getInstantiation().lookup(paths[i]);
				
				NdInstantiationElement currentElement;
				NdInstantiationElement parentElement;
				
				currentElement = element;
				parentElement = currentElement.getParent();
				// Climbs until the parent is the metaphor instance or there is none, so
				// currentElement ends as the direct child of the instance that holds the path.
				while (parentElement != null && parentElement != metaphor)
				{
					currentElement = parentElement;
					parentElement = parentElement.getParent();
				}
				
				// now we have top-level metaphor element
				NdInstantiationElement topLevelMetaphorElement = currentElement;
				
				// The clone is saved under the ancestor's path, so several paths under one
				// ancestor share one backup, and a later path overwrites an earlier one with the
				// same ancestor.
				NdInstantiationElement saved = (NdInstantiationElement) topLevelMetaphorElement.clone();
				String key = topLevelMetaphorElement.getPath();
				savedElements.put(key, saved);
			}
		}
	}
	
	/**
	 * Restores the saved elements and keeps the replaced ones, so that calling this again
	 * reverses the restore.
	 * @throws NdRmaServerException
	 */
	public void undo()  
		throws NdRmaServerException
	{
		if (savedElements.size() == 0)
		{
			return;
		}
		
		// Now reconnect the metaphor elements in the metaphor instance.
		
		NdRmaRuleflowInstanceModel ruleflowModel = getRuleflowModel(false); 
		if (ruleflowModel == null)
		{
			return;
		}
		
		Enumeration keys = savedElements.keys();
		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			NdInstantiationElement element = ruleflowModel.getMetaphorInstance().getInstantiation().lookup(key);
			// A path that no longer resolves is skipped and its backup stays in the table for the
			// next call.
			if (element == null) continue;
			// The current state is cloned before the swap so it can be put back on the next call;
			// that is why redo is just undo again.
			NdInstantiationElement currentElement = (NdInstantiationElement)element.clone();
			NdInstantiationElement savedElement = (NdInstantiationElement)savedElements.get(key);
			// Assumes the found element has a parent; a path naming the root would fail here.
			element.getParent().replaceElement(element, savedElement);
			savedElements.put(key, currentElement);
		}
	}
	
	/**
	 * Redo the operation.
	 * @throws NdRmaServerException
	 */
	public void redo() throws NdRmaServerException
	{
		// Undo swaps saved and current elements, so a second call puts the undone state back.
		undo();
	}
}
