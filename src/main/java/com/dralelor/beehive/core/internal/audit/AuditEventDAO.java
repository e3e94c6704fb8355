/*
 * Reads audit events from the AUDITEVENT table through the JDBCQueryMgr inherited from AuditDAO.
 * It offers two kinds of lookup. One finds the events of an audited object by turning each of its
 * audit paths into a parenthesised alternative of an OR where clause. The other lists history
 * events within an event ID range, with optional filters and a row limit. Both kinds build their
 * SQL and parameter list and then run through a shared base-class method, which executes the
 * query, logs failures and maps each row to an AuditEvent. Detail JSON is fetched separately as a
 * BLOB and passed through decompressDetails.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditEvent;
import com.dralelor.beehive.core.capi.audit.AuditMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.ORMObject;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.sql.BLOB;

import org.apache.commons.lang3.StringUtils;

/**
 * The AuditEventDAO handles database access for audit events.
 */
class AuditEventDAO extends AuditDAO
{
    
    /**
     * The same list instance is returned to every caller whose object has no audit paths.
     */
    private static final List<AuditEvent> EMPTY_EVENT_LIST = new ArrayList<AuditEvent>();
  
  /**
   * Both helpers are inner classes so that their shared query method can reach getJDBCQueryMgr of
   * the enclosing DAO.
   */
  private final AuditEventsByAuditedObjectQuery eventsByAuditedObjectQuery = new AuditEventsByAuditedObjectQuery();
  private final AuditEventsForHistoryQuery      eventsForHistoryQuery = new AuditEventsForHistoryQuery();

  /**
   * Passes null as the class argument, which ends up in AuditPath.createDetailsQueryPath when the
   * detail path parameter is built.
   */
  List<AuditEvent> getAuditEvents(ORMObject auditedObject)
  {
    return getAuditEvents(auditedObject, null);
  }

  List<AuditEvent> getAuditEvents(ORMObject auditedObject, Class<?> auditedObjectsClass)
  {
    return eventsByAuditedObjectQuery.getAuditEvents(auditedObject, auditedObjectsClass);
  }

  /**
   * The history query throws a RuntimeException unless startID and endID are both set with startID
   * <= endID. Unless the two IDs are equal, or the limit is exactly 2, it also throws when
   * objectID is blank or auditObjectType is null.
   */
  List<AuditEvent> getAuditHistoryEvents(Integer auditNamespaceType, String namespaceID, Integer auditObjectType, String objectID, Integer auditAction, String userID, Integer startID, Integer endID, Integer limit)
  {
    return eventsForHistoryQuery.getAuditEvents(auditNamespaceType, namespaceID, auditObjectType, objectID, auditAction, userID, startID, endID, limit);
  }

  /**
   * Returns null when no row matches, when the DETAILS column is null, or when the query or
   * decompression fails.
   */
  String getDetailJSONByEventID(int eventID)
  {
    String details = null;

    try
    {
      JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(STMT_GET_EVENT_DETAILS_BY_EVENTID, new Object[]{eventID});
      if (row != null)
      {
        // The cast requires the driver to hand back an oracle.sql.BLOB for this column. Its binary
        // stream may hold either gzip-compressed or plain bytes, and decompressDetails handles
        // both.
        BLOB blob = (BLOB) row.getObject(DatabaseCols.DETAILS);

        if (blob != null)
        {
          details = decompressDetails(blob.getBinaryStream());
        }
      }
    }
    catch (QueryException e)
    {
      // Query and SQL failures are both logged at WARN level and leave details null, so they never
      // reach the caller.
      Logger.log(LogScope.WARN, "auditing", this, "ISH-CORE-3610", e, "event id", eventID);
    }
    catch (SQLException e)
    {
      Logger.log(LogScope.WARN, "auditing", this, "ISH-CORE-3610", e, "event id", eventID);
    }

    return details;
  }


