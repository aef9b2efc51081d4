/*
 * Names the request parameter that carries a command code, lists the numeric codes it may hold,
 * and gives the XML names for term-set responses.
 */
package com.quarilix.rmaserver.handlers.businessterms;

public class NdBusinessTermsConstants {
	public static final String  COMMAND_CODE_PARAM						= "CommandCodeParam";
	
	
	
	//Command codes
	public static final short   FETCH_ALL_TERMSETS_CMD     	= 0; 
	/**
	 * The handler compares these codes with the parsed parameter in a switch. Term-set commands
	 * use 0 to 2 and user-attribute commands 40 to 42, and a duplicate value would not compile as
	 * a case label.
	 */
	public static final int CREATE_TERMSET_CMD					= 1;
	public static final int DELETE_TERMSET_CMD 					= 2;
	//Command codes
	public static final int CREATE_USERATTR_CMD					= 40;
	public static final int UPDATE_USERATTR_CMD					= 41;
	public static final int DELETE_USERATTR_CMD					= 42;
	
	// XML element names
	public static final String	TERMSETS_ROOT_ELEMENT		= "Termsets";
	public static final String	TERMSET_ELEMENT				= "Termset";
	public static final String	TERMSET_DISPLAYNAME_ATTR	= "DisplayName";
	public static final String	TERMSET_LOCATION_ATTR		= "Location";
	public static final String	TERM_ELEMENT				= "Term";
	

}
