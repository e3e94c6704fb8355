package com.dralelor.beehive.foundation.quantity;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.math.BigDecimal;

/**
 * MoneyCalculator class provides a facility to perform basic math computations
 * on {@link Money} objects under a set of pre-defined conditions.
 * <p>
 * The currency calculations made with MoneyCalculator apply the defined rounding technique
 * (precision, rounding mode and rounding digit) to the result of each calculation operation.
 * </p>
 */
public class MoneyCalculator
{
    /**
     * constant field defining rounding mode to round half down.
     */
    public static final int ROUND_DOWN = 5;
    /**
     * constant field defining rounding mode to round half up.
     */
    public static final int ROUND_UP = 4;
    /**
     * constant field defining rounding mode to round down
	 * to nearest integer value even if value is negative.
     */
    public static final int ROUND_FLOOR = 3;
    /**
     * constant field defining rounding mode to round up
     * to nearest integer value even if value is negative.
     */
    public static final int ROUND_CEILING = 2;
    /**
     * constant field defining rounding mode to turn off rounding.
     */
    public static final int DONT_ROUND = 7;
    /**
     * This is the number of fraction digits that every result is rounded to with setScale, not the
     * number of significant digits.
     */
    private int calculationPrecision;
    private static int defaultHighPrecision = 5;
    private static int defaultLowPrecision = 2;
    private int roundingMode;
    /**
     * The mode constants share their values with BigDecimal's legacy int constants (4 is
     * ROUND_HALF_UP, 7 is ROUND_UNNECESSARY). They are passed straight to setScale and divide, so
     * changing them changes the rounding.
     */
    private static int defaultRoundingMode = ROUND_UP;
    private int roundingDigit;
    private static int defaultRoundingDigit = 5;
    // correction added before rounding, indexed by rounding digit
    private static BigDecimal[] factors = { new BigDecimal("0.5"), new BigDecimal("0.4"), new BigDecimal("0.3"), new BigDecimal("0.2"), new BigDecimal("0.1"), new BigDecimal("0.0"),
            new BigDecimal("-0.1"), new BigDecimal("-0.2"), new BigDecimal("-0.3"), new BigDecimal("-0.4") };

    private MoneyCalculator()
    {
        super();

        // Every instance copies the static defaults when it is built, so later default setters
        // affect only calculators created afterwards.
        setRoundingMode(defaultRoundingMode);
        setRoundingDigit(defaultRoundingDigit);
    }


    /**
     * Creates a MoneyCalculator that is used for calculations with low precision.
     * @see #setPrecision(int)
	 * @return the MoneyCalculator instance
     */
    public static MoneyCalculator createLowPrecisionCalculator()
    {
        MoneyCalculator calculator = new MoneyCalculator();
        // The precision is set after construction, so it reads the current default rather than a
        // value captured earlier.
        calculator.setPrecision(defaultLowPrecision);
        return calculator;
    }


    /**
     * Creates a MoneyCalculator that is used for calculations with high precision.
     * @see #setPrecision(int)
	 * @return the MoneyCalculator instance
     */
    public static MoneyCalculator createHighPrecisionCalculator()
    {
        MoneyCalculator calculator = new MoneyCalculator();
        calculator.setPrecision(defaultHighPrecision);
        return calculator;
    }


    /**
     * Retrieves calculation precision used by the calculator.
	 * @return the precision
     */
    public int getPrecision()
    {
        return calculationPrecision;
    }


    /**
     * Set a calculation precision for this moneyCalculator
	 * @param aPrecision the precision
	 * @throws IllegalArgumentException aPrecision smaller than 0
     */
    public void setPrecision( int aPrecision ) throws IllegalArgumentException
    {
        if ( aPrecision < 0 )
        {
            throw new IllegalArgumentException( "The calculation precision must be positive." );
        }

        this.calculationPrecision = aPrecision;
    }

    public static void setDefaultLowPrecision( int defaultLowPrecision )
    {
        if (defaultLowPrecision < 0)
            throw new IllegalArgumentException("Negative precision.");
        MoneyCalculator.defaultLowPrecision = defaultLowPrecision;
    }

    public static void setDefaultHighPrecision( int defaultHighPrecision )
    {
        if (defaultHighPrecision < 0)
            throw new IllegalArgumentException("Negative precision.");
        MoneyCalculator.defaultHighPrecision = defaultHighPrecision;
    }

    /**
     * Retrieves the RoundingMethod used by the calculator.
	 * @return the RoundingMode
     */
    public int getRoundingMode()
    {
        return roundingMode;
    }


