package com.dralelor.beehive.foundation.quantity;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.math.BigDecimal;

/**
 * <p>
 * A tool for money calculations.
 * </p>
 * 
 * <p>
 * By definition, a money calculator sports a precision and a rounding mode. All its
 * arithmetic operations operate on BigDecimal semantics.
 * </p>
 * 
 * <p>
 * The precision of a calculator determines the number of decimals of its results (i.e. in the value
 * of calculated money objects). This is the scale of the result. A precision of 0 means that the
 * result is rounded to an integer.
 * 
 * The precision can be set in two different ways:
 * 
 * a. Define a generic "low-precision number" and a generic "high-precision number". The
 * MoneyCalculator class uses these values as the calculation precision when creating a low-precision
 * or a high-precision calculator.
 * 
 * b. Explicitly set the precision value within a MoneyCalculator instance by calling
 * setPrecision(int aPrecision)
 * 
 * </p>
 * 
 * <p>
 * The rounding mode of a calculator can be set explicitly or it can take the default value of the
 * MoneyCalculator class. The mode is passed to BigDecimal when results are scaled; DONT_ROUND leaves
 * the results of add, subtract, multiply, round and convert unrounded.
 * </p>
 * 
 * <p>
 * Additionally, a rounding digit in the range [0,9] shifts the rounding threshold: before rounding,
 * a correction depending on the digit is added to positive values (subtracted from negative values)
 * at the first decimal after the precision. A rounding digit of 5 applies no correction.
 * </p>
 */
public class MoneyCalculator
{
    /**
     * These values match the legacy BigDecimal rounding-mode integer constants, so they can be
     * passed straight to setScale and divide.
     */
    public static final int ROUND_UP = 4;
    public static final int ROUND_CEILING = 2;
    /**
     * DONT_ROUND is not a BigDecimal mode; round returns values unchanged for it, but divide still
     * passes it to BigDecimal.divide as a rounding mode.
     */
    public static final int DONT_ROUND = 7;
    public static final int ROUND_FLOOR = 3;
    public static final int ROUND_DOWN = 5;

    /**
     * The precision of this calculator: the number of decimals after the comma for all results.
     */
    private int calculationPrecision;

    /**
     * Determines the default precision of a high-precision calculator instance.
     * Must be greater or equal to defaultLowPrecision. Default type: 5
     */
    private static int defaultHighPrecision = 5;

    /**
     * Determines the default precision of a low-precision calculator instance.
     * Must be less or equal to defaultHighPrecision. Default type: 2
     */
    private static int defaultLowPrecision = 2;

    /**
     * The rounding mode of this calc instance for rounding of calculated values. Must be one of the
     * rounding modes of this class.
     */
    private int roundingMode;

    /**
     * The default rounding mode for a calculator instance. Must be one of the rounding modes of
     * this class. Default type: ROUND_UP
     */
    private static int defaultRoundingMode = ROUND_UP;

    /**
     * The magic digit for rounding ...
     * Must be in range [0-9]. Default type: 5
     */
    private int roundingDigit;

    /**
     * The default rounding digit for a calculator instance ...
     * Must be in range [0-9]. Default type: 5
     */
    private static int defaultRoundingDigit = 5;

    /**
     * The constants needed for the defined rounding mode.
     */
    private static BigDecimal[] factors = { new BigDecimal("0.5"),
                                            new BigDecimal("0.4"),
                                            new BigDecimal("0.3"),
                                            new BigDecimal("0.2"),
                                            new BigDecimal("0.1"),
                                            new BigDecimal("0.0"),
                                            new BigDecimal("-0.1"),
                                            new BigDecimal("-0.2"),
                                            new BigDecimal("-0.3"),
                                            new BigDecimal("-0.4") };

    /**
     * Creates a new MoneyCalculator instance with rounding mode and rounding digit set to the
     * defaults and with a not-yet-set calculation precision.
     */
    private MoneyCalculator()
    {
        // Both setters validate their arguments, so a new instance always starts with a legal mode
        // and digit, even if the static defaults changed.
        setRoundingMode(defaultRoundingMode);
        setRoundingDigit(defaultRoundingDigit);
    }

