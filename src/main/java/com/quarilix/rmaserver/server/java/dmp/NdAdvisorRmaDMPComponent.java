/*
 * Configures the REST application for the DMP component by adding its endpoint classes to the
 * resource set from the base configuration. The set also gains a Jackson JSON provider and
 * multipart support. When the IS_DM_COMPONENT system property is true, it gains a class loaded by
 * name. Two static objects, a one-permit semaphore and a JavaTypeRegistry, are shared by every
 * instance through instance getters.
 */
package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.objects.java5.JavaTypeRegistry;
import com.quarilix.rmaserver.server.java.dmp.btl.NdRmaBtlIntegrationEndpoints;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdAdvisorRmaDMPEndpoints;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdAdvisorRmaStandardDMPEndpoints;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdDMUserEndpoints;
import com.quarilix.rmaserver.server.java.dmp.endpoints.NdWorkspaceRepositoryEndpoints;
import com.quarilix.rmaserver.server.java.dmp.functions.endpoints.NdRmaFunctionsEndpoints;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectLCMEndpoints;
import com.quarilix.rmaserver.server.java.rest.NdRmaBlazeApplicationUtilEndpoints;
import com.quarilix.rmaserver.server.java.rest.RmaBlazeRestApiConfig;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentManager;
import com.quarilix.system.NdSemaphore;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.util.Set;

import org.glassfish.jersey.media.multipart.MultiPartFeature;

public class NdAdvisorRmaDMPComponent extends RmaBlazeRestApiConfig
{
    @Override
    public Set<Class<?>> getClasses()
    {
        // Starts from the base class's resource set and adds to it, so the returned set holds
        // both; the assignment is unchecked, hence the suppression.
        @SuppressWarnings("unchecked")
        Set<Class<?>> set = super._getRestResourceClasses();
        set.add(NdAdvisorRmaStandardDMPEndpoints.class);
        set.add(NdAdvisorRmaDMPEndpoints.class);
        set.add(NdRmaFunctionsEndpoints.class);
        set.add(NdDMPDeploymentManager.class);
        set.add(NdRmaBtlIntegrationEndpoints.class);
        set.add(NdRmaBlazeApplicationUtilEndpoints.class);
        set.add(NdRmaProjectLCMEndpoints.class);
        set.add(NdDMUserEndpoints.class);
        set.add(NdWorkspaceRepositoryEndpoints.class);
        
        
        // Defaults to false when the property is absent, so the class below is only added on a DM
        // component.
        if (NdSystemProperties.getBooleanSystemProperty("IS_DM_COMPONENT", false))
        {        
            try
            {
                // add K8s deployment endpoints
                set.add(Class.forName("com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobInfo"));
            }
            catch (ClassNotFoundException e)
            {
                // A missing class is rethrown unchecked, so getClasses fails instead of serving
                // without those endpoints.
                throw new NdWrappedRuntimeException(e);
            }
        }
        
        set.add(JacksonJsonProvider.class);
        set.add(MultiPartFeature.class);

        return set;
    }

    public NdSemaphore getFunctionLifecycleLock()
    {
        return NdAdvisorRmaDMPComponent.functionLifecycleLock;
    }

    public JavaTypeRegistry getResourceLockManager()
    {
        return resourceLockManager;
    }

    /**
     * One permit, so at most one holder at a time; static, so all instances share it.
     */
    private static final NdSemaphore functionLifecycleLock = new NdSemaphore(1);
    private static final JavaTypeRegistry resourceLockManager = new JavaTypeRegistry();
}
