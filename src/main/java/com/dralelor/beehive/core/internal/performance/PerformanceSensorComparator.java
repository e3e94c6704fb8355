/*
 * Orders PerformanceSensor objects by one property chosen at construction, in ascending or
 * descending order. Name properties compare lexicographically with String.compareTo, and counters
 * and times compare numerically through compareLong. considerOrder then flips the sign for
 * descending order. An unrecognised property code makes every pair equal.
 */
package com.dralelor.beehive.core.internal.performance;

import java.util.Comparator;

/**
 * <p>Comparator for sorting a set of
 * <code>PerformanceSensors</code>
 * objects.
 * 
 */
public class PerformanceSensorComparator implements Comparator
{
    /**
     * Property codes accepted as sortBy; they are plain int constants, so any other value is
     * accepted too and compares every pair as equal.
     */
    public static final int DOMAIN_NAME = 0;

    public static final int PIPELINE_NAME = 1;
    
    public static final int PIPELINE_NODE_ID = 2;
    
    public static final int TYPE = 3;
    
    public static final int CLASS_NAME = 4;
    
    public static final int HITS = 5;
    
    public static final int MINIMUM_TIME = 6;
    
    public static final int MAXIMUM_TIME = 7;
    
    public static final int TOTAL_TIME = 8;
    
    public static final int AVERAGE_TIME = 9;
    
    public static final int CONTEXT_NAME = 10;
    
    private final int sortBy;
    
    /**
     * Order codes; any value other than ASCENDING is treated as descending.
     */
    public static final int ASCENDING = 0;
    
    public static final int DESCENDING = 1;
    
    private final int order;
    
    /**
     * Constructor of this <code>PerformanceSensorComparator</code> class.
     * 
     * @param sortBy The property by which to sort.
     * @param order TThe sort order (ascending or descending).
     */
    public PerformanceSensorComparator(final int sortBy, final int order)
    {
        this.sortBy = sortBy;
        this.order = order;
    }
    
    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2)
    {
        final PerformanceSensor s1 = (PerformanceSensor) o1;
        final PerformanceSensor s2 = (PerformanceSensor) o2;

        // Names must be non-null; String.compareTo throws NullPointerException when either name is
        // null.
        if (sortBy == PerformanceSensorComparator.DOMAIN_NAME)
           return considerOrder(s1.getDomainName().compareTo(s2.getDomainName()));
        if (sortBy == PerformanceSensorComparator.PIPELINE_NAME)
            return considerOrder(s1.getPipelineName().compareTo(s2.getPipelineName()));
        if (sortBy == PerformanceSensorComparator.PIPELINE_NODE_ID)
            return considerOrder(s1.getPipelineNodeID().compareTo(s2.getPipelineNodeID()));
        if (sortBy == PerformanceSensorComparator.TYPE)
            return considerOrder(s1.getType().compareTo(s2.getType()));
        if (sortBy == PerformanceSensorComparator.CLASS_NAME)
            return considerOrder(s1.getClassName().compareTo(s2.getClassName()));

        // Unmeasured sensors report -1 for minimum, maximum and average, so in ascending order
        // they come before measured ones.
        if (sortBy == PerformanceSensorComparator.HITS)
            return considerOrder(compareLong(s1.getHits(), s2.getHits()));
        if (sortBy == PerformanceSensorComparator.TOTAL_TIME)
            return considerOrder(compareLong(s1.getTotalTime(), s2.getTotalTime()));
        if (sortBy == PerformanceSensorComparator.AVERAGE_TIME)
            return considerOrder(compareLong(s1.getAverageTime(), s2.getAverageTime()));
        if (sortBy == PerformanceSensorComparator.MINIMUM_TIME)
            return considerOrder(compareLong(s1.getMinimumTime(), s2.getMinimumTime()));
        if (sortBy == PerformanceSensorComparator.MAXIMUM_TIME)
            return considerOrder(compareLong(s1.getMaximumTime(), s2.getMaximumTime()));

        if (sortBy == PerformanceSensorComparator.CONTEXT_NAME)
            return considerOrder(s1.getContextName().compareTo(s2.getContextName()));
 
        // Reached for unknown codes; every pair counts as equal, so a stable sort keeps the input
        // order.
        return 0;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object o)
    {
        // Two comparators are equal when they sort by the same property in the same order,
        // consistent with hashCode.
        return o instanceof PerformanceSensorComparator &&
               ((PerformanceSensorComparator) o).sortBy == this.sortBy &&
               ((PerformanceSensorComparator) o).order == this.order;
    }
    
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return 17 * this.sortBy + 19 * this.order;
    }
    
    // considers the order
    private int considerOrder(final int result)
    {
        // Negation reverses the result: compareLong(5, 9) gives -1, which becomes 1 when
        // descending.
        return this.order == PerformanceSensorComparator.ASCENDING ? result : -result;
    }

    // compares and returns an integer value
    private int compareLong(long l1, long l2)
    {
        // Returns -1, 0 or 1 without subtracting, so large long values cannot overflow the int
        // result.
        return l1 < l2 ? -1 : l1 == l2 ? 0 : 1;
    }
}
