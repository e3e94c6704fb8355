package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditHistoryEntry;
import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.ORMObject;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

/**
 * The audit history persistence management. Returns the audit history for
 * specified objects, users or search criteria.
 */
class AuditHistoryDAO extends AuditDAO {

    /**
     * Upper bound on rows returned by every history query; a null or negative maxRows falls back
     * to it and larger values are capped to it.
     */
    private static final Integer MAX_RESULT_HISTORY = 100;
    /**
     * Oracle optimizer hint added to the detailed query only when at least one selective criterion
     * is present.
     */
    private static final String INDEX_HINT = "INDEX(AUDITHISTORY) ";
    /**
     * Placeholders: {0} FIRST_ROWS count, {1} optional index hint, {2} WHERE clause with trailing
     * space, {3} ROWNUM bound. ROWNUM is applied outside the ordered subquery so the newest rows
     * are kept.
     */
    private static final String STMT_AUDIT_DETAILED_HISTORY = "SELECT * FROM (" +
            "SELECT /*+ FIRST_ROWS({0}) {1}*/ EVENTS, NAMESPACETYPE, NAMESPACEID, OBJECTTYPE, OBJECTID, DETAILTYPE, USERID, LASTMODIFIEDTIME, LASTMODIFIEDDAY, STARTEVENTID, ENDEVENTID FROM AUDITHISTORY {2}" +
            "ORDER BY LASTMODIFIEDTIME DESC) " +
            "WHERE ROWNUM<{3}";
    /**
     * Placeholders: {0} FIRST_ROWS count, {1} WHERE clause with trailing space, {2} ROWNUM bound.
     * Rows are summed per namespace, object, user and day, so one entry stands for all events of
     * that group.
     */
    private static final String STMT_AUDIT_AGGREGATED_HISTORY = "SELECT * FROM (" +
            "SELECT /*+ FIRST_ROWS({0}) INDEX(AUDITHISTORY) */ SUM(EVENTS) EVENTS, NAMESPACETYPE, NAMESPACEID, OBJECTTYPE, OBJECTID, USERID, MIN(LASTMODIFIEDTIME) LASTMODIFIEDTIME, LASTMODIFIEDDAY, MIN(STARTEVENTID) STARTEVENTID, MAX(ENDEVENTID) ENDEVENTID FROM AUDITHISTORY {1}" +
            "GROUP BY (NAMESPACETYPE,NAMESPACEID), (OBJECTTYPE, OBJECTID), USERID, LASTMODIFIEDDAY ORDER BY LASTMODIFIEDTIME DESC) " +
            "WHERE ROWNUM<{2}";

    /**
     * Returns aggregated audit history data for the specified objects which
     * include audit object id, object type and namespace id and object ids.
     *
     * @param results the result set of aggregated audit entries, may not be null
     * @param objects the record object collection. may not be null
     * @param namespace the namespace context object
     * @param from the start date used for audit history usually a specified
     *            start date
     * @param to the end date till audit entries usually now.
     * @param maxRows the maximum number of entries - currently to limit the
     *            database load.
     * @return true if more entries with the specified constraints exist than
     *          indicated by maxRows parameter
     */
    boolean getAuditHistory(List<AuditHistoryEntry> results, Collection<ORMObject> objects, ORMObject namespace, Date from, Date to,
            Integer maxRows) {
        // Clamp the limit: null or -1 gives 100, 5 gives 5, 500 gives 100. Zero is kept, so
        // maxRows 0 still fetches one probe row.
        int max = maxRows == null || maxRows < 0 ? MAX_RESULT_HISTORY : Math.min(MAX_RESULT_HISTORY, maxRows);

        // Filled by the query builder in the same order as the placeholders it appends.
        List<Object> params = new ArrayList<>();

        // create query and params
        String query = createHistoryQueryString(params, objects, namespace, from, to, ++max);

        // Duration is logged in the finally block, so it is recorded even when the result check
        // throws.
        long startQuery = System.currentTimeMillis();
        try {
            executeQuery(results, query, params);
            // One row more than requested is fetched; getting exactly that many means more data
            // exists. Example: maxRows 10 makes max 11, and 11 rows yield 10 results and true.
            if (results.size() != max) {
                return false;
            } else {
                // Drops the extra probe row so callers never see more than the requested count.
                results.remove(max - 1);
                return true;
            }
        } finally {
            Logger.log(LogScope.DEBUG, "auditing", this, "ISH-CORE-3613", System.currentTimeMillis() - startQuery);
        }
    }

