/*
 * Checks that an audit event written through the logger from NdAuditLogFactory is found again by
 * the audit log DAO's criteria search. A session is written first, then a versioning check-in log
 * that refers to it and carries a comments attribute. The search filters by a date window, the
 * user, the log type and a term, and the test checks the columns of the single row that comes
 * back.
 */
package com.quarilix.rmaserver.auditlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An audit event recorded through the audit logger and NdAuditLogDaoImpl, found again by a criteria search. */
class NdAuditLoggerImplTest {

    @BeforeAll
    static void database() throws Exception {
        // NdTestDatabase.start returns the URL at once when an earlier test class of the run has
        // already started the database, so every class shares one database.
        NdTestDatabase.start();
    }

    @Test
    void recordsAnEventThatASearchFinds() {
        NdIAuditLogger logger = NdAuditLogFactory.getAuditLogger();
        NdAuditLogSession session = new NdAuditLogSession();
        session.setAuditLogSessionId("audit-session-1");
        session.setAuditLogSessionUserId("auditor1");
        session.setAuditLogSessionIpAddress("127.0.0.1");
        session.setAuditLogSessionStartTime(new Date());
        logger.writeLog(session);

        NdAuditLog log = new NdAuditLog();
        log.setAuditLogSession(session);
        log.setAuditLogTypeId(NdAuditLogType.AUDIT_LOG_TYPE_VERSIONING_ID);
        log.setAuditLogSubTypeId(NdAuditLogConstants.LOG_TYPE_VERSIONING_SUB_TYPE_CHECK_IN);
        log.setAuditLogRepository("auditRepo");
        log.setAuditLogProjectName("/projects/Loans");
        log.setAuditLogInstancePath("/projects/Loans/rules/Eligibility");
        log.setAuditLogStatus("SUCCESS");
        log.setAuditLogTime(new Date());
        NdAuditLogAttribute attribute = new NdAuditLogAttribute();
        attribute.setAuditLogAttributeName("comments");
        attribute.setAuditLogAttributeCurrentValue("raised the limit");
        log.getAuditLogsAttributes().add(attribute);
        logger.writeLog(log);

        NdAuditLogSearchCriteriaTO criteria = new NdAuditLogSearchCriteriaTO();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // The window runs from two days before now to two days after it (2 * 86400000 ms =
        // 172800000 ms), so the event's time falls inside it at any time of day.
        criteria.setFromDate(day.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        criteria.setToDate(day.format(new Date(System.currentTimeMillis() + 2 * 86400000L)));
        criteria.setUserName("auditor1");
        criteria.setLogTypes(Collections.singletonList(NdAuditLogType.AUDIT_LOG_TYPE_VERSIONING_ID));
        // Of the values set above, only the comments attribute value "raised the limit" contains
        // "limit".
        criteria.setSearchTerm("limit");
        List rows = NdDataAccessorFactory.getAuditLogDao().searchLogs(criteria);

        // Each row is an Object[]; indexes 1, 2, 4 and 7 are expected to hold the type name, the
        // sub type name, the user and the attribute's current value.
        assertEquals(1, rows.size());
        Object[] row = (Object[]) rows.get(0);
        assertEquals("Versioning", row[1]);
        assertEquals("CheckIn", row[2]);
        assertEquals("auditor1", row[4]);
        assertEquals("raised the limit", row[7]);
    }
}
