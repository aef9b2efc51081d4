package com.quarilix.rmaserver.data.java;

import com.quarilix.data.NdIDataSession;
import com.quarilix.data.NdIDataSessionFactory;
import com.quarilix.data.NdIDataTransaction;
import com.quarilix.data.NdIQuery;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.rmaserver.auditlog.NdAuditLogSearchCriteriaTO;
import com.quarilix.rmaserver.data.NdIAuditLogDao;
import com.quarilix.rmaserver.data.bean.NdAuditLog;
import com.quarilix.rmaserver.data.bean.NdAuditLogAttribute;
import com.quarilix.rmaserver.data.bean.NdAuditLogSession;
import com.quarilix.rmaserver.data.bean.NdAuditLogType;
import com.quarilix.rmaserver.handlers.lcm.NdLcmUtils;
import com.quarilix.system.ThreadTimeZone;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * This is the default implementation of the audit log data access object.
 */
public class NdAuditLogDaoImpl implements NdIAuditLogDao {

  private NdIDataSessionFactory _sessionFactory = null;
  private static int _logTimeIndex = 3;
  private static int _sessionStartTimeIndex = 8;
  private static int _sessionEndTimeIndex = 9;
  private static String _dateTimePattern = "yyyy-MM-dd HH:mm:ss";

  public NdAuditLogDaoImpl() {
 }

  public NdAuditLogDaoImpl(NdIDataSessionFactory sessionFactory) {
    super();
    _sessionFactory = sessionFactory;
  }

  public Object get(Class clazz, Serializable id) {
    NdIDataSession session = null;
    try {
      session = _sessionFactory.openSession();
      return session.get(clazz, id);
    }
    finally {
      // session is null if openSession throws, so close then throws NullPointerException in place
      // of the original exception.
      session.close();
    }
  }

  @Override
  public NdIDataSession openSession() {
    return _sessionFactory.openSession();
  }

  @Override
  public void writeLog(NdAuditLog log,NdIDataSession session) {

    // Writes the log and then each of its attributes inside the caller's session; the caller owns
    // the transaction and closing.
    Set auditLogsAttributes = log.getAuditLogsAttributes();

      // Merge the log's session if it is already held by the data session
    if ((log.getAuditLogSession() != null) && session.contains(
        log.getAuditLogSession())) {
      // The session is merged only when the data session already holds it, so a session it does
      // not hold is left as it is.
      session.merge(log.getAuditLogSession());
    }

    if (auditLogsAttributes == null || auditLogsAttributes.size() == 0) {
      session.saveOrUpdate(log,false);
    }
    else {
      NdAuditLog localLog = log;
      // The log is saved before its attributes so its id is known and can be copied onto each
      // attribute.
      session.saveOrUpdate(localLog,false);

      Iterator auditLogsAttrIterator = auditLogsAttributes.iterator();
        // Save all the log attributes one by one
      while (auditLogsAttrIterator.hasNext()) {
        NdAuditLogAttribute logAttr = (NdAuditLogAttribute)
            auditLogsAttrIterator.next();
        // Null entries in the attribute set are skipped rather than saved.
        if (logAttr == null) {
          continue;
        }
        logAttr.setAuditLogId(localLog.getAuditLogId());
        session.saveOrUpdate(logAttr,false);
      }
    }
  }

  @Override
  public int writeLog(NdAuditLog log) {

      // Open the session and begin transaction
    NdIDataSession session = _sessionFactory.openSession();
    // One transaction covers the log and all its attributes, so a failure rolls back every one of
    // them together.
    NdIDataTransaction tx = session.beginTransaction();

    try {
      writeLog(log,session);

        // Commit all the saves
      tx.commit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
      tx.rollback();
      // Any failure is rolled back and reported as -1; 0 means committed.
      return -1;
    }
    finally {
        // Close the session
      session.close();
    }

    return 0;
  }

  @Override
  public void saveOrUpdate(Object object) {
    NdIDataSession session = _sessionFactory.openSession();

    try {
      session.saveOrUpdate(object);
    }
    finally {
      session.close();
    }
  }

  @Override
  public int writeLoginLog(NdAuditLogSession loginSession) {
    NdIDataSession session = _sessionFactory.openSession();

    try {
      session.saveOrUpdate(loginSession);
    }
    catch (Exception ex) {
      // Failures are reported as -1, with no transaction opened by this method.
      return -1;
    }
    finally {
      session.close();
    }

    return 0;
  }

