package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountMgr;

import java.util.Date;
import java.util.Map;

/**
 * Pipelet takes an {@link Account} as input and returns its balance, optionally
 * restricted to transactions between the given start and end date.
 *
 *
 * <p>
 * Parameters in the pipeline dictionary:<br>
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
 * The account for which the balance should be returned.
 * </td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">Optional</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>TransactionsFrom</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Date}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The start date from which transactions should be included.<br>
 * If none, transactions will be included from the start of the account.<br>
 * </td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>TransactionsTo</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Date}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The end date until which transactions should be included. Only used together with
 * <code>TransactionsFrom</code>.
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 *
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
 * </thead>
 * <tbody>
 * <tr class="TableSubHeader">
 * <td colspan="4">Required</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>AccountBalance</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Money}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The first balance for the given period or <code>Money.NOT_AVAILABLE</code> if no balances exist.
 * </td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">Optional</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>AccountBalances</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * A map of {@link Money} values
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * All balances for the given period.
 * </td>
 * </tr>
 * </tbody>
 * </table>
 * </p>
 *
 * <p>
 * Returns one of: <br>
 * <ul>
 * <li>Error PIPELET_ERROR on error</li>
 * <li>Next PIPELET_NEXT on success</li>
 * </ul>
 * </p>
 */
@SuppressWarnings("unused")
public class GetAccountBalance extends Pipelet
{
    /**
     * The identifier for the DN parameter account.
     */
    public static final String DN_ACCOUNT = "Account";

    /**
     * The identifier for the DN parameter transactionsFrom.
     */
    public static final String DN_TRANSACTIONS_FROM = "TransactionsFrom";
    /**
     * The identifier for the DN parameter transactionsTo.
     */
    public static final String DN_TRANSACTIONS_TO = "TransactionsTo";
    /**
     * The identifier for the DN parameter balance.
     */
    public static final String DN_ACCOUNT_BALANCE = "AccountBalance";
    /**
     * The identifier for the DN parameter accountBalances.
     */
    public static final String DN_ACCOUNT_BALANCES = "AccountBalances";

    /**
     * Executes the pipelet logic. Returns the current balance for the given
     * query parameters.
     *
     * @param dict the pipeline dictionary.
     *
     * @return a pipelet execution result symbol.
     *
     * @throws PipeletExecutionException This exception may be thrown by the
     *      pipelet to indicate that the pipeline processing should be aborted.
     *      The following conditions may cause the exception to be thrown:
     *      <ul>
     *      <li>Mandatory input parameters not present.</li>
     *      <li>Invalid value for mandatory input parameter.</li>
     *      <li>Invalid value for optional input parameter, if provided.</li>
     *      <li>Invalid environment that prohibits pipelet execution.</li>
     *      <li>Unrecoverable error during pipelet execution such as a database
     *          failure, for example.</li>
     *      </ul>
     *      Another condition in which this exception may be thrown is when it is
     *      deemed necessary to rollback the transaction, see
     *      {@link Pipeline#getRollbackOnErrReturn()}.
     * @throws SystemException Thrown if an error occurred which prevented the
     *      successful execution of the pipelet. Depending on the pipeline
     *      specification and the pipelet itself, this may result in the
     *      pipeline processing being aborted. Whenever possible, throwing
     *      {@link PipeletExecutionException} should be preferred, as it
     *      provides more specific information.
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
    {
        // Both dates are read before the account is validated; a non-Date value fails the cast
        // even when the account is missing.
        Date transactionsTo = (Date) dict.get(DN_TRANSACTIONS_TO);
        Date transactionsFrom = (Date) dict.get(DN_TRANSACTIONS_FROM);

        Account account = (Account) dict.get(DN_ACCOUNT);
        if(null == account)
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" +
                            DN_ACCOUNT +
                            "' not available in pipeline dictionary."
                    );

        }

        // Unlike the other pipelets, the manager is looked up on every execution because this
        // class has no init.
        AccountMgr accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
        Map balances = null;

        // Four cases: neither date gives all balances, From alone gives balances from that date,
        // both give the range, and To alone is an error.
        if(transactionsFrom == null && transactionsTo == null)
        {
            balances = accountMgr.getBalances(account);
        }
        else if(transactionsFrom != null && transactionsTo == null)
        {
            balances = accountMgr.getBalances(account, transactionsFrom);
        }
        else if(transactionsFrom != null && transactionsTo != null)
        {
            // Equal dates are accepted; only a To date strictly earlier than From takes the error
            // exit.
            if(transactionsTo.before(transactionsFrom)){
                return PIPELET_ERROR;
            }

            balances = accountMgr.getBalances(account, transactionsFrom, transactionsTo);
        }
        else
        {
            // Only TransactionsTo without TransactionsFrom reaches this branch.
            return PIPELET_ERROR;
        }

        // The code assumes the manager never returns null; a null result would throw here.
        if(balances.isEmpty())
        {
            dict.put(DN_ACCOUNT_BALANCE, Money.NOT_AVAILABLE);
        }
        else
        {
            // AccountBalance is the first value in the map's iteration order, so which entry is
            // chosen depends on the map implementation.
            dict.put(DN_ACCOUNT_BALANCE, (Money)balances.values().iterator().next());
        }

        // The whole map is output even when it is empty.
        dict.put(DN_ACCOUNT_BALANCES, balances);

        return PIPELET_NEXT;
    }
}
