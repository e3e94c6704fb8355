package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;

/**
 * This pipelet returns a PreferenceGroup object.
 */
public class GetDomainPreferenceGroup extends Pipelet
{
    /** Name of the preference group name attribute as input parameter. */
    public static final String DN_PREFERENCE_GROUP_NAME = "PreferenceGroupName";
	/**
	 * name of the preference group object as output attribute
	 */
	public static final String DN_PREFERENCE_GROUP = "PreferenceGroup";

	/**
	 * This pipelet expects the following input parameters: 
	 * preferenceGroupName - String representing the preference group name to indentify the group
	 * 
	 * On execution the pipelet looks for the entry in the metadata for the group by this name and if found; returns
	 * the PreferenceGroup object to the output dictionary. 
	 * Returns PIPELET_NEXT if found an adds the PreferenceGroup object,
	 * returns PIPELET_ERROR if no such PreferenceGroup object exists. 
	 */
    public int execute (final PipelineDictionary dictionary ) throws PipeletExecutionException
    {
        // get the GroupName as input param
        final String preferenceGroupName = (String) dictionary.get( DN_PREFERENCE_GROUP_NAME);
        // sanity: check preferenceGroupName
        if (null == preferenceGroupName)
        {
            // A null name throws; an unknown group name returns PIPELET_ERROR below.
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + DN_PREFERENCE_GROUP_NAME + "'" + " not available in pipeline dictionary." );
        }

        // get reference to the preference manager
        final PreferenceMgr preferenceMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr" );
        
        // get the preference group by its name
        final PreferenceGroup group = preferenceMgr.getPreferenceGroup( preferenceGroupName );
        
        // On a miss, no PreferenceGroup entry is added to the dictionary.
        if (group == null)
        {
            // if the preference group does not exist, return error
            return PIPELET_ERROR;
        }

        // stick it into the dictionary
        dictionary.put( DN_PREFERENCE_GROUP, group );      
        
        return PIPELET_NEXT;
    }
        
}
