package com.dralelor.beehive.core.capi.search.sql;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.ResultMapper;

import java.util.List;

/**
 * Executes query tasks against the database.
 *
 */
public interface SQLSearchMgr extends Manager {

    /**
     * Name under which this manager is registered.
     */
    String REGISTRY_NAME = "SQLSearchMgr";

    /**
     * Executes the given QueryTask and returns the result as a PageableIterator.
     *
     * @param queryTask The QueryTask to execute
     * @return The result as a PageableIterator
     * @throws QueryException
     * @throws SystemException
     */
    public PageableIterator executeQuery(QueryTask queryTask) throws QueryException, SystemException;

    /**
     * Executes the given QueryTask and maps the results with the given mapper.
     * @param queryTask the query task to execute
     * @param resultMapper the mapper that can be used to map the result
     * values into other objects on the fly.
     * @return iterator over the complete result set
     * @throws QueryException if the query could not be run for some reason
     * @throws SystemException in case of IO, Database, or SQL issues.
     */
    public PageableIterator executeQuery(QueryTask queryTask, ResultMapper resultMapper) throws QueryException, SystemException;

    /**
     * Executes the given SQL query with the given JDBC parameters and maps
     * the results with the given mapper.
     */
    public PageableIterator executeQuery(String query, List<Object> jdbcParamLst, ResultMapper resultMapper) throws QueryException, SystemException;

}
