package com.dralelor.beehive.foundation.quantity;

import com.dralelor.beehive.core.capi.request.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Money represents a specific amount of currency using three-letter ISO
 * currency string along with a <code>BigDecimal</code> amount.
 *
 * Money instances are generally considered immutable. If mathematical
 * functions are performed on Money instances, those instances remain unchanged
 * and a new Money instance is returned with the appropriate changes made.
 *
 * Note: default value for Money instances is NOT_AVAILALBE and the default
 * toString() message will return it, so if this value got rendered then
 * it might indicate erroneously set Money instance.
 *
 */
public class Money implements Serializable, Comparable<Money>
{

	private static final long	        serialVersionUID		= -1093806667866046519L;

	public final static String	        N_A					      = "N/A";
	private final String 	            currencyMnemonic;
	private BigDecimal 	              value					      = null;
	private static final BigDecimal     ZERO					  = new BigDecimal( "0.0" );

	/**
	 * Zero instances are cached per mnemonic so getZeroMoney can hand out one shared instance;
	 * this works only because operations return new instances and leave the cached ones unchanged.
	 */
	private static final ConcurrentHashMap<String, Money> zeroMoneys  = new ConcurrentHashMap<String, Money>();
	/**
	 * This must come after ZERO and N_A, because static fields are set up in order and the private
	 * constructor reads both.
	 */
	public static final Money NOT_AVAILABLE = new Money();

	private Money( )
	{
		// The N/A mnemonic makes isAvailable false, so round() skips the currency lookup and the
		// value stays 0.0 as given.
		this(N_A, ZERO); // describing unavailable money
	}

	/**
	 * Creates new <code>Money</code> instance using supplied 3-letter currency ISO mnemonic
	 *  and currency value. The currency value is rounded to the number of digits expected
	 * for respective currency.
	 *
	 * @param currencyMnemonic 3-letter currency ISO mnemonic string
	 * @param value BigDecimal amount
	 * @exception NullPointerException if currencyMnemonic or value is null
	 */
	public Money( String currencyMnemonic, BigDecimal value )
	{
		if (currencyMnemonic == null || value == null)
			throw new NullPointerException("parameter is null");

		// Rounding happens once, at construction, so every stored value already carries its
		// currency's scale. isEqual and hashCode rely on this.
		this.currencyMnemonic = currencyMnemonic;
		this.value = value;
		// For example, "JPY" with 12.5 becomes 13, and "USD" with 0.005 becomes 0.01 (half up to
		// the currency digits).
		round();

	}

	/**
	 * Constructs new Money object with String value which should be
	 * convertable into <code>BigDecimal</code>.
	 *
	 * @param currencyMnemonic Currency (3-letter ISO) mnemonic string
	 * @param value significant numeric String to construct <code>BigDecimal</code>
	 * @exception NullPointerException if currencyMnemonic or value is null
	 */
	public Money( String currencyMnemonic, String value)
	{
		if (currencyMnemonic == null || value == null)
			throw new NullPointerException("parameter is null");

		this.currencyMnemonic = currencyMnemonic;
		// A string that is not numeric throws NumberFormatException from BigDecimal before any
		// field is usable.
		this.value = new BigDecimal( value );
		round();
	}


	/**
	 * Returns the ISO currency mnemonic of this Money.
	 *
	 * @return Currency (3-letter ISO) mnemonic string
	 */
	public String getCurrencyMnemonic( )
	{
		return currencyMnemonic;
	}

	/**
	 * Returns amount of Money rounded to the precision of this Money.
	 * @return value rounded to the Money precision
	 */
	public BigDecimal getValue( )
	{
        // Both constructors reject a null value, so this fallback applies only to instances built
        // without them, such as deserialized ones.
        if (value == null)
        {
            value = ZERO;
        }
		return value;
	}

	/**
	 * Returns the plain string form of this Money value.
	 * @return value as plain string, or an empty string if there is no value
	 */
	public String getStringValue( )
	{
		return (value != null) ? value.toPlainString() : "";
	}

