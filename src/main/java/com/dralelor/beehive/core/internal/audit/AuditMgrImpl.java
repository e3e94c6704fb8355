/*
 * Records audit events for changed ORM objects and for custom actions, and reads back event
 * details, history and statistics for auditing. The auditing state is read lazily from
 * system-domain preferences into static caches, but only on staging instances: an on/off flag, a
 * bitmask of enabled categories and a number of days to retain history. onStartupHook pushes the
 * combined flag and mask into the ORM engine, and resetAuditingSettings clears the caches and runs
 * it again. createEvent filters an object's audit paths against the category bitmask, serializes
 * the object's audited attributes, relations and extensible values to JSON through describe,
 * mergeData and mask, and passes one event per path to the tracking DAO. Reads and searches go to
 * the event and history DAOs, while the statistic methods query the database directly and cache
 * counts for five minutes.
 */
package com.dralelor.beehive.core.internal.audit;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.audit.AuditEvent;
import com.dralelor.beehive.core.capi.audit.AuditHistoryEntry;
import com.dralelor.beehive.core.capi.audit.AuditMgr;
import com.dralelor.beehive.core.capi.audit.AuditNamespaceType;
import com.dralelor.beehive.core.capi.audit.AuditObjectType;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.preference.PreferenceMgrImpl;
import com.dralelor.beehive.core.internal.preference.PreferencePO;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.audit.ClassNameResolver;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeWithUnitAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.AttributeType;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.util.DefaultPrettyPrinter;
import org.springframework.util.Assert;

/**
 * Implementation the AuditMgr Interface.
 * 
 */
public class AuditMgrImpl extends ManagerImpl implements AuditMgr
{
    // //
    // STATIC
    // //
    
    /** Caches the active/passive state */
    private static Boolean auditingEnabled = null;

    /** Caches the number of enabled categories */
    private static Integer enabledCategories = null;

    /** Caches the number of retained archiving days */
    private static Integer retainHistoryDays = null;
    

    /** class name resolver instance */
    static ClassNameResolver classNameResolver = new SimpleClassNameResolver();
    
    /**
     * Storage names beginning with this prefix mark internal, non-custom extensible attributes;
     * describe strips it before looking up the definition or building the audit name.
     */
    private static final String INT_STORAGE_PREFIX = "__";
    /**
     * Key under which mergeData keeps an earlier scalar value when a context map for the same name
     * arrives later.
     */
    private static final String DEFAULT_CONTEXT = "default";
    
    /**
     * Appended to an internal attribute ID when the plain ID has no internal definition, so a
     * stored "__active" can still match a definition named "activeFlag".
     */
    private static final String INT_BOOL_SUFFIX = "Flag";
    /**
     * To-many relations whose target class has an attribute of this name are listed in that order,
     * so the JSON list of related audit IDs comes out the same between events.
     */
    private static final String SORT_ATTRIBUTE_NAME = "position";
    
    
    // Audit scheduled job 
    public static final String SCHEDULE_ID           = "Archive Audit History";
    /**
     * Also the NAME that getStatisticLastArchive looks up in SCHEDULE_AV to read the date of the
     * last archive run.
     */
    public static final String LAST_EXPORT_DAY_ID    = "LastAuditArchiveDay";
    
    /**
     * Created lazily in getInstance; it shares the static preference caches above.
     */
    private static AuditMgrImpl singleton = null;
    
    
    /**
     * Returns the singleton instance, creating it on first use.
     * 
     * @return the audit manager instance
     */
    public static AuditMgrImpl getInstance()
    {
        // Created on the first call only; later calls return the same instance, so its DAOs, JSON
        // mapper and statistics cache stay for the life of the class.
        if (singleton == null)
        {
            singleton = new AuditMgrImpl();
        }
        
        return singleton;
    }
    
    
    
    // //
    // OBJECT
    // //
    
    /** Database access object for tracking events */
    private final AuditTrackingDAO trackingDao;
    
    /** Database access object for reading events */
    private final AuditEventDAO eventDao;
    
    /** Database access object for retrieving history data */
    private final AuditHistoryDAO historyDAO;
    
    /** The object mapper to serialize objects into JSON */
    private final ObjectMapper jsonMapper;
    
    /** The object writer to serialize objects into JSON */
    private final ObjectWriter jsonWriter;
    
    
    /**
     * Creates a new AuditMgrImpl and initialize the DAO objects
     */
    private AuditMgrImpl()
    {
        // The tracking DAO writes events, the event DAO reads single events and their JSON
        // details, and the history DAO answers history queries and searches.
        trackingDao = new AuditTrackingDAO();
        eventDao = new AuditEventDAO();
        historyDAO = new AuditHistoryDAO();
        
        // The plain mapper produces compact JSON for stored event details; the pretty-printing
        // writer is used only when getDetailContentByID is asked for readable output.
        jsonMapper = new ObjectMapper();
        jsonWriter = jsonMapper.writer(new DefaultPrettyPrinter());
    }
    
    
    
    // //
    // PUBLIC API
    // //
    
