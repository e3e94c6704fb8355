package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * <p>
 * <code>DomainStatusFilterCondition</code> allows filtering domains by their status.
 * </p>
 * Status values: 1 live, 2 maintenance, 3 disabled, 4 to be deleted.
 *
 * @see com.dralelor.beehive.foundation.util.FilterCondition
 * @see com.dralelor.beehive.core.capi.domain.Domain
 */
public class DomainStatusFilterCondition extends FilterCondition
{

    /**
     * These shared instances are returned by the static getters, and the private flags never
     * change after construction, so reuse is possible.
     */
    private static final DomainStatusFilterCondition LIVE_CONDITION
        = new DomainStatusFilterCondition( DomainConstants.STATUS_LIVE );
    private static final DomainStatusFilterCondition MAINTENANCE_CONDITION
        = new DomainStatusFilterCondition( DomainConstants.STATUS_MAINTENANCE );
    private static final DomainStatusFilterCondition DISABLED_CONDITION
        = new DomainStatusFilterCondition( DomainConstants.STATUS_DISABLED );

    private static final DomainStatusFilterCondition TOBEDELETED_CONDITION
        = new DomainStatusFilterCondition( DomainConstants.STATUS_TOBEDELETED );

    /**
     * Matches every status except to-be-deleted, which is 4.
     */
    private static final DomainStatusFilterCondition NOT_TOBEDELETED_CONDITION
        = new DomainStatusFilterCondition( 1, DomainConstants.STATUS_MAINTENANCE, DomainConstants.STATUS_DISABLED );

    private boolean liveCondition = false;
    private boolean maintenanceCondition = false;
    private boolean disabledCondition = false;
    private boolean toBeDeletedCondition = false;

    /**
     * Constructor for domain status filter condition.
     */
    public DomainStatusFilterCondition()
    {
    }

    /**
     * Constructor for domain status filter condition.
     * @param status defines the states you want to match
     */
    public DomainStatusFilterCondition( int status )
    {
        setCondition( status );
    }

    /**
     * Constructor for domain status filter condition.
     * @param status1 defines a match state
     * @param status2 defines a match state
     */
    public DomainStatusFilterCondition( int status1, int status2 )
    {
        setCondition( status1 );
        setCondition( status2 );
    }

    /**
     * Constructor for domain status filter condition.
     * @param status1 defines a match state
     * @param status2 defines a match state
     * @param status3 defines a match state
     */
    public DomainStatusFilterCondition( int status1, int status2, int status3 )
    {
        setCondition( status1 );
        setCondition( status2 );
        setCondition( status3 );
    }

    /**
     * Constructor for domain status filter condition.
     * @param status1 defines a match state
     * @param status2 defines a match state
     * @param status3 defines a match state
     * @param status4 defines a match state
     */
    public DomainStatusFilterCondition( int status1, int status2, int status3, int status4 )
    {
        setCondition( status1 );
        setCondition( status2 );
        setCondition( status3 );
        setCondition( status4 );
    }

    /**
     * Only values 1 to 4 have an effect; any other status is silently ignored, so the condition
     * may end up matching nothing.
     */
    private void setCondition( int status )
    {
        switch ( status )
        {
            case DomainConstants.STATUS_LIVE :
                liveCondition = true;
                break;

            case DomainConstants.STATUS_MAINTENANCE :
                maintenanceCondition = true;
                break;

            case DomainConstants.STATUS_DISABLED :
                disabledCondition = true;
                break;

            case DomainConstants.STATUS_TOBEDELETED :
                toBeDeletedCondition = true;
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid( final Object object )
    {
        // Throws ClassCastException for a non-Domain object.
        final Domain domain = (Domain) object;

        try
        {
            final int status = domain.getStatus();

            // Matches if the domain's status is any of the statuses enabled in the constructor;
            // with no flags set, nothing matches.
            if ( ( liveCondition && ( status == DomainConstants.STATUS_LIVE ) ) ||
                 ( maintenanceCondition && ( status == DomainConstants.STATUS_MAINTENANCE ) ) ||
                 ( disabledCondition && ( status == DomainConstants.STATUS_DISABLED ) ) ||
                 ( toBeDeletedCondition && ( status == DomainConstants.STATUS_TOBEDELETED ) ) )
            {
                return true;
            }
        }

        catch ( SystemException ex )
        {
            // a domain whose status cannot be read does not match
        }

        return false;
    }

    /**
     * Retrieves a preconfigured filter condition.
     * @return domain status filter condition
     */
    public static DomainStatusFilterCondition getLiveCondition()
    {
        return LIVE_CONDITION;
    }

    /**
     * Retrieves a preconfigured filter condition.
     * @return domain status filter condition
     */
    public static DomainStatusFilterCondition getMaintenanceCondition()
    {
        return MAINTENANCE_CONDITION;
    }

    /**
     * Retrieves a preconfigured filter condition.
     * @return domain status filter condition
     */
    public static DomainStatusFilterCondition getDisabledCondition()
    {
        return DISABLED_CONDITION;
    }

    /**
     * Retrieves a preconfigured filter condition.
     * @return domain status filter condition
     */
    public static DomainStatusFilterCondition getToBeDeletedCondition()
    {
        return TOBEDELETED_CONDITION;
    }

    /**
     * Retrieves a preconfigured filter condition.
     * @return domain status filter condition
     */
    public static DomainStatusFilterCondition getNotToBeDeletedCondition()
    {
        return NOT_TOBEDELETED_CONDITION;
    }

}
