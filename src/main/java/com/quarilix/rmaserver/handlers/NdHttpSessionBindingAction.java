/*
 * Bound into an HTTP session, this listener cleans up when its value is unbound. With an RMA
 * session set, it runs handleRmaSessionEnded and does not disconnect the repository field. With
 * only a repository, it disconnects it and ignores NdRMAException. valueBound does nothing.
 */
package com.quarilix.rmaserver.handlers;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaRepository;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.resources.NdRmaResourceManagerFactory;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;

public class NdHttpSessionBindingAction implements NdHttpSessionBindingListener {

	private NdRmaRepository repository;
	
	private NdRmaSession session;

	/**
	 * Create a new binding action.
	 * @param repository the repository to disconnect when the HttpSession ends
	 */
	public NdHttpSessionBindingAction(NdRmaRepository repository) 
	{
		this.repository = repository;
	}

	public NdHttpSessionBindingAction(NdRmaRepository repository, NdRmaSession rmaSession) {
		this.repository = repository;
		this.session = rmaSession;
	}
	
	public void valueBound(NdHttpSessionBindingEvent event) {
		// Do nothing
	}

	public void valueUnbound(NdHttpSessionBindingEvent event) {
		if (session != null)
		{
			handleRmaSessionEnded(session);
		}
		else if (repository != null)
		{
			try 
			{
				repository.disconnect();
			} catch (NdRMAException ignored) 
			{
			}
		}
	}
	
	/**
	 * Static, so it can run outside the listener. A null session is a no-op. cleanupOnSessionEnd
	 * runs first. Next, the audit trail is written when auditing is enabled and DaaS is off, then
	 * favorites are cleaned up. Last, the resource manager stored under "RMA_RESOURCE_MANAGER" is
	 * cleaned up; it must be an NdRmaResourceManagerFactory, or the cast throws
	 * ClassCastException.
	 */
	public static void handleRmaSessionEnded(NdRmaSession rmaSession) {
		if (rmaSession != null)
		{
			rmaSession.cleanupOnSessionEnd();
			
			if (NdAuditHelper.isAuditEnabled(rmaSession) && !rmaSession.getSessionProperties().isDaaSEnabled())
			{
				NdAuditHelper.logAuditTrail(rmaSession);
			}
			
	        // remove recently visited entries if exist
	        if (NdUserFavoritesHelper.isFavoritesEnabled(rmaSession))
	        {
	        	NdUserFavoritesHelper.cleanUpRecentlyVisitedData(rmaSession);
	        }
	        
	        // Clean up resource manager
	        Object rm = rmaSession.getSessionProperties().getSessionProperty("RMA_RESOURCE_MANAGER");
	        if (rm != null)
	        {
	            ((NdRmaResourceManagerFactory)rm).cleanup();
	        }
	        
		}
	}
}
