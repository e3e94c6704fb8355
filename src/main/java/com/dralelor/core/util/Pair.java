package com.dralelor.core.util;

import java.util.Objects;

/**
 * Two values, usable as a map key: pairs are equal when both values are equal.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Pair<A, B>
{
    private final A first;
    private final B second;

    /**
     * @param first the first value
     * @param second the second value
     */
    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * @return the first value
     */
    public A one()
    {
        return this.first;
    }

    /**
     * @return the second value
     */
    public B two()
    {
        return this.second;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Class equality rather than instanceof: an instance of a subclass never equals a plain
        // Pair, so equals stays symmetric.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        // Either value may be null. (null, null) equals (null, null).
        return Objects.equals(this.first, other.first) && Objects.equals(this.second, other.second);
    }

    @Override
    public int hashCode()
    {
        // This agrees with equals. A null value hashes as 0: (null, null) gives 0, and (0, 1) from
        // Integers gives 1.
        return Objects.hashCode(this.first) * 31 + Objects.hashCode(this.second);
    }

    @Override
    public String toString()
    {
        return "(" + this.first + ", " + this.second + ")";
    }
}
