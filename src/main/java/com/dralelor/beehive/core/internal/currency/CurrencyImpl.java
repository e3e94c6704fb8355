/*
 * Holds the data for one currency. JAXB can fill it straight into its fields from XML elements
 * such as iso-alpha and iso-numeric, or callers can use the setters. Other code reads it through
 * the Currency interface getters. Equality compares only the mnemonic and accepts any Currency
 * implementation. hashCode uses the numeric code instead. toString returns the bare mnemonic.
 */
package com.dralelor.beehive.core.internal.currency;

import com.dralelor.beehive.core.capi.currency.Currency;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang3.StringUtils;

/**
 * Value object class for currency specific information. The class is not intended for direct use
 * by users. Instead, it is intended to be used with the <code>CurrencyMgr</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CurrencyImpl implements Currency
{
    /**
     * The mnemonic is the only field that equals and toString rely on.
     */
    @XmlElement( name = "iso-alpha", required = true )
    private String mnemonic;

    @XmlElement( name = "iso-numeric", required = true )
    private int currencyCode;

    @XmlElement( name = "currency-name", required = true )
    private String currencyName;

    @XmlElement( name = "currency-symbol", required = true )
    private String currencySymbol;

    @XmlElement( name = "fraction-name", required = true )
    private String fractionName;

    @XmlElement( name = "fraction-symbol", required = true )
    private String fractionSymbol;

    /**
     * Stored as a double, unlike the int-typed ratio and precision.
     */
    @XmlElement( name = "smallest-unit", required = true )
    private double smallestUnit;

    @XmlElement( name = "fraction-to-whole-ratio", required = true )
    private int ratioOfFractionToWhole;

    @XmlElement( name = "precision", required = true )
    private int precision;

    /**
     * The only element not marked required; when it is absent from the XML, the field stays null.
     */
    @XmlElement( name = "reference-currency" )
    private String referenceCurrency;

    /**
     * @see Currency#hasReferenceCurrency()
     */
    @Override
    public boolean hasReferenceCurrency()
    {
        // StringUtils.isEmpty is true for null and "", so both mean no reference currency. A value
        // of " " is not trimmed and counts as present.
        return !StringUtils.isEmpty( referenceCurrency );
    }

    /**
     * @see Currency#getMnemonic()
     */
    @Override
    public String getMnemonic()
    {
        return mnemonic;
    }

    public void setMnemonic( String mnemonic )
    {
        this.mnemonic = mnemonic;
    }

    /**
     * @see Currency#getCurrencyCode()
     */
    @Override
    public int getCurrencyCode()
    {
        return currencyCode;
    }

    public void setCurrencyCode( int currencyCode )
    {
        this.currencyCode = currencyCode;
    }

    /**
     * @see Currency#getCurrencyName()
     */
    @Override
    public String getCurrencyName()
    {
        return currencyName;
    }

    public void setCurrencyName( String currencyName )
    {
        this.currencyName = currencyName;
    }

    /**
     * @see Currency#getCurrencySymbol()
     */
    @Override
    public String getCurrencySymbol()
    {
        return currencySymbol;
    }

    public void setCurrencySymbol( String currencySymbol )
    {
        this.currencySymbol = currencySymbol;
    }

    /**
     * @see Currency#getFractionName()
     */
    @Override
    public String getFractionName()
    {
        return fractionName;
    }

    public void setFractionName( String fractionName )
    {
        this.fractionName = fractionName;
    }

    /**
     * @see Currency#getFractionSymbol()
     */
    @Override
    public String getFractionSymbol()
    {
        return fractionSymbol;
    }

    public void setFractionSymbol( String fractionSymbol )
    {
        this.fractionSymbol = fractionSymbol;
    }

    /**
     * @see Currency#getSmallestUnit()
     */
    @Override
    public double getSmallestUnit()
    {
        return smallestUnit;
    }

    public void setSmallestUnit( double smallestUnit )
    {
        this.smallestUnit = smallestUnit;
    }

    @Override
    public int getRatioOfFractionToWhole()
    {
        return ratioOfFractionToWhole;
    }

    public void setRatioOfFractionToWhole( int ratioOfFractionToWhole )
    {
        this.ratioOfFractionToWhole = ratioOfFractionToWhole;
    }

    @Override
    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision( int precision )
    {
        this.precision = precision;
    }

    @Override
    public String getReferenceCurrency()
    {
        return referenceCurrency;
    }

    public void setReferenceCurrency( String referenceCurrency )
    {
        this.referenceCurrency = referenceCurrency;
    }

    /**
     * Return TRUE if the Mnemonic of objects are equals
     */
    @Override
    public boolean equals( Object another )
    {
        // Any Currency implementation is accepted here, not only CurrencyImpl, so the comparison
        // goes through getMnemonic rather than the field.
        if ( null != another && another instanceof Currency )
        {
            Currency anotherCurrency = (Currency) another;
            // If this object's mnemonic is null, the result is false whatever the other object
            // holds. Otherwise the match is case-sensitive: "usd" does not equal "USD".
            return null != mnemonic && mnemonic.equals( anotherCurrency.getMnemonic() );
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Based on the numeric code, not on the mnemonic that equals compares.
        return currencyCode;
    }

    @Override
    public String toString()
    {
        // Returns null until a mnemonic has been set or unmarshalled.
        return mnemonic;
    }

}