    /**
     * Initializes the audit manager and deactivates stale archiving jobs
     */
    public void onStartupHook()
    {
        // The ORM engine tracks changes only when the flag is on and at least one category bit is
        // set, so with the flag on but a mask of 0 nothing is recorded. Both getters load the
        // preference caches on first use.
        boolean audit = isAuditingEnabled() && getEnabledCategories() > 0;
        ORMEngine.getInstance().setAuditing(audit);
        
        Logger.log(LogScope.INFO, "auditing", this, "core.StdInfo1",
                audit ? "Event tracking enabled." : "Event tracking disabled.");
        
        // Declared outside the try so the catch block can roll back a transaction that was begun
        // before the failure.
        Transaction txn = null;
        
        try
        {
            // Outside of staging the archive schedule must not run, so disable it
            // if it is found enabled.
            if (ServerEnvironment.getInstance().getInstanceType() != InstanceType.STAGING)
            {
                JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
                
                Domain system = getDomainMgr().getSystemDomain();
                String id = SCHEDULE_ID;
                
                // The schedule is looked up by its fixed ID in the system domain; if it does not
                // exist, or is already disabled, nothing is changed.
                Schedule archiveJob = jobMgr.getScheduleByID(system, id);
                
                if (archiveJob != null && archiveJob.isEnabled())
                {
                    // Disabling the schedule is a persistent change, so it runs inside the current
                    // ORM transaction and is committed here.
                    txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
                    txn.begin();
                    
                    Logger.log(LogScope.INFO, "auditing", this, "core.StdInfo1",
                            "Schedule 'Archive Audit History' disabled.");
                    
                    archiveJob.setEnabled(false);
                    
                    txn.commit();
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure in looking up managers, the schedule or the transaction is logged and
            // does not stop startup; a failed rollback is ignored so the first error stays the one
            // reported.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            
            if (txn != null)
            {
                try
                {
                    txn.rollback();
                }
                catch (Exception ex1)
                {
                }
            }
        }
    }
    
    
    @Override
    public void resetAuditingSettings()
    {
        /*
         * Reset the state, it forces the auditing manager to re-read the preferences from
         * the database, then it triggers the on startup procedure to activate/deactivate
         * auditing as required.
         */
        auditingEnabled = null;
        enabledCategories = null;
        retainHistoryDays = null;
        
        onStartupHook();
    }
    
    
    
    @Override
    public ClassNameResolver getClassNameResolver()
    {
        return classNameResolver;
    }
    
    
    
    @Override
    public boolean isAuditingEnabled()
    {
        // A null cache means the preferences were never read or were reset. readAuditPreferences
        // fills all three caches at once, so the next getter call returns without reading again.
        if (auditingEnabled == null)
        {
            readAuditPreferences();
        }
        
        return auditingEnabled;
    }
    
    
    
    @Override
    public int getEnabledCategories()
    {
        // Same lazy load as isAuditingEnabled; the value is a bitmask in which each set bit
        // enables one category.
        if (enabledCategories == null)
        {
            readAuditPreferences();
        }
        
        return enabledCategories;
    }
    
    
    
    /**
     * Returns all audit paths for the specified object that are enabled and whose object
     * type matches the class name of the object.<br/>
     * If the category was disabled or if changes to a different object occurred, it will
     * be left out.
     * 
     * @param object
     *            the object for which the paths will be read
     * @return the list of AuditPath objects
     */
    private List<AuditPath> getEnabledAuditPaths(ORMObject object)
    {
        // Fails with an IllegalArgumentException from Spring's Assert when object is null.
        Assert.notNull(object, "AuditObject must not be null");
        List<AuditPath> result = new ArrayList<AuditPath>();
        
        // The simple class name is the key for the object's AuditObjectType, which maps each
        // namespace to a category bit.
        String className = object.getClass().getSimpleName();
        
        // Classes not marked as audited in their ORM description yield an empty list, which
        // createEvent treats as nothing to record.
        if (!object.getClassDescription().isAudited())
        {
            return result;
        }
        
        for (AuditPath path : object.getAuditPaths())
        {
            Integer namespace = path.getNamespaceType();
            AuditObjectType type = AuditObjectType.getByClassName(className);
            // Example: with enabled categories 3 (binary 011), a path whose category is 4 is
            // skipped because 3 & 4 is 0, while a category of 2 is kept. A category of 0 means the
            // type is not audited in that namespace, so it is always skipped.
            Integer category = type.getCategoryForNamespace(namespace);

            if (category.intValue() == 0 || (getEnabledCategories() & category.intValue()) == 0) {
                              continue;
            }
            
            result.add(path);
        }
        
        return result;
    }
    
    
    
    /**
     * checks if the category is part of the enabled categories
     * 
     * @param categoryToCheck
     *            the category to check
     * @return true, if the provided category contains the category
     */
    @Override
    public boolean isAuditCategoryEnabled(int categoryToCheck)
    {
        
        // categoryToCheck is a primitive int that is autoboxed here, so this check never fails.
        Assert.notNull(categoryToCheck, "The category to check must not be null");
        
        if (categoryToCheck < 0)
        {
            return false;
        }
        
        int enabledCategories = getEnabledCategories();
        
        // Starts at 512 and doubles until it is at least the mask, giving the highest power of two
        // that can be a set bit. Example: a mask of 1000 gives 1024, while a mask of 5 keeps 512.
        int enabledCategoriesCheckValue = 512;
        
        // note: getting enabledCategories in binary and setting enabledCategoriesCheckValue to matching
        // value both by 2 as many times needed
        while (enabledCategoriesCheckValue < enabledCategories)
        {
            enabledCategoriesCheckValue = enabledCategoriesCheckValue * 2;
        }
        
        // note: by setting enabledCategories into binary and enabledCategoriesCheckValue to 0 ,
        // get ALL audit categories as sum of (enabledCategoriesCheckValue*2*x).
        while (enabledCategoriesCheckValue > 0)
        {
            // Walks the powers of two from high to low and peels off each set bit, so the quotient
            // is always 0 or 1. Example: with mask 5, at 4 the quotient 5/4 is 1, the mask drops
            // to 1, and 4 equals the category, so the result is true. Only powers of two are
            // compared, so a category of 0 or one with several bits set never matches.
            if (enabledCategories / enabledCategoriesCheckValue == 1)
            {
                enabledCategories = enabledCategories - enabledCategoriesCheckValue;
                
                // if found one of categories is equal the categoryToCheck = TRUE.
                if (enabledCategoriesCheckValue == categoryToCheck)
                {
                    return true;
                }
            }
            
            enabledCategoriesCheckValue = enabledCategoriesCheckValue / 2;
        }
        
        // Reached when the category's bit is not set in the mask.
        return false;
    }
    
    
    
    @Override
    public boolean createEvent(ORMObject changedObject, AuditAction auditAction, AuditRecords records)
    {
        Assert.notNull(changedObject, "Tracked object must not be null");
        Assert.notNull(auditAction, "Tracked action must not be null");
        
        // An empty list means the class is not audited or every category for its paths is
        // disabled.
        List<AuditPath> auditPaths = getEnabledAuditPaths(changedObject);
        
        if (auditPaths.size() > 0)
        {
            try
            {
                // One user ID is taken for the whole change, so every event from this call carries
                // the same user.
                String userID = AuditUtils.getCurrentUserID();
                String eventDescription = null;
                
                // The object is serialized once and the same JSON is attached to each path's
                // event; actions that do not require details get no detail content.
                if (auditAction.requiresDetails())
                {
                    eventDescription = describe(changedObject);
                }
                
                List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();
                
                for (AuditPath path : auditPaths)
                {
                    AuditEvent event = new AuditEvent(userID, auditAction, path);
                    
                    if (!StringUtils.isBlank(eventDescription))
                    {
                        event.setDetailContent(eventDescription);
                    }
                    
                    auditEvents.add(event);
                }
                
                // All events of this change go to the DAO in one call together with the records,
                // and the DAO's result becomes this method's result.
                return trackingDao.trackEvents(auditEvents, records);
            }
            catch (Exception ioException)
            {
                // Serialization and tracking failures are logged and reported as false, so no
                // exception reaches the caller.
                ioException.printStackTrace();
                Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3602", ioException,
                        ioException.getMessage());
            }
            
            return false;
        }
        else if (isDebugEnabled())
        {
            // Having no enabled path is not an error: the method logs at debug level and returns
            // true below.
            Logger.log(LogScope.DEBUG, "auditing", this, "ISH-CORE-3601", changedObject);
        }
        
        return true;
    }
    

    @Override
    public boolean createCustomEvent(List<AuditPath> auditPaths, AuditAction auditAction,
                                  Map<String, Object> data)
    {
        // auditPaths must not be null; an empty list records nothing and returns true, as in
        // createEvent.
        if (auditPaths.size() > 0)
        {
            try
            {
                String userID = AuditUtils.getCurrentUserID();
                String eventDescription = null;
                
                // If the action needs no details or data is null, the events are tracked without
                // detail content.
                if (auditAction.requiresDetails() && (data != null))
                {
                    Map<String, Object> eventDetails = new HashMap<String, Object>();
                    Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
                    while (it.hasNext()) 
                    {
                        Map.Entry<?,?> pairs = (Map.Entry<?,?>)it.next();
                        // Each entry goes through mergeData, so scalar values are escaped as in
                        // object details and null values or blank keys are dropped. The HashMap
                        // means the key order in the JSON is not fixed.
                        mergeData( eventDetails, pairs.getKey().toString(), pairs.getValue(), false );
                        // Removing through the iterator empties the caller's map as it is read, so
                        // data must support removal and is empty after this call.
                        it.remove();
                    }
                    
                    eventDescription = jsonMapper.writeValueAsString(eventDetails);
                }
                
                List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();
                
                for (AuditPath path : auditPaths)
                {
                    AuditEvent event = new AuditEvent(userID, auditAction, path);
                    
                    if (!StringUtils.isBlank(eventDescription))
                    {
                        event.setDetailContent(eventDescription);
                    }
                    
                    auditEvents.add(event);
                }
                
                // Custom events carry no ORM records, so null is passed.
                return trackingDao.trackEvents(auditEvents, null);
            }
            catch (Exception ioException)
            {
                ioException.printStackTrace();
                Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3602", ioException,
                        ioException.getMessage());
            }
            
            return false;
        }
        else if (isDebugEnabled())
        {
            Logger.log(LogScope.DEBUG, "auditing", this, "ISH-CORE-3601");
        }
        
        return true;
    }
    
    
    
