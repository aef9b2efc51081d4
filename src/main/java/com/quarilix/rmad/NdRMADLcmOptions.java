/*
 * Stores LCM settings under the "LcmOptions" category. Each setting is a typed getter and setter
 * over a fixed string key, read and written through the inherited get/set and
 * getBoolean/setBoolean. Every constructor ends in the three-argument form, which copies the
 * delegate's property prefix and records the defaults context. createWithDefaults wraps this
 * object as the defaults of a nested DefaultLcmOptions, which adds common defaults and sends
 * copyFrom to its delegate.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

/**
 * An {@link NdRMAConfigDefinition} for LCM options.
 *
 */

public class NdRMADLcmOptions extends NdRMAConfigDefinition implements NdRMAOptionNames {

	/**
	 * Chains with a null delegate, so no property prefix is copied and the defaults and context
	 * stay null.
	 */
	public NdRMADLcmOptions () {
		this (null) ;
	}
	public NdRMADLcmOptions (NdRMADefinition delegate) {
		this (delegate, null, null) ;
	}
	/**
	 * The superclass is set up first. The prefix is copied only when a delegate exists, and
	 * context may be null.
	 */
	public NdRMADLcmOptions (NdRMADefinition delegate, NdRMADLcmOptions defaults, NdConfigDefaultsContext context) {
		super (delegate, defaults) ;
		if (delegate != null) {
			setPropertyPrefix (delegate.getPropertyPrefix()) ;
		}
		setDefaultsContext (context) ;
	}
	public String getCategory () {
		return "LcmOptions" ;
	}
	public void setFileStorageLocation (String value) {
		set ("fileStorageLocation", value) ;
	}
	public String getFileStorageLocation () {
		return get ("fileStorageLocation") ;
	}
	/**
	 * Returns the getBoolean result unchanged, with no mapping of null to false.
	 */
	public Boolean getLCMEnabled () {
		return getBoolean ("enableLCM") ;
	}
	public void setLCMEnabled (Boolean flag) {
		setBoolean ("enableLCM", flag) ;
	}
	public Boolean getManageLcmPageEnabled () {
		return getBoolean ("enableManageLcmStatePage") ;
	}
	public void setManageLcmPageEnabled (Boolean flag) {
		setBoolean ("enableManageLcmStatePage", flag) ;
	}
	public Boolean getAuthorizationEnabled () {
		return getBoolean ("enableAuthorization") ;
	}
	public void setAuthorizationEnabled (Boolean flag) {
		setBoolean ("enableAuthorization", flag) ;
	}
	public Boolean getADBEnabled () {
		return getBoolean ("enableADB") ;
	}
	public void setADBEnabled (Boolean flag) {
		setBoolean ("enableADB", flag) ;
	}
	public Boolean getPublishEnabled () {
		return getBoolean ("enablePublish") ;
	}
	public void setPublishEnabled (Boolean flag) {
		setBoolean ("enablePublish", flag) ;
	}
	public void setAuthorizationManager (String value) {
		set ("authorizationManager", value) ;
	}
	public String getAuthorizationManager () {
		return get ("authorizationManager") ;
	}
	public void setCurrentUserAsAdmin (Boolean flag) {
		setBoolean ("enableCurrentUserAsAdmin", flag) ;
	}
	public Boolean getCurrentUserAsAdmin () {
		return getBoolean ("enableCurrentUserAsAdmin") ;
	}
	public void setStorePassword (Boolean flag) {
		setBoolean ("storePassword", flag) ;
	}

	public Boolean getStorePassword () {
		return getBoolean ("storePassword") ;
	}

	public void setCurrentIDEUser (String value) {
		set ("currentIDEUser", value) ;
	}
	public String getCurrentIDEUser () {
		return get ("currentIDEUser") ;
	}

	protected String [] getPropertyNames () {
		return LcmPropertyNames ;
	}
	/**
	 * Lists the same ten keys that the accessors above read and write.
	 */
	private static final String [] LcmPropertyNames = new String [] {
		"enableLCM",
		"enableManageLcmStatePage",
		"enableAuthorization",
		"fileStorageLocation",
		"authorizationManager",
		"enableCurrentUserAsAdmin",
		"currentIDEUser",
		"storePassword",
		"enableADB",
		"enablePublish"} ;

	/**
	 * The delegate is cast to NdRMADefinition, so any other NdConfigDefinition raises
	 * ClassCastException. This instance becomes the defaults of the returned object.
	 */
	public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
		return new DefaultLcmOptions ((NdRMADefinition) delegate, this, context) ;
	}

	static class DefaultLcmOptions extends NdRMADLcmOptions {

		public DefaultLcmOptions (NdRMADefinition delegate, NdRMADLcmOptions defaults, NdConfigDefaultsContext context) {
			super (delegate, defaults, context) ;
			// Runs after super has copied the delegate's prefix, so the common defaults use that
			// prefix.
			setDefaults (new NdRMADCommonDefaults (getPropertyPrefix())) ;
		}
		/**
		 * Returns itself, so calling this again on an already wrapped instance does not wrap it a
		 * second time.
		 */
		public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
			return this ;
		}

		/**
		 * Copies into the delegate rather than into this wrapper.
		 */
		public void copyFrom (NdConfigDefinition src) throws NdConfigurationException {
			getDelegate().copyFrom (src) ;
		}

	}


}
