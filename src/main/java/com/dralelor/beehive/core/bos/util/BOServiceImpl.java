package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.environment.ORMMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.rapi.common.ServiceImpl;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

/**
 * The implementation of the service interface.
 *
 */
public class BOServiceImpl
    extends ServiceImpl
    implements BOService
{

	/**
	 * Constructor
	 *
	 */
	public BOServiceImpl()
	{
	}

	/**
	* Begins a transaction.
	*/
	public void beginTransaction()
	{
    Transaction transaction = null;
		try
		{
			// If no transaction exists this call fails with a NullPointerException, which is
			// rethrown below as a SystemException.
			transaction = currentTransaction();
      transaction.begin();
		}
		catch (Exception exc)
		{
			Logger.log(LogScope.DEBUG, "core", this, 
        "core.Exception", exc);
			throw new SystemException("Facade begin transaction failed.", exc);
		}
	}
	
	/**
	 * Begins a transaction in default mode.
	 */
	public void beginDefaultModeTransaction()
	{
    Transaction transaction = null;
		// Unlike beginTransaction, a failure in currentTransaction is not wrapped and propagates
		// unchanged.
		transaction = currentTransaction();
		try
		{
      transaction.begin();
		}
		catch (Exception exc)
		{
			Logger.log(LogScope.DEBUG, "core", this, 
        "core.Exception", exc);
			throw new SystemException("Facade begin transaction failed.", exc);
		}
	}


	/**
	* Commits changes of current Transaction; return true when commit was successful.
	* Will only commit if a transaction exists.
	*/
	public boolean commitTransaction()
	{
		Transaction transaction = currentTransaction();
		try
		{
			// ensure a transaction exists to commit
			if (transaction != null)
		  {
		    // With no current transaction nothing is committed, but the method still returns true.
		    transaction.commit();
			}
		}
		catch (Exception exc)
		{
			Logger.log(LogScope.DEBUG, "core", this, 
        "core.Exception", exc);
			throw new SystemException("Facade commit failed.", exc);
		}
		// This is reached only when no exception occurs, so the result is always true; failures
		// are signalled only by SystemException.
		return true;
	}

	/**
	 * Aborts the transaction, to abort e.g. ReadOnly or long running transactions.
   * This method call has no effect if no transaction is active.
   */
	public void abortTransaction()
	{
		Transaction transaction = currentTransaction();
		try
		{
      // A transaction that is not active is left alone, so calling this twice or after a commit
      // has no effect.
      if ((transaction != null) && transaction.isActive()) 
      {
        transaction.rollback();
      }
		}
		catch (Exception exc)
		{
			Logger.log(LogScope.DEBUG, "core", this, 
        "core.Exception", exc);
			throw new SystemException("Facade rollback transaction failed.", exc);
		}
	}

	/**
	 * Stores the current changes to the underlying store. 
   * Really only useful for long running transactions.
   * This method call has no effect if no transaction exists.
	 */
	public void storeTransaction()
	{
		Transaction transaction = currentTransaction();
		try
		{
      if (transaction != null) 
      {
			  transaction.store();
      }
		}
		catch (Exception exc)
		{
			Logger.log(LogScope.DEBUG, "core", this, 
        "core.Exception", exc);
			throw new SystemException("Facade store transaction failed.", exc);
		}
	}

	/**
	 * Returns the current transaction context of the facade instance.
	 * 
	 * @return the current transaction.
	 */
	public Transaction currentTransaction()
	{
		// The ORM manager is looked up on every call rather than cached, so each call gets the
		// transaction current at that moment.
		ORMMgr mgr = (ORMMgr) NamingMgr.getInstance().lookupManager("ORMMgr");
		return mgr.getORMEngine().getTransactionManager().getCurrentTransaction();
	}
}