  /*
   * Encapsulates the mapping between JDBCRow value collections and AuditEvent Value Objects with the  
   * creation of the JDBCRow collection through a query.
   * 
   * One can further test the mapping by relying on the mapfunction.
   */
  abstract class AuditEventsQuery
  {
    /**
     * Substituted for a null DETAILPATH through COALESCE in the where clause. This lets a LIKE
     * parameter equal to this placeholder match exactly the events that have no detail path.
     */
    protected final static String NULL_STRING_PLACEHOLDER = "-1";
    /**
     * MessageFormat replaces {0} with a where clause whose values are all bound as ? parameters.
     * Results are ordered newest first by EVENTTIME.
     */
    protected final String QUERY_PATTERN = "SELECT EVENTID," +
                                                   "USERID," +
                                                   "ACTION," +
                                                   "NAMESPACETYPE,"+
                                                   "NAMESPACEID,"+
                                                   "OBJECTTYPE,"+
                                                   "OBJECTID," +
                                                   "DETAILPATH," +
                                                   "EVENTTIME "+
                                            "FROM AUDITEVENT WHERE {0} ORDER BY EVENTTIME DESC";

    /**
     * On QueryException the error is logged and rows stays null, so mapRows yields an empty list
     * instead of propagating the failure.
     */
    protected List<AuditEvent> getAuditEvents(String statement, Object[] parameters)
    {
      Collection<JDBCRow> rows = null;

      try
      {
        Logger.log(LogScope.DEBUG, "auditing", "ISH-CORE-3608", statement, StringUtils.join(parameters,",") );
        rows = getJDBCQueryMgr().executePrefetchedQuery(statement, parameters);
      }
      catch (QueryException queryException)
      {
        Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3609", queryException, statement, StringUtils.join(parameters,","));
      }

      return mapRows(rows);
    }

    
    /**
     * Counts rows from 1 so that the position of a row that fails to map can be logged. Such rows
     * are skipped, so the result may be shorter than the row count.
     */
    private List<AuditEvent> mapRows(Collection<JDBCRow> rows)
    {
      List<AuditEvent> result = new ArrayList<AuditEvent>();
      
      if ((rows != null) && (rows.size() != 0))
      {
        int count = 0;
        for (JDBCRow record : rows)
        {
          count++;

          try
          {
            result.add( mapRow(record));
          }
          catch (RuntimeException rtException)
          {
            Logger.log(LogScope.WARN, "auditing", this, "ISH-CORE-3606", rtException, count);
          }
        }
      }
      return result;
    }

    
    /**
     * Null NAMESPACETYPE or OBJECTTYPE values become 0. EVENTID and ACTION are unboxed with
     * intValue() directly, so a null in either throws NullPointerException, and mapRows catches
     * that and drops the row.
     */
    private AuditEvent mapRow(JDBCRow record)
    {
      BigDecimal id = (BigDecimal)record.getObject(DatabaseCols.EVENT_ID);
      String userID = (String)record.getObject(DatabaseCols.USER_ID);
      BigDecimal action = (BigDecimal)record.getObject(DatabaseCols.ACTION);
      Date timeStamp = (Date)record.getObject(DatabaseCols.EVENT_TIME);
      String namespaceAuditID = (String)record.getObject(DatabaseCols.NAMESPACE_ID);
      BigDecimal column = (BigDecimal)record.getObject(DatabaseCols.NAMESPACE_TYPE);
      int namespaceTypeID = (column == null) ? 0 : column.intValue();
      column = (BigDecimal)record.getObject(DatabaseCols.OBJECT_TYPE);
      int objectTypeID = (column == null) ? 0 : column.intValue();
      String abjectID = (String)record.getObject(DatabaseCols.OBJECT_ID);
      String detailPath = (String)record.getObject(DatabaseCols.DETAIL_PATH);
      AuditEvent auditEvent = new AuditEvent(id.intValue(),
                                             userID,
                                             action.intValue(),
                                             namespaceTypeID, 
                                             namespaceAuditID,
                                             objectTypeID, 
                                             abjectID,
                                             detailPath,
                                             timeStamp);
      return auditEvent;  
    } 
  }
  
  
  /*
   * Query whose statement is built once from a fixed SQL 'where' clause.
   */
  abstract class SimpleAuditEventsQuery extends AuditEventsQuery
  {
    private final String statement;
    
    /**
     * The statement is formatted once, here, and reused for every call; only the parameters differ
     * between executions.
     */
    protected SimpleAuditEventsQuery(String sqlWhere)
    {
      super();
      
      statement = MessageFormat.format(QUERY_PATTERN, sqlWhere);
    }
    
    protected List<AuditEvent> getAuditEvents(Object[] parameters)
    {
      return getAuditEvents(statement, parameters);
    }
  }

  

