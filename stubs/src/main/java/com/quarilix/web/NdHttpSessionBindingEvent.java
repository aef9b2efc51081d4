/*
 * Stand-in for the platform SDK type com.quarilix.web.NdHttpSessionBindingEvent, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.web;

public class NdHttpSessionBindingEvent {

    private final String name;

    public NdHttpSessionBindingEvent(String name) {
        this.name = name;
    }

    /** The name the listener is bound under. */
    public String getName() {
        return name;
    }
}
