package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.component.foundation.rule.Rule;

/**
 * Customer group definition domain object 
 */
public interface CustomerGroup extends ExtensibleObject {
    /*
     * IDs of the system customer groups
     */
    public static final String REGISTERED_CUSTOMER = "Registered";
    /**
     * These IDs are plain strings, separate from the RuleTypes constants of the same names;
     * renaming one does not rename the other.
     */
    public static final String UNREGISTERED_CUSTOMER = "Unregistered";
    public static final String EVERYONE = "Everyone";

    /**
     * Returns the ID of this object.
     * 
     * @return The ID of this object
     */
    public String getID();

    /**
     * Returns global customer group id. 
     * @return a globaly unique customer group id 
     */
    public String getGlobalID();
    /**
     * Returns the description for this object.
     * 
     * @return The description for this object.
     */
    public String getDescription();

    /**
     * Sets the description for this object.
     * 
     * @param aDescription The description to be set.
     */
    public void setDescription(String aDescription);

    /**
     * Returns whether this group is a system-defined group or a group defined by the user.
     * System-defined groups cannot be modified or deleted
     * 
     * @return flag whether this group is a system group or not
     */
    public boolean isSystemGroup();
    
    /**
     * Returns whether this group type is static or dynamic
     * 
     * @return a flag whether this group is a dynamic (false) or static (true)
     */
    public boolean isStaticGroup();
    
    /**
     * Returns the type of the rule
     * 
     * @return type of rule
     */
    public RuleTypes getRuleType();
    
    /**
     * Sets the rule type.
     * 
     * @param aValue  rule type 
     */
    public void setRuleType(RuleTypes aValue);
    

    /**
     * Returns the rule assigned to this group.
     * Only for dynamic groups defined
     * 
     * @return rule
     */
    public Rule getRule();

    /**
     * Sets the rule assigned to this group.
     * Only valid for dynamic groups.
     * 
     * @param rule rule
     */
    public void setRule(Rule rule);
    
    /**
     * Indicates whether a static or dynamic rule was configured.
     * 
     * @return returns true if a rule was configured
     */
    public boolean isRuleConfigured();

    /**
     * Indicates whether the configured rule is based on session attributes.
     * 
     * @return returns true if the rule is based on session attributes
     */
    public boolean isRuleBasedOnSessionAttributes();
    
    /**
     * Returns the assigned rule as human readable text.
     * 
     * @return assigned rule in text form
     */    
    public String getRuleAsText();
    
    /**
     * Calculates the number of customer in this group.
     * 
     * @return number of customers
     */
    public int getMemberCount();
    
    /**
     * 
     * @return customer group status
     */
    public CustomerGroupStatus getStatus();
    
    
    /**
     * 
     * @param newStatus new status
     */
    public void setStatus(CustomerGroupStatus newStatus);
    
    /**
     * Enum for holding all possible rule types
     */
    public enum RuleTypes {
        /**
         * Names are persisted as text through ruleTypeImpl and read back with valueOf, so renaming
         * or removing a constant breaks stored groups.
         */
        REGISTERED_CUSTOMER,
        UNREGISTERED_CUSTOMER,
        EVERYONE,
        STANDARD,
        NO_RULE
    }
    
    /**
     * Status of a customer group with its persisted status code.
     */
    public enum CustomerGroupStatus {
        /**
         * Codes are the persisted values; changing a number reinterprets existing rows, and new
         * constants need unique codes.
         */
        DISABLED(0),
        ENABLED(1),
        DELETING(2);

        private final int statusCode;

        private CustomerGroupStatus(int anInt) {
            this.statusCode = anInt;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Linear search over three values; an unknown code, for example 7, throws rather than
         * returning null.
         */
        public static CustomerGroupStatus valueOf(int statusCode) {
            for (CustomerGroupStatus status : CustomerGroupStatus.values()) {
                if (status.statusCode == statusCode) {
                    return status;
                }
            }

            throw new IllegalArgumentException("Unknow customer group status code: " + statusCode);
        }
    }
}
