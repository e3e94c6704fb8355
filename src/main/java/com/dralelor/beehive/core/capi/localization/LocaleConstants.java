/*
 * Defines the shared constants for locale formatting: string keys naming regional attributes
 * (patterns and separators for decimal, money, date, integer and quantity values), zero-based
 * integer style codes for each format family with a MAX count, default patterns and separators, a
 * default style per family, and the default locale ID. Nothing here has behavior; code gets the
 * names by referencing or implementing the interface. A key and its default share a suffix, e.g.
 * DECIMAL_NEGATIVEPATTERN and DEFAULT_DECIMAL_NEGATIVEPATTERN.
 */
package com.dralelor.beehive.core.capi.localization;

/**
 * Every field is implicitly public, static and final as an interface field, so the repeated
 * modifiers change nothing.
 */
public interface LocaleConstants
{

    /**
     * Each key is the exact attribute name string, so refer to these constants rather than
     * literals; the endings vary, e.g. DECIMAL_DECIMALSEPARATOR maps to a name ending in Separator
     * while INTEGER_DECIMALSEPARATOR maps to one ending in Character.
     */
    public static final String DECIMAL_NEGATIVEPATTERN = "decimalNegativePattern";
    public static final String DECIMAL_POSITIVEPATTERN = "decimalPositivePattern";
    public static final String INPUTDECIMAL_NEGATIVEPATTERN = "inputDecimalNegativePattern";
    public static final String INPUTDECIMAL_POSITIVEPATTERN = "inputDecimalPositivePattern";

    public static final String DECIMAL_GROUPINGSEPARATOR = "decimalGroupingCharacter";
    public static final String DECIMAL_DECIMALSEPARATOR = "decimalDecimalSeparator";

    public static final String SHORTMONEY_NEGATIVEPATTERN = "shortCurrencyNegativePattern";
    public static final String SHORTMONEY_POSITIVEPATTERN = "shortCurrencyPositivePattern";
    public static final String LONGMONEY_NEGATIVEPATTERN = "longCurrencyNegativePattern";
    public static final String LONGMONEY_POSITIVEPATTERN = "longCurrencyPositivePattern";
    public static final String INPUTMONEY_NEGATIVEPATTERN = "inputCurrencyNegativePattern";
    public static final String INPUTMONEY_POSITIVEPATTERN = "inputCurrencyPositivePattern";

    public static final String MONEY_GROUPINGSEPARATOR = "currencyGroupingCharacter";
    public static final String MONEY_DECIMALSEPARATOR = "currencyDecimalSeparator";

    public static final String LONGDATE_PATTERN = "longDatePattern";
    public static final String SHORTDATE_PATTERN = "shortDatePattern";
    public static final String INPUTDATE_PATTERN = "inputDatePattern";
    public static final String TIME_PATTERN = "timePattern";
    public static final String INPUTTIME_PATTERN = "inputTimePattern";
    public static final String DATETIME_AMSTRING = "dateTimeAMString";
    public static final String DATETIME_PMSTRING = "dateTimePMString";
    public static final String INPUTDATETIME_PATTERN = "inputDateTimePattern";

    public static final String INTEGER_NEGATIVEPATTERN = "integerNegativePattern";
    public static final String INTEGER_POSITIVEPATTERN = "integerPositivePattern";
    public static final String INPUTINTEGER_NEGATIVEPATTERN = "inputIntegerNegativePattern";
    public static final String INPUTINTEGER_POSITIVEPATTERN = "inputIntegerPositivePattern";

    public static final String INTEGER_GROUPINGSEPARATOR = "integerGroupingCharacter";
    public static final String INTEGER_DECIMALSEPARATOR = "integerDecimalCharacter";

