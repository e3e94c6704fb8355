package com.dralelor.beehive.core.internal.request;

import au.com.bytecode.opencsv.CSVReader;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;
import com.dralelor.component.foundation.customer.group.CustomerGroupMgr;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Generic implementation of effective context, which overrides requested
 * properties from actual effective context by the user (client), and keeps the
 * overridden properties in the backing store.  If a property value is not
 * overridden (client side) or is not supported by the backing store, the
 * value falls back to the actual effective context.
 * <p/>
 * Please note we have two special backing stores:
 * - Use SessionStore to allow clients to override the values in HTTP session.
 * - Use MapStore for other backing store.
 *
 */
public class OverridableEffectiveContextImpl implements EffectiveContext
{

    /**  Actual effective context. */
    private final ActualEffectiveContextImpl actualContext = new ActualEffectiveContextImpl();

    /** Where to keep overridden properties. */
    private BackingStore store;

    /**
     * Creates my override context instance with the given session. The
     * session is used as its backing store.
     *
     * @param session the current session
     */
    public OverridableEffectiveContextImpl(Session session)
    {
        // A null session is allowed: SessionStore then ignores writes and reports nothing as
        // overridden, so every getter falls back to the actual context.
        setBackingStore(new SessionStore(session));
    }

    /**
     * Creates the context instance, using the given backing store.
     *
     * @param store the backing store
     */
    private OverridableEffectiveContextImpl(BackingStore store)
    {
        setBackingStore(store);
    }

