package com.dralelor.beehive.core.internal.cartridge;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Raw Comparator applied to names: unknown names tie with each other and sort after all known
 * names.
 */
public class ReverseOrderComparator implements Comparator
{
    /**
     * indexOf returns the first occurrence, so for a duplicate name only its first position
     * counts.
     */
    private Vector<String> loadedCartridgeNames = new Vector<String>();
    private static final int CARTRIDGE1_BEFORE_CARTRIDGE2 = -1;
    private static final int CARTRIDGE1_AFTER_CARTRIDGE2 = 1;
    private static final int CARTRIDGE1_EQUALS_CARTRIDGE2 = 0;

    /** 
     * Creates a comparator that orders cartridges in reverse of the order
     * given by the cartridge names.
     *
     * @param cartridgeNamesIterator 
     */
    public ReverseOrderComparator(Iterator<String> cartridgeNamesIterator)
    {
        while (cartridgeNamesIterator.hasNext())
        {
            loadedCartridgeNames.add(cartridgeNamesIterator.next());
        }
    }

    /**
     * 
     * Compare two objects based on ordering defined by constructor's argument
     * 
     * @param cartridge1 
     * @param cartridge2
     * @return a negative integer, zero, 
     *         or a positive integer as the first argument is less than, equal to,
     *         or greater than the second.
     */
    @Override
    public int compare(Object cartridge1, Object cartridge2)
    {
        int index1 = loadedCartridgeNames.indexOf(cartridge1);
        int index2 = loadedCartridgeNames.indexOf(cartridge2);
        // Equal indexes cover the same name and duplicates; with both unknown the pair compares as
        // equal.
        if ((index1 == -1 && index2 == -1) || (index1 == index2))
        {
            return CARTRIDGE1_EQUALS_CARTRIDGE2;
        }
        if (index1 == -1)
        {
            return ReverseOrderComparator.CARTRIDGE1_AFTER_CARTRIDGE2;
        }
        if (index2 == -1)
        {
            return ReverseOrderComparator.CARTRIDGE1_BEFORE_CARTRIDGE2;
        }
        // A later position in the list sorts first, e.g. for [a, b, c] the order is c, b, a.
        return (index1 < index2) ? CARTRIDGE1_AFTER_CARTRIDGE2 : CARTRIDGE1_BEFORE_CARTRIDGE2;
    }
}
