/*
 * Looks up the bean named AUDIT_LOGGER through NdApplicationContextProvider on every call and
 * casts it to NdIAuditLogger.
 */
package com.quarilix.rmaserver.auditlog;

import com.quarilix.rmaserver.data.NdApplicationContextProvider;

public class NdAuditLogFactory {
	public static NdIAuditLogger getAuditLogger() {
		return (NdIAuditLogger) NdApplicationContextProvider.getBean(NdAuditLogConstants.AUDIT_LOGGER);
	}
}
