/*
 * Formats Money as text and parses text back into Money. It uses a decimal pattern whose "M" and
 * "*" placeholders are replaced by the currency mnemonic and symbol. Currency data comes from a
 * CurrencyMgr that is looked up lazily through NamingMgr and kept in a static field shared by all
 * instances. Both format paths run the decimal format first and insertSymbols second. Unavailable
 * Money or an unknown currency yields "N/A". Parsing strips the symbol placeholder from the
 * pattern and the mnemonic from the input, then reads the number.
 */
package com.dralelor.beehive.core.capi.currency;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.foundation.quantity.ExtendedDecimalFormat;
import com.dralelor.beehive.foundation.quantity.Money;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

public class StaticMoneyFormat extends Format implements Cloneable
{
    private static final long serialVersionUID = 1946412097l;

    public static final String CURRENCYSYMBOL_PLACEHOLDER = "*";
    public static final String CURRENCYCODE_PLACEHOLDER = "M";
    public static final String NOT_AVAILABLE_STRING = "N/A";

    private ExtendedDecimalFormat decimalFormat;
    /**
     * Shared by every instance and filled on the first successful lookup. If the lookup returns
     * null, the field stays null and the next call tries again.
     */
    private static CurrencyMgr currencyMgr;

    public StaticMoneyFormat(DecimalFormat aDecimalFormat, String aPattern)
    {
        // Both arguments are required. A null for either throws before any wrapping or pattern
        // application.
        if (aDecimalFormat == null || aPattern == null)
            throw new NullPointerException();

        decimalFormat = new ExtendedDecimalFormat(aDecimalFormat);
        decimalFormat.applyPattern(aPattern);
    }

    public String format(Money aMoney) throws SystemException
    {
        Currency c = getCurrency(aMoney);

        if (c == null)
            return NOT_AVAILABLE_STRING;

        // The Money value is formatted through its double value.
        return format(c.getCurrencySymbol(), c.getMnemonic(), aMoney.getValue().doubleValue());
    }

    private String format(String aCurrencySymbol, String aCurrencyMnemonic, double aCurrencyValue)
    {
        String formated = decimalFormat.format(aCurrencyValue);

        formated = insertSymbols(formated, aCurrencySymbol, aCurrencyMnemonic);

        return formated;
    }

    private Currency getCurrency(Money aMoney) throws SystemException
    {
        // Unavailable Money returns null without touching CurrencyMgr, and callers render that
        // null as "N/A".
        if (!aMoney.isAvailable())
            return null;

        Currency currency = getCurrency(aMoney.getCurrencyMnemonic());

        if (currency == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Currency \"" + aMoney.getCurrencyMnemonic() + "\" not found!");
        }

