/*
 * Creates a binding between an existing account and transaction, using their UUIDs as the
 * composite key and setting both to-one relations before postCreate runs.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.Factory;

public class AccountTransactionBindingPOFactory extends Factory<AccountTransactionBindingPO, AccountTransactionBindingPOKey> {
	public AccountTransactionBindingPO create(AccountPO account, AccountTransactionPO transaction) {
		String accountID = account.getUUID();
		String transactionID = transaction.getUUID();
		AccountTransactionBindingPOKey key = new AccountTransactionBindingPOKey(accountID, transactionID);
		AccountTransactionBindingPO instance = (AccountTransactionBindingPO)getEngine().getPersistenceManager().createObject(key, this.getClassDescription());
		// Both relations are set before postCreate because both are declared required.
		AccountTransactionBindingPO.accountPO.set(instance, account);
		AccountTransactionBindingPO.accountTransactionPO.set(instance, transaction);
		instance.postCreate();
		return instance;
	}
}
