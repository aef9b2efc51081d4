package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.introspector.NdInstanceElementNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class handles all requests made from the editor. It
 * maps a request made from the editor to an implementer
 * of NdInstanceEditCommandSupport. The actual implementation is loaded
 * by class name from the init parameters.
 */
public class NdInstanceEditHandler extends NdAbstractActionHandler implements NdActionConfigurationConstants {
	
	/**
	 * Holds the implementation handling the edit commands. It is shared
	 * by all instances of this handler and created only once.
	 */
	private static NdInstanceEditCommandSupport commandSupport;
	
	/** 
	 * Helper used to generate the introspection XML for the current instance.
	 */
	private NdXmlIntrospectionSupport introspectionSupport = null;

	/**
	 * Loads the command class and the editor utility class named in the init parameters.
	 */
	@Override
	public void setInitParameters( Hashtable initParams ) throws com.quarilix.rmaserver.common.NdRmaServerException {
		super.setInitParameters(initParams);
		// The command implementation is static and built once; later handler instances keep the
		// first one and skip the init parameters below, so differing class names on a second
		// handler have no effect.
		if( commandSupport != null ) return;
		// Both class names are required; if either is missing, initialization fails before any
		// class is loaded.
		String commandClassName = (String)getInitParameter("CommandClass");
		String utilityClassName = (String)getInitParameter("EditorUtilityClass");
		if( commandClassName == null || utilityClassName == null ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()));
		}
		try {
			
			Class commandClass = Class.forName( commandClassName );
			Class utilityClass = Class.forName( utilityClassName );
			// The utility class must have a public no-argument constructor and must implement
			// NdInstanceEditorUtils, or the cast fails.
			NdInstanceEditorUtils utils = (NdInstanceEditorUtils)utilityClass.newInstance(); //Default Constructor
			// The command class must declare a public constructor that takes exactly one
			// NdInstanceEditorUtils argument.
			Constructor cons = commandClass.getConstructor(new Class[]{NdInstanceEditorUtils.class});
			Object args[] = { utils };
			// The static field is assigned only after construction succeeds, so a failed attempt
			// leaves it null and the next call to setInitParameters tries again.
			commandSupport = (NdInstanceEditCommandSupport)cons.newInstance(args);
		} catch( ClassNotFoundException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( SecurityException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( NoSuchMethodException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( InstantiationException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( IllegalAccessException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( IllegalArgumentException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		} catch( InvocationTargetException exp ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("InitializationFailed", getClass().getName()), exp);
		}
	}

	/**
	 * Executes the edit command requested by the editor. Also, generates the introspection XML to be returned
	 * to the editor once the command has been executed. The steps followed are as follows:
	 * <li>Gets a reference to the current session.</li>
	 * <li>Checks the session validity and returns if the current session is invalid.</li>
	 * <li>Obtains the command code from the request.</li>
	 * <li>For check-in and check-out, verifies that a DM project is set for the session.</li>
	 * <li>Executes the corresponding command.</li>
	 * <li>Generates the introspection XML to be returned as a response to the editor.</li>
	 * <li>If LCM applies to the viewed file, sets the LCM lock status in the document.</li>
	 * <li>Captures any exceptions caused and adds them to the action response.</li>
	 * <li>Sets the status for the response as success.</li>
	 * <li>The finally block clears the introspection state saved in the view properties.</li>
	
	 * @param request The request specifying the command code and additional information, if the command returns any.
	 * @return The introspection XML document for the current instance to which the command is applied.
	 * @throws com.quarilix.rmaserver.common.NdRmaServerException Cartridge-specific exception thrown due to some error.
	 * @see com.quarilix.rmaserver.common.NdRmaServerException
	 * @see com.quarilix.rmaserver.handlers.NdActionRequest
	 */
	@Override
	public Document execute( NdActionRequest request ) throws com.quarilix.rmaserver.common.NdRmaServerException {
		// Guards against execute running before setInitParameters has succeeded.
		if( commandSupport == null ) {
			throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("CommandsNotInitialized", getClass().getName()));
		}
		NdRmaSession session = getRmaSession( request );
		NdAction action = request.getAction();
		NdRmaView view = null;
		// An invalid session returns the bare response document without running a command or
		// touching the introspection state.
		if( !isSessionValid(request, session) ) return action.getDocumentForResponse();
		try {
			String code = action.getRequestParameter("CommandCodeParam");
			if( code == null || code.trim().length() == 0 ) {
				throw new com.quarilix.rmaserver.common.NdRmaServerException(NdStrings.formatWithOne("MissingRequestParameter", "CommandCodeParam"));
			}

			// A non-numeric code throws NumberFormatException, which neither catch below handles,
			// so it leaves execute; the finally block still clears the introspection state.
			int commandCode = Integer.parseInt(code);
			
			/*
			 * Check-in and check-out require a valid DM project set for the session.
			 */
			if( (commandCode == 72 || commandCode == 70) &&
					!NdDMPProjectPermissionValidator.getInstance().hasValidDMProject(session) ) 
			{
				// The project check fails softly: the error goes into the response and nothing is
				// executed, so no success status is set.
				action.addResponseException(new com.quarilix.rma.NdRMAException(NdStrings.getString("ProjectNotFound")), "ERR_0X00_001");
				return action.getDocumentForResponse();
			}
			
			// Make sure the smart introspection state exists for the current view
			getOrCreateSmartIntrospectionState(session, action);
				
			boolean executionStatus = executeCommand(commandCode,session,action);
			/* Introspect only if data returned from datasource */
			if( executionStatus ) {
				// Introspection errors are added to the response rather than thrown, so the
				// exception checks below see them and withhold the success status.
				try {
					//Introspect and return document
					Document doc = generateIntrospectionDocument(session,action,code);
					// Note that the view may be changed if needed.
					view = session.getView(action.getViewId());
					NdRmaEntry entry = view.getViewEntry();
					NdRmaRepository repository = entry.getProject().getRepository();
					boolean isTransientQueryInstance = NdRmaSessionSupport.isTransientQueryInstance( entry );					
					// Transient query instances never get an LCM lock status, and one is set only
					// when the entry is a file.
					if ( session.getSessionProperties().isLCMEnabled() && repository.isVersionControlled() && !isTransientQueryInstance ) {
						if( entry instanceof NdRmaFile ) {
							// introspectionSupport is the helper that
							// generateIntrospectionDocument just created, so the collected LCM
							// elements belong to this document.
							setLcmLockStatus( session, entry, introspectionSupport.getCollectedLcmElements(), doc );
						}
					}
					action.setResponseData(doc.getDocumentElement());
				} catch( com.quarilix.rmaserver.common.NdRmaServerException exp ) {
					action.addResponseException(exp);
				} catch( Exception exp ) {
					action.addResponseException(exp);
				}
			}
			// Success is set only when nothing added a response exception, including exceptions
			// added by the command itself.
			if( !action.hasResponseExceptions() ) {
				action.setResponseStatus( "success" );
			}
		} catch(com.quarilix.rma.NdRMAException pExp) {
			action.addResponseException(pExp);
		} catch (NdTemplateRuntimeException pExp) {
			// The node path, if present, is reported with the template error so the editor can
			// locate the failing field.
			String instancePath = action.getRequestParameter( "NodePathParam" );
			action.addResponseException ( new com.quarilix.rma.NdRMAException( pExp ),
										  null,
										  pExp.getMessage(),
										  instancePath );
		} finally {
			// The state is removed after every request, so each request starts with a fresh state
			// built from its own command code.
			clearSmartIntrospectionState(session, action );
		}
		return action.getDocumentForResponse();
	}
	
	protected void setLcmLockStatus( NdRmaSession pSession, NdRmaEntry pEntry, Set pGroup, Document pDoc ) {
		NdLcmUtils.setLcmLockStatus( pSession, pEntry, pGroup, pDoc );
	}
	
	/**
	 * Gets the value of the attribute <b>pAttribute</b> from the node <b>pNode</b>
	 * @param pNode The node from which the value of the attribute has to be obtained.
	 * @param pAttribute The attribute for which the value needs to be obtained.
	 * @return The value of the attribute for the node passed.
	 */
	private String getAttributeValue( Node pNode, String pAttribute ) {
		// Returns null when the attribute is absent.
		return getAttributeValueOrDefault(pNode, pAttribute, null);
	}
	
	private String getAttributeValueOrDefault( Node pNode, String pAttribute, String pDefault ) {
		NamedNodeMap attrs = pNode.getAttributes();
		Node attr = attrs.getNamedItem( pAttribute );
		if( attr != null ) return attr.getNodeValue();
		return pDefault;
	}
	
    private void disposeCacheForCommand (int commandCode, NdRmaSession session, NdAction action)
    	throws NdRmaServerException, com.quarilix.rma.NdRMAException{
    	// Codes 70, 71, 73 and 75 match check-out, cancel check-out, promote and release
    	// subinstance lock in executeCommand; the cache is dropped before these commands run.
    	switch (commandCode) {
	    	case 70:
	    	case 71:
	    	case 73:
	    	case 75:
	    	{
	    		NdRmaEntry entry = commandSupport.getEditorUtils().getRmaEntry(session, action);
	    		
	    		NdRmaServiceSupport.disposeCachedTableNodeInfo(entry.getProject(), entry);
	    		
	    		/*
	    		 * For instances stored in a separate file, the table node
	    		 * information of the parent view is disposed as well.
	    		 */
    			if( NdRmaSessionSupport.isInstanceStoredSeparatelyFile(entry) ) {
    				NdRmaView view = session.getView(action.getViewId());
    				if(view.isChildView() ) {
			    		NdRmaEntry parentEntry = view.getParentView().getViewEntry();
			    		NdRmaServiceSupport.disposeCachedTableNodeInfo(parentEntry.getProject(), parentEntry);
    				}
    			}
	    		break;
	    	}
	    	default:
	    		break;
    	}
    }
    
	/**
	 * This method checks the <code>commandCode</code> and redirects the request to the
	 * command mapped to it.
	 * @param commandCode The value that identifies the action that is requested to be performed.
	 * @param session Holds the current session information
	 * @param action Holds the request information and response that is used in forming the final output for this action
	 * @return true, if the invocation of the command had valid return value, false otherwise.
	 * @throws NdRmaServerException
	 * @throws com.quarilix.rma.NdRMAException
	 * @throws NdTemplateRuntimeException
	 */
	protected boolean executeCommand( int commandCode, NdRmaSession session, NdAction action ) throws NdRmaServerException, com.quarilix.rma.NdRMAException, NdTemplateRuntimeException {
		
		/* clear cached table node information before executing lock and lifecycle commands. */
		disposeCacheForCommand(commandCode, session, action);
		
		switch( commandCode ) {
			case 0:
				return commandSupport.createServerView( session, action );
				
			case 1:
				return commandSupport.viewInstanceFromPath( session, action );
				
			case 2:
				return commandSupport.switchInstanceVersion( session, action );
				
			case 3:
				return commandSupport.viewInstanceFromExistingView( session, action );
				
			case 4:
				return commandSupport.editInstance( session, action );
				
			case 5:
				return commandSupport.cancelEditInstance( session, action );
				
			case 6:
				return commandSupport.saveInstance( session, action );
				
			case 7:
				return commandSupport.saveInstanceAs( session, action );
				
			case 8:
				return commandSupport.traverseToSubInstance( session, action );
				
			case 9:
				// Code 9 fails before execution when TemplatePathParam is missing; the returned
				// value is not used.
				commandSupport.getEditorUtils().getMandatoryParameter( "TemplatePathParam", action );
				return commandSupport.createTransientQueryInstance( session, action );
				
			case 10:
				return commandSupport.traverseToParent( session, action );
				
			case 11:
				return commandSupport.traverseInstanceTreeRandomly( session, action );
				
			case 12:
				return commandSupport.checkReportGenerationStatus( session, action );
				
			case 13:
				return commandSupport.updateField( session, action );
				
			case 14:
				return commandSupport.getInstanceVersionHistory( session, action );
				
			case 15:
				return commandSupport.fixLinkingErrors( session, action, commandCode );
				
			case 16:
				return commandSupport.ignoreLinkingErrors( session, action, commandCode );
				
			case 17:
				return commandSupport.getInstanceVersions( session, action );
				
			case 18:
			{
				String path = commandSupport.getEditorUtils().getMandatoryParameter( "InstancePathParam", action );
				NdRmaEntry entry = commandSupport.getEditorUtils().getEntryFromPath( session, path );
				// Code 18 discards the cached table node info of the entry named by path before
				// loading its history.
				NdRmaServiceSupport.disposeCachedTableNodeInfo(entry.getProject(), entry);	
				return commandSupport.getInstanceVersionHistoryFromPath( session, action );
			}
				
			case 19:
				return commandSupport.checkFileUploadStatus( session, action );
				
			case 20:
				return commandSupport.addListItem( session, action );
				
			case 21:
				return commandSupport.deleteListItem( session, action );
				
			case 22:
				return commandSupport.moveUpListItem( session, action );
				
			case 23:
				return commandSupport.moveDownListItem( session, action );
				
			case 24:
				return commandSupport.updateListItem( session, action );
			
			case 25:
				return commandSupport.addListItemBefore( session, action );
				
			case 26:
				return commandSupport.addListItemAfter( session, action );
				
			case 27:
				return commandSupport.deleteListItems( session, action );
				
			case 28:
			case 29:
				return commandSupport.moveListItems( session, action, commandCode );
				
			case 30:
				return commandSupport.cutListItems( session, action );
				
			case 31:
				return commandSupport.copyListItems( session, action );
				
			case 32:
				return commandSupport.pasteListItems( session, action );
				
			case 33:
				return commandSupport.fetchInstancePathByResourceId( session, action );
				
			// There is no case for 34, so it falls through to the invalid-command error.
			case 35:
				return commandSupport.checkListItemsPasteAllowed( session, action );
			
			case 36:
				return commandSupport.addListItems( session, action );
				
			case 37:
				return commandSupport.getValueOptionsForAddListItem( session, action );
				
			case 38:
				return commandSupport.regenerateListNodes( session, action );
				
			case 70:
				return commandSupport.checkOutInstance( session, action );
				
			case 71:
				return commandSupport.cancelInstanceCheckOut( session, action );
				
			case 72:
				return commandSupport.checkInInstance( session, action );
				
			case 73:
				return commandSupport.promoteInstance( session, action );
				
			case 74:
				return commandSupport.releaseLock( session, action );
				
			case 75:
				return commandSupport.releaseSubinstanceLock( session, action );
				
			case 91:
				return commandSupport.fetchInstanceType( session, action );
				
			case 92:
				return commandSupport.fetchInstanceModifiedStatus( session, action );
				
			case 93:
				return commandSupport.setTableNodeFilter( session, action );
				
			case 94:
				return commandSupport.sortTableNode( session, action );
			case 95:
				return commandSupport.updateFieldsForLineByLineCompare( session, action );
			case 127:
				return commandSupport.getChangelogPayload( session, action );
			default:
				// Any code without a case, including 34, is rejected as an invalid edit command.
				throw new NdRmaServerException( NdStrings.getString("Invalid.EditCommand") );
		}
	}

	private Document generateIntrospectionDocument( NdRmaSession pSession, NdAction pAction, String pCommandCode ) throws NdRmaServerException {
    	//Introspect and return document
		introspectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport(pSession, pAction.getViewId());
    	// This returns the state stored in execute; it is null only if there is no view.
    	NdSmartIntrospectionState usefulAttributesForIntrospectionGeneration = getOrCreateSmartIntrospectionState(pSession,pAction);
    	Document doc = null;
    	
    	// A disabled state sends this request through full introspection and re-enables the state
    	// for later requests.
    	if( usefulAttributesForIntrospectionGeneration!= null && !usefulAttributesForIntrospectionGeneration.isDisabled() ) {
    		NdIntrospectionRequest usefulAttributes = new NdIntrospectionRequest();
			 
			usefulAttributes.setEditInstanceNode(usefulAttributesForIntrospectionGeneration.getEditedInstanceNode());
			usefulAttributes.setCommandCode( usefulAttributesForIntrospectionGeneration.getCommandCode());
    		
			if( usefulAttributes.getEditInstanceNode() != null ) {
				Vector ieNodes = usefulAttributesForIntrospectionGeneration.getIENodesSelected();
				// Empty selections leave the request arrays unset rather than zero-length.
				if( ieNodes.size() > 0 ) {
					usefulAttributes.setIENodesSelected( new NdInstanceElementNode[ieNodes.size()] );
					ieNodes.copyInto( usefulAttributes.getIENodesSelected() );
				}
				
				ieNodes = usefulAttributesForIntrospectionGeneration.getNewCreatedNodes();
				if( ieNodes.size() > 0 ) {
					usefulAttributes.setIENodesNewCreated( new NdInstanceElementNode[ieNodes.size()] );
					ieNodes.copyInto( usefulAttributes.getIENodesNewCreated() );
				}
	    		
				NdXmlIntrospectionResult introResult = introspectionSupport.generateIntrospectionXML( usefulAttributes,false ,false);
				if( introResult.getIntrospectionException() != null ) {
					// Errors that the result carries are rethrown, so a partial document is never
					// returned.
					throw(introResult.getIntrospectionException());
				}
				doc = introResult.getIntrospectionXMLDoc();
			} else {
				// Without an edited node, smart introspection cannot be scoped, so the full XML is
				// generated.
				doc = introspectionSupport.generateIntrospectionXML();
			}
    	} else {
    		if( usefulAttributesForIntrospectionGeneration != null ) {
    			usefulAttributesForIntrospectionGeneration.setDisabled(false);
    		}
    		doc = introspectionSupport.generateIntrospectionXML();
    	}
    	
    	return doc;
	}

	/**
	 * Returns the smart introspection state stored in the custom properties of the current view,
	 * creating and storing it if absent. Returns null if there is no current view.
	 * @param session
	 * @param action
	 * @throws NdRmaServerException
	 */
	private NdSmartIntrospectionState getOrCreateSmartIntrospectionState(NdRmaSession session, NdAction action ) throws NdRmaServerException {
    	
    	NdSmartIntrospectionState smartIntrospectionstate = null;
    	NdRmaView view = session.getView( action.getViewId() );
		
		if( view != null  ) {
			Hashtable props = view.getViewProperties().getCustomProperties();
	    	smartIntrospectionstate = (NdSmartIntrospectionState) props.get( "OBJECT_SMART_INTROSPECTION_STATE" );
	    	if( smartIntrospectionstate == null ) {
	    		smartIntrospectionstate = new NdSmartIntrospectionState();
	    		// This parses the raw parameter again; execute has already checked it, so here it
	    		// is numeric.
	    		smartIntrospectionstate.smartIntrospectionInit( Integer.parseInt( action.getRequestParameter( "CommandCodeParam" ) ) );
	    		props.put( "OBJECT_SMART_INTROSPECTION_STATE", smartIntrospectionstate );
	    	}
		}
    	return smartIntrospectionstate;
	}
	
	private void clearSmartIntrospectionState (NdRmaSession session, NdAction action ) {
    	NdRmaView view = session.getView( action.getViewId() );
		
		if( view != null  ) {
			Hashtable props = view.getViewProperties().getCustomProperties();
	    	NdSmartIntrospectionState smartIntrospectionstate = (NdSmartIntrospectionState) props.get("OBJECT_SMART_INTROSPECTION_STATE");
	    	if( smartIntrospectionstate != null ) {
	    		// Removal is the only effect; with no view or no stored state, nothing happens.
	    		props.remove("OBJECT_SMART_INTROSPECTION_STATE");
	    	}
		}
    }
	
	public NdInstanceEditorUtils getEditorUtils() {
		return commandSupport.getEditorUtils();
	}
}
