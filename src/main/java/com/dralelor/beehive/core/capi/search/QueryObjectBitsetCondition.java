package com.dralelor.beehive.core.capi.search;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

/**
 * Condition that tests bits of an integer attribute: bits in the positive mask must be set, bits
 * in the negative mask must be clear. A mask of 0 tests nothing.
 */
public class QueryObjectBitsetCondition extends Expression {

    /*
    * The serial version uid.
    */
    private static final long serialVersionUID = 1946412097L;

    /*
    * stores the name of the attribute to perform the bitset comparison on.
    */
    private String attributeName = null;

    /*
    * store the mask to perform a bitset operation.
    */
    private int positiveBitMask = 0;
    /**
     * Both masks default to 0 and are only set through the setters after construction.
     */
    private int negativeBitMask = 0;
   
    /**
     * Stays null when the condition is built from a plain attribute name.
     */
    private ObjectAttributeDefinition attrDef = null;

    /**
     * Uses the name as given, with no attribute definition; hasAttributeDefinition then returns
     * false.
     */
    public QueryObjectBitsetCondition(String attrName) {
        attributeName = attrName;
    }

    public QueryObjectBitsetCondition(ObjectAttributeDefinition def) {
        attrDef = def;

        // Native attributes resolve to the mapped database column of the ORM attribute. Custom
        // attributes use their attribute storage name. The definition must not be null.
        if (def.isNative()){
        	// get the name of the ORM attribute
        	String ormAttributeName = MetaDataConstants.getORMAttributeName(attrDef.getStorageName(), attrDef.getValueTypeCode());
        	NamingMgr namingMgr = NamingMgr.getInstance();
        	Factory<?,?> objFactory = namingMgr.lookupFactory(attrDef.getTypeDefinition().getObjectFactoryName());
        	attributeName = objFactory.getClassDescription().getAttributeDescription(ormAttributeName).getColumnName();
        }
        else{
        	attributeName = attrDef.getAttributeStorageName();
        }
    }

    public ObjectAttributeDefinition getAttributeDefinition() {
        return attrDef;
    }

    public boolean hasAttributeDefinition() {
        return attrDef != null;
    }

    /**
     * Get Bit position to be checked to be off
     * 
     */
    public int getNegativeBitMask() {
 
        return negativeBitMask;
    }
 
    /**
     * Sets Bit position to be checked to be off
     * 
     */
    public void setNegativeBitMask(int negativeBitmask ){
        this.negativeBitMask=negativeBitmask;
    }
 
    /**
     * Get Bit position to be checked to be on
     * 
     */
    public int getPositiveBitMask() {
 
        return positiveBitMask;
    }
 
    /**
     * Sets Bit position to be checked to be on
     * 
     */
    public void setPositiveBitMask(int positiveBitmask ){
        this.positiveBitMask=positiveBitmask;
    }
    

    /**
     * Returns the name of the attribute to compare with the value.
     * 
     * @return The name of the attribute.
     */
    public String getAttributeName() {
        return attributeName;
    }

}
