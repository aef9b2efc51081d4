/*
 * Runs a one-time, process-wide pass with three steps: connect to the repository using connection
 * files under the web application, pull and apply component extensions that this component lacks,
 * then push stored design properties into JVM system properties. processExtensions is the single
 * entry point; it gets the lazily created singleton and calls initialize, which holds lock while
 * it creates the shared connectionContext, runs applyPendingExtensions and applies design
 * properties. The manager from NdComponentExtensionManagerFactory does the listing, pulling and
 * applying; this class only decides which available descriptors need work. Once initialize ends,
 * initialized stays true, so later calls do nothing even if the connection failed.
 */
package com.quarilix.rmaserver.server.java.dmp.extension;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.server.deploy.dmp.NdDMPMetricsUtil;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.web.NdHttpServletContext;
import com.codahale.metrics.Timer;
import com.fico.dmp.component.descriptor.ArchetypeDescriptor;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.security.oauth2.Oauth2ClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class NdComponentExtensionHandler {
	private static NdComponentExtensionHandler instance;
	/**
	 * Guards initialize so only one thread at a time builds the connection and applies extensions.
	 */
	private final Object        lock           = new Object();
	/**
	 * Read without holding lock in processExtensions. It is set only at the end of initialize,
	 * after the connection, extension and property steps have each run or logged their failure.
	 */
	private boolean             initialized;
	private static final String DEFAULT_CONNECTION_FILE = "/connections/default_connection.xml";
	private static final String DMPADMIN_CONNECTION_FILE = "/connections/dmpadmin.connection";
	/**
	 * Keys looked up in the dmpadmin connection properties file; an absent key yields null from
	 * getProperty, and that null is passed on as the user or password.
	 */
	private static final String USERNAME_PROPERTY_KEY = "_@cm_com_quarilix_repository_username";
	private static final String PASSWORD_PROPERTY_KEY = "_@cm_com_quarilix_repository_password";

	
	/**
	 * Repository connection shared by applyPendingExtensions and refreshProjectTemplates. It stays
	 * null if createConnectionContext failed, and then extension application is skipped.
	 */
	private NdRomConnectionContext connectionContext;
	
	private NdComponentExtensionHandler() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private static synchronized NdComponentExtensionHandler getInstance() {
		if(instance == null){
			instance = new NdComponentExtensionHandler();
		}
		return instance;
	}

	/**
	 * Process all extensions that are not yet been processed (left over)
	 */
	public static void processExtensions(NdHttpServletContext servletContext) {
		NdComponentExtensionHandler instance = getInstance();
		// A second caller can read initialized as false while another thread is inside initialize.
		// It then blocks on lock and runs initialize again, and the null check on
		// connectionContext keeps it from reconnecting.
		if(!instance.initialized){
			long start = System.currentTimeMillis();
			// The metrics timer is closed in finally, so it stops even if initialize throws. The
			// logged duration comes from the separate wall-clock start and is logged only on
			// normal return.
			Timer.Context context = NdDMPMetricsUtil.time(NdDMPMetricsUtil.METRICS_BKM_APPLY_EXTENSIONS);
			try{
				instance.initialize(servletContext);
			} finally{
				NdDMPMetricsUtil.close(context);		
			}
			logger.info("Applying extension on the component. Time taken: " + (System.currentTimeMillis() - start) + " ms.");
		}
	}

	private void initialize(NdHttpServletContext servletContext){
		synchronized (lock) {	
			if(connectionContext == null){
				try{
					// Any failure here, such as a missing connection file or a failed connect, is
					// logged and leaves connectionContext null.
					connectionContext = createConnectionContext(servletContext);
				} catch (Exception e) {
					logger.warning(NdStrings.getMessage("ExceptionGettingRomConnectionContext"), e);
				}
			}
			if(this.connectionContext != null){
				applyPendingExtensions(false);
			}
			try {
				// Runs whether or not a connection exists, because it only reads the local design
				// properties file.
				NdComponentExtensionProperties.applyAllDesignProperties();
			} catch (IOException e) {
				logger.warning(NdStrings.getMessage("CannotApplyExtensionProperties"), e);
			}
			initialized = true;			
	
		}		
	}


	@SuppressWarnings("unused")
	private void applyPendingExtensions(boolean dryRun){
		// The implementation depends on whether this is a DMP deployment; both kinds are built
		// from the shared connection.
		NdComponentExtensionManager manager = NdComponentExtensionManagerFactory.getComponentExtensionManager(connectionContext);
		
		List<NdComponentExtension> appliedExtensions = null;
		List<ArchetypeDescriptor> availableExtensions = null;
		try {
			appliedExtensions = manager.listExtensions();
			// If any extension is already applied to this component, the whole pass is skipped,
			// including the availability check at the end.
			if(appliedExtensions != null && appliedExtensions.size() > 0){
				logger.info("Skipping applying extensions, as we already have extensions applied in this component instance.");
				return;
			}
			availableExtensions = manager.listAvailableExtensions();
		} catch (IOException e) {
			logger.warning(NdStrings.getMessage("CannotLoadExtensions"),e);
		}
		
		// Project templates are refreshed once, before the first pull, and only when at least one
		// supported available extension is not yet applied.
		if(hasUnappliedExtensions(appliedExtensions, availableExtensions)){
			refreshProjectTemplates(connectionContext);
			for(int i = 0; i < availableExtensions.size(); i++){
				ArchetypeDescriptor descriptor = availableExtensions.get(i);
				if(!NdComponentExtensionConstants.isExtensionTypeSupported(descriptor.getType())){
					continue;
				}
				
				NdComponentExtension pulledExtension = null;
				if(isExtensionApplied(availableExtensions.get(i), appliedExtensions)){
					logger.info(NdStrings.formatOne("ExtensionIsPreviouslyApplied", descriptor.getName()));
					continue;
				}
				try {	
					// Pull errors of either type are logged by extension name only, without the
					// stack trace.
					pulledExtension = manager.pullExtension(descriptor);
				} catch (IOException e) {
					logger.info(NdStrings.formatOne("ErrorPullingExtension", descriptor.getName()));
				} catch (Oauth2ClientException e) {
					logger.info(NdStrings.formatOne("ErrorPullingExtension",  descriptor.getName()));
				}
				
				try {
					// An apply failure is logged with its cause and the loop moves on to the next
					// descriptor, so one bad extension does not stop the others.
					manager.applyExtension(pulledExtension);
					logger.info(NdStrings.formatOne("ExtensionIsPreviouslyApplied", descriptor.getName()));
				} catch (NdComponentExtensionException e) {
					logger.info(NdStrings.formatOne("CannotApplyExtension", descriptor.getName()), e);	
				}
			}
		}
		// Check to make sure all applied extensions are still available, log the missing ones
		if(appliedExtensions != null){
			for(int i = 0; i < appliedExtensions.size(); i++){
				if(!isExtensionAvailable(appliedExtensions.get(i), availableExtensions)){
					logger.info("PreviouslyAppliedExtensionNoLongerExists" + appliedExtensions.get(i).getName());
				}
			}
		}
		
		return;		
	}
	
	/**
	 * Returns true as soon as one supported available descriptor has no match among the applied
	 * extensions, because the loop condition stops there. Example: an empty applied list and one
	 * supported descriptor give true, and a null for either list gives false.
	 */
	private boolean hasUnappliedExtensions(List<NdComponentExtension> appliedExtensions, List<ArchetypeDescriptor> availableExtensions){
		boolean hasUnappliedExtensions = false;
		if(appliedExtensions != null && availableExtensions != null){
			for(int i = 0; i < availableExtensions.size() && !hasUnappliedExtensions; i++){
				ArchetypeDescriptor descriptor = availableExtensions.get(i);
				if(!NdComponentExtensionConstants.isExtensionTypeSupported(descriptor.getType())){
					continue;
				}
				
				hasUnappliedExtensions = !isExtensionApplied(availableExtensions.get(i), appliedExtensions); 		
			}		
		}
		return hasUnappliedExtensions;
	}
	
	private void refreshProjectTemplates(NdRomConnectionContext connectionContext){
		// The timer is closed in finally, so the refresh time is recorded whether the update
		// succeeds or throws.
		Timer.Context refreshContext = DMPContext.getContext().getMetricRegistry().timer("blazeextension" +
				".refreshWorkspace").time();
		NdLocation location = NdLocationFactory.createLocation("/Project Templates");
		try {
			// Only a versioned /Project Templates location is updated; an unversioned one is left
			// as it is.
			if(connectionContext.getWorkspace().getWorkspaceVersionManager().isVersioned(location, true))
			{
				NdRmaServiceSupport.updateEntry(location, connectionContext, true);	
			}			
		} catch (Exception e) {
			logger.warning(NdStrings.getMessage("CannotRefreshWorkspace"), e);
		} finally {
		refreshContext.close();
		}
	}
	/**
	 * Linear scan that stops at the first match, comparing each applied extension's component
	 * descriptor with the given descriptor. The list must be non-null; applyPendingExtensions
	 * reaches this only after hasUnappliedExtensions has checked that.
	 */
	private static boolean isExtensionApplied(ArchetypeDescriptor extension, List<NdComponentExtension> appliedExtensions){
		boolean found = false;
		for(int i = 0; i < appliedExtensions.size() && !found; i++){
			found |= NdComponentExtension.areExtensionsEqual(appliedExtensions.get(i).getComponentDescriptor(), 	extension);
		}
		
		return found;		
	}
	
	/**
	 * Mirror of isExtensionApplied: matches one applied extension against the available
	 * descriptors and stops at the first hit.
	 */
	private static boolean isExtensionAvailable(NdComponentExtension extension, List<ArchetypeDescriptor> availableExtensions){
		boolean found = false;
		for(int i = 0; i < availableExtensions.size() && !found; i++){
			found |= NdComponentExtension.areExtensionsEqual(extension, availableExtensions.get(i));
		}
		return found;
	}	

	/**
	 * Create a connection context to the repository
	 */

	private NdRomConnectionContext createConnectionContext(NdHttpServletContext servletContext) throws IOException, NdRepositoryException, 
		NdRomConnectionException, NdRomException {
    
		NdRomConnectionContext context = null;
		NdRepositoryConnection repoConnection = null;
			
		FileInputStream fis = null;
		FileInputStream propertyFis = null;
		File propertyFile = null;
		Properties properties = null;
		
        try {
            // Get path to access default connections file in webapps
            String path = servletContext.getContextRealPath(DEFAULT_CONNECTION_FILE);

            // The default connection file defines the repository connection. Its credentials are
            // then overridden from dmpadmin.connection, so that file's keys decide who connects.
            File file = new File(path);
            fis = new FileInputStream(file);
            repoConnection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(fis);
            
            //Get the credentials from the file dmpadmin.connection
            path = servletContext.getContextRealPath(DMPADMIN_CONNECTION_FILE);
            propertyFile = new File(path);
            propertyFis = new FileInputStream(propertyFile);
            properties = new Properties();
            properties.load(propertyFis);
            repoConnection.setUser(properties.getProperty(USERNAME_PROPERTY_KEY));
            repoConnection.setPassword(properties.getProperty(PASSWORD_PROPERTY_KEY));

			// Create and connect the connection manager one thread at a time
			NdRomConnectionManager connectionManager = null;
			// Locking the NdRomConnectionManager class object serializes manager creation and
			// connect with any other code that locks the same object. The cast requires the loaded
			// connection to be a workspace connection.
			synchronized(NdRomConnectionManager.class) {
				connectionManager = NdRomFactory.newRepositoryConnectionManager((NdWorkspaceConnection) repoConnection);
				connectionManager.connect();
				context = connectionManager.getConnectionContext();
				// Caching of workspace version status is turned on for this context before it is
				// shared.
				context.enableWorkspaceVersionStatusCache(true);
			}
            
        } catch (IOException e) {
            // On an IO failure, each opened stream is closed before the exception is rethrown.
            // Repository and connection exceptions propagate to initialize, which logs them.
            if (fis != null) {
                NdIOUtil.closeSafely(fis);
            }
            if (propertyFis != null) {
                NdIOUtil.closeSafely(propertyFis);
            }
            throw e;
		}

		return context;

	}
	
	/**
	 * Static logger declared last; it is initialized with the class, before any static entry point
	 * can run.
	 */
	private static NdLogger logger = NdLog4JConsoleFactory.getLogger(NdComponentExtensionHandler.class.getName());
}
