/*
 * Stand-in for the platform SDK type com.quarilix.template.engine.NdDecTreeConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.engine;

public class NdDecTreeConstants {

    public static final String DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME = "DECTREE_OTHERWISE_BINDING_TEMPLATE_DISPLAY_NAME";
}
