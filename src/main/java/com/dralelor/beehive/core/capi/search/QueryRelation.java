package com.dralelor.beehive.core.capi.search;

import java.io.Serializable;

/**
 * Join between two query objects. It can be negated (NOT EXISTS) or made an outer join after
 * construction.
 */
public class QueryRelation implements Serializable {

    private static final long serialVersionUID = 1946412097L;

    /*
     * stores the name of the relation.
     */
    private final String relationName;

    /*
      * stores the source object of this relation.
      */
    private final QueryObject source;

    /*
      * stores the target object of this relation.
      */
    private final QueryObject target;

    /*
      * stores whether the expression is in negated form.
      */
    private boolean negating = false;

    /*
      * stores whether the expression is to be created outer join.
      */
    private boolean outerJoin = false;

    /**
     * Package-private: relations are created only within this package. Both ends must be set, or a
     * QueryFormatException naming the relation is thrown.
     */
    QueryRelation(String name, QueryObject sourceObject, QueryObject targetObject,
            boolean negatingExpression) throws QueryFormatException {
        if (sourceObject == null) {
            throw new QueryFormatException("The source object in relation '" + name
                    + "' is not set");
        }
        if (targetObject == null) {
            throw new QueryFormatException("The target object in relation '" + name
                    + "' is not set");
        }
        relationName = name;
        source = sourceObject;
        target = targetObject;
        negating = negatingExpression;

    }

    /*
     * Creates a new relation.
     * @param name the name of the field on which the relation is based on.
     * @param sourceObject the source entity of the relation.
     * @param targetObject the target entity of the relation.
     */
    QueryRelation(String name, QueryObject sourceObject, QueryObject targetObject)
            throws QueryFormatException {
        // Relations are non-negating by default. Outer join always starts false and can only be
        // set through setOuterJoin.
        this(name, sourceObject, targetObject, false);
    }

    /**
     * Returns the name of this relation.
     * 
     * @return The relation name.
     */
    public String getRelationName() {
        return relationName;
    }

    /**
     * Returns the source object of this relation.
     * 
     * @return The source object.
     */
    public QueryObject getSource() {
        return source;
    }

    /**
     * Return the target object of this relation.
     * 
     * @return The target object.
     */
    public QueryObject getTarget() {
        return target;
    }

    /**
     * Returns whether this relation is a negating relation (NOT EXISTS).
     * 
     * @return true if this relation is a negating relation. false otherwise.
     */
    public boolean isNegating() {
        return negating;
    }

    /**
     * Sets whether this relation is a negating relation (NOT EXISTS).
     */
    public void setNegating(boolean value) {
        negating = value;
    }

    /**
     * Returns whether this relation is an outer join
     * 
     * @return whether this relation is an outer join
     * 
     */
    public boolean isOuterJoin() {
        return outerJoin;
    }

    /**
     * Sets this relation as an outer join
     * 
     * @param outerJoin
     *        whether this relation is an outer join
     */
    public void setOuterJoin(boolean outerJoin) {
        this.outerJoin = outerJoin;
    }
}