	/**
	 * Returns a <code>Money</code> instance with zero value using supplied
	 * 3-letter currency ISO mnemonic. If such Money is already instantiated, the same
	 * instance is returned.
	 *
	 * @param currencyMnemonic 3-letter currency ISO mnemonic string
	 * @return zero value Money instance, or NOT_AVAILABLE if currencyMnemonic is null
	 */
	public static Money getZeroMoney( String currencyMnemonic )
	{
		if( null == currencyMnemonic)
		  return NOT_AVAILABLE;

	    // The get and put are separate calls, so two threads can each create and store a zero
	    // instance. The result is equal either way, but identity is not guaranteed.
	    Money money = zeroMoneys.get( currencyMnemonic );
	    if (money == null)
	    {
	        money = new Money( currencyMnemonic, ZERO );
	        zeroMoneys.put(currencyMnemonic, money);
	    }
	    
		return money;
	}

    /**
     * Creates and returns an array of Money instances initialized to Money
     * with zero value.
     * @param currencyMnemonic Currency (3-letter ISO) mnemonic string
     * @param size the size of the new array
     * @return the new Money array
     */
	public static Money[] getZeroMoneyArray( String currencyMnemonic, int size )
	{
		// Size 0 is allowed and gives an empty array. Every slot refers to the same cached zero
		// instance.
		if (size < 0)
			throw new IllegalArgumentException("Invalid size passed to Money.getZeroMoneyArray:" + size);
		
		Money[] moneys = new Money[size];
		for ( int i = 0; i < size; ++i )
		{
			moneys[i] = getZeroMoney( currencyMnemonic );
		}
		return moneys;
	}

	/**
	 * Two Money instances are equal if both are available and refer to the
	 * same currency/value combination.
	 *
	 * {@inheritDoc}
	 */
	@Override
    public boolean equals( final Object anObject )
	{
        // An exact class match keeps equals symmetric with subclasses. Two unavailable instances
        // are equal only when they are the same object, because isEqual returns false for N/A.
        if ( anObject != null && anObject.getClass() == this.getClass() )
        {
			return this == anObject || this.isEqual((Money)anObject);
		}
		else
		{
			return super.equals(anObject);
		}
	}

	@Override
    public int hashCode()
	{
        // compareTo-equal values such as 1.0 and 1.00 could hash differently. Currency rounding at
        // construction makes scales agree within one currency, which keeps this consistent with
        // isEqual.
        return value.hashCode() ^ currencyMnemonic.hashCode();
	}
	/**
	 * <p>Checks if the argument Money refers to exactly the same value by
	 * comparing the value as well as currency. A missing or unavailable
	 * Money is never equal.</p>
	 * <p>The Money Objects are considered equal if:
	 * 	<ul>
	 * 		<li>both objects are available</li>
	 * 		<li>currency codes are equal</li>
	 * 		<li>values are equal to the digits of the precision of
	 * 			this Money</li>
	 * 	</ul>
     * </p>
     *
	 * @param aMoney the Money to compare with
	 */
	public boolean isEqual( Money aMoney )
	{
        // missing or unavailable money is never equal
        if ( aMoney == null || !aMoney.isAvailable() || !this.isAvailable() )
            return false;

        // value must have the same currency, else they are obviously not equal.
		if( !currencyMnemonic.equals( aMoney.currencyMnemonic ) )
			return false;

        // values are already rounded to the currency digits
        return this.value.compareTo(aMoney.value) == 0;
	}

	/**
	 * Returns true if Money is not null and not N/A
	 * @return boolean telling if this amount is available
	 */
	public boolean isAvailable()
	{
		// A currency whose value is null counts as unavailable, just like the N/A mnemonic.
		if ((currencyMnemonic != null) && !currencyMnemonic.equals( N_A ) && (value != null))
			return true;
		else
			return false;
	}

	/**
     * Compares the value against the <code>Money</code> supplied.
     * Implementation of <code>Comparable</code> interface.
     *
     * @exception IllegalArgumentException if the two Money instances are not
     * both available or stand for different currencies.
     */
    @Override
    public int compareTo( Money other )
	{
		// isOfSameCurrency is false when either side is unavailable, so comparing with
		// NOT_AVAILABLE throws here. The ZERO fallbacks below are then never used. A null argument
		// throws NullPointerException.
		if( !isOfSameCurrency( other ) )
		{
			throw new IllegalArgumentException( "Different currencies cannot be compared: " + currencyMnemonic + "<->" + other.currencyMnemonic );
		}

        BigDecimal tvalue = isAvailable() ? getValue() : ZERO;
        BigDecimal ovalue = other.isAvailable() ? other.getValue() : ZERO;
        return tvalue.compareTo(ovalue);
	}

