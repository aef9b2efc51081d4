/*
 * Stand-in for the platform SDK type com.quarilix.dynobj.NdDynObjConfigLoader, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.dynobj;

public class NdDynObjConfigLoader {
}