    /**
     * JSON encodes the serializable properties of the {@link ORMObject}.
     * 
     * @param objectToDescribe
     *          the object to encode
     *          
     * @return
     *              the JSON encoded serialization of the object
     *          
     * @throws IOException
     */
    private String describe(final ORMObject objectToDescribe) throws IOException
    {
        if (objectToDescribe == null)
        {
            throw new IOException("Object to serialize is null.");
        }
        
        // Set only for the preference named below. It masks that preference's attributes whose
        // audit ID starts with "value" and leaves its other fields readable.
        boolean password = false;
        
        if (objectToDescribe instanceof PreferencePO)
        {
            final PreferencePO pref = (PreferencePO) objectToDescribe;
            
            if (pref.getPreferenceName().equals("StorefrontProtectionPassword"))
            {
                password = true;
            }
        }
        
        // A TreeMap keeps the keys sorted, so the JSON for an unchanged object is the same each
        // time.
        final Map<String, Object> data = new TreeMap<String, Object>();
        
        try
        {
            final ClassDescription classDescription = objectToDescribe.getClassDescription();

            // Log all the relevant attributes
            for (final AttributeDescription ad : AuditUtils.getAuditedAttributeAccessor(classDescription)) {
                final String name = ad.getAuditID();
                // Values are read from the ORM state by attribute description rather than through
                // the object's getters.
                Object value = objectToDescribe.ormGetState().getAttributeValue(ad);
                // A char array is turned into a String first, so mergeData stores the text instead
                // of the array's toString form.
                if (ad.getAttributeType() == AttributeType.CHAR_ARRAY) {
                            value = LegacyUtils.toStr((char[]) value);
                }
                mergeData( data, name, value, ( password && name.startsWith( "value" ) ) );
            }
            
            // Log all the relevant attributes with unit
            for (final AttributeWithUnitAccessor<?> aa : AuditUtils
                    .getAuditedAttributeWithUnitAccessor(classDescription))
            {
                final AttributeDescription ad = aa.getAttributeDescription();
                final String name = ad.getAuditID();
                final Object value = objectToDescribe.ormGetState().getAttributeValue(ad);
                final String unit = aa.getUnit(objectToDescribe);
                
                // Merging the value and then the unit under the same name turns the entry into a
                // two-element list. Example: value 5 with unit "kg" gives ["5","kg"]; if the value
                // is null, only the unit is stored.
                mergeData( data, name, value );
                mergeData( data, name, unit );
            }
            
            // Log all the relevant to-one lookups
            for (final ToOneLookupAccessor<?> la : AuditUtils
                    .getAuditedToOneLookupAccessor(classDescription))
            {
                final String name = la.getAuditID();
                // Only a non-null target is logged, and it is logged by its audit ID rather than
                // its full state.
                final ORMObject value = la.get(objectToDescribe);
                
                if (value != null)
                {
                    mergeData( data, name, value.getAuditID() );
                }
            }
            
            // Log all the relevant to-one relations
            for (final RelationDescription rd : AuditUtils
                    .getAuditedToOneRelationAccessor(classDescription))
            {
                final String name = rd.getAuditID();
                // As with lookups, the related object is recorded by audit ID, and an empty to-one
                // relation leaves no key.
                final ORMObject value = objectToDescribe.getRelatedObject(rd);
                
                if (value != null)
                {
                    mergeData( data, name, value.getAuditID() );
                }
            }
            
            // Log all the relevant to-many relations
            for (final RelationDescription rd : AuditUtils
                    .getAuditedToManyRelationAccessor(classDescription))
            {
                final String name = rd.getAuditID();
                final ClassDescription cd = rd.getTargetDescription();
                // Checks the target class for the sort attribute to decide whether the related
                // objects can be listed in a defined order.
                final AttributeDescription ad = cd.getAttributeDescription(SORT_ATTRIBUTE_NAME);
                final Collection<ORMObject> values;
                
                if (ad != null)
                {
                    values = objectToDescribe.getRelatedObjectsSorted(rd.getRelationName(),
                            SORT_ATTRIBUTE_NAME, true);
                }
                else
                {
                    values = objectToDescribe.getRelatedObjects(rd);
                }
                
                // An empty relation adds no key, so in the JSON an object without related objects
                // looks the same as one without the relation.
                if (values != null && !values.isEmpty())
                {
                    final List<String> val = new ArrayList<String>();
                    
                    for (final ORMObject object : values)
                    {
                        val.add(object.getAuditID());
                    }
                    
                    // A new List is stored as it is, so the audit IDs are neither masked nor
                    // escaped.
                    mergeData( data, name, val );
                }
            }

            // Log all the relevant custom attributes
            if (objectToDescribe instanceof ExtensibleObject) {
                final ExtensibleObject eo = (ExtensibleObject) objectToDescribe;

                // Safely load the MetaModel
                ObjectTypeDefinition objTypeDef = null;
                try {
                    // A MetaDataException leaves objTypeDef null, which selects the fallback
                    // branch below.
                    objTypeDef = eo.getObjectTypeDefinition();
                } catch (final MetaDataException ex) {
                    // ignore, model not loaded
                }

                if (objTypeDef != null) {
                    // the MetaModel is loaded

                    // Look for relevant attributes in stored data
                    for (final AttributeValue avValue : eo.getAttributeValues())
                    {
                        final String storageName = avValue.getName();
                        String attributeID = storageName;
                        // A '|' separates the attribute ID from a suffix; a '|' at position 0 is
                        // ignored and the whole name is kept. Example: "color|en" gives the ID
                        // "color".
                        final int index = storageName.indexOf('|');
                        if(index > 0) {
                            attributeID = storageName.substring(0, index);
                        }
                        boolean custom = true;

                        ObjectAttributeDefinition ad;
                        
                        // Internal attributes lose the prefix and later get no "c_" prefix; all
                        // other names are looked up as custom attributes.
                        if (storageName.startsWith( INT_STORAGE_PREFIX ))
                        {
                            attributeID = attributeID.substring( INT_STORAGE_PREFIX.length() );
                            custom = false;

                            ad = objTypeDef.getInternalAttributeDefinition(attributeID);
                            if (ad == null) {
                                // Compensate odd storing of boolean values as internal attributes 
                                attributeID = new StringBuilder( attributeID ).append(INT_BOOL_SUFFIX).toString();
                                // Example: "__active" has its prefix removed to give "active"; if
                                // there is no internal definition for "active", "activeFlag" is
                                // tried.
                                ad = objTypeDef.getInternalAttributeDefinition(attributeID);
                            }
                        } else {
                            ad = objTypeDef.getCustomAttributeDefinition(attributeID);
                        }
                        
                        if (ad != null) {
                            // check the match between the stored value and the attribute definition.
                            // PROCEED if MetaModel definition is matching the stored data.
                            final String atributeStorageName = ad.getAttributeStorageName();
                            // The definition's storage name must equal the full stored name,
                            // prefix and suffix included. Values with no matching definition are
                            // left out of the JSON.
                            if (atributeStorageName != null && atributeStorageName.equals(storageName))
                            {
                                String auditName = attributeID;
                                
                                if (custom)
                                {
                                    // The "c_" prefix keeps custom attribute names apart from
                                    // standard attribute audit IDs in the same map.
                                    auditName = new StringBuilder( 32 ).append( "c_" ).append( auditName )
                                            .toString();
                                }
                                
                                // Password-typed attributes keep their key, but their value
                                // becomes "*****".
                                final boolean mask = ad.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_PASSWORD;
                                
                                // Plain attributes are merged as scalars, so a second value under
                                // the same name turns the entry into a list.
                                if (!ad.isLocalizable() && !ad.isSiteSpecific())
                                {
                                    mergeData( data, auditName, avValue.getObject(), mask );
                                }
                                else
                                {
                                    // Localizable or site-specific values are keyed by context ID,
                                    // and mergeData folds later values for the same name into the
                                    // same map.
                                    final Map<String, Object> valueMap = new TreeMap<String, Object>();
                                    valueMap.put(avValue.getContextID(), avValue.getObject());
                                    
                                    mergeData( data, auditName, valueMap, mask );
                                }
                            }
                        }
                    }
                } else {
                    // the MetaModel is not loaded, fall-back to previous behavior if possible
                    for (final AttributeValue avValue : eo.getAttributeValues())
                    {
                        // Fallback without the meta model: the stored name becomes the audit name
                        // with the internal prefix removed, but with no "c_" prefix and no '|'
                        // handling.
                        String auditName = avValue.getName();
                        
                        if (auditName.startsWith( INT_STORAGE_PREFIX ))
                        {
                            auditName = auditName.substring( INT_STORAGE_PREFIX.length() );
                        }
                        
                        // Localized values are keyed by context ID; others are wrapped in
                        // one-element lists, so repeated values for a name collect into one list.
                        if (avValue.isLocalized())
                        {
                            final Map<String, Object> valueMap = new TreeMap<String, Object>();
                            valueMap.put(avValue.getContextID(), avValue.getObject());
                            
                            mergeData( data, auditName, valueMap );
                        }
                        else
                        {
                            final List<Object> valueList = new ArrayList<Object>();
                            valueList.add(avValue.getObject());
                            
                            mergeData( data, auditName, valueList );
                        }
                    }
                }
            }
        }
        catch (final Exception ex)
        {
            // Any failure while reading state is wrapped in an IOException, which createEvent
            // catches and logs.
            throw new IOException("Unable to serialize audit object.", ex);
        }
        
        // Serialization runs outside the try, so a Jackson failure is thrown as its own
        // IOException.
        return jsonMapper.writeValueAsString(data);
    }
    
    
    /**
     * Merges without masking.
     */
    private void mergeData( final Map<String, Object> data, final String name, final Object value ) {
        mergeData( data, name, value, false );
    }
    
    
    /**
     * Nothing is stored for a null value, a blank name or a null map. The existing entry decides
     * the shape: a list absorbs the new value, a map absorbs only map values, and a scalar is
     * promoted to a list or a map. Scalars always pass through mask; lists are stored or appended
     * unchanged, and maps are masked entry by entry only when password is set.
     */
    private void mergeData( final Map<String, Object> data, final String name, final Object value, final boolean password )
    {
        // Always true, so every scalar written has its control characters replaced and its
        // backslashes and quotes escaped.
        final boolean cleanupJSON = true;
        
        if (value != null && StringUtils.isNotBlank(name) && data != null)
        {
            final Object existingValue = data.get(name);
            
            // When appending to an existing list, list values are added unmasked and anything else
            // is added as a masked string.
            if (existingValue != null && existingValue instanceof List<?>)
            {
                if (value instanceof List<?>)
                {
                    ((List<Object>) existingValue).addAll((List<?>) value);
                } else {
                    ((List<Object>) existingValue).add( this.mask(value.toString(), password, cleanupJSON) );
                }
            }
            else if (existingValue != null && existingValue instanceof Map<?, ?>)
            {
                // An existing map accepts only maps; a scalar or list value for a key that already
                // holds a map is dropped.
                if (value instanceof Map<?, ?>)
                {
                    if(password) {
                        
                        // Each context value is masked separately, so a password stays hidden in
                        // every context.
                        for(final Map.Entry<String,Object> entry : ((Map<String,Object>) value).entrySet()) {
                            ((Map<String, Object>) existingValue).put(entry.getKey(),
                                    this.mask(entry.getValue().toString(), password, cleanupJSON));
                        }
                    } else {
                        ((Map<String, Object>) existingValue).putAll((Map<String, Object>) value);
                    }
                }
                
            }
            else if (existingValue != null)
            {
                // An existing scalar is promoted. Example: "x" followed by ["y"] becomes
                // ["x","y"]; followed by {en: "y"} it becomes {default: "x", en: "y"}; followed by
                // "y" it becomes ["x","y"].
                if (value instanceof List<?>)
                {
                    final List<Object> listVal = new ArrayList<Object>();
                    listVal.add(existingValue);
                    listVal.addAll((List<?>) value);
                    
                    data.put(name, listVal);
                }
                else if (value instanceof Map<?, ?>)
                {
                    final Map<String, Object> mapVal = new TreeMap<String, Object>();
                    // The earlier scalar has no context of its own, so it is stored under
                    // DEFAULT_CONTEXT.
                    mapVal.put(DEFAULT_CONTEXT, existingValue);
                    
                    if(password) {
                        
                        for(final Map.Entry<String,Object> entry : ((Map<String,Object>) value).entrySet()) {
                            mapVal.put(entry.getKey(),
                                    this.mask(entry.getValue().toString(), password, cleanupJSON));
                        }
                    } else {
                        mapVal.putAll((Map<String, Object>) value);
                    }
                        
                    data.put(name, mapVal);
                }
                else
                {
                    final List<Object> listVal = new ArrayList<Object>();
                    listVal.add(existingValue);
                    listVal.add( this.mask(value.toString(), password, cleanupJSON) );
                    
                    data.put(name, listVal);
                }
            }
            else if (value instanceof List<?>)
            {
                // A new list is stored by reference, so later merges under the same name append to
                // that same list object.
                data.put(name, value);
            }
            else if (value instanceof Map<?, ?>)
            {
                if(password) {
                    // A masked copy is stored, leaving the passed map unchanged.
                    final Map<String, Object> maskedValues = new TreeMap<String, Object>();
                    for(final Map.Entry<String,Object> entry : ((Map<String,Object>) value).entrySet()) {
                        maskedValues.put(entry.getKey(),
                                this.mask(entry.getValue().toString(), password, cleanupJSON));
                    }
                    data.put(name, maskedValues);
                } else {
                    data.put(name, value );
                }
            }
            else
            {
                data.put(name, this.mask(value.toString(), password, cleanupJSON) );
            }
        }
    }