    /**
     * Sets a new RoundingMethod For this moneyCalculator
	 * @param aRoundingMode the new RoundingMode
	 * @throws IllegalArgumentException if the rounding mode is not one of the rounding mode fields
     */
    public void setRoundingMode( int aRoundingMode ) throws IllegalArgumentException
    {
        // Any int other than the five constants is rejected, even if BigDecimal would accept it.
        switch ( aRoundingMode )
        {
            case ROUND_UP:
            case ROUND_DOWN:
            case ROUND_CEILING:
            case ROUND_FLOOR:
            case DONT_ROUND:
                {
                    this.roundingMode = aRoundingMode;
                    return;
                }
            default:
                {
                    throw new IllegalArgumentException( "Illegal rounding mode." );
                }
        }
    }


    /**
     * Setter for the default rounding mode.
     * @param defaultRoundingMode int of roundingMode field specified in MoneyCalculator
     * @throws IllegalArgumentException if the rounding mode is not one of the rounding mode fields
     */
    public static void setDefaultRoundingMode( int defaultRoundingMode ) throws IllegalArgumentException
    {
        switch ( defaultRoundingMode )
        {
            case ROUND_UP:
            case ROUND_DOWN:
            case ROUND_CEILING:
            case ROUND_FLOOR:
            case DONT_ROUND:
                {
                    MoneyCalculator.defaultRoundingMode = defaultRoundingMode;
                    return;
                }
            default:
                {
                    throw new IllegalArgumentException( "Illegal rounding mode." );
                }
        }
    }

    /**
     * Retrieves the RoundingDigit used by the calculator, the digit that shifts
     * the rounding threshold; 5 means standard rounding.
	 * @return the RoundingDigit
     */
    public int getRoundingDigit()
    {
        return roundingDigit;
    }


    /**
     *  Setter for rounding digit
     * @param aRoundingDigit digit to use for mathematical rounding
	 * @throws IllegalArgumentException the roundingDigit must be in range [0-9]
     */
    public void setRoundingDigit( int aRoundingDigit ) throws IllegalArgumentException
    {
        // This range must match the ten entries in factors, which is indexed by this digit in
        // round.
        if ( aRoundingDigit < 0 || aRoundingDigit > 9 )
        {
            throw new IllegalArgumentException( "Rounding digit must be in range [0-9]" );
        }
        
        this.roundingDigit = aRoundingDigit;
    }


    /**
     * Setter for the default rounding digit
     * @param defaultRoundingDigit indicating rounding digit ranging from 0-9
     * @throws IllegalArgumentException the roundingDigit must be in range [0-9]
     */
    public static void setDefaultRoundingDigit( int defaultRoundingDigit ) throws IllegalArgumentException
    {
        if ( defaultRoundingDigit < 0 || defaultRoundingDigit > 9 )
        {
            throw new IllegalArgumentException( "Illegal rounding digit: " + defaultRoundingDigit );
        }
        
        MoneyCalculator.defaultRoundingDigit = defaultRoundingDigit;
    }


    /**
     * Checks whether the two operands represent the same value after rounding.
	 * @param operand_1 the first <code>Money</code> object
	 * @param operand_2 the second <code>Money</code> object
	 * @return <code>true</code> if both are available, of the same currency and have the same
	 * rounded value, <code>false</code> otherwise
     */
    public boolean isEqual( Money operand_1, Money operand_2 ) throws SystemException
    {
        if ( operand_1 == null || operand_2 == null || !operand_1.isAvailable() || !operand_2.isAvailable() )
            return false;

        if( !operand_2.isOfSameCurrency(operand_1) )
            return false;
        
        // Both operands are rounded with this calculator's settings before comparing. For example,
        // at precision 2 half up, 1.004 and 1.00 count as equal.
        BigDecimal d1 = round( operand_1 ).getValue();
        BigDecimal d2 = round( operand_2 ).getValue();

        if( d1.compareTo( d2 ) == 0 )
            return true;
        else
            return false;
    }


    /**
     * Checks whether the operand represents zero value after rounding.
     * @param operand the <code>Money</code> object
     * @return <code>true</code> if operand represents zero otherwise false
     */
    public boolean isZero( Money operand )
    {
        if ( operand == null || !operand.isAvailable() ) return false;

        BigDecimal bd = round( operand ).getValue();

        if( bd.signum() == 0 )
            return true;
        else
            return false;
    }


