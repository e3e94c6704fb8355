package com.dralelor.beehive.core.dbinit.preparer.domain;

import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.internal.migration.MetaDataMigrationHelper;

/**
 * Preparer to create the system object type definitions (the types of the extensible objects, with
 * their system attributes and attribute groups) in the domain of the organization <code>Sites</code>,
 * from the script API classes marked as system objects. It runs after the organization is created.
 */
public class PrepareMetaData extends Preparer
{
    @Override
    public boolean prepare()
    {
        // the display names are set in the locale "default", which an earlier preparer created after the
        // locale cache of this run was read
        LocaleMgrImpl.getInstance().clearCache();
        // The helper's result is returned unchanged, so a false from it fails this preparer.
        return new MetaDataMigrationHelper().migrate();
    }

    /**
     * The meta data helper begins and commits its own transaction.
     *
     * @see com.dralelor.beehive.core.dbinit.capi.Preparable#useImplicitTransaction()
     */
    @Override
    public boolean useImplicitTransaction()
    {
        return false;
    }
}
