package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.organization.capi.account.AccountMgr;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.util.Date;

/**
 * This pipelet creates an account transaction for a given owner and sets its timestamp.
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
 * Dictionary parameter:<br>
 * None.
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
 * <code>Owner</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * {@link Domain}
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The owner for which a transaction should be created.
 * </td>
 * </tr>
 * <tr class="TableSubHeader">
 * <td colspan="4">Optional</td>
 * </tr>
 * <tr>
 * <td align="center" valign="top" class="TableRowEven">
 * <code>TypeCode</code>
 * </td>
 * <td align="center" valign="top" class="TableRowEven">
 * String
 * </td>
 * <td>n/a</td>
 * <td align="center" class="TableRowEven">
 * The type code of the transaction. If none given - the default type code is used - pipeline
 * configuration parameter <code>DefaultTypeCode</code>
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
 * </thead>
 * <tbody>
 * <tr class="TableSubHeader">
 * <td colspan="4">Required</td>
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
 * The newly created transaction.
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
 * Returns one of:<br>
 * <ul>
 * <li>Error PIPELET_ERROR on error</li>
 * <li>Next PIPELET_NEXT on success</li>
 * </ul>
 * </p>
 */
@SuppressWarnings("unused")
public class CreateAccountTransaction extends Pipelet
{
    /**
     * The identifier for the IO parameter owner.
     */
    public static final String IO_OWNER_NAME = "Owner";
    /**
     * The identifier for the IO parameter typeCode.
     */
    public static final String IO_TYPECODE_NAME = "TypeCode";
    /**
     * The identifier for the IO parameter account transaction.
     */
    public static final String IO_ACCOUNTTRANSACTION_NAME = "AccountTransaction";

    /**
     * The value of the pipelet configuration parameter DefaultTypeCode.
     */
    private int cfg_defaultTypeCode;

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

        // A missing or non-numeric DefaultTypeCode falls back to 0; a missing key reaches the
        // NullPointerException catch through the unboxing.
        try
        {
            this.cfg_defaultTypeCode =
                Integer.valueOf((String) this.getConfiguration().get("DefaultTypeCode"));
        }
        catch (NumberFormatException nfe)
        {
            this.cfg_defaultTypeCode = 0;
        }
        catch (NullPointerException npe)
        {
            this.cfg_defaultTypeCode = 0;
        }

        // A failed manager lookup is not caught, so init fails in that case.
        this.accountMgr = (AccountMgr) NamingMgr.getInstance().lookupManager("AccountMgr");
    }

    /**
     * Executes the pipelet logic. Creates an account transaction for the given owner and
     * stamps it with the current time.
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
        // The owner must be a Domain, which is narrower than the PersistentObject accepted by
        // CreateAccount; other types fail the cast.
        Domain owner = (Domain) dict.get(IO_OWNER_NAME);

        // validate mandatory input.
        if (owner == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_OWNER_NAME
                + "' not available in pipeline dictionary.");
        }

        // This initial value is always overwritten by one of the branches below.
        int typeCodeValue = 0;

        String typeCode = (String) dict.get(IO_TYPECODE_NAME);
        // An absent TypeCode uses the configured default, and an unparseable string takes the
        // error exit; for example "x" fails and "12" gives 12.
        if (typeCode != null)
        {
            try
            {
                typeCodeValue = Integer.valueOf(typeCode);
            }
            catch (NumberFormatException nfe)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", nfe);
                return PIPELET_ERROR;
            }
            catch (NullPointerException npe)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", npe);
                return PIPELET_ERROR;
            }
        }
        else
        {
            typeCodeValue = this.cfg_defaultTypeCode;
        }

        // The timestamp is set only on a non-null result, so an error exit never leaves a
        // half-filled transaction in the dictionary.
        AccountTransaction accountTransaction = this.accountMgr.createTransaction(owner, typeCodeValue);
        if (accountTransaction != null)
        {
            // Set the transaction timestamp to the current time.
            accountTransaction.setTimestamp(new Date());

            // The timestamp is set before the put, so downstream pipelets always see a stamped
            // transaction.
            dict.put(IO_ACCOUNTTRANSACTION_NAME, accountTransaction);
        }
        else
        {
            return PIPELET_ERROR;
        }

        return PIPELET_NEXT;
    }
}
