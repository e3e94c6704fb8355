/*
 * A persistent job statistic whose five attributes are read and written through static
 * AttributeAccessor fields, each call passing the instance itself. The ORM annotation names
 * JobStatisticPOFactory as its factory. Getters use safeGet and setters use set. addDuration and
 * incExecutions read the current value and then write back the new total.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.job.JobStatistic;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.Date;

/**
 * Implementation of the persistent object for job statistics.
 */
@ORMClass(factoryClass = JobStatisticPOFactory.class)
public class JobStatisticPO
	extends PersistentObjectPO
	implements JobStatistic
{
	/**
	 * The accessors are static and shared by every instance; they hold no per-object data.
	 */
	public static AttributeAccessor<Date>		statisticDate;
	public static AttributeAccessor<String>		jobName;
	/**
	 * Backs getSiteName and setSiteName, so site name and site id are the same attribute.
	 */
	public static AttributeAccessor<String>		siteID;
	public static AttributeAccessor<Integer>	duration;
	public static AttributeAccessor<Integer>	executions;
	
	@Override
	public Date getStatisticDate ()
	{
		return statisticDate.safeGet ( this );
	}
	
	@Override
	public void setStatisticDate ( final Date aValue )
	{
		statisticDate.set ( this, aValue );
	}
	
	@Override
	public String getSiteName ()
	{
		return siteID.safeGet ( this );
	}
	
	@Override
	public void setSiteName ( final String aValue )
	{
		siteID.set ( this, aValue );
	}
	
	@Override
	public String getJobName ()
	{
		return jobName.safeGet ( this );
	}
	
	@Override
	public void setJobName ( final String aValue )
	{
		jobName.set ( this, aValue );
	}
	
	@Override
	public int getDuration ()
	{
		return duration.safeGet ( this );
	}
	
	@Override
	public void setDuration ( final int aValue )
	{
		duration.set ( this, aValue );
	}
	
	@Override
	public void addDuration ( final int aValue )
	{
		// Reads the stored duration and then writes back the sum, for example 120 plus 30 stores
		// 150.
		duration.set ( this, getDuration () + aValue );
	}
	
	@Override
	public int getExecutions ()
	{
		return executions.safeGet ( this );
	}
	
	@Override
	public void setExecutions ( final int aValue )
	{
		executions.set ( this, aValue );
	}
	
	@Override
	public void incExecutions ()
	{
		// Reads the stored count and then writes back one more, for example 4 becomes 5.
		executions.set ( this, getExecutions () + 1 );		
	}
}
