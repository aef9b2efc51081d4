/*
 * Answers "get_folders" requests with a one-level list of directories, for browsing folders only.
 * With no location parameter it lists the project root; otherwise it lists the directories under
 * that location. Files are never listed, and a folder is marked expandable only if it has a
 * subdirectory.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdActionRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdFolderPickerHandler extends NdAbstractLazyPickerHandler {

    public NdFolderPickerHandler() {
    }

    /**
     * Any other action id falls through the try, so the response document is returned without data
     * or status being set here.
     */
    public Document execute( NdActionRequest request ) throws NdRmaServerException {
	_action = request.getAction();
	_rmaSession = getRmaSession( request );
	// An invalid session returns before _init runs, so there is no temporary project to dispose
	// of.
	if( !isSessionValid( request, _rmaSession ) ) {
	    return _action.getDocumentForResponse();
	}
	String actionId = request.getActionId();
	try {
	    if( actionId.equals( "get_folders" ) ) {
		this._init();
		String loc = _action.getRequestParameter( "location" );
		Element list = responseDocument.createElement( "list" );
		this.responseDocument.appendChild( list );
		// The list carries a location attribute only for non-root requests, echoing the requested
		// path.
		if( loc == null ) {
		    this._createRootResponse( list );
		} else {
		    list.setAttribute( "location", loc );
		    this._createResponseForLocation( loc, list );
		}
		_action.setResponseData( list );
		_action.setResponseStatus( "success" );
	    }
	} catch( NdRMAException e ) {
	    // Any repository error is reported as a single-exception error response rather than
	    // thrown.
	    _action.setResponseExceptions( new NdRMAException[] { e } );
	    _action.setResponseStatus( "error" );
	} finally {
	    /* clean-up temporary project, if one was created */
	    this.disposeOfTemporaryProject();
	}
	return _action.getDocumentForResponse();
    }

    /**
     * Only directories qualify; instance files and other entries are dropped.
     */
    protected boolean _isIncluded( NdRmaEntry entry ) {
	boolean isIncluded = false;
	if( entry instanceof NdRmaDirectory ) {
	    isIncluded = true;
	}
	return isIncluded;
    }

    /**
     * Stops at the first child directory; a folder that holds only files reports false.
     */
    protected boolean _hasChildren( NdRmaEntry entry ) throws NdRMAException {
	if( entry instanceof NdRmaDirectory ) {
	    NdRmaEntry[] entries = ( (NdRmaDirectory) entry ).getEntries();
	    for( int i = 0; i < entries.length; i++ ) {
		if( entries[ i ] instanceof NdRmaDirectory ) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Folder listings never use the check-in sub-instance list.
     */
    protected boolean _includeSubInstancesStoredSeparately() {
	return false;
    }

}
