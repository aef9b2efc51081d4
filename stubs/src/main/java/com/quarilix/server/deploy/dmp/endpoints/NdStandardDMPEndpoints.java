/*
 * Stand-in for the platform SDK type com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints, which is not available to this build.
 * Plain stand-in: the component's descriptor is the component.json under the platform folder (NdDMPUtil.getDmpDirectoryPath()).
 */
package com.quarilix.server.deploy.dmp.endpoints;

import com.fico.dmp.component.descriptor.ComponentDescriptor;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;

public class NdStandardDMPEndpoints {
    public static final File _COMPONENT_JSON_FILE = new File(NdDMPUtil.getDmpDirectoryPath(), "DMP-INF/component.json");
    public static final File MULTI_PROJECT_UI_CONTRIBUTIONS_FILE = new File(NdDMPUtil.getDmpDirectoryPath(), "DMP-INF/multiProjectUIContributions.json");

    public static ComponentDescriptor buildComponentDescriptor() {
        return ComponentDescriptor.load(_COMPONENT_JSON_FILE.getPath());
    }

    public NdStandardDMPEndpoints() {
    }

    public NdStandardDMPEndpoints(javax.ws.rs.core.Application application) {
    }
}
