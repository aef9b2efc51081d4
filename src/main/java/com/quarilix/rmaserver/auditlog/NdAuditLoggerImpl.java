/*
 * Forwards audit log writes to an NdIAuditLogDao. Record writes use the DAO supplied by the
 * constructor or setter, while session writes fetch a fresh DAO from NdDataAccessorFactory and
 * store it in the same field.
 */
package com.quarilix.rmaserver.auditlog;

import com.quarilix.data.NdIDataSession;
import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIAuditLogDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;

public class NdAuditLoggerImpl implements NdIAuditLogger {
	NdIAuditLogDao auditLogDao = null;

	/**
	 * Leaves auditLogDao null, so setAuditLogDAO must run before either record overload of
	 * writeLog is called.
	 */
	public NdAuditLoggerImpl() {

	}

	public NdAuditLoggerImpl(NdIAuditLogDao auditLogDao) {
		this.auditLogDao = auditLogDao;
	}

	public void setAuditLogDAO(NdIAuditLogDao auditLogDao) {
		this.auditLogDao = auditLogDao;
	}

	@Override
	public NdIAuditLogDao getAuditLogDAO() {
		return auditLogDao;
	}

	@Override
	public void writeLog(NdAuditLog auditLog) {
		auditLogDao.writeLog(auditLog);
	}

	@Override
	public void writeLog(NdAuditLog auditLog, NdIDataSession ndSession) {
		auditLogDao.writeLog(auditLog, ndSession);
	}

	@Override
	public void writeLog(NdAuditLogSession auditLogSession) {
		// This overwrites any injected DAO, so later record writes also go to this one.
		auditLogDao = NdDataAccessorFactory.getAuditLogDao();
		// A set end time marks the session record as a logout; otherwise it is written as a login.
		if (auditLogSession.getAuditLogSessionEndTime() != null) {
			auditLogDao.writeLogoutLog(auditLogSession);
		} else {
			auditLogDao.writeLoginLog(auditLogSession);
		}
	}
}
