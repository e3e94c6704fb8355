package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Collection;
import java.util.Iterator;

/** 
 * Checks if Iterator 'FilledIterator' is not empty. Returns PIPELET_NORMAL if 'FilledIterator' contains elements
 * otherwise PIPELET_ERROR.
 * 
 * @environment Server
 * 
 * @see java.util.Iterator
 */

public class CheckForEmptyIterator extends Pipelet
{
	public static final String IO_FILLEDITERATOR_NAME = "FilledIterator";
	/**
	 * Initialize method. Nothing to initialize.
	 */
	public void init() throws PipelineInitializationException,SystemException
	{
	}
  
	/**
	 * Checks that 'FilledIterator' contains elements. Returns PIPELET_NORMAL if 'FilledIterator' contains elements
	 * otherwise PIPELET_ERROR.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException
    {
        // Accepts either an Iterator or a Collection; any other type is treated as empty.
        Object o = dict.get(IO_FILLEDITERATOR_NAME);

        if (o == null)
            return PIPELET_ERROR ;
        
        if (o instanceof Iterator) {
            // hasNext does not consume an element, so the Iterator can still be used afterwards.
            if (((Iterator)o).hasNext() == false)
                return PIPELET_ERROR ;
        }
        else if (o instanceof Collection) {
            if (((Collection)o).isEmpty() == true)
                return PIPELET_ERROR ;
        }
        else
            return PIPELET_ERROR ;
        
        return PIPELET_NORMAL ;
    }
}
