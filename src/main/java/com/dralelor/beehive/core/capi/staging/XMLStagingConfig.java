/*
 * Parses a staging configuration XML once, at construction, into in-memory indexes: groups by
 * group id, tables by table name, and each table's owning group id. Both constructors lead into
 * init, which unmarshals through XMLBindingHandler and then walks every group and its tables.
 * After construction the object only answers lookups from these maps. A parse error, a missing
 * file or a table name defined twice each surfaces as a RuntimeException.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingConfigurationElement;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingEntities;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingGroup;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingTable;
import com.dralelor.component.foundation.xml.XMLBindingHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

public class XMLStagingConfig
{

    /**
     * TreeMap keys keep tables and groups sorted by name, so getStagingTables and getStagingGroups
     * iterate in that order.
     */
    private final Map<String, JAXStagingTable> tableMap = new TreeMap<String, JAXStagingTable>();

    private final Map<String, JAXStagingGroup> groupMap = new TreeMap<String, JAXStagingGroup>();

    /**
     * Maps each table name to the id of the group that declared it; filled in step with tableMap.
     */
    private final Map<String, String> table2GroupMap = new TreeMap<String, String>();




    public XMLStagingConfig(File xml)
    {
        try
        {
            // The stream opened here is always closed by init after parsing.
            this.init(new FileInputStream(xml), true);
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * With closeStream false, the caller keeps ownership of the stream and must close it.
     */
    public XMLStagingConfig(InputStream xml, boolean closeStream)
    {
        this.init(xml, closeStream);
    }

    private void init(InputStream xml, boolean closeStream)
    {
        JAXStagingConfigurationElement jConfig = null;
        try
        {
            jConfig = (JAXStagingConfigurationElement) XMLBindingHandler.unmarshal(
                "com.dralelor.beehive.core.internal.staging.binding", xml);
        }
        catch (SystemException ex)
        {
            throw new RuntimeException("Error reading XML staging configuration.", ex);
        }
        finally
        {
            // Runs in finally, so the stream is closed on both success and parse failure.
            if (closeStream)
            {
                IOUtils.closeQuietly(xml);
            }
        }

        if (jConfig.getStagingGroups() != null)
        {
            Iterator<?> groupIterator = jConfig.getStagingGroups().getStagingGroup().iterator();
            while (groupIterator.hasNext())
            {
                JAXStagingGroup jGroup = (JAXStagingGroup) groupIterator.next();

                // Group ids are not checked for duplicates: a later group with the same id
                // replaces the earlier one in groupMap, while the earlier group's tables stay
                // registered.
                this.groupMap.put(jGroup.getGroupId(), jGroup);

                JAXStagingEntities jEntities = jGroup.getEntities();
                // A group without entities is still registered but adds no tables.
                if (jEntities == null) continue;

                Iterator<?> tables = jEntities.getTable().iterator();
                while (tables.hasNext())
                {
                    JAXStagingTable jTable = (JAXStagingTable) tables.next();

                    // Table names must be unique across all groups; the same table listed in two
                    // groups aborts construction.
                    if (this.tableMap.containsKey(jTable.getTableName()))
                    {
                        throw new RuntimeException("Duplicate definition of staging table '" + jTable.getTableName() + "'.");
                    }

                    this.tableMap.put(jTable.getTableName(), jTable);
                    this.table2GroupMap.put(jTable.getTableName(), jGroup.getGroupId());
                }
            }
        }
    }

    public Iterator<JAXStagingTable> getStagingTables()
    {
        return this.tableMap.values().iterator();
    }

    public JAXStagingTable getStagingTable(String tableName)
    {
        return this.tableMap.get(tableName);
    }

    public Collection<JAXStagingGroup> getStagingGroups()
    {
        return this.groupMap.values();
    }

    public JAXStagingGroup getStagingGroup(String groupName)
    {
        return this.groupMap.get(groupName);
    }

    public JAXStagingGroup getStagingGroupForStagingTable(String tableName)
    {
        String groupName = this.table2GroupMap.get(tableName);
        // Returns null for an unknown table instead of looking up a null group name.
        return groupName == null ? null : getStagingGroup(groupName);
    }

}