  @Override
  public int writeLogoutLog(NdAuditLogSession logoutSession) {
    NdIDataSession session = _sessionFactory.openSession();

    try {
      session.saveOrUpdate(logoutSession);
    }
    catch (Exception ex) {
      return -1;
    }
    finally {
      session.close();
    }

    return 0;
  }

  @Override
  public List executeCustomQuery(String customQuery) {
    // TODO Write the code for executing any custom query
    return null;
  }

  /**
   * Clear the audit logs data from the database for versioning and lcm instances.
   */
  @Override
  public void clearAuditLogData(String projectLoc) {
    NdIDataSession session = null;
    NdIDataTransaction transaction = null;

    try {
      session = _sessionFactory.openSession();
      transaction = session.beginTransaction();

      // Delete all audit logs for versioning and LCM instances
      StringBuffer buffer = new StringBuffer(500);
      // Attributes are deleted before their logs because they refer to logs by auditLogId.
      buffer.append("delete from NdAuditLogAttribute as attr where " +
              "attr.auditLogId in ");
      buffer.append("(select log.auditLogId from NdAuditLog as log where ");

      // Check if instances from a specific project/repository need to be deleted
      if (projectLoc != null) {
        // A null projectLoc removes versioning and LCM logs for every project; otherwise only that
        // project's are removed.
        buffer.append(" log.auditLogProjectName = :projectLocation and ");
      }

      buffer.append(" (log.auditLogTypeId = ");
      buffer.append(NdAuditLogType.AUDIT_LOG_TYPE_VERSIONING_ID.toString());
      buffer.append(" or log.auditLogTypeId = ");
      buffer.append(NdAuditLogType.AUDIT_LOG_TYPE_LCM_ID);
      buffer.append("))");

      NdIQuery query = session.createQuery(buffer.toString());

      // Check if instances from a specific project/repository need to be deleted
      if (projectLoc != null) {
        query.setParameter("projectLocation", projectLoc);
      }

      query.executeUpdate();

      StringBuffer buffer1 = new StringBuffer(500);
      buffer1.append("delete from NdAuditLog as log where ");

      // Check if instances from a specific project/repository need to be deleted
      if (projectLoc != null) {
        buffer1.append(" log.auditLogProjectName = :projectLocation and ");
      }

      buffer1.append(" (log.auditLogTypeId = ");
      buffer1.append(NdAuditLogType.AUDIT_LOG_TYPE_VERSIONING_ID.toString());
      buffer1.append(" or log.auditLogTypeId = ");
      buffer1.append(NdAuditLogType.AUDIT_LOG_TYPE_LCM_ID);
      buffer1.append(")");

      NdIQuery query1 = session.createQuery(buffer1.toString());

      // Check if instances from a specific project/repository need to be deleted
      if (projectLoc != null) {
        query1.setParameter("projectLocation", projectLoc);
      }

      query1.executeUpdate();

      transaction.commit();
    }
    catch (RuntimeException e) {
      // A runtime failure rolls back both deletes and is thrown again to the caller.
      transaction.rollback();

      throw e;
    }
    finally {
      session.close();
    }
  }

