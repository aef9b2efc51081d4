/*
 * Builds audit-log records for versioning operations (check-out, check-in, cancel check-out, lock
 * release) and for session logout, and hands each record to the logger from NdAuditLogFactory.
 * handleVersioningOperation checks the session flags and routes by sub-type id to a handler. Each
 * handler gathers a set of name/old/current attributes and passes them to writeVersioningLog,
 * which fills the shared record fields. Every record links to the session bean stored under the
 * "AUDIT_LOG_SESSION_START_BEAN" session property, so that property must be set before these
 * methods run. logAuditTrail closes that session bean and writes the logout record.
 */
package com.quarilix.rmaserver.auditlog;

import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.handlers.admin.page.NdRmaAdminAuditSupport;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;

import java.util.HashSet;

public class NdAuditHelper {
    /**
     * Auditing is on only when LCM, authorization and audit logs are all enabled; any one of them
     * switched off disables it.
     */
    public static boolean isAuditEnabled(final NdRmaSession nds) {
        return nds.getSessionProperties().isLCMEnabled() &&
                nds.getSessionProperties().isAuthorizationEnabled() &&
                nds.getSessionProperties().isAuditLogsEnabled();
    }

    public static void handleVersioningOperation(final NdRmaSession nds, final Long ctxInfo,
                                                 final NdAuditVersioningTO ndSrvOpAudTO) throws NdRMAException {
        // This check runs only here, so calling a handle method directly writes a record even when
        // auditing is disabled.
        if (!isAuditEnabled(nds)) {
            return;
        }
        // Ids are compared with equals, so a different Long object holding the same value still
        // matches; an id matching none of the four branches writes nothing, and a null ctxInfo
        // throws here.
        if (ctxInfo.equals(NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID)) {
            handleCheckOut(nds, ndSrvOpAudTO);
        } else if (ctxInfo.equals(NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN)) {
            handleCheckIn(nds, ndSrvOpAudTO);
        } else if (ctxInfo.equals(NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID)) {
            handleCancelCheckOut(nds, ndSrvOpAudTO);
        } else if (ctxInfo.equals(NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID)) {
            handleLockRelease(nds, ndSrvOpAudTO);
        }
    }

    /**
     * Lock release records only the common attribute set, with the session's project location as
     * the record's project.
     */
    public static void handleLockRelease(final NdRmaSession nds, final NdAuditVersioningTO ndSrvOpAudTO)
            throws NdRMAException {
        final HashSet<NdAuditLogAttribute> auditAttr = buildVersioningAttributes(nds, ndSrvOpAudTO);

        final String inst = ndSrvOpAudTO.getInstancePath();
        final String currVersId = ndSrvOpAudTO.getCurrentVersionId();
        final String comment = ndSrvOpAudTO.getCommandComments();
        final String prjLoc = nds.getSessionProperties().getProjectLocationAsString();

        writeVersioningLog(nds, prjLoc, inst, currVersId, comment, auditAttr,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_RELEASE_LOCK_ID, ndSrvOpAudTO.isSuccess());
    }

    /**
     * Check-out builds the same attributes and fields as lock release and differs only in the
     * sub-type id it passes on.
     */
    public static void handleCheckOut(final NdRmaSession nds, final NdAuditVersioningTO ndSrvOpAudTO)
            throws NdRMAException {
        final HashSet<NdAuditLogAttribute> auditAttr = buildVersioningAttributes(nds, ndSrvOpAudTO);

        final String inst = ndSrvOpAudTO.getInstancePath();
        final String currVersId = ndSrvOpAudTO.getCurrentVersionId();
        final String comment = ndSrvOpAudTO.getCommandComments();
        final String prjLoc = nds.getSessionProperties().getProjectLocationAsString();

        writeVersioningLog(nds, prjLoc, inst, currVersId, comment, auditAttr,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECKOUT_ID, ndSrvOpAudTO.isSuccess());
    }

