/*
 * Builds short, order-dependent personalization keys from customer groups and AB test groups, or
 * from a list of detail keys, through one shared instance. The group hash keeps the first six
 * characters of an MD5 hash per group and joins them with the separator, customer groups first and
 * AB test groups after. The details hash joins all keys and keeps twelve characters of a single
 * hash. Neither method keeps state between calls.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.request.PersonalizationMgr;
import com.dralelor.beehive.foundation.crypt.MD5;
import com.dralelor.component.foundation.abtest.ABTestGroupIdentifier;
import com.dralelor.component.foundation.customer.group.CustomerGroup;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the personalization manager interface.
 *
 */
public class PersonalizationMgrImpl extends ManagerImpl implements PersonalizationMgr
{
    // ------------- fields ------------------------------------------

    /** Singleton instance */
    private final static PersonalizationMgrImpl instance = new PersonalizationMgrImpl();

    // ------------- constructors ------------------------------------------

    /**
     * Singleton so private ctor
     */
    private PersonalizationMgrImpl()
    {
    }

    // ------------- methods ------------------------------------------

    /**
     * Get singleton
     *
     * @return Singleton instance
     */
    public static PersonalizationMgrImpl getInstance()
    {
        return instance;
    }

    @Override
    public String calculatePersonalizationGroupHash(Iterator <? extends CustomerGroup> customerGroups,
                                                    Collection<ABTestGroupIdentifier> abTestGroups,
                                                    char separator)
    {

        StringBuilder value = new StringBuilder();
        while (customerGroups.hasNext())
        {
            CustomerGroup group = customerGroups.next();
            // the "Everyone" group does not change the hash
            if (group.getRuleType() == CustomerGroup.RuleTypes.EVERYONE)
            {
                continue;
            }

            // Registered and unregistered groups get fixed IDs instead of their UUIDs, so every
            // group of one such rule type yields the same six characters.
            String groupID = "";
            if (group.getRuleType() == CustomerGroup.RuleTypes.REGISTERED_CUSTOMER)
            {
                groupID = "rrrrrr";
            }
            else if (group.getRuleType() == CustomerGroup.RuleTypes.UNREGISTERED_CUSTOMER)
            {
                groupID = "uuuuuu";
            }
            else
            {
                groupID = group.getUUID();
            }

            String hash = MD5.hash(groupID);
            // The separator goes only between entries, so two groups give six characters, the
            // separator, then six more.
            if (value.length() > 0)
            {
                value.append(separator);
            }
            value.append(hash.substring(0, 6));
        }

        // Add AB test group names to hash.
        for (ABTestGroupIdentifier group : abTestGroups)
        {
            // Test and group IDs are joined with a dash so each pair hashes as one entry.
            String hash = MD5.hash(group.testID + "-" + group.groupID);
            if (value.length() > 0)
            {
                value.append(separator);
            }
            value.append(hash.substring(0, 6));
        }

        // Empty when every customer group is Everyone and there are no AB test groups.
        return value.toString();
    }

    @Override
    public String calculatePersonalizationDetailsHash(List<String> keys, char separator)
    {
        // Null or empty keys give an empty string rather than a hash.
        if ((keys == null) || keys.isEmpty())
        {
            return "";
        }

        // join the keys and use the first 12 characters of their MD5 hash
        StringBuffer buffer = new StringBuffer(keys.size() * 27);
        for (String uuid : keys)
        {
            // The separator is part of the hashed text, so the same keys with a different
            // separator or order give a different result.
            if (buffer.length() > 0)
            {
                buffer.append(separator);
            }
            buffer.append(uuid);
        }
        return MD5.hash(buffer.toString()).substring(0, 12);
    }
}