  @Override
  public List searchLogs(NdAuditLogSearchCriteriaTO searchCriteria) {
    NdIDataSession session = null;
    List logsList = null;

    StringBuffer buffer = new StringBuffer(500);
    String[] fields = {"log.auditLogId", "type.auditLogTypeName",
                      "subType.auditLogSubTypeName", "log.auditLogTime",
                      "session.auditLogSessionUserId",
                      "attribute.auditLogAttributeName",
                      "attribute.auditLogAttributeOldValue",
                      "attribute.auditLogAttributeCurrentValue",
                      "session.auditLogSessionStartTime",
                      "session.auditLogSessionEndTime",
                      "session.auditLogSessionIpAddress","log.auditLogStatus"};

    String userName = searchCriteria.getUserName();
    List logTypes = searchCriteria.getLogTypes();
    List logSubTypes = searchCriteria.getLogSubTypes();
    List logStatus = searchCriteria.getLogStatus();
    String repositoryName = searchCriteria.getRepositoryName();
    String projectName = searchCriteria.getProjectName();
    String instanceName = searchCriteria.getInstanceName();
    String searchTerm = searchCriteria.getSearchTerm();
    int pageStart = searchCriteria.getPageStart();
    int pageSize = searchCriteria.getPageSize();
    int sortedColumnIndex = searchCriteria.getSortedColumnIndex();
    String sortedDirection = searchCriteria.getSortedDirection();
    // The sort index picks one of the twelve select columns; an index outside 0 to 11 throws
    // ArrayIndexOutOfBoundsException before any session is opened.
    String sortColumnString = fields[sortedColumnIndex];
    // Columns not named in _isColumnDataTypeString are sorted through UPPER, so string order
    // ignores case.
    boolean isString = _isColumnDataTypeString(sortColumnString);

    try {
      session = _sessionFactory.openSession();

      buffer.append("select log.auditLogId, type.auditLogTypeName, subType.auditLogSubTypeName, log.auditLogTime, session.auditLogSessionUserId, ");
      buffer.append("attribute.auditLogAttributeName, attribute.auditLogAttributeOldValue, attribute.auditLogAttributeCurrentValue, ");
      buffer.append("session.auditLogSessionStartTime, session.auditLogSessionEndTime, session.auditLogSessionIpAddress, log.auditLogStatus ");
      buffer.append(buildCriteriaClause(searchCriteria));

      //Execute order by clause here
      buffer.append(" order by ");

      if (isString) {
        buffer.append("UPPER(" + sortColumnString + ") ");
      }
      else {
        buffer.append(sortColumnString + " ");
      }

      // Only a known sort direction is put into the query text
      buffer.append("desc".equalsIgnoreCase(sortedDirection) ? "desc" : "asc");

      NdIQuery query = session.createQuery(buffer.toString());

      // Remove all invalid characters
      if (userName.length() > 0) {
        // Replace all single quote with double quotes
        if (userName.indexOf("'") >= 0) {
          // Quotes are swapped for double quotes before binding, so a name typed with a quote
          // never matches a stored name that contains one.
          userName = userName.replace('\'', '"');
        }

        // If search by userName in a particular project/repository set the
        // parameter without "%" to improve the performance.
        if ((repositoryName.length() > 0) && (projectName.length() > 0)) {
          // Exact match is used only when both repository and project are given;
          // buildCriteriaClause makes the same choice between "=" and "like", so the two must
          // change together.
          query.setParameter("userName", userName.toUpperCase());
        }
        else {
          query.setParameter("userName",
                             ('%' + userName.toUpperCase() + '%'));
        }

      }

      if (repositoryName.length() > 0) {
        // Replace backslash with '%' sign
        if (repositoryName.indexOf("\\") >= 0) {
          // Backslashes become wildcards, so a repository path matches whichever separator it was
          // stored with.
          repositoryName = repositoryName.replace('\\', '%');
        }

        query.setParameter("repositoryName", repositoryName);
      }

      if (projectName.length() > 0) {
        // Replace '/' with '%' sign
        if (projectName.indexOf("/") >= 0) {
          // Slashes become wildcards, so a project path matches whichever separator it was stored
          // with.
          projectName = projectName.replace('/', '%');
        }

        // Add '%' as a prefix and suffix of the entered project name
        // so as to search for all the like projects.
        query.setParameter("projectName",
                           '%' + projectName.toUpperCase() + '%');
      }

      // Instance name is matched as a case-insensitive substring.
      if (instanceName.length() > 0) {
        query.setParameter("instanceName", '%' + instanceName.toUpperCase() + '%');
      }

      // Set the log types in the query
      if (logTypes.size() > 0) {
        query.setParameterList("typeIds", logTypes);
      }

      // Set the log sub types in the query
      if (logSubTypes.size() > 0) {
        query.setParameterList("subTypeIds", logSubTypes);
      }

      // Set the log status in the query
      if (logStatus.size() > 0) {
        query.setParameterList("status", logStatus);
      }

      // If search from date is specified set corresponding parameter
      if (searchCriteria.getFromDate().length() > 0) {
        // The from date covers the whole first day, starting at midnight; for example "2020-01-05"
        // becomes "2020-01-05 00:00:00".
        query.setParameter("fromDate",
                           parseDateString(searchCriteria.getFromDate() +
                                           " 00:00:00"));
      }

      // If search to date is specified set corresponding parameter
      if (searchCriteria.getToDate().length() > 0) {
        // The to date covers the whole last day up to its final second, so a one-day range
        // includes all entries of that day.
        query.setParameter("toDate",
                           parseDateString(searchCriteria.getToDate() +
                                           " 23:59:59"));
      }

      if (searchTerm.length() > 0) {

        // Replace all single quote with double quotes
        if (searchTerm.indexOf("'") >= 0) {
          searchTerm = searchTerm.replace('\'', '"');
        }

        query.setParameter("searchTerm", ("%" + searchTerm.toUpperCase() + "%"));

        // We need a integer search which is accepted by the query. For that
        // we try to parse to the searchTerm and set invalid one with O value so
        // that the corresponding integer term in the OR query fails.
        try {
          // A numeric term also matches an audit log id exactly; for example "42" binds 42 as well
          // as "%42%".
          long st = Long.parseLong(searchTerm);
          query.setParameter("searchTermInt", st);
        }
        catch (NumberFormatException nfe) {
          // A term that is not a number binds 0, so the id clause matches no row unless a log has
          // id 0.
          long st = 0;
          query.setParameter("searchTermInt", st);
        }
      }

      // Set the paging query parameters to get only the paged items
      if (pageStart >= 0 && pageSize >= 0) {
        query.setFirstResult(pageStart);
        query.setMaxResults(pageSize);
      }

      // Results are marked cacheable, so repeating the same query text with the same parameters
      // can be answered from the query cache.
      query.setCacheable(true);
      logsList = query.list();
    }
    finally {
      session.close();
    }

    // Format the date values of each returned record.
    Iterator itr = logsList.iterator();
    while (itr.hasNext()) {
      Object[] rec = (Object[]) itr.next();
      // Rows are Object arrays in select order, so these indexes must follow the select list: 3 is
      // log time, 8 session start and 9 session end.
      Date date1 = (Date) rec[_logTimeIndex];
      Date date2 = (Date) rec[_sessionStartTimeIndex];
      Date date3 = (Date) rec[_sessionEndTimeIndex];
      // Each date is replaced in place by its formatted value, so callers get these three columns
      // in the form NdLcmUtils.formatDate returns, not as Date.
      rec[_logTimeIndex] = NdLcmUtils.formatDate(date1);
      rec[_sessionStartTimeIndex] = NdLcmUtils.formatDate(date2);

      // Session end time can be null for a session with no end yet, so it is formatted only when
      // present and left null otherwise.
      if (date3 != null) {
        rec[_sessionEndTimeIndex] = NdLcmUtils.formatDate(date3);
      }
    }

    return logsList;
  }

