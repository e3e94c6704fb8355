package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.foundation.util.FilterIterator;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Process-wide holder of the predefined replication groups, kept in a TreeMap so iteration follows
 * ascending group id.
 */
public class ReplicationGroupConfiguration implements Serializable
{
    private static final long serialVersionUID = -5528780066935893445L;

    /**
     * The predefined replication groups keyed by their ID.
     */
    private Map<String, ReplicationGroup> replicationGroups = new TreeMap<String, ReplicationGroup>();

    /**
     * The name of the replication group configuration file.
     */
    public static final String CONFIGURATION_FILE_NAME  ="replicationgroup-config";
    public static final String CONFIGURATION_FILE_SUFFIX = ".xml";

    /**
     * The singleton instance.
     */
    private static ReplicationGroupConfiguration instance = null;

    /**
     * Constructs the replication group configuration object.
     */
    private ReplicationGroupConfiguration()
    {
        // Do nothing.
    }

    /**
     * Gets the singleton instance.
     *
     * @return The singleton instance.
     */
    public static ReplicationGroupConfiguration getInstance()
    {
        // Lazy creation is not synchronized; two first callers running at the same time could each
        // create an instance.
        if (instance == null)
        {
            instance = new ReplicationGroupConfiguration();
        }
        return instance;
    }

    /**
     * Associates a replication group with this configuration.
     *
     * @param value The replication group.
     */
    public void addToReplicationGroups(ReplicationGroup value)
    {
        // A group id seen again is merged into the existing group instead of replacing it, so
        // descriptions and types from several declarations add up.
        if (replicationGroups.containsKey(value.getId()))
        {
            ReplicationGroup group = replicationGroups.get(value.getId());
            Iterator<?> i = value.getReplicationGroupDescs();
            while (i.hasNext())
            {
                group.addToReplicationGroupDescs((ReplicationGroupDesc) i.next());
            }

            i = value.getBusinessTypes();
            while (i.hasNext())
            {
                group.addToBusinessTypes((BusinessUnitType) i.next());
            }
        }
        else
        {
            replicationGroups.put(value.getId(), value);
        }
    }

    /**
     * Removes a replication group from this configuration.
     *
     * @param value The replication group.
     */
    public void removeFromReplicationGroups(ReplicationGroup value)
    {
        replicationGroups.remove(value.getId());
    }

    /**
     * Gets all predefined replication groups.
     *
     * @return The replication groups.
     */
    public Iterator<ReplicationGroup> getReplicationGroups()
    {
        return replicationGroups.values().iterator();
    }

    public int getReplicationGroupsCount()
    {
        return replicationGroups.size();
    }

    /**
     * Gets all predefined replication groups for the specified
     * business unit type.
     *
     * @param type The business unit type.
     * @return The replication groups.
     */
    public Iterator<?> getReplicationGroups(int type)
    {
        // The filter compares ids only, so a new BusinessUnitType carrying just the type id is
        // enough.
        return new FilterIterator<Object>(getReplicationGroups(), new ReplicationGroupBusinessTypeFilterCondition(new BusinessUnitType(type)));
    }

    /**
     * Gets the specified predefined replication group.
     *
     * @param id The id of the replication group.
     * @return The replication group or <code>null</code> if no such group exists.
     */
    public ReplicationGroup getReplicationGroup(String id)
    {
        return replicationGroups.get(id);
    }

    /**
     * Initializes the configuration objects.
     */
    public synchronized void init()
    {
        loadConfiguration();
    }

    /**
     * Removes all configuration objects.
     */
    public synchronized void clear()
    {
        // A new map is assigned instead of clearing the old one, so iterators already handed out
        // keep their old view.
        replicationGroups = new TreeMap<String, ReplicationGroup>();
    }

    /**
     * Reloads the configuration objects based on the locale defined as default for the system. 
     * ATTENTION: Currently the system does NOT support multiple replication group declarations in
     * different languages.
     */
    public synchronized void reload()
    {
        // Clear must come first, because loading merges into existing groups instead of replacing
        // them.
        clear();
        init();
    }

    /**
     * Loads the whole configuration.
     */
    private void loadConfiguration()
    {
        LocaleMgr localeMgr = (LocaleMgr)NamingMgr.getInstance()
                                   				  .lookupManager("LocaleMgr");
        LocaleInformation locale = localeMgr.getDefaultLocale();
        
        // Example: default locale id "en_US" gives "replicationgroup-config_en_US.xml".
        String fileName = CONFIGURATION_FILE_NAME+"_"+locale.getLocaleID()+CONFIGURATION_FILE_SUFFIX;
        File file = null;
        
        file = new File(FileUtils.getFirstFileFromConfigDirAsString(fileName));
        
    	// A parse failure is logged and the method returns normally, so the configuration may end
    	// up partly loaded or empty; only a missing file throws.
    	if (file.exists())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "replication", this, "ISH-CORE-2889", file.getAbsolutePath());
            try
            {
                // External entities, XInclude and entity expansion are turned off so parsing reads
                // only the configuration file itself.
                DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
                // do not resolve external entities
                fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
                fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                fact.setXIncludeAware(false);
                fact.setExpandEntityReferences(false);
                DocumentBuilder builder = fact.newDocumentBuilder();
                ReplicationGroupConfigurationXMLCodec codec = new ReplicationGroupConfigurationXMLCodec();
                Document document = builder.parse(file);
                // The decoded result is not used here; the codec adds the groups straight into the
                // singleton.
                codec.decodeAsElement(document.getDocumentElement(), new XMLReader());
            }
            catch(Exception e)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", "Exception while parsing file "+file.getAbsolutePath());
            }
            return;
        }
    	String error = "Configuration file "+fileName+" not found.";
    	Logger.log(LogScope.ERROR, "core", this, "core.Error", error);
        throw new RuntimeException(error);
    }
}