        return currency;
    }

    private Currency getCurrency(String aCurrencyMnemonic) throws SystemException
    {
        // The lookup happens on first use rather than at construction, so a format can be built
        // before the manager is registered.
        if (currencyMgr == null)
            currencyMgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager(CurrencyMgr.REGISTRY_NAME);

        if (currencyMgr == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "CurrencyMgrImpl not found!");
            return null;
        }

        Currency currency = currencyMgr.getCurrency(aCurrencyMnemonic); 

        if (currency == null)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Currency \"" + aCurrencyMnemonic + "\" not found!");
        }

        return currency;
    }

    private String insertSymbols(String aFormatString, String aCurrencySymbol, String aCurrencyMnemonic)
    {
        // Replaces the mnemonic placeholder before the symbol placeholder. For example, "*
        // 1,234.50 M" with symbol "$" and mnemonic "USD" becomes "$ 1,234.50 USD". Because of this
        // order, an "M" inside a symbol is never treated as a placeholder.
        String res = replaceString(aFormatString, CURRENCYCODE_PLACEHOLDER, aCurrencyMnemonic);
        res = replaceString(res, CURRENCYSYMBOL_PLACEHOLDER, aCurrencySymbol);
        return res;

    }

    /**
     * Replaces every non-overlapping occurrence of aStr1, scanning left to right, and returns the
     * input unchanged when it or the replacement is null. Trace for ("M1M", "M", "EUR"): a match
     * at 0 appends "EUR"; a match at 2 appends "1EUR"; str1Idx is then 3, equal to the length, so
     * no tail is added. The result is "EUR1EUR".
     */
    private String replaceString(String aFormatString, String aStr1, String aStr2)
    {
        if (aFormatString == null || aStr2 == null)
            return aFormatString;

        StringBuilder b = new StringBuilder(50);
        int idx = 0;
        int str1Idx = 0;
        int lengthStr1 = aStr1.length();

        while ((idx = aFormatString.indexOf(aStr1, idx)) != -1)
        {
            b.append(aFormatString.substring(str1Idx, idx)).append(aStr2);
            idx += lengthStr1;
            str1Idx = idx;
        }
        if (str1Idx < aFormatString.length())
            b.append(aFormatString.substring(str1Idx));

        return b.toString();
    }

    @Override
    public StringBuffer format(Object anObject, StringBuffer toAppendTo, FieldPosition aPosition)
                throws ClassCastException
    {
        // A non-Money argument fails here with ClassCastException, as the signature declares.
        Money m = (Money) anObject;

        try
        {
            Currency c = getCurrency(m);
            if (c == null)
                return toAppendTo.append(NOT_AVAILABLE_STRING);

            // The value is formatted into a separate buffer, its placeholders are replaced, and the
            // result is appended to toAppendTo.
            String formated = decimalFormat.format(m, new StringBuffer(), aPosition).toString();

            formated = insertSymbols(formated, c.getCurrencySymbol(), c.getMnemonic());

            return toAppendTo.append(formated);
        }
        catch (SystemException e)
        {
            // A SystemException from the currency lookup is not propagated; it renders as "N/A" in
            // the caller's buffer.
            return toAppendTo.append(NOT_AVAILABLE_STRING);
        }
    }

    public Money parse(String aParseString, String aCurrencyMnemonic) throws ParseException, SystemException
    {
        // Lets the "N/A" text written by format come back as Money.NOT_AVAILABLE.
        if (aParseString.equals(NOT_AVAILABLE_STRING))
        {
            return Money.NOT_AVAILABLE;
        }
        
        Currency currency = getCurrency(aCurrencyMnemonic);
        if (currency == null)
        {
            return Money.NOT_AVAILABLE;
        }

        // " *" is removed before "*" so that a space separating the symbol goes with it. For
        // example, "#,##0.00 *" becomes "#,##0.00", and input "12.50 USD" with mnemonic "USD"
        // becomes "12.50".
        String parsePattern = replaceString(decimalFormat.toPattern(), " " + CURRENCYSYMBOL_PLACEHOLDER, "");
        parsePattern = replaceString(parsePattern, CURRENCYSYMBOL_PLACEHOLDER, "");
        String cleanedParseString = replaceString(aParseString, " " + aCurrencyMnemonic, "");
        cleanedParseString = replaceString(cleanedParseString, aCurrencyMnemonic, "");
        try
        {
            ExtendedDecimalFormat parseDecimalFormat = new ExtendedDecimalFormat(parsePattern, decimalFormat.getDecimalFormatSymbols());
            String parsed = parseDecimalFormat.parse(cleanedParseString, true).toString();

            return new Money(aCurrencyMnemonic, new BigDecimal(parsed));
        }
        catch (Exception ex)
        {
            // Any failure in building the parse format, parsing the text or creating the
            // BigDecimal is reported as a ParseException at offset 0.
            throw new ParseException("The value : " + aParseString + " could not be converted into Money.", 0);
        }
    }

    @Override
    public Object parseObject(String aText, ParsePosition aPosition)
    {
        return Money.NOT_AVAILABLE;
    }
    
    @Override 
    public Object clone()
    {
       // Builds a new instance from the current format and its pattern instead of calling
       // super.clone, so the copy gets its own ExtendedDecimalFormat wrapper.
       return new StaticMoneyFormat(decimalFormat, decimalFormat.toPattern());
    }

}
