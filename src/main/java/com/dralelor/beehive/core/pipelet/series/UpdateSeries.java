package com.dralelor.beehive.core.pipelet.series;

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
 * Update Series number and format.
 * 
 */
public class UpdateSeries extends Pipelet
{

    /** The series to be updated. */
    public static final String DN_SERIES = "Series";

    /** The new value for the series. */
    public static final String DN_VALUE = "Value";

    /** The new number format for the series. */
    public static final String DN_FORMAT = "Format";

    /** The error code for the case that the operation has failed. */
    public static final String DN_ERROR_CODE = "ErrorCode";

    /** Error code for error outputs. */
    private static final String ERROR_START_VALUE = "ErrorStartValue";

    /** Error code for error outputs. */
    private static final String ERROR_FORMAT = "ErrorFormat";

    /** Error code for error outputs. */
    private static final String ERROR_INTERNAL = "InternalError";

    /**
     * Method execute.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // get optional series format.
        String format = (String) dict.get(DN_FORMAT);
        // get optional series value.
        Long value = (Long) dict.get(DN_VALUE);
        // get mandatory series.
        Series series = (Series) dict.get(DN_SERIES);
        if (null == series)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SERIES + "' not available in pipeline dictionary.");
        }
        // get Series manager
        SeriesNumberMgr mgr = (SeriesNumberMgr) NamingMgr.getInstance().lookupManager("SeriesNumberMgr");

        // The new value may not go below the current next number, which keeps numbers from
        // repeating. For example, if the next number is 100, a value of 99 is rejected and 100 is
        // accepted. A null value skips this check.
        if (value != null && (value.longValue() < series.getNextNumber()))
        {
            dict.put(DN_ERROR_CODE, ERROR_START_VALUE);
            return PIPELET_ERROR;
        }
        // The format is validated even when it is null. Whether null is allowed is up to the
        // manager.
        if (!mgr.isValidNumberFormat(series, format))
        {
            dict.put(DN_ERROR_CODE, ERROR_FORMAT);
            return PIPELET_ERROR;
        }

        // Set newValue, default is nextValue as we don't set a new value in that case
        long newValue = (value != null) ? value.longValue() : series.getNextNumber();

        try
        {
            // update object in datasource
            mgr.updateSeries(series, newValue, format);
        }
        catch (SeriesNumberException ex1)
        {
            Logger.log(LogScope.ERROR,
                       "core",
                       this,
                       "core.StdInfo1",
                       ex1.toString());

            // Each failure writes its own ErrorCode before taking the error branch, so callers can
            // tell a value problem, a format problem and a storage failure apart.
            dict.put(DN_ERROR_CODE, ERROR_INTERNAL);
            return PIPELET_ERROR;
        }
        return PIPELET_NEXT;
    }
}
