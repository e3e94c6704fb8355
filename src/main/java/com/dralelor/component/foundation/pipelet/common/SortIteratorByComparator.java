package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.internal.iterator.ComparatorAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * The SortIteratorByComparator pipelet sorts a iterator by a given comparator class or by a sorting attribute.
 *
 */
public class SortIteratorByComparator extends Pipelet
{
    // Pipeline Dictionary Constants

    /**
     * Sorting order. Optional input/output-parameter. This parameter can be provided at runtime using the dictionary.
     * If this parameter is not set, then the DefaultSortingOrder configuration param. is used.
     */
    public static final String IO_SORTINGORDER_NAME = "SortingOrder";

    /**
     * Sorting attribute. Optional input/output-parameter. This parameter can be provided at runtime using the
     * dictionary. If this parameter is not set, then the DefaultSortingAttribute configuration param. is used.
     */
    public static final String IO_SORTINGATTRIBUTE_NAME = "SortingAttribute";

    /**
     * Iterator to be processed. Input parameter.
     */
    public static final String IO_ITERATOR_NAME = "Iterator";

    /**
     * Sorted iterator. Output parameter.
     */
    public static final String IO_SORTEDITERATOR_NAME = "SortedIterator";

    // Config Values

    /**
     * Sorting attribute. Optional configuration value.
     * If the DefaultSortingAttribute and a comparator are not set there will not be a sorting.
     * If the SortingAttribute parameter is set in the pipeline this value will be ignored.
     * If the SortingAttribute parameter is not set in the pipeline this value will be used to sort a attribute of the
     * iterated elements.
     */
    private String cfg_defaultSortingAttribute;

    /**
     * Sorting order. Optional configuration value.
     * If the DefaultSortingOrder is not set the order is ascending.
     * If the SortingOrder parameter is set in the pipeline this value will be ignored.
     * If the SortingOrder parameter is not set in the pipeline this value will be used to sort a attribute of the
     * iterated elements ascending (if value true) or descending (if value false).
     */
    private String cfg_defaultSortingOrder;

    /**
     * Optional Comparator class. Sorting the iterator based on the comparator class, ignore the SortingAttribute and SortingOrder parameter.
     */
    private String cfg_comparatorClassName;

    /**
     * Created once in init from the configured class name and shared by every execute call, so the
     * class must have a public no-argument constructor.
     */
    private Comparator comparator = null;

    /**
     * Initializes the receiver with the configuration attributes.
     */
    public void init() throws PipelineInitializationException, SystemException
    {
        this.cfg_defaultSortingAttribute = (String) this.getConfiguration().get("DefaultSortingAttribute");
        this.cfg_defaultSortingOrder = (String) this.getConfiguration().get("DefaultSortingOrder");
        this.cfg_comparatorClassName = (String) this.getConfiguration().get("ComparatorClassName");

        // An empty or blank class name means no comparator; execute then sorts by attribute.
        if ((null == cfg_comparatorClassName) || (cfg_comparatorClassName.trim().length() == 0))
        {
            //this will sort by the attribute of the comparator adapter!
        }
        else
        {
            try
            {
                this.comparator = (Comparator) Class.forName(cfg_comparatorClassName).newInstance();
            }
            catch (Exception e)
            {
                error("ErrorClass: " + e.getClass());
                error("Error: " + e.getMessage());
                // Any failure to load, create or cast the comparator class stops initialization,
                // keeping only the exception message.
                throw new PipelineInitializationException(e.getMessage());
            }
        }
    }

    /**
     * The method is called by the pipeline runtime to execute a pipelet.
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // Try to read the sorting order from pipeline dictionary.
        String sortingOrder = (String) dict.get(IO_SORTINGORDER_NAME);
        // A dictionary value here overrides the configured defaults; a blank value counts as not
        // set.
        String sortingAttribute = (String) dict.get(IO_SORTINGATTRIBUTE_NAME);
        Iterator iterator = (Iterator) dict.get(IO_ITERATOR_NAME);
        if (null == iterator)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ITERATOR_NAME +
                    "' not available in pipeline dictionary.");
        }

        //when sortingAttribute is not set, first check config value, if this value is not found the ComparatorClass is used
        if (null == sortingAttribute || sortingAttribute.trim().equals(""))
        {
            // The order is dictionary attribute, then configured attribute, then the comparator;
            // with none of these, the input iterator is returned unsorted and no output is
            // written.
            if (null == cfg_defaultSortingAttribute || cfg_defaultSortingAttribute.trim().equals(""))
            {
                if ((null != comparator))
                {
                    // no sorting attribute defined, if we have a comparator use it! simply don't create a adapter
                }
                else
                {
                    debug("No sorting attribute defined. The iterator will not be sorted.");
                    // This early return leaves SortedIterator unset, so later steps must not
                    // expect it.
                    return PIPELET_NEXT;
                }
            }
            else
            {
                // use cfg value
                sortingAttribute = cfg_defaultSortingAttribute;
            }
        }

        //when sortingOrder is not set, first check config value, if not set sorting order is ascending
        if (null == sortingOrder || sortingOrder.trim().equals(""))
        {
            if (null == cfg_defaultSortingOrder || cfg_defaultSortingOrder.trim().equals(""))
            {
                // if default sorting order is null, take it as true as default
                sortingOrder = "true";
                debug("No sorting order definend. Sort iterator asc.");
            }
            else
            {
                sortingOrder = cfg_defaultSortingOrder;
            }
        }

        //create a List for the Collections class
        Vector sorted = new Vector();

        ComparatorAdapter comparatorAdapter = null;

        // A configured comparator always wins: the sorting attribute and order gathered above are
        // ignored then.
        if (null == comparator)
        {
            //create a Adapter for the comparator
            comparatorAdapter = new ComparatorAdapter(sortingAttribute, new Boolean(sortingOrder));

            while (iterator.hasNext())
            {
                Object o = iterator.next();
                sorted.add(o);
            }

            // The sort is stable, so elements that compare equal keep their input order.
            Collections.sort(sorted, comparatorAdapter); //the comparator will be an adapter

        }
        else
        {
            while (iterator.hasNext())
            {
                Object o = iterator.next();
                sorted.add(o);
            }

            Collections.sort(sorted, comparator); //sort by the comparator

        }

        //add the sorted iterator
        dict.put(IO_SORTEDITERATOR_NAME, sorted.iterator());

        return PIPELET_NEXT;
    }

    /**
     * Logs a debug message.
     *
     * @param s
     *            message string
     */
    protected void debug(String s)
    {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "[" + this.getClass().getName() + "] " + s);
    }

    /**
     * Logs a error message.
     *
     * @param s
     *            message string
     */
    protected void error(String s)
    {
        Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "[" + this.getClass().getName() + "] " + s);
    }
}
