/*
 * Runs object searches through the SQL search manager, always scoped to one domain. executeQuery
 * ANDs the caller's expression with a domainID condition and builds a query task on the type's
 * search definition. It adds any sort order, checks the order attributes against quotas, and then
 * executes the task. executeBatchProcessQuery reuses executeQuery and returns the whole result as
 * one page.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.internal.domain.query.SortBuilder;
import com.dralelor.kernel.quota.Quota;

import java.util.Iterator;

class OracleSearchClient implements SearchClient {
    
    /**
     * Quotas are looked up once per class and checked on each sorted query.
     */
    private static Quota attrOrderQuota = Quota.get("api.query.attrOrder");
    private static Quota customAttrOrderQuota = Quota.get("api.query.customAttrOrder");
    
    @Override
    public PageableIterator executeQuery(String domainID, ObjectTypeDefinition typeDef, Expression expr,
            String sortString) {
        // The domain condition keeps other domains' objects out; a null expression gives a query
        // on the domain alone.
        Expression domainExpr = new QueryObjectValueCondition("domainID", 1, 1, domainID);

        if (expr != null){
            expr = Expression.AND(domainExpr, expr);
        } else {
            expr = domainExpr;
        }
        QueryTask qt = new QueryTask();
        QueryObject qo = qt.createQueryObject(LegacyUtils.safeGet(typeDef.getSearchDefinitionName()), expr);

        // Order attributes are quota-checked only when a sort string is given, after the sort
        // conditions are added.
        if(sortString!=null){
            SortBuilder so = new SortBuilder();
            so.buildSortCondition(typeDef, false, qt, qo, sortString);
            attrOrderQuota.check(so.getOrderAttr());
            customAttrOrderQuota.check(so.getCustomOrderAttr());
        }

        SQLSearchMgr sqlSearchMgr = (SQLSearchMgr) NamingMgr.getInstance().lookupManager("SQLSearchMgr");
        try {
            return sqlSearchMgr.executeQuery(qt);
        } catch (QueryException qe){
            Logger.log(LogScope.ERROR, "core", this, "Exception while executing system object query.", qe);
            throw new SystemException("Exception while executing system object query.");
        }
    }

    @Override
    public Iterator executeBatchProcessQuery(String domainID, ObjectTypeDefinition typeDef, Expression expr,
            String sortString) {
        PageableIterator pageableIterator = executeQuery(domainID, typeDef, expr, sortString);
        // Setting the page size to the element count puts every result on a single page.
        pageableIterator.setPageSize(pageableIterator.getElementCount());
        return pageableIterator;
    }
    
}