    /**
     * For a password, returns a fixed "*****" when the value is not blank and an empty string when
     * it is; otherwise returns the value itself. With cleanupJSON, newline, carriage return,
     * backspace, form feed and tab become spaces, then backslashes and double quotes each get a
     * preceding backslash. Example: a"b becomes a\"b.
     */
    private String mask(String value, boolean password, boolean cleanupJSON)
    {
       // The length is used only as the builder's initial capacity.
       final int l = value.length();
       final StringBuilder sb = new StringBuilder(l);
        
        if (password)
        {
            if (!StringUtils.isBlank(value))
            {
                sb.append("*****");
            }
        }
        else
        {
            sb.append(value);
        }

        String maskValue = sb.toString();
        
        if (cleanupJSON)
        {
            maskValue = StringUtils.replaceChars(maskValue, "\n", " ");
            maskValue = StringUtils.replaceChars(maskValue, "\r", " ");
            maskValue = StringUtils.replaceChars(maskValue, "\b", " ");
            maskValue = StringUtils.replaceChars(maskValue, "\f", " ");
            maskValue = StringUtils.replaceChars(maskValue, "\t", " ");
            // Backslashes are escaped before quotes; in the other order, the backslash added
            // before each quote would itself be doubled.
            maskValue = StringUtils.replace(maskValue, "\\", "\\\\");
            maskValue = StringUtils.replace(maskValue, "\"", "\\\"");
        }
        
        return maskValue;

    }
    
    
    
