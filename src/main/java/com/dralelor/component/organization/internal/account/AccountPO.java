/*
 * ORM-mapped account whose contextID and typeCode are stored attribute columns. Its transactions
 * are reached through a to-many relation to binding rows whose accountID matches this account's
 * UUID. Membership checks, counts and iteration over transactions all derive from that binding
 * collection rather than from a separate list, so they change as soon as bindings are added or
 * removed.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.util.Collection;
import java.util.Iterator;

@ORMClass(factoryClass = AccountPOFactory.class)
public class AccountPO extends ExtensibleObjectPO implements Account {
	/**
	 * Scans every bound transaction in turn and compares each with isIdenticalWith, returning true
	 * at the first match. With no bindings, it returns false without touching anElement.
	 */
	public boolean isInTransactions(AccountTransaction anElement) throws SystemException {
		Iterator transactions = createTransactionsIterator();
		
		while (transactions.hasNext()) {
			AccountTransaction at = (AccountTransaction)transactions.next();
			if (anElement.isIdenticalWith(at)) return true;
		}
		return false;
	}

	public int getTransactionsCount() throws SystemException {
		return getAccountTransactionBindingPOs().size();
	}

	public Iterator createTransactionsIterator() throws SystemException {
		return new AccountTransactionsIterator(getAccountTransactionBindingPOs());
	}

	public String getContextID() {
		return contextID.get(this);
	}

	public void setContextID(String aValue) {
		contextID.set(this, aValue);
	}

	/**
	 * Returns a primitive through safeGet, while getTypeCodeObj exposes the Integer from get.
	 */
	public int getTypeCode() { return typeCode.safeGet(this); }

	public void setTypeCode(Integer aValue) {
		typeCode.set(this, aValue);
	}

	public Integer getTypeCodeObj() {
		return typeCode.get(this);
	}
	
	public Collection<AccountTransactionBindingPO> getAccountTransactionBindingPOs()
	{
		return accountTransactionBindingPOs.get(this);
	}

	/**
	 * Holds the UUID of the context object, set by the manager when the account is created.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)")
	public static AttributeAccessor<String> contextID;
	public static AttributeAccessor<Integer> typeCode;

	/**
	 * Inverse of AccountTransactionBindingPO.accountPO; it joins this account's UUID to the
	 * binding's accountID.
	 */
	@ORMRelation(inverse = "accountPO",
		foreignKey = @ORMForeignKey(source="UUID",target="accountID"))
	public static ToManyRelationAccessor<AccountTransactionBindingPO> accountTransactionBindingPOs;
}
