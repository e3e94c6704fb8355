package com.dralelor.beehive.foundation.quantity;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The rate at which amounts of money are converted from a source to a target currency. The
 * calculation mode says how: 1 multiplies the amount by the conversion factor, 2 divides it by
 * the factor, and 3 applies a sequence of rates one after the other (for example through a third
 * currency).
 */
public class ExchangeRate
{
    /** calculation mode: the amount is multiplied by the conversion factor */
    private static final int MULTIPLY = 1;

    /** calculation mode: the amount is divided by the conversion factor */
    private static final int DIVIDE = 2;

    /** calculation mode: the rates of the sequence are applied one after the other */
    private static final int SEQUENCE = 3;

    private final String sourceCurrencyMnemonic;
    private final String targetCurrencyMnemonic;
    private final int calculationMode;
    private final BigDecimal conversionFactor;
    private final ExchangeRate[] rateSequence;

    /**
     * Create a rate that multiplies (mode 1) or divides (mode 2) by a factor.
     *
     * @param sourceCurrencyMnemonic the currency converted from
     * @param targetCurrencyMnemonic the currency converted to
     * @param calculationMode 1 to multiply by the factor, 2 to divide by it
     * @param conversionFactor the factor
     * @throws IllegalArgumentException for another mode
     */
    public ExchangeRate( String sourceCurrencyMnemonic, String targetCurrencyMnemonic, int calculationMode, BigDecimal conversionFactor )
    {
        // The factor is not checked here. A null factor fails only in convert, and a zero factor
        // in mode 2 throws ArithmeticException there.
        if( calculationMode != MULTIPLY && calculationMode != DIVIDE )
        {
            throw new IllegalArgumentException( "Calculation mode of an exchange rate with a factor must be 1 or 2, not " + calculationMode );
        }
        this.sourceCurrencyMnemonic = sourceCurrencyMnemonic;
        this.targetCurrencyMnemonic = targetCurrencyMnemonic;
        this.calculationMode = calculationMode;
        this.conversionFactor = conversionFactor;
        this.rateSequence = null;
    }

    /**
     * Create a rate that applies a sequence of rates (mode 3).
     *
     * @param sourceCurrencyMnemonic the currency converted from
     * @param targetCurrencyMnemonic the currency converted to
     * @param rateSequence the rates, the first converting from the source currency, each next one
     *        from the currency the one before converts to, the last to the target currency
     */
    public ExchangeRate( String sourceCurrencyMnemonic, String targetCurrencyMnemonic, ExchangeRate[] rateSequence )
    {
        this.sourceCurrencyMnemonic = sourceCurrencyMnemonic;
        this.targetCurrencyMnemonic = targetCurrencyMnemonic;
        this.calculationMode = SEQUENCE;
        this.conversionFactor = null;
        // The array is copied, so later changes to the caller's array do not alter this rate; a
        // null array throws NullPointerException.
        this.rateSequence = rateSequence.clone();
    }

    /** @return the currency converted from */
    public String getSourceCurrencyMnemonic()
    {
        return sourceCurrencyMnemonic;
    }

    /** @return the currency converted to */
    public String getTargetCurrencyMnemonic()
    {
        return targetCurrencyMnemonic;
    }

    /** @return 1 (multiply by the factor), 2 (divide by it) or 3 (sequence of rates) */
    public int getCalculationMode()
    {
        return calculationMode;
    }

    /** @return the conversion factor, or null for a sequence of rates */
    public BigDecimal getConversionFactor()
    {
        return conversionFactor;
    }

    /** @return the sequence of rates, or null for a rate with a factor */
    public ExchangeRate[] getRateSequence()
    {
        // Returns a copy, so callers cannot change the sequence of this rate.
        return rateSequence == null ? null : rateSequence.clone();
    }

    /**
     * Converts an amount of the source currency to the target currency.
     *
     * @param aMoney the amount, in the source currency
     * @param precision the number of decimal places of the result
     * @return the converted amount, in the target currency, rounded half-even to the precision
     * @throws CurrencyException if the amount, or an amount passed along a sequence, is not in the
     *         source currency of the rate applied to it
     */
    public Money convert( Money aMoney, int precision ) throws CurrencyException
    {
        // In a sequence, each rate checks its own source currency in turn.
        if( !sourceCurrencyMnemonic.equals( aMoney.getCurrencyMnemonic() ) )
        {
            throw new CurrencyException( "Attempt to convert Money of currency " + aMoney.getCurrencyMnemonic()
                + " with an exchange rate from " + sourceCurrencyMnemonic );
        }
        BigDecimal value;
        switch( calculationMode )
        {
            case MULTIPLY:
                // For example, 10.00 times 1.2345 gives 12.345000, which rounds half-even to 12.34
                // at precision 2.
                value = aMoney.getValue().multiply( conversionFactor ).setScale( precision, RoundingMode.HALF_EVEN );
                break;
            case DIVIDE:
                // For example, 10 divided by 3 at precision 2 gives 3.33.
                value = aMoney.getValue().divide( conversionFactor, precision, RoundingMode.HALF_EVEN );
                break;
            // Only mode 3 reaches this branch, because the constructors allow no other mode.
            default:
                Money current = aMoney;
                for( ExchangeRate rate : rateSequence )
                {
                    // Every step rounds to the precision, so the result can differ from converting
                    // once with the combined factor.
                    current = rate.convert( current, precision );
                }
                // An empty sequence leaves the amount unchanged and unrounded, and passes this
                // check only when source and target currency are equal.
                if( !targetCurrencyMnemonic.equals( current.getCurrencyMnemonic() ) )
                {
                    throw new CurrencyException( "The exchange rate sequence from " + sourceCurrencyMnemonic + " ends in "
                        + current.getCurrencyMnemonic() + ", not in " + targetCurrencyMnemonic );
                }
                value = current.getValue();
                break;
        }
        return new Money( targetCurrencyMnemonic, value );
    }
}
