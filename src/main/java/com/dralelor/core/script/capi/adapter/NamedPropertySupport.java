package com.dralelor.core.script.capi.adapter;

/**
 * Implemented by script API objects whose properties are looked up by name at run time (for
 * example a dictionary) instead of being Java members. The script engine routes property reads,
 * writes, deletes and enumeration of such objects to these methods.
 */
public interface NamedPropertySupport
{
    /**
     * Returned by a lookup for a name the object does not declare.
     */
    public static final Object PROPERTY_NOT_DECLARED = new Object()
    {
        // A distinct object compared by identity, so an undeclared property is told apart from one
        // whose value is null.
        @Override
        public String toString()
        {
            // A readable name, so the sentinel is recognisable when printed.
            return "PROPERTY_NOT_DECLARED";
        }
    };

    /**
     * @param name the property name
     * @return whether the object has a property of that name
     */
    public boolean __has(String name);

    /**
     * @param name the property name
     * @return the value of the property, or {@link #PROPERTY_NOT_DECLARED}
     */
    public Object __get(String name);

    /**
     * Sets a property.
     *
     * @param name the property name
     * @param value the new value
     */
    public void __put(String name, Object value);

    /**
     * Deletes a property.
     *
     * @param name the property name
     */
    public void __delete(String name);

    /**
     * @return whether the object has no properties
     */
    public boolean __empty();

    /**
     * @return the names of the properties, for enumeration in scripts
     */
    public Object[] __getIds();
}
