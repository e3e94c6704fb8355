package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ORMCalculatedAttributeAccessor;
import com.dralelor.component.foundation.rule.Rule;
import com.dralelor.component.foundation.xml.XMLBindingHandler;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A customer group is used to identify a group of customers. This group can be
 * dynamic or static.
 */
@ORMClass(tableName = "CUSTOMERGROUP", factoryClass = CustomerGroupImplFactory.class, audited = true)
public class CustomerGroupImpl extends ExtensibleObjectPO implements CustomerGroup {
    /**
     * Cache of the unmarshalled rule for this instance; it must be reset whenever ruleExpression
     * changes or it goes stale.
     */
    private final ORMCalculatedAttributeAccessor<Rule> customerGroupRule = new ORMCalculatedAttributeAccessor<Rule>(this, 0);

    @ORMAttribute(required = true, audited = true)
    public static AttributeAccessor<String> ID;

    @ORMAttribute(columnType = "VARCHAR(28)", audited = true)
    public static AttributeAccessor<String> ruleTypeImpl;

    @ORMAttribute(audited = true)
    public static AttributeAccessor<char[]> ruleExpression;

    @ORMAttribute(defaultValue = "true", audited = true)
    public static AttributeAccessor<Boolean> fixFlag;

    @ORMAttribute(defaultValue = "1")
    public static AttributeAccessor<Integer> status;

    public static AttributeAccessor<String> createdBy;

