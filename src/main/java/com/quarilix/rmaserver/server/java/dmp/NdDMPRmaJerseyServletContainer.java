package com.quarilix.rmaserver.server.java.dmp;

import com.quarilix.rmaserver.server.java.rest.NdRmaJerseyServletContainer;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.fico.dmp.context.DMPContext;

import javax.servlet.ServletException;

/**
 * Jersey Servlet container with FICO DMP's specific extension. 
*/
public class NdDMPRmaJerseyServletContainer extends NdRmaJerseyServletContainer {
    
    /**
     * Constructs a new instance of the NdDMPRmaJerseyServletContainer object. 
     */
    public NdDMPRmaJerseyServletContainer() { }
   
    /** {@inheritDoc} */
    @Override
    public void init() throws ServletException {
        // The parent container must be fully initialized before health checks start, so checks
        // never run against a half-initialized servlet.
        super.init();
        
        // start the DMP context health checks once the container is initialized
        DMPContext.getContext().startHealthChecks(); 
    }

    /** 
     * Serialization ID for this class.
     */
    private static final long serialVersionUID = 3621340688283056926L;
    
    /**
     * Logger for this instance.
     */
    private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());

}
