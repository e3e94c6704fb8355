package com.dralelor.beehive.core.pipelet.series;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates and returns the next number of a given series.
 * 
 */
public class GetSeriesNumber extends Pipelet
{

    /** The domain in which the series is located. */
    public static final String DN_DOMAIN = "Domain";

    /** The ID of the series for which to get the number. */
    public static final String DN_SERIES_ID = "SeriesID";

    /** The configuration parameter for the series id. */
    public static final String CN_SERIES_ID = "SeriesID";

    /** The number of the series. */
    public static final String DN_SERIES_NUMBER = "SeriesNumber";

    /**
     * This stays null after init when SeriesID is not configured. execute relies on that to report
     * the missing ID.
     */
    private String cfg_seriesID = StringUtils.EMPTY;

    private SeriesNumberMgr mgr = null;

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // Use the id passed to the Pipelet via dictionary, if set. Else take the id set in the pipelet configuration.
        String id = (String) dict.get(DN_SERIES_ID);
        // An ID in the dictionary takes precedence over the configured one, even if it is an empty
        // string.
        if (null == id)
        {
            id = cfg_seriesID;
            if (null == id)
            {
                throw new PipeletExecutionException("Series ID neither found in pipeline dictionary nor in pipelet configuration!");
            }
        }

        // get mandatory domain.
        Domain domain = (Domain) dict.get(DN_DOMAIN);
        if (null == domain)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
                                                                + "' not available in pipeline dictionary.");
        }

        // Create new series number
        String number = null;

        // get new number from mgr
        try
        {
            // The manager is cached in init. This pipelet must therefore be initialized before
            // execute, or mgr is null.
            number = mgr.generateSeriesNumber(domain, id);
        }
        catch (SeriesNumberException ex)
        {
            // On failure SeriesNumber is not written. Only the error branch signals it.
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex.toString());
            // problem
            return PIPELET_ERROR;
        }

        dict.put(DN_SERIES_NUMBER, number);

        return PIPELET_NEXT;
    }

    /*
     * (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
    {
        // get config parameter(s)
        cfg_seriesID = (String) getConfiguration().get(CN_SERIES_ID);

        // cache series mgr for lifetime
        mgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");
    }
}
