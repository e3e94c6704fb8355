package com.dralelor.beehive.core.dbinit.preparer.staging;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

/**
 * Superclass for preparing the staging environment.
 */
public abstract class StagingPreparer extends Preparer
{
    /**
     * The manager that provides access to the staging data stored in the
     * database.
     */
    protected StagingMgr stagingMgr = null;

    /**
     * The manager that loads the persistent entities that describe the staging
     * partitioned data structures.
     */
    protected StagingEntityMgr stagingEntityMgr = null;

    /**
     * Template method that performs some basic execution duties.
     */
    @Override
    public boolean prepare()
    {
        // With staging disabled this step counts as successful, so initialization continues.
        if ( isStagingDisabled() )
        {
            return true;
        }
        // The managers are looked up before the template method runs, so subclasses can use the
        // fields directly.
        getStagingMgr();
        getStagingEntityMgr();
        return prepareStaging();
    }

    /**
     * Subclasses have to implement this template method in order to handle the
     * details of table preparation.
     * 
     * @return True if the preparation has been successfully executed.
     */
    protected abstract boolean prepareStaging();

    /**
     * Returns a reference to the {@link StagingMgr}. The manager is retrieved
     * lazily and cached internally.
     * 
     * @return Reference to {@link StagingMgr}
     */
    protected StagingMgr getStagingMgr()
    {
        if ( stagingMgr == null )
        {
            stagingMgr = (StagingMgr) NamingMgr.getInstance()
                .lookupManager( "StagingMgr" );
        }
        return stagingMgr;
    }

    /**
     * Returns a reference to the staging entity mgr. The manager is retrieved
     * lazily and cached internally.
     * 
     * @return Reference to {@link StagingEntityMgr}
     */
    protected StagingEntityMgr getStagingEntityMgr()
    {
        if ( stagingEntityMgr == null )
        {
            stagingEntityMgr = (StagingEntityMgr) NamingMgr.getInstance().lookupManager( "StagingEntityMgr" );
        }
        return stagingEntityMgr;
    }

    /**
     * Checks whether the staging framework is disabled. Staging is only active
     * if the staging system type is either set to <em>EDITING</em> or
     * <em>LIVE</em>.
     * 
     * @return <code>true</code> if the staging framework is disabled.
     */
    protected boolean isStagingDisabled()
    {
        String systemType = getStagingMgr().getStagingSystemType();

        // Any system type other than "EDITING" or "LIVE" disables staging; a null type throws here
        // instead.
        if ( !systemType.equals( "EDITING" ) && !systemType.equals( "LIVE" ) )
        {
            Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1",
                "Staging support is disabled. Do not prepare any staging environment." );
            return true;
        }
        return false;
    }
}
