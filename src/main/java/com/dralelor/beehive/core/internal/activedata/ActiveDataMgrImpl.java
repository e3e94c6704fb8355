package com.dralelor.beehive.core.internal.activedata;

import com.dralelor.beehive.core.capi.activedata.CustomerActiveData;
import com.dralelor.beehive.core.capi.activedata.ProductActiveData;
import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * The active data manager. Active data (visits, orders, revenue per customer and product) are the figures the
 * outside analytics service feeds into a site; this server has no connection to one and keeps no active data, so
 * there is no record for any customer or product.
 */
public class ActiveDataMgrImpl implements ActiveDataMgr
{
    /**
     * @return null: no active data are submitted
     */
    @Override
    public ProductActiveData findProductActiveData(String productID, Domain activeDataSite)
    {
        // Every lookup returns null for any product and site, so callers must treat null as "no
        // active data" rather than as an error.
        return null;
    }

    /**
     * @return null: no active data record exists
     */
    @Override
    public ProductActiveData findProductActiveDataRecord(String productID, Domain activeDataSite)
    {
        // The record lookup behaves like findProductActiveData and never yields a record.
        return null;
    }

    /**
     * @return null: no active data are submitted, so the customer has none (as an anonymous customer)
     */
    @Override
    public CustomerActiveData findCustomerActiveData(String customerID, Domain activeDataSite)
    {
        // A null result makes callers treat the customer like an anonymous one with no figures.
        return null;
    }
}
