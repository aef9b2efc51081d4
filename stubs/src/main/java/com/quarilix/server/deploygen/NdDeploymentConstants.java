/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.NdDeploymentConstants, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.server.deploygen;

public class NdDeploymentConstants {
    public enum ServerManagerType { RMI, JAVA_PRIVATE }
}
