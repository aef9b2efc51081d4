/*
 * Stand-in for the platform SDK type com.quarilix.objects.java2.NdDefaultClassLoadingContext, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.objects.java2;

public class NdDefaultClassLoadingContext extends com.quarilix.util.NdClassLoadingContext {
}
