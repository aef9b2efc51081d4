/*
 * Stand-in for the platform SDK type com.quarilix.server.deploygen.definitions.NdConfigPropertyChangeListener,
 * which is not available to this build. It holds only the members that this project calls: told before and after a
 * property of a definition changes.
 */
package com.quarilix.server.deploygen.definitions;

public interface NdConfigPropertyChangeListener {

    void propertyAboutToChange(NdConfigPropertyChangedEvent event);

    void propertyChanged(NdConfigPropertyChangedEvent event);
}
