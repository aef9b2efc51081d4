/*
 * Stand-in for the platform SDK type com.fico.dmp.manager.model.ComponentInstance, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.fico.dmp.manager.model;

public class ComponentInstance {
}
