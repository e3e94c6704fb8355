package com.dralelor.beehive.core.pipelet.series;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.series.Series;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;

/**
 * Gets a Series instance for a given series id in a given domain.
 * 
 */
public class GetSeries extends Pipelet
{

    /** the domain in which the series is located. */
    public static final String DN_DOMAIN = "Domain";

    /** the series id. */
    public static final String DN_ID = "ID";

    /** The series object that is returned by this pipelet. */
    public static final String DN_SERIES = "Series";

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // get mandatory series id.
        String iD = (String) dict.get(DN_ID);
        if (null == iD)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_ID + "' not available in pipeline dictionary.");
        }
        // get mandatory domain.
        Domain domain = (Domain) dict.get(DN_DOMAIN);
        if (null == domain)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
                                                                + "' not available in pipeline dictionary.");
        }
        // get Series manager
        SeriesNumberMgr mgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");
        // get Series
        Series series = mgr.getSeries(domain, iD);
        // store object in the dictionary
        if (series == null)
        {
            // series not found
            return PIPELET_ERROR;
        }
        else
        {
            // Series is written only when the lookup succeeds. An unknown ID takes the error
            // branch without logging and leaves any earlier Series entry untouched.
            dict.put(DN_SERIES, series);
            return PIPELET_NEXT;
        }
    }
}
