package com.dralelor.beehive.core.capi.search;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

import java.util.Date;

/**
 * Single-value condition. The value type fixes the type code: Integer gives 1, Double gives 2,
 * String gives 3, String with the clob flag gives 4 and Date gives 6.
 */
public class QueryObjectValueCondition extends QueryObjectCondition {

    /*
      * The serial version uid.
      */
    private static final long serialVersionUID = 1946412097L;

    /*
     * stores the value.
     */
    private Object value = null;

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, int attrVal) {
        // Boxes the primitive so int and Integer values share type code 1.
        this(attrName, attributeCategory, operation, new Integer(attrVal));
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, Integer attrVal) {
        super(attrName, attributeCategory, operation, 1);
        value = attrVal;
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, double attrVal) {
        // Boxes the primitive so double and Double values share type code 2.
        this(attrName, attributeCategory, operation, new Double(attrVal));
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, Double attrVal) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_DOUBLE);
        value = attrVal;
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, String attrVal) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_STRING);
        value = attrVal;
    }

    /**
     * Returns a value condition for the specified attribute (normally lob attributes).
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, String attrVal, boolean clob) {
        // The clob flag is never read; choosing this overload alone selects type code 4 instead of
        // 3.
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_TEXT);
        value = attrVal;
    }

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param operation
     *            The operator.
     * @param attrVal
     *            The value.
     */
    public QueryObjectValueCondition(String attrName, int attributeCategory, int operation, Date attrVal) {
        super(attrName, attributeCategory, operation, MetaDataConstants.VALUE_TYPE_DATE);
        value = attrVal;
    }

    /**
     * The type code comes from the attribute definition. The value is stored as given, with no
     * type check.
     */
    public QueryObjectValueCondition(ObjectAttributeDefinition attrDef, int operation, Object attrVal) {
    	super(attrDef, operation);
    	value = attrVal;
    }

    /**
     * Returns the value that is represented by this attribute.
     * 
     * @return The attribute value.
     */
    public Object getValue() {
        return value;
    }

}
