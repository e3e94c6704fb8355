package com.dralelor.kernel.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values in public fields; tuples are equal when both values are equal.
 *
 * @param <A> the type of the first value
 * @param <B> the type of the second value
 */
public class Tuple<A, B> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The first value. */
    public final A a;

    /** The second value. */
    public final B b;

    /**
     * @param a the first value
     * @param b the second value
     */
    public Tuple(A a, B b)
    {
        this.a = a;
        this.b = b;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null and other types give false; a subclass of Tuple with equal values counts as equal.
        if (!(obj instanceof Tuple))
        {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) obj;
        return Objects.equals(this.a, other.a) && Objects.equals(this.b, other.b);
    }

    @Override
    public int hashCode()
    {
        // A hash of 2 for a and 3 for b gives 2 * 31 + 3 = 65; a null value counts as 0.
        return Objects.hashCode(this.a) * 31 + Objects.hashCode(this.b);
    }

    @Override
    public String toString()
    {
        return "(" + this.a + ", " + this.b + ")";
    }
}
