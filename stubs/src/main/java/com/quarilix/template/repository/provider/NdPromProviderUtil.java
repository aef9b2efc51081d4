/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromProviderUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class NdPromProviderUtil {

    public static Object escapeForSrlString(String arg0) {
        return null;
    }

    public static NdPromBomSupport getBomSupport(NdPromProject arg0) {
        return null;
    }

    /** This stand-in holds no table of item categories: the type of every category is unknown (null). */
    public static Integer getTypeForCategory(String category) {
        return null;
    }

    /** This stand-in holds no table of item categories: the sub-type of every category is unknown (null). */
    public static Integer getSubTypeForCategory(String category) {
        return null;
    }
}
