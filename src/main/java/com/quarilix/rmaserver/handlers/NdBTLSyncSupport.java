/*
 * Decides, for the session's current project, whether to synchronize the BTL resources or remove
 * them, and reports the outcome as one of the status strings below. processBTLSync acts only when
 * four gates pass: DMP is enabled, DaaS is enabled for the session, the BKM host is not enabled,
 * and hasProjectWritePermission returns true. After that, the server-side sync setting picks the
 * branch. When sync is on, NdBTLSupport synchronizes only if it reports the project as not yet
 * synchronized. When sync is off, it deletes BTL resources only if it reports them as integrated.
 * The only shared state is the static logger.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.server.NdDMPProjectPermissionValidator;
import com.quarilix.rmaserver.server.java.dmp.btl.NdBTLSupport;
import com.quarilix.rmaserver.server.java.dmp.project.NdRmaProjectEndpointsHelper;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

public class NdBTLSyncSupport 
{
	/**
	 * NONE is returned when a gate fails, when the project is already synchronized, when
	 * synchronize() returns false, or when sync is off and nothing is integrated. FAIL and
	 * DELETE_FAIL are returned only when an exception is thrown.
	 */
	public static final String BTM_SYNC_STATUS_NONE = "NONE";
	public static final String BTM_SYNC_STATUS_SUCCESS = "SUCCESS";
	public static final String BTM_SYNC_STATUS_FAIL = "FAIL";
	public static final String BTM_SYNC_DELETE_SUCCESS = "DELETE_SUCCESS";
	public static final String BTM_SYNC_DELETE_FAIL = "DELETE_FAIL";

    private static final NdLogger logger = NdLog4JConsoleFactory.getLogger(NdBTLSyncSupport.class.getName());


    /**
     * Returns false when the session has no project. It also returns false when resolving the GUID
     * or checking permission throws NdRMAException; the exception is only logged, so a lookup
     * failure reads the same as a denied write.
     */
    private boolean hasProjectWritePermission(NdRmaSession rmaSession)
    {
        boolean canWrtieToProject = false;
		NdRmaProject currProject = rmaSession.getProject();             
        if (currProject != null)
        {
        	try {
				String currProjectGUID = NdRmaProjectEndpointsHelper.getRmaProjectGUID(currProject);
				canWrtieToProject = NdDMPProjectPermissionValidator.getInstance().hasWritePermission(currProjectGUID);
	        	
			} catch (NdRMAException e) {
	            logger.severe(e.getLocalizedMessage());
			}
        }
        
        return canWrtieToProject;
    }

    /**
     * Perform BTL Support and Sync functionality
     */
	public String processBTLSync(NdRmaSession rmaSession)
    {
        long startTime = System.currentTimeMillis();
		// Starting at NONE means every path that does no work, including a failed gate, still
		// returns a defined status.
		String syncStatus = BTM_SYNC_STATUS_NONE;

        // If DMP Integrated, DaaS Repo enabled, and not BKM, and Write permission then perform BTL
		if (NdDMPUtil.isDMPEnabled() && rmaSession.getSessionProperties().isDaaSEnabled() && 
				!rmaSession.getSessionProperties().isBKMHostEnabled() && hasProjectWritePermission(rmaSession))
        {
            NdBTLSupport btlSupport = new NdBTLSupport(rmaSession);
            // The setting is read once per call, so a change takes effect on the next
            // processBTLSync.
            boolean isServerSideSyncEnabled = NdDMPUtil.isBTLSyncEnabled();
            
            try
            {
                // BTL sync enabled
            	if (isServerSideSyncEnabled)
                {
                    // If the solution is already synchronized, don't synchronize
                    if (!btlSupport.isSynchronized())
                    {
                        logger.info("BTM changes detected, Synchronizing BTL Jar");
                        // A false result leaves the status at NONE rather than FAIL.
                        if (btlSupport.synchronize())
                            syncStatus = BTM_SYNC_STATUS_SUCCESS;
                    }
                }
                else 
                {
                    // Check if BTL Jar exists and if so, delete 
                    if (btlSupport.isIntegrated())
                    {
                        logger.info("BTL Synchronization disabled, Deleting BTL jar and classes");
                        // This inner try separates a failed deletion (DELETE_FAIL) from failures
                        // in isIntegrated, which reach the outer catch and give FAIL.
                        try
                        {
                            btlSupport.deleteBTLResources();
                            syncStatus = BTM_SYNC_DELETE_SUCCESS;
                        }
                        catch (Exception ex)
                        {
                            logger.severe(ex.getLocalizedMessage());
                            syncStatus = BTM_SYNC_DELETE_FAIL;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Catches exceptions from isSynchronized, synchronize or isIntegrated, so the
                // caller gets a status string instead of an exception.
                logger.severe(ex.getLocalizedMessage());
                syncStatus = BTM_SYNC_STATUS_FAIL;
            }
        }

		// Logs the elapsed time in milliseconds on every call, including calls stopped by the
		// gates.
		logger.info("Sync Status: " + syncStatus + " Time Elapsed = " + (System.currentTimeMillis() - startTime));
		return syncStatus;
    }
}
