package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.AccountMgr;

/**
 * The Pipelet gets all existing accounts. Valid Domain is required (DN: Domain).
 * For each account retrieved the pipelet instantiates the account reference
 * object and places them whole set of references to the Account objects into
 * output parameter  (DN: Accounts).
 */
public class GetAccounts extends Pipelet {

    public static final String IO_DOMAIN_NAME       = "Domain";
    public static final String IO_ACCOUNTS_NAME     = "Accounts";

    private AccountMgr accountMgr   = null;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        // The manager is resolved once per pipelet instance and reused by every execute call.
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        Domain domain = (Domain) dict.get(IO_DOMAIN_NAME);
        // A missing Domain stops the pipeline with an exception instead of yielding an empty
        // result.
        if (domain == null) {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_DOMAIN_NAME + "' not available in pipeline dictionary.");
        }

        // The result of getAccounts is stored under "Accounts" as returned, without copying or
        // filtering.
        dict.put(IO_ACCOUNTS_NAME, accountMgr.getAccounts(domain));
        return PIPELET_NEXT;
    }
}
