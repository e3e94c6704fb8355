package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Date;

/**
Returns the current date.
*/
public class GetCurrentDate extends Pipelet
{
	/**
	Dictionary name of output current date.
	*/
	public static final String IO_CURRENTDATE_NAME = "CurrentDate";

	/***
	The actual pipelet
	*/
	public int execute(PipelineDictionary dict)
	{
		// Captures server time at execution; Date itself carries no time zone.
		Date currentDate = new Date();
		dict.put(IO_CURRENTDATE_NAME, currentDate);
		return PIPELET_NEXT; 
	}
}
