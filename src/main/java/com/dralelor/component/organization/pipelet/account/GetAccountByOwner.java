package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;

/**
 * This pipelet returns an account for a given owner. If no account exists
 * for the given owner, the error exit is taken.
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
 * <code>Owner</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link PersistentObject}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The owner for which an account is required.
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
 * The account for the given context.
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
public class GetAccountByOwner extends Pipelet
{

    /**
     * The identifier for the IO parameter owner.
     */
    public static final String IO_OWNER_NAME = "Owner";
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
     * Executes the pipelet logic. Retrieves the account for a given owner.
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
        // Any PersistentObject can be the owner; another type fails with a ClassCastException.
        PersistentObject owner = (PersistentObject) dict.get(IO_OWNER_NAME);

        // validate mandatory input.
        if (owner == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_OWNER_NAME
                + "' not available in pipeline dictionary.");

        }
        // A missing account is not an exception; it takes the error exit and leaves Account unset.
        Account account = this.accountMgr.getAccountByContext(owner);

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
