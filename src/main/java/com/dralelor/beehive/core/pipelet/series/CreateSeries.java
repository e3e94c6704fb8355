package com.dralelor.beehive.core.pipelet.series;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.series.Series;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;

/**
 * Creates a Series instance for a given series id in a given domain.
 * 
 */
public class CreateSeries extends Pipelet
{
    /**
     * input parameter. the domain in which the series will be created.
     */
    public static final String DN_DOMAIN = "Domain";

    /**
     * input parameter. the series id of the series.
     */
    public static final String DN_ID = "ID";

    /**
     * input parameter. the start value for the series.
     */
    public static final String DN_START_VALUE = "StartValue";

    /**
     * input parameter. the number format to set the series initially to.
     */
    public static final String DN_NUMBER_FORMAT = "NumberFormat";

    /**
     * output parameter. the created series instance.
     */
    public static final String DN_SERIES = "Series";

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // get optional number format and series start value (default is 1).
        String numberFormat = (String) dict.get(DN_NUMBER_FORMAT);
        // StartValue must be a Long if present. Another numeric type such as Integer fails with
        // ClassCastException.
        Long startValue = (Long) dict.get(DN_START_VALUE);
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

        // Create series
        Series series = null;

        // get Series manager
        SeriesNumberMgr mgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");
        try
        {
            // A missing start value defaults to 1. A null numberFormat is passed to the manager as
            // is.
            series = mgr.createSeries(domain, iD, ((startValue != null) ? startValue.longValue() : 1), numberFormat);
        }
        catch (SeriesNumberException ex)
        {
            // A manager rejection is logged and takes the error branch, and Series is not written.
            // A missing ID or Domain throws instead, because that is a pipeline wiring error.
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex.toString());
            return PIPELET_ERROR;
        }

        // put created series instance in dictionary
        dict.put(DN_SERIES, series);

        return PIPELET_NEXT;
    }

}
