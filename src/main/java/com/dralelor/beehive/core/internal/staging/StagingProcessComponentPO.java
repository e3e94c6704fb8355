/*
 * Stores one row per (staging process, staging group, domain) combination, identified by the three
 * string IDs that together form the primary key in StagingProcessComponentPOKey. Each column is
 * read and written through a static annotated accessor that takes the instance as an argument. The
 * ORM lookups turn the stored IDs into the related group, domain and process objects. The process
 * itself is fetched through a StagingProcessMgr that is looked up by name and cached per instance.
 * Apart from the key, the row carries a state string, an oca value and a last-modified date.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;

import java.util.Date;

@ORMClass(primaryKeyClass = StagingProcessComponentPOKey.class, factoryClass = StagingProcessComponentPOFactory.class)
public class StagingProcessComponentPO extends ORMObject implements StagingProcessComponent {
    
    /**
     * Stays null until the first call to getStagingProcessMgr, which fills it once for this
     * instance.
     */
    private StagingProcessMgr stagingProcessMgr = null;
    
    public StagingProcessMgr getStagingProcessMgr() throws SystemException {
        if (stagingProcessMgr == null)
            stagingProcessMgr = (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
        return stagingProcessMgr;
    }
    
    public StagingProcess getStagingProcess() throws SystemException {
        // Goes through the manager by the stored process ID rather than through the processPO
        // lookup, so it returns the StagingProcess API view and not the raw ProcessPO.
        return getStagingProcessMgr().getStagingProcessByUUID(getStagingProcessID());
    }

    public StagingGroup getStagingGroup() throws SystemException {
        // Casts the ORM-resolved StagingGroupPO to the StagingGroup interface that callers use.
        return (StagingGroup)getStagingGroupPO();
    }
    
    public Domain getStagingDomain() throws SystemException {
        return (Domain)getStagingDomainPO();
    }
    
    /**
     * Reloads the component instance
     */
    public void reload() {
        // Delegates to the inherited ORMObject refresh.
        refresh();
    }
    
    /**
     * One of the three key columns; the key class holds the same three IDs in the same order:
     * process, group, domain.
     */
    @ORMAttribute(primaryKey=true, columnType = "VARCHAR(28)", required=true)
    public static AttributeAccessor<String> stagingProcessID;

    public String getStagingProcessID() {
        return stagingProcessID.get(this);
    }

    @ORMAttribute(primaryKey=true, columnType = "VARCHAR(28)", required=true)
    public static AttributeAccessor<String> stagingGroupID;
    
    public String getStagingGroupID() {
        return stagingGroupID.get(this);
    }
    
    @ORMAttribute(primaryKey=true, columnType = "VARCHAR(28)", required=true)
    public static AttributeAccessor<String> stagingDomainID;
    
    public String getStagingDomainID() {
        return stagingDomainID.get(this);
    }    
    
    /**
     * State name as a string; StagingProcessImpl.addToComponents sets it to the name of
     * StagingState.START.
     */
    @ORMAttribute(columnType = "VARCHAR(50)")
    public static AttributeAccessor<String> state;
    
    public String getState() {
        return state.get(this);
    }
    
    public void setState(String aValue) {
        state.set(this, aValue);
    }

    /**
     * Only a getter is exposed in this class.
     */
    @ORMAttribute(oca = true)
    public static AttributeAccessor<Integer> oca;
    
    public int getOca() {
        return oca.get(this);
    }

    @ORMAttribute(lastModified = true)
    public static AttributeAccessor<Date> lastModified;
    
    public Date getLastModified() {
        return lastModified.get(this);
    }
    
    public void setLastModified(Date aValue) {
        lastModified.set(this, aValue);
    }
    
    /**
     * Resolved from the stagingGroupID key column, so changing that column changes which group
     * this returns.
     */
    @ORMLookup(foreignKeyName = "stagingGroupID")
    public static ToOneLookupAccessor<StagingGroupPO> stagingGroupPO;
    
    public StagingGroupPO getStagingGroupPO() {
        return stagingGroupPO.get(this);
    }
 
    @ORMLookup(foreignKeyName = "stagingDomainID")
    public static ToOneLookupAccessor<DomainPO> stagingDomainPO;
    
    public DomainPO getStagingDomainPO() {
        return stagingDomainPO.get(this);
    }
 
    /**
     * Raw process row for the same ID that getStagingProcess resolves through the manager.
     */
    @ORMLookup(foreignKeyName = "stagingProcessID")
    public static ToOneLookupAccessor<ProcessPO> processPO;
    
    public ProcessPO getProcessPO() {
        return processPO.get(this);
    }
 
}
