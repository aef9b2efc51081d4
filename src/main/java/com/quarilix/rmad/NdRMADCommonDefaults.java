/*
 * Supplies default values for RMA sections. "excludedPaths" always gets a fixed path. Any other
 * property is looked up, as prefix plus "." plus name, in the Properties of an
 * NdRMADefaultContextImpl. When no value is found, the superclass result is returned.
 */
package com.quarilix.rmad;

import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefinitionDefaultsImpl;

import java.util.Properties;

public class NdRMADCommonDefaults
    extends NdConfigDefinitionDefaultsImpl {

    private String propertyPrefix = null;

    public NdRMADCommonDefaults(String propertyPrefix) {
        this.propertyPrefix = propertyPrefix;
    }

    public String getDefaultValue(String property, NdConfigDefaultsContext pDefaultContext) {
        String value = null;
        String fullproperty = property;
        if (propertyPrefix != null && !propertyPrefix.equals("")) {
            // Example: prefix "iwag" and "applicationTitle" give "iwag.applicationTitle". A null
            // or empty prefix leaves the name bare.
            fullproperty = propertyPrefix + "." + property;
        }

        // The bare name is compared here, so the fixed path applies whatever the prefix.
        if (property.equals("excludedPaths")) {
            value = "/system/Queries Library Folder/Builder Queries";
        }
        else if (pDefaultContext instanceof NdRMADefaultContextImpl) {
            Properties props = ((NdRMADefaultContextImpl) pDefaultContext).getDefaults();
            if (props != null) {
                value = props.getProperty(fullproperty);
            }
        }

        return value != null ? value : super.getDefaultValue(property, pDefaultContext);
    }
}