  /**
   * Builds one parenthesised alternative per audit path of the object, joined with OR, so that
   * events recorded under any of the object's paths are returned together.
   */
  private class AuditEventsByAuditedObjectQuery extends AuditEventsQuery
  {
    /**
     * Used for paths longer than one element: it matches the owning object from path index 1 and
     * then filters by a detail path prefix through LIKE.
     */
    private final static String PATH_SQL_WHERE =  "NAMESPACETYPE=? AND NAMESPACEID=? " +
                                                      "AND OBJECTTYPE=? AND OBJECTID=? " +
                                                      "AND COALESCE(DETAILPATH, '"+NULL_STRING_PLACEHOLDER+"') LIKE ?";
    
    // creating an SQL statement without the detail path LIKE follows from iterating over the audit path and creating a SQL 
    // 'where' construct containing only the requested elements and all elements of the preceding auditable object. Audit events
    // on the latter are fully qualified without the need for the LIKE construct . 
    private final static String PATH_SQL_WHERE_TL =  "NAMESPACETYPE=? AND NAMESPACEID=?  " + 
                                                             "AND OBJECTTYPE=? AND OBJECTID=?";
    
    // creating an SQL statement without the detail path LIKE and object ID  follows from iterating over the audit path and creating a SQL 
    // 'where' construct containing only the requested elements and all elements of the preceding auditable object. Audit events
    // on the latter are fully qualified without the need for the LIKE construct . 
    // while all audit events related to an object type by specifying a wildcard
    private final static String PATH_SQL_WHERE_TL_TYPE =  "NAMESPACETYPE=? AND NAMESPACEID=?  "+ 
                                                               "AND OBJECTTYPE=?";
    
    
    protected List<AuditEvent> getAuditEvents(ORMObject auditedObject, Class<?> auditedObjectsClass)
    {
      // Always passes false, so every alternative is tied to a specific object ID.
      return getAuditEvents(auditedObject, auditedObjectsClass, false);
    }
    
    
    private List<AuditEvent> getAuditEvents(ORMObject auditedObject, Class<?> auditedObjectsClass, boolean allForDetailType)
    {
      if (auditedObject == null)
      {
        // A null object is rejected before getAuditPaths is called on it.
        throw new IllegalArgumentException("Audit object type must not be null");
      }

      
      List<AuditPath> auditPaths = auditedObject.getAuditPaths();
      if (auditPaths.isEmpty() == false)
      {
        AuditMgr auditMgr = (AuditMgr)NamingMgr.getInstance().lookupManager("AuditMgr");
        
        StringBuilder objectPathClause = new StringBuilder();
        List<Object> parameters = new ArrayList<Object>();

        boolean addOr = false;
        for (AuditPath auditPath : auditPaths)
        {
          // A path of length one refers directly to a top-level object, whose events are fully
          // identified without any detail path condition.
          boolean isTopLevel = (auditPath.length() == 1);
          
          if (addOr)
          {
            // "OR" carries no leading space because the ") " appended for the previous path
            // supplies it. Two paths therefore give " (A) OR (B) ".
            objectPathClause.append("OR");
          }
          objectPathClause.append(" (");
          
          objectPathClause.append((isTopLevel && allForDetailType) ? PATH_SQL_WHERE_TL_TYPE : 
                                  (isTopLevel) ? PATH_SQL_WHERE_TL : 
                                            PATH_SQL_WHERE );
          
          objectPathClause.append(") ");
          // Parameters are added in the same order as the ? placeholders of the chosen clause:
          // namespace type, namespace ID, object type from path index 1, then the optional object
          // ID and detail path.
          parameters.add(auditPath.getNamespaceType());
          parameters.add(auditPath.getNamespaceID());
          parameters.add(auditPath.getType(1));
          
          // The object ID is left out only for a top-level path in type mode, where the clause has
          // no OBJECTID placeholder.
          if (!isTopLevel || !allForDetailType)
          {
            //appending object ID parameter
            parameters.add(auditPath.getAuditID(1));

            if (!isTopLevel)
            {
              // Only paths that are not top level reach this point, and their clause ends in a
              // LIKE placeholder that this value fills.
              String detailPathSql = allForDetailType
                                      ? AuditPath.createDetailsTypeQueryPath(auditPath) 
                                      : AuditPath.createDetailsQueryPath(auditMgr.getClassNameResolver(), auditPath, auditedObjectsClass);
              // A non-blank detail path gets "%" appended for a prefix match, so "X" becomes "X%".
              // A blank result gives "%" in type mode, matching anything. Otherwise it gives the
              // null placeholder, which matches only events without a detail path.
              parameters.add( StringUtils.isNotBlank(detailPathSql) ? detailPathSql+"%" : allForDetailType?"%":NULL_STRING_PLACEHOLDER);
            }
          }

          addOr = true;
        }
        // Formats the combined clause into the base pattern for this call only, since the clause
        // differs for each object.
        return super.getAuditEvents(MessageFormat.format(QUERY_PATTERN, objectPathClause.toString()), parameters.toArray());
      }
      else
      {
        // An object without audit paths gives nothing to query, so the call is logged and returns
        // an empty result.
        Logger.log(LogScope.WARN, "auditing", this, "ISH-CORE-3607", auditedObject );
        return EMPTY_EVENT_LIST;
      }
    }
  }

  
  /**
   * Lists events in an event ID range, newest ID first, narrowed by optional filters and capped by
   * a row limit.
   */
  private class AuditEventsForHistoryQuery extends AuditEventsQuery
  {
    /**
     * Upper bound on the rows returned. It also applies when no limit is given.
     */
    private final Integer MAX_RESULT_EVENTS = 50;

