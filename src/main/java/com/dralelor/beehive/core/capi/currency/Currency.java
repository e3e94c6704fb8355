/*
 * Declares what a currency exposes: its codes, symbols, display precision, smallest unit,
 * fractional subunit and an optional reference currency.
 */
package com.dralelor.beehive.core.capi.currency;

public interface Currency
{
    public abstract String getMnemonic();

    public abstract int getCurrencyCode();
    
    public abstract String getCurrencySymbol();

    public abstract int getPrecision();

    public abstract String getCurrencyName();

    public abstract double getSmallestUnit();

    public abstract boolean hasReferenceCurrency();

    /**
     * Returns the reference currency as a String, not as a Currency object; hasReferenceCurrency
     * tells whether one is set.
     */
    public abstract String getReferenceCurrency();

    public abstract int getRatioOfFractionToWhole();

    public abstract String getFractionName();

    public abstract String getFractionSymbol();
}
