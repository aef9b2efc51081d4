package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.Vector;

/**
 * Specialized Resource options definition.
 * <p> Provides separate APIs to set and retrieve resource information.
 */
public class NdRMADResourcesOptions extends NdRMAConfigDefinition implements NdRMAOptionNames {

	/**
	 * Public no-argument constructor.
	 */
	public NdRMADResourcesOptions () {
		this (null) ;
	}

	/**
	 * Creates an {@link NdRMADResourcesOptions}.
	 * @param delegate {@link NdRMADefinition}
	 */
	public NdRMADResourcesOptions (NdRMADefinition delegate) {
		this (delegate, null, null) ;
	}

	/**
	 * Defaults and context may be null; a null delegate leaves the prefix unset.
	 */
	public NdRMADResourcesOptions (NdRMADefinition delegate, NdRMADResourcesOptions defaults, NdConfigDefaultsContext context) {
		super (delegate, defaults) ;
		if (delegate != null) {
			setPropertyPrefix (delegate.getPropertyPrefix()) ;
		}
		setDefaultsContext (context) ;
	}

	/**
	 * Returns "ResourcesOptions".
	 */
	public String getCategory () {
		return "ResourcesOptions" ;
	}

	/**
	 * Sets whether resources are shown.
	 */
	public void setShowResources (Boolean flag) {
		setBoolean ("resource.showResources",flag) ;
	}

	/**
	 * Gets whether resources are shown; FALSE if not set.
	 */
	public Boolean getShowResources () {
		Boolean value = getBoolean ("resource.showResources") ;
		// Unlike getBoolean, never returns null.
		return value == null ? Boolean.FALSE : value ;
	}

	protected String [] getPropertyNames () {
		return ResourcesPropertyNames ;
	}
	/**
	 * The three resource keys hold parallel lists joined by SEPERATOR, and entry i of each belongs
	 * to the same resource.
	 */
	private static final String [] ResourcesPropertyNames = new String [] {
		"resource.showResources",
		"resource.Name",
		"resource.Url",
		"resource.OpeningMode"
		} ;

	/**
	 * Sets the resource name.
	 * @param name Resource name.
	 */
	public void setResourceName (String name) {
		set ("resource.Name", name) ;
	}

	/**
	 * Returns the resource name.
	 */
	public String getResourceName () {
		return get ("resource.Name") ;
	}

	/**
	 * Sets the resource URL.
	 */
	public void setResourceUrl (String url) {
		set ("resource.Url", url) ;
	}

	/**
	 * Returns the resource URL.
	 */
	public String getResourceUrl () {
		return get ("resource.Url") ;
	}

	/** Sets the opening mode type.
	 */
	public void setResourceOpeningMode (String mode) {
		set ("resource.OpeningMode", mode) ;
	}

	/**
	 * Returns the opening mode code.
	 */
	public String getResourceOpeningMode () {
		return get ("resource.OpeningMode") ;
	}

	/**
	 * Gets the resources as a vector of vectors, each with 3 members: the name,
	 * the URL and the opening mode of one resource.
	 */
	public Vector getResources () {
		String resourceName = getResourceName() ;
		String resourceUrl = getResourceUrl() ;
		String openingMode = getResourceOpeningMode() ;
		Vector result = new Vector() ;

		// There is a string Name.TargetFrame. We would like to remove
		// the name prefix ( Name + 'DOT' ) to extract the opening mode
		// alone.
		if (resourceName != null && !resourceName.equals("")) { //$NON-NLS-1$
			if (resourceName.indexOf (SEPERATOR) < 0) {
				// Only one resource
				Vector resourceInfo = new Vector () ;
				resourceInfo.addElement (resourceName) ;
				resourceInfo.addElement (resourceUrl) ;
				resourceInfo.addElement (openingMode.substring (
						(resourceName + ".").length ())) ; //$NON-NLS-1$
				result.addElement (resourceInfo) ;
			}
			else {
				// Many resources - obtain individual string values
				try {
					// A regex syntax error leaves the list empty, or holding only the entries
					// built so far. The name count drives the loop, so shorter URL or mode lists
					// throw ArrayIndexOutOfBoundsException.
					NdRegularExpression regEx = new NdRegularExpression (SEPERATOR,
							new NdRegExOptions (true, true)) ;
					String [] resourceNames = regEx.split (resourceName) ;
					String [] resourceURLs = regEx.split (resourceUrl) ;
					String [] openingModeKeys = regEx.split (openingMode) ;

					for (int i = 0 ; i < resourceNames.length; i++) {
						Vector resourceInfo = new Vector () ;
						resourceInfo.addElement (resourceNames [i]) ;
						resourceInfo.addElement (resourceURLs [i]) ;
						resourceInfo.addElement (
								openingModeKeys [i].substring (
										(resourceNames [i] +
												".").length ())) ; //$NON-NLS-1$
						result.addElement (resourceInfo) ;
					}
				} catch (NdRegExSyntaxException regExEx) {
				}
			}
		}

		return result ;
	}

	/**
	 * Add a new resource with the specified information.
	 * @param name Name of the resource.
	 * @param url URL of the resource.
	 * @param openingModeCode Opening mode code
	 */
	public void addResource (String name, String url, String openingModeCode) {
		//1. Get current string values
		String currResourceName = getResourceName () ;
		String currResourceURL = getResourceUrl() ;
		String currOpeningMode = getResourceOpeningMode () ;

		// Compute new revised strings and set them to the
		// appropriate configuration entries.
		appendResourceValue (currResourceName, name, "resource.Name") ;
		appendResourceValue (currResourceURL , url, "resource.Url") ;
		appendResourceValue (currOpeningMode , name + "." + openingModeCode, "resource.OpeningMode") ; //$NON-NLS-1$
	}

