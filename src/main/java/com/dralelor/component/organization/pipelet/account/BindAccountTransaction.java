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

/**
 * This pipelet binds an account transaction to an account.
 * <p>
 * Pre-conditions:
 * <ul>
 * <li>None.</li>
 * </ul>
 * </p>
 * <p>
 * Post-conditions:
 * <ul>
 * <li>None.</li>
 * </ul>
 * </p>
 * <p>
 * Dictionary parameter:<br>
 * None.
 * </p>
 * <p>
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
 * <code>Account</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Account}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The account to which the transaction should be bound.
 * </td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>AccountTransaction</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link AccountTransaction}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The transaction to be bound.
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
 * </p>
 * <p>
 * Output:<br>
 * Returns Next (success) on successfully binding the transaction.
 * </p>
 */
@SuppressWarnings("unused")
public class BindAccountTransaction extends Pipelet
{

    /**
     * The identifier for the IO parameter account transaction.
     */
    public static final String IO_ACCOUNTTRANSACTION_NAME = "AccountTransaction";

    /**
     * The identifier for the IO parameter account.
     */
    public static final String IO_ACCOUNT_NAME = "Account";

    /**
     * Set once in init and shared by every execution of this pipelet instance.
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
        // If the lookup fails, init throws and execute is never reached, so accountMgr is always
        // set when execute runs.
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    /**
     * Executes the pipelet logic. Binds an account transaction to an account.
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
        // The transaction is checked before the account, so when both are missing the error names
        // AccountTransaction.
        AccountTransaction accountTransaction =
            (AccountTransaction) dict.get(IO_ACCOUNTTRANSACTION_NAME);
        // A missing input throws instead of returning PIPELET_ERROR, which aborts the pipeline.
        if (accountTransaction == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '"
                + IO_ACCOUNTTRANSACTION_NAME + "' not available in pipeline dictionary.");
        }

        // A value of the wrong type fails here with a ClassCastException, not with the
        // mandatory-parameter message.
        Account account = (Account) dict.get(IO_ACCOUNT_NAME);
        if (account == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ACCOUNT_NAME
                + "' not available in pipeline dictionary.");
        }

        // Book transaction on account.
        this.accountMgr.bind(account, accountTransaction);

        // This pipelet has no error exit; every failure surfaces as an exception.
        return PIPELET_NEXT;
    }
}