    /**
     * This method is used to find out if the data type of the column to
     * be sorted is of string type or not.
     * @param columnName Name of the column to be sorted on
     * @return boolean true/false to indicate if the column data type is string or not
     */
  public boolean _isColumnDataTypeString(String columnName) {
    // The id and time columns are not strings, so they are sorted without UPPER.
    if (("log.auditLogId".equals(columnName)) ||
        ("log.auditLogTime").equals(columnName) ||
        ("session.auditLogSessionStartTime").equals(columnName) ||
        ("session.auditLogSessionEndTime").equals(columnName)) {
      return false;
    }

    return true;
  }

  private Date parseDateString(String dateString) {
    Date date = null;

    try {
      SimpleDateFormat df = new SimpleDateFormat(_dateTimePattern);
      // The text is parsed in the thread's time zone first and then reinterpreted in the server
      // zone.
      df.setTimeZone(ThreadTimeZone.getTimeZone()); // Set it to the client's timezone first

      date = reinterpretInDefaultZone(NdCalendar.safeParse(df,
          dateString));
    }
    catch (ParseException e) {
    }

    // Returns null if the text cannot be parsed, and the query then receives a null date
    // parameter.
    return date;
  }

  /**
   * This will be used to treat the date incoming from the client
   * as being in the timezone of the server (the default)
   * returns a new date instance
   */
  private Date reinterpretInDefaultZone(Date date){
     // Formats the date in GMT and then parses that text in the server's default zone, so the same
     // wall-clock time is kept in the server zone. For example 10:00 GMT becomes 10:00 server
     // time. Returns null if parsing fails.
     Date d = null;
   //passed in timezone differs from the server timezone
   //so treat the parsed date as in the server timezone
   SimpleDateFormat df2 = new SimpleDateFormat(_dateTimePattern);
   df2.setTimeZone(TimeZone.getTimeZone("GMT"));
   SimpleDateFormat df3 = new SimpleDateFormat(_dateTimePattern);

   try {
     d =  df3.parse(NdCalendar.safeFormat(df2,date));
   } catch (ParseException ex) {
   }
   return d;

  }

