/*
 * Application-level settings section. It keeps typed boolean and string accessors over bare
 * property keys. createWithDefaults wraps it in NdRMAApplicationSettingsDefaults, which fills in
 * missing values.
 */
package com.quarilix.rmad;

import com.quarilix.rma.NdRMAOptionNames;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

public class NdRMADApplicationSettings
    extends NdRMAConfigDefinition
    implements NdRMAOptionNames {
		
	/**
	 * These names drive the property copy in copyFrom and the check in ownsProperty.
	 */
	private static final String[] PROPERTY_NAMES = {
		"nativeDebugEnabled",
		"applicationTitle",
		"enableInMemoryIndexing",
		"indexStorageLocation"
	};
	
	public NdRMADApplicationSettings() {
		this((NdRMADefinition) null);
	}
	
	public NdRMADApplicationSettings(NdRMADefinition parent) {
		this(parent, null, null);
	}

	/**
	 * The prefix comes from the parent when one is given, and otherwise stays "iwag". The defaults
	 * context may be null.
	 */
	public NdRMADApplicationSettings(NdRMADefinition parent, NdRMADApplicationSettings delegate, NdConfigDefaultsContext pDefaultContext) {
		super(parent, delegate);
		if (parent != null) {
            setPropertyPrefix(parent.getPropertyPrefix());
        }   
		setDefaultsContext(pDefaultContext);
	}
	
	public NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext pDefaultContext) {
		return new NdRMAApplicationSettingsDefaults((NdRMADefinition) parent, this, pDefaultContext);
	}
	
	protected String[] getPropertyNames() {
		return PROPERTY_NAMES;
	}
	
	public String getCategory() {
		return "ApplicationSettings";
	}
	
	public void setEnableNativeDebugging(Boolean enabled) {
		setBoolean("nativeDebugEnabled", enabled);
	}
	
	public Boolean getEnableNativeDebugging() {
		return getBoolean("nativeDebugEnabled");
	}
	
	/**
	 * "editEachSubProjectSeparately" is not in PROPERTY_NAMES, so the name loop in copyFrom and
	 * ownsProperty do not cover it.
	 */
	public void setEditEachSubProjectSeparately(Boolean enabled) {
		setBoolean("editEachSubProjectSeparately", enabled);
	}
	
	public Boolean getEditEachSubProjectSeparately() {
		return getBoolean("editEachSubProjectSeparately");
	}
	
	public String getApplicationTitle() {
		return get("applicationTitle");
	}
	
	public void setApplicationTitle(String title) {
		set("applicationTitle", title);
	}
	
	/**
	 * "iisVirtualDirectory" is also absent from PROPERTY_NAMES, and this class has no getter for
	 * it.
	 */
	public void setVirtualDirectoryName(String description) {
		set("iisVirtualDirectory", description);
	}
	
	public Boolean isInMemoryIndexingEnabled() {
		return getBoolean("enableInMemoryIndexing");
	}
	
	public void setInMemoryIndexingEnabled(Boolean enable) {
		setBoolean("enableInMemoryIndexing", enable);
	}
	
	public String getIndexStorageLocation() {
		return get("indexStorageLocation");
	}
	
	public void setIndexStorageLocation(String loc) {
		set("indexStorageLocation", loc);
	}	
}
