/*
 * Pipelet that reads a Domain from the pipeline dictionary and stores that domain's account
 * transactions under "AccountTransactions". The AccountMgr is looked up once in init and reused by
 * every execute call. A missing domain aborts with an exception instead of taking an error exit.
 */
package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.AccountMgr;

public class GetAccountTransactionsByDomain extends Pipelet
{

    public static final String IO_DOMAIN_NAME = "Domain";
    public static final String IO_ACCOUNTTRANSACTIONS_NAME = "AccountTransactions";

    private AccountMgr accountMgr = null;

    /**
     * init must run before execute, which dereferences accountMgr without a null check.
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // A value of another type under "Domain" fails this cast with a ClassCastException.
        Domain domain = (Domain) dict.get(IO_DOMAIN_NAME);

        // validate mandatory input.
        if (domain == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_DOMAIN_NAME
                + "' not available in pipeline dictionary.");
        }

        // Whatever getTransactions returns, including null, is put as is, and the pipelet always
        // exits via Next.
        dict.put(IO_ACCOUNTTRANSACTIONS_NAME, this.accountMgr.getTransactions(domain));

        return PIPELET_NEXT;
    }
}