    public static AttributeAccessor<String> lastModifiedBy;

    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#isSystemGroup()
     */
    @Override
    public boolean isSystemGroup() {
        return isFix();
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#isStaticGroup()
     */
    @Override
    public boolean isStaticGroup() {
        return getRuleType() == RuleTypes.NO_RULE;
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#getRuleType()
     */
    @Override
    public RuleTypes getRuleType() {
        if (getRuleTypeImpl() == null) {
            return RuleTypes.NO_RULE;
        }
        else {
          // valueOf throws for stored text that matches no RuleTypes constant; null is treated as
          // NO_RULE.
          return RuleTypes.valueOf(getRuleTypeImpl());
        }
    }

    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#setRuleType(
     *          com.dralelor.component.foundation.customer.group.CustomerGroup.RuleTypes)
     */
    @Override
    public void setRuleType(RuleTypes aValue) {
        // System groups silently ignore rule type changes; no exception is thrown.
        if (!isSystemGroup()) {
            setRuleTypeImpl(aValue.toString());
        }
    }

    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#getRule()
     */
    @Override
    public Rule getRule() {

        if (getRuleExpression() == null) {
            return null;
        }

        // convert document string to rule
        if (customerGroupRule.get() == null) {
            // Parsing happens once and is cached; later calls reuse the same Rule object until
            // setRule replaces it.
            customerGroupRule.set(XMLBindingHandler.unmarshal(Rule.class, getRuleExpression()));
        }

        return customerGroupRule.get();
    }

    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#setRule(
     *          com.dralelor.component.foundation.rule.Rule)
     */
    @Override
    public void setRule(Rule rule) {
        
        // An empty rule is stored as null so isRuleConfigured reports false, and the cache is
        // cleared with it.
        if (rule == null || rule.isEmpty()) { // there is no rule, delete the rule
            setRuleExpression(null);
            customerGroupRule.set(null);
            return;
        }
        
        // converts rule to text
        setRuleExpression(XMLBindingHandler.marshal(Rule.class, rule));

        // sets converted rule
        customerGroupRule.set(rule);
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#isRuleConfigured()
     */
    @Override
    public boolean isRuleConfigured() {
        return getRuleExpression() != null;
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#getRuleAsText()
     */
    @Override
    public String getRuleAsText() {
        Rule rule = getRule();
        // Throws NullPointerException when no rule is configured, since getRule then returns null.
        return rule.print(new CustomerGroupRulePrinter(getDomain()));
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#isRuleBasedOnSessionAttributes()
     */
    @Override
    public boolean isRuleBasedOnSessionAttributes() {
        if(isRuleConfigured()) {
            String rawRule = getRuleExpression();
            // Text match on the serialized XML rather than parsing; any object path starting with
            // session. or request. counts.
            return StringUtils.contains(rawRule, "<objectPath>session.") || 
                    StringUtils.contains(rawRule, "<objectPath>request.");
        }
        // otherwise
        return false;
    }
    
    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#getMemberCount()
     */
    @Override
    public int getMemberCount() {
        final CustomerGroupMgr mgr = (CustomerGroupMgr) NamingMgr.getInstance().lookupManager(CustomerGroupMgr.REGISTRY_NAME);
        return mgr.getMemberCount(this);        
    }

    /**
     * @see com.dralelor.component.foundation.customer.group.CustomerGroup#getGlobalID()
     */
    @Override
    public String getGlobalID() {
        Domain site = getDomain();
        String id = getID();
        // Yields, for example, "VIP@SiteA" for ID "VIP" in domain "SiteA"; without a domain only
        // the bare ID is returned.
        if(site != null && id != null) {
            StringBuilder glId = new StringBuilder(64);
            glId.append(id).append('@').append(site.getDomainName());
            return glId.toString();
        }
        else {
           return getID();
        }
    }

    /**
     * Returns the ID of this object.
     * 
     * @return The ID of this object
     */
    public String getID() {
        return ID.get(this);
    }

    /**
     * Sets the ID for this object.
     * 
     * @param aValue
     *            The ID to be set.
     */
    public void setID(String aValue) {
        ID.set(this, aValue);
    }

    /**
     * Returns the description for this object.
     * 
     * @return The description for this object.
     */
    public String getDescription() {
        return getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    /**
     * Sets the description for this object.
     * 
     * @param aDescription
     *            The description to be set.
     */
    public void setDescription(String aDescription) {
        putString(MetaDataConstants.getStorageAttributeName("description"), aDescription);
    }

    /**
     * Returns the ruleTypeImpl for this object.
     * 
     * @return The ruleTypeImpl for this object.
     */
    public String getRuleTypeImpl() {
        return ruleTypeImpl.get(this);
    }

    /**
     * Sets the ruleTypeImpl for this object.
     * 
     * @param aValue
     *            The ruleTypeImpl to be set.
     */
    public void setRuleTypeImpl(String aValue) {
        ruleTypeImpl.set(this, aValue);
    }

    /**
     * Returns the ruleExpression for this object.
     * 
     * @return The ruleExpression for this object.
     */
    public String getRuleExpression() {
        return LegacyUtils.toStr(ruleExpression.get(this));
    }

    /**
     * Sets the ruleExpression for this object.
     * 
     * @param aValue
     *            The ruleExpression to be set.
     */
    public void setRuleExpression(String aValue) {
        ruleExpression.set(this, LegacyUtils.toCharArray(aValue));
    }

    /**
     * Returns the fix for this object.
     * 
     * @return The fix for this object.
     */
    public boolean isFix() {
        // Unboxes the stored flag, so a null value throws; defaultValue true makes new groups
        // system groups unless changed.
        return fixFlag.get(this);
    }

    /**
     * Sets the fix for this object.
     * 
     * @param aFlag
     *            The fix to be set.
     */
    public void setFix(boolean aFlag) {
        fixFlag.set(this, aFlag);
    }

    /**
     * @return a current status {@code CustomerGroupStatus} 
     */
    public CustomerGroupStatus getStatus() {
        // A missing status is read as ENABLED, matching the column default of 1.
        return CustomerGroupStatus.valueOf(status.get(this, CustomerGroupStatus.ENABLED.getStatusCode()).intValue());
    }

    /**
     * @param newStatus desired status
     */
    public void setStatus(final CustomerGroupStatus newStatus) {
        status.set(this, newStatus.getStatusCode());
    }

    public String getLastModifiedBy() {
        return lastModifiedBy.get(this);
    }

    public void setLastModifiedBy(String aValue) {
        lastModifiedBy.set(this, aValue);
    }

    public String getCreatedBy() {
        return createdBy.get(this);
    }

    public void setCreatedBy(String aValue) {
        createdBy.set(this, aValue);
    }

    protected String createAuditID() {
        return getID();
    }

    protected List<AuditPath> createAuditPaths() {
        Domain domain = getDomain();
        if (domain != null) {
            // site partition, then customer group partition
            return AuditUtils.createAuditPath(1200,
                                    AuditUtils.getSiteName(domain.getDomainName()),
                                    1232, getID());
        }
        else {
            return AuditUtils.createEmptyAuditPathList();
        }
    }

    public void auditCreationUser() {
        // Only the first call sets the creator; lastModifiedBy is set to the same user so both
        // start equal.
        if(getCreatedBy() == null) {
            String userID = AuditUtils.getCurrentUserID();
            setCreatedBy(userID);
            setLastModifiedBy(userID);
        }
    }

    public void auditModificationUser() {
        setLastModifiedBy(AuditUtils.getCurrentUserID());
    }
}
