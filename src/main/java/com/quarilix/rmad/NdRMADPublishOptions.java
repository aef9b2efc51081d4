/*
 * Stores publish settings under the "PublishOptions" category for two parallel targets, production
 * and UAT. Each target has a web-service connection, its details, a publication type, a target
 * folder, a published project name, a filter and an active-config flag, all kept under string keys
 * through the inherited get/set and getBoolean/setBoolean. Every constructor ends in the
 * three-argument form, which copies the delegate's prefix and records the defaults context.
 * createWithDefaults wraps this object in a nested DefaultPublishOptions that adds common defaults
 * and sends copyFrom to its delegate.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

/**
 * An {@link NdRMAConfigDefinition} for RMA Publish options.
 *
 */

public class NdRMADPublishOptions extends NdRMAConfigDefinition implements NdRMAOptionNames {

	/**
	 * Public no-argument constructor.
	 */
	public NdRMADPublishOptions () {
		// A null delegate means no prefix is copied.
		this (null) ;
	}
	/**
	 * Creates an {@link NdRMADPublishOptions}.
	 * @param delegate {@link NdRMADefinition}
	 */
	public NdRMADPublishOptions (NdRMADefinition delegate) {
		this (delegate, null, null) ;
	}
	/**
	 * The superclass is set up before the prefix is read from the delegate, which may be null.
	 */
	public NdRMADPublishOptions (NdRMADefinition delegate, NdRMADPublishOptions defaults, NdConfigDefaultsContext context) {
		super (delegate, defaults) ;
		if (delegate != null) {
			setPropertyPrefix (delegate.getPropertyPrefix()) ;
		}
		setDefaultsContext (context) ;
	}
	public String getCategory () {
		return "PublishOptions" ;
	}

	public void setProductionTargetWSConnection (String value) {
		set ("productionTargetWSConnection", value) ;
	}
	public String getProductionTargetWSConnection () {
		return get ("productionTargetWSConnection")  ;
	}

	public void setProductionTargetWSConnectionDetails (String value) {
		set ("productionTargetWSConnectionDetails", value) ;
	}
	public String getProductionTargetWSConnectionDetails () {
		return get ("productionTargetWSConnectionDetails")  ;
	}

	public void setProductionPublicationType (String value) {
		set ("productionPublicationType", value) ;
	}
	public String getProductionPublicationType () {
		return get ("productionPublicationType")  ;
	}

	/**
	 * Kept as a plain string through set/get rather than setBoolean, so the stored text is
	 * returned exactly as given.
	 */
	public void setExternalAuthenticationEnabled (String value) {
		set ("externalAuthenticationEnabled", value) ;
	}
	public String getExternalAuthenticationEnabled () {
		return get ("externalAuthenticationEnabled")  ;
	}

	public void setProductionTargetFolder  (String value) {
		set ("productionTargetFolder", value) ;
	}
	public String getProductionTargetFolder () {
		return get ("productionTargetFolder")  ;
	}

	/**
	 * The stored key is "productionPublishedProjectName", not the method's name.
	 */
	public void setProductionProjectName(String value) {
		set ("productionPublishedProjectName", value) ;
	}
	public String getProductionProjectName() {
		return get ("productionPublishedProjectName") ;
	}

	/**
	 * The stored key is the shorter "productionFilter".
	 */
	public void setProductionPublishFilter(String value) {
		set ("productionFilter", value) ;
	}
	public String getProductionPublishFilter() {
		return get ("productionFilter") ;
	}

	/**
	 * Returns the getBoolean result as is, with no null-to-false mapping.
	 */
	public Boolean getProductionActiveConfigEnabled() {
		return getBoolean ("productionActiveConfig") ;
	}
	public void setProductionActiveConfigEnabled( Boolean flag ) {
		setBoolean ("productionActiveConfig", flag ) ;
	}

	public void setUatTargetWSConnection (String value) {
		set ("uatTargetWSConnection", value) ;
	}
	public String getUatTargetWSConnection () {
		return get ("uatTargetWSConnection")  ;
	}

	public void setUatTargetWSConnectionDetails (String value) {
		set ("uatTargetWSConnectionDetails", value) ;
	}
	public String getUatTargetWSConnectionDetails () {
		return get ("uatTargetWSConnectionDetails")  ;
	}

	public void setUatPublicationType (String value) {
		set ("uatPublicationType", value) ;
	}
	public String getUatPublicationType () {
		return get ("uatPublicationType")  ;
	}

	public void setUatTargetFolder  (String value) {
		set ("uatTargetFolder", value) ;
	}
	public String getUatTargetFolder () {
		return get ("uatTargetFolder")  ;
	}

	/**
	 * The stored key is "uatPublishedProjectName", matching the production naming.
	 */
	public void setUatProjectName (String value) {
		set ("uatPublishedProjectName", value) ;
	}
	public String getUatProjectName() {
		return get ("uatPublishedProjectName") ;
	}

	/**
	 * The stored key is "uatFilter".
	 */
	public void setUatPublishFilter(String value) {
		set ("uatFilter", value) ;
	}
	public String getUatPublishFilter() {
		return get ("uatFilter") ;
	}

	public Boolean getUatActiveConfigEnabled() {
		return getBoolean ("uatActiveConfig") ;
	}
	public void setUatActiveConfigEnabled( Boolean flag ) {
		setBoolean ("uatActiveConfig", flag ) ;
	}

	protected String [] getPropertyNames () {
		return PublishPropertyNames ;
	}
	/**
	 * Lists fourteen keys: seven for production, then seven for UAT in the same order.
	 */
	private static final String [] PublishPropertyNames = new String [] {
		"productionTargetWSConnection" ,
		"productionTargetWSConnectionDetails" ,
		"productionPublicationType" ,
		"productionTargetFolder"  ,
		"productionPublishedProjectName" ,
		"productionFilter",
		"productionActiveConfig",
		"uatTargetWSConnection",
		"uatTargetWSConnectionDetails",
		"uatPublicationType",
		"uatTargetFolder",
		"uatPublishedProjectName",
		"uatFilter",
		"uatActiveConfig"
		} ;

	/**
	 * Casts the delegate to NdRMADefinition, so any other type raises ClassCastException. This
	 * instance becomes the new object's defaults.
	 */
	public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
		return new DefaultPublishOptions ((NdRMADefinition) delegate, this, context) ;
	}

	static class DefaultPublishOptions extends NdRMADPublishOptions {

		public DefaultPublishOptions (NdRMADefinition delegate, NdRMADPublishOptions defaults, NdConfigDefaultsContext context) {
			super (delegate, defaults, context) ;
			// Runs after super, so getPropertyPrefix already holds the delegate's prefix.
			setDefaults (new NdRMADCommonDefaults (getPropertyPrefix())) ;
		}
		/**
		 * Returns itself, so an existing wrapper is not wrapped again.
		 */
		public NdConfigDefinition createWithDefaults (NdConfigDefinition delegate, NdConfigDefaultsContext context) {
			return this ;
		}

		/**
		 * Copies into the delegate instead of this wrapper.
		 */
		public void copyFrom (NdConfigDefinition src) throws NdConfigurationException {
			getDelegate().copyFrom (src) ;
		}

	}

}
