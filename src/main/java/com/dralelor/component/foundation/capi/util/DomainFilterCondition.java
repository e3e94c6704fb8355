package com.dralelor.component.foundation.capi.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * Utility class to be used to filter collections of
 * objects to include (or exclude) objects that 
 * belong to a given domain.
 */
public class DomainFilterCondition extends FilterCondition
{
	// filtering includes or excludes objects from the domain
	private Boolean include = Boolean.TRUE; // default is to include domain
	// apply filter to remove objects *not* in the given domain
	private Domain filterDomain = null;
    /**
     * Filter condition to filter objects out of a collections that *are not* 
     * members of the given domain (<eq/> case) or objects that *are* members of the
     * given domain (<neq/> case).
     *   1-argument array <args/> parameter to this constructor is the domain forwhich the filtration will occur
     *   2-argument array <conf/> parameter to this constructor is the a string,
     *         if the string is "negate" (default behavior is that the negate string
     *         is NOT present, meaning filter based on domain membership of objects.  If
     *         the filter str is "negate", then the filter will be reversed (opposite) from
     *         that of the default behaviour, i.e. if the default behaviour filters 
     *         objects out of the collection that are in the domain, the negated filtering
     *         will filter objects out of the collection that are *not* in the domain.
     * @param	inParams     an array which holds the domain against which to filter.  
     *                      It is expected that args.length == 1 and args[0] is a Domain
     * @param	configParams an array configuration string, specifically, "negate" will
     *                      identify a negated-filter (opposite to behaviour 'normal' behavior.
     */

    public DomainFilterCondition ( Object[] inParams, String[] configParams )
    {

    	// identify domain against which filtering is to occur
    	if(inParams != null && inParams.length> 0 && inParams[0] != null)
    	{
    		// A non-Domain first argument throws ClassCastException; with no argument filterDomain
    		// stays null and isValid later throws NullPointerException on any persistent object.
    		filterDomain = (Domain)inParams[0];
    	}

    	// decide whether to filter out objects that are *not* in domain or that *are*
        if ( ( configParams != null ) && ( configParams.length > 0 )
               && ( configParams[ 0 ] != null ) && ( configParams[ 0 ].equalsIgnoreCase( "negate" ) ))
        {
            // Only the first config entry is examined, with case ignored, so "NEGATE" also inverts
            // the filter.
            include = Boolean.FALSE;
        }
    }


    /**
     * Evaluation method of filter that checks whether the given object is in
     * the filter domain.
     *
     * @param   obj     object that is checked against the filter definition
     * @return  true if the object matches this filter, otherwise false
     */
    @Override
    public  boolean isValid( Object obj )
    {

        // If object is not a PO, it can't be in domain.
        if(!(obj instanceof PersistentObject))
        {
        	// the object we are dealing with is not a persistent object
        	// - so it cannot be in the domain, always filter it out
        	return false;
        }
        
    	// Objects that are not persistent are dropped in both modes, negated or not.
    	PersistentObject persistentObject = (PersistentObject)obj;
        
        try
        {            	
        	// Membership is decided by comparing domain ids with equals; include chooses whether
        	// members or non-members are kept.
        	return (persistentObject.getDomainID().equals(filterDomain.getDomainID())) ? include : !include;
        }
        catch(SystemException rx)
        {
    		// TODO: determine correct return value when there is an exception
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", rx);
			// A failed domain lookup drops the object no matter which mode is set.
			return false;
		}
    }

}
