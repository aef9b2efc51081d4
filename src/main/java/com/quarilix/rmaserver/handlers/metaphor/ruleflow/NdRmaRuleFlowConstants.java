package com.quarilix.rmaserver.handlers.metaphor.ruleflow;

import com.quarilix.template.repository.query.java.diff.NdDiffQueryOptionNames;

/**
 * Constants used by the workbench metaphor backend code for ruleflow assets
 */
public interface NdRmaRuleFlowConstants 
{
	// Values used in the ruleflow xml.
	
	/** The ruleflow name element in the ruleflow xml. */
	static final String ELEMENT_NAME_RULEFLOW		= "ruleFlow";	
	
	/** The flow item view id element in the ruleflow xml. */
	static final String ELEMENT_FLOW_ITEM_VIEW_ID	= "flowItemViewId";	
	
	//Command name for getting ruleflow information for modeler
	static final String COMMAND_NAME_GET_RULEFLOW_INFO = "getRuleFlowInfo";
	
	
	//JSON properties for sending ruleflow info to the RuleFlow Modeler
	static final String JSON_PROPERTY_NAME 			= "name";
	static final String JSON_PROPERTY_COMMENT 		= "comment";
	static final String JSON_PROPERTY_FLOW 			= "flow";
	static final String JSON_PROPERTY_FLOW_NODES	= "flowNodes";
	static final String JSON_PROPERTY_DIFF_TYPE 	= "diffType";
	static final String JSON_PROPERTY_PARAM 		= "param";
	static final String JSON_PROPERTY_PATH 			= "path";
	static final String JSON_PROPERTY_TMPL 			= "tmpl";
	static final String JSON_PROPERTY_BRANCHES 		= "branches";
	static final String JSON_PROPERTY_OBJECTS 		= "objects";
	static final String JSON_PROPERTY_TEST 			= "test";
	static final String JSON_PROPERTY_RULE_FLOW_NAME= "ruleflowName";
	static final String JSON_PROPERTY_IMPL 			= "impl";
	static final String JSON_PROPERTY_TYPE 			= "type";
	static final String JSON_PROPERTY_PARAMS 		= "parameters";
	static final String JSON_PROPERTY_COUNT 		= "count";
	static final String JSON_PROPERTY_MIN 			= "min";
	static final String JSON_PROPERTY_MAX 			= "max";
	//Used with a flow node to indicate what flow node properties exist in the template.
	static final String JSON_PROPERTY_ALLOWED_TEMPLATES = "allowedTemplates";  
	//Used by RuleFlow Modeler to find flow entities in json
	static final String JSON_PROPERTY_FLOW_ENTITIES = "flowEntities";
	static final String JSON_PROPERTY_FLOW_TYPE		= "flowType"; 	//Action or decision
	static final String JSON_PROPERTY_FLOW_IMPL_TYPE		= "flowImplType";  //Microflow,Rule,Task
	static final String JSON_PROPERTY_REF			= "ref";
	static final String JSON_PROPERTY_ENTITY_PATHS			= "entityPaths";
	static final String JSON_PROPERTY_COMPILE_ERRORS = "compile_errors";				//Error list for the rule flow
	static final String JSON_PROPERTY_IS_GENERIC_DECISION_FLOW = "isGenericDecisionFlow"; 
	static final String JSON_PROPERTY_CLASS_NAME = "className"; 
	
	
	//The ruleflow commands...
	
	//The "getViewModel" commands.
	static final String COMMAND_GET_VIEW_MODEL      = "get_view_model";

	//Commands for editing the ruleflow.
	static final String COMMAND_ADD_FLOW_ELEMENT            = "add_flow_element";
	static final String COMMAND_ADD_BRANCH_FLOW_ELEMENT     = "add_branch_flow_element";
	static final String COMMAND_DELETE_FLOW_ELEMENT         = "delete_flow_element";
	static final String COMMAND_COPY_FLOW_ELEMENT           = "copy_flow_element";
	static final String COMMAND_CUT_FLOW_ELEMENT       	  	= "cut_flow_element";
	
	static final String COMMAND_PASTE_FLOW_ELEMENT          = "paste_flow_element";
    static final String COMMAND_CUT_PASTE_FLOW_ELEMENT      = "cut_paste_flow_element" ;
    static final String COMMAND_CUT_REPLACE_FLOW_ELEMENT      = "cut_replace_flow_element";
    static final String COMMAND_DRAG_AND_DROP_FLOW_ELEMENT  = "drag_and_drop_flow_element";
    static final String COMMAND_CHANGE_TEMPLATE             = "change_template";
    static final String COMMAND_REPLACE_FLOW_ELEMENT        = "replace_flow_element";





	static final String COMMAND_UNDO                        = "undo";
	static final String COMMAND_REDO                        = "redo";
	
