/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.provider.NdPromProviderUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;

public class NdPromProviderUtil {

    /** The text as the inside of an SRL string literal: backslashes and double quotes escaped. */
    public static String escapeForSrlString(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** The object model support of a rules project; null for other projects. */
    public static NdPromBomSupport getBomSupport(NdPromProject arg0) {
        return arg0 instanceof com.quarilix.template.repository.NdPromRulesProject
            ? ((com.quarilix.template.repository.NdPromRulesProject) arg0).getBomSupport() : null;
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
