/*
 * Reads the staging definition file staging-config.xml from a directory obtained from FileUtils
 * under the key STAGING_DIR_ENTITY, and writes its groups through the StagingEntityMgr from the
 * naming registry. getInstance hands out one lazily created manager, and getStagingConfig parses
 * the file on first use and caches it. deployToDb walks the configured groups and, by content
 * type, builds either a database group with its tables or a file-system group with its
 * directories. Both kinds get their lock resources assigned last. Failures are raised as the
 * nested unchecked StagingConfigException.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;
import com.dralelor.beehive.core.internal.staging.binding.JAXForeignKeyMapping;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingDirectory;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingEntities;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingGroup;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingResourceRef;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingResources;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingTable;

import java.io.File;

public class StagingConfigMgr
{
    /**
     * Manager getter method using singleton pattern.
     * @return The manager instance.
     */
    public static synchronized StagingConfigMgr getInstance()
    {
        // The synchronized method makes this check-and-create one step, so two first callers
        // cannot each build an instance.
        if (instance == null)
        {
            instance = new StagingConfigMgr();
        }
        return instance;
    }
    private static StagingConfigMgr instance = null;
    /**
     * Null until the first successful getStagingConfig; after that it holds the parsed file.
     */
    private XMLStagingConfig stagingConfig;

    /**
     * Private constructor for creating StagingConfigMgr instance, used by getInstance.
     */
    private StagingConfigMgr()
    {

    }

    public XMLStagingConfig getStagingConfig()
    {
        // The file is read once. Later calls return the same object even if the file on disk has
        // changed.
        if (stagingConfig == null)
        {
            stagingConfig = loadFromFile();
        }
        return stagingConfig;
    }

    private XMLStagingConfig loadFromFile()
    {
        File config = new File(FileUtils.getDirectoryFromSystemAsFile("STAGING_DIR_ENTITY"),
                "staging-config.xml");
        // The exception is unchecked and leaves stagingConfig null, so a later getStagingConfig
        // call tries the file again.
        if (!config.exists())
        {
            throw new StagingConfigException("Staging definition file not found: " + config.getAbsolutePath());
        }
        return new XMLStagingConfig(config);
    }

    /**
     * Groups are handled in configuration order. An unknown type throws part-way through, and
     * groups created before it stay created, since nothing here undoes them.
     */
    public void deployToDb(XMLStagingConfig config)
    {
        for (JAXStagingGroup jGroup : config.getStagingGroups())
        {
            String contentType = jGroup.getContentType();
            // The match ignores case, so "database" and "File System" are accepted; the
            // file-system value must contain the space.
            if ("DATABASE".equalsIgnoreCase(contentType))
            {
                createDatabaseGroup(jGroup);
            }
            else if ("FILE SYSTEM".equalsIgnoreCase(contentType))
            {
                createFileSystemGroup(jGroup);
            }
            else
            {
                throw new StagingConfigException("Unknown staging group content type '" + contentType + "' for group '" + jGroup.getGroupId() + "'.");
            }
        }
    }

    private void createDatabaseGroup(JAXStagingGroup jGroup)
    {
        String groupID = jGroup.getGroupId();
        JAXStagingEntities jEntities = jGroup.getEntities();
        StagingGroup group = getEntityMgr().createDatabaseStagingGroup(groupID, jGroup.getDomainType());
        // A null group is treated as a failed creation and stops the whole deployment.
        if (group == null)
        {
            throw new StagingConfigException(
                    "Failed to create database staging group '"
                            + groupID
                            + "' domainType '" + jGroup.getDomainType() + "'.");
        }
        group.setStagingProcessor(jGroup.getProcessor());
        if (jGroup.getAssignedDomain() != null)
        {
            group.setAssignedDomain(jGroup.getAssignedDomain());
        }
        for (JAXStagingTable jTable : jEntities.getTable())
        {
            // Table names are uppercased, so "product" is stored as "PRODUCT".
            String id = jTable.getTableName().toUpperCase();
            StagingTable table = getEntityMgr().createStagingTable(id, group);
            // Boolean flags are stored as Integer 1 or 0.
            table.setDomainSpecificFlag(new Integer(jTable.isDomainSpecific() ? 1 : 0));
            table.setReadOnlyFlag(new Integer(jTable.isReadOnly() ? 1 : 0));
            // The domain column defaults to "DOMAINID" when none is configured; a configured
            // "site_id" becomes "SITE_ID".
            String dcn = jTable.getDomainColumn() != null ? jTable.getDomainColumn().toUpperCase()
                    : "DOMAINID";
            table.setColumnNameOfDomainID(dcn);
            JAXForeignKeyMapping jKey = jTable.getForeignKeyMapping();
            if (jKey != null)
            {
                // Only the source and target column names are taken from the mapping, both
                // uppercased; the first argument is always "".
                table.setForeignKey(new ForeignKey("", jKey.getSource().toUpperCase(), jKey.getTarget().toUpperCase()));
            }
        }
        // Resources are assigned only after every table of the group has been created.
        createResourceAssignments(group, jGroup.getLockResources());
    }

    private void createFileSystemGroup(JAXStagingGroup jGroup)
    {
        String groupID = jGroup.getGroupId();
        JAXStagingEntities jEntities = jGroup.getEntities();
        // Entities container must be present and it must reference at least one directory
        if (jEntities == null || jEntities.getDirectory().size() == 0)
        {
            // This check runs before the group is created, so an empty definition leaves nothing
            // behind for this group.
            throw new StagingConfigException("Staging group '" + groupID + "' does not contain any directories.");
        }
        StagingGroup group = getEntityMgr().createFileSystemStagingGroup(groupID, jGroup.getDomainType());
        if (group == null)
        {
            throw new StagingConfigException(
                    "Failed to create filesystem staging group '"
                            + groupID
                            + "' domainType '" + jGroup.getDomainType() + "'.");
        }
        group.setStagingProcessor(jGroup.getProcessor());
        if (jGroup.getAssignedDomain() != null)
        {
            group.setAssignedDomain(jGroup.getAssignedDomain());
        }
        for (JAXStagingDirectory jDir : jEntities.getDirectory())
        {
            // Directory paths are passed unchanged, with no case conversion, unlike table names.
            getEntityMgr().createStagingDirectory(jDir.getPath(), group);
        }
        createResourceAssignments(group, jGroup.getLockResources());
    }

    private void createResourceAssignments(StagingGroup group, JAXStagingResources jResources)
    {
        if (jResources == null)
        {
            return; // it is OK if there are no any resource assignments
        }
        // Each referenced resource is assigned by name, in document order.
        for (JAXStagingResourceRef jResource : jResources.getResource())
        {
            getEntityMgr().assignResourceToStagingGroup(jResource.getName(), group);
        }
    }

    private StagingEntityMgr getEntityMgr()
    {
        // The manager is looked up again on every call. The cast fails with ClassCastException if
        // the registry entry does not implement StagingEntityMgr.
        return (StagingEntityMgr) NamingMgr.getInstance().lookupManager(StagingEntityMgr.REGISTRY_NAME);
    }

    /**
     * Unchecked exception that is thrown by the StagingConfigMgr
     * when an error occurs.
     */
    public static class StagingConfigException extends RuntimeException
    {
        private static final long serialVersionUID = 4286010333271253328L;

        /**
         * Default constructor
         */
        public StagingConfigException()
        {
            super();
        }

        /**
         * These constructors mirror RuntimeException's. In this class only the message-only form
         * is used.
         */
        public StagingConfigException(final String message, final Throwable cause)
        {
            super(message, cause);
        }

        public StagingConfigException(final String message)
        {
            super(message);
        }

        public StagingConfigException(final Throwable cause)
        {
            super(cause);
        }

    }
}