	/**
	 * Adds supplied Money instance to the current instance and returns new
	 * resulting instance.
	 *
	 * @param val Money instance to be added to this Money
	 * @exception IllegalArgumentException if currency mnemonics are different
	 * @return result Money instance, or NOT_AVAILABLE if either is missing or unavailable
	 */
	public Money add( Money val )
	{
        // Unavailability spreads through the operation: any N/A operand gives N/A instead of an
        // exception. Only a real currency mismatch throws.
        if (val == null || !isAvailable() || !val.isAvailable())
            return NOT_AVAILABLE;

		if( !getCurrencyMnemonic().equals( val.getCurrencyMnemonic() ) )
		{
			throw new IllegalArgumentException( "Different currencies cannot be added:" + currencyMnemonic + "<->" + val.currencyMnemonic );
		}

		// The sum passes through the constructor again, so it is re-rounded to the currency scale.
		return new Money( getCurrencyMnemonic(), getValue().add( val.getValue() ) );

	}

	/**
	 * Subtracts supplied Money instance from the current instance and returns new
	 * resulting instance.
	 *
	 * @param val Money instance to be subtracted from this Money
	 * @exception IllegalArgumentException if currency mnemonics are different
	 * @return result Money instance, or NOT_AVAILABLE if either is missing or unavailable
	 */
	public Money subtract( Money val )
	{
        if (val == null || !isAvailable() || !val.isAvailable())
            return NOT_AVAILABLE;

        if( !getCurrencyMnemonic().equals( val.getCurrencyMnemonic() ) )
		{
			throw new IllegalArgumentException( "Different currencies cannot be subtracted:" + currencyMnemonic + "<->" + val.currencyMnemonic );
		}
		return new Money( getCurrencyMnemonic(), getValue().subtract( val.getValue() ) );
	}

	/**
     * Multiplies supplied <code>BigDecimal</code> by the current Money instance and
     * returns the resulting Money instance. The result is rounded half up to
     * the default digits for the given currency.
     *
     * @param factor <code>BigDecimal</code> <code>factor</code> for multipication
     * @return result Money instance
     */
    public Money multiply( BigDecimal factor )
    {
        if (!isAvailable() || factor == null)
            return NOT_AVAILABLE;

        // The product is rounded half up by the constructor. For example, USD 10.00 × 0.333 =
        // 3.33000 becomes 3.33.
        return new Money( getCurrencyMnemonic(), getValue().multiply( factor ) );
    }

	/**
	 * Multiplies supplied Quantity by the current Money instance and returns
	 * the resulting Money instance. The result is rounded half up to
	 * the default digits for the given currency.
	 *
	 * @param quantity Quantity instance for multiplying this Money instance
	 * @return result Money instance
	 */
	public Money multiply( Quantity quantity )
	{
        if (!isAvailable() || quantity == null || quantity.getValue() == null)
            return NOT_AVAILABLE;

		// A quantity whose value is null yields N/A rather than a NullPointerException from
		// multiply.
		return new Money( getCurrencyMnemonic(), getValue().multiply( quantity.getValue() ) );
	}

    /**
     * Divides the current Money by the supplied <code>BigDecimal</code> and returns the resulting Money instance.
     * The result is rounded half up to the default digits for the given currency.
     *
     * @param divisor - <code>BigDecimal</code> divisor
     * @return result Money instance
     * @exception IllegalArgumentException if divisor is zero
     */
    public Money divide(BigDecimal divisor)
    {
        if (!isAvailable() || divisor == null)
            return NOT_AVAILABLE;

        // compareTo treats 0, 0.0 and 0.00 as zero alike, whereas equals would not.
        if( divisor.compareTo(ZERO) == 0 )
        {
            throw new IllegalArgumentException("Division by zero is not allowed.");
        }

        int scale = CurrencyData.getDecimialDigits(currencyMnemonic);
        // Division rounds directly to the currency scale, because an exact quotient may not exist
        // (10 / 3). The constructor's own rounding then has nothing left to change.
        return new Money(getCurrencyMnemonic(), getValue().divide(divisor, scale, RoundingMode.HALF_UP));
    }

