package com.dralelor.beehive.core.pipelet.request;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * This pipelet formats the given date as site date string <i>yyyyMMddHHmm</i>
 * using time zone of current site. The value is returned to the pipeline dictionary.
 * 
 * <ul>
 * <li><i>Date</i> ........ the date object to format</li>
 * </ul>
 * 
 * </p>
 * 
 */
public class FormatSiteDateOverride extends Pipelet
{
	/** Dictionary name 'Date'. */
	public static final String DN_DATE = "Date";
	/** Dictionary name 'SiteDateFormatted'. */
	public static final String DN_SITE_DATE_FORMATTED = "SiteDateFormatted";

	/**
	 * Entry point of pipelet.
	 */
	@Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
	{
		Date date = (Date) dict.get( DN_DATE );
		if( date == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_DATE + "' not available in pipeline dictionary." );
		}

		// SimpleDateFormat is not thread safe, so a new one is created on each call instead of
		// keeping it in a field.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMddHHmm" );
		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" );
		Session session = sessionMgr.getCurrentSession();
		// Assumes there is a current session; with none this throws instead of formatting.
		sdf.setTimeZone( session.getSiteTimeZone() );

		String siteDateFormatted = sdf.format( date );

		dict.put( DN_SITE_DATE_FORMATTED, siteDateFormatted );

		return PIPELET_NEXT;
	}
}
