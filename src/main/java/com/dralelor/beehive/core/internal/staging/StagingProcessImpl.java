/*
 * Presents a locking process as a staging process. Settings such as system type, target system ID,
 * code version and content flags are kept as named string or integer values on the wrapped
 * process. The process's components are StagingProcessComponent rows keyed by the process UUID,
 * and the group, domain and content views are all built from the same component query in
 * getComponents. getRequiredResources chooses a set of resources from the process type and the
 * staging system type. Every resource it returns is owned by the alternative UID and has a
 * persistent lock type. Comment handling is passed to CommentMgr with this wrapper as the owning
 * object.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.locking.ProcessWrapper;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.internal.resource.NamedResources;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;
import com.dralelor.beehive.core.internal.resource.SystemResources;
import com.dralelor.beehive.core.rapi.staging.StagingContent;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for a staging process. Provides access to the staging process
 * attributes stored at the underlying process.
 */
public class StagingProcessImpl extends ProcessWrapper implements StagingProcess { 
       
    /**
     * Counts component rows directly over JDBC, bound to this process's UUID, without loading the
     * ORM objects.
     */
    private static String STMT_COMPONENTS_COUNT = 
        "SELECT count(1) FROM StagingProcessComponent WHERE stagingProcessID=?";
    
    public StagingProcessImpl(com.dralelor.beehive.core.capi.locking.Process p) {
        super(p);
    }
    
    public String getStagingSystemType() throws SystemException {
        return getProcess().getString("StagingSystemType");
    }
    
    public void setStagingSystemType(String systemType) throws SystemException {
        getProcess().putString("StagingSystemType", systemType);        
    }
    
    
    public String getTargetSystemName() throws SystemException {
        // Reads the stored ID and looks up the system at call time. The name therefore reflects
        // the system's current record, and an ID with no matching system gives null rather than an
        // exception.
        TargetSystemPO ts = getTargetSystemMgr().getTargetSystemByUUID(getProcess().getString("TargetSystemID"));
        return ts != null ? ts.getName() : null;
    }
    

    public void setTargetSystemName(String targetSystemName) throws SystemException {
        TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
        // Unlike setTargetSystemID, this setter checks its input. An unknown name throws and
        // leaves the stored ID unchanged.
        if (targetSystem==null) {
            throw new SystemException("Can not find a target system with name " + targetSystemName);
        }
        // Stores the UUID, not the name.
        getProcess().putString("TargetSystemID", targetSystem.getUUID());
    }
    
    public String getTargetSystemID() throws SystemException {
        return getProcess().getString("TargetSystemID");
    }
    
    public void setTargetSystemID(String targetSystemID) throws SystemException {
        getProcess().putString("TargetSystemID", targetSystemID);        
    }
    
    public void setCodeVersionID(String versionID) {
        getProcess().putString("CodeVersionID", versionID);
    }
    
    public String getCodeVersionID() {
        return getProcess().getString("CodeVersionID");
    }
    
    public void setCatalogContent(int aFlag) {
        getProcess().putInteger("CatalogContent", new Integer(aFlag));
    }
    
    public int getCatalogContent() {
        Integer flag = getProcess().getInteger("CatalogContent");
        // A flag that was never set reads as 0; the customer list and site flags below follow the
        // same rule.
        return flag!=null ? flag.intValue() : 0;
    }

    public void setCustomerListContent(int aFlag) {
        // The getter must use exactly this key string, "CustomerlistContent", to read the value
        // back.
        getProcess().putInteger("CustomerlistContent", new Integer(aFlag));
    }
    
    public int getCustomerListContent() {
        Integer flag = getProcess().getInteger("CustomerlistContent");
        return flag != null ? flag.intValue() : 0;
    }
    
    public void setSiteContent(int aFlag) {
        getProcess().putInteger("SiteContent", new Integer(aFlag));
    }
    
    public int getSiteContent() {
        Integer flag = getProcess().getInteger("SiteContent");
        return flag != null ? flag.intValue() : 0;
    }
        
