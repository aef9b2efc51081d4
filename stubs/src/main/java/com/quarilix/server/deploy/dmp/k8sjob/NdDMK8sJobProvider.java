/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobProvider, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

public class NdDMK8sJobProvider {
}
