/*
 * Stand-in for the platform SDK type com.fico.dmp.context.DMPContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.context;

public class DMPContext {
}
