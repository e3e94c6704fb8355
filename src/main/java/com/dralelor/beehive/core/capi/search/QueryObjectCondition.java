package com.dralelor.beehive.core.capi.search;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of attribute conditions. It holds the operator, the type code and at least one attribute
 * name. The first name added is the one returned by getFirstAttributeName.
 */
public abstract class QueryObjectCondition extends Expression {

    /*
     * serial version uid.
     */
    private static final long serialVersionUID = 1908100656223160835L;

    /*
     * indicates whether it's a native or custom attribute.
     */
    private boolean customAttribute;
    
    /**
     * holds a reference to the attribute definition instance the query object condition refers to. 
     */
    private final ORMObjectReference<ObjectAttributeDefinition> attrDefRef = new ORMObjectReference<ObjectAttributeDefinition>();

    /*
    * stores the type of this attribute.
    */
    private final int attributeType;

    /*
     * stores the attribute operator.
     */
    private final int attributeOper;

    /*
     * stores the attribute name.
     */
    private final List<String> attributeNames = new LinkedList<String>();

    /**
     * Returns a value condition for the specified attribute.
     * 
     * @param attrName
     *            The attribute name.
     * @param attributeCategory
     *            the attribute category, e.g. native or custom.
     * @param oper
     *            The attribute operator.
     */
    protected QueryObjectCondition(String attrName, int attributeCategory, int oper, int type) {
        // Any category other than CUSTOM_ATTRIBUTE leaves customAttribute false, so the attribute
        // is treated as native.
        if (attributeCategory == AttributeCategoryConstants.CUSTOM_ATTRIBUTE) {
            customAttribute = true;
        }
        attributeOper = oper;
        attributeType = type;
        // Guarantees a first entry, so getFirstAttributeName never hits an empty list, even if
        // attrName is null.
        addAttributeName(attrName);
    }
    
    /**
     * The type code, category and stored name all come from the definition, which must not be
     * null.
     */
    protected QueryObjectCondition(ObjectAttributeDefinition attrDef, int oper) {
        // Key attributes count as native here, even when they are not native themselves.
        if (getAttributeCategory(attrDef) == AttributeCategoryConstants.CUSTOM_ATTRIBUTE) {
            customAttribute = true;
        }
        attributeOper = oper;
        // The type code comes from the definition rather than from a constructor argument.
        attributeType = attrDef.getValueTypeCode();
        attrDefRef.set(attrDef);
        addAttributeName(getAttributeName(attrDef));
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
    
    @SuppressWarnings("nls")
    public ObjectAttributeDefinition getAttributeDefinition() {
    	return attrDefRef.get();
    }
    
    public boolean hasAttributeDefinition() {
    	return attrDefRef.get() != null;
    }

    /**
     * Returns the operator of this condition.
     * 
     * @return The operator.
     */
    public int getOperation() {
        return attributeOper;
    }

    /**
     * Returns the name of the attribute to compare with the value.
     * 
     * @return The name of the attribute.
     */
    public String getFirstAttributeName() {
        // Returns the name given at construction; names from addAttributeName come after it.
        return attributeNames.get(0);
    }

    /**
     * Returns an iterator used to iterate over all attributes.
     * 
     * @return an iterator used to iterate over all attributes.
     */
    public Iterator<String> createAttributeNamesIterator() {
        return attributeNames.iterator();
    }

    /**
     * Adds the specified attribute name to the set of attribute names.
     * 
     * @param attributeName
     *            the attribute name to add.
     */
    public void addAttributeName(String attributeName) {
        // Duplicates and null are accepted and kept in insertion order.
        attributeNames.add(attributeName);
    }

    @SuppressWarnings("nls")
    private String getAttributeName(ObjectAttributeDefinition attrDef) {
    	// Key attributes of custom types map to fixed names and never reach the ORM lookup below.
    	// This branch is checked before the native branch.
    	if (attrDef.getTypeDefinition().isCustomType() && attrDef.isKey())
    	{
    		// value type code 1 denotes an integer key
    		if (attrDef.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_INT)
    		{
    			return "keyIntValue";
    		}
    		else
    		{
    			return "keyStringValue";
    		}
    	}
        else if (attrDef.isNative()) {
        	// get the name of the ORM attribute
        	String ormAttributeName = MetaDataConstants.getORMAttributeName(attrDef.getStorageName(), attrDef.getValueTypeCode());
        	NamingMgr namingMgr = NamingMgr.getInstance();
        	// The factory name is passed through LegacyUtils.safeGet before the lookup.
        	Factory<?,?> objFactory = namingMgr.lookupFactory(LegacyUtils.safeGet(attrDef.getTypeDefinition().getObjectFactoryName()));
        	return objFactory.getClassDescription().getAttributeDescription(ormAttributeName).getColumnName();
        }
        else {
        	return attrDef.getAttributeStorageName();
        }
    }

    /**
     * Native and key attributes count as native, all others as custom.
     */
    private int getAttributeCategory(ObjectAttributeDefinition attrDef) {
        // Native or key attributes count as NATIVE_ATTRIBUTE; only the remaining attributes are
        // CUSTOM_ATTRIBUTE.
        return attrDef.isNative() ? AttributeCategoryConstants.NATIVE_ATTRIBUTE : attrDef.isKey() ? AttributeCategoryConstants.NATIVE_ATTRIBUTE : AttributeCategoryConstants.CUSTOM_ATTRIBUTE;
    }
}