    /**
     * Set the store.
     *
     * @param store Override properties store.
     */
    private void setBackingStore(BackingStore store)
    {
        this.store = store;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getSiteDate()
    {
        Object siteDate = store.getOverride(SITE_DATE_KEY);
        // The instanceof check also covers a missing override (null) and a value of the wrong
        // type; both fall back to the actual site date.
        return siteDate instanceof Date ?
            (Date) siteDate : actualContext.getSiteDate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSiteDate(Date d)
    {
        // Passing null removes the override, so the actual site date is used again.
        store.setOverride(SITE_DATE_KEY, d);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSiteDateOverridden()
    {
        return store.isOverridden(SITE_DATE_KEY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviewCustomerGroupIDs(String customerGroupIDs)
    {
        store.setOverride(CUSTOMER_GROUP_KEY, customerGroupIDs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPreviewCustomerGroupIDs()
    {
        Object ids = store.getOverride(CUSTOMER_GROUP_KEY);
        return ids instanceof String ?
            (String) ids : actualContext.getPreviewCustomerGroupIDs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviewABTestGroupIdentifier(ABTestGroupIdentifier identifier)
    {
        store.setOverride(AB_TEST_GROUP_IDENTIFIER_KEY, identifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ABTestGroupIdentifier getPreviewABTestGroupIdentifier()
    {
        Object value = store.getOverride(AB_TEST_GROUP_IDENTIFIER_KEY);
        return value instanceof ABTestGroupIdentifier ?
            (ABTestGroupIdentifier) value : actualContext.getPreviewABTestGroupIdentifier();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPreviewABTest()
    {
        Object value = store.getOverride(IS_PREVIEW_AB_TEST_KEY);
        return value instanceof Boolean ?
                ((Boolean) value).booleanValue() : actualContext.isPreviewABTest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreviewABTest(boolean isPreviewABTestPreview)
    {
        store.setOverride(IS_PREVIEW_AB_TEST_KEY, isPreviewABTestPreview);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ABTestParticipationMgr.ABTestPreviewStatus getABTestPreviewStatus()
    {
        Object status = store.getOverride(AB_TEST_PREVIEW_STATUS_KEY);
        return status instanceof ABTestParticipationMgr.ABTestPreviewStatus ?
            (ABTestParticipationMgr.ABTestPreviewStatus) status : actualContext.getABTestPreviewStatus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setABTestPreviewStatus(ABTestParticipationMgr.ABTestPreviewStatus status)
    {
        store.setOverride(AB_TEST_PREVIEW_STATUS_KEY, status);
        // Keeps the boolean flag in step with the status: only VALID marks the preview as an
        // active AB test, and any other status, including null, stores false.
        setPreviewABTest(status == ABTestParticipationMgr.ABTestPreviewStatus.VALID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<CustomerGroup> createCustomerGroupIterator()
    {
        return getCustomerGroups().iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<CustomerGroup> getCustomerGroups()
    {
        // A null result means either no override or no override ID that resolves to a group; in
        // both cases the actual context decides.
        ArrayList<CustomerGroup> groups = getPreviewCustomerGroups();
        if (groups != null)
        {
            // Add customer group "Everyone" to the available list.
            CustomerGroup everyone = getEveryoneCustomerGroup();
            for (CustomerGroup group : groups)
            {
                // Groups are compared by UUID, not by reference, because the "Everyone" group is
                // looked up again on each call.
                if (group.getUUID().equals(everyone.getUUID()))
                {
                    // Already in group list, don't add it again.
                    return groups;
                }
            }
            // This mutates a list that getPreviewCustomerGroups builds fresh on every call, so the
            // stored override CSV is not changed.
            groups.add(everyone);
            return groups;
        }
        return actualContext.getCustomerGroups();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInCustomerGroup(CustomerGroup group)
    {
        if (group == null)
        {
            return false;
        }

        ArrayList<CustomerGroup> previewGroups = getPreviewCustomerGroups();
        if (previewGroups != null)
        {
            for (CustomerGroup previewGroup : previewGroups)
            {
                if (previewGroup.getUUID().equals(group.getUUID()))
                {
                    return true;
                }
            }

            // Special "Everyone" group; check with requested group.
            CustomerGroup everyone = getEveryoneCustomerGroup();
            // With an override active, membership is limited to the listed groups plus "Everyone";
            // the real customer's groups are ignored.
            return everyone.getUUID().equals(group.getUUID());
        }

        return actualContext.isInCustomerGroup(group);
    }

    /**
     * Returns the overridden customer groups, or null if not defined
     * or if none are valid.
     *
     * @return customer groups, or null if not defined or none are valid
     */
    private ArrayList<CustomerGroup> getPreviewCustomerGroups()
    {
        if (!isCustomerGroupOverridden())
        {
            return null;
        }

        // Preview customer groups
        String previewGroupIDCSV = getPreviewCustomerGroupIDs();
        // The override is parsed as CSV, so quoted IDs may contain commas; only the first line is
        // read, and later lines are ignored.
        CSVReader csvReader = new CSVReader(new StringReader(previewGroupIDCSV));

        // Read the first line of CSV data.
        String[] previewGroupIDs;
        try
        {
            previewGroupIDs = csvReader.readNext();
        }
        catch (IOException ex)
        {
            return null;
        }
        if (previewGroupIDs == null || previewGroupIDs.length == 0)
        {
            return null;
        }

        // Remove duplicate IDs
        HashSet<String> groupIDSet = new HashSet<String>(Arrays.asList(previewGroupIDs));

        // Construct customer group list
        CustomerGroupMgr mgr = (CustomerGroupMgr)NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
        // The extra capacity leaves room for the "Everyone" group that getCustomerGroups may
        // append.
        ArrayList<CustomerGroup> groups = new ArrayList<CustomerGroup>(groupIDSet.size() + 1);
        for (String groupID : groupIDSet)
        {
            CustomerGroup group = mgr.getCustomerGroup(groupID, DomainProvider.getInstance().getSiteDataDomain());
            // Unknown IDs are silently dropped; for example, "a,bogus" with only "a" defined
            // yields just group "a".
            if (group != null)
            {
                groups.add(group);
            }
        }
        if (groups.isEmpty())
        {
            // None of the custom group was valid. Fall back to actual context.
            return null;
        }
        return groups;
    }

    /**
     * Returns the EVERYONE customer group.
     *
     * @return EVERYONE customer group
     */
    private CustomerGroup getEveryoneCustomerGroup()
    {
        CustomerGroupMgr mgr = (CustomerGroupMgr)NamingMgr.getInstance().lookupManager("CustomerGroupMgr");
        return mgr.getCustomerGroup("Everyone", DomainProvider.getInstance().getSiteDataDomain());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCustomerGroupOverridden()
    {
        return store.isOverridden(CUSTOMER_GROUP_KEY);
    }

    /**
     * The overridden value automatically defines whether there is an ABTest group active for the current session.
     * A override is identified as not being set when there is no AB test group. Any AB test group set as override
     * value will be reported properly. Calling this method before initializing the override state may lead to wrong results.
     *
     * @return the list of currently active AB test groups. A empty collection represents no active groups.
     */
    @Override
    public Collection<ABTestGroupIdentifier> getABTestGroups()
    {
        ABTestGroupIdentifier group = getPreviewABTestGroupIdentifier();

        // A preview AB test group replaces the actual groups entirely, and the result always holds
        // exactly one entry.
        if (group != null)
        {
            List<ABTestGroupIdentifier> result = new ArrayList<ABTestGroupIdentifier>();
            result.add(group);
            return result;
        }

        return actualContext.getABTestGroups();
    }

    @Override
    public String getPreviewID(String type)
    {
        if (StringUtils.isEmpty(type))
        {
            throw new IllegalArgumentException("Type is empty: " + type);
        }

        final Object possiblePreviewID = store.getOverride(createPreviewIDKey(type));
        if (!(possiblePreviewID instanceof String))
        {
            return null;
        }
        // The ID and its expiration are stored as a pair; if either one is missing or has the
        // wrong type, there is no preview ID.
        final Object possiblePreviewExpiration = store.getOverride(createPreviewExpirationKey(type));
        if (!(possiblePreviewExpiration instanceof Date))
        {
            return null;
        }

        final Date previewExpiration = (Date) possiblePreviewExpiration;
        final Date now = new Date();
        // An expiration equal to now already counts as expired. An expired pair is removed here,
        // so a later call returns null without comparing dates again.
        if (!previewExpiration.after(now))
        {
            setPreviewID(type, null);
            return null;
        }
        return (String) possiblePreviewID;
    }

    @Override
    public void setPreviewID(String type, String id)
    {
        // The default lifetime is 5 seconds, so callers must read the preview ID soon after
        // setting it, or pass a longer duration.
        setPreviewID(type, id, 5 * 1000);
    }

    @Override
    public void setPreviewID(String type, String id, int durationMillis)
    {
        if (StringUtils.isEmpty(type))
        {
            throw new IllegalArgumentException("Type is empty: " + type);
        }
        if (durationMillis <= 0)
        {
            throw new IllegalArgumentException("Duration is not positive: " + durationMillis);
        }

        final String previewIDKey = createPreviewIDKey(type);
        final String previewExpirationKey = createPreviewExpirationKey(type);

        // A null ID clears both keys regardless of duration; the duration must still be positive,
        // because it is validated first.
        if (id == null)
        {
            store.setOverride(previewIDKey, null);
            store.setOverride(previewExpirationKey, null);
            return;
        }

        // We use actual system site date to calculate the preview expiration, instead of copied site date.
        final Date actualSiteDate = actualContext.getSiteDate();
        final Calendar c = Calendar.getInstance();
        c.setTime(actualSiteDate);
        c.add(Calendar.MILLISECOND, durationMillis);
        final Date previewExpiration = c.getTime();

        // The expiration is written before the ID, so the ID is never present without an
        // expiration.
        store.setOverride(previewExpirationKey, previewExpiration);
        store.setOverride(previewIDKey, id);
    }

    @Override
    public EffectiveContext createIndependentCopy()
    {
        // Use an independent, non-expiring backing store.
        return new OverridableEffectiveContextImpl(store.createIndependentCopy());
    }

    /**
     * Returns the backing store key for the preview ID of the given type.
     */
    private static String createPreviewIDKey(String type)
    {
        // Type is appended unchanged, so different types such as "a" and "ab" give distinct keys
        // under the same prefix.
        return PREVIEW_ID_KEY_PREFIX + type;
    }

    /**
     * Returns the backing store key for the preview expiration of the given type.
     */
    private static String createPreviewExpirationKey(String type)
    {
        return PREVIEW_DURATION_KEY_PREFIX + type;
    }

    /** Backing store property key for site date. */
    private static final String SITE_DATE_KEY = "__siteDate";
    /** Backing store property key for preview customer groups. */
    private static final String CUSTOMER_GROUP_KEY = "__customerGroup";
    /** Prefix for backing store property key for preview IDs (site data types). */
    private static final String PREVIEW_ID_KEY_PREFIX = "__previewID";
    /** Prefix for backing store property key for preview expirations (site data types). */
    private static final String PREVIEW_DURATION_KEY_PREFIX = "__previewDuration";
    /** Backing store property key for the preview AB test group. */
    private static final String AB_TEST_GROUP_IDENTIFIER_KEY = "__abTestGroup";
    /** Backing store property key for the AB test preview status. */
    private static final String AB_TEST_PREVIEW_STATUS_KEY = "__ABTestPreviewStatus";
    /** Backing store property key for preview actively bucketed in an AB test. */
    private static final String IS_PREVIEW_AB_TEST_KEY = "__isPreviewABTest";

    /**
     * Returns true if the key is supported in the effective context; false otherwise.
     *
     * @param key the key
     * @return true if the key is supported in the effective context; false otherwise
     */
    private static boolean effectiveContextKey(String key)
    {
        if (key == null)
        {
            return false;
        }
        // Only keys matching these names or prefixes are copied into a MapStore snapshot; a new
        // override key must also be added here, or it will be lost in copies.
        return SITE_DATE_KEY.equals(key)
            || key.startsWith(PREVIEW_ID_KEY_PREFIX)
            || key.startsWith(PREVIEW_DURATION_KEY_PREFIX)
            || CUSTOMER_GROUP_KEY.equals(key)
            || AB_TEST_GROUP_IDENTIFIER_KEY.equals(key)
            || AB_TEST_PREVIEW_STATUS_KEY.equals(key)
            || IS_PREVIEW_AB_TEST_KEY.equals(key);
    }

    // ////////////////////////////////////////////////////////////////////
    // ////////////////////////// INNER CLASSES //////////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * Backing store for overridable effective context properties.  This is here to keep
     * implementation detail hidden from API.  This interface allows usage
     * of a Session backing object in some cases, or a Map instead.
     */
    private interface BackingStore
    {

        /**
         * Returns the current active override for the given property key.
         * @param key property key
         * @return stored property value
         */
        public Object getOverride(String key);

        /**
         * Sets the new override value for the given property key, or
         * removes the existing value, if value <code>null</code> is
         * provided.
         *
         * @param key property key
         * @param value value to store, or <code>null</code> to remove
         *              the existing value
         */
        public void setOverride(String key, Object value);

        /**
         * Returns <code>true</code> if the value is stored for the
         * given key, <code>false</code> otherwise.
         *
         * @param key property key
         * @return <code>true</code> if the value is stored for the
         * given key, <code>false</code> otherwise
         */
        public boolean isOverridden(String key);

        /**
         * Returns a independent non-expiring copy of this backing
         * store, but copies all supported properties to store the
         * override values.  Unsupported key-value pairs do not have
         * to be copied.
         *
         * @return independent non-expiring copy of this backing store
         */
        public BackingStore createIndependentCopy();
    }

    /**
     * Backing store for the current session.
     */
    private static class SessionStore implements BackingStore
    {

        /** session */
        private final Session session;

        /**
         * Creates my override instance with the given session. The session
         * is its backing store.
         *
         * @param session the current session
         */
        public SessionStore(Session session)
        {
            this.session = session;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getOverride(String key)
        {
            return session == null ? null : session.getObject(key);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setOverride(String key, Object value)
        {
            if (session == null)
            {
                return;
            }
            if (value == null)
            {
                session.removeObject(key);
            }
            else
            {
                session.putObject(key, value);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isOverridden(String key)
        {
            // Here, "overridden" means a non-null value in the session; MapStore uses containsKey
            // instead, but it never stores nulls, so both behave the same.
            return getOverride(key) != null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BackingStore createIndependentCopy()
        {
            return new MapStore(session);
        }
    }

    /**
     * Backing store for a map.
     */
    private static class MapStore implements BackingStore
    {
        /** My property map. */
        private final HashMap<String, Object> map = new HashMap<String, Object>();

        /**
         * Creates an empty map store.
         */
        public MapStore()
        {
        }

        /**
         * Creates a non-expiring map store for the given session.
         *
         * @param session Session instance
         */
        public MapStore(Session session)
        {
            putAll(session);
        }

        /**
         * Puts all effective context properties from the HTTP Session into my internal map.
         *
         * @param session Session instance
         */
        private void putAll(Session session)
        {
            if (session == null)
            {
                return;
            }
            if (session.getDictionary() != null)
            {
                Iterator<?> it = session.getDictionary().entrySet().iterator();
                while (it.hasNext())
                {
                    Object o = it.next();
                    if (o instanceof Map.Entry)
                    {
                        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                        // Session keys are converted with valueOf, so a null key becomes "null",
                        // which never matches a context key.
                        String key = String.valueOf(e.getKey());
                        if (effectiveContextKey(key))
                        {
                            map.put(key, e.getValue());
                        }
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getOverride(String key)
        {
            return map.get(key);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setOverride(String key, Object value)
        {
            if (value == null)
            {
                map.remove(key);
            }
            else
            {
                map.put(key, value);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isOverridden(String key)
        {
            return map.containsKey(key);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BackingStore createIndependentCopy()
        {
            // This map store is non-expiring, just duplicate the map.
            MapStore store = new MapStore();
            store.map.putAll(map);
            return store;
        }

    }

}
