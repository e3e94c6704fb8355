/*
 * Reads an iterator of group IDs, each made of a domain UUID, an underscore and a group ID, and
 * builds two maps. The first is keyed by domain UUID, lists the group IDs seen for that domain,
 * and is stored under ReplicationGroupMap. The second is keyed by a shortened domain name and
 * holds display labels. Groups known to the replication group configuration contribute their
 * description name, and a fixed set of built-in IDs map to fixed labels. The label map is
 * assembled from site-domain entries first, then the other per-name entries with "Site" moved to
 * the front, and finally the catalog entries.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationGroup;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This pipelet creates a replication group map and a map of replication group names per domain.
 */
public class CreateReplicationGroupMap extends Pipelet 
{
    public static final String DN_GROUP_IDS_ITERATOR = "GroupIDs";
    public static final String DN_REPLICATION_GROUP_MAP = "ReplicationGroupMap";
    public static final String DN_REPLICATION_GROUP_NAME_MAP = "ReplicationGroupNameMap";
    
    @SuppressWarnings("unchecked")
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        
        // Raw iterator: each element is cast to String, so every element must be a String.
        Iterator groupIDs = (Iterator)dict.get(DN_GROUP_IDS_ITERATOR);
        if (null == groupIDs) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_GROUP_IDS_ITERATOR +
                                                    "' not available in pipeline dictionary.");
        }
        
        // Domain UUID to the group IDs seen for it, in arrival order; duplicates are kept because
        // the values are ArrayLists.
        Map<String, Collection<String> > resultMap = new HashMap<String, Collection<String> >();
        // Final label map; its insertion order decides the order of domain names in the output.
        Map<String, Collection<String> > sortedMap = new LinkedHashMap<String, Collection<String> >();
        // Labels per shortened domain name for built-in groups and for configured groups of
        // non-site domains. The TreeMap orders the names, and each TreeSet value sorts the labels
        // and removes duplicates.
        Map<String, Collection<String> > siteMap = new TreeMap<String, Collection<String> >();
        // Catalog labels per shortened domain name, merged into the output last.
        Map<String, Collection<String> > catalogMap = new TreeMap<String, Collection<String> >();
        
        // Replication group config
        ReplicationGroupConfiguration config = ReplicationGroupConfiguration.getInstance();
        
        // Once set, this stays true for the rest of the loop, so every later unconfigured group
        // also adds the organization-site entry.
        boolean expandOrg = false;
        
        while (groupIDs.hasNext()) {
            // groupID is a combination of domain UUID and group configuration ID
            String groupID = (String)groupIDs.next();
            // Only the first underscore splits the ID, and the group part may contain more
            // underscores; e.g. "abc_SITE_URL_PIPELINE" gives site "abc" and group
            // "SITE_URL_PIPELINE". An ID without an underscore gives -1 here, and the substring
            // call then throws.
            int cut = groupID.indexOf("_");
            String siteID = groupID.substring(0, cut);
            
            // Fetch domain with UUID
            Domain domain = getDomainMgr().getDomainByUUID(siteID);
            // IDs whose domain UUID resolves to no domain are skipped without logging.
            if (domain == null) continue;
            
            String domainName = domain.getDomainName();
            // Names ending in "-Site" lose those five characters, e.g. "Shop-Site" becomes "Shop";
            // any other name loses its first six characters.
            domainName = domainName.endsWith("-Site") ? domainName.substring(0, domainName.length() - 5) : domainName.substring(6);
            // Remove domain UUID from group ID   
            groupID = groupID.substring(cut + 1, groupID.length());
            
            // groups without a replication group configuration are mapped to fixed display names
            ReplicationGroup group = config.getReplicationGroup(groupID);
            Collection<String> list;
            // Group IDs with no configuration entry are recorded under the domain UUID as raw IDs,
            // and the IDs listed below also get a fixed label; an unlisted unconfigured ID gets no
            // label.
            if (group == null) {
                list = resultMap.get(domain.getUUID());
                if (list == null) list = new ArrayList<String>();
                list.add(groupID);
                
                // SITE and CATALOG go into different maps, but both mark the organization site for
                // an entry in the UUID map.
                if (groupID.equals("SITE")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Site");
                    siteMap.put(domainName, sortedList);
                    // organization site needs to be expanded
                    expandOrg = true;
                } else if (groupID.equals("CATALOG")) {
                    Collection<String> sortedList = catalogMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Catalog");
                    catalogMap.put(domainName, sortedList);
                    // organization site needs to be expanded
                    expandOrg = true;
                } else if (groupID.equals("SITE_URL_PIPELINE")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Pipeline URLs");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("SITE_URL_CATEGORY")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Category URLs");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("SITE_URL_FOLDER")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Folder URLs");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("SITE_URL_REDIRECT")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("URL Mappings");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("SITE_PREFERENCE_SYSTEM")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("System Preferences");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("SITE_PREFERENCE_CUSTOM")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Custom Preferences");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("ORGANIZATION_PREFERENCE_SYSTEM")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("System Preferences");
                    siteMap.put(domainName, sortedList);
                } else if (groupID.equals("ORGANIZATION_PREFERENCE_CUSTOM")) {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add("Custom Preferences");
                    siteMap.put(domainName, sortedList);
                }
                
                // make sure the organization site has an entry in resultMap
                if (expandOrg) {
                    // get organization site
                    Domain orgsite = domain.getOrganization().getDomain().getSite();
                    // Adds an empty list for the organization's site UUID only when absent, so
                    // group IDs already recorded for it are kept.
                    Collection<String> orgList = resultMap.get(orgsite.getUUID());
                    if (orgList == null) resultMap.put(orgsite.getUUID(), new ArrayList<String>());
                }
            } else {
                // Configured groups record the configuration's ID rather than the raw group part
                // of the input.
                list = resultMap.get(domain.getUUID());
                if (list == null) list = new ArrayList<String>();
                list.add(group.getId());
                // Configured groups of site domains go straight into the output map, and those of
                // other domains into siteMap. A siteMap entry with the same shortened name later
                // replaces the site-domain labels.
                if (domain.isSite()) {
                    Collection<String> sortedList = sortedMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add(group.getReplicationGroupDesc().getName());
                    sortedMap.put(domainName, sortedList);
                } else {
                    Collection<String> sortedList = siteMap.get(domainName);
                    if (sortedList == null) sortedList = new TreeSet<String>();
                    sortedList.add(group.getReplicationGroupDesc().getName());
                    siteMap.put(domainName, sortedList);
                }
            }
            // Written back on every iteration because a newly created list is not yet in the map.
            resultMap.put(domain.getUUID(), list);
        }
        // Stored before the label map is finished; the rest of the method touches only the label
        // maps.
        dict.put(DN_REPLICATION_GROUP_MAP, resultMap);
        
        
        // put "Site" on top of each domain's group names
        for (String key : siteMap.keySet()) {
            Collection<String> values = siteMap.get(key);
            // The TreeSet keeps "Site" in alphabetical order, so it is taken out and re-added
            // first; e.g. {Custom Preferences, Site} becomes [Site, Custom Preferences].
            if (values.contains("Site")) {
                Collection<String> newvalues = new LinkedList<String>();
                values.remove("Site");
                newvalues.add("Site");
                newvalues.addAll(values);
                // If this name is already present from a site domain, the LinkedHashMap keeps its
                // earlier position but replaces its labels.
                sortedMap.put(key, newvalues);
            } else {
                // Without "Site" the sorted TreeSet is used as it is.
                sortedMap.put(key, values);
            }
        }
        
        // Catalog entries come last and replace any earlier entry of the same name, so a domain
        // name with both site and catalog labels ends up with only "Catalog".
        sortedMap.putAll(catalogMap);
        
        dict.put(DN_REPLICATION_GROUP_NAME_MAP, sortedMap);
        
        return PIPELET_NEXT;
    }

    /**
     * Returns the domain manager.
     * 
     * @return the domain manager.
     **/
    private DomainMgr getDomainMgr()
    {
        // Looked up on every loop iteration through this helper.
        return (DomainMgr) NamingMgr.getInstance().lookupManager(DomainMgr.class.getSimpleName());
    }

}