    @Override
    public String getDetailContentByID(int eventID, boolean pretty)
    {
        // The DAO's null, returned when no detail is found, is passed through unchanged.
        final String json = eventDao.getDetailJSONByEventID(eventID);
        
        if (json != null && pretty)
        {
            try
            {
                // Parsing into a TreeMap sorts the keys before the pretty writer reformats the
                // JSON. If parsing or writing fails, the raw stored JSON is returned.
                final TreeMap<?, ?> map = jsonMapper.readValue(json, TreeMap.class);
                
                return jsonWriter.writeValueAsString(map);
            }
            catch (Exception anyException)
            {
                anyException.printStackTrace();
                return json;
            }
        }
        
        return json;
        
    }
    
    
    
    @Override
    public boolean getAuditHistory(final List<AuditHistoryEntry> results, final Collection<ORMObject> auditedObjects,
            final ORMObject namespaceObject, final Date from, final Date to, final Integer maxRows)
    {
        // Delegates to the history DAO, which fills results and reports success.
        return historyDAO.getAuditHistory(results, auditedObjects, namespaceObject, from, to, maxRows);
    }
    
    
    
    @Override
    public boolean getAuditHistory(final List<AuditHistoryEntry> results, final String userID, final Date from,
            final Date to, final Integer maxRows)
    {
        // Same delegation, filtered by user instead of by objects.
        return historyDAO.getAuditHistory(results, userID, from, to, maxRows);
    }
    
    
    
