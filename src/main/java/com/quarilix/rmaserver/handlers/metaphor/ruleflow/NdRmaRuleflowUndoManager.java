package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.rmaserver.common.NdRmaServerException;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Maintain a separate command history for each ruleflow applet.
 */
public class NdRmaRuleflowUndoManager 
{

    /**
     * One pair of stacks per applet; a command moves between them on each undo and redo.
     */
    private class CommandHistory 
    {
        private Stack undoStack = new Stack();
	    private Stack redoStack = new Stack();
        
        CommandHistory() {
            super();
        }

		public boolean hasUndoCommands() 
		{
			if (undoStack != null && undoStack.size() > 0)
			{
				return true;
			}
			return false;
		}

		public boolean hasRedoCommands() 
		{
			if (redoStack != null && redoStack.size() > 0)
			{
				return true;
			}
			return false;
		}

		public void pushCommand(NdRmaAbstractRuleflowCommand command, String operation) 
		{
			// Any operation other than the two known names is silently dropped.
			if (operation.equals(undoType)) 
			{
				undoStack.push(command);
			}
			else if (operation.equals(redoType)) 
			{
				redoStack.push(command);
			}
		}

		public NdRmaAbstractRuleflowCommand popCommand(String operation) 
		{
			if (operation.equals(undoType)) 
			{
				if (undoStack.isEmpty())
				{
					return null;
				}
				else
				{
					return (NdRmaAbstractRuleflowCommand) undoStack.pop();
				}
			} 
			else if (operation.equals(redoType))
			{ 
				if (redoStack.isEmpty())
				{
					return null;
				}
				else
				{
					return (NdRmaAbstractRuleflowCommand) redoStack.pop();
				}
			}
			// An unknown operation name gives null, the same as an empty stack.
			return null;
		}
    }
    
    private Hashtable histories; 
    private String undoType = "undo";
    private String redoType = "redo";
    
    public NdRmaRuleflowUndoManager() 
    {
        super();
        histories = new Hashtable();
    }
    
    public void registerRuleflowComponent(String appletId)
    {
    	// Uses the same prefix as the model key, but in its own table, so the two never mix.
    	String key = NdRmaRuleFlowConstants.RULEFLOW_INSTANCE_KEY + appletId;
    	// Registering twice keeps the existing history, so repeated requests do not lose undo
    	// steps.
    	if (!isRuleflowComponentRegistered(appletId))
    	{
    		CommandHistory commandHistory = new CommandHistory();
    		histories.put(key, commandHistory);
    	}
    }
    
    public boolean isRuleflowComponentRegistered(String appletId)
    {
    	String key = NdRmaRuleFlowConstants.RULEFLOW_INSTANCE_KEY + appletId;
    	CommandHistory history = (CommandHistory) histories.get(key);
    	if (history != null)
    	{
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Save ruleflow command in the command history.
	 */
    public void saveRuleflowCommand(String appletId, NdRmaAbstractRuleflowCommand command) 
    {
        CommandHistory history = getHistory(appletId);
        // Recording a new command clears the redo stack, so older redo commands are no longer
        // reachable.
        history.redoStack.clear();
        history.pushCommand(command, undoType);
    }
    
    /**
     * Get the command history for the given applet.
     * @param appletId
     * @return the history, or null if the applet is not registered
     */
	private CommandHistory getHistory(String appletId) 
	{
	    String key = NdRmaRuleFlowConstants.RULEFLOW_INSTANCE_KEY + appletId;
	    CommandHistory representativeHistory = (CommandHistory) histories.get(key);

		// operation successful or returns null if not yet initialized
	    return representativeHistory;
	}

    /**
     * undo the last user action for appletId's view.
	 * @throws NdRmaServerException 
     */
    public boolean undo(String appletId) throws NdRmaServerException 
    {
    	// Unlike canUndo, this does not check for null; an unregistered applet causes a
    	// NullPointerException here.
    	CommandHistory history = getHistory(appletId);
        NdRmaAbstractRuleflowCommand ruleflowCommand = history.popCommand(undoType);
        if (ruleflowCommand != null)
        {
            // Popped before running; if undo throws, the command is lost from both stacks.
            ruleflowCommand.undo();
            history.pushCommand(ruleflowCommand, redoType);
			return true;    
        }
        else
        {
        	return false;
        }
    }

    /**
     * redo the last user action for appletId's view.
     */
    public boolean redo(String appletId) throws NdRmaServerException 
    {
    	// Same unregistered-applet rule as undo: the history must exist.
    	CommandHistory history = getHistory(appletId);
        NdRmaAbstractRuleflowCommand ruleflowCommand = history.popCommand(redoType);
        if (ruleflowCommand != null) 
        {
            ruleflowCommand.redo();
            history.pushCommand(ruleflowCommand, undoType);
			return true;    
        }
        else
        {
        	return false;
        }
    }
    
    /**
     * determine if the last action by the user can be undone for appletId's view.
     */
    public boolean canUndo(String appletId) 
    {
        CommandHistory history = getHistory(appletId);
        if (history != null)
        {
            return history.hasUndoCommands();
        }
        else
        {
            return false;
        }
    }
    
    /**
     * determine if the last action by the user can be redone for appletId's view.
     */
    public boolean canRedo(String appletId) 
    {
       	CommandHistory history = getHistory(appletId);
        if (history != null)
        {
            return history.hasRedoCommands();
        }
        else
        {
            return false;
        }
    }
}