	/**
	 * Returns new Money instance which is increased by supplied percentage.
	 *
	 * @param percent percentage value
	 * @return result Money instance
	 */
	public Money addPercent( double percent )
	{
        if (!isAvailable())
            return NOT_AVAILABLE;
        
		BigDecimal rate = BigDecimal.valueOf( percent );
		// BigDecimal.valueOf uses the double's shortest decimal string, so 7.5 becomes exactly
		// 0.075 + 1 = 1.075. The divide by 100 is always exact, since it only shifts the decimal
		// point.
		rate = rate.divide(new BigDecimal(100)).add(BigDecimal.ONE);
		// For example, USD 20.00 with 7.5 percent gives 21.5000, which becomes 21.50.
		return new Money(currencyMnemonic, value.multiply( rate ));
	}

	/**
	 * Returns new Money instance which is decreased by supplied percentage.
	 *
	 * @param percent percentage value
	 * @return result Money instance
	 */
	public Money subtractPercent( double percent )
	{
        if (!isAvailable())
            return NOT_AVAILABLE;

        BigDecimal rate = BigDecimal.valueOf( percent );
		// A percent above 100 gives a negative factor, so the result is negative. Nothing here
		// clamps it.
		rate = BigDecimal.ONE.subtract(rate.divide(new BigDecimal(100)));
		return new Money( currencyMnemonic, value.multiply( rate ) );
	}

    /**
     * Determine what percent this is of another money.
     * @return null if undefined. Rounded half up to the scale of this value.
     */
	public BigDecimal percentOf( Money value )
    {
        // non available or divide by zero
        if (!isAvailable() || !value.isAvailable() || 0 == value.value.compareTo(Money.ZERO))
            return null;

        if( !getCurrencyMnemonic().equals( value.getCurrencyMnemonic() ) )
		{
			throw new IllegalArgumentException( "Different currencies cannot be compared:" + currencyMnemonic + "<->" + value.currencyMnemonic );
		}

        BigDecimal base = this.getValue();
        BigDecimal cmp = value.getValue();
        BigDecimal hundred = BigDecimal.valueOf(100L);
        // 4 is the rounding mode half up
        return base.multiply(hundred).divide(cmp, 4);
    }


    /**
	 * If a money is percentsLess than another money then return the percent.
     * A value less than zero means my value is not less than the other value.
     *
     * @return null for undefined.
	 */
	public BigDecimal percentLessThan( Money value )
    {
        BigDecimal percentOf = percentOf( value );

        // see percentOf
        if (percentOf == null)
            return null;

        BigDecimal hundred = BigDecimal.valueOf(100L);
        // For example, if percentOf is 31.25, this returns 68.75. A result above 100 happens only
        // for a negative ratio, and a negative result means this value exceeds the other.
        return hundred.subtract(percentOf);
    }

	/**
	 * Multiplies this instance of Money with (1 + rate) and returns result as
	 * new instance of Money.
	 * @param value the rate
	 * @return result Money instance
	 */
	public Money addRate( double value )
	{
        if (!isAvailable())
            return NOT_AVAILABLE;
        
        // The rate is a fraction, not a percent: 0.19 multiplies by 1.19. Compare addPercent,
        // which takes 19.
        BigDecimal factor = BigDecimal.ONE.add(BigDecimal.valueOf(value));
		return new Money( getCurrencyMnemonic(), getValue().multiply( factor ) );
	}

	/**
	 * Multiplies this instance of Money with (1 - rate) and returns result
	 * as new instance of Money.
	 * @param value the rate
	 * @return result Money instance
	 */
	public Money subtractRate( double value )
	{
        if (!isAvailable())
            return NOT_AVAILABLE;
        
        BigDecimal factor = BigDecimal.ONE.subtract(BigDecimal.valueOf(value));
		return new Money( getCurrencyMnemonic(), getValue().multiply( factor ) );
	}

	/**
	 * Rounds the value of this instance to the digits of its currency
     * using 'Round half up' method.
	 */
	private void round()
    {
		if ( !isAvailable() )
			return;

		value = value.setScale(CurrencyData.getDecimialDigits(currencyMnemonic), RoundingMode.HALF_UP);
	}

	public boolean isOfSameCurrency( Money money)
	{
        // not available takes no currency part in equality.
        if ( !this.isAvailable() || !money.isAvailable() )
            return false;

        // check currency
		return this.currencyMnemonic.equals( money.getCurrencyMnemonic() );
	}