  /**
   * This method queries the database and returns the total count of records
   * which meet the search criteria specified in the to object. This is used
   * for paging of the search results in the search UI.
   * @param searchCriteria NdAuditLogSearchCriteriaTO object containing the search criteria
   * @return long the total count of logs meeting the search criteria
   */
  @Override
  public long resultsCount(NdAuditLogSearchCriteriaTO searchCriteria) {
    NdIDataSession session = null;
    NdIQuery query = null;
    StringBuffer buffer = new StringBuffer(500);
    List logsList = new ArrayList();
    long logsCount = 0;

    String userName = searchCriteria.getUserName();
    List logTypes = searchCriteria.getLogTypes();
    List logSubTypes = searchCriteria.getLogSubTypes();
    List logStatus = searchCriteria.getLogStatus();
    String repositoryName = searchCriteria.getRepositoryName();
    String projectName = searchCriteria.getProjectName();
    String instanceName = searchCriteria.getInstanceName();
    String searchTerm = searchCriteria.getSearchTerm();

    try {
      session = _sessionFactory.openSession();

      buffer.append("select count(*) ");
      buffer.append(buildCriteriaClause(searchCriteria));

      query = session.createQuery(buffer.toString());

      // Remove all invalid characters
      if (userName.length() > 0) {
        // Replace all single quote with double quotes
        if (userName.indexOf("'") >= 0) {
          userName = userName.replace('\'', '"');
        }

        // If search by userName in a particular project/repository set the
        // parameter without "%" to improve the performance.
        if ((repositoryName.length() > 0) && (projectName.length() > 0)) {
          query.setParameter("userName", userName.toUpperCase());
        }
        else {
          query.setParameter("userName",
                             ('%' + userName.toUpperCase() + '%'));
        }

      }

      if (repositoryName.length() > 0) {
        // Replace backslash with '%' sign
        if (repositoryName.indexOf("\\") >= 0) {
          repositoryName = repositoryName.replace('\\', '%');
        }

        query.setParameter("repositoryName", repositoryName);
      }

      if (projectName.length() > 0) {
        // Replace '/' with '%' sign
        if (projectName.indexOf("/") >= 0) {
          projectName = projectName.replace('/', '%');
        }

        // Add '%' as a prefix and suffix of the entered project name
        // so as to search for all the like projects.
        query.setParameter("projectName",
                           '%' + projectName.toUpperCase() + '%');
      }

      if (instanceName.length() > 0) {
        query.setParameter("instanceName", '%' + instanceName.toUpperCase() + '%');
      }

      // Set the log types in the query
      if (logTypes.size() > 0) {
        query.setParameterList("typeIds", logTypes);
      }

      // Set the log sub types in the query
      if (logSubTypes.size() > 0) {
        query.setParameterList("subTypeIds", logSubTypes);
      }

      // Set the log status in the query
      if (logStatus.size() > 0) {
        query.setParameterList("status", logStatus);
      }

      // If search from date is specified set corresponding parameter
      if (searchCriteria.getFromDate().length() > 0) {
        query.setParameter("fromDate",
                           parseDateString(searchCriteria.getFromDate() +
                                           " 00:00:00"));
      }

      // If search to date is specified set corresponding parameter
      if (searchCriteria.getToDate().length() > 0) {
        query.setParameter("toDate",
                           parseDateString(searchCriteria.getToDate() +
                                           " 23:59:59"));
      }

      if (searchTerm.length() > 0) {

        // Replace all single quote with double quotes
        if (searchTerm.indexOf("'") >= 0) {
          searchTerm = searchTerm.replace('\'', '"');
        }

        query.setParameter("searchTerm", "%" + searchTerm.toUpperCase() + "%");

        // We need a integer search which is accepted by the query. For that
        // we try to parse to the searchTerm and set invalid one with O value so
        // that the corresponding integer term in the OR query fails.
        try {
          long st = Long.parseLong(searchTerm);
          query.setParameter("searchTermInt", st);
        }
        catch (NumberFormatException nfe) {
          long st = 0;
          query.setParameter("searchTermInt", st);
        }
      }

      query.setCacheable(true);
      logsList = query.list();

      if (logsList.size() > 0) {
        // Count queries return a single Long row; an empty result leaves the count at 0.
        logsCount = ((Long) logsList.get(0)).longValue();
      }
    }
    finally {
      session.close();
    }

    return logsCount;
  }

/**
   * This method builds the from and where clauses of the search query to be
   * used either in querying paged results or calculating the total result count.
   * @param searchCriteria NdAuditLogSearchCriteriaTO object containing the search criteria
   * @return StringBuffer containg the from and where clauses of the search string
   */
  private StringBuffer buildCriteriaClause(NdAuditLogSearchCriteriaTO searchCriteria) {
    StringBuffer buffer = new StringBuffer(500);
    String fromDate = searchCriteria.getFromDate();
    String toDate = searchCriteria.getToDate();
    String userName = searchCriteria.getUserName();
    List logTypes = searchCriteria.getLogTypes();
    List logSubTypes = searchCriteria.getLogSubTypes();
    List logStatus = searchCriteria.getLogStatus();
    String searchTerm = searchCriteria.getSearchTerm();
    String repositoryName = searchCriteria.getRepositoryName();
    String projectName = searchCriteria.getProjectName();
    String instanceName = searchCriteria.getInstanceName();

    // The attribute join is an inner join, so a log with no attribute rows is never returned or
    // counted, and a log with several attributes gives one row each.
    buffer.append("from NdAuditLog as log, NdAuditLogType as type, NdAuditLogSubType as subType, "+
                  "NdAuditLogAttribute as attribute, NdAuditLogSession as session  ");
    buffer.append("where log.auditLogId = attribute.auditLogId and type.auditLogTypeId = log.auditLogTypeId " +
                  "and log.auditLogSubTypeId = subType.auditLogSubTypeId and session.auditLogSessionId = " +
                  "log.auditLogSession.auditLogSessionId ");

    // The date clauses test length, as the binding code does; a null date throws here, and an
    // empty one adds no clause and sets no parameter.
    if (fromDate.length() > 0) {
      buffer.append("and log.auditLogTime >= :fromDate ");
    }

    if (toDate.length() > 0) {
      buffer.append("and log.auditLogTime <= :toDate ");
    }

    if (logTypes.size() > 0) {
      buffer.append("and log.auditLogTypeId in (:typeIds) ");
    }

    if (logSubTypes.size() > 0) {
      buffer.append("and log.auditLogSubTypeId in (:subTypeIds) ");
    }

    if (logStatus.size() > 0) {
      // Status is compared in upper case, so the status values passed in must already be upper
      // case to match.
      buffer.append("and UPPER(log.auditLogStatus) in (:status) ");
    }

    if (userName.length() > 0) {
      // If search by userName in a particular project/repository set the
      // search criteria without "like" to improve the performance.
      if ((repositoryName.length() > 0) && (projectName.length() > 0)) {
        buffer.append(
            "and UPPER(session.auditLogSessionUserId) = :userName ");
      }
      else {
        buffer.append(
            "and UPPER(session.auditLogSessionUserId) like :userName ");
      }
    }

    if (repositoryName.length() > 0) {
      buffer.append("and log.auditLogRepository like :repositoryName ");
    }

    if (projectName.length() > 0) {
      // Project name matches the log's project or either attribute value, so a rename shows up
      // under its old and new names.
      buffer.append("and (UPPER(log.auditLogProjectName) like :projectName or UPPER(attribute.auditLogAttributeOldValue) like :projectName ");
      buffer.append("or UPPER(attribute.auditLogAttributeCurrentValue) like :projectName ) ");
    }

    if (instanceName.length() > 0) {
      buffer.append("and (UPPER(log.auditLogInstancePath) like :instanceName or UPPER(attribute.auditLogAttributeOldValue) like :instanceName ");
      buffer.append("or UPPER(attribute.auditLogAttributeCurrentValue) like :instanceName ) ");
    }

    if (searchTerm.length() > 0) {
      buffer.append("and (UPPER(type.auditLogTypeName) like :searchTerm ");
      buffer.append("or UPPER(subType.auditLogSubTypeName) like :searchTerm ");
      buffer.append("or UPPER(session.auditLogSessionUserId) like :searchTerm ");
      buffer.append("or UPPER(attribute.auditLogAttributeName) like :searchTerm ");
      buffer.append("or UPPER(attribute.auditLogAttributeOldValue) like :searchTerm ");
      buffer.append("or UPPER(attribute.auditLogAttributeCurrentValue) like :searchTerm ");
      buffer.append("or UPPER(session.auditLogSessionIpAddress) like :searchTerm ");
      // The id is compared with the number bound as searchTermInt; the other branches use the
      // string pattern.
      buffer.append("or (log.auditLogId = :searchTermInt) ");
      buffer.append("or UPPER(log.auditLogStatus) like :searchTerm ) ");
    }

    return buffer;
  }

