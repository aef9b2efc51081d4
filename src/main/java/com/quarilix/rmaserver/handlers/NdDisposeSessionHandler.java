/*
 * Handles a logout action by tearing down the RMA session in a fixed order: close views, release
 * the repository and request attributes, record the logout audit, dispose cached table info, reset
 * the session, invalidate it, and report "success". If the session is invalid, it returns the
 * response document at once and touches nothing. When the request carries the binding-listener
 * attribute, the handler clears that attribute instead of disconnecting the repository, and
 * distLockFlag then skips recordSessionLogout.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaServiceSupport;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditLogFactory;
import com.quarilix.rmaserver.common.NdActionConfigurationConstants;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import org.w3c.dom.Document;

public class NdDisposeSessionHandler extends NdAbstractActionHandler
								     implements NdActionConfigurationConstants{
    
	private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());
	public NdDisposeSessionHandler(){
	}

	@Override
	public Document execute(NdActionRequest actionRequest)
		throws NdRmaServerException{
		NdRmaSession rmaSession = getRmaSession(actionRequest);
		NdAction action = actionRequest.getAction();
		if(!isSessionValid(actionRequest,rmaSession)){
			return action.getDocumentForResponse();
		}
		// Iterates over a snapshot of the views, so closing views inside the loop does not change
		// the array being walked.
		NdRmaView[] currentViews = rmaSession.getAllViews();
		NdRmaView coreView = null;
		// close all non-project views first, the project view last
		for (int i=0;i<currentViews.length;i++)
		{
			NdRmaView view = currentViews[i];
			try 
			{
				if (view != null)
				{
					// A view whose entry is an NdRmaProject is held back so it is closed after all
					// other views. If several such views exist, only the last one seen is kept,
					// and the rest are left to closeAllViews.
					if (view.getViewEntry() instanceof NdRmaProject)
					{
						coreView = view;
					}
					else
					{
						logger.info("Closing view "+view.getViewId());
						NdRmaSessionSupport.closeView(rmaSession,view.getViewId());
					}
				}
			} catch (NdRMAException e) 
			{
				// A failure closing one view is printed, and the loop moves on to the remaining
				// views.
				e.printStackTrace();
			}
		}
		if(coreView != null)
		{
			try 
			{
				logger.info("Closing view "+coreView.getViewId());
				NdRmaSessionSupport.closeView(rmaSession,coreView.getViewId());
			} catch (NdRMAException e) 
			{
				e.printStackTrace();
			}
		}
		logger.info("Clearing all views. Count: "+currentViews.length);
		// Clears whatever is still open, including views whose individual close threw. The logged
		// count is the size of the snapshot, not the number closed successfully.
		rmaSession.closeAllViews();

		boolean distLockFlag = false;
		try
		{
			// When the attribute is present, the repository is not disconnected here; the
			// attribute is nulled, and the flag suppresses the logout audit below.
			if (actionRequest.getAttribute("com.quarilix.session.bindingListener")!= null)
			{
				distLockFlag = true;
				actionRequest.setAttribute("com.quarilix.session.bindingListener",null);
			}
			else
			{
				NdRmaRepository repository = rmaSession.getRepository();
				if (repository != null)
					repository.disconnect();

			}
			if (actionRequest.getOverrideConfiguration() != null)
			{
				actionRequest.purgeOverrideConfiguration();
			}
			if (actionRequest.getAttribute("decisionTestRunSessionBindlingListener")!= null)
			{
				actionRequest.setAttribute("decisionTestRunSessionBindlingListener",null);
			}
			
		}catch (NdRMAException ex){
		}

		if (distLockFlag == false)
		{
			recordSessionLogout(rmaSession);
		}
		
		// Runs after the views are closed and before resetSession, while the session still returns
		// its project.
		NdRmaServiceSupport.disposeCachedTableNodeInfo(rmaSession.getProject(),null);

		logger.info("Logged out user: "+rmaSession.getSessionProperties().getUserNameConnectionArgPropertyName());

		// Reset and invalidation come before the status is set, so "success" is reported only
		// after teardown has run without throwing.
		rmaSession.resetSession();
		// destroy the session
		invalidateSession(actionRequest);

		action.setResponseStatus("success");

		return action.getDocumentForResponse();
	}

    /**
     * Writes two audit records, only when auditing is enabled and DaaS is off. The first is the
     * stored session bean, stamped with a GMT end time. The second is a logout entry linked to
     * that bean, carrying the repository location both as a field and as an attribute. The session
     * property must hold an NdAuditLogSession. Favorites cleanup runs whatever the audit settings.
     */
    private void recordSessionLogout(NdRmaSession rmaSession) 
    {
    	if (NdAuditHelper.isAuditEnabled(rmaSession) && !rmaSession.getSessionProperties().isDaaSEnabled())
    	{
        	//on session log out, get log session bean
        	NdAuditLogSession auditLogSession = (NdAuditLogSession)rmaSession.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");
        	auditLogSession.setAuditLogSessionEndTime(NdLcmUtils.getCurrentDateInGMT());
        	NdAuditLogFactory.getAuditLogger().writeLog(auditLogSession);
	        if (!rmaSession.getSessionProperties().isDaaSEnabled())
	        {
				String rawRepositoryLocation = rmaSession.getRepository().getRawRepositoryLocation();
	        	NdAuditLog logSessionLogout = new NdAuditLog();
				logSessionLogout.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
				logSessionLogout.setAuditLogSession(auditLogSession);
				logSessionLogout.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_SESSION_ID);
				logSessionLogout.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_LOGOUT);
				logSessionLogout.setAuditLogStatus(NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
				// The project name is null because logout is recorded at session level, not per
				// project.
				logSessionLogout.setAuditLogProjectName(null);
				logSessionLogout.setAuditLogRepository(rawRepositoryLocation);
				
				NdAuditLogAttribute logAtt = new NdAuditLogAttribute();
				logAtt.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_REPOSITORY_LOCATION);
				logAtt.setAuditLogAttributeCurrentValue(rawRepositoryLocation);
				logSessionLogout.getAuditLogsAttributes().add(logAtt);
				NdAuditLogFactory.getAuditLogger().writeLog(logSessionLogout);
	        }
    	}

        // remove recently visited entries if exist
        if (NdUserFavoritesHelper.isFavoritesEnabled(rmaSession))
        {
            NdUserFavoritesHelper.cleanUpRecentlyVisitedData(rmaSession);
        }    
    }
}
