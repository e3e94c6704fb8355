/*
 * Removes the Series held under the Series key of the pipeline dictionary through the
 * SeriesNumberMgr, looked up by name, and then continues with PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.series;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.series.Series;
import com.dralelor.beehive.core.capi.series.SeriesNumberMgr;

/**
 * Removes a Series instance.
 * 
 */
public class RemoveSeries extends Pipelet
{

    /** the series to be removed. */
    public static final String DN_SERIES = "Series";

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // get mandatory series.
        Series series = (Series) dict.get(DN_SERIES);
        // A missing series throws an exception instead of returning PIPELET_ERROR, so no error
        // branch of the pipeline is taken.
        if (null == series)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SERIES + "' not available in pipeline dictionary.");
        }
        // get Series manager
        SeriesNumberMgr mgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");
        // remove object from datasource
        mgr.remove(series);
        // Nothing that remove returns is checked, so reaching this line always yields
        // PIPELET_NEXT.
        return PIPELET_NEXT;
    }
}
