/*
 * Runs searches as SQL and hands back pageable results whose rows pass through a result mapper.
 * The three executeQuery overloads form one chain. A query task alone gets a JDBCBeanMapper built
 * from its start object. A task plus mapper is encoded into SQL text and bind values. The SQL form
 * runs through the registered JDBCQueryMgr and wraps its rows with the mapper. One shared instance
 * is handed out by getInstance.
 */
package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.internal.search.MappingPageable;

import java.util.List;

/**
 * Implementation of the SQLSearchMgr manager.
 * 
 */
public class SQLSearchMgrImpl extends ManagerImpl implements SQLSearchMgr {

  /**
   * Created on the first getInstance call; the synchronized accessor keeps concurrent first calls
   * from creating two instances.
   */
  private static SQLSearchMgr instance = null;

  /**
   * Constructor (private to support singleton access pattern).
   */
  private SQLSearchMgrImpl() {
    super();
  }

  /**
   * Returns instance.
   */
  public static synchronized SQLSearchMgr getInstance() {
    if (instance == null) {
      instance = new SQLSearchMgrImpl();
    }
    return instance;
  }

  /* (non-Javadoc)
  * @see com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr#executeQuery(com.dralelor.beehive.core.capi.search.QueryTask)
  */
  @Override
  public PageableIterator executeQuery(QueryTask query) throws QueryException, SystemException {
    QueryObject primary = query.getStartObject();
    if (primary == null) {
      throw new QueryException("No primary query object in query task.");
    }
    ResultMapper mapper = null;
    try {
      // Mapper setup failures become QueryException, while a SystemException from the definition
      // or factory lookup passes through unchanged.
      mapper = new JDBCBeanMapper(primary);
    } catch (SQLMappingException ex) {
      throw new QueryException("Couldn't create generic JDBC/PO mapper. Reason: " + ex.getMessage());
    }
    return executeQuery(query, mapper);
  }

  /* (non-Javadoc)
  * @see com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr#executeQuery(com.dralelor.beehive.core.capi.search.QueryTask, com.dralelor.beehive.core.capi.search.ResultMapper)
  */
  @Override
  public PageableIterator executeQuery(QueryTask query, com.dralelor.beehive.core.capi.search.ResultMapper mapping)
          throws QueryException, SystemException {
    SQLQueryEncoder encoder = new SQLQueryEncoder();
    try {
      // encode must run before getSortQuery and getBindParameter, which read what it produced; a
      // malformed task is reported as QueryException.
      encoder.encode(query);
    } catch (QueryFormatException qfe) {
      throw new QueryException("Couldn't construct query. Reason: " + qfe.getMessage());
    }
    return executeQuery(encoder.getSortQuery(), encoder.getBindParameter(), mapping);
  }

  /* (non-Javadoc)
  * @see com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr#executeQuery(java.lang.String, java.util.List, com.dralelor.beehive.core.capi.search.ResultMapper)
  */
  @Override
  public PageableIterator executeQuery(String sortQuery, List<Object> args, ResultMapper mapping)
          throws QueryException, SystemException {
    // The JDBC manager is looked up by its literal registry name on each call, and args supply the
    // bind values for the placeholders in sortQuery.
    JDBCQueryMgr mgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    PageableIterator result = mgr.executeQuery(sortQuery, args);
    // Rows are not mapped here; the MappingPageable wrapper pairs the JDBC result with the mapper.
    return new MappingPageable(result, mapping);
  }

}
