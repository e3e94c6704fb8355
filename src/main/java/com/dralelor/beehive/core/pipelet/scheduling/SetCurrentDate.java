/*
 * Stores a new Date, taken when the step runs, under the CurrentDate key and always leaves by the
 * next exit, so later steps can read it.
 */
package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Date;

/**
 * Sets the current date in the pipeline dictionary.
 */
public class SetCurrentDate extends Pipelet {
	public static final String DN_CURRENT_DATE = "CurrentDate";


	@Override
	public int execute(PipelineDictionary dict) {
		dict.put(DN_CURRENT_DATE, new Date());

		return PIPELET_NEXT;
	}
}
