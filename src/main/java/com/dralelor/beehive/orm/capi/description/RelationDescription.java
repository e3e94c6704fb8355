package com.dralelor.beehive.orm.capi.description;

/**
 * The description of a relation or lookup: source and target attribute, cardinality, target class.
 */
public class RelationDescription
{
    private final String relationName;
    private final ClassDescription sourceDescription;
    private final Class<?> targetClass;
    private final boolean toMany;
    private final String sourceAttribute;
    private final String targetAttribute;
    private final String inverseName;
    private final boolean required;
    private final boolean audited;
    private final String auditID;
    /**
     * Not final: when the constructor gets null, the target description is filled in on the first
     * getTargetDescription call and kept from then on.
     */
    private ClassDescription targetDescription;

    /**
     * Creates a relation description.
     *
     * @param relationName the relation name
     * @param sourceDescription the class declaring the relation
     * @param targetClass the persistent class of the related objects
     * @param targetDescription the target description, or null to resolve it from the class
     * @param toMany whether the relation yields a collection
     * @param sourceAttribute the attribute on the source class
     * @param targetAttribute the attribute on the target class
     * @param inverseName the inverse relation on the target class, or empty
     * @param required whether the related object is required
     * @param audited whether changes are audited
     * @param auditID the audit ID
     */
    public RelationDescription(String relationName, ClassDescription sourceDescription, Class<?> targetClass,
        ClassDescription targetDescription, boolean toMany, String sourceAttribute, String targetAttribute,
        String inverseName, boolean required, boolean audited, String auditID)
    {
        this.relationName = relationName;
        this.sourceDescription = sourceDescription;
        this.targetClass = targetClass;
        this.targetDescription = targetDescription;
        this.toMany = toMany;
        this.sourceAttribute = sourceAttribute;
        this.targetAttribute = targetAttribute;
        this.inverseName = inverseName;
        this.required = required;
        this.audited = audited;
        this.auditID = auditID;
    }

    /**
     * @return the relation name
     */
    public String getRelationName()
    {
        return relationName;
    }

    /**
     * @return the class declaring the relation
     */
    public ClassDescription getSourceDescription()
    {
        return sourceDescription;
    }

    /**
     * Returns the description of the related class, deploying it on first use.
     *
     * @return the target description
     */
    public ClassDescription getTargetDescription()
    {
        if (targetDescription == null)
        {
            // The lookup goes through the source class's description manager, so the target is
            // resolved in the same manager as the source. Later calls return the stored
            // description without another lookup.
            targetDescription = sourceDescription.getDescriptionManager().getClassDescription(targetClass);
        }
        return targetDescription;
    }

    /**
     * @return whether the relation yields a collection
     */
    public boolean isToMany()
    {
        return toMany;
    }

    /**
     * @return the attribute name on the source class
     */
    public String getSourceAttribute()
    {
        return sourceAttribute;
    }

    /**
     * @return the attribute name on the target class
     */
    public String getTargetAttribute()
    {
        return targetAttribute;
    }

    /**
     * @return the inverse relation name, or empty
     */
    public String getInverseName()
    {
        return inverseName;
    }

    /**
     * @return whether the related object is required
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

    @Override
    public String toString()
    {
        // Shows the source class's simple name and the relation name, e.g.
        // "RelationDescription[Order.items]" for a relation items declared on Order. The target is
        // not resolved here.
        return "RelationDescription[" + sourceDescription.getSimplePersistentClassName() + "." + relationName + "]";
    }
}
