/*
 * Orders addresses so that the default address sorts first, an address whose ID gives null from
 * LegacyUtils.safeGet sorts last, and the rest sort by ID ignoring case. A null or non-Address
 * argument compares as equal to anything.
 */
package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;

import java.util.Comparator;

/**
 * The AddressComparator.
 */
public class AddressComparator implements Comparator {

    public AddressComparator() {
    }

    public int compare(Object value1, Object value2) {
        if (value1 == null || value2 == null)
            return 0;

        if ((value1 instanceof Address) && (value2 instanceof Address)) {
            Address a1 = (Address) value1;
            Address a2 = (Address) value2;
            // Set default address @ top
            if (a1.isDefaultAddress())
                return -1;

            // Reached only when a1 is not the default, so a default a2 always sorts ahead of it.
            if (a2.isDefaultAddress())
                return 1;

            //Reverse all of the null address values to the end of the list.
            if (null == LegacyUtils.safeGet(a1.getID()))
                return 1;

            if (null == LegacyUtils.safeGet(a2.getID()))
                return -1;

            return LegacyUtils.safeGet(a1.getID()).
                    compareToIgnoreCase(LegacyUtils.safeGet(a2.getID()));
        }

        return 0;
    }
}
