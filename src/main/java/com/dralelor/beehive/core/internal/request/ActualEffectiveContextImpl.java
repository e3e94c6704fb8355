/*
 * Answers storefront requests about the current date, the visitor's customer groups and A/B test
 * groups by reading the current session on each call, so the object itself keeps no fields.
 * Customer groups are calculated once per session and cached in the session's personalization
 * data, and later calls reuse that cached set. The date, customer group, A/B test and preview
 * overrides are not kept: their setters discard the input and their getters report the default.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.PersonalizationData;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.abtest.ABTestGroupSet;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.group.CustomerDataSet;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;
import com.dralelor.component.foundation.customer.group.CustomerGroupSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

/**
 * The standard implementation of the {@link EffectiveContext}. It is used in the execution environments for the 
 * storefront. 
 * 
 */

public class ActualEffectiveContextImpl implements EffectiveContext
{
    /**
     * Always reports the server's current time, since setSiteDate discards any given date.
     */
    @Override
    public Date getSiteDate( )
    {
        return new Date( );
    }
    @Override
    public void setSiteDate( Date d )
    {
        // this information is discharged in the storefront context
    }
    /**
     * Stays false because setSiteDate keeps nothing that could override the date.
     */
    @Override
	public boolean isSiteDateOverridden( )
    {
        return false;
    }
    @Override
    public void setPreviewCustomerGroupIDs( String customerGroupIDs )
    {
        // this information is discharged in the storefront context
    }
    @Override
    public String getPreviewCustomerGroupIDs( )
    {
        // this information is discharged in the storefront context
        return null;
    }
    /**
     * Raw iterator over the same collection getCustomerGroups returns, so it is empty when there
     * is no session or customer.
     */
    @Override
	public Iterator createCustomerGroupIterator( )
    {
        return getCustomerGroups( ).iterator( );
    }
    @Override
    public Collection<CustomerGroup> getCustomerGroups( )
    {
        // The session manager is looked up by name on every call instead of being held in a field,
        // which leaves instances stateless.
        SessionMgr sessionMgr = (SessionMgr) ( NamingMgr.getInstance( ).lookupManager( "SessionMgr" ) );
        Session session = sessionMgr.getCurrentSession( );
        
        // A missing session or a session without a customer gives a new empty list rather than
        // null, so callers can iterate without checks.
        if ( session == null )
            return new ArrayList<CustomerGroup>( );
        
        Customer customer = session.getCustomer( );
        if ( customer == null )
            return new ArrayList<CustomerGroup>( );
        
        // May calculate and cache the group set as a side effect on the first call within a
        // session.
        CustomerGroupSet cgs = obtainCustomerGroupSet( session, customer );
        return cgs.getCustomerGroups( );
    }
    
    /**
     * Same lookup path as getCustomerGroups, but the no-session and no-customer cases answer
     * false.
     */
    @Override
	public boolean isInCustomerGroup( CustomerGroup group )
    {
        SessionMgr sessionMgr = (SessionMgr) ( NamingMgr.getInstance( ).lookupManager( "SessionMgr" ) );
        Session session = sessionMgr.getCurrentSession( );
        
        if ( session == null )
            return false;
        
        Customer customer = session.getCustomer( );
        if ( customer == null )
            return false;
        
        CustomerGroupSet cgs = obtainCustomerGroupSet( session, customer );
        return cgs.containsGroup( group );
    }
    
    /**
     * False because preview customer group IDs are discarded by their setter.
     */
    @Override
	public boolean isCustomerGroupOverridden( )
    {
        return false;
    }
    
    /**
     * Unlike getCustomerGroups, the empty results here come from Collections.emptyList, which is
     * immutable.
     */
    @Override
    public Collection<ABTestGroupIdentifier> getABTestGroups( )
    {
        SessionMgr sessionMgr = (SessionMgr) ( NamingMgr.getInstance( ).lookupManager( "SessionMgr" ) );
        Session session = sessionMgr.getCurrentSession( );
        if ( session == null )
            return Collections.emptyList( );
        
        ABTestGroupSet set = session.getABTestGroupSet( );
        if ( set == null )
            return Collections.emptyList( );
        
        return set.getGroups( );
    }
    
    /**
     * The type is still validated, so an empty or null type throws even though no preview ID is
     * ever returned.
     */
    @Override
    public String getPreviewID( String type )
    {
        if ( StringUtils.isEmpty( type ) )
            throw new IllegalArgumentException( "Type is empty: " + type );
        
        return null;
    }
    
    @Override
    public void setPreviewID( String type, String id )
    {
        if ( StringUtils.isEmpty( type ) )
            throw new IllegalArgumentException( "Type is empty: " + type );
        // this is not necessary.
    }
    
    /**
     * Both arguments are validated before the input is dropped, so a duration of 0 throws
     * IllegalArgumentException.
     */
    @Override
    public void setPreviewID( String type, String id, int durationMillis )
    {
        if ( StringUtils.isEmpty( type ) )
            throw new IllegalArgumentException( "Type is empty: " + type );
        
        if ( durationMillis <= 0 )
            throw new IllegalArgumentException( "Duration is not positive: " + durationMillis );
        
        // this is not necessary
    }
    
    /**
     * The class holds no fields, so a fresh instance behaves the same as this one.
     */
    @Override
    public EffectiveContext createIndependentCopy( )
    {
        return new ActualEffectiveContextImpl( );
    }
    
    /**
     * Calculates the group set lazily and stores it in the session's personalization data, so
     * every later call in that session skips the CustomerGroupMgr lookup. The set is calculated
     * from the customer and the current request against the site data domain, so a set cached in
     * one request is reused for later requests of the same session.
     */
    private CustomerGroupSet obtainCustomerGroupSet( Session session, Customer customer )
    {
        PersonalizationData pd = session.getPersonalizationData( );
        CustomerGroupSet cgs = pd.getCustomerGroupSet( );
        // A cached set is returned as it is, even if the customer's data has changed since it was
        // calculated.
        if ( cgs == null )
        {
            CustomerGroupMgr mgr = (CustomerGroupMgr) ( NamingMgr.getInstance( ).lookupManager( "CustomerGroupMgr" ) );
            Domain domain = DomainProvider.getInstance( ).getSiteDataDomain( );
            CustomerDataSet customerData = new CustomerDataSet( customer, Request.getCurrent( ) );
            cgs = mgr.calculateCustomerGroupSet( customerData, domain );
            pd.setCustomerGroupSet( cgs );
        }
        
        return cgs;
    }
    /**
     * Preview A/B testing is not supported in this context: the setters below discard their input
     * and these getters return false or null.
     */
    @Override
    public boolean isPreviewABTest()
    {
        return false;
    }
    
    @Override
    public void setPreviewABTest( boolean isPreviewABTest )
    {
    
    }
    
    @Override
    public void setPreviewABTestGroupIdentifier( ABTestGroupIdentifier identifier )
    {
    
    }
    
    @Override
    public ABTestGroupIdentifier getPreviewABTestGroupIdentifier()
    {
        return null;
    }
    @Override
    public ABTestParticipationMgr.ABTestPreviewStatus getABTestPreviewStatus( )
    {
        return null;
    }
    @Override
    public void setABTestPreviewStatus( ABTestParticipationMgr.ABTestPreviewStatus status )
    {
    
    }
}