    /**
     * Distributes <code>valueToProrate</code> between <code>values</code> according to their ratio
     * and returns each value increased by its share.
     *
     * If the values sum up to zero, the amount is split evenly. The rest left over by rounding
     * is assigned to the last value.
     *
     * @param valueToProrate money to prorate -- has same currency as all values
     * @param values values to which money will be prorated -- all with same currency as money
     * @return prorated money results, or an empty array if values is null or empty
     * @exception IllegalArgumentException different currencies are used in prorate
     */
    public static Money[] prorate( Money valueToProrate, Money ... values )
    {
        // An empty input returns an empty array before valueToProrate is used, so a null
        // valueToProrate is only touched once values is non-empty.
        if( values == null || values.length == 0 )
            return new Money[0];

		Money[] result = new Money[values.length];
        BigDecimal total = ZERO;

		for( Money m : values )
		{
            // An unavailable valueToProrate or value also fails this check and throws, because
            // isOfSameCurrency returns false for N/A.
            if( !valueToProrate.isOfSameCurrency(m) )
                throw new IllegalArgumentException( "Different currencies cannot be prorated:" + valueToProrate.currencyMnemonic + "<->" + m.currencyMnemonic);

            total = total.add(m.value);
        }

        int lastIndex = values.length - 1;

        // With a zero total the ratio is undefined, so the amount is split evenly. For example,
        // 10.00 over three values gives 10/3 = 3.33, then 6.67/2 = 3.34, and the rest 3.33.
        if( total.compareTo( ZERO ) == 0 )
        {
            //divide by number of items, add to each
            int scale = CurrencyData.getDecimialDigits(valueToProrate.getCurrencyMnemonic());
            BigDecimal dist = valueToProrate.getValue();
            for( int i = 0; i < lastIndex; i++ )
            {
				// Dividing what remains by the number of values still left keeps the shares within
				// one unit of the last digit of each other.
				BigDecimal delta = dist.divide( new BigDecimal(values.length - i), scale, BigDecimal.ROUND_HALF_UP );
                result[i] = new Money( values[i].getCurrencyMnemonic(), values[i].value.add( delta ) );
				// Each share is taken off the running remainder, so the rounded shares always add
				// up to exactly valueToProrate.
				dist = dist.subtract( delta );
            }

            //assign rest to last
			result[lastIndex] = new Money( values[lastIndex].getCurrencyMnemonic(), values[lastIndex].value.add( dist ) );
        }
		else
		{
            // This is the proportional split. For example, 10.00 over 1 and 3: the first share is
            // 1×10/4 = 2.50, then total becomes 3 and the remainder 7.50, so the results are 3.50
            // and 10.50.
            int scale = CurrencyData.getDecimialDigits(valueToProrate.getCurrencyMnemonic());
            BigDecimal dist = valueToProrate.getValue();
			for( int i = 0; i < lastIndex; i++ )
			{
                if( total.compareTo( ZERO ) == 0 )
                {
                    result[i] = new Money( values[i].getCurrencyMnemonic(), values[i].value.add( ZERO ) );
                }
                else
                {
    				// The share is taken from the remaining amount and the remaining total, not
    				// from the originals. That keeps the last value's share equal to exactly what
    				// is left.
    				BigDecimal delta = values[i].getValue().multiply(dist).divide( total, scale, BigDecimal.ROUND_HALF_UP );
    				result[i] = new Money( values[i].getCurrencyMnemonic(), values[i].value.add( delta ) );

                    dist = dist.subtract( delta );
                    // After the loop, total equals the last value alone, so the next statement
                    // computes last value plus remaining share.
                    total = total.subtract( values[i].getValue() );
                }
			}

            //assign rest to last
			result[lastIndex] = new Money( values[lastIndex].getCurrencyMnemonic(), total.add( dist ) );
		}

        return result;
	}

	@Override
    public String toString()
	{
		if( !isAvailable() )
			return N_A;
		else
		{
			StringBuilder buff = new StringBuilder(30);
			buff.append( currencyMnemonic );
			buff.append( ' ' );
			buff.append( toNumberString() );
			return buff.toString();
		}
	}

	/**
	 * Returns a text string number formatted according to locale conventions for
	 * respective currency. For example, in en_US locale, a Money instance with
	 * "USD" and 0.5 would be formatted as $0.50.
	 * @return the formatted string
	 */
	public String toFormattedString()
	{
        if( !isAvailable() )
			return N_A;
        
		// This depends on a current request being present to supply the locale and money format.
		return (Request.getCurrent().getLocale().getMoneyFormat().format( this ));
	}

