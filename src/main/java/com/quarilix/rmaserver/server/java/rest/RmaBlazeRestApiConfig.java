/*
 * Supplies the Jersey application's class set for this component: multipart support plus the REST
 * resource and endpoint classes, including the security override endpoints. It also exposes the
 * component's data directory as a File.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.rmaserver.server.java.decjstree.json.NdDecJSTreeJsonResource;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaProjectResourcesEndpoints;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdRmaRestApiResource;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpoints;
import com.quarilix.server.deploy.dmp.NdAbstractDMPComponent;
import com.quarilix.server.deploy.dmp.NdDMPUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class RmaBlazeRestApiConfig extends NdAbstractDMPComponent {
    protected Set<Class<?>> resources = null;

    @Override
    public Set<Class<?>> getClasses() {
        return _getRestResourceClasses();
    }

    protected Set<Class<?>> _getRestResourceClasses() {
        // Each call builds a new set and replaces the field, so getClasses never returns a set
        // left over from an earlier call.
        resources = new HashSet<Class<?>>();
        // Needed so @FormDataParam parameters, such as the security policy upload, can be bound.
        resources.add(MultiPartFeature.class);
        resources.add(NdDecTableExImEndpoints.class);
        resources.add(NdDecisionModelResource.class);
        resources.add(NdRmaProjectEndpoints.class);
        resources.add(NdRMAOperationsEndpoints.class);
        resources.add(NdRmaSecurityOverrideEndpoints.class);
        resources.add(NdRmaRestApiResource.class);
        resources.add(NdDecJSTreeJsonResource.class);
        resources.add(NdRmaProjectResourcesEndpoints.class);
        return resources;
    }

    /**
     * Wraps the path from NdDMPUtil without checking that it exists.
     */
    public File getDataDir() {
        String dataDir = NdDMPUtil.getDataDirPath();
        return new File(dataDir);
    }
}
