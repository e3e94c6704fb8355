package com.dralelor.beehive.core.dbinit.preparer.staging;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConfigMgr;

/**
 * Writes the staging groups of the staging configuration file (staging-config.xml) to the
 * database, so the staging environment and the staging processes find them; groups that exist stay.
 */
public class StagingConfigurationPreparer extends StagingPreparer
{
    @Override
    protected boolean prepareStaging()
    {
        try
        {
            StagingConfigMgr configMgr = StagingConfigMgr.getInstance();
            // the groups an earlier database init wrote stay as they are (DBInit on an existing database)
            configMgr.getStagingConfig().getStagingGroups()
                .removeIf(group -> getStagingEntityMgr().getStagingGroupByName(group.getGroupId()) != null);
            // The configuration passed here is the one just filtered, so only groups not yet in
            // the database are written.
            configMgr.deployToDb(configMgr.getStagingConfig());
        }
        catch (RuntimeException ex)
        {
            // Only runtime exceptions are caught, and each one ends the step with false.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
        return true;
    }
}