    // the execution plan requests the first rows from the index on event IDs backwards 
    // under the results conditions. The direction is indicated by the index_rs_desc hint.
    private final String STMT_AUDIT_HISTORY_EVENTS = "SELECT * FROM " +
                                                   "(SELECT /*+ FIRST_ROWS({0}) " +
                                                           "INDEX_RS_DESC(AUDITEVENT) */ " +
                                                    "EVENTID, " +
                                                    "USERID, " +
                                                    "ACTION, " +
                                                    "NAMESPACETYPE, " +
                                                    "NAMESPACEID, " +
                                                    "OBJECTTYPE, " +
                                                    "OBJECTID, " +
                                                    "DETAILPATH, " +
                                                    "EVENTTIME " +
                                                  "FROM AUDITEVENT " +
                                                  "WHERE {1}" +
                                                  "ORDER BY EVENTID DESC" +
                                            ") " +
                                       "WHERE ROWNUM<={0}";

    // requests the row with the unique event ID
    private final String STMT_AUDIT_HISTORY_SINGLE_EVENT =    "SELECT " +
                                                             "EVENTID, " +
                                                             "USERID, " +
                                                             "ACTION, " +
                                                             "NAMESPACETYPE, " +
                                                             "NAMESPACEID, " +
                                                             "OBJECTTYPE, " +
                                                             "OBJECTID, " +
                                                             "DETAILPATH, " +
                                                             "EVENTTIME " +
                                                           "FROM AUDITEVENT " +
                                                           "WHERE EVENTID=?";
    
    // requests the rows with the two event IDs and sorts 
    // the resulting list in backward direction.
    private final String STMT_AUDIT_HISTORY_START_END_EVENT =    "SELECT " +
                                                                 "EVENTID, " +
                                                                 "USERID, " +
                                                                 "ACTION, " +
                                                                 "NAMESPACETYPE, " +
                                                                 "NAMESPACEID, " +
                                                                 "OBJECTTYPE, " +
                                                                 "OBJECTID, " +
                                                                 "DETAILPATH, " +
                                                                 "EVENTTIME " +
                                                               "FROM AUDITEVENT " +
                                                               "WHERE EVENTID IN(?,?) ORDER BY EVENTID DESC";

    protected List<AuditEvent> getAuditEvents(Integer auditNamespaceType,
                                              String namespaceID,
                                              Integer auditObjectType,
                                              String objectID,
                                              Integer auditAction,
                                              String userID,
                                              Integer startID,
                                              Integer endID,
                                              Integer limit)
    {
      // createHistoryEventsQueryString fills this list as it appends placeholders, so the order of
      // the parameters always matches the statement it returns.
      List<Object> parameters = new ArrayList<Object>();

      String statement = createHistoryEventsQueryString(parameters, auditNamespaceType, namespaceID, auditObjectType, objectID, auditAction, userID, startID, endID, limit);

      return getAuditEvents(statement, parameters.toArray());
    }

