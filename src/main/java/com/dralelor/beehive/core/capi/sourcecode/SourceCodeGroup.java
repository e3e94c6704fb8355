package com.dralelor.beehive.core.capi.sourcecode;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.sourcecode.redirect.SourceCodeRedirectInfo;

import java.util.Collection;
import java.util.Date;

/**
 * A <code>SourceCodeGroup</code> groups several source code specifications. A submitted source code
 * belongs to the group if one of its specifications matches it. The group carries an activity
 * window, an enabled flag, redirect information for the active and inactive state, optional price
 * book assignments and an optional source code cookie lifetime.
 * 
 * @see SourceCodeMgr
 */
public interface SourceCodeGroup
    extends ExtensibleObject
{

    /**
     * Set the description of this source code group.
     * 
     * @param theDescription the description of this source code group.
     */
    public void setDescription( String theDescription );


    /**
     * Get the unique id of this source code group.
     * 
     * @return the unique id of this source code group.
     */
    @Override
    public String getUUID();


    /**
     * Get the user facing id of this source code group.
     * 
     * @return the user facing id of this source code group.
     */
    public String getId();


    /**
     * Get the description of this source code group.
     * 
     * @return the description of this source code group.
     */
    public String getDescription();


    /**
     * Get the time at which this source code should be active.
     * 
     * @return the time at which this source code should be active.
     */
    public Date getStartTime();


    /**
     * Set the time at which this source code should be active.
     * 
     * @param theDate the start time at which this source code should be active.
     */
    public void setStartTime( Date theDate );


    /**
     * Get the time at which this source code should be end of availability.
     * 
     * @return the time at which this source code is no more available.
     */
    public Date getEndTime();


    /**
     * Set the time at which this source code should end of availability.
     * 
     * @param theDate the end time at which this source code is no more available.
     */
    public void setEndTime( Date theDate );


    /**
     * Set the enabled status of this source code.
     * 
     * @param theEnabled true to enable this source code and false to disable.
     */
    public void setEnabled( boolean theEnabled );


    /**
     * Set the redirect info used for an active source code group.
     * 
     * @param theInfo the redirect information used for an active source code group.
     * 
     */
    public void setActiveRedirectInfo( SourceCodeRedirectInfo theInfo );


    /**
     * Get the redirect info to use for an active source code group.
     * 
     * @return the redirect information used for an active source code group.
     * 
     */
    public SourceCodeRedirectInfo getActiveRedirectInfo();


    /**
     * Set the inactive redirect info used for an inactive source code group.
     * 
     * @param theInfo the redirect information used for an inactive source code group.
     * 
     */
    public void setInactiveRedirectInfo( SourceCodeRedirectInfo theInfo );


    /**
     * Get the redirect info to use for an inactive source code group.
     * 
     * @return the redirect information used for an inactive source code group.
     * 
     */
    public SourceCodeRedirectInfo getInactiveRedirectInfo();


    /**
     * Check whether a source code matches this source code group.
     * 
     * @param theCode the source code to check.
     * @return <code>true</code> if the source code matches a source code group, <code>false</code>
     *         otherwise.
     */
    public boolean contains( String theCode );


    /**
     * Check whether a source code group is activated.
     * 
     * @return <code>true</code> if the source code group is activated, <code>false</code> otherwise.
     */
    public boolean isActive();


    /**
     * Check whether a source code group is enabled.
     * 
     * @return <code>true</code> if the source code group is enabled, <code>false</code>
     *         otherwise.
     */
    public boolean isEnabled();


    /**
     * Get the redirect information matching the current source code group status (active/inactive).
     * 
     * @return the redirect information matching the current source code group status (active/inactive).
     */
    public SourceCodeRedirectInfo getRedirectInfo();


    /**
     * Get the specifications which apply to the current source code group. Source codes can be
     * matched either with a simple value or a regular expression.
     * 
     * @return the source code specifications attached to the current source code group.
     */
    public Collection<SourceCodeSpecification> getSpecifications();


    /**
     * Get the price book assignments of the source code group, if any.
     * 
     * @return the price book assignments of the source code group, if any.
     */
    public Collection<PriceBookAssignment> getPriceBookAssignments();


    /**
     * Get the number of days source codes should persist as a cookie or <code>null</code> for
     * "Session" persistence.
     * 
     * @return the number of days source codes should persist as a cookie or <code>null</code> for
     *         "Session" persistence.
     */
    public Integer getCookieMaxAgeInDays();


    /**
     * Set how persistent (in days) a source code should be as a cookie in the storefront, or
     * <code>null</code> for "Session" persistence.
     * 
     * @param maxAgeInDays the number of days source codes should persist as a cookie or null for
     *            "Session" persistence.
     */
    public void setCookieMaxAgeInDays( Integer maxAgeInDays );

}
