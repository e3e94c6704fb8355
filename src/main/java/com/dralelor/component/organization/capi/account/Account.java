/*
 * Read-only view of an account: its type code, the ID of the object it belongs to, and the
 * transactions bound to it.
 */
package com.dralelor.component.organization.capi.account;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

import java.util.Iterator;

public interface Account extends ExtensibleObject {
	int getTypeCode();

	String getContextID();
	
	boolean isInTransactions(AccountTransaction anElement);

	int getTransactionsCount();

	Iterator createTransactionsIterator();

}
