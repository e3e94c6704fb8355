package com.dralelor.beehive.orm.capi.description;

/**
 * The description of one persistent attribute of a class: its column, type and flags.
 */
public class AttributeDescription
{
    private final String attributeName;
    private final String columnName;
    private final AttributeType attributeType;
    private final String columnType;
    private final boolean primaryKey;
    private final boolean required;
    private final boolean audited;
    private final String auditID;
    private final Object defaultValue;
    private final boolean oca;
    private final boolean lastModified;
    /**
     * Null exactly when the attribute has no unit; an attribute with unit always gets both unit
     * column and unit type.
     */
    private final String unitColumnName;
    private final String unitColumnType;
    /**
     * The only mutable field, set after construction once the relations and lookups of the class
     * are known, and never reset. Subclass descriptions share the superclass's
     * AttributeDescription objects, so marking an inherited attribute marks it for the superclass
     * too.
     */
    private boolean foreignKey;

    /**
     * Creates an attribute description.
     *
     * @param attributeName the attribute name
     * @param columnName the column name
     * @param attributeType the value type
     * @param columnType the SQL column type
     * @param primaryKey part of the primary key
     * @param required must not be null when stored
     * @param audited changes are audited
     * @param auditID the audit ID
     * @param defaultValue the value of new objects, or null
     * @param oca the optimistic-lock counter
     * @param lastModified the last modification date
     * @param unitColumnName the unit column of an attribute with unit, or null
     * @param unitColumnType the SQL type of the unit column, or null
     */
    public AttributeDescription(String attributeName, String columnName, AttributeType attributeType, String columnType,
        boolean primaryKey, boolean required, boolean audited, String auditID, Object defaultValue, boolean oca,
        boolean lastModified, String unitColumnName, String unitColumnType)
    {
        this.attributeName = attributeName;
        this.columnName = columnName;
        this.attributeType = attributeType;
        this.columnType = columnType;
        this.primaryKey = primaryKey;
        this.required = required;
        this.audited = audited;
        this.auditID = auditID;
        this.defaultValue = defaultValue;
        this.oca = oca;
        this.lastModified = lastModified;
        this.unitColumnName = unitColumnName;
        this.unitColumnType = unitColumnType;
    }

    /**
     * @return the attribute name
     */
    public String getAttributeName()
    {
        return attributeName;
    }

    /**
     * @return the column name
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * @return the value type
     */
    public AttributeType getAttributeType()
    {
        return attributeType;
    }

    /**
     * @return the SQL column type
     */
    public String getColumnType()
    {
        return columnType;
    }

    /**
     * @return whether the attribute is part of the primary key
     */
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }

    /**
     * @return whether the attribute is the source of a relation or lookup
     */
    public boolean isForeignKey()
    {
        return foreignKey;
    }

    /**
     * Marks the attribute as the source of a relation or lookup.
     */
    public void markForeignKey()
    {
        this.foreignKey = true;
    }

    /**
     * @return whether a value is required
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * @return whether changes are audited
     */
    public boolean isAudited()
    {
        return audited;
    }

    /**
     * @return the audit ID
     */
    public String getAuditID()
    {
        return auditID;
    }

    /**
     * @return the default value of new objects, or null
     */
    public Object getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * @return whether this is the optimistic-lock counter
     */
    public boolean isOca()
    {
        return oca;
    }

    /**
     * @return whether this is the last modification date
     */
    public boolean isLastModified()
    {
        return lastModified;
    }

    /**
     * @return the unit column name of an attribute with unit, or null
     */
    public String getUnitColumnName()
    {
        return unitColumnName;
    }

    /**
     * @return the SQL type of the unit column, or null
     */
    public String getUnitColumnType()
    {
        return unitColumnType;
    }

    /**
     * @return the state key under which the unit of an attribute with unit is held
     */
    public String getUnitKey()
    {
        // For the attribute "weight" the unit is held under "weight#unit". Attribute names come
        // from Java field names, which cannot contain '#', so the key never clashes with another
        // attribute.
        return attributeName + "#unit";
    }

    @Override
    public String toString()
    {
        // Only the attribute name is shown, so two descriptions of the same attribute in different
        // classes print alike.
        return "AttributeDescription[" + attributeName + "]";
    }
}