    /**
     * This method returns the list of active log types stored in the
     * database, ordered by name.
     * @return List of the available log types
     */
  @Override
  public List getLogTypes() {
    NdIDataSession session = null;
    NdIQuery query = null;
    List logTypeList = null;

    try {
      session = _sessionFactory.openSession();
      // Get only active types, which have the state '1'.
      String qryStgFinal =
          " from NdAuditLogType as auditLogType where auditLogType.auditLogTypeState = '1' order by UPPER(auditLogType.auditLogTypeName)";

      logTypeList = session.createQuery(qryStgFinal).list();
    }
    finally {
      session.close();
    }

    return logTypeList;
  }

    /**
     * Returns the list of Sub Types for the specified Type IDs.
     * @param logTypeIds contains the Type IDs of the audit log type
     * @return List of possible Sub Types for the set logTypeIds
     */
  @Override
  public List getLogSubTypes(List logTypeIds) {
    NdIDataSession session = null;
    NdIQuery query = null;
    List logSubTypeList = null;

    StringBuffer buffer = new StringBuffer(500);

    try {
      session = _sessionFactory.openSession();

      buffer.append("select auditLogSubType.auditLogSubTypeName, auditLogSubType.auditLogSubTypeId from NdAuditLogSubType as auditLogSubType ");

      // An empty type list adds no filter and returns the subtypes of every type.
      if (logTypeIds.size() > 0) {
        buffer.append(
            "where auditLogSubType.auditLogType.auditLogTypeId in (:" +
            "logTypeIds) ");
      }

      buffer.append("order by UPPER(auditLogSubType.auditLogSubTypeName)");
      query = session.createQuery(buffer.toString());

      if (logTypeIds.size() > 0) {
        query.setParameterList("logTypeIds", logTypeIds);
      }

      query.setCacheable(true);
      logSubTypeList = query.list();
    }
    finally {
      session.close();
    }

    return logSubTypeList;
  }

