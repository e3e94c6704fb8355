package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;

import java.util.Date;
import java.util.Iterator;

/**
 * This pipelet returns the account transactions for a given account, optionally restricted
 * to a date range.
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
 * </p> <p>
 * Dictionary parameter:<br>
 * None.
 * </p> Input:<br>
 * <table border="1" width="100%" cellspacing="0" cellpadding="2">
 * <thead>
 * <tr>
 * <th class="TableHeader">Parameter Name / Key</th>
 * <th class="TableHeader">Type</th>
 * <th class="TableHeader">Default Value</th>
 * <th class="TableHeader">Description</th>
 * </tr>
 * </thead> <tbody>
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
 * The account for which transactions should be retrieved.
 * </td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">Optional</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>FromDate</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * Date
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The from date from which account transactions should be queried. Only used together with
 * <code>ToDate</code>.
 * </td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>ToDate</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * Date
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The to date until which account transactions should be queried. Only used together with
 * <code>FromDate</code>.
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 * <p>
 * Output:<br>
 * <table border="1" width="100%" cellspacing="0" cellpadding="2">
 * <thead>
 * <tr>
 * <th class="TableHeader">Parameter Name / Key</th>
 * <th class="TableHeader">Type</th>
 * <th class="TableHeader">Default Value</th>
 * <th class="TableHeader">Description</th>
 * </tr>
 * </thead> <tbody>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>AccountTransactions</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * Iterator of {@link AccountTransaction}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * All account transactions matching the given parameters.
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 * <p>
 * Returns one of: <br>
 * <listing>Error PIPELET_ERROR on error<br>
 * Next PIPELET_NEXT on success<br>
 * </listing>
 */
@SuppressWarnings("unused")
public class GetAccountTransactions extends Pipelet
{

    /**
     * The identifier for the IO parameter account.
     */
    public static final String IO_ACCOUNT_NAME = "Account";

    /**
     * The identifier for the IO parameter from date.
     */
    public static final String IO_FROMDATE_NAME = "FromDate";

    /**
     * The identifier for the IO parameter to date.
     */
    public static final String IO_TODATE_NAME = "ToDate";

    /**
     * The identifier for the IO parameter account transactions.
     */
    public static final String IO_ACCOUNTTRANSACTIONS_NAME = "AccountTransactions";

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
     * Executes the pipelet logic. Retrieves the account transactions for a given account.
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
        // validate mandatory input.
        Account account = (Account) dict.get(IO_ACCOUNT_NAME);
        if (account == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ACCOUNT_NAME
                + "' not available in pipeline dictionary.");

        }

        // Dates are read only after the account is validated; a non-Date value fails the cast.
        Date fromDate = (Date) dict.get(IO_FROMDATE_NAME);
        Date toDate = (Date) dict.get(IO_TODATE_NAME);

        Iterator transactions = null;

        // If only one date is given it is ignored and all transactions are returned; there is no
        // error exit for that case.
        if (fromDate != null && toDate != null)
        {
            transactions = this.accountMgr.getTransactions(account, fromDate, toDate);
        }
        else
        {
            transactions = this.accountMgr.getTransactions(account);
        }

        // The iterator is stored as returned, so a later pipelet that consumes it leaves nothing
        // for the next reader.
        dict.put(IO_ACCOUNTTRANSACTIONS_NAME, transactions);

        // This pipelet has no error exit; an empty result still continues through Next.
        return PIPELET_NEXT;
    }
}
