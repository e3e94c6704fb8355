package com.dralelor.beehive.core.capi.series;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Arrays;
import java.util.List;

/**
 * The central point of management of Series.
 *
 */
public interface SeriesNumberMgr extends Manager {

    /**
     * Name under which this manager is registered.
     */
    String REGISTRY_NAME = "SeriesNumberMgr";

    String CUSTOMER_NUMBER_SERIES = "CustomerNumberSeries";

    String SHIPMENT_NUMBER_SERIES = "ShipmentNumberSeries";

    String INVOICE_NUMBER_SERIES = "InvoiceNumberSeries";

    /**
     * The constant name and its value differ; the value is the ID actually stored and looked up.
     */
    String CERTIFICATE_NUMBER_SERIES = "GiftCertificateMerchantIDSeries";

    String ORDER_NUMBER_SERIES = "OrderNumberSeries";

    /**
     * Fixed-size lists from Arrays.asList: add and remove throw UnsupportedOperationException.
     */
    List<String> ALL_SERIES = Arrays.asList(
            CUSTOMER_NUMBER_SERIES,
            SHIPMENT_NUMBER_SERIES,
            INVOICE_NUMBER_SERIES,
            CERTIFICATE_NUMBER_SERIES,
            ORDER_NUMBER_SERIES);

    /**
     * All series except the customer number series.
     */
    List<String> ALL_SERIES_IN_SITE_DATA_DOMAIN = Arrays.asList(
            SHIPMENT_NUMBER_SERIES,
            INVOICE_NUMBER_SERIES,
            CERTIFICATE_NUMBER_SERIES,
            ORDER_NUMBER_SERIES);

    /**
     * The order number series.
     */
    List<String> ORDER_SERIES = Arrays.asList(
    		ORDER_NUMBER_SERIES);

    /**
     * Default cache size for order number series.
     */
    int CACHE_SIZE_ORDER = 100;

    /**
     * Default cache size for all other series.
     */
    int CACHE_SIZE_OTHER = 500;

    /**
     * Creates a new Series for the domain.
     *
     * @param domain the domain for which the series should be created
     * @param seriesID the ID of the number series
     * @return the created series
     * @throws SeriesNumberException is thrown if the number series could not be
     * created
     */
    Series createSeries(Domain domain, String seriesID)
            throws SeriesNumberException;

    /**
     * Creates a new Series for the domain. The series starts with the given
     * startValue.
     *
     * @param domain the domain for which the series should be created
     * @param seriesID the ID of the number series
     * @param startValue the startValue of the series
     * @return the created series
     * @throws SeriesNumberException is thrown if the number series could not be
     * created
     */
    Series createSeries(Domain domain, String seriesID, long startValue)
            throws SeriesNumberException;

    /**
     * Creates a new Series for the domain. The series starts with the given
     * startValue using the given number format.
     *
     * @param domain the domain for which the series should be created
     * @param seriesID the ID of the number series
     * @param startValue the startValue of the series
     * @param formatString the format of the numbers
     * @return the created series
     * @throws SeriesNumberException is thrown if the number series could not be
     * created
     */
    Series createSeries(Domain domain, String seriesID, long startValue, String formatString)
            throws SeriesNumberException;

    /**
     * Returns the series for the domain with the given seriesID.
     *
     * @param domain the domain to search based on
     * @param seriesID the ID of the series we try to retrieve
     * @return the series if found; null if not
     */
    Series getSeries(Domain domain, String seriesID);

    /**
     * Updates the series using the new next number and number format.
     * <b>Note:</b> Updating a number series might lead to
     * inconsistent data!
     *
     * @param series   the series to update
     * @param next     the next number of the series
     * @param formatString the format of the numbers
     * @return the updated series
     * @throws SeriesNumberException  is thrown if the number series could not be
     *                                updated
     */
    Series updateSeries(Series series, long next, String formatString) throws SeriesNumberException;

    /**
     * Checks the given number format for compliance with the series.
     *
     * @param series the series to check against
     * @param numberFormat the number format to check for compliance
     * @return <code>True</code> if numberFormat is compliant, <code>False</code> otherwise.
     */
    boolean isValidNumberFormat(Series series, String numberFormat);

    /**
     * Generates a new number for this series.
     *
     * @param series the series to generate the number from
     * @return the newly generated and formatted number
     * @throws SeriesNumberException is thrown if no next available number could
     * be fetched
     */
    String generateSeriesNumber(Series series) throws SeriesNumberException;

    /**
     * Generates a new number for the series with the given ID.
     *
     * @param domain the domain belonging to the series which is responsible
     *               to generate a new number
     * @param seriesID the ID of the series
     * @return the newly generated and formatted number
     * @throws SeriesNumberException is thrown if no next available number could
     *                               be fetched
     */
    String generateSeriesNumber(Domain domain, String seriesID) throws SeriesNumberException;

    /**
     * Removes the series from the domain.
     * 
     * @param series series to remove
     */
    void remove(Series series);
}
