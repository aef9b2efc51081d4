/*
 * Stand-in for the platform SDK type com.quarilix.server.serverless.NdPersistedBKMFunctionInfo, which is not
 * available to this build. A plain stand-in: when a persisted function's descriptor and interface were written.
 */
package com.quarilix.server.serverless;

public class NdPersistedBKMFunctionInfo {

    private final long functionArtifactDescriptorTimestamp;
    private final long functionInterfaceDescriptorTimestamp;

    public NdPersistedBKMFunctionInfo(long functionArtifactDescriptorTimestamp, long functionInterfaceDescriptorTimestamp) {
        this.functionArtifactDescriptorTimestamp = functionArtifactDescriptorTimestamp;
        this.functionInterfaceDescriptorTimestamp = functionInterfaceDescriptorTimestamp;
    }

    public long getFunctionArtifactDescriptorTimestamp() {
        return functionArtifactDescriptorTimestamp;
    }

    public long getFunctionInterfaceDescriptorTimestamp() {
        return functionInterfaceDescriptorTimestamp;
    }
}
