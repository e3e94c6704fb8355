package com.dralelor.beehive.orm.capi.common;

/**
 * An object that knows how to attach itself to the current ORM context; used by
 * {@link ORMObjectReference#attach(Object)}.
 */
public interface ORMObjectAttachListener
{
    /**
     * Returns this object (or a replacement) attached to the current context.
     *
     * @return the attached object
     */
    Object attachObject();
}
