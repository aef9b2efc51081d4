/*
 * Registers the functions REST endpoints alongside the DMP component's classes.
 */
package com.quarilix.rmaserver.server.java.dmp.functions;

import com.quarilix.rmaserver.server.java.dmp.NdAdvisorRmaDMPComponent;
import com.quarilix.rmaserver.server.java.dmp.functions.endpoints.NdRmaFunctionsEndpoints;

import java.util.Set;

/**
 * 
 * Adds the functions endpoints to the DMP component's classes.
 *
 */
public class NdRmaFunctionsComponent
    extends NdAdvisorRmaDMPComponent
{

    public NdRmaFunctionsComponent() {
        super();
    }

    @Override
    public Set<Class<?>> getClasses() {
        // Adds to the set the superclass returns rather than building a new one, so every
        // inherited class stays registered.
        Set<Class<?>> classes = super.getClasses();
        classes.add(NdRmaFunctionsEndpoints.class);

        return classes;
    }

}
