package com.quarilix.rmaserver.auditlog;

import com.quarilix.data.NdIDataSession;
import com.quarilix.rmaserver.data.NdIAuditLogDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;

/**
 * Writes audit log entries; NdAuditLogFactory returns the configured instance.
 */
public interface NdIAuditLogger {

	/**
	 * Stores an Audit Log record
	 * 
	 * @param auditLog
	 */
	public void writeLog(NdAuditLog auditLog);

	/**
	 * Stores a login or logout session record; which one depends on whether the session has an end
	 * time.
	 */
	public void writeLog(NdAuditLogSession auditLogSession);

	/**
	 * Stores an Audit Log record
	 * 
	 * @param auditLog
	 * @param dataSession
	 */
	public void writeLog(NdAuditLog auditLog, NdIDataSession dataSession);

	public NdIAuditLogDao getAuditLogDAO();
}
