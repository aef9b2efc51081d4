/*
 * Defaults-backed view of application settings. It resolves missing values through
 * NdRMADCommonDefaults using the parent's prefix, and returns itself from createWithDefaults so
 * the wrapping is never nested. copyFrom writes into the wrapped delegate instead of this view.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

public class NdRMAApplicationSettingsDefaults
	extends NdRMADApplicationSettings {
	
	public NdRMAApplicationSettingsDefaults(
		NdRMADefinition parent,
		NdRMADApplicationSettings delegate,
		NdConfigDefaultsContext defaultsContext) {
			
		super(parent, delegate, defaultsContext);
		setDefaults(new NdRMADCommonDefaults(getPropertyPrefix()));
	}

	public NdConfigDefinition createWithDefaults(
		NdConfigDefinition parent,
		NdConfigDefaultsContext defaultsContext) {
			
		return this;
	}

	public void copyFrom(NdConfigDefinition source) throws NdConfigurationException {
		getDelegate().copyFrom(source);
	}
}
