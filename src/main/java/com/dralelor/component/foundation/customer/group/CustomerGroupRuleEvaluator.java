/*
 * Resolves the values that customer-group rule conditions are compared against, taken from a
 * CustomerDataSet holding the customer, session and request. resolveObject parses each condition's
 * path with a CustomerGroupRuleChecker built for the same domain. It then dispatches on the path
 * class to the request, session or customer lookup. Each lookup returns null when the data it
 * needs is absent or the attribute is not one it knows. The three evaluate overloads answer the
 * built-in Everyone, Registered and Unregistered conditions directly. The site domain scopes the
 * static group assignments and the customer's active data.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.geolocation.GeoLocation;
import com.dralelor.beehive.core.internal.geolocation.GeoLocationService;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.component.foundation.rule.AttributeCondition;
import com.dralelor.component.foundation.rule.AttributePath;
import com.dralelor.component.foundation.rule.BooleanCondition;
import com.dralelor.component.foundation.rule.NumberCondition;
import com.dralelor.component.foundation.rule.RuleEvaluator;
import com.dralelor.component.foundation.rule.StringCondition;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class CustomerGroupRuleEvaluator extends RuleEvaluator
{
    private final CustomerDataSet data;
    private final CustomerGroupRuleChecker checker;
    private final Domain siteDataDomain;

    /**
     * Only data is asserted non-null. A null domain still fails, because the
     * CustomerGroupRuleChecker constructor throws IllegalArgumentException for it.
     */
    public CustomerGroupRuleEvaluator(CustomerDataSet data, Domain domain)
    {
        NullArgumentException.assertArgs("CustomerGroupRuleEvaluator#CustomerGroupRuleEvaluator",
                                         data);
        this.data = data;
        this.siteDataDomain = domain;
        this.checker = new CustomerGroupRuleChecker(domain);
    }

    /**
     * Matches every data set without reading anything from it.
     */
    public boolean evaluate(EveryoneCondition condition)
    {
        return true;
    }

    /**
     * Registered and unregistered are decided only by the registration flag of the data set's
     * customer.
     */
    public boolean evaluate(RegisteredCustomerCondition condition)
    {
        return data.getCustomer().isRegistered();
    }

    public boolean evaluate(UnregisteredCustomerCondition condition)
    {
        return !data.getCustomer().isRegistered();
    }

    /**
     * resolves an attribute value from a condition.
     */
    @Override
    public Object resolveObject(AttributeCondition condition)
    {
        Object result = null;

        // Parses from the plain path string, so session custom paths get no value type here.
        // lookupSessionCustomObj converts their raw values using the condition class instead.
        AttributePath p = checker.createAttributePath(condition.getObjectPath());
        // Unparseable or invalid paths are logged as warnings and resolve to null, so the
        // condition has no value to compare.
        if (p == null || !p.isValid())
        {
            Logger.log(LogScope.WARN, "core", this, "CustomerGroupRuleEvaluator:resolveValue",
                       "Invalid object path: " + condition.getObjectPath());
            return result;
        }

        if (p instanceof RequestObjectPath)
        {
            result = lookupRequestData((RequestObjectPath)p);
        }
        else if (p instanceof SessionObjectPath)
        {
            result = lookupSessionData(condition, (SessionObjectPath)p);
        }
        else if (p instanceof CustomerObjectPath)
        {
            result = lookupCustomerData((CustomerObjectPath)p);
        }

        return result;
    }

    /**
     * Lookup the data for the given customer path.
     */
    protected Object lookupCustomerData(CustomerObjectPath p)
    {
        // Without a customer, every customer path resolves to null.
        if (!data.hasCustomer())
        {
            return null;
        }

        // Membership is built as "Everyone", then the IDs of the static groups assigned in the
        // site domain, then "Registered" or "Unregistered". A registered customer in static group
        // VIP yields ["Everyone", "VIP", "Registered"], returned as an Object array.
        if ("customer.customerGroups".equals(p.getRawObjectPath()))
        {
            ArrayList<String> result = new ArrayList<String>();
            result.add("Everyone");

            CustomerGroupMgr mgr = (CustomerGroupMgr)NamingMgr.getInstance()
                                                               .lookupManager(CustomerGroupMgr.class.getSimpleName());
            Collection<CustomerGroup> staticGroups = mgr.getAssignedStaticGroups(data.getCustomer(),
                                                                                 this.siteDataDomain);

            for (CustomerGroup staticGroup : staticGroups)
            {
                result.add(staticGroup.getID());
            }

            if (data.getCustomer().isRegistered())
            {
                result.add("Registered");
            }
            else
            {
                result.add("Unregistered");
            }

            return result.toArray();
        }
        else if ("customer.registered".equals(p.getRawObjectPath()))
        {
            // Returned as an autoboxed Boolean.
            return data.getCustomer().isRegistered();
        }
        else if ("customer.profile.login".equals(p.getRawObjectPath()))
        {
            // Only registered customers have a login. For an unregistered customer this branch
            // falls through to the final null.
            if (data.getCustomer().isRegistered())
            {
                return data.getCustomer().getCredentials().getLogin();
            }
        }
        else
        {
            ExtensibleObject target = null;

            // address or profile object path
            String type = p.getObjectType();
            // The object type selects the target. preferredAddress maps to the default address,
            // activeData to the active data of the site domain, and profile to the profile. Any
            // other type is logged and leaves the target null.
            if ("preferredAddress".equals(type))
            {
                target = data.getCustomer().getDefaultAddress();
            }
            else if ("activeData".equals(type))
            {
                target = data.getCustomer().getActiveData(siteDataDomain);
            }
            else if ("profile".equals(type))
            {
                target = data.getCustomer().getProfile();
            }
            else
            {
                Logger.log(LogScope.WARN, "core", this, "CustomerGroupRuleEvaluator:resolveValue",
                           "Unsupported type of object: " + type);
            }

            if (target != null)
            {
                ObjectAttributeDefinition attributeDef = p.getObjectAttributeDef();
                // A value is returned only if the target holds one for this attribute definition.
                // An unset attribute therefore resolves to null, the same as an unknown path.
                if (target.containsValue(attributeDef))
                {
                    return target.getValue(attributeDef);
                }
            }
        }

        return null;
    }

    /**
     * Lookup the data for the given session path.
     */
    protected Object lookupSessionData(AttributeCondition condition, SessionObjectPath p)
    {
        Object result = null;
        // Both a session and a request are required. Every session value is read through the
        // request's session object.
        if (!data.hasSession() || !data.hasRequest())
        {
            return null;
        }

        String attr = p.getAttribute();
        String type = p.getObjectType();
        // Referrer paths support three attributes; any other referrer attribute leaves the result
        // null.
        if ("referrer".equals(type))
        {
            if ("referrerURL".equals(attr))
            {
                result = data.getRequest().getSession().getReferrerString();
            }
            else if ("referrerHost".equals(attr))
            {
                result = data.getRequest().getSession().getReferrerHost();
            }
            else if ("referrerKeywords".equals(attr))
            {
                result = data.getRequest().getSession().getReferrerKeywords();
            }
        }
        else
        {
            // The custom check comes before the native names, so a custom attribute called
            // authenticated is read from the custom scope.
            if (p.isCustomAttribute())
            {
                result = lookupSessionCustomObj(condition, attr);
            }
            else if ("sourceCodeGroup".equals(attr))
            {
                SourceCodeKeys sck = data.getRequest().getSession().getActiveSourceCode();
                // With no active source code the group resolves to null.
                result = sck != null ? sck.getGroupId() : null;
            }
            else if ("authenticated".equals(attr))
            {
                result = data.getRequest().getSession().isCustomerLoggedIn();
            }
            else if ("agentUserAuthenticated".equals(attr))
            {
                result = data.getRequest().getSession().isUserLoggedIn();
            }
            else if ("session.currency".equals(p.getRawObjectPath()))
            {
                Currency currency = data.getRequest().getSession().getCurrency();
                result = currency == null ? "" : currency.getMnemonic();
            }
        }
        return result;
    }

    /**
     * Resolve the object's values from the custom session scope.
     */
    protected Object lookupSessionCustomObj(AttributeCondition condition, String attr)
    {
        // Missing custom values resolve to null. Present values are converted according to the
        // condition class, and any other condition class gets null.
        Object obj = data.getRequest().getSession().getCustom().get(attr);
        if (obj == null)
        {
            return null;
        }

        if (condition instanceof StringCondition)
        {
            return obj.toString();
        }
        else if (condition instanceof NumberCondition)
        {
            // Number conditions accept a Number, widened to Double, or a String that
            // Double.valueOf can parse. "12.5" becomes 12.5, while "abc" is caught and gives null.
            if (obj instanceof Number)
            {
                return Double.valueOf(((Number)obj).doubleValue());
            }
            else if (obj instanceof String)
            {
                try
                {
                    return Double.valueOf((String)obj);
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
        }
        else if (condition instanceof BooleanCondition)
        {
            if (obj instanceof Boolean)
            {
                return obj;
            }
            // Strings match Boolean values ignoring case, so "TRUE" becomes Boolean.TRUE. Anything
            // else, such as "yes", falls through to null.
            if (StringUtils.equalsIgnoreCase(obj.toString(), Boolean.TRUE.toString()))
            {
                return Boolean.TRUE;
            }
            if (StringUtils.equalsIgnoreCase(obj.toString(), Boolean.FALSE.toString()))
            {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Lookup the data for the given request scope path.
     */
    protected Object lookupRequestData(RequestObjectPath p)
    {
        String attr = p.getAttribute();

        // A request and an attribute name are both required. Only the locale and geolocation
        // attributes resolve here, and all others return null.
        if (data.hasRequest() && attr != null)
        {
            if ("locale".equals(attr))
            {
                return data.getRequest().getLocale().getLocaleID();
            }
            else if ("geolocation".equals(p.getObjectType()))
            {
                // Geolocation values need tracking switched on, a session, a stored location, and
                // a raw path that passes the geolocation validity check. If any of these is
                // missing the result is null.
                if (GeoLocationService.isTrackingEnabled()
                    && data.getRequest().getSession() != null)
                {
                    GeoLocation geoLocation = data.getRequest().getSession().getGeoLocation();
                    if (geoLocation == null)
                    {
                        return null;
                    }
                    if (RequestObjectPath.isValidGeolocationPath(p.getRawObjectPath()))
                    {
                        return geoLocation.getValue(attr);
                    }
                    else
                    {
                        return null;
                    }
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }
}