    /**
     * Creates a low-precision calculator.
     * 
     * @return The low-precision calculator.
     */
    public static MoneyCalculator createLowPrecisionCalculator()
    {
        // The constructor leaves the precision at the int default of 0 until setPrecision runs.
        MoneyCalculator calculator = new MoneyCalculator();
        calculator.setPrecision(defaultLowPrecision);

        return calculator;
    }

    /**
     * Creates a high-precision calculator.
     * 
     * @return The high-precision calculator.
     */
    public static MoneyCalculator createHighPrecisionCalculator()
    {
        MoneyCalculator calculator = new MoneyCalculator();
        calculator.setPrecision(defaultHighPrecision);

        return calculator;
    }

    /**
     * Returns the precision of this calculator.
     * 
     * @return The precision of this calculator.
     */

    public int getPrecision()
    {
        return this.calculationPrecision;
    }

    /**
     * Sets the precision of this calculator.
     * 
     * @param aPrecision The precision of this calculator.
     * @throws IllegalArgumentException if the value specified is not larger or equal than 0.
     */

    public void setPrecision(final int aPrecision) throws IllegalArgumentException
    {
        // Zero is accepted and means results are rounded to whole units.
        if (aPrecision < 0)
        {
            throw new IllegalArgumentException("The calculation precision must be positive.");
        }
        this.calculationPrecision = aPrecision;
    }

    /**
     * Sets the default low precision of this module.
     * 
     * @param defaultLowPrecision The default precision to use as default for a low-precision
     *            calculator creation.
     */

    public static void setDefaultLowPrecision(final int defaultLowPrecision)
    {
        // Nothing here enforces that the low default stays at or below the high default.
        if (defaultLowPrecision < 0)
        {
            throw new IllegalArgumentException("Negative precision.");
        }

        MoneyCalculator.defaultLowPrecision = defaultLowPrecision;
    }

    /**
     * Sets the default high precision of this module.
     * 
     * @param defaultHighPrecision The default precision to use as default for a high-precision
     *            calculator creation.
     */
    public static void setDefaultHighPrecision(final int defaultHighPrecision)
    {
        if (defaultHighPrecision < 0)
        {
            throw new IllegalArgumentException("Negative precision.");
        }

        MoneyCalculator.defaultHighPrecision = defaultHighPrecision;
    }

    /**
     * Returns the rounding mode of this calculator.
     * 
     * @return The rounding mode of this calculator.
     */

    public int getRoundingMode()
    {
        return this.roundingMode;
    }

    /**
     * Sets the rounding mode of this calculator.
     * 
     * @param aRoundingMode The rounding mode of this calculator.
     * @throws IllegalArgumentException if the specified rounding mode is not one of the rounding
     *             modes defined in this class.
     */
    public void setRoundingMode(final int aRoundingMode) throws IllegalArgumentException
    {
        switch (aRoundingMode)
        {
            case ROUND_UP:
            case ROUND_DOWN:
            case ROUND_CEILING:
            case ROUND_FLOOR:
            case DONT_ROUND:
                this.roundingMode = aRoundingMode;
                break;
            default:
                throw new IllegalArgumentException("Illegal rounding mode.");
        }
    }

    /**
     * Sets the default rounding mode for all newly created calculators.
     * 
     * @param defaultRoundingMode The default rounding mode of this calculator.
     * @throws IllegalArgumentException if the specified rounding mode is not one of the rounding
     *             modes defined in this class.
     */
    public static void setDefaultRoundingMode(final int defaultRoundingMode)
            throws IllegalArgumentException
    {
        switch (defaultRoundingMode)
        {
            case ROUND_UP:
            case ROUND_DOWN:
            case ROUND_CEILING:
            case ROUND_FLOOR:
            case DONT_ROUND:
                MoneyCalculator.defaultRoundingMode = defaultRoundingMode;
                break;
            default:
                throw new IllegalArgumentException("Illegal rounding mode.");
        }
    }

    /**
     * Returns the rounding digit of this calculator.
     * 
     * @return The rounding digit of this calculator.
     */
    public int getRoundingDigit()
    {
        return this.roundingDigit;
    }

