package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.component.foundation.capi.localization.InputParser;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.text.ParseException;
import java.util.Date;

/**
 * Main responsibility of the pipelet is to update an account transaction
 * using the provided timestamp, amount value, currency mnemonic or 'Money'
 * object. Default values for amount currency & value will be taken from
 * pipelet configuration when they are not provided. The amount update
 * policy, 'Default' will be used for the assigning amount into transaction
 * object. If it is "AlwaysPositive" or "AlwaysNegative", then the pipelet
 * will convert amount to the choosen sign representation.
 */
public class UpdateAccountTransaction extends Pipelet {
    public static final String IO_ACCOUNTTRANSACTION_NAME = "AccountTransaction";
    public static final String IO_TIMESTAMP_NAME = "TimeStamp";
    public static final String IO_AMOUNTVALUE_NAME = "AmountValue";
    public static final String IO_AMOUNTCURRENCY_NAME = "AmountCurrency";
    public static final String IO_AMOUNT_NAME = "Amount";

    private String cfg_defaultAmountValue;
    private String cfg_defaultAmountCurrency;
    private String cfg_amountUpdatePolicy;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        this.cfg_defaultAmountValue = (String) getConfiguration().get("DefaultAmountValue");
        this.cfg_defaultAmountCurrency = (String) getConfiguration().get("DefaultAmountCurrency");
        this.cfg_amountUpdatePolicy = (String) getConfiguration().get("AmountUpdatePolicy");
        // A missing policy falls back to "Default", so convertAmount can compare it without a null
        // check.
        if (this.cfg_amountUpdatePolicy == null) this.cfg_amountUpdatePolicy = "Default";
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
        AccountTransaction accountTransaction = (AccountTransaction) dict.get(IO_ACCOUNTTRANSACTION_NAME);
        if (accountTransaction == null) {
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_ACCOUNTTRANSACTION_NAME + "' not available in pipeline dictionary.");
        }

        Date timestamp = (Date) dict.get(IO_TIMESTAMP_NAME);
        String amountValue = (String) dict.get(IO_AMOUNTVALUE_NAME);
        String amountCurrency = (String) dict.get(IO_AMOUNTCURRENCY_NAME);
        Money amount = (Money) dict.get(IO_AMOUNT_NAME);

        // Dictionary values win over configured defaults, filled in one field at a time, so a
        // passed value can pair with a default currency.
        if (amountValue == null) amountValue = cfg_defaultAmountValue;
        if (amountCurrency == null) amountCurrency = cfg_defaultAmountCurrency;

        // A missing timestamp leaves the existing one unchanged.
        if (timestamp != null) accountTransaction.setTimestamp(timestamp);

        // A Money object takes precedence; value and currency strings are used only when it is
        // absent.
        if (amount != null) {
            accountTransaction.setAmount(convertAmount(amount));
        } else if (amountValue != null && amountCurrency != null) {
            try {
                InputParser parser = new InputParser();
                accountTransaction.setAmount(convertAmount(parser.parseMoney(
                        amountValue, amountCurrency, null, null)));
            } catch (ParseException ex) {
                Logger.log(LogScope.ERROR, "core", this, "core.Error", ex);
                throw new PipeletExecutionException("Amount value '" + amountValue + "' could not be parsed for currency '" + amountCurrency + "'.");
            }
        }

        return PIPELET_NEXT;
    }

    /**
     * Assigns either positive, negative or original value according to the policy configured in the pipelet configuration.
     */
    protected Money convertAmount(Money amount) {
        // Policy names are compared case-sensitively; any other value keeps the amount as given.
        if (this.cfg_amountUpdatePolicy.equals("AlwaysPositive")) {
            // For example -12.50 becomes 12.50 in the same currency.
            return new Money(amount.getCurrencyMnemonic(), amount.getValue().abs());
        } else if (this.cfg_amountUpdatePolicy.equals("AlwaysNegative")) {
            // For example 12.50 becomes -12.50, and -12.50 stays -12.50.
            return new Money(amount.getCurrencyMnemonic(), amount.getValue().abs().negate());
        }

        //default
        return amount;
    }
}
