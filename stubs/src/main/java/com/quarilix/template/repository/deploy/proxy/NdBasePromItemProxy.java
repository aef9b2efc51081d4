/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.deploy.proxy.NdBasePromItemProxy, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.deploy.proxy;

public class NdBasePromItemProxy {

    private final Object proxyTarget;

    public NdBasePromItemProxy(Object proxyTarget) {
        this.proxyTarget = proxyTarget;
    }

    public Object getProxyTarget() {
        return proxyTarget;
    }
}
