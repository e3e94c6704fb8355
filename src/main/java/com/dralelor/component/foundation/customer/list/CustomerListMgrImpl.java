package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainNameNotUniqueException;
import com.dralelor.beehive.core.capi.file.FileStructures;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceException;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager for customer lists.
 */
public class CustomerListMgrImpl extends ManagerImpl implements CustomerListMgr
{
    /**
     * Singleton instance
     */
    private static CustomerListMgrImpl instance;

    /**
     * The name of the result set column containing the customer count.
     */
    public static final String FIELD_NO_OF_CUSTOMERS = "NoOfCustomers";

    /**
     * The select statement for checking whether there are assigned customers to the list
     */
    public static final String SELECT_CUSTOMER_EXISTS = "select /*+ first_rows(1) */ uuid from customer where domainid = ? and rownum < 2";

    /**
     * The select statement for counting assigned customers to the list.
     */
    public static final String SELECT_CUSTOMER_COUNT = "select count(1) as " + FIELD_NO_OF_CUSTOMERS + " from customer where domainid=?";

    /**
     * Must not be instantiated directly.
     *
     * @throws SystemException in case the instance can not be initialized.
     * @see #getInstance()
     */
    private CustomerListMgrImpl()
        throws SystemException
    {
    }

    /**
     * Lazily loaded Singleton.
     *
     * @return Component instance
     * @throws SystemException in case the instance can not be created.
     */
    public synchronized static CustomerListMgrImpl getInstance()
        throws SystemException
    {
        // Synchronized check-then-create so concurrent first calls still produce a single
        // instance.
        if(instance == null)
        {
            instance = new CustomerListMgrImpl();
        }

        return instance;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#createCustomerList(com.dralelor.beehive.core.capi.domain.Domain,
    *      java.lang.String)
    */
    @Override
    public CustomerList createCustomerList( Domain owningDomain, String id ) throws CreateException
    {
        CustomerList retval = null;
        Domain listDomain = null;
        if(owningDomain == null)
        {
            throw new CreateException( "CustomerListMgr#createCustomerList: Passed domain is null!" );
        }
        if(StringUtils.isBlank( id ))
        {
            throw new CreateException( "CustomerListMgr#createCustomerList: Passed ID is null or empty!" );
        }
        // IDs are trimmed and cut to 32 characters before any lookup, so two inputs sharing their
        // first 32 characters collide as duplicates.
        id = StringUtils.left( id.trim(), 32 );

        // Check if customer list with given ID exists already in given organization
        if(getCustomerList( owningDomain, id ) != null)
        {
            throw new CreateException( "CustomerListMgr#createCustomerList: Customer list with ID '" + id +
                "' already exists in domain " + owningDomain.getDomainName() );
        }

        // Check if domain with given ID exists already. This could occur if there is an domain with the same name
        // (presumably manually created) as the ID of the customer list.
        String domainName = CUSTOMER_LIST_PREFIX + owningDomain.getDomainName() + '-' + id;
        // Guards against an existing domain with the generated name, which createAttachedUnit
        // would otherwise reject.
        if(getDomainMgr().getDomainByName( domainName ) != null)
        {
            throw new CreateException( "CustomerListMgr#createCustomerList: Domain with ID "
                +
                "already exists: " + domainName );
        }

        try
        {
            // The unit is attached to the owning domain's site; the steps after this depend on
            // listDomain being non-null.
            listDomain = getDomainMgr().createAttachedUnit( domainName, owningDomain.getSite() );
            if(listDomain == null)
            {
                throw new CreateException(
                    "CustomerListMgr#createCustomerList: Cannot create domain with ID " + domainName );
            }

            // create customer list
            retval = getCustomerListFactory().create(owningDomain);
            retval.setID( id );
            retval.setCustomerListDomain( (DomainPO)listDomain );
        }
        catch(DomainNameNotUniqueException ex)
        {
            throw new CreateException( ex );
        }

        try
        {
            // Each list unit gets its own customer number series starting at 1.
            getSeriesNumberMgr().createSeries( listDomain, "CustomerNumberSeries", 1L, null );
        }
        catch(SeriesNumberException ex)
        {
            throw new CreateException( ex );
        }

        // create the unit's file structure
        FileStructures.createUnitFileStructure( listDomain, /* replicate = */true );

        // set default values
        try
        {
            PreferenceAccessorCustomerList acc = new PreferenceAccessorCustomerList( retval );
            // Generic defaults are applied first so the explicit password settings below override
            // them.
            acc.setPreferenceDefaultValues();

            // disable expired password etc for the customer list by default
            getPreferenceMgr().setStringPreference(
                "user.password.expression",
                ".+",
                listDomain);
            getPreferenceMgr().setStringPreference("user.password.forceContainsAlpha", "false", listDomain);
            getPreferenceMgr().setStringPreference("user.password.forceContainsNumeric", "false", listDomain);
            getPreferenceMgr().setIntPreference("user.minPasswordLength", 1, listDomain);

            getPreferenceMgr().setIntPreference("user.password.historySize", 0, listDomain);
            getPreferenceMgr().setIntPreference("user.maxInactiveDays", 365000,
                listDomain);
            getPreferenceMgr().setIntPreference("user.password.maxAge", 365000,
                listDomain);
        }
        catch(ValueTypeViolationException e)
        {
            throw new CreateException( e );
        }

        // A failure after the domain is created throws without removing the unit or list already
        // created.
        return retval;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#removeCustomerList(com.dralelor.component.foundation.customer.list.CustomerList)
    */
    @Override
    public void removeCustomerList( CustomerList customerList )
    {
        if(customerList == null)
        {
            return;
        }
        // Removal is silently skipped when any local or remote check reports the list as not
        // deletable; callers see no error.
        CustomerListStatus deletionStatus = getDeletionStatus( customerList );
        if(!deletionStatus.isDeletable())
        {
            return;
        }

        Domain listDomain = customerList.getDomain();
        if (listDomain != null) {
            // The attached unit is removed before the list object; a list with no unit is still
            // removed.
            getDomainMgr().removeAttachedUnit(listDomain);
        }

        try
        {
            // A RemoveException is swallowed, which can leave the list object in place after its
            // unit is gone.
            customerList.remove();
        }
        catch(RemoveException ex)
        {
            // not deletable
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getDeletionStatus(com.dralelor.component.foundation.customer.list.CustomerList)
    */
    @Override
    public CustomerListStatus getDeletionStatus( CustomerList customerList )
    {
        // local check
        CustomerListStatus status = new CustomerListStatus();
        CustomerListStatusItem itemLocale = getDeletionStatusItem( customerList );
        status.addItem( itemLocale );

        // Target systems are only asked when the local check passed, avoiding remote calls for a
        // list that is already blocked.
        if(status.isDeletable())
        {
            InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();
            // Only a staging instance has target systems to consult; other instances rely on the
            // local check alone.
            if(instanceType.equals( InstanceType.STAGING ))
            {
                // get dependent systems
                TargetSystemMgr targetMgr = (TargetSystemMgr)NamingMgr.getInstance().lookupManager(
                    "TargetSystemMgr" );

                // perform invocation
                for(TargetSystemPO targetSystem : targetMgr.getTargetSystems())
                {
                    String targetSystemName = targetSystem.getName();
                    CustomerListStatusItem itemRemote = getDeletionStatusItemRemote( targetSystemName, customerList );
                    status.addItem( itemRemote );
                }
            }
        }
        return status;
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getDeletionStatusItem(com.dralelor.component.foundation.customer.list.CustomerList)
    */
    @Override
    public CustomerListStatusItem getDeletionStatusItem( CustomerList customerList )
    {
        // The status item is built from whether the list has any customers.
        return CustomerListStatusItem.success( hasCustomers( customerList ) );
    }

    /**
     * Returns the deletion status item of the given customer list on the given target system.
     * <p>
     * In case of an error, an error status item for the target system is returned.
     * 
     * @param targetSystemName the target system name
     * @param customerList the customer list to request its deletion status
     * @return the customer deletion status item
     **/
    CustomerListStatusItem getDeletionStatusItemRemote( String targetSystemName, CustomerList customerList )
    {
        // Each call builds a new client bound to one target system name.
        StagingContext ctx = new StagingContext();
        ctx.setTargetSystemName( targetSystemName );
        StagingServiceClient client = new StagingServiceClient( ctx );

        StagingMgr stagingMgr = (StagingMgr)NamingMgr.getInstance().lookupManager( "StagingMgr" );

        try
        {
            // A fresh permission ID is created for every remote request.
            StagingServiceResponse.CustomerListDeletionStatusResponse response = client.getCustomerListDeletionStatus( stagingMgr.createPermissionID(), customerList );
            return CustomerListStatusItem.success( response.hasCustomers );
        }
        catch(SQLException sqlException)
        {
            // the remote check failed
            return CustomerListStatusItem.error( targetSystemName );
        }
        catch(StagingServiceException e)
        {
            // an error occurred, notify the client
            return CustomerListStatusItem.error( targetSystemName );
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerList(com.dralelor.beehive.core.capi.domain.Domain,
    *      java.lang.String)
    */
    @Override
    public CustomerList getCustomerList( Domain owningDomain, String id )
    {
        // Both arguments must be non-null; the lookup matches the owning domain's UUID and the
        // exact, untrimmed ID.
        NullArgumentException.assertArgs( "CustomerListMgr#getCustomerList(Domain,String)", owningDomain, id );
        String condition = "domainid=? and id=?";
        String[] params = { owningDomain.getUUID(), id };
        ORMQueryCollection<CustomerList> result = getCustomerListFactory().getObjectsBySQLWhere( condition, params, true );

        // If more than one row matches, the first one is returned.
        return ( result == null || result.isEmpty()) ? null : result.first();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerListByUUID(java.lang.String)
    */
    @Override
    public CustomerList getCustomerListByUUID( String customerListUUID )
    {
        return getCustomerListFactory().getObjectByPrimaryKey( customerListUUID );
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerList(java.lang.String)
    */
    @Override
    public CustomerList getCustomerList( String id )
    {
        // Resolves to null when no "Sites" domain exists instead of failing.
        Domain sites = getDomainMgr().getDomainByName( "Sites" );
        return sites == null ? null : getCustomerList( sites, id );
    }

    @Override
    public CustomerList getCustomerListByCustomerListDomain( Domain customerListDomain )
    {
        NullArgumentException.assertArgs( "CustomerListMgr#getCustomerListByCustomerListDomain", customerListDomain );
        // The query passes customerListDomain.getDomainID() as the customerListDomainID value.
        ORMQueryCollection<CustomerList> result = getCustomerListFactory().getObjectsByCustomerListDomainID( customerListDomain.getDomainID() );
        return ( result == null || result.isEmpty() ) ? null : result.first();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerLists(com.dralelor.beehive.core.capi.domain.Domain)
    */
    @Override
    public Collection<CustomerList> getCustomerLists(Domain owningDomain)
    {
        NullArgumentException.assertArgs("CustomerListMgr#getCustomerLists(Domain)", owningDomain);
        // Lists are found by owning domain ID, i.e. the inherited domainID, not the list unit.
        return getCustomerListFactory().getObjectsByDomainID(owningDomain.getDomainID(), true);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerLists()
    */
    @Override
    public Collection<CustomerList> getCustomerLists()
    {
        return getCustomerListFactory().getAllObjects();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getSiteCustomerList(com.dralelor.beehive.core.capi.domain.Domain)
    */
    @Override
    public CustomerList getSiteCustomerList(Domain site)
    {
        NullArgumentException.assertArgs("CustomerListMgr#getSiteCustomerList(Domain)", site);

        ORMQueryCollection<CustomerListSiteAssignment> ass = getSiteAssignments(site);
        // Returns the first assignment's list; bind keeps at most one per site.
        return (ass == null || ass.isEmpty()) ? null : ass.first().getCustomerList();
    }

    /**
     * Retrieves all assignments for the given site and returns them.
     *
     * @param site the site to use for searching for assignments
     * @return a collection of assignments, or {@code null} if the site is {@code null} or not a custom site
     */
    private ORMQueryCollection<CustomerListSiteAssignment> getSiteAssignments(Domain site)
    {
        // Non-custom sites never have assignments and yield null, which callers must handle.
        if (site == null || !site.isCustomSite())
        {
            return null;
        }
        return getCustomerListSiteAssignmentFactory().getObjectsBySQLWhere("domainid=? and siteid=?",
            new String[] { site.getOrganization().getDomainID(), site.getDomainName() }, true);
    }

    /**
     * Returns all {@link CustomerListSiteAssignment}s for the given customer list.
     *
     * @param customerList the customer list to use for searching for assignments
     * @return a collection of assignments
     */
    ORMQueryCollection<CustomerListSiteAssignment> getSiteAssignments(CustomerList customerList)
    {
        return getCustomerListSiteAssignmentFactory().getObjectsBySQLWhere(
            "domainid=? and customerlistid=?",
            new String[]{
                customerList.getOrganization().getDomainID(),
                customerList.getID() },
            true );
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#getCustomerCount(com.dralelor.component.foundation.customer.list.CustomerList)
    */
    @Override
    public int getCustomerCount(CustomerList customerList)
    {
        // assertArgs covers null; the following null check only matters if that assertion does not
        // throw.
        NullArgumentException.assertArgs("CustomerListMgr#getCustomerCount(CustomerList)", customerList);
        if (customerList == null)
        {
            return 0;
        }
        JDBCRow result = executeSingleRowQuery(SELECT_CUSTOMER_COUNT, customerList);
        // The count column is read as BigDecimal, as the JDBC driver returns it for count(1); a
        // missing row yields 0.
        return (result == null) ? 0 : ((BigDecimal)result.getObject(FIELD_NO_OF_CUSTOMERS)).intValue();
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#hasCustomers(com.dralelor.component.foundation.customer.list.CustomerList)
    */
    @Override
    public boolean hasCustomers(CustomerList customerList)
    {
        NullArgumentException.assertArgs("CustomerListMgr#hasCustomers(CustomerList)", customerList);
        if (customerList == null)
        {
            return false;
        }
        // The query stops after the first matching row, so existence costs no more than one row
        // fetch.
        JDBCRow result = executeSingleRowQuery(SELECT_CUSTOMER_EXISTS, customerList);
        return result != null;
    }

    /**
     * Executes a single row query on the JDBC layer.
     *
     * @param sql the SQL statement to execute
     * @param customerList customer list whose domain ID is passed as the query parameter
     * @return a row or {@code null}
     */
    JDBCRow executeSingleRowQuery(String sql, CustomerList customerList)
    {
        JDBCQueryMgr queryMgr = (JDBCQueryMgr)NamingMgr.getInstance().lookupManager( "JDBCQueryMgr" );
        try
        {
            // Customers are matched on the list's domain ID, i.e. the list unit as returned by the
            // getDomainID override.
            return queryMgr.executeSingleRowQuery(sql, new Object[]{ customerList.getDomainID() });
        }
        catch(QueryException e)
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Debug", e.toString() );
            // Query failures are logged and rethrown unchecked, so count and existence checks
            // never return a guessed value.
            throw new RuntimeException( e );
        }
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#bind(com.dralelor.component.foundation.customer.list.CustomerList,
    *      com.dralelor.beehive.core.capi.domain.Domain)
    */
    @Override
    public void bind(CustomerList customerList, Domain site)
    {
        // Null arguments make binding a no-op.
        if (site == null || customerList == null)
        {
            return;
        }

        // Since system currently supports only one-to-one relation between
        // customer list and site, we have to remove all existing assignments
        // for the site.
        Collection<CustomerListSiteAssignment> bindings = getSiteAssignments(site);
        if (bindings == null)
        {
            return;
        }
        // Rebinding the list already assigned to the site leaves existing assignments untouched
        // and returns early.
        for (CustomerListSiteAssignment assignment : bindings)
        {
            if (assignment.getCustomerList() != null
                && assignment.getCustomerList().getUUID().equals(customerList.getUUID()))
            {
                return;
            }
        }

       // Theoretically there shouldn't be any assignments for the site,
       // but just make sure that all old assignments are
       // removed.
        for (CustomerListSiteAssignment assignment : bindings)
        {
            // Removing every old assignment before creating the new one keeps a site bound to at
            // most one list.
            assignment.remove();
        }

        // Add the new assignment
        getCustomerListSiteAssignmentFactory().create(site, customerList);
    }

    /*
    * (non-Javadoc)
    *
    * @see com.dralelor.component.foundation.customer.list.CustomerListMgr#unbind(com.dralelor.component.foundation.customer.list.CustomerList,
    *      com.dralelor.beehive.core.capi.domain.Domain)
    */
    @Override
    public void unbind(CustomerList customerList, Domain site)
    {
        // Null arguments make unbinding a no-op.
        if (site == null || customerList == null)
        {
            return;
        }
        // Get all assignments for the site, and remove those which
        // belong to the given customer list.
        Collection<CustomerListSiteAssignment> bindings = getSiteAssignments(site);
        if (bindings == null)
        {
            return;
        }
        // Only assignments to this list, compared by UUID, are removed; assignments to other lists
        // stay.
        for (CustomerListSiteAssignment assignment : bindings)
        {
            if (assignment.getCustomerList() != null
                && assignment.getCustomerList().getUUID().equals(customerList.getUUID()))
            {
                assignment.remove();
            }
        }
    }

    /**
     * Returns the CustomerListFactory
     *
     * @return CustomerListFactory
     */
    private CustomerListFactory getCustomerListFactory()
    {
        return (CustomerListFactory)NamingMgr.getInstance().lookupFactory(CustomerList.class);
    }

    /**
     * Returns the CustomerListSiteAssignmentFactory
     *
     * @return CustomerListSiteAssignmentFactory
     */
    private CustomerListSiteAssignmentFactory getCustomerListSiteAssignmentFactory()
    {
        return (CustomerListSiteAssignmentFactory)NamingMgr.getInstance().lookupFactory(CustomerListSiteAssignment.class);
    }

    /**
     * Returns the DomainMgr instance
     *
     * @return DomainMgr instance
     */
    private DomainMgr getDomainMgr()
    {
        return (DomainMgr)NamingMgr.getInstance().lookupManager( "DomainMgr" );
    }

    /**
     * Returns the SeriesNumberMgr instance
     *
     * @return SeriesNumberMgr instance
     */
    private SeriesNumberMgr getSeriesNumberMgr()
    {
        return (SeriesNumberMgr)NamingMgr.getInstance().lookupManager( "SeriesNumberMgr" );
    }

    /**
     * Returns the PreferenceMgr instance
     *
     * @return PreferenceMgr instance
     */
    private PreferenceMgr getPreferenceMgr()
    {
        return (PreferenceMgr)NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
    }
}
