package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;

import java.util.Set;

import org.w3c.dom.Document;

public class NdInstanceEditorTOCHandler extends NdAbstractActionHandler {
	
	/**
	 * Class used for generating introspection XML
	 */
	private NdXmlIntrospectionSupport introspectionSupport = null;
	
	/**
	 * Executes the TOC evaluation for the instance path passed with a request. The steps followed are as follows:
	 * <li>Gets a reference to the current session.</li>
	 * <li>Checks if the session is valid and returns if the session is invalid.</li>
	 * <li>Generates the TOC document for the instance.</li>
	 * <li>Obtains the reference to the current view.</li>
	 * <li>Gets the LCM status for the instance and sets it to the document.</li>
	 * <li>Sets the generated document as a response data.</li>
	 
	 * @param request The request specifying the instance path and other information.
	 * @return The generated TOC XML document for the instance specified in the request.
	 * @throws com.quarilix.rmaserver.common.NdRmaServerException Cartridge-specific exception thrown due to some error.
	 * @see com.quarilix.rmaserver.common.NdRmaServerException
	 * @see com.quarilix.rmaserver.handlers.NdActionRequest
	 */
	@Override
	public Document execute( NdActionRequest request ) throws com.quarilix.rmaserver.common.NdRmaServerException {
		NdRmaSession session = getRmaSession( request );
		
		NdAction action = request.getAction();
		if( !isSessionValid(request, session) ) return action.getDocumentForResponse();
		
		// The status is set to success before the document is generated, so a failure thrown
		// afterwards still leaves that status in place.
		if( !action.hasResponseExceptions() ) {
			action.setResponseStatus( "success" );
		}
		
		// This must run before the LCM step, since it creates the introspectionSupport whose
		// collected elements are used below.
		Document doc = generateTOCDocument(session,action);
		// The view is assumed to exist; a missing view causes a NullPointerException here.
		NdRmaView view = session.getView( action.getViewId() );
		NdRmaEntry entry = view.getViewEntry();
		NdRmaRepository repository = entry.getProject().getRepository();
		// Unlike the edit handler, this check does not exclude transient query instances or
		// require the entry to be a file.
		if ( session.getSessionProperties().isLCMEnabled() && repository.isVersionControlled() ) {
			setLcmLockStatus( session, entry, introspectionSupport.getCollectedLcmElements(), doc );
		}
		action.setResponseData(doc.getDocumentElement());		
		return action.getDocumentForResponse();
	}

	/**
	 * Generates the TOC XML Document for the instance path of the request,
	 * after storing that path in the session properties.
	 * @param pSession The current session in use.
	 * @param pAction The current action being executed.
	 * @return Returns a XML document representing the TOC for the instance path passed.
	 * @throws NdRmaServerException If any cartridge related error or processing error is encountered, this exception is thrown.
	 */
	private Document generateTOCDocument( NdRmaSession pSession, NdAction pAction ) throws NdRmaServerException {
		// A new introspection helper is created for each request and kept in a field, so one
		// handler instance is not safe for concurrent requests.
		introspectionSupport = NdXmlIntrospectionSupportFactory.createIntrospectionSupport( pSession, pAction.getViewId() );
		String instPath = pAction.getRequestParameter( "InstancePathParam" );
		try
		{
			// The path is stored in the session properties before the TOC is generated; a null
			// parameter is stored as is.
			pSession.getSessionProperties().setSessionProperty( "InstancePathParam", instPath );
		}
		catch( com.quarilix.rma.NdRMAException e )
		{
			// Session property failures are wrapped so that callers see only NdRmaServerException.
			throw new NdRmaServerException (e);
		}
		return introspectionSupport.generateIntrospectionXMLForTOC();
	}
	
	/**
	 * Sets the LCM status for the given entry in the document.
	 * @param pSession Holds the current session information.
	 * @param pEntry Holds the current entry for which the process is executed.
	 * @param pGroup Holds the LCM elements collected during introspection.
	 * @param pDoc Holds the document into which the LCM lock status is set.
	 */
	protected void setLcmLockStatus( NdRmaSession pSession, NdRmaEntry pEntry, Set pGroup, Document pDoc ) {
		NdLcmUtils.setLcmLockStatus( pSession, pEntry, pGroup, pDoc );
	}
}
