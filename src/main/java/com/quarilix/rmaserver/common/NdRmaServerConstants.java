/*
 * Names shared by the server's responses and resource actions: character encodings, content types,
 * request parameter names and values for resource lookups, a base path for locale files and names
 * for the Pendo script.
 */
package com.quarilix.rmaserver.common;

/**
 * <P>Description:  Contains all RMA Server constants. </P>
 */
public interface NdRmaServerConstants {

    // **************************************************************
    // * Servlet response encoding and content Type constants
    // **************************************************************
    public static final String DEFAULT_XML_ENCODING = "UTF-8";

    /**
     * Java's alias for UTF-8, for byte conversions; the XML encoding above uses the standard name.
     */
    public static final String DEFAULT_BYTE_ENCODING = "UTF8";    

    public static final String DEFAULT_HTML_CHARSET_ENCODING = "utf-8";

    /**
     * The HTML and XML content types declare utf-8, while the script and plain-text types below
     * carry no charset.
     */
    public static final String DEFAULT_RESPONSE_CONTENT_TYPE = "text/html;charset=utf-8";

	public static final String ACTION_RESPONSE_CONTENT_TYPE = "text/xml;charset=utf-8";

	public static final String JS_RESPONSE_CONTENT_TYPE = "application/javascript";

	public static final String PROPERTIES_RESPONSE_CONTENT_TYPE = "text/plain";
   
	/**
	 * Request parameter names; the resource type values below are the values defined for the
	 * resType parameter.
	 */
	public static final String ACTION_RESOURCE_TYPE_PARAM_NAME = "resType";

	public static final String ACTION_RESOURCE_NAME_PARAM_NAME = "resName";

	public static final String ACTION_NAMESPACE_PARAM_NAME = "namespace";

	public static final String ACTION_JAVASCRIPT_NAME = "jsName";

	public static final String ACTION_RESOURCE_TYPE_VALUE = "JavaScript";

	public static final String ACTION_RESOURCE_TYPE_PROPERTIES_VALUE = "Properties";

	public static final String ACTION_RESOURCE_TYPE_EXTJS_LOCALE_FILE_VALUE = "ExtLocaleFile";

	/**
	 * Base folder for locale files; ACTION_RESOURCE_TYPE_EXTENSION gives the .js file ending.
	 */
	public static final String EXTJS_LOCALE_FILE_BASE_PATH = "/framework/vendors/extjs/locale/";

	public static final String ACTION_RESOURCE_TYPE_JSON = "JSONConfig";

	public static final String ACTION_RESOURCE_TYPE_EXTENSION = ".js";

    /**
     *	Pendo actions related constants
     */
	public static final String PENDO_RESOURCE_NAME = "/pendo.js";
	/**
	 * Kept as the string true, not a boolean.
	 */
	public static final String PENDO_PROPERTY_VALUE = "true";
	public static final String PENDO_FUNCTION_NAME = "installPendo";

}