    /**
     * Builds the SQL query using given object collection, namespace and dates.
     *
     * @param params - empty collection of params used inside query. Do not add manually objectType and objectID as they are obtained from these!
     * @param objects - collection of audited objects which typical contains all top level objects (projects, pages, workspaces..)
     * @param namespace optional namespace context object. Can be null!
     * @param from - date range
     * @param to - date range
     * @param maxRows maximum number of expected rows
     * @return the SQL query string
     */
    private String createHistoryQueryString(List<Object> params, Collection<ORMObject> objects, ORMObject namespace, Date from, Date to,
            int maxRows) {

        // An empty collection would leave no object condition and no way to scope the query.
        if (objects == null || objects.size() == 0) {
            throw new IllegalArgumentException("Audit object missing.");
        }

        // collect the audit paths into a set to drop duplicates
        Collection<AuditPath> auditPaths = new HashSet<>();
        for (ORMObject object : objects) {
            // Looked up by simple class name; only top-level types contribute a condition.
            AuditObjectType objType = AuditObjectType.getByClassName(object.getClass().getSimpleName());
            List<AuditPath> objectsPaths = object.getAuditPaths();
            // Objects without paths or of a non top-level type are skipped with a warning instead
            // of failing the whole query.
            if (objectsPaths == null || !objType.isTopLevelObject()) {
                Logger.log(LogScope.WARN, "auditing", this, "Ignoring object '" + object.getAuditID()
                        + "' while creating history query.");
                continue;              
            }
            
            // Duplicate paths collapse in the set, so each object condition is added once.
            auditPaths.add(objectsPaths.get(0)); // only the first path is used for top level objects
        }

        // where clause
        StringBuilder where = new StringBuilder(300);
        // If every object was skipped, no object condition is written and the clause may start
        // with AND.
        if (auditPaths.size() > 0) {
            where.append("(");

            for (AuditPath path : auditPaths) {
                where.append("(OBJECTTYPE=? AND OBJECTID=?) OR ");
                // Each path adds one type and one lower-cased id, matching the two placeholders
                // per OR term.
                params.add(path.getType(1));
                params.add(path.getAuditID(1).toLowerCase());
            }
            where = new StringBuilder(where.substring(0, where.length() - 4));
            where.append(") ");
        }
        // Namespace is optional; only its first audit path gives the namespace type and id.
        if (namespace != null) {
            List<AuditPath> paths = namespace.getAuditPaths();
            if (!paths.isEmpty()) {
                where.append(" AND NAMESPACETYPE=? AND NAMESPACEID=?");
                params.add(paths.get(0).getNamespaceType());
                params.add(paths.get(0).getNamespaceID());
            }
        }
        
        // Dates are passed as GMT strings and converted in SQL with the matching format, so both
        // bounds are inclusive.
        if (from != null) {
            where.append(" AND LASTMODIFIEDTIME>=").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(from));
        }
        if (to != null) {
            where.append(" AND LASTMODIFIEDTIME<=").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(to));
        }

        // Only reached when all objects were skipped and no namespace or dates were given.
        if (where.length() == 0) {
            throw new RuntimeException("Query condition missing.");
        }

        // The WHERE clause ends with a space before GROUP BY. The ROWNUM bound is maxRows + 1
        // because the filter is strict "<". Example: maxRows 11 gives ROWNUM<12, returning at most
        // 11 rows.
        return MessageFormat.format(STMT_AUDIT_AGGREGATED_HISTORY, maxRows, where.insert(0, "WHERE ").append(" "), ++maxRows);
    }

    /**
     * Returns aggregated audit history data for the specified user.
     * @param results the list to receive the history entries.
     * @param userID the user id in the history entries.
     * @param from the start time.
     * @param to the end time.
     * @param maxRows the maximum number of rows to return.
     * @return true if more entries exist than indicated by maxRows param.     
     */
    public boolean getAuditHistory(List<AuditHistoryEntry> results, String userID, Date from, Date to, Integer maxRows) {
        // Same clamping and probe-row scheme as the object-based variant.
        int max = maxRows == null || maxRows < 0 ? MAX_RESULT_HISTORY : Math.min(MAX_RESULT_HISTORY, maxRows);

        List<Object> params = new ArrayList<>();

        // create query and params
        String query = createHistoryQueryString(params, userID, from, to, ++max);

        long startQuery = System.currentTimeMillis();
        try {
            executeQuery(results, query, params);

            // Exactly max rows means at least one more entry exists; the probe row is removed.
            if (results.size() != max) {
                return false;
            } else {
                results.remove(max - 1);
                return true;
            }
        } finally {
            Logger.log(LogScope.DEBUG, "auditing", this, "ISH-CORE-3613", System.currentTimeMillis() - startQuery);
        }
    }

    /**
     * Builds an aggregated query restricted to one user, including that user's job entries.
     */
    private String createHistoryQueryString(List<Object> params, String userID, Date from, Date to, int maxRows) {

        // The user id is the only mandatory criterion for this query.
        if (userID == null) {
            throw new IllegalArgumentException("User id missing.");
        }

        // where clause
        StringBuilder where = new StringBuilder(300);

        where.append("WHERE USERID IN (?,?) ");

        // Ids are matched in lower case; both the plain user id and the "<user> (Job)" form are
        // searched.
        params.add(userID.toLowerCase());
        // append Job to user id (e.g. jdoe (Job))
        params.add((userID + " (Job)").toLowerCase());

        // Each clause appended here begins directly with AND after the previous trailing space.
        if (from != null) {
            where.append("AND LASTMODIFIEDTIME>= ").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(from));
        }
        if (to != null) {
            where.append("AND LASTMODIFIEDTIME<= ").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(to));
        }

        // The clause always contains the user condition, so this check cannot trigger.
        if (where.length() == 0) {
            // shouldn't happen
            throw new RuntimeException("Query condition missing.");
        }

        // ROWNUM is bounded by maxRows + 1, as in the object-based query.
        return MessageFormat.format(STMT_AUDIT_AGGREGATED_HISTORY, maxRows, where, ++maxRows);
    }

    /**
     * Returns audit history data for the specified criteria.
     *
     * @param results the result set of audit entries, may not be
     *            null
     * @param namespaceType the namespace type
     * @param namespaceID the namespace id
     * @param objectType the object type
     * @param objectID the object id
     * @param userID the user id
     * @param detailType the action type
     * @param from the start date used for audit history usually a specified
     *            start date
     * @param to the end date till audit entries usually now.
     * @param maxRows the maximum number of entries - currently to limit the
     *            database load.
     * @return true if more entries with the specified constraints exist than
     *          indicated by maxRows parameter
     */
    boolean searchAuditHistory(List<AuditHistoryEntry> results, Integer namespaceType, String namespaceID, Integer objectType, String objectID,
            String userID, Integer detailType, Date from, Date to, Integer maxRows) {
        // Same clamping and probe-row scheme as the other history queries.
        int max = maxRows == null || maxRows < 0 ? MAX_RESULT_HISTORY : Math.min(MAX_RESULT_HISTORY, maxRows);

        List<Object> params = new ArrayList<>();

        // create query and params
        String query = createHistoryQueryString(params, namespaceType, namespaceID, objectType, objectID, userID, detailType, from, to, ++max);

        long startQuery = System.currentTimeMillis();
        try {
            executeQuery(results, query, params);

            // Exactly max rows means more entries exist; the probe row is removed.
            if (results.size() != max) {
                return false;
            } else {
                results.remove(max - 1);
                return true;
            }
        } finally {
            Logger.log(LogScope.DEBUG, "auditing", this, "ISH-CORE-3614", System.currentTimeMillis() - startQuery);
        }
    }

    /**
     * Builds the SQL query using given namespace and object parameters.
     *
     * @param params - list of query parameters
     * @param namespaceType - namespace object type
     * @param namespaceID - namespace object id
     * @param objectType - object type
     * @param objectID - object id
     * @param userID - user id or job
     * @param detailType - action type
     * @param from - start date range
     * @param to - end date range
     * @param maxRows - max rows to retrieve
     * @return the SQL query string
     */
    private String createHistoryQueryString(List<Object> params,
            Integer namespaceType, String namespaceID,
            Integer objectType, String objectID,
            String userID,
            Integer detailType, Date from, Date to, int maxRows) {

        // Set when any selective criterion is present; it turns on the index hint.
        boolean fastQuery = false;
        
        // where clause
        boolean objectTypeSet = false;
        boolean objectIDSet = false;
        
        StringBuilder where = new StringBuilder(300);
        // Every condition starts with " AND "; the first is stripped after all criteria are
        // collected.
        if (objectType != null) {
            objectTypeSet = true;
            where.append(" AND OBJECTTYPE=?");
            params.add(objectType);
            // object type 1130 alone doesn't enable the index hint
            if(objectType != 1130) {
            	// Only an object type other than 1130 enables the hint on its own.
            	fastQuery = true;
            }
        }
        // Blank ids are treated as absent. Non-blank ids are lower-cased to match stored values.
        if (!StringUtils.isBlank(objectID)) {
            objectIDSet = true;
            where.append(" AND OBJECTID=?");
            params.add(objectID.toLowerCase());
            fastQuery = true;
        }
        
        // only the type is given: restrict to entries that have an object id
        if (objectTypeSet && !objectIDSet) {
            where.append(" AND LENGTH(OBJECTID)>0");
        }
        // Each criterion that is present adds exactly the parameters for its placeholders, in
        // order.
        if (namespaceType != null) {
            where.append(" AND NAMESPACETYPE=?");
            params.add(namespaceType);
            fastQuery = true;
        }
        if (!StringUtils.isBlank(namespaceID)) {
            where.append(" AND NAMESPACEID=?");
            params.add(namespaceID);
            fastQuery = true;
        }        
        // Matches both the plain user id and its "<user> (Job)" form.
        if (!StringUtils.isBlank(userID)) {
            where.append(" AND USERID IN (?,?)");
            params.add(userID.toLowerCase());
            // append Job to user id (e.g. jdoe (Job))
            params.add((userID + " (Job)").toLowerCase());
            fastQuery = true;
        }
        if (detailType != null) {
            // 999 is a selector, not a stored type: it matches DETAILTYPE 2 or any value above
            // 1000.
            if (detailType == 999) { // additional types
            	where.append(" AND (DETAILTYPE=? OR DETAILTYPE>?) ");
                params.add(new Integer(2));
                params.add(new Integer(1000));
            } else {
                where.append(" AND DETAILTYPE=?");
                params.add(detailType);
            }
            fastQuery = true;
        }
        // Date bounds are inclusive and do not enable the index hint.
        if (from != null) {
            where.append(" AND LASTMODIFIEDTIME>=").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(from));
        }
        if (to != null) {
            where.append(" AND LASTMODIFIEDTIME<=").append(SQLUtil.getDateFormatFractionalSecondsString());
            params.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(to));
        }

        // no criteria: use a condition matching all past entries, otherwise drop the leading " AND "
        if (where.length() == 0) {
            where.append("WHERE TRUNC(LASTMODIFIEDTIME)<SYSDATE ");
        } else {
            where = new StringBuilder(where.substring(5));
            where.insert(0, "WHERE ").append(" ");
        }
        // With no criteria the hint is omitted and the catch-all TRUNC condition is used; ROWNUM
        // is bounded by maxRows + 1.
        return MessageFormat.format(STMT_AUDIT_DETAILED_HISTORY, maxRows, fastQuery ? INDEX_HINT : "", where, ++maxRows);
    }

    /**
     * Executes audit history select queries.
     *
     * @param results may not be null
     * @param stmnt the SQL statement
     * @param params the params
     */
    private void executeQuery(List<AuditHistoryEntry> results, String stmnt, List<Object> params) {

        // Results are cleared first, so the list holds only this query's rows, or stays empty on
        // failure.
        Assert.notNull(results, "Results list must not be null");
        results.clear();
        // Any failure is logged with statement and parameters and swallowed; callers then see an
        // empty list and a false return.
        try {
            Logger.log(LogScope.DEBUG, "auditing", "ISH-CORE-3615", stmnt, StringUtils.join(params, ","));

            Collection<JDBCRow> rows = getJDBCQueryMgr().executePrefetchedQuery(stmnt, params.toArray());

            for (JDBCRow record : rows) {
                // Numeric columns arrive as BigDecimal; a null becomes 0.
                BigDecimal col = (BigDecimal) record.getObject("EVENTS");
                int events = col == null ? 0 : col.intValue();
                col = (BigDecimal) record.getObject("NAMESPACETYPE");
                int namespaceTypeId = col == null ? 0 : col.intValue();
                String namespaceId = (String) record.getObject("NAMESPACEID");
                String userId = (String) record.getObject("USERID");
                Date day = (Date) record.getObject("LASTMODIFIEDDAY");
                Date time = (Date) record.getObject("LASTMODIFIEDTIME");
                col = (BigDecimal) record.getObject("OBJECTTYPE");
                int objectTypeId = col == null ? 0 : col.intValue();
                String objectId = (String) record.getObject("OBJECTID");
                col = (BigDecimal) record.getObject("STARTEVENTID");
                long startId = col == null ? 0 : col.longValue();
                col = (BigDecimal) record.getObject("ENDEVENTID");
                long endId = col == null ? 0 : col.longValue();
                // The aggregated query has no DETAILTYPE column; this read is expected to give
                // null, which becomes 0.
                col = (BigDecimal) record.getObject("DETAILTYPE");
                int detailTypeId = col == null ? 0 : col.intValue();
                AuditHistoryEntry entry = new AuditHistoryEntry(namespaceTypeId, namespaceId, userId, objectTypeId, objectId, detailTypeId,
                        events, day, time, startId, endId);
                results.add(entry);
            }
        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3616", e, stmnt, StringUtils.join(params, ","));
        }
    }
}
