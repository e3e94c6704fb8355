package com.dralelor.beehive.core.capi.search;

import java.io.Serializable;

/**
 * Sort criterion for one attribute of a query object. It records the category, type, direction,
 * localisation and case handling.
 */
public class QueryObjectSortingCondition implements Serializable {

    /*
                                      * The serial version uid.
                                      */
    private static final long serialVersionUID = 1946412097L;

    /*
     * indicates whether it's a native or custom attribute.
     */
    private boolean customAttribute;

    /*
       * stores the sorting attribute.
       */
    private final String sortingAttribute;

    /*
      * stores the sorting direction.
      */
    private final int sortingDirection;

    /*
     * stores the db type of this attribute.
     */
    private final int attributeType;

    /*
      * stores the sorting object.
      */
    private final QueryObject sortingObject;

    /**
     * Fixed at construction and true unless the six-argument constructor passes false.
     */
    private final boolean localized;

    /**
     * Defaults to false; it is changed only through setCaseInsensitive after construction.
     */
    private boolean caseInsensitive;

    /**
     * Returns a sorting condition for the specified sorting object and
     * attribute name on the specified sorting direction.
     * 
     * @param sortingObject
     *            The sorting object.
     * @param sortingAttributeName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param attributeType
     *            The attribute type.
     * @param sortingDirection
     *            The sorting direction.
     */
    public QueryObjectSortingCondition(QueryObject sortingObject, String sortingAttributeName, int attributeCategory,
            int attributeType, int sortingDirection) throws QueryFormatException {
        // Sorting is localized by default.
        this(sortingObject, sortingAttributeName, attributeCategory, attributeType, sortingDirection, true);
    }

    /**
     * Returns a sorting condition for the specified sorting object and
     * attribute name on the specified sorting direction.
     * 
     * @param sortingObject
     *            The sorting object.
     * @param sortingAttributeName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param attributeType
     *            The attribute type.
     * @param sortingDirection
     *            The sorting direction.
     */
    public QueryObjectSortingCondition(QueryObject sortingObject, String sortingAttributeName, int attributeCategory,
            int attributeType, int sortingDirection, boolean isLocalized) throws QueryFormatException {
        // The sorting object is required. The attribute name and direction are stored without
        // checks.
        if (sortingObject == null) {
            throw new QueryFormatException("The sorting object in sorting condition is not set");
        }
        // Any category other than CUSTOM_ATTRIBUTE is treated as native.
        if (attributeCategory == AttributeCategoryConstants.CUSTOM_ATTRIBUTE) {
            customAttribute = true;
        }
        sortingAttribute = sortingAttributeName;
        this.sortingObject = sortingObject;
        this.attributeType = attributeType;
        this.sortingDirection = sortingDirection;
        localized = isLocalized;
    }

    /**
     * Checks whether it is a native or custom attribute.
     * 
     * @return true if it's a custom attribute.
     */
    public boolean hasCustomAttribute() {
        return customAttribute;
    }

    /**
     * Returns the type of the attribute.
     * 
     * @return The attribute type.
     */
    public int getAttributeType() {
        return attributeType;
    }

    /**
     * Returns the sorting object.
     * 
     * @return The sorting object.
     */
    public QueryObject getSortObject() {
        return sortingObject;
    }

    /**
     * Returns the name of the attribute to compare with the value.
     * 
     * @return The name of the attribute.
     */
    public String getAttributeName() {
        return sortingAttribute;
    }

    /**
     * Returns the sorting direction.
     * 
     * @return The sorting direction.
     */
    public int getDirection() {
        return sortingDirection;
    }

    /**
     * Returns whether or not this order by can use masters locale.
     * 
     * @return The localized boolean.
     */
    public boolean isLocalized() {
        return localized;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public boolean isCaseInsensitive() {
        return this.caseInsensitive;
    }
}