    public boolean isRefreshPageCache() {
        Integer flag = getProcess().getInteger("RefreshPageCache");
        // An unset flag counts as true, and any nonzero stored value means true. For example, no
        // entry gives true, 0 gives false and 1 gives true.
        return flag == null ? true : flag.intValue() != 0;
    }

    /**
     * Alias of isRefreshPageCache.
     */
    public boolean getRefreshPageCache() {
    	return this.isRefreshPageCache();
    }
    
    public void setRefreshPageCache(boolean aFlag) {
        // Stored as the integer 1 or 0.
        getProcess().putInteger("RefreshPageCache", new Integer(aFlag ? 1 : 0));
    }

    public StagingState getStagingState() throws SystemException {
        // Resolves the stored state string to a StagingState by name through StagingStateMgr.
        return getStagingStateMgr().getStagingStateByName(getState());
    }
    
    public void setStagingState(StagingState state) throws SystemException {
        // Stores the state's toString value as the state name, which is the form getStagingState
        // looks up; null clears the state.
        if (state!=null) {
            setState(state.toString());
        } else {
            setState(null);
        }
    }

    
    /**
     * Returns whole seconds. Example: a start at 10:00:00 and an end at 10:02:30 in a final state
     * gives 150. In a non-final state it measures up to the current time. It returns 0 when the
     * start is missing, or when the state is final but the end is missing.
     */
    public int getDuration() {
        Date start = getStartDate();
        if (start == null) {
            return (0);
        } else {
            if (getStagingState().isFinalState()) {
                Date end = getEndDate();
                if (end != null)
                    return ((int) (end.getTime() - start.getTime())) / 1000;
                else
                    return (0);
            } else
                return ((int) (System.currentTimeMillis() - start.getTime())) / 1000;
        }
    }
    
    
    public boolean isInComponents(StagingProcessComponent anElement) throws SystemException {
        if (anElement==null) return false;
        // Answers from the component's own process ID compared with this process's UUID, with no
        // database query.
        return anElement.getStagingProcessID().equals(getProcess().getUUID());
    }