    /**
     * Checks whether the first operand is greater than the other operand after rounding.
	 * @param operand_1 the first <code>Money</code> object
	 * @param operand_2 the second <code>Money</code> object
	 * @throws CurrencyException both <code>Money</code> args must be of the same currency
	 * @return <code>true</code> if operand_1 is greater than operand_2, <code>false</code> otherwise
	 * or if either is missing or unavailable
     */
    public boolean isGreaterThan( Money operand_1, Money operand_2 ) throws CurrencyException, SystemException
    {
        if ( operand_1 == null || operand_2 == null || !operand_1.isAvailable() || !operand_2.isAvailable() )
            return false;

        String currency = operand_1.getCurrencyMnemonic();

        if ( !operand_2.isOfSameCurrency( operand_1 ) )
        {
            throw new CurrencyException( "Attempt to compare Money instances with differing currencies"
                + " (" + currency + " and " + operand_2.getCurrencyMnemonic() + ")" );
        }


        BigDecimal v1 = round( operand_1 ).getValue();
        BigDecimal v2 = round( operand_2 ).getValue();

        // BigDecimal.compareTo returns only -1, 0 or 1, so testing for equality with 1 is enough.
        if( v1.compareTo(v2 ) == 1 )
        {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Checks whether the first operand is less than the other operand after rounding.
	 * @param operand_1 the first <code>Money</code> object
	 * @param operand_2 the second <code>Money</code> object
	 * @throws CurrencyException both <code>Money</code> args must be of the same currency
	 * @return <code>true</code> if operand_1 is less than operand_2, <code>false</code> otherwise
	 * or if either is missing or unavailable
     */
    public boolean isLessThan( Money operand_1, Money operand_2 ) throws CurrencyException, SystemException
    {
        if ( operand_1 == null || operand_2 == null || !operand_1.isAvailable() || !operand_2.isAvailable() )
            return false;

        String currency = operand_1.getCurrencyMnemonic();

        if ( !( operand_2.isOfSameCurrency( operand_1 ) ) )
        {
            throw new CurrencyException(
                "Attempt to compare Money instances with differing currencies"
                    + " (" + currency + " and "
                    + operand_2.getCurrencyMnemonic() + ")" );
        }

        BigDecimal v1 = round( operand_1 ).getValue();
        BigDecimal v2 = round( operand_2 ).getValue();

        if( v1.compareTo(v2 ) == -1 )
        {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Sums the two operands.
     * <p>Precision, rounding mode and rounding digit change the outcome of addition.</p>
     *
     * @param operand_1 the first <code>Money</code> summand
     * @param operand_2 the second <code>Money</code> summand
     * @throws CurrencyException both <code>Money</code> args must be of the same currency
     * @return the x + y sum
     */
    public Money add( Money operand_1, Money operand_2 ) throws CurrencyException, SystemException
    {
        if ( operand_1 == null || operand_2 == null || !operand_1.isAvailable() || !operand_2.isAvailable() )
            return Money.NOT_AVAILABLE;

        String currency = operand_1.getCurrencyMnemonic();

        if ( !operand_2.isOfSameCurrency( operand_1 ) )
        {
            throw new CurrencyException( "Attempt to add Money instances with differing currencies"
                + " (" + currency + " and " + operand_2.getCurrencyMnemonic() + ")" );
        }


        BigDecimal v1 = operand_1.getValue();
        BigDecimal v2 = operand_2.getValue();

        BigDecimal v3 = v1.add( v2 );
        // Only the sum is rounded here, not the operands. The Money constructor then rounds again
        // to the currency digits, so a precision above those digits is cut back to them.
        v3 = round( v3 );

        return new Money( currency, v3 );
    }


    /**
     * Subtracts the second operand from the first.
     * <p>Precision, rounding mode and rounding digit change the outcome of subtraction.</p>
     *
     * @param operand_1 the <code>Money</code> minuend
     * @param operand_2 the <code>Money</code> subtrahend
     * @throws CurrencyException both <code>Money</code> args must be of the same currency
     * @return the x - y difference
     */
    public Money subtract( Money operand_1, Money operand_2 ) throws CurrencyException, SystemException
    {
        if ( operand_1 == null || operand_2 == null || !operand_1.isAvailable() || !operand_2.isAvailable() )
            return Money.NOT_AVAILABLE;

        String currency = operand_1.getCurrencyMnemonic();

        if ( !( operand_2.isOfSameCurrency( operand_1 ) ) )
        {
            throw new CurrencyException( "Attempt to subtract Money instances with differing currencies"
                + " (" + currency + " and " + operand_2.getCurrencyMnemonic() + ")" );
        }


        BigDecimal v1 = operand_1.getValue();
        BigDecimal v2 = operand_2.getValue();

        BigDecimal v3 = v1.subtract( v2 );

        v3 = round( v3 );

        return new Money( currency, v3 );
    }


    /**
     * Multiplies operand and multiplier.
     * <p>Note that calculation precision, rounding method, and rounding digit
     * have significant impact on the calculation.</p>
     *
     * @param operand the <code>Money</code>multiplicand
     * @param multiplier the multiplier
     * @return the rounded product <code>operand</code> and <code>multiplier</code>
     */
    public Money multiply( Money operand, double multiplier )
    {
        // Converting through Double.toString keeps the short decimal form, so 0.1 becomes 0.1 and
        // not the double's exact binary expansion.
        return multiply( operand, new BigDecimal( Double.toString( multiplier ) ) );
    }


    /**
     * Multiplies operand and multiplier.
     * <p>Note that calculation precision, rounding method, and rounding digit
     * have significant impact on the calculation.</p>
     *
     * @param operand the <code>Money</code> multiplicand
     * @param multiplier <code>BigDecimal</code> multiplier
     * @return the rounded product <code>operand</code> and <code>multiplier</code>
     */
    public Money multiply( Money operand, BigDecimal multiplier )
    {
        if ( operand == null || !operand.isAvailable() || multiplier == null )
            return Money.NOT_AVAILABLE;

        String currency = operand.getCurrencyMnemonic();

        BigDecimal v1 = operand.getValue();

        BigDecimal v3 = v1.multiply( multiplier );

        v3 = round( v3 );

        return new Money( currency, v3 );
    }

	/**
     * Divides operand and dividend as Big Decimals.
     * <p>The division uses the calculation precision and rounding mode; the rounding
     * digit is not applied.</p>
     * 
     * @param operand the <code>Money</code> to be divided
     * @param dividend <code>BigDecimal</code> divisor
     * @return the quotient <code>operand</code> / <code>dividend</code>
     * @throws ArithmeticException calculation was impossible due to limited precision.
     */
	public Money divide( Money operand, BigDecimal dividend ) throws ArithmeticException
	{
        if ( operand == null || !operand.isAvailable() || dividend == null )
            return Money.NOT_AVAILABLE;
        
        String currency = operand.getCurrencyMnemonic();
        
        BigDecimal v1 = operand.getValue();
        // The rounding digit is not applied. With DONT_ROUND (ROUND_UNNECESSARY) this throws
        // ArithmeticException when the quotient does not fit the precision, and a zero divisor
        // throws as well.
        BigDecimal v3 = v1.divide(dividend, calculationPrecision, getRoundingMode()); // with current precision and rounding mode
        
        return new Money(currency, v3);
	}
	
	/**
	 * Divides operand and dividend.
	 * <p>The division uses the calculation precision and rounding mode.</p>
	 *
	 * @param operand the <code>Money</code> dividend
	 * @param dividend the divisor
     * @return the quotient <code>operand</code> / <code>dividend</code>
     * @throws ArithmeticException calculation was impossible due to limited precision.
	 */
    public Money divide( Money operand, double dividend ) throws ArithmeticException
	{
		return divide(operand, new BigDecimal(Double.toString(dividend)));
	}

    /**
     * Rounds value of the specified money.
     * <p>Note that calculation precision, rounding method and rounding digit
     * have significant impact on the calculation</p>
     *
     * @param operand - the <code>Money</code> to round
     * @return the rounded <code>operand</code>
     */
	public Money round( Money operand )
	{
		if ( operand == null || !operand.isAvailable() )
			return Money.NOT_AVAILABLE;

		BigDecimal value = operand.getValue();
		String currency = operand.getCurrencyMnemonic();

		return new Money( currency, round( value ) );
	}

	/**
	 * Private helper method for rounding BigDecimal values.
	 *
	 * @param aValue BigDecimal to round
	 * @return rounded value
	 */
	private BigDecimal round( BigDecimal aValue )
	{
		if ( getRoundingMode() == DONT_ROUND )
		{
			return aValue;
		}
		else
		{

			// For example, at precision 2 and digit 7, the correction is -0.002. Then 1.237
			// becomes 1.235 and rounds to 1.24, while 1.236 becomes 1.234 and rounds to 1.23.
			if ( roundingDigit != 5 )
			{
				BigDecimal correction = factors[roundingDigit].movePointLeft( calculationPrecision );

				// The correction is applied away from zero on both sides, so negative amounts
				// round like their absolute values.
				if ( aValue.signum() >= 0 )
				{
					aValue = aValue.add( correction );
				}
				else
				{
					aValue = aValue.subtract( correction );
				}
			}

			// With DONT_ROUND already handled above, only the four true rounding modes reach this
			// line.
			return aValue.setScale( calculationPrecision, roundingMode );
		}
	}
}
