/*
 * Wraps Jersey's servlet container to prepare startup. In RMA debug mode it collects the servlet's
 * init parameters, and stores each built-in default whose key is missing there as a servlet
 * context attribute. The defaults name a logging filter class and turn tracing on. In every mode
 * the component feature manager is then initialized, and only after that does Jersey's own init
 * run.
 */
package com.quarilix.rmaserver.server.java.rest;

import com.quarilix.server.feature.NdComponentFeatureManagerFactory;
import com.quarilix.util.NdSystemProperties;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

import org.glassfish.jersey.servlet.ServletContainer;

public class NdRmaJerseyServletContainer extends ServletContainer {

private static final long serialVersionUID = -1716918879229390659L;
/**
 * The map is unmodifiable, so these defaults are fixed for all instances.
 */
private static final Map<String, String> defaultInitParams = Collections.unmodifiableMap(new HashMap<String, String>() {{
    put("jersey.config.server.provider.classnames", "com.quarilix.rmaserver.server.java.rest.NdRmaJerseyLoggingFilter");
    put("jersey.config.server.tracing", "ALL");
    put("jersey.config.server.tracing.threshold", "TRACE");
}});

@Override
public void init() throws ServletException {
    // Init parameters are gathered only in debug mode, so no default is applied outside it.
    if (NdSystemProperties.isRMADebugModeEnabled()) {
        Enumeration    eNames = this.getServletConfig().getInitParameterNames();
        Map<String, String> initParams = new HashMap<String,String>();
        
        while(eNames.hasMoreElements()){
            String key = (String)eNames.nextElement();
            initParams.put(key, this.getServletConfig().getInitParameter(key));
        }
        
        for (String key: defaultInitParams.keySet()) {
            // A default is stored only when the servlet config has no value for that key, so
            // configured values take precedence.
            if (initParams.get(key) == null) {
                this.getServletConfig().getServletContext().setAttribute(key, defaultInitParams.get(key));
            }
        }
    }
    // This runs before super.init(), so the feature manager is ready before Jersey builds its
    // application.
    NdComponentFeatureManagerFactory.getComponentFeatureManager().initialize();
    super.init();
}

}