    public int getComponentsCount() throws SystemException {
        // Stays -1 when no row comes back or when the query fails, because a SQLException is
        // logged and not rethrown.
        int result = -1;
        Connection con = null;
        try {
            con = JDBCUtils.getConnection();
            PreparedStatement stmt = con.prepareStatement(STMT_COMPONENTS_COUNT);
            stmt.setString(1, getProcess().getUUID());
            ResultSet rs = stmt.executeQuery();

            if (rs.next()) {
                result = rs.getInt(1);
            }

            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            Logger.log(LOG_SCOPE, "staging", this, "core.Exception", ex);
        } finally {
            // The connection is closed on every path; an error while closing is ignored.
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ex) {
                }
            }
        }
        return result;
    }

    public Iterator<?> createComponentsIterator() throws SystemException {
        return getComponents().iterator();
    }
    
    
    /**
     * Runs a fresh query on each call and returns a new list, so callers may modify the result
     * freely.
     */
    public List<StagingProcessComponent> getComponents() {
        List<StagingProcessComponent> result = new LinkedList<StagingProcessComponent>();
        
        for (Object o : getComponentHome().getObjectsBySQLWhere("stagingProcessID=?",  new Object[] {getProcess().getUUID()}, true)) {
            result.add((StagingProcessComponent)o);    
        }        
        return result;  
    }
         
    
    
    public void addToComponents(String domainID, String groupID) throws SystemException, CreateException {
        // The parameters arrive domain first, but the factory takes the process ID, then the group
        // ID, then the domain ID.
        StagingProcessComponent comp = (StagingProcessComponent)getComponentHome().create(getUUID(), groupID, domainID);
        // A newly added component begins in the START state.
        comp.setState(StagingState.START.toString());
    }
    

    public StagingContent getStagingContent() throws SystemException {
        StagingContent content = new StagingContent();
        // Adds one domain-to-group assignment per component row.
        for (StagingProcessComponent c : getComponents()) {
            content.addAssignment(c.getStagingDomain(), c.getStagingGroup());
        }
        return content;
    }

    public Iterator<?> createStagingGroupsIterator() throws SystemException {
        return getStagingGroups().iterator();
    }

    public Collection<StagingGroup> getStagingGroups() {
        Map<String, StagingGroup> groups = new HashMap<String, StagingGroup>();
        Iterator comps = getComponents().iterator();
        while (comps.hasNext()) {
            StagingProcessComponent c = (StagingProcessComponent)comps.next();
            // Keeps the first group seen for each group ID and skips components whose group
            // resolves to null. Example: components (d1,g1), (d2,g1) and (d3,g2) give groups g1
            // and g2.
            if (c.getStagingGroup()!=null && !groups.containsKey(c.getStagingGroupID())) {
                groups.put(c.getStagingGroupID(), c.getStagingGroup());
            }
        }
        return groups.values();
    }

    public Iterator<?> createStagingDomainsIterator() throws SystemException {
        return getStagingDomains().iterator();
    }

    public Collection<Domain> getStagingDomains() {
        Map<String, Domain> domains = new HashMap<String, Domain>();
        Iterator comps = getComponents().iterator();
        while (comps.hasNext()) {
            StagingProcessComponent c = (StagingProcessComponent)comps.next();
            // One entry per domain ID. Unlike getStagingGroups, this does not check for null, so
            // an unresolved domain is stored as a null value.
            if (!domains.containsKey(c.getStagingDomainID())) {
                domains.put(c.getStagingDomainID(), c.getStagingDomain());
            }
        }
        return domains.values();
    }

    public Iterator<?> getRequiredResourcesIterator() throws SystemException {
        
        Collection<Resource> resourceList = getRequiredResources();
        // Passes a null list on as a null iterator, which happens when the system type is not
        // recognised.
        return (resourceList == null) ? null : resourceList.iterator();
    }

    public Collection<Resource> getRequiredResources() {
        List<Resource> resourceList = null;
        
        // when doing full init we need to lock all system-resources
        // and also all resources of the same "name" 
        if (LegacyUtils.safeGet(getType()).equals("Init")) {
            // The Init check comes before the system type, so an Init process locks every system
            // resource and the named resources flagged for initial staging, whatever its system
            // type.
            resourceList = createAllResourcesForInitMode();
        } else if (getStagingSystemType().equals("EDITING")) { 
            resourceList = createSourceSystemResources();
        } else if (getStagingSystemType().equals("LIVE")) {
            resourceList = createTargetSystemResources();
        } else {
            // An unrecognised system type is logged as an error and gives null instead of an empty
            // list.
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2668", getStagingSystemType());
            return null;
        }
        
        return resourceList;
         
    }
    
    private List<Resource> createSourceSystemResources() {
        List<Resource> resourceList = new ArrayList<Resource>();
        OrganizationMgr orgMgr = (OrganizationMgr)NamingMgr.getInstance().lookupManager("OrganizationMgr");
        
        for (StagingProcessComponent component : getComponents()) {
            Iterator<Resources> resources = component.getStagingGroup().createResourcesIterator();
            Domain domain  = component.getStagingDomain();
            
            // Non-null only when the component's domain is itself an organization's domain.
            final Organization org = orgMgr.getOrganizationByOrganizationDomain(domain);
            
            while(resources.hasNext()) {
                Resources resourceType = resources.next();
                
                Resource resource = null;
                if (org != null) {
                    // this is an organization domain - use the resource wrapper with given org
                    resource = new Resource(resourceType, org);
                } else if (domain.getOrganization() == null) {
                    Logger.log(LOG_SCOPE, "staging", this, "ISH-CORE-2673", domain.getDomainName(), resourceType.name());
                    // have no organization - this may result in resource lock failures for resources that
                    // imply organization ID in their naming.
                    resource = new Resource(resourceType);
                } else {
                    // Otherwise the resource is scoped to the organization that owns the domain.
                    resource = new Resource(resourceType, domain.getOrganization());
                }
                
                // contains relies on Resource.equals, so the same resource reached through several
                // components is added once. Owner and lock type are set only on the instance that
                // is kept.
                if (!resourceList.contains(resource)) {
                    resource.setResourceOwner(getAlternativeUID());
                    resource.setResourceLockType(LockType.PERSISTENT);
                    resourceList.add(resource);
                }
            }
        }
        
     return resourceList;
    }
    
    private List<Resource> createTargetSystemResources() {
        List<Resource> resourceList = new ArrayList<Resource>();
        
        // Iterates over distinct groups, so a group shared by several domains is processed once.
        // Target resources are created without an organization.
        for (StagingGroup group: getStagingGroups()) {
            Iterator<Resources> resources = group.createResourcesIterator();            
           
            while(resources.hasNext()) {
                Resources resourceType = resources.next();
                Resource resource = new Resource(resourceType);
                
                if (!resourceList.contains(resource)) {
                    resource.setResourceOwner(getAlternativeUID());
                    resource.setResourceLockType(LockType.PERSISTENT);
                    resourceList.add(resource);
                }
            }
        }
        
        return resourceList;
    }

    /**
     * Creates a Resource wrapper for all system resources and for the named
     * resources required for initial staging, and returns them.
     */
    private List<Resource> createAllResourcesForInitMode() {
        final SystemResources[] systemResources = SystemResources.values();
        final NamedResources[] namedResources = NamedResources.values();
        
        // Sized for the case where every system and named resource is added.
        final List<Resource> resourceList = new ArrayList<Resource>(
                systemResources.length + namedResources.length
                );

        // add all system resources
        for (Resources systemResource : systemResources) {
            final Resource resource = new Resource(systemResource);
            if (!resourceList.contains(resource)) {
                resource.setResourceOwner(getAlternativeUID());
                resource.setResourceLockType(LockType.PERSISTENT);
                resourceList.add(resource);
            }
        }

        // add all named resources marked for being required for initial staging
        for (NamedResources namedResource : namedResources) {
            // Named resources are included only when flagged as required for initial staging; all
            // system resources are included.
            if (namedResource.isRequiredForInitialStaging()) {
                final Resource resource = new Resource(namedResource);
                if (!resourceList.contains(resource)) {
                    resource.setResourceOwner(getAlternativeUID());
                    resource.setResourceLockType(LockType.PERSISTENT);
                    resourceList.add(resource);
                }
            }
        }
        
        return resourceList;
    }    

    public Iterator createCommentIterator() {
        // Comments are attached to this wrapper as the owning object.
        return getCommentMgr().getCommentsByObject(this);
    }
    
    public Iterator createCommentIterator(String authorID) {
        return getCommentMgr().getCommentsByAuthor(this, authorID);
    }
    
    public Iterator createCommentIterator(int typeCode) {
        return getCommentMgr().getCommentsByTypeCode(this, typeCode);
    }
    
    public Comment createComment(String authorID, String commentSubject, String commentText, int typeCode) {
        // CommentMgr takes the type code before the subject and text, unlike this method's own
        // parameter order.
        return getCommentMgr().createComment(this, authorID, typeCode, commentSubject, commentText);
    }
    
    public void removeComment(Comment aComment) {
        getCommentMgr().removeComment(aComment);
    }
    
    public Comment getComment(String aUUID) {
        return getCommentMgr().getComment(aUUID);
    }          

    private CommentMgr getCommentMgr() {
        // The manager is looked up by name on every call, and so are the other manager getters
        // below; none of them caches the result.
        return (CommentMgr) NamingMgr.getInstance().lookupManager("CommentMgr");
    }

    
    private TargetSystemMgr getTargetSystemMgr() {
        return (TargetSystemMgr)NamingMgr.getInstance().lookupManager("TargetSystemMgr");
    }

    private StagingStateMgr getStagingStateMgr() {
        return (StagingStateMgr)NamingMgr.getInstance().lookupManager("StagingStateMgr");
    }

    private StagingProcessComponentPOFactory getComponentHome() {
        // The component factory is found by the persistent class rather than by a manager name.
        return (StagingProcessComponentPOFactory) NamingMgr.getInstance().lookupFactory(StagingProcessComponentPO.class);
    }
}
