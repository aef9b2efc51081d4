/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpSessionBindingListener, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.web;

public interface NdHttpSessionBindingListener extends javax.servlet.http.HttpSessionBindingListener {

    void valueBound(NdHttpSessionBindingEvent event);

    void valueUnbound(NdHttpSessionBindingEvent event);

    /** The container's binding notice, handed on. */
    default void valueBound(javax.servlet.http.HttpSessionBindingEvent event) {
        valueBound(new NdHttpSessionBindingEvent(event.getName()));
    }

    /** The container's unbinding notice (attribute removed or session ended), handed on. */
    default void valueUnbound(javax.servlet.http.HttpSessionBindingEvent event) {
        valueUnbound(new NdHttpSessionBindingEvent(event.getName()));
    }
}
