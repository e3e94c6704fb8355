/*
 * Implements the account manager over ORM persistent objects and plain SQL. On each call,
 * accounts, transactions and the bindings between them are created, fetched and removed through
 * factories looked up from NamingMgr. bind and unbind create or delete a binding keyed by the
 * account and transaction UUIDs. Listing transactions by time builds a search-query graph for
 * SQLSearchMgr, while balances run grouped SUM queries through JDBCQueryMgr and collect one Money
 * per currency. Failures to create or remove are swallowed and show up only as a null return or as
 * no effect.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.Expression;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryObjectValueCondition;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.util.Iterators;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountMgrImpl extends ManagerImpl implements AccountMgr {
	private AccountMgrImpl()
	{}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static AccountMgrImpl getInstance()
	{
		if (singleton == null) singleton = new AccountMgrImpl();
		return singleton;
	}
	
	/**
	 * If the context already has an account, that account is returned and typeCode is ignored, so
	 * repeated calls with one context yield one account. Otherwise a new account is created in the
	 * context's domain.
	 */
	public Account createAccount(PersistentObject context, int typeCode)
	{
		Account account = getAccountByContext(context);
		if (account != null) return account;
		
		AccountPOFactory factory = (AccountPOFactory)NamingMgr.getInstance().lookupFactory(AccountPO.class);
		AccountPO bean = null;
		try
		{
			bean = factory.create(context.getDomain());
			bean.setTypeCode(typeCode);
			// Storing the context's UUID is what lets getAccountByContextID find this account
			// later.
			bean.setContextID(context.getUUID());
		}
		catch (CreateException ex)
		{
			// A creation failure reaches the caller only as a null return; the exception is
			// dropped.
			return null;
		}
		
		return bean;
	}

	public void removeAccount(Account account)
	{
		// The cast requires an AccountPO. A RemoveException is swallowed, so the caller gets no
		// signal that removal failed.
		try
		{
			((AccountPO)account).remove();
		}
		catch (RemoveException ex)
		{
			return;
		}
	}

	public Account getAccountByUUID(String uuid)
	{
		AccountPOFactory factory = (AccountPOFactory)NamingMgr.getInstance().lookupFactory(AccountPO.class);
		return factory.getObjectByPrimaryKey(uuid);
	}	

	public Account getAccountByContext(PersistentObject context)
	{
		// A null context yields null without any lookup.
		return (context == null) ? null : getAccountByContextID(context.getUUID());
	}	

	public Account getAccountByContextID(String contextID)
	{
		AccountPOFactory factory = (AccountPOFactory)NamingMgr.getInstance().lookupFactory(AccountPO.class);
		Collection<AccountPO> result = factory.getObjectsByContextID(contextID);
		// No match gives null. If several accounts share the contextID, the first one the
		// collection returns is used.
		return result.isEmpty() ? null : result.iterator().next();
	}	

	public Iterator getAccounts(Domain domain)
	{
		AccountPOFactory factory = (AccountPOFactory)NamingMgr.getInstance().lookupFactory(AccountPO.class);
		Collection result = factory.getObjectsByDomainID(domain.getUUID()); 
		return result.iterator();
	}	

	public Iterator getAccounts(Domain domain, int typeCode)
	{
		AccountPOFactory factory = (AccountPOFactory)NamingMgr.getInstance().lookupFactory(AccountPO.class);
		
		// The type code is written into the SQL text as a quoted literal, while the domain UUID is
		// bound as the only parameter. For example, typeCode 3 gives DomainID=? and TypeCode='3'.
		String condition = "DomainID=? and TypeCode='" + typeCode + "'";
		String params[] = {domain.getUUID()};
		
		return factory.getObjectsBySQLWhere(condition, params).iterator(); 
	}	

	public AccountTransaction createTransaction(Domain domain, int typeCode)
	{
		AccountTransactionPOFactory factory = (AccountTransactionPOFactory)NamingMgr.getInstance().lookupFactory(AccountTransactionPO.class);
		AccountTransactionPO bean = null;
		try
		{
			bean = factory.create(domain);
			bean.setTypeCode(typeCode);
			// New transactions are stamped with the current time, and the time-range queries and
			// balance filters compare against this value.
			bean.setTimestamp(new Date());
		}
		catch (CreateException ex)
		{
			return null;
		}
		
		return bean;
	}

	public void removeTransaction(AccountTransaction transaction)
	{
		try
		{
			((AccountTransactionPO)transaction).remove();
		}
		catch (RemoveException ex)
		{
			return;
		}
	}

	public AccountTransaction getTransaction(String uuid)
	{
		AccountTransactionPOFactory factory = (AccountTransactionPOFactory)NamingMgr.getInstance().lookupFactory(AccountTransactionPO.class);
		return factory.getObjectByPrimaryKey(uuid);
	}	

	public Iterator getTransactions(Account account)
	{
		return account.createTransactionsIterator();
	}	

	public Iterator getTransactions(Domain domain)
	{
		AccountTransactionPOFactory factory = (AccountTransactionPOFactory)NamingMgr.getInstance().lookupFactory(AccountTransactionPO.class);
		return factory.getObjectsByDomainID(domain.getUUID()).iterator();
	}	

	/**
	 * Builds a two-node query graph. The account node is filtered by UUID, the transaction node by
	 * the two TIMESTAMP conditions built from fromTimestamp and toTimestamp. A contains relation
	 * joins them, and the transaction node is set as the start object.
	 */
	public Iterator getTransactions(Account account, Date fromTimestamp, Date toTimestamp)
	{
		// A null account returns an empty iterator before any lookup is done.
		if (account == null) return Iterators.createEmptyIterator();
		
		SQLSearchMgr sqlSearchMgr = (SQLSearchMgr) NamingMgr.getInstance().lookupManager(
		        "SQLSearchMgr");
		try
		{
			// The locale comes from Request.getCurrent(), so this method depends on a current
			// request being available.
			QueryTask qt = new QueryTask(Request.getCurrent().getLocale().getLocaleID());

			QueryObject accountQO = qt.createQueryObject("account");
			QueryObject transactionQO = qt.createQueryObject("transaction");

			Expression accountUUIDExp = new QueryObjectValueCondition("UUID",
			        1, 1,
			        account.getUUID());

			Expression startTimeExp = new QueryObjectValueCondition("TIMESTAMP",
			        1, 6, fromTimestamp);

			Expression endTimeExp = new QueryObjectValueCondition("TIMESTAMP",
			        1, 5, toTimestamp);

			Expression timeExp = Expression.AND(startTimeExp, endTimeExp);
			
			accountQO.setExpression(accountUUIDExp);
			transactionQO.setExpression(timeExp);
			
			qt.createQueryRelation("contains", accountQO, transactionQO);
			qt.setStartObject(transactionQO);
			
			return sqlSearchMgr.executeQuery(qt);
		}
		catch (QueryFormatException qfe)
		{
			// Both query exception types are rethrown as SystemException, keeping only the
			// message.
			throw new SystemException(qfe.getMessage());
		}
		catch (QueryException qe)
		{
			throw new SystemException(qe.getMessage());
		}
	}	

	/**
	 * Uses the same graph but with two account nodes, each joined to the one transaction node, so
	 * matches must be bound to both accounts within the time range.
	 */
	public Iterator getTransactions(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp)
	{
		// If either account is null, an empty iterator is returned.
		if (accountA == null || accountB == null) return Iterators.createEmptyIterator();

		SQLSearchMgr sqlSearchMgr = (SQLSearchMgr) NamingMgr.getInstance().lookupManager(
                "SQLSearchMgr");
		try
		{
			QueryTask qt = new QueryTask(Request.getCurrent().getLocale().getLocaleID());

			QueryObject accountQO1 = qt.createQueryObject("account");
			QueryObject accountQO2 = qt.createQueryObject("account");
			QueryObject transactionQO = qt.createQueryObject("transaction");

			Expression accountUUIDExp1 = new QueryObjectValueCondition("UUID",
                    1, 1,
                    accountA.getUUID());

			Expression accountUUIDExp2 = new QueryObjectValueCondition("UUID",
                    1, 1,
                    accountB.getUUID());

			Expression startTimeExp = new QueryObjectValueCondition("TIMESTAMP",
                    1, 6, fromTimestamp);

			Expression endTimeExp = new QueryObjectValueCondition("TIMESTAMP",
                    1, 5, toTimestamp);

			Expression timeExp = Expression.AND(startTimeExp, endTimeExp);

			accountQO1.setExpression(accountUUIDExp1);
			accountQO2.setExpression(accountUUIDExp2);
			transactionQO.setExpression(timeExp);

			qt.createQueryRelation("contains", accountQO1, transactionQO);
			qt.createQueryRelation("contains", accountQO2, transactionQO);
			qt.setStartObject(transactionQO);
			
			return sqlSearchMgr.executeQuery(qt);
		}
		catch (QueryFormatException qfe)
		{
			throw new SystemException(qfe.getMessage());
		}
		catch (QueryException qe)
		{
			throw new SystemException(qe.getMessage());
		}
	}	

	/**
	 * Collapses the per-currency map to one Money through getValue.
	 */
	public Money getBalance(Account account)
	{
		return getValue(getBalances(account));
	}	

	public Map getBalances(Account account)
	{
		// A null account gets an empty map, which getValue turns into Money.NOT_AVAILABLE.
		if (account == null) return new HashMap();

		// Sums amountvalue over every transaction bound to the account, grouped by amountcode. An
		// account with both USD and EUR transactions therefore yields two rows and two map
		// entries.
		return executeSumQuery("select sum(t.amountvalue) as balance,t.amountcode as currency from accounttransaction t,accounttransactionbinding b where   b.accountid = ? and   b.transactionid = t.uuid group by t.amountcode", new Object[]{account.getUUID()});
	}	

	public Money getBalance(Account account, Date fromTimestamp)
	{
		// The upper bound defaults to the current time, taken at the moment of the call.
		return getBalance(account, fromTimestamp, new Date());
	}	

	public Map getBalances(Account account, Date fromTimestamp)
	{
		return getBalances(account, fromTimestamp, new Date());
	}	

	public Money getBalance(Account account, Date fromTimestamp, Date toTimestamp)
	{
		return getValue(getBalances(account, fromTimestamp, toTimestamp));
	}	

	public Map getBalances(Account account, Date fromTimestamp, Date toTimestamp)
	{
		if (account == null) return new HashMap();

		// SQL BETWEEN includes both ends, so transactions stamped exactly at fromTimestamp or
		// toTimestamp are counted.
		return executeSumQuery("select sum(t.amountvalue) as balance,t.amountcode as currency from accounttransaction t,accounttransactionbinding b where   b.accountid = ? and   b.transactionid = t.uuid and   t.timestamp between ? and ? group by t.amountcode", new Object[]{account.getUUID(), fromTimestamp, toTimestamp});
	}	

	public Money getBalance(Account accountA, Account accountB)
	{
		return (getValue(getBalances(accountA, accountB)));
	}	

	public Map getBalances(Account accountA, Account accountB)
	{
		if (accountA == null || accountB == null) return new HashMap();

		// Joining the binding table twice keeps only transactions bound to both accounts. If
		// accountA and accountB are the same account, both joins hit the same binding row, because
		// the pair is the key, and the result equals that account's plain balance.
		return executeSumQuery("select sum(t.amountvalue) as balance,t.amountcode as currency from accounttransaction t,accounttransactionbinding b1,accounttransactionbinding b2 where   b1.accountid = ? and   b2.accountid = ? and   b1.transactionid = t.uuid and   b2.transactionid = t.uuid group by t.amountcode", new Object[]{accountA.getUUID(), accountB.getUUID()});
	}	

	public Money getBalance(Account accountA, Account accountB, Date fromTimestamp)
	{
		return getBalance(accountA, accountB, fromTimestamp, new Date());
	}	

	public Map getBalances(Account accountA, Account accountB, Date fromTimestamp)
	{
		return getBalances(accountA, accountB, fromTimestamp, new Date());
	}	

	public Money getBalance(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp)
	{
		return getValue(getBalances(accountA, accountB, fromTimestamp, toTimestamp));
	}	

	public Map getBalances(Account accountA, Account accountB, Date fromTimestamp, Date toTimestamp)
	{
		if (accountA == null || accountB == null) return new HashMap();

		// Same double join as the two-account form, further limited to the inclusive time range.
		return executeSumQuery("select sum(t.amountvalue) as balance,t.amountcode as currency from accounttransaction t,accounttransactionbinding b1,accounttransactionbinding b2 where   b1.accountid = ? and   b2.accountid = ? and   b1.transactionid = t.uuid and   b2.transactionid = t.uuid and   t.timestamp between ? and ? group by t.amountcode", new Object[]{accountA.getUUID(), accountB.getUUID(), fromTimestamp, toTimestamp});
	}	

	/**
	 * Does nothing if a binding for the pair already exists, so calling it twice is harmless.
	 * Creation errors are ignored, and the casts require the ORM implementations.
	 */
	public void bind(Account account, AccountTransaction transaction)
	{
		AccountTransactionBindingPOFactory factory = (AccountTransactionBindingPOFactory)NamingMgr.getInstance().lookupFactory(AccountTransactionBindingPO.class);
		AccountTransactionBindingPO bean = null;
		
		// The lookup key is the account UUID followed by the transaction UUID, the same order the
		// binding factory uses.
		bean = factory.getObjectByPrimaryKey(new AccountTransactionBindingPOKey(account.getUUID(), transaction.getUUID()));
		if (bean != null) return;

		try
		{
			bean = factory.create((AccountPO)account, (AccountTransactionPO)transaction);
		}
		catch (CreateException ex)
		{}
	}

	public void unbind(Account account, AccountTransaction transaction)
	{
		AccountTransactionBindingPOFactory factory = (AccountTransactionBindingPOFactory)NamingMgr.getInstance().lookupFactory(AccountTransactionBindingPO.class);
		AccountTransactionBindingPO bean = null;
		
		bean = factory.getObjectByPrimaryKey(new AccountTransactionBindingPOKey(account.getUUID(), transaction.getUUID()));
		// Without an existing binding there is nothing to remove.
		if (bean == null) return;

		try
		{
			bean.remove();
		}
		catch (RemoveException ex)
		{
			return;
		}
	}

	/**
	 * Runs the SQL with bound parameters and fills a map from currency to Money. Rows whose sum or
	 * currency is null are skipped. A QueryException is logged rather than thrown, and the map is
	 * returned as filled up to that point.
	 */
	private Map executeSumQuery(String sql, Object[] params)
	{
		HashMap r = new HashMap();
		
		try
		{
			JDBCQueryMgr jdbcMgr = (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
			Iterator<JDBCRow> result = jdbcMgr.executePrefetchedQuery(sql, params).iterator(); 
			while (result.hasNext())
			{
				JDBCRow row = result.next();
				
				// The casts expect the SUM column as BigDecimal and the currency column as String.
				BigDecimal balance = (BigDecimal)row.getObject("balance");
				String currency = (String)row.getObject("currency");
				
				// GROUP BY amountcode gives one row per currency, so each key is put once.
				if (balance != null && currency != null)
					r.put(currency, new Money(currency, balance));
			}
		}
		catch (QueryException ex)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
		}
		
		return r;
	}
	
	/**
	 * An empty map gives Money.NOT_AVAILABLE. Otherwise the first value in the HashMap's iteration
	 * order is returned, which with several currencies is not tied to any particular code.
	 */
	private Money getValue(Map map)
	{
		if (map.isEmpty()) return Money.NOT_AVAILABLE;
		return (Money)map.values().iterator().next();
	}
	
	/**
	 * Holds the lazily created instance returned by getInstance.
	 */
	private static AccountMgrImpl singleton;
}
