/*
 * Stand-in for the platform SDK type com.quarilix.data.NdIApplicationContext, which is not available to this build.
 * It holds only the members that this project calls: a Spring application context read from an XML file
 * (see com.quarilix.data.java.NdApplicationContextImpl).
 */
package com.quarilix.data;

import java.io.IOException;
import java.util.List;

public interface NdIApplicationContext {

    void initialize(String configLocation);

    Object getBean(String beanName);

    /** File paths of the Hibernate mapping files the context's session factory was built from. */
    List<String> getMappingResourcesPathList() throws IOException;
}
