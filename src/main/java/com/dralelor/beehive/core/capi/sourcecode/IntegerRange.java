package com.dralelor.beehive.core.capi.sourcecode;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class which represents a range of integers, between min and max inclusively.
 *
 */
public class IntegerRange
{

    private int min = 0;

    private int max = 0;


    /**
     *  Creates a range of integers from <code>minimum</code> to <code>maximum</code> inclusively.
     *  
     * @param minimum The lowest value in the range.
     * @param maximum The highest value in the range.
     */
    public IntegerRange( int minimum, int maximum )
    {
        if ( maximum < minimum )
        {
            throw new IllegalArgumentException( "Max cannot be less than min." );
        }

        this.min = minimum;
        this.max = maximum;
    }


    /** 
     *  Gets the maximum value in this range.
     *  
     * @return The maximum value.
     */
    public int getMax()
    {
        return this.max;
    }


    /**
     *  Gets the minimum value in this range.
     *  
     * @return The minimum value.
     */
    public int getMin()
    {
        return this.min;
    }


    /**
     *  Determines whether or not a value is contained within this range.
     *  
     * @param value The value to check.
     * @return True if the range contains the value, false otherwise.
     */
    public boolean contains( int value )
    {
        // Both ends are inclusive, so a range with min equal to max contains exactly one value.
        return value >= this.min && value <= this.max;
    }


    /**
     *  Determines whether or not a range contains another range.
     *  
     * @param range The range to check.
     * @return True if this range contains the specified range, false otherwise.
     */
    public boolean contains( IntegerRange range )
    {
        // Containment of both endpoints is enough because a range holds every integer between its
        // ends.
        return contains( range.getMin() ) && contains( range.getMax() );
    }


    /**
     *  Determines whether this range intersects with another range.
     *  
     * @param range The range to check.
     * @return True if this range intersects with the specified range, false otherwise.
     */
    public boolean intersects( IntegerRange range )
    {
        // Covers all overlap cases: the other range inside this one, or either end of this range
        // inside the other. Touching ends such as [1,5] and [5,9] count as intersecting.
        return contains( range ) || range.contains( getMin() ) || range.contains( getMax() );
    }


    /**
     * {@inheritDoc}
     */

    @Override
    public boolean equals( Object o )
    {
        return o instanceof IntegerRange && equals( (IntegerRange) o );
    }


    /**
     *  Determines whether this object is effectively equal to another.
     *  
     * @param o The range to compare.
     * @return True if this object is equivalent to the specified range, false otherwise.
     */
    public boolean equals( IntegerRange o )
    {
        return o.min == this.min && o.max == this.max;
    }


    /**
     * {@inheritDoc}
     */

    @Override
    public int hashCode()
    {
        // Equal ranges give equal hash codes as equals requires; distinct ranges may collide
        // because high bits shift out.
        return this.min << 19 | this.max << 7;
    }


    /**
     *  Gets a new copy of this object, distinctly differently from an identical copy. Mutating the
     *  copy will not affect this range.
     *  
     * @return The new instance of this range.
     */
    @Override
    public IntegerRange clone()
    {
        return new IntegerRange( getMin(), getMax() );
    }


    /**
     *  Extends this range by a certain amount and returns a new one. The minimum of the new instance
     *  is the same as this, the maximum is incremented by <code>max</code>.
     *  
     * @param max The amount this range should be incremented.
     * @return An exact copy of this range, with a minimum equivalent to this, and a maximum
     *         incremented by <code>max</code>.
     */
    public IntegerRange extend( int max )
    {
        // The new maximum is getMax() + max, e.g. [10,19] extended by 5 gives [10,24]; a negative
        // amount below min makes the constructor throw.
        return new IntegerRange( getMin(), getMax() + max );
    }


    /**
     *  Gets a new instance of a range matching the intersection of this range and another. Result
     *  is null when the two ranges do not intersect. 
     *  
     * 
     * @param range The range this range is intersected with. 
     * @return The new instance of a range matching the intersection of this range and another.
     *         Result is null when the two ranges do not intersect.
     */
    public IntegerRange intersection( IntegerRange range )
    {
        if ( !intersects( range ) )
        {
            return null;
        }

        // Intersecting ranges always have max-of-mins not above min-of-maxes, e.g. [5,20] and
        // [10,30] give [10,20].
        return new IntegerRange( Math.max( getMin(), range.getMin() ), Math.min( getMax(),
            range.getMax() ) );
    }


    /**
     * {@inheritDoc}
     */

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString( this );
    }
}