	/**
     * Returns the value formatted with the number of digits of its currency.
	 * @return the string
	 */
	public String toNumberString()
	{
		if( !isAvailable() )
			return N_A;

		// The format index is the currency's digit count, so every digit count in CurrencyData
		// must fall within 0 to 3 to stay inside formats.
		DecimalFormat format = CurrencyData.getFormat(currencyMnemonic);
		synchronized (format)
		{
			return format.format(value);
		}
	}

	/**
     * Convenience method for add( )
	 * Adds supplied Money instance to the current instance and returns new
	 * resulting instance.
	 *
	 * @param val Money instance to be added to this Money
	 * @return result Money instance
	 */
	public Money getadd( Money val )
	{
		return add(val);
	}

	/**
     * Convenience method for subtract( )
	 * Subtracts supplied Money instance from the current instance and returns new
	 * resulting instance.
	 *
	 * @param val Money instance to be subtracted from this Money
	 * @return result Money instance
	 */
	public Money getsubtract( Money val )
	{
		return subtract(val);
	}

	/**
   	 * Multiplies supplied BigDecimal by the current Money instance and
   	 * returns the resulting Money instance. The result is rounded half up to
	 * the default digits for the given currency.
     * Convenience method for multiply( )
	 *
   	 * @param factor BigDecimal instance for multiplying this Money instance
   	 * @return result Money instance
   	 */
  	public Money getmultiply( BigDecimal factor )
	{
		return multiply(factor);
	}

    /**
     * Divides the current Money by the supplied BigDecimal and returns the resulting Money instance.
     * The result is rounded half up to the default digits for the given currency.
     * Convenience method for divide( )
     *
     * @param divisor - BigDecimal divisor
     * @return result Money instance
     */
    public Money getdivide(BigDecimal divisor)
    {
		return divide(divisor);
	}	


    private static class CurrencyData
    {
        /**
         * These are currencies whose minor-unit digit count differs from the default of 2. The map
         * is filled once in the static block and only read afterwards.
         */
        static HashMap<String, Integer> currencyException = null;
        static DecimalFormat[] formats = null;

        static {
            currencyException = new HashMap<String, Integer>();
            currencyException.put("BHD", new Integer(3));
            currencyException.put("BIF" , new Integer(0) );
            currencyException.put("BYR" , new Integer(0) );
            currencyException.put("CLF" , new Integer(0) );
            currencyException.put("CLP" , new Integer(0) );
            currencyException.put("DJF" , new Integer(0) );
            currencyException.put("GNF" , new Integer(0) );
            currencyException.put("IQD" , new Integer(3) );
            currencyException.put("JOD" , new Integer(3) );
            currencyException.put("JPY" , new Integer(0) );
            currencyException.put("KMF" , new Integer(0) );
            currencyException.put("KRW" , new Integer(0) );
            currencyException.put("KWD" , new Integer(3) );
            currencyException.put("LYD" , new Integer(3) );
            currencyException.put("MGA" , new Integer(0) );
            currencyException.put("OMR" , new Integer(3) );
            currencyException.put("PYG" , new Integer(0) );
            currencyException.put("RWF" , new Integer(0) );
            currencyException.put("TND" , new Integer(3) );
            currencyException.put("TWD" , new Integer(0) );
            currencyException.put("VUV" , new Integer(0) );

            // The index equals the number of fraction digits. The patterns use "0" only, so the
            // output has no grouping separators and is not localized.
            formats = new DecimalFormat[4];
            formats[0] = new DecimalFormat("0");
            formats[1] = new DecimalFormat("0.0");
            formats[2] = new DecimalFormat("0.00");
            formats[3] = new DecimalFormat("0.000");
        }

        static int getDecimialDigits(String currencyCode)
        {
            Integer digits = currencyException.get(currencyCode);
            if (digits != null)
            {
                return digits.intValue();
            }
            // Any mnemonic not listed, including N/A or an unknown code, gets 2 digits.
            return 2; //sensible default
        }

        static DecimalFormat getFormat(String currencyCode)
        {
            return formats[getDecimialDigits(currencyCode)];
        }
    }

    /**
     * Formats the given value with the number of digits of the given currency.
     */
    public static String toNumberString( String mnemonic, BigDecimal value )
    {
        // The value is rounded to the currency digits first by the constructor, then formatted.
        return new Money(mnemonic, value).toNumberString();
    }
}
