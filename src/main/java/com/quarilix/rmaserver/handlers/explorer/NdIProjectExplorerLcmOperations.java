/*
 * Declares the Lcm hooks an implementer supplies for deleting, checking in, checking out and
 * cancelling check-out of repository entries; every method takes the caller's session and may
 * throw NdRMAException.
 */
package com.quarilix.rmaserver.handlers.explorer;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;

import java.util.Map;

public interface NdIProjectExplorerLcmOperations {
    public abstract void handleLcmDeleteOperation(NdRmaSession rmaSession, NdRmaEntry entry) throws NdRMAException;
    /**
     * Returns a raw Map of the same type that handleLcmSubInstanceCheckinOperation accepts, so a
     * result gathered before check-in can be passed on to it.
     */
    public abstract Map getLcmSubInstancesBeforeCheckin(NdRmaSession rmaSession, NdRmaEntry entry, String message) throws NdRMAException;
    public abstract void handleLcmMainInstanceCheckinOperation(NdRmaSession rmaSession, NdRmaEntry entry, boolean isUndo) throws NdRMAException;
    public abstract void handleLcmSubInstanceCheckinOperation(NdRmaSession rmaSession, Map subInstanceMap, boolean isCreate, boolean isRename) throws NdRMAException;
    public abstract void handleLcmCheckoutOperation(NdRmaSession rmaSession,NdRmaEntry mainInstance) throws NdRMAException;
    public abstract void handleLcmCancelCheckoutOperation(NdRmaSession rmaSession,NdRmaEntry mainInstance) throws NdRMAException;
}