    @Override
    public List<AuditEvent> getAuditHistoryEvents(final Integer namespaceType, final String namespaceID,
            final Integer objectType, final String objectID, final Integer actionType, final String userID,
            final Integer startEventID, final Integer endEventID, final Integer expectedResultSize)
    {
        // Each filter is passed unchanged to the event DAO, which builds the query.
        return eventDao.getAuditHistoryEvents(namespaceType, namespaceID, objectType, objectID, actionType, userID,
                startEventID, endEventID, expectedResultSize);
    }
    
    
    
    @Override
    public boolean searchAuditHistory(final List<AuditHistoryEntry> results, final Integer namespaceType,
            final String namespaceID, final Integer objectType, final String objectID, final String userID,
            final Integer actionType, final Date from, final Date to, final Integer maxRows)
    {
        // The search criteria go unchanged to the history DAO, which fills results.
        return historyDAO.searchAuditHistory(results, namespaceType, namespaceID, objectType, objectID, userID,
                actionType, from, to, maxRows);
    }
    
    
    
    // //
    // Custom Utility Functions
    // Required to simplify testing only
    // //
    
    /*
     * Simple helper method to automatically enable auditing and all of it's categories.
     */
    public void test_enableAuditing()
    {
        // Setting the caches directly skips readAuditPreferences, so this works on any instance
        // type; 511 sets the nine lowest bits of the category mask.
        auditingEnabled = Boolean.TRUE;
        enabledCategories = 511;
        
        onStartupHook();
    }
    
    /** Disable the auditing and auditing caches */
    public void test_disableAuditing()
    {
        // With the flag false and the mask 0, onStartupHook turns ORM auditing off; the retention
        // cache keeps its value.
        auditingEnabled = Boolean.FALSE;
        enabledCategories = 0;
        
        onStartupHook();
    }
    
    /** Returns all events which where created for the specified object */
    public List<AuditEvent> test_getEventsByObject(ORMObject auditedObject)
    {
        return eventDao.getAuditEvents(auditedObject);
    }
    
    public String test_describe(ORMObject po) throws IOException
    {
        // Exposes the private describe so tests can check the JSON produced for an object.
        return describe(po);
    }
    
    
    
    // //
    // HELPER
    // //
    
    /** Returns the PreferenceMgr manager */
    private PreferenceMgr getPreferenceMgr()
    {
        return PreferenceMgrImpl.getInstance();
    }
    
    /** Returns the DomainMgr manager */
    private DomainMgr getDomainMgr()
    {
        return DomainMgrImpl.getInstance();
    }
    
