package com.dralelor.beehive.orm.internal.state2;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.description.ClassDescription;

/**
 * The state of one persistent object instance: its values, the values last read from or written
 * to the database, its key and its life-cycle flags.
 */
public class ObjectInstanceState extends ObjectState
{
    /**
     * Replaced rather than cleared on write, rollback and reload. A map returned earlier by
     * getOriginalValues keeps its old snapshot.
     */
    private Map<String, Object> original = new HashMap<String, Object>();
    /**
     * Keeps names in the order they were first changed.
     */
    private final Set<String> changed = new LinkedHashSet<String>();
    private ORMObjectKey key;
    private boolean isNew;
    private boolean inDatabase;
    private boolean removed;
    private boolean touched;
    /**
     * Cleared whenever a value changes, because a calculated value may depend on any value.
     */
    private final Map<Integer, Object> calculated = new HashMap<Integer, Object>();
    private final Set<String> changedRelations = new LinkedHashSet<String>();

    /**
     * Creates the state of an object.
     *
     * @param classDescription the class description
     * @param key the primary key
     * @param isNew true for an object created in this transaction, false for one read from the database
     */
    public ObjectInstanceState(ClassDescription classDescription, ORMObjectKey key, boolean isNew)
    {
        super(classDescription);
        this.key = key;
        this.isNew = isNew;
        // A new object has no row yet; an object read from the database has one.
        this.inDatabase = !isNew;
    }

    /**
     * Sets a value and records the change.
     *
     * @param name the attribute name (or unit key)
     * @param value the value
     * @return true if the value changed
     */
    public boolean setValue(String name, Object value)
    {
        Object old = values.get(name);
        // containsKey makes setting null on an absent name a change. With no "a" stored,
        // setValue("a", null) returns true.
        if (sameValue(old, value) && values.containsKey(name))
        {
            return false;
        }
        values.put(name, value);
        changed.add(name);
        calculated.clear();
        return true;
    }

    /**
     * Sets a value as read from the database, without recording a change.
     *
     * @param name the attribute name (or unit key)
     * @param value the value
     */
    public void loadValue(String name, Object value)
    {
        // Records no change and does not clear calculated values.
        values.put(name, value);
        original.put(name, value);
    }

    private static boolean sameValue(Object a, Object b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }
        // Arrays are compared by content, so two separate byte arrays {1, 2} count as the same
        // value. equals would compare identity.
        if (a instanceof char[] && b instanceof char[])
        {
            return java.util.Arrays.equals((char[]) a, (char[]) b);
        }
        if (a instanceof byte[] && b instanceof byte[])
        {
            return java.util.Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }

    /**
     * @return the names of the values changed since the last write
     */
    public Set<String> getChangedNames()
    {
        // Returned live, not copied. written and rolledBack clear it.
        return changed;
    }

    /**
     * @return whether there are changes not yet written
     */
    public boolean isDirty()
    {
        // A removed object is dirty only while its row exists, i.e. a delete is pending. Otherwise
        // a missing row means an insert is due, and changes or a touch mean an update is due.
        if (removed)
        {
            return inDatabase;
        }
        return !inDatabase || !changed.isEmpty() || touched;
    }

    /**
     * Marks the object for an update even without changed values.
     */
    public void touch()
    {
        touched = true;
    }

    /**
     * Called after the object was written: the current values become the original ones.
     *
     * @param exists whether the row exists now (false after a delete)
     */
    public void written(boolean exists)
    {
        // A copy of the current values becomes the new snapshot.
        original = new HashMap<String, Object>(values);
        changed.clear();
        changedRelations.clear();
        touched = false;
        // false after a delete, so isDirty then stays false even for a removed object.
        inDatabase = exists;
    }

    /**
     * Called on commit: the object is no longer new.
     */
    public void committed()
    {
        // An object that was never written stays new after commit.
        if (inDatabase)
        {
            isNew = false;
        }
    }

    /**
     * Called on rollback: the values written or changed in the transaction are discarded.
     *
     * @param committedValues the values of the last commit, or null for an object created in the
     *            transaction
     */
    public void rolledBack(Map<String, Object> committedValues)
    {
        changed.clear();
        changedRelations.clear();
        touched = false;
        calculated.clear();
        // For an object created in the transaction, rollback leaves it removed and without a row,
        // so isDirty is false.
        if (committedValues == null)
        {
            inDatabase = false;
            removed = true;
        }
        else
        {
            // The values map is refilled in place, while original gets its own copy.
            values.clear();
            values.putAll(committedValues);
            original = new HashMap<String, Object>(committedValues);
            inDatabase = true;
            removed = false;
            isNew = false;
        }
    }

    /**
     * Replaces all values with the ones read from the database.
     *
     * @param loaded the values read
     */
    public void reload(Map<String, Object> loaded)
    {
        values.clear();
        values.putAll(loaded);
        // removed and isNew are left as they are.
        original = new HashMap<String, Object>(loaded);
        changed.clear();
        touched = false;
        calculated.clear();
        inDatabase = true;
    }

    /**
     * @return the values as last read from or written to the database
     */
    public Map<String, Object> getOriginalValues()
    {
        return original;
    }

    /**
     * @return the primary key
     */
    public ORMObjectKey getKey()
    {
        return key;
    }

    /**
     * @return whether the object was created and not yet committed
     */
    public boolean isNew()
    {
        return isNew;
    }

    /**
     * @return whether the object's row exists in the database (in this transaction)
     */
    public boolean isInDatabase()
    {
        return inDatabase;
    }

    /**
     * @return whether the object was removed
     */
    public boolean isRemoved()
    {
        return removed;
    }

    /**
     * Marks the object as removed; the row is deleted at the next write.
     */
    public void markRemoved()
    {
        removed = true;
    }

    /**
     * Returns a cached calculated value.
     *
     * @param slot the slot
     * @return the value, or null
     */
    public Object getCalculated(int slot)
    {
        return calculated.get(Integer.valueOf(slot));
    }

    /**
     * Caches a calculated value; the cache is cleared whenever a value changes.
     *
     * @param slot the slot
     * @param value the value
     */
    public void setCalculated(int slot, Object value)
    {
        calculated.put(Integer.valueOf(slot), value);
    }

    /**
     * @return the identity of the object: table and primary key values
     */
    public String getIdentity()
    {
        StringBuilder buf = new StringBuilder(classDescription.getTableName());
        for (com.dralelor.beehive.orm.capi.description.AttributeDescription ad : classDescription.getPrimaryKeyAttributeDescriptions())
        {
            // For table ORDERS with key value 42 this gives "ORDERS|42". A null key value appears
            // as "null".
            buf.append('|').append(values.get(ad.getAttributeName()));
        }
        return buf.toString();
    }

    /**
     * Records that a relation of the object changed; the object is updated (and audited) at the
     * next write.
     *
     * @param relationName the relation name
     */
    public void addChangedRelation(String relationName)
    {
        changedRelations.add(relationName);
        // Setting touched makes isDirty true, so an update follows even without changed column
        // values.
        touched = true;
    }

    /**
     * @return the relations changed since the last write
     */
    public Set<String> getChangedRelations()
    {
        return changedRelations;
    }
}
