/*
 * Declares a named attribute value under a context ID. It can be read as an object, primitive or
 * boxed number, string, text, date, money, quantity or boolean, and it carries language, country
 * and XML locale keys plus an index.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.util.Date;

public interface AttributeValue
{
    public Object getObject();

    public String getLanguageKey();

    public String getXMLLocaleID();

    public String getCountryKey();

    public abstract Money getMoneyValue();

    public abstract Quantity getQuantityValue();

    public String getName();

    public String getContextID();

    public boolean isLocalized();

    public int getType();

    public int getIntValue();

    public Integer getIntValueObj();

    public double getDoubleValue();

    public Double getDoubleValueObj();

    public String getStringValue();

    public String getTextValue();

    public Date getDateValue();
    
    /**
     * AttributeValueIndexComparator sorts values by this index.
     */
    public int getIdx();
    
    
    public Boolean getBooleanValue();
    
    
    public void setBooleanValue(Boolean aBooleanValue);
}