    /**
     * Sets the rounding digit of this calculator.
     * 
     * @param aRoundingDigit The rounding digit of this calculator.
     * @throws IllegalArgumentException if the specified rounding digit is not in range [0,9]
     */
    public void setRoundingDigit(final int aRoundingDigit)
            throws IllegalArgumentException
    {
        // The digit indexes the factors table, so this range check keeps round from leaving its
        // bounds.
        if ( 0 <= aRoundingDigit && aRoundingDigit <= 9 )
        {
            this.roundingDigit = aRoundingDigit;
        }
        else
        {
            throw new IllegalArgumentException("Rounding digit must be in range [0-9]");
        }
    }

    /**
     * Sets the default rounding digit of this module.
     * 
     * @param defaultRoundingDigit The default rounding digit to use as default for a calculator
     *            creation.
     */
    public static void setDefaultRoundingDigit(final int defaultRoundingDigit)
            throws IllegalArgumentException
    {
        if ( 0 <= defaultRoundingDigit && defaultRoundingDigit <= 9 )
        {
            MoneyCalculator.defaultRoundingDigit = defaultRoundingDigit;
        }
        else
        {
            throw new IllegalArgumentException("Illegal rounding digit: " + defaultRoundingDigit);
        }
    }

    /**
     * Adds two money instances.
     * 
     * @param operand_1 The first operand of the addition. Its currency determines the currency of
     *            the result.
     * @param operand_2 The second operand of the addition. It is of the same currency as the first
     *            operand or else an exception is thrown.
     * @exception CurrencyException if the currency of operand_2 does not match the currency of
     *                operand_1.
     * @return The result of add(operand_1, operand_2).
     */

    public Money add(final Money operand_1, final Money operand_2) throws CurrencyException,
            SystemException
    {
        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (operand_1 == null || operand_2 == null || !operand_1.isAvailable()
                || !operand_2.isAvailable())
        {
            // A missing or unavailable operand yields NOT_AVAILABLE and never throws; only a
            // currency mismatch throws.
            return Money.NOT_AVAILABLE;
        }

        String currency = operand_1.getCurrencyMnemonic();
        if (!operand_2.isOfSameCurrency(operand_1))
        {
            throw new CurrencyException("Attempt to add Money instances with differing currencies ("
                    + currency + " and " + operand_2.getCurrencyMnemonic() + ")");
        }

        BigDecimal v1 = operand_1.getValue();
        BigDecimal v2 = operand_2.getValue();
        // The sum is rounded at this calculator's precision, so 1.005 + 0.000 at precision 2 with
        // ROUND_UP becomes 1.01.
        BigDecimal v3 = round(v1.add(v2));

        return new Money(currency, v3);
    }

    /**
     * Subtracts two money instances.
     * 
     * @param operand_1 The first operand.
     * @param operand_2 The second operand, which is being subtracted from the first operand. The
     *            two operands must have the same currency.
     * @exception CurrencyException if the two operands do not have the same currency.
     * @return The result of subtract(operand_1, operand_2) - that is operand_1 minus operand_2.
     */
    public Money subtract(final Money operand_1, final Money operand_2) throws CurrencyException,
            SystemException
    {

        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (operand_1 == null || operand_2 == null || !operand_1.isAvailable()
                || !operand_2.isAvailable())
        {
            return Money.NOT_AVAILABLE;
        }

        String currency = operand_1.getCurrencyMnemonic();
        if (!operand_2.isOfSameCurrency(operand_1))
        {
            throw new CurrencyException(
                    "Attempt to subtract Money instances with differing currencies (" + currency
                            + " and " + operand_2.getCurrencyMnemonic() + ")");
        }

        BigDecimal v1 = operand_1.getValue();
        BigDecimal v2 = operand_2.getValue();
        BigDecimal v3 = round(v1.subtract(v2));

        return new Money(currency, v3);
    }

    /**
     * Multiplies a Money instance with a multiplier.
     *
     * @param operand the Money instance to multiply
     * @param multiplier the amount to multiply by
     * @return the results of operand multiplied with multiplier
     */
    public Money multiply(final Money operand, final double multiplier)
    {
        // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather than the
        // binary expansion new BigDecimal(double) would give.
        return multiply(operand, new BigDecimal(Double.toString(multiplier)));
    }

