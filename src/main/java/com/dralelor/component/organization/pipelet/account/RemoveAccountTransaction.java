/*
 * Deletes the transaction stored under "AccountTransaction" through the AccountMgr that init looks
 * up by name. A missing entry stops the pipeline with a PipeletExecutionException before the
 * manager is called.
 */
package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.AccountMgr;
import com.dralelor.component.organization.capi.account.AccountTransaction;

/**
 * The Pipelet removes an existing account transaction from the repository.
 */
public class RemoveAccountTransaction extends Pipelet {
    public static final String IO_ACCOUNTTRANSACTION_NAME  = "AccountTransaction";

    /**
     * Set once in init and shared by every execute call on this instance, so execute depends on
     * init having run first.
     */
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

        // Only the transaction is passed; this pipelet does not touch any account itself.
        accountMgr.removeTransaction(accountTransaction);
        return PIPELET_NEXT;
    }
}
