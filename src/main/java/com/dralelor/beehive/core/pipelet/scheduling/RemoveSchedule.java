/*
 * Removes the Schedule found in the pipeline dictionary through the JobMgr looked up by name; the
 * step always leaves by the next exit.
 */
package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * <p>
 * Removes the given {@link Schedule}.
 * </p>
 */
public class RemoveSchedule extends Pipelet {
	public static final String DN_SCHEDULE = "Schedule";


	@Override
	public int execute(PipelineDictionary dict) {
		Schedule schedule = (Schedule)dict.get(DN_SCHEDULE);
		JobMgr jobMgr = (JobMgr)NamingMgr.getInstance().lookupManager("JobMgr");

		// Without a schedule nothing is removed and no error is reported.
		if (schedule != null) {
			jobMgr.remove(schedule);
		}

		return PIPELET_NEXT;
	}
}
