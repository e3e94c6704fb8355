/*
 * Accepts only AttributeValue objects whose name equals, case-sensitively, the name given at
 * construction. Any other object, and any value whose getName throws SystemException, is rejected.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.foundation.util.FilterCondition;

public class AttributeValueNameFilterCondition extends FilterCondition
{
    private static final long serialVersionUID = 1946412097L;

    private String name;

    public AttributeValueNameFilterCondition(String name)
    {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.foundation.util.FilterCondition#isValid(java.lang.Object)
     */
    @Override
    public boolean isValid(Object anObject)
    {
        if (anObject instanceof AttributeValue)
        {
            AttributeValue av = (AttributeValue) anObject;
            try
            {
                // With a null name nothing matches, since equals(null) is false.
                return av.getName().equals(name);
            }
            catch (SystemException re)
            {
                // A name that cannot be read counts as no match rather than propagating the error.
                return false;
            }
        }
        return false;
    }
}
