package com.dralelor.beehive.orm.capi.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.engine.PersistenceManagerImpl;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;
import com.dralelor.beehive.orm.internal.state2.ObjectState;

/**
 * Base of all persistent classes. The values are held in an engine-managed state and read and
 * written through the static accessors of the class; changes are written by the transaction of
 * the current ORM context.
 */
public abstract class ORMObject
{
    /**
     * Null until the engine calls ormSetState. ormGetInstanceState throws in that case, while
     * ormGetState and toString accept a null state.
     */
    private ObjectInstanceState ormState;

    /**
     * Creates an object; the engine assigns its state.
     */
    protected ORMObject()
    {
    }

    /**
     * Assigns the state of this object. Called by the engine only.
     *
     * @param state the state
     */
    public final void ormSetState(ObjectInstanceState state)
    {
        this.ormState = state;
    }

    /**
     * @return the state of this object (its values and flags)
     */
    public ObjectState ormGetState()
    {
        return ormState;
    }

    /**
     * @return the instance state of this object
     */
    public final ObjectInstanceState ormGetInstanceState()
    {
        if (ormState == null)
        {
            // An object created with new rather than by the engine has no state. It fails here
            // with its class name instead of a NullPointerException later.
            throw new ORMException("Object of " + getClass().getName() + " was not created by the ORM engine");
        }
        return ormState;
    }

    private static PersistenceManagerImpl pm()
    {
        // The cast requires the engine instance to be an ORMEngineImpl; any other implementation
        // gives a ClassCastException.
        return ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl();
    }

    /**
     * Marks this object as removed; its row is deleted at the next store or commit.
     */
    public void remove()
    {
        pm().remove(this);
    }

    /**
     * Reloads the values of this object from the database, dropping unsaved changes.
     */
    public void refresh()
    {
        pm().refresh(this);
    }

    /**
     * Marks this object as modified, so that it is updated (oca, lastModified) at the next store.
     */
    public void touch()
    {
        // The state is marked first and then registered, so the object is written even when none
        // of its attributes changed.
        ormGetInstanceState().touch();
        pm().registerChange(this);
    }

    /**
     * @return whether this object was removed
     */
    public boolean isRemoved()
    {
        return ormGetInstanceState().isRemoved();
    }

    /**
     * @return whether this object was created and not yet committed
     */
    public boolean isNew()
    {
        return ormGetInstanceState().isNew();
    }

    /**
     * Locks the row of this object in the database until the end of the transaction.
     */
    public void lock()
    {
        pm().lock(this);
    }

    /**
     * @return the audit ID of this object
     */
    public String getAuditID()
    {
        // Delegates on every call without caching, so subclasses change the ID by overriding
        // createAuditID.
        return createAuditID();
    }

    /**
     * @return the audit paths of this object
     */
    public List<AuditPath> getAuditPaths()
    {
        return createAuditPaths();
    }

    /**
     * @return the class description of this object
     */
    public ClassDescription getClassDescription()
    {
        return ormGetInstanceState().getClassDescription();
    }

    /**
     * @return the primary key of this object
     */
    public ORMObjectKey getPrimaryKey()
    {
        return ormGetInstanceState().getKey();
    }

    /**
     * @return the factory of this object's class
     */
    public ORMObjectFactory<?, ?> getFactory()
    {
        return ((ORMEngineImpl) ORMEngine.getInstance()).getFactory(getClassDescription());
    }

    /**
     * @return the name under which the factory of this object is registered
     */
    public String getFactoryName()
    {
        return getClassDescription().getPersistentClassName();
    }

    /**
     * Registers this object in the current ORM context, so that the context's transaction writes
     * its changes.
     */
    public void ormAttach()
    {
        pm().register(this);
    }

    /**
     * Removes this object from the current ORM context; its unsaved changes are no longer written.
     */
    public void ormDetach()
    {
        pm().detach(this);
    }

    /**
     * @return whether this object has no row in the database (new and not written, or removed)
     */
    public boolean ormIsTransient()
    {
        ObjectInstanceState s = ormGetInstanceState();
        // A removed object counts as transient even though its row remains until the next store or
        // commit.
        return !s.isInDatabase() || s.isRemoved();
    }

    /**
     * Returns the object related by a to-one relation.
     *
     * @param rd the relation
     * @return the related object, or null
     */
    public ORMObject getRelatedObject(RelationDescription rd)
    {
        return pm().getRelatedObject(this, rd);
    }

    /**
     * Sets the object related by a to-one relation.
     *
     * @param rd the relation
     * @param target the related object, or null
     */
    public void setRelatedObject(RelationDescription rd, ORMObject target)
    {
        pm().setRelatedObject(this, rd, target);
    }

    /**
     * Returns the objects related by a to-many relation.
     *
     * @param rd the relation
     * @param <T> the related class
     * @return the related objects
     */
    @SuppressWarnings("unchecked")
    public <T extends ORMObject> Collection<T> getRelatedObjects(RelationDescription rd)
    {
        return (Collection<T>) pm().getRelatedObjects(this, rd);
    }