    public static void handleCancelCheckOut(final NdRmaSession nds, final NdAuditVersioningTO ndSrvOpAudTO)
            throws NdRMAException {
        // Cancel check-out adds the deleted flag, written as the text "true" or "false", to the
        // common attributes.
        final HashSet<NdAuditLogAttribute> auditAttr = buildVersioningAttributes(nds, ndSrvOpAudTO);
        auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_IS_DELETED, "",
                new Boolean(ndSrvOpAudTO.isDeleted()).toString()));

        final String inst = ndSrvOpAudTO.getInstancePath();
        final String currVersId = ndSrvOpAudTO.getCurrentVersionId();
        final String comment = ndSrvOpAudTO.getCommandComments();
        final String prjLoc = nds.getSessionProperties().getProjectLocationAsString();

        writeVersioningLog(nds, prjLoc, inst, currVersId, comment, auditAttr,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CANCEL_CHECKOUT_ID, ndSrvOpAudTO.isSuccess());
    }

    public static void handleCheckIn(final NdRmaSession nds, final NdAuditVersioningTO ndSrvOpAudTO)
            throws NdRMAException {
        HashSet<NdAuditLogAttribute> auditAttr = null;
        String prjLoc = null;

        // For an instance, the common attributes and the session's project location are used; for
        // any other resource type, the project path and name come from the transfer object
        // instead, and that path becomes the record's project.
        if (ndSrvOpAudTO.getResourceType() == NdAuditVersioningTO.RESOURCE_TYPE_INSTANCE) {
            auditAttr = buildVersioningAttributes(nds, ndSrvOpAudTO);
            prjLoc = nds.getSessionProperties().getProjectLocationAsString();
        } else {
            auditAttr = new HashSet<NdAuditLogAttribute>();

            prjLoc = ndSrvOpAudTO.getProjectPath();
            final String prjName = ndSrvOpAudTO.getProjectName();
            auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_PROJECT_PATH, "", prjLoc));
            auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_PROJECT_NAME, "", prjName));

            // For a folder, the folder name and path are taken from the instance name and instance
            // path fields of the transfer object.
            if (ndSrvOpAudTO.getResourceType() == NdAuditVersioningTO.RESOURCE_TYPE_FOLDER) {
                auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_FOLDER_NAME, "",
                        ndSrvOpAudTO.getInstanceName()));
                auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_FOLDER_PATH, "",
                        ndSrvOpAudTO.getInstancePath()));
            }
        }

        // The deleted flag is added whatever the resource type.
        auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_IS_DELETED, "",
                new Boolean(ndSrvOpAudTO.isDeleted()).toString()));

        writeVersioningLog(nds, prjLoc, ndSrvOpAudTO.getInstancePath(), ndSrvOpAudTO.getCurrentVersionId(),
                ndSrvOpAudTO.getCommandComments(), auditAttr,
                NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN, ndSrvOpAudTO.isSuccess());
    }

    /**
     * Sets the fields every versioning record shares and writes it; the record's type is always
     * versioning, and subTypeId says which operation it was.
     */
    private static void writeVersioningLog(final NdRmaSession nds, final String prjLoc, final String inst,
                                           final String currVersId, final String comment,
                                           final HashSet<NdAuditLogAttribute> auditAttr,
                                           final Long subTypeId, final boolean success) throws NdRMAException {
        final String repLoc = nds.getRepository().getRawRepositoryLocation();
        final NdAuditLog auditLog = new NdAuditLog();
        // A missing session property leaves the record with a null session; a property of another
        // type fails the cast with a ClassCastException.
        auditLog.setAuditLogSession(
                (NdAuditLogSession) nds.getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN")
        );
        auditLog.setAuditLogRepository(repLoc);
        // The project location string is stored in the record's project-name field.
        auditLog.setAuditLogProjectName(prjLoc);
        auditLog.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_VERSIONING_ID);
        auditLog.setAuditLogsAttributes(auditAttr);
        auditLog.setAuditLogSubTypeId(subTypeId);
        // Status defaults to success and switches to failure only when success is false.
        String status = NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS;
        if (!success) {
            status = NdAuditLogConstants.AUDIT_LOG_STATE_FAILURE;
        }

        auditLog.setAuditLogStatus(status);
        // The timestamp is taken when the record is built, after the operation has finished.
        auditLog.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
        auditLog.setAuditLogInstancePath(inst);
        auditLog.setAuditLogInstanceVersionId(currVersId);
        auditLog.setAuditLogInstanceComments(comment);
        NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
    }

    /**
     * Builds the attributes shared by all versioning records: project path from the session,
     * optional instance name, path, comments and version, and the sub-instance flag.
     */
    private static HashSet<NdAuditLogAttribute> buildVersioningAttributes(final NdRmaSession nds,
                                                                          final NdAuditVersioningTO ndSrvOpAudTO)
            throws NdRMAException {
        final HashSet<NdAuditLogAttribute> auditAttr = new HashSet<NdAuditLogAttribute>();
        NdAuditLogAttribute attr = null;

        final String prjPath = nds.getSessionProperties().getProjectLocationAsString();
        auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_PROJECT_PATH, "", prjPath));

        final String currInstName = ndSrvOpAudTO.getInstanceName();
        final String instPath = ndSrvOpAudTO.getInstancePath();
        String oldInstName = null;

        // The instance name attribute is written only when a current name exists, so an old name
        // alone is never recorded.
        if (currInstName != null) {
            oldInstName = ndSrvOpAudTO.getOldInstanceName();

            // This compares String references, so the old name is blanked only when it is null or
            // the same object as the current name; an equal but distinct string is kept as the old
            // value.
            if ((oldInstName == null) || (oldInstName == currInstName)) {
                oldInstName = "";
            }
            auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_INSTANCE_NAME,
                    oldInstName, currInstName));
        }

        if (instPath != null) {
            auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_INSTANCE_PATH, "", instPath));
        }

        final String comments = ndSrvOpAudTO.getCommandComments();
        if (comments != null) {
            attr = createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_COMMENTS, "", comments);

            // Guards against a null attribute from the factory so the set never holds a null
            // entry.
            if (attr != null) {
                auditAttr.add(attr);
            }
        }

        final String currVersionId = ndSrvOpAudTO.getCurrentVersionId();
        final String oldVersionId = ndSrvOpAudTO.getOldVersionId();

        // Written when either version is present; for example, an old version of null with a
        // current version of "2" is recorded as the pair null and "2".
        if ((currVersionId != null) || (oldVersionId != null)) {
            auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_VERSION, oldVersionId, currVersionId));
        }

        final boolean isSubInst = ndSrvOpAudTO.isSubInstance();
        // The sub-instance flag is added every time, as "true" or "false".
        auditAttr.add(createAuditAttribute(NdAuditLogConstants.AUDIT_ATTR_IS_SUBINSTANCE, "",
                new Boolean(isSubInst).toString()));

        return auditAttr;
    }

    /**
     * Wraps NdRmaAdminAuditSupport.createInstance so that every attribute built in this class is
     * created the same way.
     */
    private static NdAuditLogAttribute createAuditAttribute(final String attrName
            , final String oldValue, final String currValue) {
        final NdAuditLogAttribute attr = NdRmaAdminAuditSupport.createInstance(attrName, oldValue, currValue);
        return attr;
    }

    /**
     * Stamps the end time on the session bean and writes it first, then writes a logout record
     * that points to that same bean.
     */
    public static void logAuditTrail(final NdRmaSession nds) {
        // There is no null check, so a missing session property throws at the end-time call below.
        final NdAuditLogSession sessLog = (NdAuditLogSession) nds
                .getSessionProperties().getSessionProperty("AUDIT_LOG_SESSION_START_BEAN");

        sessLog.setAuditLogSessionEndTime(NdLcmUtils.getCurrentDateInGMT());
        NdAuditLogFactory.getAuditLogger().writeLog(sessLog);

        final String repLoc = nds.getRepository().getRawRepositoryLocation();
        final NdAuditLog auditLog = new NdAuditLog();
        auditLog.setAuditLogTime(NdLcmUtils.getCurrentDateInGMT());
        auditLog.setAuditLogSession(sessLog);
        auditLog.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_SESSION_ID);
        auditLog.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_SESSION_SUB_TYPE_LOGOUT);
        auditLog.setAuditLogStatus(NdAuditLogConstants.AUDIT_LOG_STATE_SUCCESS);
        // The logout record names no project and carries only the repository location.
        auditLog.setAuditLogProjectName(null);
        auditLog.setAuditLogRepository(repLoc);
        // Built directly rather than through createAuditAttribute, so only the name and current
        // value are set on it.
        final NdAuditLogAttribute attr = new NdAuditLogAttribute();
        attr.setAuditLogAttributeName(NdAuditLogConstants.AUDIT_ATTR_REPOSITORY_LOCATION);
        attr.setAuditLogAttributeCurrentValue(repLoc);
        auditLog.getAuditLogsAttributes().add(attr);
        NdAuditLogFactory.getAuditLogger().writeLog(auditLog);
    }
}