    /**
     * Divides a Money instance with a dividend.
     *
     * @param operand the Money instance to divide
     * @param dividend the amount to divide by
     * @return the results of operand divided by dividend
     * @throws ArithmeticException if the {@code dividend} is zero, or if the rounding mode is set to ROUND_UNNECESSARY and the result of the division cannot be represented exactly.
     */
    public Money divide(final Money operand, final double dividend) throws ArithmeticException
    {
        // The argument is the divisor, not the dividend, despite the name.
        return divide(operand, new BigDecimal(Double.toString(dividend)));
    }

    /**
     * Multiplies a Money instance with a multiplier.
     *
     * @param operand The first operand of the multiplication.
     * @param multiplier The second operand of the multiplication
     * @return The result of operand multiplied by multiplier, in the currency of operand
     */
    public Money multiply(final Money operand, final BigDecimal multiplier)
    {

        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (operand == null || !operand.isAvailable() || multiplier == null)
        {
            return Money.NOT_AVAILABLE;
        }

        String currency = operand.getCurrencyMnemonic();
        BigDecimal v1 = operand.getValue();
        BigDecimal v3 = round(v1.multiply(multiplier));

        return new Money(currency, v3);
    }

    /**
     * Divides a Money instance by a dividend.
     *
     * @param operand The operand to divide.
     * @param dividend The divisor.
     * @throws ArithmeticException if the {@code dividend} is zero, or if the rounding mode is set to ROUND_UNNECESSARY and the result of the division cannot be represented exactly.
     * @return The result of operand divided by dividend.
     */
    public Money divide(final Money operand, final BigDecimal dividend) throws ArithmeticException
    {

        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (operand == null || !operand.isAvailable() || dividend == null)
        {
            return Money.NOT_AVAILABLE;
        }

        String currency = operand.getCurrencyMnemonic();
        BigDecimal v1 = operand.getValue();

        // Division skips the rounding-digit correction and rounds straight to the calculation
        // precision with the rounding mode.
        BigDecimal v3 = v1.divide(dividend, this.calculationPrecision, getRoundingMode());

        return new Money(currency, v3);
    }

    /**
     * Rounds a Money value according to the rules of this class (this calc instance).
     * 
     * @param operand The Money instance to be rounded.
     * @return The rounding result.
     */
    public Money round(final Money operand)
    {

        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (operand == null || !operand.isAvailable())
        {
            return Money.NOT_AVAILABLE;
        }

        BigDecimal v = operand.getValue();
        String c = operand.getCurrencyMnemonic();

        return new Money(c, round(v));
    }

