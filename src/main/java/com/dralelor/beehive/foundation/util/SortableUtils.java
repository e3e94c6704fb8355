package com.dralelor.beehive.foundation.util;

import java.util.Collection;

/**
 * 
 * This class holds utility methods to manipulate instances of Sortable
 * 
 */
public class SortableUtils
{
    /**
     * Numbers the elements 1.0, 2.0, 3.0 and so on in the collection's iteration order, so any
     * previous spacing or gaps are discarded.
     */
    public static void rearrangePositions(Collection<? extends Sortable> col){
       double pos = 1.0d;
       for(Sortable object: col){
           object.setPosition(pos++);
       }
    }
}