    public static final String SHORTQUANTITY_NEGATIVEPATTERN = "shortQuantityNegativePattern";
    public static final String SHORTQUANTITY_POSITIVEPATTERN = "shortQuantityPositivePattern";
    public static final String LONGQUANTITY_NEGATIVEPATTERN = "longQuantityNegativePattern";
    public static final String LONGQUANTITY_POSITIVEPATTERN = "longQuantityPositivePattern";
    public static final String INPUTQUANTITY_NEGATIVEPATTERN = "inputQuantityNegativePattern";
    public static final String INPUTQUANTITY_POSITIVEPATTERN = "inputQuantityPositivePattern";

    public static final String QUANTITY_GROUPINGSEPARATOR = "quantityGroupingCharacter";
    public static final String QUANTITY_DECIMALSEPARATOR = "quantityDecimalCharacter";

    // Set of supported date formats.
    public static final int MAX_DATE_STYLE = 6;
    /**
     * Codes run from 0 to MAX_DATE_STYLE - 1 with no gaps, so MAX_DATE_STYLE (6) serves as both
     * the count and the exclusive upper bound; adding a style means raising the MAX value too.
     */
    public static final int DATE_SHORT = 0;
    public static final int DATE_LONG = 1;
    public static final int DATE_TIME = 2;
    public static final int DATE_INPUT = 3;
    public static final int TIME_INPUT = 4;
    public static final int DATE_TIME_INPUT = 5;

    // Set of supported money formats.
    public static final int MAX_MONEY_STYLE = 3;
    /**
     * Same layout as dates: MONEY_SHORT..MONEY_INPUT are 0..2 and MAX_MONEY_STYLE is 3. Codes
     * overlap across families (MONEY_SHORT and DATE_SHORT are both 0), so a bare int only means
     * something together with its family.
     */
    public static final int MONEY_SHORT = 0;
    public static final int MONEY_LONG = 1;
    public static final int MONEY_INPUT = 2;

    // Set of supported number formats.
    public static final int MAX_NUMBER_STYLE = 4;
    /**
     * Integer and decimal styles share one numbering, 0..3 under MAX_NUMBER_STYLE = 4, so no
     * integer style has the same value as a decimal style.
     */
    public static final int INTEGER = 0;
    public static final int DECIMAL = 1;
    public static final int INTEGER_INPUT = 2;
    public static final int DECIMAL_INPUT = 3;

    // Set of supported quantity formats.
    public static final int MAX_QUANTITY_STYLE = 3;
    /**
     * Quantity codes are 0..2 under MAX_QUANTITY_STYLE = 3.
     */
    public static final int QUANTITY_SHORT = 0;
    public static final int QUANTITY_LONG = 1;
    public static final int QUANTITY_INPUT = 2;

    /**
     * The ',' and '.' in these patterns are java.text.DecimalFormat placement marks; each sign
     * pattern is a separate constant, e.g. "-#,##0.00" for negatives.
     */
    public static final String DEFAULT_DECIMAL_NEGATIVEPATTERN = "-#,##0.00";
    public static final String DEFAULT_DECIMAL_POSITIVEPATTERN = "#,##0.00";
    public static final String DEFAULT_INPUTDECIMAL_NEGATIVEPATTERN = "-#,##0.00";
    public static final String DEFAULT_INPUTDECIMAL_POSITIVEPATTERN = "#,##0.00";

    /**
     * The default grouping separator is "." and the decimal separator is ",", the reverse of the
     * pattern marks; 1234.5 written with "#,##0.00" and these characters would read 1.234,50.
     */
    public static final String DEFAULT_DECIMAL_GROUPINGSEPARATOR = ".";
    public static final String DEFAULT_DECIMAL_DECIMALSEPARATOR = ",";

    /**
     * Long money patterns add a "*" and a space before the number; short ones keep a space after
     * the minus, input ones do not.
     */
    public static final String DEFAULT_LONGMONEY_NEGATIVEPATTERN = "* - #,##0.00";
    public static final String DEFAULT_LONGMONEY_POSITIVEPATTERN = "* #,##0.00";
    public static final String DEFAULT_SHORTMONEY_NEGATIVEPATTERN = "- #,##0.00";
    public static final String DEFAULT_SHORTMONEY_POSITIVEPATTERN = "#,##0.00";
    public static final String DEFAULT_INPUTMONEY_NEGATIVEPATTERN = "-#,##0.00";
    public static final String DEFAULT_INPUTMONEY_POSITIVEPATTERN = "#,##0.00";
    public static final String DEFAULT_MONEY_GROUPINGSEPARATOR = ".";
    public static final String DEFAULT_MONEY_DECIMALSEPARATOR = ",";

