/*
 * Answers "get_instances" requests with one level of directories and instance files, or with a
 * sub-instance list for check-in. Normal requests go through _init and the shared root or location
 * listing. Here _isIncluded keeps directories that contain something listable and keeps instance
 * files, but never DecJSTree instances. When subInstanceCheckin is "true", the handler skips _init
 * and builds its own list from the first location in the request data or from the view entry. That
 * list holds the entry's stored-separately sub-instances and its not-yet-separate nodes, built
 * with the sender flag so the check-in variant is used.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.util.xml.NdXMLParserFactory;
import com.quarilix.util.xpath.NdXPathException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NdInstancePickerHandler extends NdAbstractLazyPickerHandler {

    /**
     * Once a request sets it to true it is never reset on this handler object; it selects the
     * check-in sub-instance list.
     */
    private boolean includeSubInstancesSeparately = false;
    /**
     * Recomputed on every execute; true only for a non-blank target parameter.
     */
    private boolean hasTargetParameter = false;

    public NdInstancePickerHandler() {

    }

    public Document execute( NdActionRequest request ) throws NdRmaServerException {
	_action = request.getAction();
	_rmaSession = getRmaSession( request );
	if( !isSessionValid( request, _rmaSession ) ) {
	    return _action.getDocumentForResponse();
	}
	// Set before the try so the check-in path, which never calls _init, still has a project.
	this._rmaProject = _rmaSession.getProject();
	String actionId = request.getActionId();
	try {
	    String target = _action.getRequestParameter( "target" );
	    hasTargetParameter = target != null && target.trim().length() > 0;
	    String subInstanceCheckin = _action.getRequestParameter( "subInstanceCheckin" );
	    if( actionId.equals( "get_instances" ) ) {
		// Boolean.valueOf accepts only "true" in any letter case; any other value takes the normal
		// listing path.
		if( subInstanceCheckin != null && (Boolean.valueOf( subInstanceCheckin )).booleanValue() == true ) {
		    this.includeSubInstancesSeparately = true;
		    createSubInstanceCheckinResponse();
		} else {
		    this._init();
		    String loc = _action.getRequestParameter( "location" );
		    Element list = responseDocument.createElement( "list" );
		    this.responseDocument.appendChild( list );
		    if( loc == null ) {
			_createRootResponse( list );
		    } else {
			list.setAttribute( "location", loc );
			_createResponseForLocation( loc, list );
		    }
		    _action.setResponseData( list );
		    _action.setResponseStatus( "success" );
		}
	    }
	} catch( NdRMAException e ) {
	    _action.setResponseExceptions( new NdRMAException[] { e } );
	    _action.setResponseStatus( "error" );
	} finally {
	    /* clean-up temporary project, if one was created */
	    disposeOfTemporaryProject();
	}
	return _action.getDocumentForResponse();
    }

    /**
     * A directory qualifies if any child is a directory, or is a non-DecJSTree instance file that
     * passes the target filter. The scan stops at the first match. Without a target parameter, a
     * directory holding only instance files and no subdirectories is therefore left out.
     */
    protected boolean _isIncluded( NdRmaEntry entry ) throws NdRMAException {
	boolean isIncluded = false;
	if( entry instanceof NdRmaDirectory ) {
	    NdRmaEntry[] childEntries = ( (NdRmaDirectory) entry ).getEntries();
	    for( int i = 0; !isIncluded && i < childEntries.length; i++ ) {
		if( childEntries[ i ] instanceof NdRmaDirectory ) {
		    isIncluded = true;
		} else {
		    if( NdRmaSessionSupport.isInstanceFile( childEntries[ i ] ) && !NdRmaServiceSupport.isDecJSTreeInstance( childEntries[ i ] ) && passesTargetFilter( childEntries[ i ] ) ) {
			isIncluded = true;
		    }
		}
	    }
	}
	// Applies to any entry, not just files, that is itself a non-DecJSTree instance file.
	if( !isIncluded && NdRmaSessionSupport.isInstanceFile( entry ) && !NdRmaServiceSupport.isDecJSTreeInstance( entry ) ) {
	    isIncluded = true;
	}
	return isIncluded;
    }

    /**
     * Always false when no target parameter was given; otherwise it rejects SmartForms ruleset and
     * page files.
     */
    private boolean passesTargetFilter( NdRmaEntry entry ) {
	return this.hasTargetParameter && !NdRmaSessionSupport.isSmartFormsRulesetFile( entry ) && !NdRmaSessionSupport.isSmartFormsPageFile( entry );
    }

    /**
     * Returns true on the first child that is a directory or an instance file. It does not apply
     * the DecJSTree or target checks that _isIncluded uses.
     */
    protected boolean _hasChildren( NdRmaEntry entry ) throws NdRMAException {
	if( entry instanceof NdRmaDirectory ) {
	    NdRmaEntry[] entries = ( (NdRmaDirectory) entry ).getEntries();
	    for( int i = 0; i < entries.length; i++ ) {
		if( entries[ i ] instanceof NdRmaDirectory ) {
		    return true;
		} else {
		    if( NdRmaSessionSupport.isInstanceFile( entries[ i ] ) ) {
			return true;
		    }

		}
	    }
	}
	return false;
    }

    protected boolean _includeSubInstancesStoredSeparately() {
	return this.includeSubInstancesSeparately;
    }

    /**
     * Builds a fresh responseDocument itself instead of calling _init, so the session project and
     * no temporary project are used.
     */
    private void createSubInstanceCheckinResponse() throws NdRMAException, NdRmaServerException {
	String viewId = _action.getViewId();
	NdRmaView view = _rmaSession.getView( viewId );
	// For a child view whose entry this user created locally, the parent view is used as the
	// source of the default entry.
	boolean block = view.isChildView();
	if( block ) {
	    NdRmaEntry viewEntry = view.getViewEntry();
	    if( viewEntry != null ) {
		if( NdRmaSessionSupport.isLocallyCreatedByThisUser( viewEntry ) ) {
		    view = view.getParentView();
		}
	    }
	}
	Element[] requestLocationNodes = null;
	try {
	    // Only the first locations/entry element is read; its first child's text is treated as a
	    // session path.
	    if( _action.getRequestData() != null ) {
		requestLocationNodes = NdXPathUtils.getNodeList( _action.getRequestData(), "locations/entry" );
	    }
	} catch( NdXPathException e ) {
	    _action.setResponseStatus( "error" );
	}

	NdRmaEntry instanceEntry = null;
	if( requestLocationNodes != null && requestLocationNodes.length > 0 ) {
	    Element locationNode = requestLocationNodes[ 0 ];
	    Node location = locationNode.getFirstChild();
	    String location_STR = location.getNodeValue();
	    instanceEntry = NdRmaSessionSupport.getEntryByPath( _rmaSession, location_STR );
	} else {
	    instanceEntry = view.getViewEntry();
	}
	this.responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();
	Element list = this.responseDocument.createElement( "list" );
	this.responseDocument.appendChild( list );
	// Lists children only for an instance file that is not itself stored separately; otherwise the
	// success response carries an empty list.
	if( instanceEntry != null && !NdRmaSessionSupport.isInstanceStoredSeparatelyFile( instanceEntry ) ) {
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance( instanceEntry );
	    if( instance != null && NdRmaSessionSupport.isInstanceFile( instanceEntry ) ) {
		this._createChildElementsForSubInstance( instanceEntry, list, true );
	    }
	}
	_action.setResponseData( list );
	_action.setResponseStatus( "success" );
    }
}