    /** Returns the JDBCQueryMgr manager */
    private JDBCQueryMgr getJDBCQueryMgr()
    {
        // Looked up by name on every call instead of being kept in a field.
        return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
    
    /** Returns the true if the system logger has DEBUG logging enabled */
    private boolean isDebugEnabled()
    {
        
        // Decides whether createEvent and createCustomEvent log their debug message when no paths
        // are enabled.
        return KernelLogger.getSystemLogger("").isDebugEnabled();
    }
    
    
    
    // //
    // STATISTIC
    // //
    
    private static long STATISTIC_LIFETIME = 1000 * 60 * 5;
    
    /**
     * Maps a statistic key to a one-entry map from expiry time in milliseconds to the count;
     * cacheSet replaces the whole entry.
     */
    private final Map<String, Map<Long, Integer>> stats_cache = new HashMap<String, Map<Long, Integer>>(10);
    
    private static final String CACHE_EVENT_COUNT = "OwnedProductCountKey";
    private static final String CACHE_HISTORY_COUNT = "AssignedProductCountKey";
    private static final String CACHE_CATEGORY_COUNT = "ImplicitlyAssignedProductCountKey";
    
    private static final String SQL_EVENT_COUNT = "SELECT COUNT(1) FROM AUDITEVENT";
    private static final String SQL_HISTORY_COUNT = "SELECT COUNT(1) FROM AUDITHISTORY WHERE OBJECTTYPE>0";
    private static final String SQL_CATEGORY_COUNT = "SELECT NVL(SUM(EVENTS),0) FROM AUDITHISTORY "
            + "WHERE NAMESPACETYPE IN ({0}) AND ((OBJECTTYPE IN ({1}) AND DETAILTYPE<1000) OR DETAILTYPE IN ({2}))";
    private static final String SQL_LAST_REFRESH = "SELECT LAST_REFRESH_DATE FROM USER_MVIEWS WHERE MVIEW_NAME=?";
    private static final String SQL_LAST_ARCHIVE = "SELECT DATEVALUE FROM SCHEDULE_AV WHERE NAME=?";
    private static final String SQL_REFRESH_AUDIT_HISTORY = "DBMS_MVIEW.REFRESH(LIST => 'AUDITHISTORY', METHOD => 'F')";
    private static final String SQL_REBUILD_AUDIT_HISTORY = "DBMS_MVIEW.REFRESH(LIST => 'AUDITHISTORY', METHOD => 'C')";
    
    
    private int cacheSet(String id, int count)
    {
        final Map<Long, Integer> value = new HashMap<Long, Integer>();
        // The expiry is five minutes (300000 ms) from now. Example: a count set at time t is
        // returned by cacheGet until t + 300000, and null after that.
        value.put(new Long(System.currentTimeMillis() + STATISTIC_LIFETIME), new Integer(count));
        stats_cache.put(id, value);
        return count;
    }
    
    private Integer cacheGet(String id)
    {
        final Map<Long, Integer> value = stats_cache.get(id);
        
        if (value != null)
        {
            // Each entry holds exactly one expiry key, so the first key is the only one.
            final Long expire = value.keySet().iterator().next();
            
            // An expired entry is not removed; it stays until cacheSet overwrites it.
            if (expire >= System.currentTimeMillis())
            {
                return value.get(expire);
            }
        }
        
        return null;
    }
    
    
    
    @Override
    public Integer getStatisticEventCount()
    {
        Integer result = cacheGet(CACHE_EVENT_COUNT);
        if (result != null)
        {
            return result.intValue();
        }
        
        // On a cache miss, the table count is queried and kept for the next five minutes.
        result = JDBCUtils.getSingleIntThroughJDBC(SQL_EVENT_COUNT, null);
        
        return cacheSet(CACHE_EVENT_COUNT, result);
    }
    
    
    
    @Override
    public Integer getStatisticEntryCount()
    {
        Integer result = cacheGet(CACHE_HISTORY_COUNT);
        if (result != null)
        {
            return result.intValue();
        }
        
        // Counts only history rows whose OBJECTTYPE is greater than 0.
        result = JDBCUtils.getSingleIntThroughJDBC(SQL_HISTORY_COUNT, null);
        
        return cacheSet(CACHE_HISTORY_COUNT, result);
    }
    
    
    
    @Override
    public Integer getStatisticEventCountByCategory(Integer categoryID)
    {
        if (categoryID == null)
        {
            // A null category returns 0 and is not cached.
            return new Integer(0);
        }
        
        // Each category gets its own cache entry, so counts for different categories expire
        // independently.
        final String key = CACHE_CATEGORY_COUNT + categoryID;
        Integer result = cacheGet(key);
        if (result != null)
        {
            return result.intValue();
        }
        
        final StringBuilder namespaceCondition = new StringBuilder();
        final StringBuilder topLevelCondition = new StringBuilder();
        final StringBuilder subLevelCondition = new StringBuilder();
        
        final List<Integer> namespaceBinding = new ArrayList<Integer>();
        final List<Integer> topLevelBinding = new ArrayList<Integer>();
        final List<Integer> subLevelBinding = new ArrayList<Integer>();
        
        final Set<Integer> namespaces = new HashSet<Integer>();
        
        // AuditNamespaceType
        
        for(final AuditObjectType type : AuditObjectType.getObjectTypes(categoryID)) {
            // The namespace types depend only on the category, so the same ones are added on every
            // pass and the HashSet drops the duplicates.
            for(final AuditNamespaceType namespace : AuditObjectType.getNamespaceTypes(categoryID)) {
                namespaces.add( namespace.getID() );
            }
            
            // Only top-level object types enter the first object-type list, while every type
            // enters the second, which is matched against DETAILTYPE.
            if(type.isTopLevelObject()) {
                topLevelCondition.append(",?");
                topLevelBinding.add(Integer.valueOf(type.getID()));
            }
            subLevelCondition.append(",?");
            subLevelBinding.add(Integer.valueOf(type.getID()));
        }
        
        // Each namespace gets its placeholder and its binding in the same pass, so they stay in
        // matching order even though the HashSet order is not fixed.
        for(final Integer i : namespaces) {
            namespaceCondition.append(",?");
            namespaceBinding.add( i );
        }
        
        // If any list is empty the count is 0; this also avoids calling substring(1) on an empty
        // builder, which would throw.
        if (namespaceBinding.isEmpty() || topLevelBinding.isEmpty() || subLevelBinding.isEmpty())
        {
            return new Integer(0);
        }
        
        // The bindings are joined in the order their placeholders appear in the SQL: namespaces,
        // then top-level types, then all types.
        topLevelBinding.addAll(subLevelBinding);
        namespaceBinding.addAll(topLevelBinding);
        
        // substring(1) drops the leading comma. Example: namespace 1, top-level type 3 and
        // non-top-level type 7 give IN (?), IN (?) and IN (?,?), with bindings [1, 3, 3, 7].
        final String sql = MessageFormat.format(SQL_CATEGORY_COUNT, namespaceCondition.substring(1),
                topLevelCondition.substring(1), subLevelCondition.substring(1));
        
        result = JDBCUtils.getSingleIntThroughJDBC(sql, namespaceBinding.toArray());
        
        return cacheSet(key, result);
    }
    
    
    
    @Override
    public Date getStatisticLastRefresh()
    {
        try
        {
            
            // Reads the refresh date of the AUDITHISTORY materialized view from the schema's view
            // metadata; returns null when there is no such row or the query fails.
            final JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(SQL_LAST_REFRESH,
                    new Object[] { "AUDITHISTORY" });
            
            if (row == null)
            {
                return null;
            }
            else
            {
                return (Date) row.getObject("LAST_REFRESH_DATE");
            }
        }
        catch (QueryException e)
        {
            
            Logger.log(LogScope.ERROR, "auditing", this, "core.StdInfo1", e);
            return null;
        }
    }
    
    
    
    @Override
    public Date getStatisticLastArchive()
    {
        try
        {
            
            // Reads the date stored under the LastAuditArchiveDay name; returns null when it is
            // absent or the query fails.
            final JDBCRow row = getJDBCQueryMgr().executeSingleRowQuery(SQL_LAST_ARCHIVE,
                    new Object[] { LAST_EXPORT_DAY_ID });
            
            if (row == null)
            {
                return null;
            }
            else
            {
                return (Date) row.getObject("DATEVALUE");
            }
        }
        catch (QueryException e)
        {
            
            Logger.log(LogScope.ERROR, "auditing", this, "core.StdInfo1", e);
            return null;
        }
    }
    
    
    
    @Override
    public boolean refreshAuditHistory()
    {
        // Runs a fast ('F') refresh of the history view, logs the procedure's output at debug
        // level and returns whether it succeeded.
        final StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(
                SQL_REFRESH_AUDIT_HISTORY, null);
        result.log(LogScope.DEBUG, "auditing", "core.StdInfo1");
        return result.isSuccess();
    }
    
    
    
    @Override
    public boolean rebuildAuditHistory()
    {
        // Same as refreshAuditHistory but with a complete ('C') refresh, which recomputes the
        // whole view.
        final StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(
                SQL_REBUILD_AUDIT_HISTORY, null);
        result.log(LogScope.DEBUG, "auditing", "core.StdInfo1");
        return result.isSuccess();
    }
    
    
    
    // //
    // PRIVATE
    // //
    
    /**
     * Reads the preferences for the auditing and caches them locally. The reading of the
     * preference is only allowed on a staging instance. All other instances have auditing
     * disabled and all categories turned off.
     */
    private void readAuditPreferences()
    {
        
        // Non-staging instances never read the preferences: auditing is off, no category is
        // enabled and history is retained for 7 days.
        if (ServerEnvironment.getInstance().getInstanceType() != InstanceType.STAGING)
        {
            // Disable auditing on a production and development server
            auditingEnabled = Boolean.FALSE;
            enabledCategories = 0;
            retainHistoryDays = 7;
            
            return;
        }
        
        final Domain systemDomain = getDomainMgr().getSystemDomain();
        String prefName = "AuditingEnabled";
        
        try
        {
            // Only a value of exactly 1 enables auditing; 0, 2 or any other number disables it.
            auditingEnabled = getPreferenceMgr().getIntPreference(prefName, systemDomain) == 1;
            Logger.log(LogScope.INFO, "auditing", this, "ISH-CORE-3617", prefName, auditingEnabled);
        }
        catch (Exception e)
        {
            // if the preference cannot be read, log an error and disable auditing.
            auditingEnabled = Boolean.FALSE;
            
            Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3618", e, prefName, auditingEnabled);
        }
        
        // Each preference is read in its own try, so one failure falls back to its own default
        // without affecting the others.
        prefName = "AuditingEnabledCategories";
        
        try
        {
            
            enabledCategories = getPreferenceMgr().getIntPreference(prefName, systemDomain);
            Logger.log(LogScope.INFO, "auditing", this, "ISH-CORE-3617", prefName, enabledCategories);
        }
        catch (Exception e)
        {
            // if the preference cannot be read, log an error and disable all categories.
            enabledCategories = 0;
            
            Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3618", e, prefName, enabledCategories);
        }
        
        prefName = "AuditingRetainHistoryDays";
        
        try
        {
            retainHistoryDays = getPreferenceMgr().getIntPreference(prefName, systemDomain);
            Logger.log(LogScope.INFO, "auditing", this, "ISH-CORE-3617", prefName, retainHistoryDays);
        }
        catch (Exception e)
        {
            // The fallback retention is 7 days, the same value that non-staging instances get.
            retainHistoryDays = 7;
            
            Logger.log(LogScope.ERROR, "auditing", this, "ISH-CORE-3618", e, prefName, retainHistoryDays);
        }
    }
    
}
