package com.dralelor.beehive.core.pipelet.operations;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Date;

/**
 * A Pipelet to retrieve the current date and put it into a pipelet dictionary.
 * 
 */
public class SetCurrentDate extends Pipelet
{
    /**
     * Name under which the current date is returned.
     */
    public static final String DN_CURRENT_DATE = "CurrentDate";

    /**
     * Runs the pipelet including adding the necessary attributes to the
     * dictionary.
     * 
     * 
     * @param dict
     *        The Pipeline dictionary of the currently executing pipeline.
     * @return PIPELET_NEXT.
     */
    @Override
    public int execute(PipelineDictionary dict)
    {
    	// Each run stores a fresh timestamp, replacing any earlier value under this key.
    	dict.put(DN_CURRENT_DATE, new Date());

        return PIPELET_NEXT;
    }

}
