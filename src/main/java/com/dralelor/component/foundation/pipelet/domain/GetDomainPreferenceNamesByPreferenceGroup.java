package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This pipelet return a list of all preferences of a given preference group.
 */
public class GetDomainPreferenceNamesByPreferenceGroup extends Pipelet
{
	/** Name of the PreferenceDomain. */ 
    public static final String DN_PREFERENCE_DOMAIN = "PreferenceDomain";
    
    /** Name of the PreferenceGroup. */ 
    public static final String DN_PREFERENCE_GROUP = "PreferenceGroup";
    
	/**
	 * name of the preference names iterator as output attribute
	 */
	public static final String DN_PREFERENCE_NAMES_ITERATOR = "PreferenceNames";

	/**
    * {@inheritDoc}
    * 
	 * Returns only preferences that belongs to the given group.
	 * The order is not relevant.
	 * If no preferencs are available an empty iterator is returned.
	 * 
	 * @see PreferenceDefinition
	 * @see PreferenceGroup
    */
    public int execute (final PipelineDictionary dictionary ) throws PipeletExecutionException, SystemException
    {
        // check the preference group name
        final String preferenceGroup = (String) dictionary.get (DN_PREFERENCE_GROUP);
        // The group is read as a name String, even though the key is also used for a
        // PreferenceGroup output elsewhere; a non-String value here fails the cast.
        if ( null == preferenceGroup )
        {
        	throw new PipeletExecutionException("Mandatory input parameter '" + DN_PREFERENCE_GROUP + "' not available in pipeline dictionary.");
        }

        // get the PreferenceDomain
        final Domain preferenceDomain = (Domain) dictionary.get( DN_PREFERENCE_DOMAIN );
        // sanity check
        if ( null == preferenceDomain )
        {
        	// The domain is required, but it is not used in the lookup; names come from the group
        	// definition alone.
        	throw new PipeletExecutionException("Mandatory input parameter '" + DN_PREFERENCE_DOMAIN + "' not available in pipeline dictionary.");
        }
        
        // get reference to the preference manager
        final PreferenceMgr preferenceMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
        
        // read the preference group
        final PreferenceGroup group = preferenceMgr.getPreferenceGroup(preferenceGroup);
        final ArrayList names = new ArrayList();

        
        Iterator iter = null;

       	// in case we don't find the preference group then return an empty iterator
        if ( null == group )
        {
           	// An unknown group is not an error; it yields an empty iterator and PIPELET_NEXT.
           	iter = Iterators.createEmptyIterator();
        }
        else
        {
        	// create the iterator of preference definitions
	       	iter = group.createPreferenceDefinitionsIterator();
	       	
	    	PreferenceDefinition definition = null;
	       	// walk over all definitions of the group and copy the names
	    	while( iter.hasNext() )
	    	{
	    	    // The names are copied into a list so that the output iterator does not depend on
	    	    // the live definitions iterator.
	    	    definition = (PreferenceDefinition) iter.next();
	    	    names.add( definition.getPreferenceName() );
	    	}
	    	// copy iterator of all names
	    	iter = names.iterator();
        }
        // stick it into the dictionary
        dictionary.put( DN_PREFERENCE_NAMES_ITERATOR, iter );      
        
        return PIPELET_NEXT;
    }
        
}
