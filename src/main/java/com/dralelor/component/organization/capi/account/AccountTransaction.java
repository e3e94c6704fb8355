/*
 * Transaction record carrying a type code, a Money amount, a timestamp and an order number, plus
 * read access to the accounts it is bound to.
 */
package com.dralelor.component.organization.capi.account;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.foundation.quantity.Money;

import java.util.Date;
import java.util.Iterator;

public interface AccountTransaction extends ExtensibleObject {
	int getTypeCode();
	
	Money getAmount();
	void setAmount(Money amount);
	
	Date getTimestamp();
	void setTimestamp(Date timestamp);
	
	String getOrderNo();
	void setOrderNo(String uuid);

	boolean isInAccounts(Account anElement);

	int getAccountsCount();

	Iterator createAccountsIterator();
}
