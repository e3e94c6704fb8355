/*
 * Package-private write side of AttributeValue, with setters that match its typed getters such as
 * getIntValue and getMoneyValue, plus the type code and a localized flag, usable only inside this
 * package.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.util.Date;

interface InternalAttributeValue extends AttributeValue {

	void setMoneyValue(Money aValue);

	void setQuantityValue(Quantity aValue);

	void setLocalized(boolean aLocalized);

	void setType(int aType);

	void setIntValue(Integer aValue);

	void setDoubleValue(Double aValue);

	void setStringValue(String aValue);

	void setTextValue(String aValue);

	void setDateValue(Date aValue);

}
