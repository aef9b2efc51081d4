package com.quarilix.rmaserver.handlers.editor;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaFile;
import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.NdRmaSubInstanceFile;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rmaserver.auditlog.NdAuditHelper;
import com.quarilix.rmaserver.auditlog.NdAuditLogConstants;
import com.quarilix.rmaserver.auditlog.NdAuditVersioningTO;
import com.quarilix.rmaserver.common.NdRmaServerException;
import com.quarilix.rmaserver.common.NdViewNodeInfo;
import com.quarilix.rmaserver.handlers.NdAction;
import com.quarilix.rmaserver.handlers.favorite.NdUserFavoritesHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmHelper;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.rmaserver.handlers.search.NdRmaSearchHelper;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import java.util.Hashtable;
import java.util.Stack;

public class NdInstanceEditCommandSupport {
    private NdInstanceEditorUtils editorUtils;

    /**
     * Cancels the check-out of the instance in the view, or of one stored-separately sub-instance
     * when both node path and section name parameters are given. Audit records are written for
     * success and failure; the method always returns true and reports failure via a response
     * exception.
     */
    protected boolean cancelInstanceCheckOut(NdRmaSession session, NdAction action)
    throws NdRMAException, NdRmaServerException
    {
        NdRmaSearchHelper rmaSearchHelper = new NdRmaSearchHelper(session);
        // get the entry to work on
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry(session, action);
        boolean exceptionOccured = false;

        // The sub-instance branch is taken if either parameter is present; then both are
        // mandatory.
        if ((editorUtils.getParameter("StoredSeparatelyNodePathParam", action)==null)
                && (editorUtils.getParameter("StoredSeparatelySectionNameParam", action)==null)) {
            // assert that the retrieved entry is TIP
            editorUtils.assertTipEntry( rmaEntry );
            // refetch entry, in order to be sure that we work with latest version
            NdRmaEntry tipRmaEntry = editorUtils.getTipRmaEntry(rmaEntry);            
            setSubInstanceUidPath(session, action, tipRmaEntry);
            
            // get version id
            String currentVersion = tipRmaEntry.getVersioningInfo().getVersioningStatusInfo().getWorkingVersionId();
            boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(tipRmaEntry);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(tipRmaEntry.getDisplayName());
            auditTO.setInstancePath(tipRmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(isSubInstanceStoredSeparately);
            auditTO.setDeleted(NdRmaSessionSupport.isDeleted(tipRmaEntry));

            // check check-out status of the document
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(tipRmaEntry) ) {
                tipRmaEntry.getLocation().toString();
                String resourcePath = "";
                // A sub-instance stored in its own file is known to LCM by its root instance path
                // plus the sub-instance path, for example "/proj/Root.ruleset" + "." + "a.b" gives
                // "/proj/Root.ruleset.a.b".
                if (isSubInstanceStoredSeparately) {
                    String subInstancePath = ((NdRmaFile)tipRmaEntry).getSubInstancePath();                                                
                    String resourcePathRoot = ((NdRmaFile)tipRmaEntry).getRootInstanceFile().getLocation().toString();
                    resourcePath = resourcePathRoot + "." + subInstancePath;
                } else {
                    resourcePath = tipRmaEntry.getLocation().toString();
                }
                // remove entry from informed Tips table
                rmaSearchHelper.handleCancelCheckOut(tipRmaEntry.getLocation().toString());
                
                // if LCM is enabled, cancel the check-out there too
                if (isLCMEnabled(session, tipRmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, resourcePath, NdRmaSessionSupport.isDeleted(tipRmaEntry),
                            currentVersion);
                }
                
                // The display name is captured before cancelling because cancelCheckOut can revert
                // a rename made while checked out; favorites are then moved to the restored name.
                String oldDisplayName = tipRmaEntry.getDisplayName();
                // do the cancel check-out
                tipRmaEntry.getVersioningOperations().cancelCheckOut();
                if (!oldDisplayName.equals(tipRmaEntry.getDisplayName())) {
					if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
						NdUserFavoritesHelper.handleResourceRename(session, tipRmaEntry,
								tipRmaEntry.getLocation().toString());
					}            	
            	}
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);

                // reload the view properties to reflect the latest state of the entry
                NdRmaView view = editorUtils.getView(session, action);
                view.refresh();

                // make the whole content view read-only after cancelling the check-out
                view.getViewProperties().setReadOnly( true );
                
                // With a null node the whole clipboard content tied to this session is the target,
                // since the full instance reverted.
                removeClipboardNode(session, null);

                // reset viewNodePath if node is deleted
                if (view.getViewNodePath() != null && view.getViewInstanceSectionName() != null) {
                    // This uses the entry from the action, not the refetched tip, because the
                    // lookup is against the instance the view shows.
                    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
                    NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                            view.getViewInstanceSectionName(), view.getViewNodePath(), false
                        );
                    // The node the view pointed at can be gone once the local changes are
                    // discarded, for example when it was added during the check-out; keeping its
                    // path would leave the view pointing at nothing.
                    if (instanceElementNode == null) {
                        Hashtable viewCustomProperties = view.getViewProperties().getCustomProperties();
                        Stack subInstanceStack = null;
                        if (viewCustomProperties.containsKey("subinstanceStack")) {
                            // The stack holds NdViewNodeInfo entries for nested sub-instance
                            // views; the top is the node that was just removed, so it is popped
                            // and the view falls back to the one below it.
                            subInstanceStack = (Stack)viewCustomProperties.get("subinstanceStack");                    
                        }
                        if (subInstanceStack != null && !subInstanceStack.isEmpty()) {
                            subInstanceStack.pop();
                            // Once the stack is empty after the pop, no outer sub-instance node
                            // remains, so the view returns to the root of the instance.
                            if (!subInstanceStack.isEmpty()) {
                                NdViewNodeInfo node = (NdViewNodeInfo)subInstanceStack.peek();
                                view.setViewNodePath(node.viewNodePath);
                                view.setViewInstanceSectionName(node.viewNodeSectionName);
                            } else {
                                view.setViewNodePath(null);
                                view.setViewInstanceSectionName(null);
                            }                            
                        } else {
                            view.setViewNodePath(null);
                            view.setViewInstanceSectionName(null);
                        }
                    }
                }
                
            } else {
                // not checked out, no success message is returned by default
                // however, add this response exception
                auditTO.setSuccess(false);
                auditTO.setFailureReason(
                        NdStrings.getString("NotCheckedOut")
                );
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
                // The failure is only recorded here; the response exception is added once at the
                // end, and the method still returns true so the action continues.
                exceptionOccured = true;
            }            
        } else {
            String viewNodePath = editorUtils.getMandatoryParameter(
                    "StoredSeparatelyNodePathParam", action);
            String viewNodeSectionName = editorUtils.getMandatoryParameter(
                    "StoredSeparatelySectionNameParam", action);
            // get instance represented by this view
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);
            NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                    viewNodeSectionName, viewNodePath, false
                );
    
            // error if not found
            if (instanceElementNode==null) {
                editorUtils.handleLookupFailure(viewNodePath);
            };
    
            // The found node must be an instance node; other element nodes would fail this cast.
            NdAbstractInstanceNode abstractInstance = (NdAbstractInstanceNode)instanceElementNode;
            // retrieve stored separately instance
            NdRmaEntry subinstanceEntry = abstractInstance.getInstanceStoredSeparatelyFile();
            putViewCustomProperty(session, action, 
                    "subInstanceUidPath", viewNodePath);
            
            // get version id
            String currentVersion = subinstanceEntry.getVersioningInfo().
                getVersioningStatusInfo().getWorkingVersionId();
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            auditTO.setInstancePath(subinstanceEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(true);
            boolean isDeleted = NdRmaSessionSupport.isDeleted(subinstanceEntry);
            auditTO.setDeleted(isDeleted);
    
            // check check-out status of the document
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(subinstanceEntry) ) {
                // LCM identifies the stored-separately node by the parent entry location joined to
                // the node path with a dot.
                String viewNodeEqualPath = rmaEntry.getLocation().toString() + "." + viewNodePath;
                // remove entry from informed Tips table
                rmaSearchHelper.handleCancelCheckOut(subinstanceEntry.getLocation().toString());
    
                // if LCM is enabled, cancel the check-out there too
                if (isLCMEnabled(session, rmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, viewNodeEqualPath, isDeleted,
                            currentVersion);
                }
                
				// Captured before the cancel so a rename undone by cancelCheckOut can be passed on
				// to favorites.
				String oldDisplayName = subinstanceEntry.getDisplayName();
				// do the cancel check-out
				subinstanceEntry.getVersioningOperations().cancelCheckOut();
				if (!oldDisplayName.equals(subinstanceEntry.getDisplayName())) {
					if (NdUserFavoritesHelper.isFavoritesEnabled(session)) {
						NdUserFavoritesHelper.handleResourceRename(session, subinstanceEntry,
								subinstanceEntry.getLocation().toString());
					}            	
            	}
				auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);

                removeClipboardNode(session, instanceElementNode);

            } else {
                // not checked out, no success message is returned by default
                // however, add this response exception
                exceptionOccured = true;

                auditTO.setSuccess(false);
                auditTO.setFailureReason(
                    NdStrings.getString("NotCheckedOut")
                );
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
            }
        }

        // Both branches reach here; a not-checked-out entry is reported to the client as ERR_0X04
        // rather than thrown.
        if(exceptionOccured) {
            action.addResponseException(
                new NdRMAException(NdStrings.getString("CancelCheckOutFailed")),
                "ERR_0X04"
            );
        }
        return true;        
    }

    /**
     * Checkout the instance represented as target of this action
     */
    protected boolean checkOutInstance(NdRmaSession session, NdAction action)
    throws NdRMAException, NdRmaServerException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );
        if ((editorUtils.getParameter("StoredSeparatelyNodePathParam", action)==null)
                && (editorUtils.getParameter("StoredSeparatelySectionNameParam", action)==null)) {
            // assert that the retrieved entry is TIP
            editorUtils.assertTipEntry( rmaEntry );
            // refetch entry, in order to be sure that we work with latest version
            NdRmaEntry tipRmaEntry = editorUtils.getTipRmaEntry(rmaEntry);
            
            setSubInstanceUidPath(session, action, tipRmaEntry);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            String currentVersion = NdLcmUtils.getTipVersionId(tipRmaEntry);
            boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(tipRmaEntry);
            auditTO.setInstancePath(tipRmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
            auditTO.setSubInstance(isSubInstanceStoredSeparately);
            
            // check for locally checked out status
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(tipRmaEntry) ) {
                // don't do check out if it is already checked out and add
                // a specific response exception
                NdRMAException ndRMAException = new NdRMAException( 
                    NdStrings.getString( 
                       "InstanceAlreadyCheckedOut" 
                    )
                );
                action.addResponseException(
                    ndRMAException, 
                    "ERR_0X04" 
                );        
                auditTO.setSuccess(false);
                auditTO.setFailureReason(NdStrings.getString( 
                    "InstanceAlreadyCheckedOut"));
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            } else {
                // If checkOut throws, the LCM call and the success audit are skipped and the error
                // is returned as a response exception instead of propagating.
                try {
                    // check out
                    tipRmaEntry.getVersioningOperations().checkOut();

                    // notify LCM if it is enabled
                    if (isLCMEnabled(session, tipRmaEntry)) {
                        String resourcePath = "";
						if (isSubInstanceStoredSeparately) {
							String subInstancePath = ((NdRmaFile)tipRmaEntry).getSubInstancePath();
							String resourcePathRoot = ((NdRmaFile)tipRmaEntry).getRootInstanceFile().getLocation().toString();
							resourcePath = resourcePathRoot + "." + subInstancePath;
						} else {
							resourcePath = tipRmaEntry.getLocation().toString();
						}
                        NdLcmHelper.handleCheckOut(session, resourcePath, currentVersion, isSubInstanceStoredSeparately);
                        // The audit path is replaced with the LCM resource path so both records
                        // name the same resource.
                        auditTO.setInstancePath(resourcePath);
                    }
                    auditTO.setSuccess(true);
                    NdAuditHelper.handleVersioningOperation(session,
                            NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                    // reload the view properties to reflect the latest state of the entry
                    view.refresh();
                    // now the view is editable
                    view.getViewProperties().setReadOnly( false );
                } catch (NdRMAException ndRMAException) {
                    // intercept exception to add a specific response exception
                    action.addResponseException(
                        ndRMAException, "ERR_0X04"
                    );
                    return true;
                }
            }            
        } else {
            String viewNodePath = editorUtils.getMandatoryParameter(
                    "StoredSeparatelyNodePathParam", action);
            String viewNodeSectionName = editorUtils.getMandatoryParameter(
                    "StoredSeparatelySectionNameParam", action);
            // get instance represented by this view
            NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(rmaEntry);

            putViewCustomProperty(session, action, 
                    "subInstanceUidPath", viewNodePath);
            NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
            auditTO.setSubInstance(true);

            NdInstanceElementNode instanceElementNode = instance.lookupInstanceElementNode(
                    viewNodeSectionName, viewNodePath, false
                    );
            if (instanceElementNode==null) {
                // The lookup failure is audited as a failed check-out before being rethrown to the
                // caller.
                try {
                editorUtils.handleLookupFailure(viewNodePath);
                } catch (NdRMAException e) {
                    auditTO.setSuccess(false);
                    auditTO.setFailureReason(e.getMessage());
                    NdAuditHelper.handleVersioningOperation(session,
                            NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                    throw e;
                }
            };

            NdAbstractInstanceNode abstractInstance = (NdAbstractInstanceNode)instanceElementNode;
            // retrieve stored separately instance
            NdRmaEntry subinstanceEntry = abstractInstance.getInstanceStoredSeparatelyFile();
            auditTO.setInstanceName(subinstanceEntry.getDisplayName());
            auditTO.setInstancePath(subinstanceEntry.getLocation().toString());
            String currentVersion = NdLcmUtils.getTipVersionId(subinstanceEntry);
            auditTO.setCurrentVersionId(currentVersion);
            if( NdRmaSessionSupport.isLocallyCheckedOutByThisUser(subinstanceEntry) ) {
                // don't do check out if it is already checked out and add
                // a specific response exception
                NdRMAException ndRMAException = new NdRMAException( 
                    NdStrings.getString( 
                       "InstanceAlreadyCheckedOut" 
                    )
                );
                action.addResponseException(
                    ndRMAException, 
                    "ERR_0X04" 
                );
                auditTO.setSuccess(false);
                auditTO.setFailureReason( 
                    NdStrings.getString("InstanceAlreadyCheckedOut"));
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            }

            // The tip check is made after the already-checked-out test, so that case is answered
            // with its own message first.
            editorUtils.assertTipEntry( subinstanceEntry );

            try {
                subinstanceEntry.getVersioningOperations().checkOut();
                // notify LCM if it is enabled
                if (isLCMEnabled(session, subinstanceEntry)) {
                    String viewNodeEqualPath = rmaEntry.getLocation().toString() + "." + viewNodePath;
                    NdLcmHelper.handleCheckOut(session, viewNodeEqualPath, currentVersion, true);
                }
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
            } catch (NdRMAException ndRMAException) {
                // intercept exception to add a specific response exception
                action.addResponseException(
                    ndRMAException, "ERR_0X04"
                );   
                auditTO.setSuccess(false);
                auditTO.setFailureReason(ndRMAException.getMessage());
                NdAuditHelper.handleVersioningOperation(session,
                        NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, auditTO);
                return true;
            }

            // view properties are not changed in this case so no need to refresh
            // view or make it read-write ...

        }

        // check for linking errors if CheckOut action did not set IGNORE LINKING ERROR param
        if( editorUtils.getParameter( "IgnoreLinkingErrorsParam", action ) == null )
            return editorUtils.handleLinkingErrors( view, action );
        else
            return true;
    }

    /**
     * Releases the lock on the instance represented by the view.
     */
    protected boolean releaseLock( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // Breaking another user's lock needs the BREAK_LOCK right; checkAccess is expected to stop
        // here otherwise.
        checkAccess(session, "BREAK_LOCK");        
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );

        // assert that the retrieved entry is TIP
        editorUtils.assertTipEntry( rmaEntry );
        // The version id is read before the locks are released so the audit and LCM record the
        // version the lock was held on.
        String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);

        NdRmaEntry[] rmaEntries = { rmaEntry };
        NdRmaSessionSupport.releaseLocks( session.getRepository(), rmaEntries );
        boolean auditEnabled = NdAuditHelper.isAuditEnabled(session);
        NdAuditVersioningTO auditTO = null;
        if (auditEnabled) {
            auditTO = new NdAuditVersioningTO();
            auditTO.setSubInstance(NdRmaSessionSupport.isSubInstanceStoredSeparately(rmaEntry));
            auditTO.setInstanceName(rmaEntry.getDisplayName());
            auditTO.setInstancePath(rmaEntry.getLocation().toString());
            auditTO.setCurrentVersionId(currentVersion);
        }
        // The view is rebound to the entry before refresh so it shows the unlocked state.
        view.setViewEntry( rmaEntry );
        // reload the view properties to reflect the latest state of the entry
        view.refresh();

        if (isLCMEnabled(session, rmaEntry)) {
            String resourcePath = rmaEntry.getLocation().toString();
            // Only a stored-separately sub-instance gets the root-plus-sub-path form; other
            // entries use their own location.
            if (NdRmaSessionSupport.isSubInstanceStoredSeparately(rmaEntry)) {
                String subInstancePath = ((NdRmaSubInstanceFile)rmaEntry).getSubInstancePath();                                                
                String resourcePathRoot = ((NdRmaSubInstanceFile)rmaEntry).getRootInstanceFile().getLocation().toString();
                resourcePath = resourcePathRoot + "." + subInstancePath;
            }
            NdLcmHelper.handleLockRelease(session, resourcePath, currentVersion);
        }
        if (auditEnabled) {
            auditTO.setSuccess(true);
            NdAuditHelper.handleVersioningOperation(session,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, auditTO);
        }
        return true;

    }

    /**
     * Releases the locks on the source entries of the instance represented by the view.
     */
    protected boolean releaseSubinstanceLock( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);

        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );

        // assert that the retrieved entry is TIP
        editorUtils.assertTipEntry( rmaEntry );
        // All source entries are released in one call, then each is audited and, if it is a
        // sub-instance file, reported to LCM.
        NdRmaEntry[] rmaEntries = editorUtils.getSourceEntries(session, action, rmaEntry);

        NdRmaSessionSupport.releaseLocks( session.getRepository(), rmaEntries );
        for (int i = 0; i < rmaEntries.length; i++) {
            rmaEntry = rmaEntries[i];
            // Audit enablement is read on each pass, so every entry follows the current setting.
            boolean auditEnabled = NdAuditHelper.isAuditEnabled(session);
            NdAuditVersioningTO auditTO = null;
            String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);
            if (auditEnabled) {
                auditTO = new NdAuditVersioningTO();
                auditTO.setSubInstance(true);
                auditTO.setInstanceName(rmaEntry.getDisplayName());
                auditTO.setInstancePath(rmaEntry.getLocation().toString());
                auditTO.setCurrentVersionId(currentVersion);
            }
            // Entries that are not sub-instance files get no LCM lock-release call.
            if (isLCMEnabled(session, rmaEntry) && (rmaEntry instanceof NdRmaSubInstanceFile)) {
                String subInstancePath = ((NdRmaSubInstanceFile)rmaEntry).getSubInstancePath();                                                
                String resourcePathRoot = ((NdRmaSubInstanceFile)rmaEntry).getRootInstanceFile().getLocation().toString();
                String resourcePath = resourcePathRoot + "." + subInstancePath;
                NdLcmHelper.handleLockRelease(session, resourcePath, currentVersion);
            }
            if (auditEnabled) {
                auditTO.setSuccess(true);
                NdAuditHelper.handleVersioningOperation(session,
                    NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, auditTO);
            }
        }
        // reload the view properties to reflect the latest state of the entry
        view.refresh();
        return true;
    }

    /**
     * Cancels editing of the instance represented by the view.
     */
    protected boolean cancelEditInstance( NdRmaSession session, NdAction action )
    throws NdRmaServerException, NdRMAException {
        // get current document view
        NdRmaView view = editorUtils.getView(session, action);
        // get the entry i.e. instance which is represented by this view
        NdRmaEntry rmaEntry = editorUtils.getRmaEntry( session, action );
        editorUtils.assertTipEntry( rmaEntry );
        // Only an implicit check-out made by starting the edit is cancelled; an explicit check-out
        // survives cancel-editing.
        boolean implicitlyVersioned = view.getViewProperties().isImplicitlyVersioned();
        setSubInstanceUidPath(session, action, rmaEntry);

        // cancel the implicit check-out
        if( implicitlyVersioned && NdRmaSessionSupport.isLocallyCheckedOutByThisUser(rmaEntry)) {
            rmaEntry.getVersioningOperations().cancelCheckOut();
            rmaEntry.getProject().getRepository();
            // A null entry is passed, so LCM enablement is judged for the session alone.
            if (isLCMEnabled(session, null)) {
                boolean isSubInstanceStoredSeparately = NdRmaSessionSupport.isInstanceStoredSeparatelyFile(rmaEntry);
				String resourcePath = "";
				if (isSubInstanceStoredSeparately) {
					String subInstancePath = ((NdRmaFile)rmaEntry).getSubInstancePath();
					String resourcePathRoot = ((NdRmaFile)rmaEntry).getRootInstanceFile().getLocation().toString();
					resourcePath = resourcePathRoot + "." + subInstancePath;
				} else {
					resourcePath = rmaEntry.getLocation().toString();
				}                
                String currentVersion = NdLcmUtils.getTipVersionId(rmaEntry);
                // Query and filter instances are not reported to LCM, though the audit record is
                // still written.
                if (!NdRmaSessionSupport.isQueryInstance(rmaEntry) && !NdRmaSessionSupport.isFilterInstance(rmaEntry)) {
                    NdLcmHelper.handleCancelCheckOut(session, resourcePath, NdRmaSessionSupport.isDeleted(rmaEntry), currentVersion);
                }
                // This audit record is only written when LCM is enabled; without LCM the implicit
                // cancel is not audited.
                NdAuditVersioningTO auditTO = new NdAuditVersioningTO();
                auditTO.setInstanceName(rmaEntry.getDisplayName());
                auditTO.setInstancePath(rmaEntry.getLocation().toString());
                auditTO.setCurrentVersionId(currentVersion);
                auditTO.setSubInstance(isSubInstanceStoredSeparately);
                auditTO.setSuccess(true);
                auditTO.setDeleted(NdRmaSessionSupport.isDeleted(rmaEntry));
                NdAuditHelper.handleVersioningOperation(session,
                    NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, auditTO);
            }
        }
        // reload the view properties to reflect the latest state of the entry
        editorUtils.reloadViewEntry( view, true );

        // make the whole content view read-only after cancel-editing
        view.getViewProperties().setReadOnly( true );

        return true;
    }

}
