package com.dralelor.beehive.core.capi.search;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.util.Date;

/**
 * Range condition with min and max bounds. The bound types fix the type code: Integer gives 1,
 * Double gives 2, String gives 3 and Date gives 6. Without a definition, the code is passed
 * explicitly.
 */
public class QueryObjectRangeCondition extends QueryObjectCondition {

    /*
      * The serial version uid.
      */
    private static final long serialVersionUID = 1946412097L;

    /*
      * stores the min-value.
      */
    private Object minValue = null;

    /*
     * stores max-value.
     */
    private Object maxValue = null;

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, int minValue,
            int maxValue) {
        // Boxes the primitive bounds and delegates, so int and Integer bounds share type code 1.
        this(attrName, attributeCategory, operation, new Integer(minValue), new Integer(maxValue));
    }

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, Integer minValue,
            Integer maxValue) {
        // Either bound may be null; no ordering check is made between min and max.
        super(attrName, attributeCategory, operation, 1);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, double minValue,
            double maxValue) {
        // Boxes the primitive bounds so double and Double bounds share type code 2.
        this(attrName, attributeCategory, operation, new Double(minValue), new Double(maxValue));
    }

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, Double minValue,
            Double maxValue) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_DOUBLE);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, String minValue,
            String maxValue) {
        // String bounds use type code 3, the same code as text and string value conditions.
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_STRING);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Constructor of this wrapper.
     * 
     * @param attrDef
     *        attribute definition to perform the comparison on
     * @param operation
     *        The operation.
     * @param minDateValue
     * 		  The min value.
     * @param maxDateValue
     * 		  The max value.
     */
    public QueryObjectRangeCondition(ObjectAttributeDefinition attrDef, int operation, Date minDateValue,
            Date maxDateValue) {

        // The type code comes from the attribute definition, not from the Date bounds.
        super(attrDef, operation);
        minValue = minDateValue;
        maxValue = maxDateValue;
    }

    /**
     * Returns a range condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The attribute operator.
     * @param minValue
     *            The min value.
     * @param maxValue
     *            The max value.
     */
    public QueryObjectRangeCondition(String attrName, int attributeCategory, int operation, Date minValue,
            Date maxValue) {
        // Date bounds given by name use type code 6.
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_DATE);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Returns the min value.
     * 
     * @return The min value.
     */
    public Object getMinValue() {
        return minValue;
    }

    /**
     * Returns the max value.
     * 
     * @return The max value.
     */
    public Object getMaxValue() {
        return maxValue;
    }

}
