/*
 * Builds XML listings of repository entries for picker requests, one level at a time, so a client
 * can expand a tree lazily. A subclass first sets _action and _rmaSession and calls _init, which
 * chooses the project to browse and creates responseDocument. It then calls _createRootResponse or
 * _createResponseForLocation to fill a list element. Every element-building method draws its nodes
 * from that shared responseDocument. Subclasses decide through _isIncluded and _hasChildren which
 * entries appear and which can be expanded. They must call disposeOfTemporaryProject when done,
 * because _init may open a comparison-target project that has to be released.
 */
package com.quarilix.rmaserver.handlers.pickers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaComparisonQueryInstance;
import com.quarilix.rma.NdRmaDirectory;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaEntryExclusionFilter;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.editor.NdXmlIntrospectionSupportFactory;
import com.quarilix.rmaserver.util.NdXPathUtils;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class NdAbstractLazyPickerHandler extends NdAbstractActionHandler {

    /**
     * Set by the subclass before _init; supplies the view id and request parameters.
     */
    protected NdAction _action = null;
    protected NdRmaSession _rmaSession = null;
    /**
     * Project whose entries are listed; _init may point it at a comparison target instead of the
     * session project.
     */
    protected NdRmaProject _rmaProject = null;
    /**
     * Non-null only when _init switched to a comparison-target project at a different location
     * than the session project; it is the project disposeOfTemporaryProject releases.
     */
    private NdRmaProject temporaryProject = null;
    /**
     * Owner document for every element this class creates; it stays null until _init or a subclass
     * assigns it.
     */
    protected Document responseDocument = null;

    /**
     * Lists the project's top-level directories only, ignoring files. They are sorted by name in
     * place before the subclass filter is applied.
     */
    protected void _createRootResponse( Element listNode ) throws NdRMAException, NdRmaServerException {
	NdRmaDirectory[] entries = _rmaProject.getDirectories( false );
	sortEntriesByName( entries );
	for( int i = 0; i < entries.length; i++ ) {
	    NdRmaDirectory entry = entries[ i ];
	    if( this._isIncluded( entry ) ) {
		listNode.appendChild( this._createElementForEntry( entry ) );
	    }
	}
    }

    /**
     * A directory yields its sorted, filtered children, and transient query instances are skipped.
     * A file yields its sub-instance children.
     */
    protected void _createResponseForLocation( String location, Element listNode ) throws NdRMAException, NdRmaServerException {
	NdLocation ndLoc = NdLocationFactory.createLocation( location );
	NdRmaEntry selectedEntry = this._rmaProject.lookupEntryByLocation( ndLoc );
	if( selectedEntry instanceof NdRmaDirectory ) {
	    NdRmaEntry[] entries = ((NdRmaDirectory) selectedEntry).getEntries();
	    sortEntriesByName( entries );
	    for( int i = 0; i < entries.length; i++ ) {
		NdRmaEntry entry = entries[ i ];
		if ((this._isIncluded(entry)) && (!NdRmaSessionSupport.isTransientQueryInstance(entry))) {
		    listNode.appendChild(this._createElementForEntry(entry));
		}
	      }
	} else if( selectedEntry instanceof NdRmaFile ) {
	    // isSender is false, so even a subclass that wants check-in sub-instances gets the
	    // ordinary stored-separately list here.
	    this._createChildElementsForSubInstance( selectedEntry, listNode, false );
	} else {
	    // If the requested location is an ancestor of the project location, the list is left empty
	    // and no error is raised. For example, with project "/a/b", location "/a" finds "/a/" and
	    // returns quietly, while "/x" throws InvalidLocation.
	    boolean validParent = _rmaProject.getLocation().toString().indexOf( location + "/" ) != -1;
	    if( validParent )
		return;
	    else
		throw new NdRMAException( NdStrings.getString( "InvalidLocation" ) );
	}
    }

    /**
     * Decides whether an entry is listed at all in root and directory listings.
     */
    protected abstract boolean _isIncluded( NdRmaEntry entry ) throws NdRMAException;

    /**
     * Supplies the hasChildren flag for directory elements only; file elements compute their own
     * flag.
     */
    protected abstract boolean _hasChildren( NdRmaEntry entry ) throws NdRMAException;

    /**
     * When true, sender-side calls to _createChildElementsForSubInstance use the check-in variant
     * of the sub-instance list.
     */
    protected abstract boolean _includeSubInstancesStoredSeparately();

    /**
     * Must run before any element is built, because it creates responseDocument and may replace
     * _rmaProject.
     */
    protected void _init() throws NdRMAException, NdRmaServerException {
	String viewId = _action.getViewId();
	NdRmaView view = _rmaSession.getView( viewId );
	NdRmaEntry entry = view.getViewEntry();
	NdRmaInstance instance = null;
	// If the view entry cannot be read as an instance, the exception is swallowed and the session
	// project is used.
	if( entry != null ) {
	    try {
		instance = NdRmaSessionSupport.getEntryAsInstance( entry );
	    } catch( NdRMAException e ) {
	    }
	}
	boolean isTargetProject = false;
	NdRmaProject sessionProject = _rmaSession.getProject();
	// Only a comparison query view with a target parameter of TARGET1 or TARGET2, in any letter
	// case, browses a target project. Any other target value browses the session project.
	if( instance != null && instance instanceof NdRmaComparisonQueryInstance ) {
	    NdRmaComparisonQueryInstance compQry = (NdRmaComparisonQueryInstance) instance;
	    String targetName = _action.getRequestParameter( "target" );
	    if( targetName != null ) {
		if( targetName.equalsIgnoreCase( "TARGET1" ) ) {
		    _rmaProject = compQry.getComparisonQueryTargetProject( _rmaSession, "TARGET1" );
		    temporaryProject = resolveTemporaryProject( _rmaProject );
		    isTargetProject = true;
		} else if( targetName.equalsIgnoreCase( "TARGET2" ) ) {
		    _rmaProject = compQry.getComparisonQueryTargetProject( _rmaSession, "TARGET2" );
		    temporaryProject = resolveTemporaryProject( _rmaProject );
		    isTargetProject = true;
		} else {
		    _rmaProject = sessionProject;
		}
	    }
	} else {
	    _rmaProject = sessionProject;
	}
	// The target project gets the session's entry exclusion filter, so it hides the same entries
	// the session project hides.
	if( isTargetProject ) {
	    /* copy the entry exclusion filter from session to the target project */
	    NdRmaEntryExclusionFilter filter = sessionProject.getEntryFilterManager().getEntryExclusionFilter();
	    _rmaProject.getEntryFilterManager().setEntryExclusionFilter( filter );
	}
	responseDocument = NdXMLParserFactory.getNewInstanceDOMDocument();

    }

    /**
     * Returns the target project only when its location string differs from the session project's,
     * otherwise null. This keeps disposal from releasing the session's own project. It reads
     * _rmaProject, which the caller has just set to targetProject.
     */
    private NdRmaProject resolveTemporaryProject( NdRmaProject targetProject ) {
	NdRmaProject tempProject = null;
	NdLocation targetProjectLocation = targetProject.getLocation();
	NdLocation sessionProjectLocation = _rmaSession.getProject().getLocation();
	if( !targetProjectLocation.toString().equals( sessionProjectLocation.toString() ) )
	    tempProject = _rmaProject;
	return tempProject;
    }

    /**
     * Passes temporaryProject even when it is null, which happens when no separate target project
     * was opened.
     */
    protected void disposeOfTemporaryProject() {
	NdRmaServiceSupport.projectDispose( this.temporaryProject );
    }

    /**
     * Returns null when the entry is not a directory and does not resolve to an instance.
     */
    protected Element _createElementForEntry( NdRmaEntry entry ) throws NdRMAException, NdRmaServerException {
	Element elem = null;
	if( entry instanceof NdRmaDirectory ) {
	    elem = createDirectoryElement( (NdRmaDirectory) entry );
	} else {
	    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance( entry );
	    if (instance != null) {
	    	elem = createFileElement(instance.getFile(), false);
	    }
	}
	return elem;
    }

    /**
     * Child order is displayPath, location, displayName, hasChildren; hasChildren comes from the
     * subclass rule.
     */
    private Element createDirectoryElement( NdRmaDirectory dir ) throws NdRMAException {
	Element entryElement = responseDocument.createElement( "entry" );

	Element locationElement = responseDocument.createElement( "location" );
	NdXPathUtils.setNodeValue( locationElement, dir.getLocation().toString() );
	Element displayNameElement = responseDocument.createElement( "displayName" );
	NdXPathUtils.setNodeValue( displayNameElement, dir.getDisplayName() );

	Element displayPathElement = responseDocument.createElement( "displayPath" );
	String displayPath = getDirectoryDisplayPath( dir );
	NdXPathUtils.setNodeValue( displayPathElement, displayPath );

	Element hasChildrenElement = responseDocument.createElement( "hasChildren" );
	boolean hasChildren = this._hasChildren( dir );
	NdXPathUtils.setNodeValue( hasChildrenElement, String.valueOf( hasChildren ) );

	entryElement.appendChild( displayPathElement );
	entryElement.appendChild( locationElement );
	entryElement.appendChild( displayNameElement );
	entryElement.appendChild( hasChildrenElement );
	return entryElement;
    }

    /**
     * Child order is location, displayName, schemaType, schemaSubType, contentType, displayPath,
     * then an optional hasChildren. The numeric type values are written as decimal strings.
     */
    private Element createFileElement( NdRmaFile file, boolean omitHasChildren ) throws NdRMAException, NdRmaServerException {
	Element entryElement = responseDocument.createElement( "entry" );

	Element locationElement = responseDocument.createElement( "location" );
	NdXPathUtils.setNodeValue( locationElement, file.getLocation().toString() );

	Element displayNameElement = responseDocument.createElement( "displayName" );
	NdXPathUtils.setNodeValue( displayNameElement, file.getDisplayName() );

	Element displayPathElement = responseDocument.createElement( "displayPath" );
	String diplayPath = getFileDisplayPath( file );
	NdXPathUtils.setNodeValue( displayPathElement, diplayPath );

	Element schemaTypeElement = responseDocument.createElement( "schemaType" );
	int schemaTypeValue = file.getType();
	NdXPathUtils.setNodeValue( schemaTypeElement, String.valueOf( schemaTypeValue ) );

	Element schemaSubTypeElement = responseDocument.createElement( "schemaSubType" );
	int schemaSubTypeValue = file.getSubType();
	NdXPathUtils.setNodeValue( schemaSubTypeElement, String.valueOf( schemaSubTypeValue ) );

	Element contentTypeElement = responseDocument.createElement( "contentType" );
	NdXPathUtils.setNodeValue( contentTypeElement, String.valueOf( file.getContentType() ) );

	entryElement.appendChild( locationElement );
	entryElement.appendChild( displayNameElement );
	entryElement.appendChild( schemaTypeElement );
	entryElement.appendChild( schemaSubTypeElement );
	entryElement.appendChild( contentTypeElement );
	entryElement.appendChild( displayPathElement );

	// Sub-instance children are built with omitHasChildren true, so they carry no expand flag.
	// Top-level files are expandable only if they have sub-instances stored separately.
	if( !omitHasChildren ) {
	    Element hasChildrenElement = responseDocument.createElement( "hasChildren" );
	    boolean hasChildren = hasSubInstancesStoredSeparately( file );
	    NdXPathUtils.setNodeValue( hasChildrenElement, String.valueOf( hasChildren ) );
	    entryElement.appendChild( hasChildrenElement );
	}
	return entryElement;
    }

    /**
     * Describes a sub-instance node that has no file of its own yet. Its location is therefore
     * empty, and its displayPath is the node's UID path instead of a repository path.
     */
    private Element createInstanceNodeElement( NdAbstractInstanceNode instNode ) throws NdRMAException, NdRmaServerException {
	Element entryElement = responseDocument.createElement( "entry" );

	Element locationElement = responseDocument.createElement( "location" );
	NdXPathUtils.setNodeValue( locationElement, "" );

	Element displayNameElement = responseDocument.createElement( "displayName" );
	NdXPathUtils.setNodeValue( displayNameElement, instNode.getName() );

	Element schemaTypeElement = responseDocument.createElement( "schemaType" );
	int schemaTypeValue = instNode.getType();
	NdXPathUtils.setNodeValue( schemaTypeElement, String.valueOf( schemaTypeValue ) );

	Element schemaSubTypeElement = responseDocument.createElement( "schemaSubType" );
	int schemaSubTypeValue = instNode.getSubType();
	NdXPathUtils.setNodeValue( schemaSubTypeElement, String.valueOf( schemaSubTypeValue ) );

	Element contentTypeElement = responseDocument.createElement( "contentType" );
	NdXPathUtils.setNodeValue( contentTypeElement, String.valueOf( instNode.getContentType() ) );

	Element displayPathElement = responseDocument.createElement( "displayPath" );
	NdXPathUtils.setNodeValue( displayPathElement, instNode.getUidPath() );

	entryElement.appendChild( locationElement );
	entryElement.appendChild( displayNameElement );
	entryElement.appendChild( schemaTypeElement );
	entryElement.appendChild( schemaSubTypeElement );
	entryElement.appendChild( contentTypeElement );
	entryElement.appendChild( displayPathElement );

	return entryElement;
    }

    /**
     * Appends stored-separately sub-instance files first, then the nodes not yet stored
     * separately, both in the order the support calls return them.
     */
    protected void _createChildElementsForSubInstance( NdRmaEntry instanceEntry, Element list, boolean isSender ) throws NdRMAException, NdRmaServerException {
	NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance( instanceEntry );
	NdRmaFile[] childInstances = null;
	// The check-in variant applies only when the caller is the sender and the subclass opts in;
	// every other combination uses the plain list.
	if( isSender && this._includeSubInstancesStoredSeparately() )
	    childInstances = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFilesForCheckIn( instance );
	else
	    childInstances = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles( instance );
	if( NdRmaServiceSupport.isArraySignificant( childInstances ) ) {
	    for( int i = 0; i < childInstances.length; i++ ) {
		list.appendChild( this.createFileElement( childInstances[ i ], true ) );
	    }
	}
	NdInstanceElementNode[] nodesNotStoredSeparately = instance.getSubInstanceNotYetStoredSeparatelyNodes();
	if( NdRmaServiceSupport.isArraySignificant( nodesNotStoredSeparately ) ) {
	    for( int j = 0; j < nodesNotStoredSeparately.length; j++ ) {
		list.appendChild( this.createInstanceNodeElement( (NdAbstractInstanceNode) nodesNotStoredSeparately[ j ] ) );
	    }
	}
    }

    /**
     * True only when the stored-separately file array is both non-null and non-empty.
     */
    private boolean hasSubInstancesStoredSeparately( NdRmaFile entry ) throws NdRMAException {
	boolean hasSubInstasancesStoredSeparately = false;
	String viewId = _action.getViewId();
	NdXmlIntrospectionSupportFactory.createIntrospectionSupport( _rmaSession, viewId );
	NdRmaInstance inst = NdRmaSessionSupport.getEntryAsInstance( entry );
	NdRmaFile[] subInstsFiles = NdRmaSessionSupport.getSubInstanceStoredSeparatelyFiles( inst );
	hasSubInstasancesStoredSeparately = ( subInstsFiles != null) && ( subInstsFiles.length > 0 );
	return hasSubInstasancesStoredSeparately;
    }

    private String getDirectoryDisplayPath( NdRmaDirectory directory ) throws NdRMAException {
	String displayPath = NdRmaSessionSupport.getDisplayPathAsString( directory );
	return displayPath;
    }

    /**
     * Appends the sub-instance path after a dot when one is present. For example, "Forms/Order"
     * with sub-path "Item" gives "Forms/Order.Item", and an empty sub-path leaves "Forms/Order"
     * unchanged.
     */
    private String getFileDisplayPath( NdRmaFile file ) throws NdRMAException {
	String displayPath = NdRmaSessionSupport.getDisplayPathAsString( file );
	String subInstanceIdePath = file.getSubInstanceIdePath();
	if( subInstanceIdePath != null && subInstanceIdePath.length() > 0 ) {
	    displayPath += ".";
	    displayPath += subInstanceIdePath;
	}
	return displayPath;
    }

    /**
     * Sorts in place by case-insensitive display name, using an O(n²) exchange sort whose result
     * order for equal names is not guaranteed.
     */
    private void sortEntriesByName( NdRmaEntry[] entries ) throws NdRMAException {
	NdRmaEntry tmpBuffer = null;
	for( int i = 0; i < entries.length; i++ ) {

	    for( int j = i + 1; j < entries.length; j++ ) {
		String entryName1 = entries[ i ].getDisplayName();
		String entryName2 = entries[ j ].getDisplayName();
		// Worked example: with [beta, Alpha, gamma], i=0 compares "beta" with "alpha" and swaps,
		// giving [Alpha, beta, gamma]. No later comparison swaps.
		if( entryName1.toLowerCase().compareTo( entryName2.toLowerCase() ) > 0 ) {
		    tmpBuffer = entries[ i ];
		    entries[ i ] = entries[ j ];
		    entries[ j ] = tmpBuffer;
		}
	    }
	}
    }
}
