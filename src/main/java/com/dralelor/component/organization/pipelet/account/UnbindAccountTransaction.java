/*
 * Detaches the transaction stored under "AccountTransaction" from accounts through
 * AccountMgr.unbind, using the manager that init looks up by name. When "Account" is present, only
 * that one pair is unbound. Otherwise execute walks the transaction's own accounts iterator and
 * unbinds each account it yields. A missing transaction throws before any unbinding.
 */
package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.util.Iterator;

/**
 * The Pipelet unbinds an AccountTransaction from Accounts. A valid AccountTransaction
 * is required. If an Account is passed, only that Account is unbound; otherwise the
 * transaction is unbound from all Accounts it is bound to.
 */

public class UnbindAccountTransaction extends Pipelet {

    public static final String IO_ACCOUNTTRANSACTION_NAME  = "AccountTransaction";

    public static final String IO_ACCOUNT_NAME  = "Account";

    private AccountMgr accountMgr = null;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        AccountTransaction accountTransaction = (AccountTransaction) dict.get(IO_ACCOUNTTRANSACTION_NAME);
        if (accountTransaction == null) {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ACCOUNTTRANSACTION_NAME + "' not available in pipeline dictionary.");
        }

        // A missing Account is not an error; null selects the unbind-all branch. For example, a
        // transaction bound to three accounts with no Account given leads to three unbind calls.
        Account account = (Account) dict.get(IO_ACCOUNT_NAME);
        // The given account is not checked against the transaction's bound accounts; unbind is
        // called on the pair directly.
        if(account != null){
            accountMgr.unbind(account, accountTransaction);
        }
        else {
            Iterator accounts = accountTransaction.createAccountsIterator();
            while(accounts.hasNext()) {
                // The loop reuses the account variable, which is not read again after the loop
                // ends.
                account = (Account)accounts.next();
                accountMgr.unbind(account, accountTransaction);
            }
        }
        return PIPELET_NEXT;
    }


}
