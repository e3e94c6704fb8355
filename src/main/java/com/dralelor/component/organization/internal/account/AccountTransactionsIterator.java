/*
 * Turns an iterator over account-transaction binding objects into an iterator over the
 * transactions those bindings reference. Each transaction is resolved only when next is called. A
 * failed lookup and a missing transaction both surface as NoSuchElementException, and remove is
 * not supported.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** This class provides AccountTransaction iteration over a collection
 *  of AccountTransactionBindingPOs.
 */
public class AccountTransactionsIterator implements java.util.Iterator
{
	private Iterator accountTransactionBindingPOs;

	public AccountTransactionsIterator(Collection collection)
	{
		// The iterator is taken once, here. The collection must hold only
		// AccountTransactionBindingPO elements, or next fails with ClassCastException.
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
        AccountTransaction accountTransaction = null;
        try
        {
            accountTransaction = atb.getAccountTransactionPO();
        }
        catch(SystemException re)
        {
			// Converts the checked SystemException so next keeps the Iterator signature, and
			// appends the cause's text to the message.
			throw new NoSuchElementException("SystemException occured." + re.toString());
        }
        if (accountTransaction == null)
            throw new NoSuchElementException("Couldn't find account transaction referenced by the AccountTransactionPO.");
        return accountTransaction;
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
