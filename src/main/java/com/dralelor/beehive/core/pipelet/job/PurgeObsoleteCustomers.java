package com.dralelor.beehive.core.pipelet.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.component.foundation.customer.Profile;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

/**
 * A job step that is responsible for deleting obsolete customers. A customer is
 * considered obsolete if there has been no activity or interaction with that
 * customer for a certain number of days. The retention period is stored in the
 * preference manager for each customer list, with a default of 0 days (i.e.,
 * never remove anyone).
 * 
 * This pipeline takes an optional parameter called MaxCustomerCount, which
 * directs it to only remove a maximum number of customers. This parameter
 * defaults to 50000.
 * 
 */
public class PurgeObsoleteCustomers extends Pipelet
{
    // Finds all obsolete customers for a single customer list
    private static final String OBSOLETE_CUSTOMER_SQL =
        "SELECT CUSTOMERID FROM CUSTOMERPROFILE " +
        "WHERE DOMAINID = ? AND " +
              "NVL(LASTVISITTIME, NVL(LASTLOGINTIME, CREATIONDATE)) + ? < " +
                   SQLUtil.getDateFormatString() + " AND " +
              "ROWNUM <= ?";
    
    // Number of customer removals per transaction
    public static int MAX_CHANGES_PER_TRANSACTION = 10000;

    /**
     * Used when MaxCustomerCount is absent or negative. A value of 0 disables purging.
     */
    public static final Integer DEFAULT_MAX_CUSTOMER_COUNT = new Integer(50000);

    private CustomerListMgr customerListMgr;
    private CustomerMgr customerMgr;
    private PreferenceMgr preferenceMgr;
    private JDBCQueryMgr queryMgr;

    /**
     * This pipeline takes an optional parameter called MaxCustomerCount, which
     * directs it to only remove a maximum number of customers. This
     * parameter defaults to 50000.
     */
    public static final String DN_MAX_CUSTOMER_COUNT = "MaxCustomerCount";

    @Override
    public void init() {
        customerListMgr =
            (CustomerListMgr)NamingMgr.getInstance().lookupManager("CustomerListMgr");
        customerMgr =
            (CustomerMgr)NamingMgr.getInstance().lookupManager("CustomerMgr");
        preferenceMgr =
            (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");
        queryMgr =
            (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }

    /**
     * Always returns 1. The count limit applies to each customer list separately, not across all
     * lists.
     */
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        Integer maxCustomerCount = (Integer)dict.get(DN_MAX_CUSTOMER_COUNT);
        if (maxCustomerCount == null || maxCustomerCount.intValue() < 0) {
            maxCustomerCount = DEFAULT_MAX_CUSTOMER_COUNT;
        }

        // If the maximum customer count is zero, then we won't perform any purging.
        if (maxCustomerCount.intValue() == 0) {
            return PIPELET_NEXT;
        }

        // For each customer list, do the purge of obsolete customers
        for (CustomerList customerList: customerListMgr.getCustomerLists()) {
            purgeObsoleteCustomers(customerList, maxCustomerCount.intValue());
        }

        return PIPELET_NEXT;
    }

    /**
     * Purge all obsolete customers from the given <code>customerList</code>,
     * up to the given maxCustomerCount.
     *
     * @param customerList  the customer list to purge
     * @param maxCustomerCount  the maximum number of customers to remove
     */
    void purgeObsoleteCustomers(CustomerList customerList, int maxCustomerCount) {
        int retentionDays = getRetentionDays(customerList);

        // A retention of 0 or less, including a missing preference, keeps every customer in this
        // list.
        if (retentionDays <= 0) {
            // Keep all customers.
            return;
        }

        // Keep all customers active after this time; everyone else is obsolete
        Date retentionDate = calculateRetentionDate(retentionDays);

        // Get a list of all candidate obsolete customers for this customer list
        Iterator<String> it =
            createObsoleteCustomerUUIDIterator(customerList.getDomain(), retentionDays,
                                               maxCustomerCount);

        // The cursor was opened outside this transaction, and batches are committed while
        // iterating it.
        beginTransaction();

        try {
            int count = 0;

            while(it.hasNext())
            {
              // Get the customer from the UUID.
              Customer customer = customerMgr.getCustomerByUUID(it.next());

              // The SQL only preselects candidates. The profile is checked again because activity
              // may have changed since the query.
              if( shouldRemoveObsoleteCustomer(customer, retentionDate) )
              {
                // Remove the customer
                customerMgr.removeCustomer(customer);

                // Track the number of changes and commit the
                // transaction if the number of changes has been
                // exceeded.
                count = commitTransactionIfNecessary(count);
              }
            }

            // Commits the last partial batch. The finally block then rolls back only if something
            // left a transaction open.
            commitTransaction();
        } finally {
            rollbackTransactionIfRunning();
        }
    }

    // Calculate the retention date, which is the date before which all customer
    // activity is considered obsolete
    Date calculateRetentionDate(int retentionDays) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Goes back by calendar days. For example, 30 days before noon on the 31st is noon on the
        // 1st of the same month.
        c.add(Calendar.DATE, -retentionDays);
        return c.getTime();
    }

