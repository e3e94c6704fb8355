package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.internal.database.ObjectCountMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for staging processors.
 */
public abstract class BasicStagingProcessor implements Serializable {
    /**
     * Default UID.
     */
    private static final long serialVersionUID = 252115584735903783L;

    /**
     * Processor name.
     */
    protected String name = "Unkown";

    /**
     * Gets the name of the processor.
     * @return the name of the processor.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the processor.
     * @param name the name of the processor.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a collection of supported staging process modes.
     * @return A collection of staging process mode identifiers.
     */
    public abstract Collection<String> getSupportedStagingProcessModes();

    /**
     * Returns the domain mgr of the current persistence context.
     * @return A domain mgr instance.
     */
    protected final DomainMgr getDomainMgr() {
        // Managers are looked up on every call instead of being cached, so each call resolves
        // against the current persistence context.
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    /**
     * Returns the cartridge mgr of the current persistence context.
     * @return A cartridge mgr instance.
     */
    protected final CartridgeMgr getCartridgeMgr() {
        return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
    }

    /**
     * Returns the staging mgr of the current persistence context.
     * @return A staging mgr instance.
     */
    protected StagingMgr getStagingMgr() {
        return (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");
    }

    /**
     * Returns the staging process mgr of the current persistence context.
     * @return A staging process mgr instance.
     */
    protected StagingProcessMgr getStagingProcessMgr() {
        return (StagingProcessMgr) NamingMgr.getInstance().lookupManager("StagingProcessMgr");
    }

    /**
     * Returns the staging entity mgr of the current persistence context.
     * @return A staging entity mgr instance.
     */
    protected StagingEntityMgr getStagingEntityMgr() {
        return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
    }

    /**
     * Returns the object count mgr of the current persistence context.
     * @return An object count mgr instance.
     */
    protected ObjectCountMgr getObjectCountMgr() {
        return (ObjectCountMgr) NamingMgr.getInstance().lookupManager("ObjectCountMgr");
    }

    /**
     * Resolve all distinct staging groups from components whose staging processor
     * is the current implementation of StagingProcessor.
     *
     * @param process The staging process.
     * @return The list of groups.
     */
    protected List<StagingGroup> getStagingGroups(StagingProcess process) {
        // The ids list runs beside groups so each group is added once, in first-seen order;
        // contains is a linear scan, so cost grows with the square of the component count.
        List<StagingGroup> groups = new ArrayList<StagingGroup>();
        List<String> ids = new ArrayList<String>();

        // Only components whose group names this processor class are considered, so groups handled
        // by other processors never appear.
        List<StagingProcessComponent> components = getStagingProcessComponents(process);
        for (StagingProcessComponent component : components) {
            StagingGroup group = component.getStagingGroup();
            if (!ids.contains(group.getUUID())) {
                ids.add(group.getUUID());
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Resolve all staging process components whose staging processor
     * is the current implementation of StagingProcessor.
     *
     * @param process The staging process.
     * @return The list of components.
     */
    protected List<StagingProcessComponent> getStagingProcessComponents(StagingProcess process) {
        List<StagingProcessComponent> components = new ArrayList<StagingProcessComponent>();

        Iterator<?> c = process.createComponentsIterator();
        while (c.hasNext()) {
            StagingProcessComponent component = (StagingProcessComponent) c.next();
            // The comparison is against the runtime class name, so a subclass only matches groups
            // configured with the subclass's own name, not the base class's.
            if (LegacyUtils.safeGet(component.getStagingGroup().getStagingProcessor()).equals(getClass().getName())) {
                components.add(component);
            }
        }

        return components;
    }

    /**
     * Group list of StagingProcessComponent by the ID of the staging group.
     *
     * @param components A list of components which should be grouped.
     * @return A map which stores the groups of domain IDs as values and staging group ID as keys.
     */
    protected Map<String, List<String>> createStagingGroupMap(List<StagingProcessComponent> components) {
        // Keys are staging group IDs; each value lists the domain IDs of that group's components
        // in input order, and duplicate domain IDs are kept.
        Map<String, List<String>> groupMap = new HashMap<String, List<String>>();
        List<String> domainIDs;

        for (StagingProcessComponent component : components) {
            String stagingGroupID = component.getStagingGroupID();
            // A group seen for the first time gets a new list; re-putting an existing list into
            // the map is harmless.
            domainIDs = groupMap.get(stagingGroupID);
            if (domainIDs == null) {
                domainIDs = new ArrayList<String>();
            }
            domainIDs.add(component.getStagingDomainID());
            groupMap.put(component.getStagingGroupID(), domainIDs);
        }
        // An empty component list yields an empty map.
        return groupMap;
    }

    /*-------------------------------------------------------------------------
     * Preparation Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre preparation hook implementation.
     */
    public void onPrePreparationHook(StagingContext ctx, List<StagingProcessComponent> components) throws InitializationException {
    }

    /**
     * Preparation hook implementation.
     */
    public void onPreparationHook(StagingContext ctx, StagingProcessComponent component) throws InitializationException {
    }

    /**
     * Post preparation hook implementation.
     */
    public void onPostPreparationHook(StagingContext ctx, List<StagingProcessComponent> components) throws InitializationException {
    }

    /**
     * Preparation error hook implementation.
     */
    public void onErrorPreparationHook(StagingContext ctx, List<StagingProcessComponent> components) throws InitializationException {
    }

    /*-------------------------------------------------------------------------
     * Synchronization Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre synchronization hook implementation.
     */
    public void onPreSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components) throws SynchronizationException {
    }

    /**
     * Synchronization hook implementation.
     */
    public void onSynchronizeHook(StagingContext ctx, StagingProcessComponent component) throws SynchronizationException {
    }

    /**
     * Post synchronization hook implementation.
     */
    public void onPostSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components) throws SynchronizationException {
    }

    /**
     * Synchronization error hook implementation.
     */
    public void onErrorSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws SynchronizationException {
    }

    /*-------------------------------------------------------------------------
     * Replication Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre replication hook implementation.
     */
    public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws ReplicationException {
    }

    /**
     * Replication hook implementation.
     */
    public void onReplicationHook(StagingContext ctx, StagingProcessComponent component) throws ReplicationException {
    }

    /**
     * Post replication hook implementation.
     */
    public void onPostReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws ReplicationException {
    }

    /**
     * Replication error hook implementation.
     */
    public void onErrorReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws ReplicationException {
    }

    /*-------------------------------------------------------------------------
     * Publication Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre publication hook implementation.
     */
    public void onPrePublicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }

    /**
     * Publication hook implementation.
     */
    public void onPublicationHook(StagingContext ctx, StagingProcessComponent component) throws PublicationException {
    }

    /**
     * Post publication hook implementation.
     */
    public void onPostPublicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }

    /**
     * Publication error hook implementation.
     */
    public void onErrorPublicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }

    /*-------------------------------------------------------------------------
     * Refresh Cache Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre refresh cache hook implementation.
     */
    public void onPreRefreshCacheHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }

    /**
     * Refresh cache hook implementation.
     */
    public void onRefreshCacheHook(StagingContext ctx, StagingProcessComponent component) throws PublicationException {
    }

    /**
     * Post refresh cache hook implementation.
     */
    public void onPostRefreshCacheHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }

    /**
     * Refresh cache error hook implementation.
     */
    public void onErrorRefreshCacheHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {
    }
}
