package dw.system;

/**
 * A platform object handed to a script that has no script API of its own. Scripts see it as an
 * opaque value they can pass back to the platform but not look into.
 */
public final class InternalObject
{
    private final Object internal;

    /**
     * @param internal the platform object
     */
    public InternalObject(Object internal)
    {
        // internal must not be null: toString, equals and hashCode all call methods on it.
        this.internal = internal;
    }

    /**
     * @return the platform object
     */
    public Object getInternal()
    {
        return internal;
    }

    /**
     * @return a text naming the kind of object, without its content
     */
    @Override
    public String toString()
    {
        return "[InternalObject " + internal.getClass().getSimpleName() + "]";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two wrappers are equal when their platform objects are equal, and hashCode agrees with
        // this.
        return obj instanceof InternalObject && ((InternalObject)obj).internal.equals(internal);
    }

    @Override
    public int hashCode()
    {
        return internal.hashCode();
    }
}
