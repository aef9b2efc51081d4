/*
 * Stand-in for the platform SDK type com.quarilix.repository.base.internal.NdWorkspaceVersionManagerProxy, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.repository.base.internal;

public class NdWorkspaceVersionManagerProxy extends com.quarilix.repository.base.NdWorkspaceVersionManager {

    private final Object delegate;

    public NdWorkspaceVersionManagerProxy(Object delegate) {
        this.delegate = delegate;
    }

    public Object getDelegate() {
        return delegate;
    }
}