    /**
     * Patterns use SimpleDateFormat letters: "M/d/yy" leaves month and day unpadded with a
     * two-digit year, while "MM/dd/yyyy" pads both to two digits with four year digits. The input
     * date-time pattern is the input date and input time joined by a space.
     */
    public static final String DEFAULT_LONGDATE_PATTERN = "MMMM d, yyyy";
    public static final String DEFAULT_SHORTDATE_PATTERN = "M/d/yy";
    public static final String DEFAULT_TIME_PATTERN = "h:mm:ss a";
    public static final String DEFAULT_INPUTDATE_PATTERN = "MM/dd/yyyy";
    public static final String DEFAULT_INPUTTIME_PATTERN = "h:mm:ss a";
    public static final String DEFAULT_INPUTDATETIME_PATTERN = "MM/dd/yyyy h:mm:ss a";
    /**
     * The "a" letter in the time patterns marks where one of these two marker strings appears.
     */
    public static final String DEFAULT_DATETIME_AMSTRING = "AM";
    public static final String DEFAULT_DATETIME_PMSTRING = "PM";

    /**
     * Integer patterns are the decimal patterns without fraction digits.
     */
    public static final String DEFAULT_INTEGER_NEGATIVEPATTERN = "-#,##0";
    public static final String DEFAULT_INTEGER_POSITIVEPATTERN = "#,##0";
    public static final String DEFAULT_INPUTINTEGER_NEGATIVEPATTERN = "-#,##0";
    public static final String DEFAULT_INPUTINTEGER_POSITIVEPATTERN = "#,##0";

    public static final String DEFAULT_INTEGER_GROUPINGSEPARATOR = ".";
    public static final String DEFAULT_INTEGER_DECIMALSEPARATOR = ",";

    /**
     * Quantity patterns show up to three optional fraction digits ("###") instead of the fixed two
     * ("00") of decimal and money; long quantity puts "*" after the number, whereas long money
     * puts it before.
     */
    public static final String DEFAULT_SHORTQUANTITY_NEGATIVEPATTERN = "- #,##0.###";
    public static final String DEFAULT_SHORTQUANTITY_POSITIVEPATTERN = "#,##0.###";
    public static final String DEFAULT_LONGQUANTITY_NEGATIVEPATTERN = "- #,##0.### *";
    public static final String DEFAULT_LONGQUANTITY_POSITIVEPATTERN = "#,##0.### *";
    public static final String DEFAULT_INPUTQUANTITY_NEGATIVEPATTERN = "-#,##0.###";
    public static final String DEFAULT_INPUTQUANTITY_POSITIVEPATTERN = "#,##0.###";
    public static final String DEFAULT_QUANTITY_GROUPINGSEPARATOR = ".";
    public static final String DEFAULT_QUANTITY_DECIMALSEPARATOR = ",";

    /**
     * Each default is a code from its family above: date 0 (short), money 1 (long), decimal 1,
     * integer 0, quantity 0 (short).
     */
    public static final int DEFAULT_DATEFORMATSTYLE = DATE_SHORT;
    public static final int DEFAULT_CURRENCYFORMATSTYLE = MONEY_LONG;
    public static final int DEFAULT_DECIMALFORMATSTYLE = DECIMAL;
    public static final int DEFAULT_INTEGERFORMATSTYLE = INTEGER;
    public static final int DEFAULT_QUANTITYFORMATSTYLE = QUANTITY_SHORT;

    // ID of the default locale, internal and XML form
    public static final String DEFAULT_LOCALEID = "default";
    public static final String DEFAULT_LOCALEID_XML = "x-default";

}
