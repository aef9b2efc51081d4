package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAContentPreferences;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An {@link NdRMAConfigDefinition} for RMA navigation options.
 *
 */

public class NdRMADNavigationOptions extends NdRMAConfigDefinition implements NdRMAOptionNames, NdRMAContentPreferences {

	public NdRMADNavigationOptions () {
		this (null) ;
	}
	public NdRMADNavigationOptions (NdRMADefinition delegate) {
		this (delegate, null, null) ;
	}
	/**
	 * Defaults and context may be null; with a null delegate the property prefix is left unset.
	 */
	public NdRMADNavigationOptions (NdRMADefinition delegate, NdRMADNavigationOptions defaults, NdConfigDefaultsContext context) {
		super (delegate, defaults) ;
		if (delegate != null) {
			setPropertyPrefix (delegate.getPropertyPrefix()) ;
		}
		setDefaultsContext (context) ;
	}


	public String getCategory () {
		return "NavigationOptions" ;
	}


	/**
	 * Method that sets the value of the preference "Show Template Files" in the
	 * instance files view.
	 *
	 * @param show
	 *            <code>Boolean</code> for the show template files option
	 */
	public void setShowTemplateFiles (Boolean show) {
		setBoolean ("fileList.showTemplateFiles", show) ;
	}

	public Boolean getShowTemplateFiles () {
		return getBoolean ("fileList.showTemplateFiles") ;
	}

	public void setShowNonEditableInstanceFiles (Boolean show) {
		setBoolean ("fileList.showAllInstanceFiles", show) ;
	}

	/**
	 * Method that gets whether the user wants all files to display in the
	 * instance files view or not
	 *
	 * @return <code>Boolean</code> that represents if all files should be
	 *         displayed or not
	 */
	public Boolean getShowNonEditableInstanceFiles () {
		return getBoolean ("fileList.showAllInstanceFiles") ;
	}

	public String getExcludedPathValues () {
		return get ("excludedPaths") ;
	}
	/**
	 * Method to get the paths that need to be excluded.
	 *
	 * @return <code>Vector</code> that represents the excluded paths
	 */
	public Vector getExcludedPaths () {
		String values = getExcludedPathValues() ;
		Vector result = new Vector () ;
		if (values != null && !values.equals ("")) { //$NON-NLS-1$
			StringTokenizer st = new StringTokenizer (values, NdRMADNavigationOptions.PATH_SEPERATOR) ;
			while (st.hasMoreTokens ()) {
				result.addElement (st.nextToken ()) ;
			}
		}
		return result ;
	}

	/**
	 *
	 * Method which sets the excluded paths preference with values passed to this
	 * method. Important: Values passed to this methods are case sensitive.
	 *
	 * @param paths
	 */
	public void setExcludedPathValues (String paths) {
		set ("excludedPaths", paths) ;
	}


	/**
	 * Method to add a path to the excluded paths list
	 * @param path
	 */
	public void addExcludedPath (String path) {
		String currPaths = getExcludedPathValues() ;
		String updatedPaths = null ;
		if (currPaths == null || currPaths.equals("")) //$NON-NLS-1$
			updatedPaths = path ;
		else
			updatedPaths = currPaths + PATH_SEPERATOR + path ;

		set ("excludedPaths", updatedPaths) ;
	}

	/**
	 * Method to remove a path from the excluded paths list
	 * @param path
	 */
	public void removeExcludedPath (String path) {
		String currPaths = getExcludedPathValues() ;
		String updatedPaths = currPaths ;

		// Single-entry case: the list becomes empty rather than null.
		if (currPaths.equals(path)) {
			updatedPaths = "" ; //$NON-NLS-1$
		} else if (currPaths.endsWith (PATH_SEPERATOR + path)) {
			// Found in the end
			updatedPaths = currPaths.substring (
								0,
								currPaths.lastIndexOf (PATH_SEPERATOR)
							) ;
		} else {
			// Check if found path is not the last entry
			int startIndex = (PATH_SEPERATOR + currPaths).indexOf (PATH_SEPERATOR + path +
					PATH_SEPERATOR) ;
			if (startIndex != -1) {
				// Found - generate new string with path removed
				String prevStr = currPaths.substring (0, startIndex) ;
				// Skips the path and its trailing comma, for example "a,b,c" minus "b" gives "a,"
				// + "c" = "a,c".
				String endStr = currPaths.substring (startIndex +
						path.length () + PATH_SEPERATOR.length ()) ;

				updatedPaths = prevStr + endStr ;
			}
		}
		set ("excludedPaths", updatedPaths) ;
	}

	/**
	 * Method that removes all excluded paths.
	 */
	public void removeAllExcludedPaths () {
		// Stores an empty string rather than null, which getExcludedPaths treats as no entries.
		setExcludedPathValues("") ;
	}

	/**
	 * Method that retrieves the preference for the boolean preference the
	 * specified preference key.
	 * <p>
	 * If the preference is not found for the specified key, a default
	 * value of FALSE is returned.
	 * </p>
	 *
	 * @param key <code>key</code> for preference
	 * @return <code>boolean</code> for preference.
	 */
	public boolean getBooleanPreference (String key) {
		Boolean flag = getBoolean (key) ;
		// Unset keys read as false.
		return flag != null ? flag.booleanValue () : false;
	}

	/**
	 * Method that sets the preference for the boolean preference the
	 * specified preference key.
	 *
	 * @param key <code>key</code> for preference
	 * @param flag <code>boolean</code> for preference.
	 */
	public void setBooleanPreference (String key, boolean flag) {
		setBoolean (key, new Boolean (flag)) ;
	}

	protected String [] getPropertyNames () {
		return NavigationPropertyNames ;
	}
	public static final String PATH_SEPERATOR = "," ; //$NON-NLS-1$
	/**
	 * Only "excludedPaths" is listed, although the show-files flags are also stored through
	 * setBoolean.
	 */
	private static final String [] NavigationPropertyNames = new String [] {
		"excludedPaths"} ;


	/**
	 * Defaults variant: common defaults come from the prefix set by the super constructor, and
	 * createWithDefaults returns itself.
	 */
	static class DefaultNavigationOptions extends NdRMADNavigationOptions {

		public DefaultNavigationOptions (NdRMADefinition delegate, NdRMADNavigationOptions defaults, NdConfigDefaultsContext context) {
			super (delegate, defaults, context) ;
			setDefaults (new NdRMADCommonDefaults (getPropertyPrefix())) ;
		}
		public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
			return this ;
		}

		public void copyFrom (NdConfigDefinition src) throws NdConfigurationException {
			// copyFrom writes into the delegate, so it requires a non-null delegate.
			getDelegate().copyFrom (src) ;
		}

	}

	public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
		// The delegate must be an NdRMADefinition or the cast throws.
		return new DefaultNavigationOptions ((NdRMADefinition) delegate, this, context) ;
	}

}