  /** Get the release details from the release action and details tables
   * based on the release action specific audit log entry.
   * @param auditLogId String
   * @return List
   */
  @Override
  public List getReleaseDetails(String auditLogId) {
    NdIDataSession session = null;
    StringBuffer buffer = new StringBuffer(500);
    StringBuffer buffer1 = new StringBuffer(500);
    List releaseDetailsList = new ArrayList();

    try {
      session = _sessionFactory.openSession();


    // Only audit logs of subtype id 3 join to release details in the first query.
    String auditLogSubTypeId = "3";
    StringBuffer buffer2 = new StringBuffer(500);
    // build the path exression to match for exclusion in the following query
    String pathExpression = " concat(releaseDetails.entityPath , '_' , releaseDetails.versionId , '_' , releaseAction.srcProjectId) ";
    buffer2.append(" from NdReleaseAction as releaseAction, NdReleaseDetails as releaseDetails, NdRmaDBProject as rmaProj, " +
                   "NdAuditLog as auditLog, NdAuditLogSession as session");
    buffer2.append(" where releaseAction.auditLogId=:auditLogId and auditLog.auditLogSubTypeId=:auditLogSubTypeId and releaseAction.releaseActionId=releaseDetails.releaseActionId");
    buffer2.append(" and releaseAction.srcProjectId=rmaProj.rmaProjectId and auditLog.auditLogInstancePath=releaseDetails.entityPath and auditLog.auditLogInstanceVersionId=releaseDetails.versionId");
    buffer2.append(" and auditLog.auditLogSession.auditLogSessionId=session.auditLogSessionId");


      buffer.append(" select distinct releaseDetails.entityPath, releaseDetails.entityType, releaseDetails.displayName, " +
                    "releaseDetails.versionId, releaseDetails.guid, auditLog.auditLogInstanceComments, session.auditLogSessionUserId, auditLog.auditLogTime");
      buffer.append(buffer2.toString());

      NdIQuery query = session.createQuery(buffer.toString());
      // A non-numeric auditLogId throws NumberFormatException.
      query.setParameter("auditLogId", new Long(auditLogId));
      query.setParameter("auditLogSubTypeId", new Long(auditLogSubTypeId));
      query.setCacheable(true);



      releaseDetailsList.addAll(query.list());


      // in the cases where the entities being released are not related to
      // auditlog entries we need to execute the following query also

            buffer1.append(" select distinct releaseDetails.entityPath, releaseDetails.entityType, releaseDetails.displayName, ");
      // Empty values fill the comment, user and time columns so rows from both queries have the
      // same eight columns.
      buffer1.append("releaseDetails.versionId, releaseDetails.guid, '','' ,'' ");

      buffer1.append(" from NdReleaseAction as releaseAction, NdReleaseDetails as releaseDetails");
      buffer1.append(" where releaseAction.auditLogId=:auditLogId and releaseAction.releaseActionId=releaseDetails.releaseActionId and");
      buffer1.append(pathExpression);
      buffer1.append(" not in (select distinct");
      buffer1.append(pathExpression);
      buffer1.append(buffer2.toString());
      buffer1.append(" )");


    NdIQuery query1 = session.createQuery(buffer1.toString());
      query1.setParameter("auditLogId", new Long(auditLogId));
      query1.setParameter("auditLogSubTypeId", new Long(auditLogSubTypeId));
      query1.setCacheable(true);
      releaseDetailsList.addAll(query1.list());

    }
    finally {
      session.close();
    }
    return releaseDetailsList;
  }

