package com.dralelor.beehive.core.capi.activedata;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

import java.util.Collection;
import java.util.Date;

/**
 * Active data object that also exposes its stored attribute values; callers should read them
 * through getActiveDataAttributeValues, since the inherited getAttributeValues may be stale. Feed
 * mapping run dates are kept per job index, starting at 0, and a date that was never set reads
 * back as null.
 */
public interface ActiveData extends ExtensibleObject
{
    /**
     * Returns the last feed mapping run date for a given feed mapping job.
     *
     * @param attIndex the feed mapping job index, 0-based.
     *
     * @return the last run date for the feed mapping, or <code>null</code>.
     */
    public Date getFeedLastRun(int attIndex);

    /**
     * Sets the last run information for a given feed mapping job.
     * The Active Data implementation will attempt to create a
     * ad_feedlastrun_n custom attribute if not already present
     * in the attribute definitions.
     *
     * @param attIndex - the feed mapping job index, 0-based.
     * @param date     - the run date of the mapping.
     */
    public void setFeedLastRun(int attIndex, Date date);

    /**
     * This attributeValues refreshed with feed mappings values when start a server. So they can be out of dated. In order
     * to avoid possible orverwriting, do not use them. Use {@link ActiveData#getActiveDataAttributeValues()}
     * @deprecated do not use
     * @return the attribute values.
     */
    @Override
    @Deprecated
    public Collection getAttributeValues();

    /**
     * Returns attributes in db and related with active data
     * @return CollectionAttributeValue as POJO
     */
    public Collection getActiveDataAttributeValues();
}
