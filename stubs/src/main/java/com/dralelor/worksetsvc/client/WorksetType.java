// Stand-in for the workset service client: the kinds of workset.
package com.dralelor.worksetsvc.client;

/**
 * How a workset names its content.
 */
public enum WorksetType
{
    /**
     * The workset lists its elements one by one.
     */
    STATIC,

    /**
     * The workset holds search filters that select its elements.
     */
    DYNAMIC
}
