package com.dralelor.beehive.orm.capi.common;

import java.io.Serializable;

import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * Base of primary key classes. Subclasses hold the key attributes in fields named like the
 * attributes and write their own equals, hashCode and toString; the engine binds each key to its
 * persistent class when the key passes through a factory or an object.
 */
public abstract class ORMObjectKey implements Serializable
{
    /**
     * Keys are serialized inside ORMObjectReference. A fixed UID keeps stored keys readable while
     * the fields of the class stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The persistent class the key belongs to, set by the engine.
     */
    private Class<? extends ORMObject> persistentClass;

    /**
     * Creates an unbound key.
     */
    protected ORMObjectKey()
    {
    }

    /**
     * Returns the persistent class of the key (null while the key was not yet used with a factory
     * or object).
     *
     * @return the persistent class
     */
    public Class<? extends ORMObject> getPersistentClass()
    {
        return persistentClass;
    }

    /**
     * Binds the key to its persistent class. Called by the engine.
     *
     * @param aClass the persistent class
     */
    public void ormSetPersistentClass(Class<? extends ORMObject> aClass)
    {
        this.persistentClass = aClass;
    }

    /**
     * Returns the name of the persistent class of this key as the given engine knows it.
     *
     * @param engine the engine
     * @return the persistent class name, or null when the key is unbound
     */
    public String ormPersistentClassName(ORMEngine engine)
    {
        if (persistentClass == null)
        {
            return null;
        }
        // The description is looked up by the Java class name. When the engine has none, that name
        // itself is returned, so a bound key never yields null here.
        ClassDescription cd = engine.getDescriptionManager().getClassDescription(persistentClass.getName());
        return cd == null ? persistentClass.getName() : cd.getPersistentClassName();
    }
}
