/*
 * Declares the audit log store: writing ordinary, login and logout entries, searching and counting
 * them by criteria, listing log types and subtypes, and reading release details per application.
 */
package com.quarilix.rmaserver.data;

import com.quarilix.data.NdIDataSession;
import com.quarilix.rmaserver.auditlog.NdAuditLogSearchCriteriaTO;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;

import java.util.List;

public interface NdIAuditLogDao
{
  
  /**
   * Creates a session which can be used for inserting large number of records and helps avoid loads of commit operations
   */
  public NdIDataSession openSession();

  public int writeLog(NdAuditLog log);
  
  public int writeLoginLog(NdAuditLogSession log);
    
  public int writeLogoutLog(NdAuditLogSession log);
  
  /**
   * Writes into the caller's session from openSession instead of opening its own, so the caller
   * decides when a batch of inserts is committed.
   */
  public void writeLog(NdAuditLog log, NdIDataSession session);
  
  public void saveOrUpdate(Object o);
  
  public void clearAuditLogData(String sequenceKey);
  
  public List executeCustomQuery(String custQuery);
  
  public List searchLogs(NdAuditLogSearchCriteriaTO searchCriteria);
  
  public long resultsCount(NdAuditLogSearchCriteriaTO searchCriteria);
  
  public List getLogTypes();
  
  public List getLogSubTypes(List logTypes);
  
  public List getReleaseDetails(String appName);
  
  public List getReleaseInfo(String appName,String release);
  
}
