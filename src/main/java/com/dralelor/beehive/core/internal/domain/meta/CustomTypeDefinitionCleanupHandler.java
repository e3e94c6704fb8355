package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.core.logging.Format;
import com.dralelor.kernel.logging.KernelLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Cleanup handler removing obsolete custom object type definitions and their obsolete versions.
 */
public class CustomTypeDefinitionCleanupHandler extends AbstractMetaDataCleanupHandler
{

    private static final Logger jobLogger = KernelLogger
            .getJobLog(CustomTypeDefinitionCleanupHandler.class);

    private static final String CUSTOM_LATENCY_PARAMETER = "CustomObjectTypeLatencyDays";

    /**
     * Null means no valid latency was configured, and the default maximum latency applies.
     */
    Integer customLatency = null;

    /**
     * Constructor
     * 
     * @param con  DB connection
     * @param logMessages   container for logging purposes
     * @param parameterMap  map with parameters
     */
    public CustomTypeDefinitionCleanupHandler(Connection con,
                                              StringBuilder logMessages,
                                              Map<String, String> parameterMap)
    {
        super(con, logMessages, parameterMap);

        String latencyString = null;
        if ((latencyString = getParameter(CUSTOM_LATENCY_PARAMETER)) != null)
            {
            // validate parameter
            try
                {
                // Negative values become null and unparsable values stay null, so both fall back
                // to the default latency without an error.
                customLatency = new Integer(Integer.parseInt(latencyString));
                
                if(customLatency < 0)
                    {
                    customLatency = null;    
                    }
                else
                    {
                    jobLogger.info(Format.format(
                            "[CustomTypeDefinitionCleanupHandler] Using custom latency of {} days.",
                            customLatency));
                    }
                }
            catch (NumberFormatException nfe)
                {
                // ignore
                }
            }
    }

    @Override
    protected void cleanup(Organization org)
    {
        NullArgumentException.assertArgs("cleanup", org);
        
        jobLogger.info(Format.format(
            "[CustomTypeDefinitionCleanupHandler] Processing Organization '{}'.", org.getID()));

        // get all the organization domains
        Collection<Domain> domains = getDomains(org);
        
        // get all the custom object type definitions
        Collection<? extends ObjectTypeDefinition> otds =
                getMetaDataMgr().getCustomObjectTypeDefinitions(org.getDomain(), true);
        
        // now check every otd
        for (ObjectTypeDefinition otd : otds)
            {
            jobLogger.info(Format.format("Processing ObjectTypeDefinition '{}'.",
                otd.getStringRepresentation()));

            // in case the ObjectypeDefinition was removed, remove it from the database
            if (otd.isToBeDeleted())
                {
                // check if the removed ObjectTypeDefinition has been marked for removal
                // longer than the given latency
                boolean cleanup = false;
                // For a type marked for deletion the type's last modification date is measured,
                // not that of its versions.
                if(customLatency != null)
                    {
                    cleanup = 
                            MetaDataUtils.isCustomLatencyPeriodExeeded(
                                customLatency, otd.getLastModified());
                    }
                else
                    {
                    cleanup =
                            MetaDataUtils.isMaxLatencyPeriodExeeded(otd.getLastModified());
                    }
                if (cleanup)
                    {                  
                    // before removing the type, remove all its versions manually
                    cleanTypeDefinitionVersions(otd, otd.getTypeDefinitionVersionsSorted(), domains);
                    
                    getMetaDataMgr().remove(otd);
                    jobLogger.info(Format.format(
                        "Removed obsolete ObjectTypeDefinition '{}'.", otd.getStringRepresentation()));
                    }
                }
            else
                {
                // in case the ObjectTypeDefinition is active, remove all its obsolete
                // type definition versions
                Collection<TypeDefinitionVersion> versions = getObsoleteTypeDefinitionVersions(otd);
                // Active types keep their definition; only versions judged obsolete are removed.
                cleanTypeDefinitionVersions(otd, versions, domains);
                }
            }
    }

    /**
     * Removes the given collection of TypeDefinitionVersions and their
     * associated custom objects.
     * 
     * @param otd ObjectTypeDefinition of the versions
     * @param versions the versions
     * @param domains the domains holding custom objects of the versions
     */
    private void cleanTypeDefinitionVersions(ObjectTypeDefinition otd, 
                                             Collection<TypeDefinitionVersion> versions,
                                             Collection<Domain> domains)
    {
        for (TypeDefinitionVersion v : versions)
            {
            cleanTypeDefinitionVersion(otd, v, domains);
            }
    }

    /**
     * Removes the custom objects stored for a TypeDefinitionVersion in all given domains
     * and removes the TypeDefinitionVersion itself.
     * 
     * @param otd ObjectTypeDefinition of the version
     * @param v the version
     * @param domains the domains holding custom objects of the version
     */
    private void cleanTypeDefinitionVersion(ObjectTypeDefinition otd,
                                            TypeDefinitionVersion v,
                                            Collection<Domain> domains)
    {
        String storageName = otd.getTypeStorageName(v);
        // Without a storage name neither the objects nor the version are removed, and the loop
        // goes on with the next version.
        if (storageName == null)
            {
            jobLogger.warn(Format.format(
                "Failure: Could not determine storage name for ObjectTypeDefinition '{}'. Skipping type.",
                otd.getStringRepresentation()));
            return;
            }

        // remove objects in SQL table
        for (Domain domain : domains)
            {
            // Objects are removed per domain using the storage name and the domain UUID.
            executeCleanupTask("cleanup.removeObsoleteCustomObjects(:object_type, :domain_id)",
                new Object[] {storageName, domain.getUUID()}, false);
            }

        // The number is read before remove() so it can still be logged afterwards.
        int versionNumber = v.getVersionNumber();
        v.remove();

        jobLogger.info(Format.format("Removed obsolete version '{}' from ObjectTypeDefinition '{}'.\n",
            versionNumber, otd.getStringRepresentation()));
    }

    /**
     * Given an OTD, returns a collection of its TypeDefinitionVersions that are obsolete.
     * With a custom latency these are all versions except the current one whose latency
     * has been exceeded.
     * 
     * @param otd the OTD to get the old TDVs for
     * @return the old TDVs
     */
    private Collection<TypeDefinitionVersion> getObsoleteTypeDefinitionVersions(ObjectTypeDefinition otd)
    {
        // get the versions sorted by date
        Collection<TypeDefinitionVersion> versions = otd.getTypeDefinitionVersionsSorted();

        Collection<TypeDefinitionVersion> result = new ArrayList<TypeDefinitionVersion>();

        // remove the version if it is not the current one
        // and (if a custom latency is enabled) has exceeded latency.
        if (customLatency != null)
            {
            // The current version is never collected here, however old it is.
            TypeDefinitionVersion current = otd.getCurrentVersion();
            for (TypeDefinitionVersion v : versions)
                {
                if (!current.getUUID().equals(v.getUUID()) 
                     && MetaDataUtils.isCustomLatencyPeriodExeeded(customLatency,
                             v.getLastModified()))
                    {
                    result.add(v);
                    }
                }
            }
        // otherwise let the type definition decide
        else
            {
            // Without a custom latency the type definition alone decides which versions are
            // obsolete.
            for (TypeDefinitionVersion v : versions)
                {
                if (otd.isObsolete(v))
                    {
                    result.add(v);
                    }
                }
            }

        return result;
    }

}
