package com.dralelor.beehive.core.capi.series;

import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * Defines the methods to be implemented by entity types that are able
 * to provide numbers for entity processing.
 * <p/>
 * One instance of a Series provides access to one collection of
 * subsequent numbers belonging to a domain.
 * 
 */
public interface Series {
    /**
     * Returns the domain the series belongs to.
     * 
     * @return the domain
     */
    public Domain getDomain();

    /**
     * Returns the ID of the series.
     *
     * @return the ID
     */
    public String getID();

    /**
     * Returns the number format of the number series.
     *
     * @return number format of the series
     */
    public String getNumberFormat();

    /**
     * Returns the next available number of the series.
     *
     * @return the next number in series
     */
    public long getNextNumber();

    /**
     * Returns the next available formatted number of the series.
     *
     * @return the next formatted number
     */
    public String getNextFormattedNumber();
}
