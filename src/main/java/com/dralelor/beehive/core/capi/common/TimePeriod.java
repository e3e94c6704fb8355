package com.dralelor.beehive.core.capi.common;

import java.util.Date;

/**
 * A period of time from a start to an end point (both included). A period whose start equals its
 * end is a single point of time.
 */
public class TimePeriod
{
    private final Date fromTime;
    private final Date toTime;

    /**
     * Create a period.
     * @param fromTime the start of the period
     * @param toTime the end of the period, not before the start
     */
    public TimePeriod( Date fromTime, Date toTime )
    {
        if( fromTime == null || toTime == null )
        {
            throw new IllegalArgumentException( "A time period needs a start and an end." );
        }
        if( toTime.before( fromTime ) )
        {
            throw new IllegalArgumentException( "The end of a time period " + toTime + " lies before its start " + fromTime );
        }
        this.fromTime = new Date( fromTime.getTime() );
        this.toTime = new Date( toTime.getTime() );
    }

    /**
     * @return the start of the period
     */
    public Date getFromTime()
    {
        return new Date( fromTime.getTime() );
    }

    /**
     * @return the end of the period
     */
    public Date getToTime()
    {
        return new Date( toTime.getTime() );
    }

    /**
     * @return true if start and end are the same point of time
     */
    public boolean isTimePoint()
    {
        return fromTime.getTime() == toTime.getTime();
    }

    /**
     * The overlap of this period with another.
     * @param other the other period
     * @return the period both share, or null if they do not overlap
     */
    public TimePeriod getResultingTimePeriod( TimePeriod other )
    {
        Date from = fromTime.after( other.fromTime ) ? fromTime : other.fromTime;
        Date to = toTime.before( other.toTime ) ? toTime : other.toTime;
        if( to.before( from ) )
        {
            return null;
        }
        return new TimePeriod( from, to );
    }

    @Override
    public boolean equals( Object obj )
    {
        if( !( obj instanceof TimePeriod ) )
        {
            return false;
        }
        TimePeriod other = (TimePeriod)obj;
        return fromTime.equals( other.fromTime ) && toTime.equals( other.toTime );
    }

    @Override
    public int hashCode()
    {
        return fromTime.hashCode() * 31 + toTime.hashCode();
    }

    @Override
    public String toString()
    {
        return "[" + fromTime + " - " + toTime + "]";
    }
}
