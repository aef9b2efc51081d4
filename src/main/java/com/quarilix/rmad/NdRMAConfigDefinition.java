/*
 * Abstract base for the RMA config sections. Each subclass supplies its property names, category
 * and defaults wrapper. This class copies the named properties one by one and maps prefixed names
 * such as "iwag.applicationTitle" onto the bare keys that are stored.
 */
package com.quarilix.rmad;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

import java.util.Arrays;

public abstract class NdRMAConfigDefinition
	extends NdConfigDefinition {
	
	public NdRMAConfigDefinition() {
		// Creates a definition with no parent and no delegate.
		this((NdConfigDefinition) null, null);
	}
	
	/**
 * Overrides the inherited method to handle the properties as a dynamic
 * set.
 * @param source the NdConfigDefinition to copy from
 * @throws NdConfigurationException
 */
	public void copyFrom(NdConfigDefinition source) throws NdConfigurationException {
		super.copyFrom(source);
		// The source must be an NdRMAConfigDefinition, or this cast throws. Names come from this
		// object's list and values from the source.
		NdRMAConfigDefinition rmadConfig = (NdRMAConfigDefinition) source;
		String[] props = getPropertyNames();
		if (props != null) {
			for (int i = 0; i < props.length; ++i) {
				set(props[i], rmadConfig.get(props[i]));
			}
		}
	}
	
	protected NdRMAConfigDefinition(NdConfigDefinition parent, NdConfigDefinition delegate) {
		super(parent, delegate);
	}
	
	public abstract NdConfigDefinition createWithDefaults(NdConfigDefinition parent, NdConfigDefaultsContext defaultsContext);

	protected abstract String[] getPropertyNames();

	public abstract String getCategory();

	/**
	 * This default applies until a subclass copies its parent definition's prefix.
	 */
	private String propertyPrefix = "iwag";

    protected void setPropertyPrefix(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    protected String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * The prefix and one separator character are stripped. For example, with prefix "iwag",
     * "iwag.applicationTitle" becomes substring(5), which is "applicationTitle". Names without the
     * prefix are looked up unchanged.
     */
    public String getProperty(String propertyName) {
        String propertyNameCopy = propertyName;
        String propertyPrefix = getPropertyPrefix();
        if (propertyPrefix != null && !propertyPrefix.equals("") && propertyName.startsWith(propertyPrefix)) {
            propertyNameCopy = propertyName.substring(propertyPrefix.length() + 1);
        }
        return get(propertyNameCopy);
    }
	
    public boolean ownsProperty(String propertyName) {
        String propertyPrefix = getPropertyPrefix();
        // When a prefix is set, a name without it is never owned.
        if (propertyPrefix != null && !propertyPrefix.equals("") && !propertyName.startsWith(propertyPrefix)) {
            return false;
        }
		String propertyNameCopy = propertyName;
        if (propertyPrefix != null && !propertyPrefix.equals("") && propertyName.startsWith(propertyPrefix))	{
            propertyNameCopy = propertyName.substring(propertyPrefix.length() + 1);
        }
		
        // binarySearch needs a sorted array, so the subclass's name array is sorted in place
        // first. A negative result means the name is absent.
        Arrays.sort(getPropertyNames());
        return Arrays.binarySearch(getPropertyNames(), propertyNameCopy) > -1;
    }
}