	static final String COMMAND_VIEW_FLOW_ITEM 			= "VIEW_FLOW_ITEM";
	static final String COMMAND_PROPERTY_EDIT_ACTION 		= "property_edit_action";
	
		

	
	/**
	 * Name kept in step with the other ruleflow keys; its users are elsewhere.
	 */
	static final String COPIED_INSTANCE = "copied_instance"; 

	
	//UI/Rule model related properties.
	/**
	 * Prefix of the key under which the ruleflow model of an applet is stored
	 * in the rma view's custom properties.
	 * Use is something like this: 
	 * <code>representativeRuleflowModel = rmaView.getViewProperties().getCustomProperties().
	 *	get(RULEFLOW_INSTANCE_KEY + appletId);</code>
	 */
	static final String RULEFLOW_INSTANCE_KEY = "ruleflowInstanceKey";
	/**
	 * Key of the view's shared undo manager in the custom properties; unlike RULEFLOW_INSTANCE_KEY
	 * it takes no applet id, so one manager serves every applet in the view.
	 */
	static final String RULEFLOW_UNDO_MANAGER = "RULEFLOW_COMPOSITE_UNDO_MANAGER";


	/** The action name */
	static final String ACTION_ID 					= "metaphor_table_rpc";
	
	//	request parameters used by the Applets
	static final String REQUEST_PARAMETER_COMMAND_NAME                  = "commandName";
	/**
	 * Also used to build the per-applet keys for the model and the command history.
	 */
	static final String REQUEST_PARAMETER_APPLET_ID                     = "appletId";
	static final String REQUEST_PARAMETER_DELETE_BEFORE_PASTE           = "deleteBeforePaste";
	static final String REQUEST_PARAMETER_PARENT_NODE_PATH              = "parentNodePath";
	static final String REQUEST_PARAMETER_PASTE_NODE_PATH               = "pasteNodePath";
	static final String REQUEST_PARAMETER_NODE_PATH                     = "nodePath";
	static final String REQUEST_PARAMETER_REPLACE_NODE_PATH             = "replaceNodePath";
	static final String REQUEST_PARAMETER_NODE_INDEX                    = "nodeIndex";
	static final String REQUEST_PARAMETER_NODE_TEMPLATE                 = "nodeTemplate";

	static final String REQUEST_PARAMETER_FLOW_ITEM_PATH            	= "flowItemPath";
	static final String REQUEST_PARAMETER_FLOW_ITEM_EDIT_ACTION_VALUE   = "flowItemEditAction";
	static final String REQUEST_PARAMETER_IS_FLOW_ITEM_EDIT_ACTION      = "isFlowItemEditAction";
	
	static final String REQUEST_PARAMETER_FLOW_ITEM_VIEW_ID             = "flowItemViewId";	
	
			
	static final String ACTION_DATA_ELEM_UNDO_MGR 	= "UndoManager";	
	static final String ACTION_DATA_ELEM_CAN_UNDO 	= "canUndo";
	static final String ACTION_DATA_ELEM_CAN_REDO 	= "canRedo";
	
	// Strings to distinguish OK and Cancel edit flow item actions in property dialog.
	static final String FLOW_ITEM_EDIT_ACTION_OK = "Ok";
	static final String FLOW_ITEM_EDIT_ACTION_CANCEL = "Cancel";
    
    
	//Diff background color
  	static final String DIFF_ADDED_BACKGROUND_COLOR 	    = "diffquery.color.add.background";
  	static final String DIFF_DELETED_BACKGROUND_COLOR  	    = "diffquery.color.delete.background";
  	static final String DIFF_CHANGED_BACKGROUND_COLOR       = "diffquery.color.change.background";
  	static final String DIFF_POSITION_CHANGED_BACKGROUND_COLOR       = "diffquery.color.orderchange.background";
  	
  	//Diff foreground color
  	static final String DIFF_ADDED_FOREGROUND_COLOR  		= "diffquery.color.add.text";
  	static final String DIFF_CHANGED_FOREGROUND_COLOR  	    = "diffquery.color.change.text";
  	static final String DIFF_POSITION_CHANGED_FOREGROUND_COLOR = "diffquery.color.orderchange.text";
  	static final String DIFF_DELETED_FOREGROUND_COLOR       = "diffquery.color.delete.text";
  	
   /** View options, taken from {@link NdDiffQueryOptionNames}. */
   static final String[] VIEW_OPTIONS = NdDiffQueryOptionNames.VIEW_OPTIONS;
   
   /** Path of the decision flow template */
	static final String DECISION_FLOW_TEMPLATE_NAME = "/system/Business Terms Support Library Folder/Generic Templates/Generic Decision Flow Template"; 
	
	/** Name of the empty task template */
	static final String EMPTY_TASK_TEMPLATE_NAME = "Empty Task";

}
