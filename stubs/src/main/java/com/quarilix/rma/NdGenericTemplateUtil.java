/*
 * Stand-in for the platform SDK type com.quarilix.rma.NdGenericTemplateUtil, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.objects.NdPromInstance;

public class NdGenericTemplateUtil {

    public static void setValue(NdPromInstance arg0, String arg1, String arg2) {
    }
}
