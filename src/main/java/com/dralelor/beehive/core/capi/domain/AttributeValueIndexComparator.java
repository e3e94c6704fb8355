/*
 * Orders AttributeValue objects by ascending getIdx. Any other argument, including null, throws
 * IllegalArgumentException.
 */
package com.dralelor.beehive.core.capi.domain;

import java.util.Comparator;

public class AttributeValueIndexComparator<T> implements Comparator<T>
{
    @Override
    public int compare(T arg0, T arg1)
    {
        if (arg0 instanceof AttributeValue && arg1 instanceof AttributeValue)
        {
            AttributeValue av0 = (AttributeValue)arg0;
            AttributeValue av1 = (AttributeValue)arg1;
            
            // Compares the indices directly instead of subtracting them, so extreme int values
            // cannot overflow into the wrong sign.
            if (av0.getIdx() > av1.getIdx())
                return 1;
            else if (av0.getIdx() == av1.getIdx())
                return 0;
            else
                return -1;
        }
        else
        {
            throw new IllegalArgumentException("Invalid types for comparator. Classes need to implement 'AttributeValue'.");
        }
    }

}
