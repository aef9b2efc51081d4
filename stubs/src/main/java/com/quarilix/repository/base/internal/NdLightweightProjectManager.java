/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdLightweightProjectManager, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base.internal;

public class NdLightweightProjectManager {
}
