/*
 * Stand-in for the platform SDK type com.quarilix.objects.base.NdExternalIndexedProperty, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.base;

public class NdExternalIndexedProperty extends NdExternalProperty {

}
