/*
 * Turns an iterator over account-transaction binding objects into an iterator over the accounts
 * those bindings reference. AccountTransactionPO.createAccountsIterator passes it a transaction's
 * bindings. Each account is resolved only when next is called, and both failed lookups and
 * bindings with no account end in NoSuchElementException.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.component.organization.capi.account.Account;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** This class provides Accounts iteration over a collection
 *  of AccountTransactionBindingPOs.
 */
public class AccountsIterator implements java.util.Iterator
{
	/** Iterator over the AccountTransactionBindingPOs.
	 */
	private Iterator accountTransactionBindingPOs;

	public AccountsIterator(Collection collection)
	{
		this.accountTransactionBindingPOs = collection.iterator();
	}

    /**
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		return accountTransactionBindingPOs.hasNext();
	}

    /**
	 * @see Iterator#next()
	 */
	public Object next()
		throws NoSuchElementException
	{
		AccountTransactionBindingPO atb = (AccountTransactionBindingPO)accountTransactionBindingPOs.next();
        Account account = null;
        try
        {
            account = atb.getAccountPO();
        }
        catch(SystemException re)
        {
			throw new NoSuchElementException("SystemException occured." + re.toString());
        }
        // A binding whose account cannot be found is not skipped. It raises NoSuchElementException
        // even though hasNext had returned true.
        if (account == null)
            throw new NoSuchElementException("Couldn't find account referenced by the AccountTransactionBindingPO.");
        return account;
	}

    /**
	 *  @see  Iterator#remove()
	 */
	public void remove()
		throws UnsupportedOperationException
	{
	    throw new UnsupportedOperationException();
	}
}