	/**
	 * A null or empty current value is replaced outright; otherwise the new value is joined with
	 * SEPERATOR.
	 */
	private void appendResourceValue (String currStr, String newValue, String key) {
		String modStr = null ;
		if (currStr == null || currStr.equals ("")) //$NON-NLS-1$
			modStr = newValue ;
		else
			modStr = currStr + SEPERATOR + newValue ;

		set (key, modStr) ;
	}

	/**
	 * Remove the specified resource.
	 * @param name Name of the resource.
	 * @param url URL of the resource.
	 * @param openingModeCode - Opening mode of the resource.
	 */
	public void removeResource (String name, String url, String openingModeCode) {
		//1. Get current string values
		String currResourceName = getResourceName () ;
		String currResourceUrl = getResourceUrl() ;
		String currOpeningMode = getResourceOpeningMode () ;

		replaceResourceValue (currResourceName, name, "resource.Name", null) ;
		replaceResourceValue (currResourceUrl, url, "resource.Url", null) ;
		replaceResourceValue (currOpeningMode, name + "." + openingModeCode, "resource.OpeningMode", null) ; //$NON-NLS-1$

	}

	/**
	 * Replace the specified resource name with a new name.
	 * @param currentName Resource name to be replaced.
	 * @param newName New name of the resource name.
	 */
	public void replaceResourceName (String currentName, String newName) {
		String currResourceName = getResourceName () ;
		replaceResourceValue (currResourceName, currentName, "resource.Name", newName) ;
	}

	/**
	 * Replace the specified resource URL with a new URL.
	 * @param currentUrl Resource URL to be replaced.
	 * @param newUrl New URL of the resource.
	 */
	public void replaceResourceUrl (String currentUrl, String newUrl) {
		String currResourceUrl = getResourceUrl () ;
		replaceResourceValue (currResourceUrl, currentUrl, "resource.Url", newUrl) ;
	}

	/**
	 * Replace the specified opening mode for a specified resource name.
	 * @param currentMode Current mode to be replaced.
	 * @param newMode New mode name.
	 * @param resourceName Resource name
	 * @param newResourceName New resource name, if resource name itself needs
	 * to be replaced.
	 */
	public void replaceResourceOpeningMode (
			String currentMode,
			String newMode,
			String resourceName,
			String newResourceName) {
		String currOpeningMode = getResourceOpeningMode () ;
		replaceResourceValue (currOpeningMode,
								resourceName + "." + currentMode, //$NON-NLS-1$
								"resource.OpeningMode",
								(newResourceName != null ? newResourceName : resourceName) + "." + newMode) ; //$NON-NLS-1$
	}

	/**
	 * currStr must not be null. A null newValue deletes the entry, otherwise it is replaced in
	 * place. The tail case matches only a whole last entry that follows a separator.
	 */
	private void replaceResourceValue (String currStr,
										String currValue,
										String key,
										String newValue) {
		String modStr = currStr ;
		if (currStr.equals (currValue)) {
			if (newValue != null)
				modStr = newValue ;
			else
				modStr = "" ; //$NON-NLS-1$
		} else if (currStr.endsWith (SEPERATOR + currValue)) {
			modStr = currStr.substring (
							0,
							currStr.lastIndexOf (SEPERATOR)
							) ;
			if (newValue != null)
				modStr = modStr + SEPERATOR + newValue ;
		} else {
			// Check if found entry is not the last one
			int idx = (SEPERATOR + currStr).indexOf (SEPERATOR + currValue +
					SEPERATOR) ;
			if (idx != -1) {
				String firstPart = currStr.substring (0, idx) ;
				// Skips the match and its separator, for example "A__ND_SEP__B" minus "A" gives
				// "B".
				String lastPart =
						currStr.substring (idx +
								currValue.length () +
								SEPERATOR.length ()) ;
				if (newValue != null)
					firstPart = firstPart + newValue + SEPERATOR ;

				modStr = firstPart + lastPart ;
			}
		}
		// Set the modified value of the key
		set (key, modStr) ;

	}

	/**
	 * A multi-character separator, so names, URLs and modes can hold commas and dots; no stored
	 * value may contain this string itself.
	 */
	public static final String SEPERATOR = "__ND_SEP__" ; //$NON-NLS-1$
	private static final String FIELD_SEPARATOR = "." ; //$NON-NLS-1$


	public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
		return new DefaultResourcesOptions ((NdRMADefinition) delegate, this, context) ;
	}

	/**
	 * Defaults variant: common defaults come from its own prefix, createWithDefaults returns
	 * itself, and copyFrom writes into the delegate.
	 */
	static class DefaultResourcesOptions extends NdRMADResourcesOptions {

		public DefaultResourcesOptions (NdRMADefinition delegate, NdRMADResourcesOptions defaults, NdConfigDefaultsContext context) {
			super (delegate, defaults, context) ;
			setDefaults (new NdRMADCommonDefaults (getPropertyPrefix())) ;
		}
		public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
			return this ;
		}

		public void copyFrom (NdConfigDefinition src) throws NdConfigurationException {
			getDelegate().copyFrom (src) ;
		}

	}


}
