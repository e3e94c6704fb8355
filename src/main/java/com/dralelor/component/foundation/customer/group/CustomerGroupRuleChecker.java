/*
 * Checks customer-group rule conditions against the kinds of data they may address and turns
 * condition paths into AttributePath objects. The constructor resolves the Profile,
 * CustomerAddress and CustomerActiveData type definitions once, and createAttributePath hands them
 * to customer paths, while session and request paths are parsed without them. Each check overload
 * runs the base RuleChecker check first and adds its own restrictions only when that status is
 * still OK. It reports each problem through error on that same Status object and returns it. The
 * site domain is kept so that group IDs named in membership conditions can be resolved.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.component.foundation.rule.AttributeCondition;
import com.dralelor.component.foundation.rule.AttributePath;
import com.dralelor.component.foundation.rule.BooleanCondition;
import com.dralelor.component.foundation.rule.DateCondition;
import com.dralelor.component.foundation.rule.IntCondition;
import com.dralelor.component.foundation.rule.NumberCondition;
import com.dralelor.component.foundation.rule.Operator;
import com.dralelor.component.foundation.rule.RuleChecker;
import com.dralelor.component.foundation.rule.StringCondition;
import com.dralelor.component.foundation.rule.TimePeriodCondition;

public class CustomerGroupRuleChecker extends RuleChecker
{
    /**
     * Looked up once in the constructor and passed to CustomerObjectPath.fromString, so customer
     * paths can resolve their attribute definitions against these types.
     */
    private final ObjectTypeDefinition profileType;
    private final ObjectTypeDefinition addressType;
    private final ObjectTypeDefinition activeDataType;
    /**
     * Used by check(StringCondition) to resolve the group IDs of a customer.customerGroups
     * condition within the site.
     */
    private final Domain siteDataDomain;

    public CustomerGroupRuleChecker(Domain siteDataDomain)
    {
        // Rejected up front, because the constructor dereferences the domain right away to reach
        // its organization.
        if (siteDataDomain == null)
        {
            throw new IllegalArgumentException(
                            "CustomerGroupRuleChecker can not operate without a site context.");
        }

        // The metadata manager is fetched from the naming registry, keyed by its simple class
        // name.
        MetaDataMgr mgr = (MetaDataMgr)NamingMgr.getInstance()
                                                .lookupManager(MetaDataMgr.class.getSimpleName());
        this.siteDataDomain = siteDataDomain;
        // Type definitions come from the organization's domain, not from the site domain that is
        // stored for group lookups.
        Domain organizationDomain = siteDataDomain.getOrganization().getDomain();
        profileType = mgr.getSystemObjectTypeDefinition(organizationDomain, "Profile");
        addressType = mgr.getSystemObjectTypeDefinition(organizationDomain,
                                                        "CustomerAddress");
        activeDataType = mgr.getSystemObjectTypeDefinition(organizationDomain,
                                                           "CustomerActiveData");

    }

    /**
     * Prefix recognizers are tried in a fixed order: session, then request, then customer. The
     * first match wins, and for example "customer.registered" becomes a CustomerObjectPath. An
     * unrecognized path yields null, which callers treat as invalid.
     */
    @Override
    public AttributePath createAttributePath(String attributePath)
    {
        if (SessionObjectPath.isSessionAttribute(attributePath))
        {
            return SessionObjectPath.fromString(attributePath);
        }
        if (RequestObjectPath.isRequestObjectPath(attributePath))
        {
            return RequestObjectPath.fromString(attributePath);
        }
        if (CustomerObjectPath.isCustomerObjectPath(attributePath))
        {
            return CustomerObjectPath.fromString(attributePath, profileType, addressType, activeDataType);
        }

        return null;
    }

    /**
     * Parses the path the same way as the string overload. For a valid session custom attribute it
     * also sets the value type from the condition's class, since those paths carry none of their
     * own; a NumberCondition there gets VALUE_TYPE_DOUBLE. Other paths, and null, are returned
     * unchanged.
     */
    @Override
    public AttributePath createAttributePath(AttributeCondition condition)
    {
        AttributePath path = this.createAttributePath(condition.getObjectPath());
        if (path != null && path.isValid() && path.isCustomAttribute())
        {
            // session custom attributes carry no type definition, so derive it from the condition
            if (path instanceof SessionObjectPath)
            {
                if (condition instanceof BooleanCondition)
                {
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_BOOLEAN);
                }
                else if (condition instanceof DateCondition)
                {
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_DATE);
                }
                else if (condition instanceof IntCondition)
                {
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_INT);
                }
                else if (condition instanceof NumberCondition)
                {
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_DOUBLE);
                }
                else if (condition instanceof StringCondition)
                {
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_STRING);
                }
                else if (condition instanceof TimePeriodCondition)
                {
                    // Time period conditions get the date value type, the same as DateCondition
                    // above.
                    path.setAttributeType(MetaDataConstants.VALUE_TYPE_DATE);
                }
            }
        }

        return path;
    }

    /**
     * The two session login flags and customer.registered accept only the true/false operators,
     * and EXISTS or NOT_EXISTS is reported. Any boolean condition on a request path is rejected.
     * Other session and customer boolean paths pass with the base status.
     */
    @Override
    public Status check(BooleanCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            String path = condition.getObjectPath();
            Operator o = condition.getOperator();
            if (SessionObjectPath.isSessionAttribute(path))
            {
                if ("session.authenticated".equals(path)
                    || "session.agentUserAuthenticated".equals(path))
                {
                    // Example: "session.authenticated" with EXISTS adds an error, while the same
                    // path with an is-true operator passes untouched.
                    if (o == Operator.EXISTS || o == Operator.NOT_EXISTS)
                    {
                        error(condition,
                              status,
                              "Unsupported operator set! Supported operators: is true, is false!");
                    }
                }
            }
            else if (CustomerObjectPath.isCustomerObjectPath(path))
            {
                if ("customer.registered".equals(path))
                {
                    if (o == Operator.EXISTS || o == Operator.NOT_EXISTS)
                    {
                        error(condition,
                              status,
                              "Unsupported operator set! Supported operators: is true, is false!");
                    }
                }
            }
            else if (RequestObjectPath.isRequestObjectPath(condition.getObjectPath()))
            {
                error(condition, status, "Boolean condition not applicable.");
            }
        }
        return status;
    }

    /**
     * Date conditions pass here only on paths that are neither session nor request paths, such as
     * customer attributes.
     */
    @Override
    public Status check(DateCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            if (SessionObjectPath.isSessionAttribute(condition.getObjectPath())
                || RequestObjectPath.isRequestObjectPath(condition.getObjectPath()))
            {
                error(condition, status, "Date condition not applicable.");
            }
        }
        return status;
    }

    /**
     * Integer conditions are rejected on session and on request paths alike; both branches report
     * the same message.
     */
    @Override
    public Status check(IntCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            if (SessionObjectPath.isSessionAttribute(condition.getObjectPath()))
            {
                error(condition, status, "Integer condition not applicable.");
            }
            else
            {
                if (RequestObjectPath.isRequestObjectPath(condition.getObjectPath()))
                {
                    error(condition, status, "Integer condition not applicable.");
                }
            }
        }
        return status;
    }

    /**
     * Session paths pass only if they are custom attributes. Request paths pass only for the two
     * geolocation coordinates, so "request.geolocation.latitude" is accepted while any other
     * request attribute is reported. Customer paths are not restricted here.
     */
    @Override
    public Status check(NumberCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            String path = condition.getObjectPath();
            if (SessionObjectPath.isSessionAttribute(path))
            {
                if (!SessionObjectPath.isSessionCustomAttribute(path))
                {
                    error(condition, status, "Number condition not applicable.");
                }
            }
            else if (RequestObjectPath.isRequestObjectPath(condition.getObjectPath()))
            {
                if (!path.equals("request.geolocation.latitude")
                    && !path.equals("request.geolocation.longitude"))
                {
                    error(condition, status, "Number condition not applicable.");
                }
            }
        }
        return status;
    }

    /**
     * There are four string rules. Native session attributes reject EXISTS and NOT_EXISTS, group
     * membership allows only EQ or NEQ on system or static groups, and request geolocation
     * attributes reject EXISTS and NOT_EXISTS. All other request attributes allow only EQ and NEQ.
     */
    @Override
    public Status check(StringCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            String path = condition.getObjectPath();
            Operator o = condition.getOperator();
            if (SessionObjectPath.isSessionAttribute(path))
            {
                if (!SessionObjectPath.isSessionCustomAttribute(path))
                {
                    if (o == Operator.EXISTS || o == Operator.NOT_EXISTS)
                    {
                        error(condition,
                              status,
                              "Unsupported operator set! Operator not allowed for session native attribute.");
                    }
                }
            }
            else if (CustomerObjectPath.isCustomerObjectPath(path))
            {
                if ("customer.customerGroups".equals(path))
                {
                    if (o != Operator.EQ && o != Operator.NEQ)
                    {
                        error(condition,
                              status,
                              "Unsupported operator set! Operator not allowed for customer group membership condition.");
                    }
                    else
                    {
                        // The group manager is looked up only once the operator is accepted. Each
                        // condition value is then treated as a group ID and resolved within the
                        // site domain.
                        CustomerGroupMgr mgr = (CustomerGroupMgr)NamingMgr.getInstance()
                                                                           .lookupManager(CustomerGroupMgr.class.getSimpleName());
                        for (String groupID : condition.getValues())
                        {
                            CustomerGroup group = mgr.getCustomerGroup(groupID, siteDataDomain);

                            // IDs that resolve to no group raise nothing here. Each found group
                            // that is neither a system group nor a static group adds its own
                            // error, so two dynamic groups give two errors.
                            if (group != null)
                            {
                                if (!group.isSystemGroup() && !group.isStaticGroup())
                                {
                                    error(condition,
                                          status,
                                          "Condition on dynamic customer group not supported!");
                                }
                            }
                        }
                    }
                }
            }
            else if (RequestObjectPath.isRequestObjectPath(path))
            {
                // Geolocation attributes keep every operator except the existence tests. Other
                // request attributes, such as the locale, are limited to equality.
                if (RequestObjectPath.isRequestGeolocationAttribute(path))
                {
                    if (o == Operator.EXISTS || o == Operator.NOT_EXISTS)
                    {
                        error(condition,
                              status,
                              "Operator not allowed for request native attribute.");
                    }
                }
                else
                {
                    if (o != Operator.EQ && o != Operator.NEQ)
                    {
                        error(condition,
                              status,
                              "Unsupported operator set! Supported operators: equals, not equal,!");
                    }
                }
            }
        }
        return status;
    }

    /**
     * Time period conditions follow the same rule as dates: they are not allowed on session or
     * request paths.
     */
    @Override
    public Status check(TimePeriodCondition condition)
    {
        Status status = super.check(condition);
        if (status.isOK())
        {
            if (SessionObjectPath.isSessionAttribute(condition.getObjectPath())
                || RequestObjectPath.isRequestObjectPath(condition.getObjectPath()))
            {
                error(condition, status, "Time period condition not applicable.");
            }
        }
        return status;
    }
}
