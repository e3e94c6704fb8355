package com.dralelor.beehive.core.internal.series;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.series.Series;

import java.math.BigDecimal;
import java.text.MessageFormat;

/**
 * Default Series capability, built on-top of a database sequence.
 */
public class SeriesImpl implements Series
{
    private Domain domain = null;

    /** ID given to this series. */
    private String id = null;

    /** MessageFormat pattern for the numbers (null=default long) */
    private String numberFormat = null;

    /** Next series number, prefound prior to any use */
    private long nextNumber = -1;

    /**
     * The sequence row must contain a LAST_NUMBER column holding a BigDecimal; any other type
     * fails the cast.
     */
    public SeriesImpl(SeriesConfigurationPO config,JDBCRow sequence)
    {
        // Get basic configuration from config
        id = config.getId();
        domain = config.getDomain();

        // Get oracle sequence value.
        nextNumber = ((BigDecimal)sequence.getObject("LAST_NUMBER")).longValue();
        // The format stays null unless configured, and null makes getNextFormattedNumber fall back
        // to a plain long.
        if (config.getNumberFormat() != null)
        {
            numberFormat = LegacyUtils.safeGet(config.getNumberFormat());
        }
    }

    /*
     * @see com.dralelor.beehive.core.capi.series.Series#getDomain()
     */
    @Override
    public Domain getDomain()
    {
        return domain;
    }
    /*
     * @see com.dralelor.beehive.core.capi.series.Series#getID()
     */
    @Override
    public String getID()
    {
        return this.id;
    }

    /*
     * @see com.dralelor.beehive.core.capi.series.Series#getNextNumber()
     */
    @Override
    public long getNextNumber()
    {
        // The number is read once in the constructor and never advanced, so repeated calls return
        // the same value.
        return nextNumber;
    }

    /*
     * @see com.dralelor.beehive.core.capi.series.Series#getNumberFormat()
     */
    @Override
    public String getNumberFormat()
    {
        return numberFormat;
    }

    /*
     * @see com.dralelor.beehive.core.capi.series.Series#getNextFormattedNumber()
     */
    @Override
    public String getNextFormattedNumber()
    {
        if (this.numberFormat == null)
        {
            return String.valueOf(this.nextNumber);
        }

        try
        {
            // The pattern is parsed on every call. A pattern that is invalid, or one that cannot
            // format a Long, makes this method return null instead of throwing.
            MessageFormat format = new MessageFormat(this.numberFormat);
            return format.format(new Object[]{Long.valueOf(this.nextNumber)});
        }
        catch (RuntimeException error)
        {
            return null;
        }
    }
}