    // Gets the number of retention days for the given CustomerList. If no
    // retention days can be found or if an exception occurs, 0 is returned
    // meaning that all customers should be kept, i.e. no customers are removed.
    int getRetentionDays(CustomerList customerList) {
        Domain customerDomain = customerList.getDomain();

        int retentionDays = 0;

        try {
            // The preference is read per customer list domain. Type or lookup failures fall back
            // to 0, which means keep everyone.
            retentionDays =
                preferenceMgr.getIntPreference("CustomerRetentionDays",
                                               customerDomain);
        } catch (ValueTypeViolationException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
        } catch (PreferenceNotFoundException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
        }

        return retentionDays;
    }

    // Creates an iterator of Customer UUIDs which are obsolete. If the query
    // fails while finding obsolete customers, an empty iterator is returned instead.
    Iterator<String> createObsoleteCustomerUUIDIterator(Domain customerListDomain,
                                                        int retentionDays,
                                                        int maxCustomerCount)
    {
        // The query compares against GMT time. The in-memory recheck uses the local clock, so the
        // two cutoffs can differ by the zone offset.
        String now = SQLUtil.convDate2GMTDateString(new Date()).toString();
        // The order must match the placeholders: domain, retention days added to the activity
        // date, now, and the ROWNUM cap.
        Object[] args =
            {
                customerListDomain.getUUID(),
                retentionDays,
                now,
                maxCustomerCount
            };

        try {
            return new UUIDIterator(queryMgr.executeQuery(OBSOLETE_CUSTOMER_SQL,
                                                          Arrays.asList(args)));
        } catch (QueryException ex) {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
        }

        return Collections.emptyIterator();
    }

    // Determines if the obsolete customer should be removed from the system.
    // This method will return false if the customer passed in is null, or
    // if the customer has had some activity after the retention date.
    boolean shouldRemoveObsoleteCustomer( Customer customer, Date retentionDate )
    {
        if( customer == null )
        {
            // The customer for which the UUID was queried no longer exists.
            return false;
        }

        Profile profile = customer.getProfile();

        // Determine the last activity of a user - if any
        // date field is null, the creation date is used.
        Date activityDate = profile.getLastVisitTime();

        // Same fallback order as the SQL NVL chain: last visit, then last login, then creation
        // date.
        if( activityDate == null )
        {
            activityDate = profile.getLastLoginTime();

            if( activityDate == null )
            {
                activityDate = profile.getCreationDate();
            }
        }

        // Is the customer obsolete and should be removed?
        return activityDate.before(retentionDate);
    }

    protected int commitTransactionIfNecessary(int count)
    {
        // For example, with a batch size of 10000, the 10000th removal commits, opens a new
        // transaction and resets the count to 0.
        count += 1;

        if (count < MAX_CHANGES_PER_TRANSACTION)
        {
            return count;
        } else
        {
            commitTransaction();
            beginTransaction();

            return 0;
        }
    }

    // Helper method to begin transaction
    void beginTransaction() {
        Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        tx.begin();
    }

    // Helper method to commit the current transaction
    void commitTransaction() {
        Transaction tx = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        tx.commit();
    }

    // Helper method to rollback the current transaction (if any)
    void rollbackTransactionIfRunning() {
        TransactionManager manager =
            ORMEngine.getInstance().getTransactionManager();
        // Only rolls back when a transaction is still open, so this is harmless after a successful
        // commit.
        if (manager.isTransactionRunning()) {
            Transaction tx = manager.getCurrentTransaction();
            tx.rollback();
        }
    }

    /**
     * This method should only be used for unit testing. It is used to control
     * the maximum number of changes per transaction.
     *
     * @param count  the number of changes per transaction
     */
    public static void __testSetMaxChangesPerTransaction(int count) {
        // A value of 0 or less would commit after every removal, so it is rejected.
        if (count <= 0) {
            throw new RuntimeException("Invalid maximum changes per transaction: " + count);
        }

        MAX_CHANGES_PER_TRANSACTION = count;
    }

    /**
     * Utility class for iterating over customer UUIDs retrieved from an SQL query.
     */
    static class UUIDIterator implements Iterator<String> {
        private final PageableIterator rows;

        public UUIDIterator(PageableIterator rows) {
            this.rows = rows;
        }

        /**
         * Returns the first column of each row, which the query makes CUSTOMERID.
         */
        public String next() {
            JDBCRow row   = (JDBCRow)rows.next();
            Iterator<?> it    = row.createColumnNameIterator();
            return (String)row.getObject((String)it.next());
        }

        public boolean hasNext() {
            return rows.hasNext();
        }

        public void remove() {
            rows.remove();
        }
    }
}