    /**
     * Checks two Money instances for equality based on Money scaled in this
     * calc instance.
     * 
     * @param operand_1 The first operand.
     * @param operand_2 The second operand to compare.
     * @return True if the two operands are of the same currency and the numeric
     *         value is equal; false if the currencies differ.
     */
    public boolean isEqual(final Money operand_1, final Money operand_2) throws CurrencyException,
            SystemException
    {

        // Check against null and availability. In case of either, return false.
        if (operand_1 == null || operand_2 == null || !operand_1.isAvailable()
                || !operand_2.isAvailable())
        {
            return false;
        }

        // Unlike isGreaterThan and isLessThan, a currency mismatch returns false here instead of
        // throwing.
        if (!operand_2.isOfSameCurrency(operand_1))
        {
            return false;
        }

        // Both values are rounded first, so at precision 2 the values 1.001 and 1.004 compare
        // equal under ROUND_DOWN.
        BigDecimal d1 = round(operand_1).getValue();
        BigDecimal d2 = round(operand_2).getValue();

        if (0 == d1.compareTo(d2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks a Money instance for being zero value after rounding it (this
     * calc instance).
     * 
     * @param operand The operand to test.
     * @return True if the rounded operand has zero value.
     */
    public boolean isZero(final Money operand)
    {

        // Check against null and availability. In case of either, return false.
        if (operand == null || !operand.isAvailable())
        {
            return false;
        }

        BigDecimal bd = round(operand).getValue();

        if (0 == bd.signum())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks if the first Money operand is of greater value than the second operand after rounding
     * them (this calculator instance).
     * 
     * @param operand_1 The first operand. Must be of the same currency as the second operand.
     * @param operand_2 The second operand. Must be of the same currency as the first operand.
     * @exception CurrencyException if the currencies of the two operands do not match.
     * @return True if the value of the first operand is greater then the one of the second
     *         operand.
     */
    public boolean isGreaterThan(Money operand_1, Money operand_2) throws CurrencyException,
            SystemException
    {
        // Check against null and availability. In case of either, return false.
        if (operand_1 == null || operand_2 == null || !operand_1.isAvailable()
                || !operand_2.isAvailable())
        {
            return false;
        }

        String currency = operand_1.getCurrencyMnemonic();
        if (!operand_2.isOfSameCurrency(operand_1))
        {
            throw new CurrencyException(
                    "Attempt to compare Money instances with differing currencies (" + currency
                            + " and " + operand_2.getCurrencyMnemonic() + ")");
        }

        BigDecimal v1 = round(operand_1).getValue();
        BigDecimal v2 = round(operand_2).getValue();

        // compareTo returns only -1, 0 or 1, so testing for 1 is the same as testing for a
        // positive result.
        if (1 == v1.compareTo(v2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks if the first Money operand is of less value than the second operand after rounding
     * them (this calculator instance).
     * 
     * @param operand_1 The first operand. Must be of the same currency as the second operand.
     * @param operand_2 The second operand. Must be of the same currency as the first operand.
     * @exception CurrencyException if the currencies of the two operands do not match.
     * @return True if the value of the first operand is less then the one of the second operand.
     */
    public boolean isLessThan(Money operand_1, Money operand_2) throws CurrencyException,
            SystemException
    {
        // Check against null and availability. In case of either, return false.
        if (operand_1 == null || operand_2 == null || !operand_1.isAvailable()
                || !operand_2.isAvailable())
        {
            return false;
        }

        String currency = operand_1.getCurrencyMnemonic();
        if (!operand_2.isOfSameCurrency(operand_1))
        {
            throw new CurrencyException(
                    "Attempt to compare Money instances with differing currencies (" + currency
                            + " and " + operand_2.getCurrencyMnemonic() + ")");
        }

        BigDecimal v1 = round(operand_1).getValue();
        BigDecimal v2 = round(operand_2).getValue();

        if (-1 == v1.compareTo(v2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Converts a Money instance to the other defined in the ExchangeRate instance.
     * 
     * @param aRate The ExchangeRate instance governing this conversion (defines the target
     *            currency).
     * @param aMoney The Money instance to be converted.
     * 
     * @return The result of converting aMoney to the target currency.
     * 
     * @throws CurrencyException In case the currency of the source Money does not match the
     *             currency of the ExchangeRate instance.
     * @exception SystemException Thrown by the ExchangeRate object
     */
    public Money convert(final ExchangeRate aRate, final Money aMoney) throws CurrencyException,
            SystemException
    {
        // Check against null and availability. In case of either, return NOT_AVAILABLE.
        if (aMoney == null || !aMoney.isAvailable())
        {
            return Money.NOT_AVAILABLE;
        }

        // The rate converts at this calculator's precision, and the result is rounded again to
        // apply the rounding digit.
        Money converted = aRate.convert(aMoney, this.calculationPrecision);
        return round(converted);
    }

    /**
     * The actual rounding operation: applies the rounding digit correction and then scales the
     * value to the calculation precision using the rounding mode:
     * 
     * value.setScale(getPrecision(), getRoundingMode());
     * 
     * @return The rounded value
     */
    private BigDecimal round(final BigDecimal aValue)
    {

        // no rounding requested
        if (getRoundingMode() == DONT_ROUND)
        {
            // With DONT_ROUND the value keeps its full scale and no rounding-digit correction is
            // applied.
            return aValue;
        }

        BigDecimal value = aValue;
        BigDecimal correction;

        // a rounding digit of 5 needs no correction
        if ( this.roundingDigit != 5 )
        {
            // shift the rounding threshold according to the rounding digit
            correction = factors[this.roundingDigit].movePointLeft(this.calculationPrecision);

            // Zero gets the positive branch; the correction moves the value away from zero on both
            // sides.
            if (value.signum() >= 0)
            {
                value = value.add(correction);
            }
            else
            {
                value = value.subtract(correction);
            }  
        }

        // Example: digit 7, precision 2, ROUND_DOWN: 1.234 + (-0.2 shifted to -0.002) = 1.232,
        // which is truncated to 1.23.
        return value.setScale(this.calculationPrecision,getRoundingMode());
     }


}