    @Override
    public List getReleaseInfo(String auditLogId, String actionType) {
    NdIDataSession session = null;
    StringBuffer buffer = new StringBuffer(500);
	  List relInfo = null;


    try {
      session = _sessionFactory.openSession();

	  // Publish actions also select the target project and publish type; other actions select the
	  // unique id and only the source project.
	  if(actionType.equalsIgnoreCase("PUBLISH")) {
	  	 buffer.append("select user.userName, releaseAction.releaseType, releaseAction.releaseLabel, releaseAction.publishType, rmaSrcProj.projectLocation, " +
		 				"rmaSrcProj.repositoryLocation ,rmaTargetProj.projectLocation, rmaTargetProj.repositoryLocation, " +
						"releaseAction.releaseState, releaseAction.endTime, releaseAction.comments, " +
						"releaseAction.advisorVersion, releaseAction.javaVersion from " +
						"NdReleaseAction as releaseAction, NdRmaDBProject as rmaSrcProj, NdRmaDBProject as rmaTargetProj, " +
						"NdSecrtyUser as user ");
		buffer.append(" where releaseAction.auditLogId =:auditLogId  and releaseAction.userId=user.userPartyId" +
								" and releaseAction.srcProjectId=rmaSrcProj.rmaProjectId and " +
								" releaseAction.targetProjectId=rmaTargetProj.rmaProjectId ");

	  } else {
	  	 buffer.append("select user.userName, releaseAction.releaseType, releaseAction.releaseLabel, " +
		 				"releaseAction.adbUniqueId, rmaSrcProj.projectLocation, rmaSrcProj.repositoryLocation, " +
						"releaseAction.releaseState, releaseAction.endTime, releaseAction.comments, " +
						"releaseAction.advisorVersion, releaseAction.javaVersion from " +
						"NdReleaseAction as releaseAction, NdRmaDBProject as rmaSrcProj, NdRmaDBProject as rmaTargetProj, " + "NdSecrtyUser as user ");
		buffer.append(" where releaseAction.auditLogId =:auditLogId  and releaseAction.userId=user.userPartyId" +
								" and releaseAction.srcProjectId=rmaSrcProj.rmaProjectId  ");
	  }


      NdIQuery query = session.createQuery(buffer.toString());
      // Only the first matching row is returned.
      query.setMaxResults(1);
      query.setParameter("auditLogId", new Long(auditLogId));
	  relInfo = query.list();
    }
    finally {
      session.close();
    }

    return relInfo;
  }

    /**
     * This is used to get the user id and comments used during the
     * check in of the instance.
     * @param repositoryPath Path to the repository in which the instance resides
     * @param projectPath Path to the project to which the instance belongs
     * @param instancePath Path to the instance
     * @param versionId Version Id of the instance
     * @return List containing the fields 'checked in by' and 'comments of the instance'
     */
  public List getInstanceCheckInInfo(String repositoryPath, String projectPath, String instancePath, String versionId) {
    NdIDataSession session = null;
    StringBuffer buffer = new StringBuffer(500);
    List checkinInfo = null;

    try {
      session = _sessionFactory.openSession();

      buffer.append("select session.auditLogSessionUserId, log.auditLogInstanceComments, log.auditLogTime from NdAuditLog as log, NdAuditLogSession as session ");
      buffer.append("where log.auditLogInstancePath=:instancePath and log.auditLogInstanceVersionId=:versionId and log.auditLogRepository=:repositoryPath and log.auditLogProjectName=:projectPath and log.auditLogSessionId=session.auditLogSessionId");

      NdIQuery query = session.createQuery(buffer.toString());
      // Only the first matching check-in row is returned; with no order by clause, which row comes
      // first when several match is not fixed.
      query.setMaxResults(1);
      query.setParameter("repositoryPath", repositoryPath);
      query.setParameter("projectPath", projectPath);
      query.setParameter("instancePath", instancePath);
      query.setParameter("versionId", versionId);
      checkinInfo = query.list();
    }
    finally {
      session.close();
    }

    return checkinInfo;
  }

}
