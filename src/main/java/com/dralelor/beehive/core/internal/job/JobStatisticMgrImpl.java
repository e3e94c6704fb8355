/*
 * Reads and creates job statistic records, each keyed by statistic date, site and job name. Most
 * access goes through the JobStatisticPO factory, which is looked up from the naming manager on
 * every call. getJobStatistics picks a narrower query depending on which of job name and site are
 * non-blank. obtainJobStatistic returns the matching record, or a new one with zero duration and
 * zero executions. Two helpers list the distinct job names and site ids by running SQL directly
 * through the JDBC query manager. One instance is built eagerly and handed out by getInstance.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.job.JobStatistic;
import com.dralelor.beehive.core.capi.job.JobStatisticMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class JobStatisticMgrImpl
	extends ManagerImpl
	implements JobStatisticMgr
{
	/**
	 * Built when the class loads; the private constructor keeps getInstance the only way to reach
	 * an instance.
	 */
	private static final JobStatisticMgr	singleton	= new JobStatisticMgrImpl ();

	private JobStatisticMgrImpl ()
	{
		// Empty.
	}

	/**
	 * Returns the instance of this class.
	 * 
	 * @return The instance of this class.
	 */
	public static JobStatisticMgr getInstance ()
	{
		return singleton;
	}

	/**
	 * The parameters bind in order date, siteName, jobName, so the site name is compared against
	 * the siteid column.
	 */
	public JobStatistic getJobStatistic ( final String siteName, final String jobName, final Date date )
	{
		JobStatistic stats =
				( JobStatistic ) getJobStatisticFactory ().getObjectBySecondaryKey ( "statisticdate=? and siteid=? and jobname=?", new Object[] {
						date, siteName, jobName } );

		return stats;
	}

	public Collection<JobStatisticPO> getJobStatisticsForDate ( final Date date )
	{
		// The column name comes from the ORM attribute description of statisticDate rather than a
		// literal, so it follows the mapping.
		return getJobStatisticFactory ().getObjectsByAttribute ( JobStatisticPO.statisticDate.getAttributeDescription ().getAttributeName (), date );
	}

	/**
	 * A null date returns null, not an empty list. "Blank" means null, empty or whitespace only.
	 * Example: jobName "import" with a blank site runs the date-and-jobname query; both names
	 * given yield a list of zero or one entries.
	 */
	public Collection<JobStatisticPO> getJobStatistics ( final Date date, final String jobName, final String jobSiteName )
	{
		if ( date == null )
		{
			return null;
		}

		if ( StringUtils.isNotBlank ( jobName ) && StringUtils.isNotBlank ( jobSiteName ) )
		{
			ArrayList<JobStatisticPO> list = new ArrayList<JobStatisticPO> ();

			// The cast relies on the factory producing JobStatisticPO objects.
			final JobStatisticPO stat = ( JobStatisticPO ) getJobStatistic ( jobSiteName, jobName, date );

			if ( stat != null )
			{
				list.add ( stat );
			}

			return list;
		}
		else if ( StringUtils.isNotBlank ( jobName ) )
		{
			return getJobStatisticFactory ().getObjectsBySQLWhere ( "statisticdate=? and jobname=?", new Object[] { date, jobName } );
		}
		else if ( StringUtils.isNotBlank ( jobSiteName ) )
		{
			return getJobStatisticFactory ().getObjectsBySQLWhere ( "statisticdate=? and siteid=? ", new Object[] { date, jobSiteName } );
		}

		// Neither a job name nor a site was given, so every statistic for the date is returned.
		return getJobStatisticsForDate ( date );
	}

	/**
	 * A QueryException is swallowed and the list is returned as it stands. Null job names are
	 * added as they come, unlike the null site filtering in getJobStatisticSites.
	 */
	public ArrayList<String> getJobStatisticJobNames ()
	{
		ArrayList<String> names = new ArrayList<String> ();

		String stmt = "select distinct(jobname) from jobstatistic";

		JDBCQueryMgr jdbcQueryMgr = ( JDBCQueryMgr ) NamingMgr.getInstance ().lookupManager ( "JDBCQueryMgr" );

		try
		{
			Collection<JDBCRow> rows = jdbcQueryMgr.executePrefetchedQuery ( stmt );
			for ( JDBCRow row : rows )
			{
				names.add ( ( String ) row.getObject ( "jobname" ) );
			}
		}
		catch ( QueryException qE )
		{
			// Just return.
		}

		return names;
	}

	public ArrayList<String> getJobStatisticSites ()
	{
		ArrayList<String> sites = new ArrayList<String> ();

		String stmt = "select distinct(siteid) from jobstatistic";

		JDBCQueryMgr jdbcQueryMgr = ( JDBCQueryMgr ) NamingMgr.getInstance ().lookupManager ( "JDBCQueryMgr" );

		try
		{
			Collection<JDBCRow> rows = jdbcQueryMgr.executePrefetchedQuery ( stmt );
			for ( JDBCRow row : rows )
			{
				String site = ( String ) row.getObject ( "siteid" );
				// Rows with a null siteid are dropped, so the returned list never holds null.
				if ( site != null )
				{
					sites.add ( site );
				}
			}
		}
		catch ( QueryException qE )
		{
			// Just return.
		}

		return sites;
	}

	/**
	 * A record that does not exist yet is created in the system domain with the given keys.
	 */
	public JobStatistic obtainJobStatistic ( final String siteName, final String jobName, final Date date )
	{
		JobStatistic stats = getJobStatistic ( siteName, jobName, date );

		if ( stats == null )
		{
			stats = getJobStatisticFactory ().create ( DomainMgrImpl.getInstance ().getSystemDomain () );

			stats.setStatisticDate ( date );
			stats.setJobName ( jobName );
			stats.setSiteName ( siteName );
			// Starting at zero lets addDuration and incExecutions accumulate from a known base.
			stats.setDuration ( 0 );
			stats.setExecutions ( 0 );
		}

		return stats;
	}

	/**
	 * Looked up again on each call rather than cached.
	 */
	private JobStatisticPOFactory getJobStatisticFactory ()
	{
		return ( JobStatisticPOFactory ) NamingMgr.getInstance ().lookupFactory ( JobStatisticPO.class );
	}
}
