package com.dralelor.beehive.core.pipelet.scheduling;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Returns a schedule, given a domain and ID.
 * @pipelet.input ID java.lang.String The ID of the schedule which should be retrieved.
 * @pipelet.input Domain com.dralelor.beehive.core.capi.domain.Domain The domain owning the schedule.
 * @pipelet.output Schedule com.dralelor.beehive.core.capi.job.Schedule The schedule.
 *
 */
public class GetScheduleByID extends Pipelet
{

	/**
	 * The dictionary name for the ID input parameter
	 */
	public static final String DN_ID = "ID";

	/**
	 * The dictionary name for the Domain input parameter.
	 */
	public static final String DN_DOMAIN = "Domain";

	/**
	 * The dictionary name for the Schedule output parameter. 
	 */
	public static final String DN_SCHEDULE = "Schedule";

	/**
	 * Returns a schedule, given a domain and ID.
	 *
	 * @param dict The pipeline dictionary providing input parameter values and
	 *        receiving output parameter values.
	 * @return One of the following constants declared in
	 *         {@link com.dralelor.beehive.core.capi.pipeline.Pipelet Pipelet} :
	 *         <br>o <code>PIPELET_NEXT</code> on success
	 *         <br>o <code>PIPELET_ERROR</code> if no schedule was found
	 */
	@Override
	public int execute (PipelineDictionary dict) throws PipeletExecutionException
	{

		// Both inputs are mandatory and throw when missing; an empty ID is not rejected.
		Domain domain = (Domain) dict.get(DN_DOMAIN);
		if (null == domain)
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
		}

		String id = (String) dict.get(DN_ID);

		if (null == id)
		{
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_ID + "' not available in pipeline dictionary.");
		}

		JobMgr jobMgr = (JobMgr) NamingMgr.getInstance().lookupManager("JobMgr");
		// IDs are unique only within a domain, so both values form the key.
		Schedule schedule = jobMgr.getScheduleByID(domain, id);

		// Not found takes the error exit with no output.
		if (schedule == null)
			return PIPELET_ERROR;

		dict.put(DN_SCHEDULE, schedule);
		return PIPELET_NEXT;
	}
}
