/*
 * Deletes the account stored in the pipeline dictionary under "Account" through the AccountMgr
 * that init looks up by name. If the configuration value "RemoveTransactions" reads "True" in any
 * letter case, execute first deletes every transaction the manager returns for that account. init
 * must run before execute, because execute relies on both the manager and the flag that init sets.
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
 * The Pipelet removes an existing account. Valid Account is required (DN: Account).
 * If the pipelet configuration parameter "RemoveTransactions" has the value "True"
 * then all account attached transactions are removed as well.
 */
public class RemoveAccount extends Pipelet {
    public static final String IO_ACCOUNT_NAME  = "Account";

    /**
     * Raw configuration text, read only to derive the flag below; it is null when the key is
     * absent, which leaves the flag false.
     */
    private String cfg_removeTransactions;

    private AccountMgr accountMgr               = null;
    private boolean removeAccountTransactions   = false;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        this.cfg_removeTransactions = (String) getConfiguration().get("RemoveTransactions");
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");

        // The case-insensitive compare means "TRUE" or "true" both enable removal; any other text,
        // such as "yes", leaves it disabled.
        if (this.cfg_removeTransactions != null && this.cfg_removeTransactions.equalsIgnoreCase("True")) this.removeAccountTransactions = true;
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        Account account = (Account) dict.get(IO_ACCOUNT_NAME);
        if (account == null) {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ACCOUNT_NAME + "' not available in pipeline dictionary.");
        }

        // Transactions are removed before the account, so if any transaction removal throws, the
        // account itself is never removed.
        if (this.removeAccountTransactions) {
            Iterator transactions = accountMgr.getTransactions(account);
            while (transactions.hasNext()) {
                AccountTransaction transaction = (AccountTransaction) transactions.next();
                accountMgr.removeTransaction(transaction);
            }
        }
        accountMgr.removeAccount(account);

        return PIPELET_NEXT;
    }
}