    /**
     * Returns the objects related by a to-many relation, sorted by an attribute.
     *
     * @param relationName the relation name
     * @param sortAttribute the attribute to sort by
     * @param ascending the order
     * @param <T> the related class
     * @return the sorted related objects
     */
    @SuppressWarnings("unchecked")
    public <T> Collection<T> getRelatedObjectsSorted(String relationName, String sortAttribute, boolean ascending)
    {
        RelationDescription rd = getClassDescription().getRelationDescription(relationName);
        if (rd == null)
        {
            // An unknown relation name fails with a message here rather than with a
            // NullPointerException further on.
            throw new ORMException("No relation " + relationName + " in " + getClassDescription().getPersistentClassName());
        }
        // Sorts a copy, so the collection returned by the engine keeps its order.
        List<ORMObject> result = new ArrayList<ORMObject>(pm().getRelatedObjects(this, rd));
        final AttributeDescription ad = rd.getTargetDescription().getAttributeDescription(sortAttribute);
        if (ad == null)
        {
            throw new ORMException("No attribute " + sortAttribute + " in " + rd.getTargetDescription().getPersistentClassName());
        }
        Comparator<ORMObject> cmp = new Comparator<ORMObject>()
        {
            @SuppressWarnings({ "rawtypes" })
            @Override
            public int compare(ORMObject a, ORMObject b)
            {
                // The attribute values must be Comparable with each other; otherwise compareTo
                // throws ClassCastException.
                Comparable va = (Comparable) a.ormGetState().getAttributeValue(ad);
                Comparable vb = (Comparable) b.ormGetState().getAttributeValue(ad);
                if (va == null || vb == null)
                {
                    // In ascending order, null values sort first. reverseOrder reverses this as
                    // well, so in descending order they sort last.
                    return va == vb ? 0 : (va == null ? -1 : 1);
                }
                return va.compareTo(vb);
            }
        };
        Collections.sort(result, ascending ? cmp : Collections.reverseOrder(cmp));
        // An unchecked cast: T is not checked here, so a wrong type only fails where an element is
        // used.
        return (Collection<T>) result;
    }

    /**
     * Finds a related object of a to-many relation by its primary key.
     *
     * @param relationName the relation name
     * @param key the primary key of the related object
     * @return the related object, or null
     */
    public ORMObject findRelatedObjectByPrimaryKey(String relationName, ORMObjectKey key)
    {
        RelationDescription rd = getClassDescription().getRelationDescription(relationName);
        if (rd == null)
        {
            throw new ORMException("No relation " + relationName + " in " + getClassDescription().getPersistentClassName());
        }
        return pm().findRelatedObjectByPrimaryKey(this, rd, key);
    }

    /**
     * Called by factories after a new object has its required values.
     */
    public void postCreate()
    {
    }

    /**
     * Called before the row of a new object is inserted.
     */
    public void onNew()
    {
    }

    /**
     * Called before the row of a changed object is updated.
     */
    public void onUpdate()
    {
    }

    /**
     * Called before the row of a removed object is deleted.
     */
    public void onDelete()
    {
    }

    /**
     * Called when the object changes: an attribute got another value, or the object was removed.
     */
    public void onChange()
    {
    }

    /**
     * Called when an attribute is set; a changed value calls {@link #onChange()}.
     *
     * @param ad the attribute
     * @param changed whether the value differs from the previous one
     */
    public void onChange(AttributeDescription ad, boolean changed)
    {
        // A subclass that overrides this without calling super no longer gets onChange() for
        // changed values.
        if (changed)
        {
            onChange();
        }
    }

    /**
     * Adds the audit records of a new object.
     *
     * @param records the records
     */
    public void auditNew(AuditRecords records)
    {
    }

    /**
     * Adds the audit records of an updated object.
     *
     * @param records the records
     */
    public void auditUpdate(AuditRecords records)
    {
    }

    /**
     * Adds the audit records of a deleted object.
     *
     * @param records the records
     */
    public void auditDelete(AuditRecords records)
    {
    }

    /**
     * Recomputes audit information that subclasses cache.
     */
    public void reloadAuditInformation()
    {
    }

    /**
     * Guards a write: fails when the object was removed, and registers it in the current context.
     */
    protected void checkUpdateObject()
    {
        // isRemoved throws for an object without state, so this guard also rejects objects not
        // created by the engine.
        if (isRemoved())
        {
            throw new ORMException("Object was removed: " + getPrimaryKey());
        }
        // Registers the object with the current context before the write, so that context's
        // transaction writes the change.
        pm().register(this);
    }

    /**
     * Creates the audit ID of this object; the default is its primary key values.
     *
     * @return the audit ID
     */
    protected String createAuditID()
    {
        StringBuilder buf = new StringBuilder();
        // Primary key values are joined by ',' in description order. Example: keys 7 and "A" give
        // "7,A". A null value appends "null", and a class without key attributes gives an empty
        // string.
        for (AttributeDescription ad : getClassDescription().getPrimaryKeyAttributeDescriptions())
        {
            if (buf.length() > 0)
            {
                buf.append(',');
            }
            buf.append(ormGetState().getAttributeValue(ad));
        }
        return buf.toString();
    }

    /**
     * Creates the audit paths of this object; the default is none.
     *
     * @return the audit paths
     */
    protected List<AuditPath> createAuditPaths()
    {
        // Returns a new list on each call, so callers may modify it.
        return new ArrayList<AuditPath>();
    }

    @Override
    public String toString()
    {
        // Uses the field directly, not ormGetInstanceState, so this does not throw for an object
        // without state.
        return getClass().getName() + (ormState == null ? "" : "[" + ormState.getIdentity() + "]");
    }
}
