package com.quarilix.rmaserver.handlers.pickers;

import static com.quarilix.rmaserver.handlers.pickers.NdItemPickerConstants.*;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaProjectImpl;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.handlers.NdAbstractActionHandler;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.NdActionRequest;
import com.quarilix.rmaserver.handlers.metaphor.decisionmodel.NdDecisionModelSupport;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedThrowable;
import com.quarilix.util.xml.NdXMLParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NdItemPickerHandler extends NdAbstractActionHandler {

    /**
     * Every failure is caught here and turned into an "error" status with the throwable attached,
     * so this method does not throw for handler errors. The response document is always returned.
     */
    @Override
    public Document execute( NdActionRequest inAR ) throws NdRmaServerException {

        NdAction action = inAR.getAction();

        try {

            // dispatch sets "success" only after the handler returns normally, so an exception
            // never leaves a success status behind.
            dispatch( inAR );
        }
        catch( Throwable t ) {

            action.setResponseStatus( "error" );
            action.setResponseExceptions( new Throwable[] { t } );

            // The exception is logged against the action id so a server-side trace can be tied to
            // the client's error response.
            inAR.getServletContext().log( "Exception occurred during action execution[action id="
                            + action.getId() + "]", t);

        }

        return action.getDocumentForResponse();

    } // execute


    /**
     * Dispatch the request to the appropriate handler method.
     * @pre All parameters non-null.
     *
     * @param inAR
     * @throws Throwable
     */
     private void dispatch( NdActionRequest inAR ) throws Throwable {

        NdAction action = inAR.getAction();
        NdRmaSession session = getRmaSession( inAR );
        // If the session is not valid, dispatch returns without setting any status.
        if( !isSessionValid( inAR, session ) ) return;

        // An unknown or missing command name matches no branch and falls through to a "success"
        // status with no response data.
        String commandName = action.getRequestParameter( REQUEST_PARAMETER_COMMAND_NAME );

        if( ACTION_GET_ITEMS_FOR_CLASS.equals( commandName ) ) {
            writeItemsForClass( action, session );
        }
        else if( ACTION_GET_TYPE_FOR_VARIABLE.equals( commandName ) ) {
            writeTypeForVariable( action, session );
        }
        else if( ACTION_GET_ALL_ITEMS.equals( commandName ) ) {
            writeAllItems( action, session );
        }
        else if( ACTION_GET_ITEMS_FOR_ENUM.equals( commandName ) ) {
        	handleGetItemsForEnum( action, session );
        }
        else if( ACTION_GET_ITEMS_FOR_TERM_VALUE_LIST.equals( commandName ) ) {
        	handleGetValueListItemsForTerm( action, session );
        }
        else if( ACTION_GET_ITEMS_FOR_BUILTIN_FAMILY.equals( commandName ) ) {
        	writeItemsForBuiltinFamily( action, session );
        }
        else if( ACTION_GET_ITEMS_FOR_FUNCTIONALS.equals( commandName ) ) {
        	writeItemsForFunctionals( action, session );
        }
        else if( ACTION_VERIFY_CLASS_ASSIGNABILITY.equals( commandName ) ) {
        	writeClassAssignability( action, session );
        }
        else if( ACTION_GET_TYPE_METADATA.equals( commandName ) ) {
			writeTypeMetadata( action, session );
        }
        else if( ACTION_GET_SRL_BOM_ITEMS_NAME.equals( commandName ) ) {
			writeSrlBomItemsName( action, session );
        }
        // This is reached for every command that returns normally, including unrecognised ones.
        action.setResponseStatus( "success" );

    } // dispatch

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for available symbols
     * added to current node. See read of action for relevant parameters.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    private void writeAllItems( NdAction inAction, NdRmaSession inSession )  throws
    	NdRMAException, NdRmaServerException {

        // This may be null when nodePath or the view is missing. buildPickerContent is called with
        // whatever this returns.
        NdInstantiationElement instantiationElement = findInstantiationElement(
            inAction, inSession );

        String nodePath = inAction.getRequestParameter( "nodePath" );
        String rulesetInstancePath = inAction.getRequestParameter(
        	REQUEST_PARAMETER_RULESET_INSTANCE_PATH );
        String fieldType = inAction.getRequestParameter( REQUEST_PARAMETER_FIELD_TYPE );

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        NdHashMap criteria = buildCriteriaMap( inAction );

        // Filters are currently not generated.
        NdPromItemFilter filter = null;

        try {

            doc.appendChild( NdItemPickerUtils.buildPickerContent( promRepository,
            		rulesetInstancePath, nodePath, instantiationElement,
            		doc, criteria, filter, fieldType ) );

        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // writeAllItems

	//---------------------------------------------------------------------------

	/**
	 * Writes the type for the specified variable expression.
	 * Generates an NdRmaServerException if the ruleset instance path
	 * is not present or the type cannot be determined.
	 *
	 * @param inAction
	 * @param inRmaSession
	 * @throws NdRMAException
	 * @throws NdRmaServerException
	 */
	private void writeTypeForVariable(
		NdAction 		inAction,
		NdRmaSession 	inRmaSession
	) throws NdRMAException, NdRmaServerException {

		String expression =
			inAction.getRequestParameter( CRITERION_FULL_ITEM_NAME );

		String rsPath =
			inAction.getRequestParameter( REQUEST_PARAMETER_RULESET_INSTANCE_PATH );

		// An empty string is rejected as well as null, but whitespace is not, unlike the trim()
		// checks in the other handlers.
		if ( rsPath == null || rsPath.length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "ruleset-instance-path" ) );
		}

		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

        try {

        	Element elem;
	   		// Both the project lookup and the DOM writes sit inside the try, so any failure
	   		// reaches the client as a wrapped NdRmaServerException.
	   		String  type = NdRmaServiceSupport.getTypeForExpression(
				inRmaSession.getProject(), rsPath, expression, true );

	   		elem = doc.createElement( VARIABLE_ELEM );
	   		elem.setAttribute( TYPE_ATTR, type );
	   		doc.appendChild( elem );
        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

	} // writeTypeForVariable

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for items that are appropriate
     * for an instance of the specified type. See read of action for
     * relevant parameters. Generates an NdRmaServerException if
     * one of the required parameters is not present.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    private void writeItemsForClass(
    	NdAction 		inAction,
    	NdRmaSession 	inSession
    ) throws NdRMAException, NdRmaServerException {

        // Check parameter
        NdInstantiationElement instantiationElement =
			findInstantiationElement( inAction, inSession );

        String classTypeName = inAction.getRequestParameter(
        	REQUEST_PARAMETER_CLASS_TYPE_NAME );

        // The blank check uses trim(), so a value made only of spaces is treated as missing.
        if ( classTypeName == null || classTypeName.trim().length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "classType-name" ) );
        }

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        NdHashMap criteria = buildCriteriaMap( inAction );

	 	// Verify depth-limiting
	 	String sDepth = inAction.getRequestParameter(
			REQUEST_PARAMETER_ITEM_CURRENT_DEPTH );

	 	// Depth defaults to 0 when curr-depth is absent. A value that is not an integer makes
	 	// parseInt throw NumberFormatException outside the try, so it is not wrapped here; execute
	 	// still catches it.
	 	int nDepth = 0;
    	if ( sDepth != null ) nDepth = Integer.parseInt( sDepth );

	 	try {

            doc.appendChild( NdItemPickerUtils.buildPickerContentForType( promRepository,
            		classTypeName, instantiationElement, doc, nDepth, criteria ) );

        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // writeItemsForClass

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for any items belonging to the
     * specified enumeration. See read of action for relevant parameters.
     * Generates an NdRmaServerException if
     * one of the required parameters is not present.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    protected void handleGetItemsForEnum( NdAction inAction, NdRmaSession inSession )
    	throws NdRMAException, NdRmaServerException {

    	// Check for request parameters
        String enumerationName = inAction.getRequestParameter(
        	REQUEST_PARAMETER_ENUM_NAME );

        String componentType = inAction.getRequestParameter(
        	REQUEST_PARAMETER_COMPONENT_TYPE );

	 	boolean exprBuilder = false;
	 	// exprBuilder is true only when componentType equals "ExpressionBuilder", ignoring case.
	 	// Any other value, or none, gives the default content.
	 	if( componentType != null && componentType.equalsIgnoreCase( EXPR_BUILDER_ELEM ) )
	 		exprBuilder = true;

	 	//-----------------------------

	 	NdInstantiationElement instantiationElement = null;

        if ( enumerationName == null || enumerationName.trim().length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "enum-name" ) );
        }

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

        try {

        	// Check the validity of the enum first
        	boolean enumExists = NdItemPickerUtils.isTypeEnum(
				enumerationName, promRepository );

	   		Element resultElem = doc.createElement( RESULT_ELEM );
	   		resultElem.setAttribute( VALUE_ATTR, String.valueOf( enumExists ) );
	   		doc.appendChild( resultElem );

	   		if ( enumExists ) {
	   			resultElem.appendChild( NdItemPickerUtils.buildPickerContentForEnum(
	   				exprBuilder, promRepository, enumerationName, doc ) );
	   		}
        }
        catch ( Exception e ) {

			throw wrapException( e );
		}

        inAction.setResponseData( doc.getDocumentElement() );

    } // handleGetItemsForEnum

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for any items belonging to the
     * value list of a term from a termset. See read of action for relevant parameters.
     * Generates an NdRmaServerException if
     * one of the required parameters is not present.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    protected void handleGetValueListItemsForTerm( NdAction inAction, NdRmaSession inSession )
    	throws NdRMAException, NdRmaServerException {

    	// Check for request parameters
        String termsetName = inAction.getRequestParameter( REQUEST_PARAMETER_TERMSET_NAME );
        String termName = inAction.getRequestParameter( REQUEST_PARAMETER_TERM_NAME );

        if ( termsetName == null || termsetName.trim().length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "termset-name" ) );
        }
        if ( termName == null || termName.trim().length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "term-name" ) );
        }

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
        try {

            doc.appendChild( NdItemPickerUtils.buildPickerContentForTermValueList(
            	promRepository, termsetName, termName, doc ) );

        }
        catch( Exception e ) {

			// This handler wraps errors directly and does not go through wrapException, so an
			// NdWrappedThrowable is not passed through unchanged here. The message includes
			// e.toString().
			throw new NdRmaServerException(
				NdStrings.formatOne( "ErrorGettingItemPickerContent", e.toString() ), e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // handleGetValueListItemsForTerm

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for any items belonging to the
     * Builtin Family. See read of action for relevant parameters.
     * Generates an NdRmaServerException if
     * one of the required parameters is not present.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    private void writeItemsForBuiltinFamily(
    	NdAction 		inAction,
    	NdRmaSession 	inSession
    ) throws NdRMAException, NdRmaServerException {

        // Check parameter
        String bifName = inAction.getRequestParameter(
        	REQUEST_PARAMETER_BUILTIN_FAMILY_NAME );

        // bifn is checked before the instantiation element is looked up, so a missing parameter
        // fails without touching the session view.
        if ( bifName == null || bifName.trim().length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter", "bifn" ) );
        }

        NdInstantiationElement instantiationElement =
			findInstantiationElement( inAction, inSession );

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
	 	try {

            doc.appendChild( NdItemPickerUtils.buildPickerContentForBuiltinFamily(
            	promRepository, bifName, instantiationElement, doc, null ) );
        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // writeItemsForBuiltinFamily

	//---------------------------------------------------------------------------

    /**
     * Gets and writes item picker content for functionals, taking into
     * account the BKM function connected to the current decision model node.
     * @pre All parameters non-null and not empty
     * @post Item picker content is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRMAException
     * @throws NdRmaServerException
     */
    private void writeItemsForFunctionals(
    	NdAction 		inAction,
    	NdRmaSession 	inSession
    ) throws NdRMAException, NdRmaServerException {

        NdInstantiationElement instantiationElement =
			findInstantiationElement( inAction, inSession );

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
	 	try {

            // getConnectedBKMFunction is evaluated inside the try, so its failures are also
            // wrapped.
            doc.appendChild( NdItemPickerUtils.buildPickerContentForFunctionals(
            	promRepository, instantiationElement, doc, null,
            	NdDecisionModelSupport.getConnectedBKMFunction( inAction, inSession ) ) );
        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // writeItemsForFunctionals

	//---------------------------------------------------------------------------

    /**
     * Evaluates whether the specified class can be used in place of
     * the second class.
     * @pre All parameters non-null and not empty
     * @post The result is added to the action
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     *
     * @throws NdRmaServerException
     */
    private void writeClassAssignability(
    	NdAction 		inAction,
    	NdRmaSession 	inSession
    ) throws NdRmaServerException {

        // Check request parameters
        String classTypeName = inAction.getRequestParameter(
        	REQUEST_PARAMETER_CLASS_TYPE_NAME );

        String destClassTypeName = inAction.getRequestParameter(
        	REQUEST_PARAMETER_ASSIGNABLE_TO_CLASS_TYPE_NAME );

        // The document is created before the parameter checks, so it is discarded when a check
        // throws.
        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();

        if ( classTypeName == null || classTypeName.trim().length() == 0 )
			throw new NdRmaServerException( NdStrings.formatOne(
				"MissingParameter", REQUEST_PARAMETER_CLASS_TYPE_NAME ) );

        if ( destClassTypeName == null || destClassTypeName.trim().length() == 0 )
			throw new NdRmaServerException( NdStrings.formatOne(
				"MissingParameter", REQUEST_PARAMETER_ASSIGNABLE_TO_CLASS_TYPE_NAME ) );

	 	try {

            // Obtain handle to connected project repository interface
            NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
            NdPromProject promRepository = rmaRT.getPromProject();

        	// Per the method description, this tests whether classTypeName can be used where
        	// destClassTypeName is expected. Argument order matters.
        	boolean assignable = NdItemPickerUtils.isAssignableFrom(
				classTypeName, destClassTypeName, promRepository );

	   		Element resultElem = doc.createElement( RESULT_ELEM );
	   		resultElem.setAttribute( VALUE_ATTR, String.valueOf( assignable ) );
	   		doc.appendChild( resultElem );
        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

    } // writeClassAssignability

	//---------------------------------------------------------------------------

	/**
	 * Builds and stores the metadata of a particular type.
	 * @pre All parameters non-null and not empty
	 * @post Construct metadata is added to the action in XML
	 *
	 * @param inAction the action to process
	 * @param inSession parent RMA session
	 * @throws NdRMAException
	 * @throws NdRmaServerException
	 */
	private void writeTypeMetadata(
		NdAction 		inAction,
		NdRmaSession 	inSession
	) throws NdRMAException, NdRmaServerException {

		String classTypeName = inAction.getRequestParameter(
			REQUEST_PARAMETER_CLASS_TYPE_NAME );

        // Like writeTypeForVariable, this check has no trim(), so a whitespace-only class name
        // passes through to buildTypeMetadata.
        if ( classTypeName == null || classTypeName.length() == 0 ) {

			throw new NdRmaServerException(
				NdStrings.formatOne( "MissingParameter",
					REQUEST_PARAMETER_CLASS_TYPE_NAME ) );
        }

        // Obtain handle to connected project repository interface
        NdRmaProjectImpl rmaRT    = (NdRmaProjectImpl)inSession.getProject();
        NdPromProject promRepository = rmaRT.getPromProject();

        Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
	 	try {

            doc.appendChild( NdItemPickerUtils.buildTypeMetadata(
				promRepository, classTypeName, doc ) );
        }
        catch( Exception e ) {

            throw wrapException( e );

        }

        inAction.setResponseData( doc.getDocumentElement() );

	} // writeTypeMetadata

	//---------------------------------------------------------------------------

	private void writeSrlBomItemsName(
			NdAction 		inAction,
			NdRmaSession 	inSession
			) throws NdRmaServerException {

		String[] params = NdItemPickerUtils.getSrlBomItemsName( inAction, inSession );

		Document doc = NdXMLParserFactory.getNewInstanceDOMDocument();
		Element resultElem = doc.createElement( RESULT_ELEM );
		doc.appendChild( resultElem );
		Element nameElem;
		// An empty array still produces an empty "result" element.
		for( int i = 0; i < params.length; i++ ) {
			nameElem = doc.createElement( NAME_ELEM );
			nameElem.setTextContent( params[i] );
			resultElem.appendChild( nameElem );
		}

		inAction.setResponseData( doc.getDocumentElement() );
	}

	//---------------------------------------------------------------------

    /**
     * Returns the instantiation element for the current node based on
     * current node path.
     *
     * @param inAction the action to process
     * @param inSession parent RMA session
     * @return the InstantiationElement associated with the current
     * Node Path, or null.
	 * @throws NdRMAException
	 * @throws NdRmaServerException
     */
    private NdInstantiationElement findInstantiationElement(
    	NdAction        inAction,
    	NdRmaSession     inSession
    )  throws NdRMAException, NdRmaServerException {

        NdInstantiationElement instantiationElement = null;

        String nodePath = inAction.getRequestParameter( "nodePath" );

        // nodePath and the view are both optional; either missing gives null. instanceSectionName
        // is passed through unchecked.
        if ( nodePath != null ) {

	        NdRmaView rmaView = inSession.getView( inAction.getViewId() );

	        if ( rmaView != null ) {

	        	NdRmaInstance instance =
	        	    NdRmaSessionSupport.getEntryAsInstance( rmaView.getViewEntry() );

	        	NdInstanceElementNode instanceElementNode = instance
	                .lookupInstanceElementNode( inAction
	                    .getRequestParameter( "instanceSectionName" ),
	                nodePath, false );

	            // Only NdAbstractInstanceNode nodes carry an instantiation element. A null lookup
	            // result fails instanceof, so null is returned.
	            if ( instanceElementNode instanceof NdAbstractInstanceNode )
	                instantiationElement = (NdInstantiationElement)
	                    (( NdAbstractInstanceNode)instanceElementNode).getInstantantiationElement();
            }
        }
        return instantiationElement;

    } // findInstantiationElement

	//---------------------------------------------------------------------------

	/**
	 * Builds a simple hash map containing relevant criteria passed in the request
	 * parameters. If no criteria are passed, the map will be empty.
	 * @param inAction the action to process
	 * @throws NdRMAException
	 * @throws NdRmaServerException
	 */
	private NdHashMap buildCriteriaMap( NdAction inAction )
		throws NdRMAException, NdRmaServerException {

    	// Empty strings are skipped, so an empty criterion never reaches the picker as a filter. A
    	// value made only of spaces is still added.
    	NdHashMap criteria = new NdHashMap( 2 );

	 	String  name = inAction.getRequestParameter( CRITERION_ITEM_NAME );

	 	String  type = inAction.getRequestParameter( CRITERION_ITEM_TYPE );
	 	if ( name != null && ! "".equals( name ) )
			criteria.put( CRITERION_ITEM_NAME, name );
	 	if ( type != null && ! "".equals( type ) )
			criteria.put( CRITERION_ITEM_TYPE, type );

    	return criteria;

	} // buildCriteriaMap

	//--------------------------------------------------------------------------

	/**
	 * Wraps the exception in an NdRmaServerException.
	 * @param e
	 * @return wrapped exception
	 */
	private NdRmaServerException wrapException( Exception e ) {

        NdRmaServerException returnThrowable = null;

        // An NdWrappedThrowable is wrapped as is. Any other exception gets the generic picker
        // message and is recorded as the stop throwable.
        if (e instanceof NdWrappedThrowable )
        {
            returnThrowable = new NdRmaServerException( e );
        }
        else
        {
            returnThrowable = new NdRmaServerException( NdStrings.getString( "ErrorGettingItemPickerContent" ), e);
            returnThrowable.setStopThrowable(e);
        }

        return returnThrowable;

	} // wrapException

} // NdItemPickerHandler
