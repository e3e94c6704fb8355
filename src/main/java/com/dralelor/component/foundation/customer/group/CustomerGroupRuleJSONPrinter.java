/*
 * Extends the base JSON conversion so that conditions on session custom attributes are written as
 * generic conditions, carrying the custom attribute's own name and the session.custom prefix as
 * separate fields.
 */
package com.dralelor.component.foundation.customer.group;

import com.dralelor.component.foundation.rule.AttributeCondition;
import com.dralelor.component.foundation.rule.JSONRulePrinter;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public  class CustomerGroupRuleJSONPrinter extends JSONRulePrinter
{
    @Override
    protected JSONObject convert(final AttributeCondition condition, final String conditionType) throws JSONException
    {
        JSONObject json = super.convert(condition, conditionType);

        if (SessionObjectPath.isSessionCustomAttribute(condition.getObjectPath()))
        {
            // Strips the "session.custom." prefix, so "session.custom.campaign" gives the
            // attribute "campaign".
            String attr = StringUtils.substring(condition.getObjectPath(),
                                                "session.custom.".length());
            json.put("attribute", attr);
            json.put("attributePrefix", "session.custom");

            json.put("conditionType", "generic");
        }
        return json;
    }
}
