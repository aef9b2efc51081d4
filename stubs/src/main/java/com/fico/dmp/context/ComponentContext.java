/*
 * Stand-in for the platform SDK type com.fico.dmp.context.ComponentContext, which is not available to this build.
 * A plain stand-in for the platform's view of this component: it lists the asset descriptors a caller added and
 * the catalog's assets of the platform's component file (the "kind": "asset" contributions of
 * $DMP_HOME/DMP-INF/component.json; only where a platform manager is named, DMP_MANAGER_INTERNAL_URL or
 * DMP_MANAGER_URL, since the catalog is the manager's), and records configuration pushes, pulls and restart requests.
 */
package com.fico.dmp.context;

import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.core.DMPException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ComponentContext {

    private final List<ArchetypeDescriptor> assets = new ArrayList<ArchetypeDescriptor>();
    private int configPushes;
    private int configPulls;
    private boolean restartRequested;

    public String getComponentUUID() {
        return DMPContext.getEnv("DMP_COMPONENT_UUID");
    }

    public String getSolutionUUID() {
        return DMPContext.getEnv("DMP_SOLUTION_UUID");
    }

    public String getUserAccessToken() {
        return DMPContext.getEnv("DMP_USER_ACCESS_TOKEN");
    }

    public String getDmpComponentStateUrl() {
        return DMPContext.getContext().getDMPManagerURL("/rest/dmp/runtime/components/%s/state",
            new Object[] { getComponentUUID() });
    }

    public void addAsset(ArchetypeDescriptor asset) {
        assets.add(asset);
    }

    public Collection<ArchetypeDescriptor> listAssets() throws DMPException {
        List<ArchetypeDescriptor> listed = new ArrayList<ArchetypeDescriptor>(assets);
        if (DMPContext.getEnv("DMP_MANAGER_INTERNAL_URL") != null || DMPContext.getEnv("DMP_MANAGER_URL") != null) {
            listed.addAll(com.fico.dmp.rest.client.DMPRestClient.catalogAssets());
        }
        return listed;
    }

    /** Nothing is held by the platform to pull: answers false (no new configuration). */
    public boolean pullConfigDir() {
        configPulls++;
        return false;
    }

    public void pushConfigDir() {
        configPushes++;
    }

    public void requestRestart() {
        restartRequested = true;
    }

    public boolean isRestartRequested() {
        return restartRequested;
    }
}
