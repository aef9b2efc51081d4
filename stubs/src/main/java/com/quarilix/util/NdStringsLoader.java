/*
 * Stand-in for the platform SDK type com.quarilix.util.NdStringsLoader, which is not available to this build.
 * It holds only the members that this project calls: it reads the NdStrings.properties bundle that sits
 * beside the given class and formats its messages with java.text.MessageFormat.
 */
package com.quarilix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NdStringsLoader {
    private final ResourceBundle bundle;

    public NdStringsLoader(Class<?> stringsClass) {
        ResourceBundle found = null;
        try {
            found = ResourceBundle.getBundle(stringsClass.getName(), java.util.Locale.getDefault(),
                    stringsClass.getClassLoader());
        } catch (MissingResourceException e) {
            // no bundle: keys are answered as they are
        }
        this.bundle = found;
    }

    public String get(String key) {
        if (bundle == null || key == null || !bundle.containsKey(key)) {
            return key;
        }
        return bundle.getString(key);
    }

    public String format(String key, Object... args) {
        return MessageFormat.format(get(key).replace("'", "''"), args);
    }
}
