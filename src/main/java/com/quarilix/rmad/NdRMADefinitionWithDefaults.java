/*
 * Wraps an existing definition so that options and values not set on the wrapper come from
 * defaults. Children start empty, are built on first request from the wrapped definition's child
 * in the same category, then cached; getProperty falls back to common defaults when no child
 * supplies a value.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaults;

class NdRMADefinitionWithDefaults
		extends NdRMADefinition {

	private NdConfigDefinitionDefaults defaults;

	/**
	 * Passing the delegate as the copied definition skips initResource, leaving the child map
	 * empty; the prefix must be set before the defaults object is built from it.
	 */
	NdRMADefinitionWithDefaults(NdRMADefinition newDelegate, NdConfigDefaultsContext newDefaultsContext) {
		super(null, newDelegate);
		
		setPropertyPrefix(newDelegate.getPropertyPrefix());
		
		defaults = new NdRMADCommonDefaults(getPropertyPrefix());
		
		setDefaultsContext(newDefaultsContext);
		
		setDefaults(defaults);
	}
	
	/**
	 * Already wrapped, so it returns itself instead of wrapping again.
	 */
	public NdConfigDefinition createWithDefaults(NdConfigDefinition newParent, NdConfigDefaultsContext newDefaultsContext) {
		return this;
	}
	
	/**
	 * Writes into the wrapped definition, not into this wrapper's cached children.
	 */
	public void copyFrom(NdConfigDefinition other) throws NdConfigurationException {
		getDelegate().copyFrom(other);
	}
	
	private NdRMADefinition getDelegateDefinition() {
		return (NdRMADefinition) getDelegate();
	}

	public NdRMAConfigDefinition getChildConfigDefinition(String category) {
		NdRMAConfigDefinition returnedDefinition = super.getChildConfigDefinition(category);
		
		if ( returnedDefinition == null ) {
			returnedDefinition = (NdRMAConfigDefinition)getDelegateDefinition().getChildConfigDefinition(category).createWithDefaults(this,getDefaultsContext());
			setChildConfigDefinition(category, returnedDefinition);
		}
		
		return returnedDefinition;
	}
	
	public String getProperty(String key) {
		String value = super.getProperty(key);
		
		if ( value == null ) {
			value = defaults.getDefaultValue(key,getDefaultsContext());
			
		}
		return value;
	}
		
}
