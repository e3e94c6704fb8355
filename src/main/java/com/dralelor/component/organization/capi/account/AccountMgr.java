/*
 * Service contract for creating, finding and removing accounts and transactions, linking them
 * through bind and unbind, and summing transaction amounts into balances. Accounts are keyed to a
 * persistent context object and transactions to a domain, and a transaction only counts for an
 * account once it is bound. Balance queries come in single-account and two-account forms, each
 * with an optional time range; getBalances returns per-currency totals, while getBalance yields a
 * single Money.
 */
package com.dralelor.component.organization.capi.account;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.foundation.quantity.Money;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public interface AccountMgr extends Manager {
	String REGISTRY_NAME = "AccountMgr";

	Account createAccount(PersistentObject context, int typeCode);
	void removeAccount(Account account);
	
	Account getAccountByUUID(String uuid);
	Account getAccountByContext(PersistentObject context);
	Account getAccountByContextID(String contextID);
	Iterator getAccounts(Domain domain);
	Iterator getAccounts(Domain domain, int typeCode);

	
	AccountTransaction createTransaction(Domain domain, int typecode);
	void removeTransaction(AccountTransaction transaction);
	
	AccountTransaction getTransaction(String uuid);
	Iterator getTransactions(Domain domain);
	Iterator getTransactions(Account account);
	Iterator getTransactions(Account account, Date fromTimestamp, Date toTimestamp);
	/**
	 * The two-account forms match only transactions that are bound to both accounts.
	 */
	Iterator getTransactions(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp);

	Money getBalance(Account account);
	Money getBalance(Account account, Date fromTimestamp);
	Money getBalance(Account account, Date fromTimestamp, Date toTimestamp);
	Money getBalance(Account accountA, Account accountB);
	Money getBalance(Account accountA, Account accountB, Date fromTimestamp);
	Money getBalance(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp);

	void bind(Account account, AccountTransaction transaction);
	void unbind(Account account, AccountTransaction transaction);

	/**
	 * Maps a currency code to a Money total, with one entry for each currency found.
	 */
	Map getBalances(Account account);
	Map getBalances(Account account, Date fromTimestamp);
	Map getBalances(Account account, Date fromTimestamp, Date toTimestamp);
	Map getBalances(Account accountA, Account accountB);
	Map getBalances(Account accountA, Account accountB, Date fromTimestamp);
	Map getBalances(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp);
}
