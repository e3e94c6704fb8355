package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;

/**
 * This pipelet returns an account based on its UUID.
 * <p>
 * Pre-conditions:
 * <ul>
 * <li>None.</li>
 * </ul>
 * </p> <p>
 * Post-conditions:
 * <ul>
 * <li>None.</li>
 * </ul>
 * </p>
 * <p>
 * Dictionary parameter:<br>
 * None.
 * </p> <p>
 * Input:<br>
 * <table border="1" width="100%" cellspacing="0" cellpadding="2">
 * <thead>
 * <tr>
 * <th class="TableHeader">Parameter Name / Key</th>
 * <th class="TableHeader">Type</th>
 * <th class="TableHeader">Default Value</th>
 * <th class="TableHeader">Description</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr class="TableSubHeader">
 * <td colspan="4">Required</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>AccountUUID</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * String
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The UUID of the required account.
 * </td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">Optional</td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">None.</td>
 * </tr>
 * </tbody>
 * </table>
 * </p> <p>
 * Output:<br>
 * <table border="1" width="100%" cellspacing="0" cellpadding="2">
 * <thead>
 * <tr>
 * <th class="TableHeader">Parameter Name / Key</th>
 * <th class="TableHeader">Type</th>
 * <th class="TableHeader">Default Value</th>
 * <th class="TableHeader">Description</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>Account</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Account}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The account with the given UUID.
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p> <p>
 * Returns one of:<br>
 * <ul>
 * <li>Error PIPELET_ERROR on error</li>
 * <li>Next PIPELET_NEXT on success</li>
 * </ul>
 * </p>
 */
@SuppressWarnings("unused")
public class GetAccountByUUID extends Pipelet
{

    /**
     * The identifier for the IO parameter accountUUID.
     */
    public static final String IO_ACCOUNTUUID_NAME = "AccountUUID";
    /**
     * The identifier for the IO parameter account.
     */
    public static final String IO_ACCOUNT_NAME = "Account";

    /**
     * Set in init and shared by all executions of this pipelet instance.
     */
    private AccountMgr accountMgr = null;

    /**
     * Called by the pipeline manager once for each pipelet instance. Initialization of this
     * pipelet consists of retrieving required manager instances.
     *
     * @throws SystemException
     *             Thrown if an error occurred which prevented the successful initialization of the
     *             pipelet. Depending on the pipeline specification and the pipelet itself, this may
     *             result in the pipeline processing being aborted. When this exception is thrown,
     *             this pipelet will never be executed.
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        // If the lookup fails, init throws and execute does not run.
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    /**
     * Executes the pipelet logic. Retrieves an account for a given UUID.
     *
     * @param dict the pipeline dictionary.
     *
     * @return a pipelet execution result symbol.
     *
     * @throws PipeletExecutionException
     *             This exception may be thrown by the pipelet to indicate that the pipeline
     *             processing should be aborted. The following conditions may cause the exception to
     *             be thrown:
     *             <ul>
     *             <li>Mandatory input parameters not present.</li>
     *             <li>Invalid value for mandatory input parameter.</li>
     *             <li>Invalid value for optional input parameter, if provided.</li>
     *             <li>Invalid environment that prohibits pipelet execution.</li>
     *             <li>Unrecoverable error during pipelet execution such as a database failure, for
     *             example.</li>
     *             </ul>
     *             Another condition in which this exception may be thrown is when it is deemed
     *             necessary to rollback the transaction, see
     *             {@link Pipeline#getRollbackOnErrReturn()}.
     * @throws SystemException
     *             Thrown if an error occurred which prevented the successful execution of the
     *             pipelet. Depending on the pipeline specification and the pipelet itself, this may
     *             result in the pipeline processing being aborted. Whenever possible, throwing
     *             {@link PipeletExecutionException} should be preferred, as it provides more
     *             specific information.
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {

        // Only null is rejected; an empty or unknown UUID is passed on to the manager, and if it
        // finds nothing the error exit is taken.
        String accountUUID = (String) dict.get(IO_ACCOUNTUUID_NAME);

        // validate mandatory input.
        if (accountUUID == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '"
                + IO_ACCOUNTUUID_NAME + "' not available in pipeline dictionary.");

        }
        // A null result takes the error exit and leaves Account out of the dictionary.
        Account account = this.accountMgr.getAccountByUUID(accountUUID);

        if (account != null)
        {
            dict.put(IO_ACCOUNT_NAME, account);
        }
        else
        {
            return PIPELET_ERROR;
        }

        return PIPELET_NEXT;
    }
}
