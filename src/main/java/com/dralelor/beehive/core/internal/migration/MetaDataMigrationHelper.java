/*
 * Builds the meta data for the domain named "Sites" inside a transaction, using the transaction
 * helpers inherited from MigrationHelper; it commits and returns true on success, or logs the
 * error, rolls back and returns false on any exception.
 */
package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.meta.MetaDataBuilder;
import com.dralelor.kernel.logging.KernelLogger;

/**
 * Builds the meta data for the "Sites" domain within a transaction.
 * 
 */
public class MetaDataMigrationHelper extends MigrationHelper {

    /**
     * Constructor.
     */
    public MetaDataMigrationHelper() {

    }
    
    /**
     * Migrate script definitions to metadata.
     * @return true of successful. 
     */
    public boolean migrate() {
        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        // The domain lookup sits outside the try, so an exception here propagates to the caller
        // instead of yielding false.
        Domain domain = domainMgr.getDomainByName("Sites");
        try {
        	// A transaction that is already active is reused rather than restarted, so the commit
        	// below ends it.
        	beginTransaction();
            MetaDataBuilder builder = new MetaDataBuilder(domain);

            builder.buildMetaData();
			commitTransaction();
            return true;
        } catch (Exception ex) {
            KernelLogger.getSystemLogger("").error("Error importing meta data definitions. Exception: ", ex);
			rollbackTransaction();
            return false;
        }
    }
}