    private String createHistoryEventsQueryString(List<Object> params,
                                                  Integer auditNamespaceType,
                                                  String namespaceID,
                                                  Integer auditObjectType, String objectID,
                                                  Integer auditActionType,
                                                  String userID,
                                                  Integer startID,
                                                  Integer endID,
                                                  Integer limit)
    {
      StringBuilder condition = new StringBuilder(300);

      // A missing bound, or startID greater than endID, throws before any SQL is built.
      if ((startID != null) && (endID != null) && (startID <= endID))
      {
        // Equal bounds, for example 7 and 7, return the single-event statement with one parameter.
        // All other filters and the limit are ignored.
        if (startID.intValue() == endID.intValue()) {

          params.add(startID);
          
          return STMT_AUDIT_HISTORY_SINGLE_EVENT;
        }
        //special case. Results without further conditions are requested directly.
        else if ((limit != null) && (limit == 2)) {
          
          // A limit of exactly 2 fetches just the two boundary events by ID, ignoring the object,
          // action, user and namespace filters.
          params.add(startID);
          params.add(endID);

          return STMT_AUDIT_HISTORY_START_END_EVENT;
        }
        
        // BETWEEN is inclusive, so both boundary events can be part of the result. Every appended
        // fragment ends with a space because the statement template has no space between {1} and
        // ORDER BY.
        condition.append("EVENTID BETWEEN ? AND ? ");

        params.add(startID);
        params.add(endID);

      }
      else {
        throw new RuntimeException("Event ID range missing.");
      }
    
      // The object type and a non-blank object ID are required in this branch; without them a
      // RuntimeException is thrown.
      if (!StringUtils.isBlank(objectID) && (auditObjectType != null)) {
        condition.append("AND OBJECTTYPE=? AND LOWER(OBJECTID)=? ");

        params.add(auditObjectType);
        params.add(objectID);
        
        // A null or zero action adds no filter. A value below 1000 is compared with the ACTION
        // column. A value of 1000 or more, such as 1234, is compared with the four characters of
        // DETAILPATH that start at position 2.
        if ((auditActionType != null) && (auditActionType.intValue() != 0)) {
          
          if (auditActionType.intValue() < 1000) {
            condition.append("AND ACTION=? ");

            params.add(auditActionType);
          }
          else {
            condition.append("AND SUBSTR(DETAILPATH, 2, 4)=? ");

            params.add(auditActionType);
          }
        }
        // Only null skips this filter; an empty userID still adds a condition.
        if (userID != null) {
          condition.append("AND LOWER(USERID)=? ");
          
          params.add(userID);
        }
        // The namespace filter needs a non-blank namespaceID, but auditNamespaceType is bound even
        // if it is null.
        if (!StringUtils.isBlank(namespaceID) && (namespaceID != null)) {
          condition.append("AND NAMESPACETYPE=? AND NAMESPACEID=? ");
          
          params.add(auditNamespaceType);
          params.add(namespaceID);
        }
  
        // limit the result set to the amount that was requested
        Integer stopCondition = (limit != null) && (limit <= MAX_RESULT_EVENTS) ? limit : MAX_RESULT_EVENTS;
        // A null limit or one above 50 becomes 50. A limit of 10 yields FIRST_ROWS(10) and
        // ROWNUM<=10, while 80 yields 50. Keeping the value at 50 or less also means MessageFormat
        // never inserts grouping separators into the number.
        return MessageFormat.format(STMT_AUDIT_HISTORY_EVENTS, stopCondition, condition);
      }
      else {
        // Reached when the object type or object ID is missing while the request was not one of
        // the two ID-only cases above.
        throw new RuntimeException("Audit object missing.");
      }
    }
  }

  
  /**
   * Internal class with database column names. These are referenced both in order to
   * create the query and in order to retrieve the result values.
   */
  private static class DatabaseCols
  {
    private static final String EVENT_ID = "EVENTID";
    private static final String USER_ID = "USERID";
    private static final String ACTION = "ACTION";
    private static final String NAMESPACE_TYPE = "NAMESPACETYPE";
    private static final String NAMESPACE_ID = "NAMESPACEID";
    private static final String OBJECT_TYPE = "OBJECTTYPE";
    private static final String OBJECT_ID = "OBJECTID";
    private static final String DETAIL_PATH = "DETAILPATH";
    private static final String EVENT_TIME = "EVENTTIME";
    /**
     * Read only by the detail statement below and never selected by the event list queries, so
     * mapped events carry no detail JSON.
     */
    private static final String DETAILS = "DETAILS";
  }

  /**
   * Uses the column constants so that the name used in the query matches the one used when reading
   * the row.
   */
  private static final String STMT_GET_EVENT_DETAILS_BY_EVENTID = "SELECT " + DatabaseCols.DETAILS + " FROM AUDITEVENT WHERE " + DatabaseCols.EVENT_ID + "=?";
}
