package com.dralelor.component.foundation.customer;

/**
 * Customer Address class is a simple address holder that can be used
 * to hold only a part of the address information of a usual Address object.
 */

public class SimpleAddress
{

    private String city;
    private String countryCode;
    private String postalCode;
    private String postBox;
    private String stateCode;
    /**
     * Street address line one; address2 and suite hold the extra address details.
     */
    private String address1; //street address 1
    private String address2;
    private String suite;

    /**
     * Constructor that returns new SimpleAddress instance.
     */
    public SimpleAddress()
    {
        // Leaves every field null. Callers set only the parts of the address they have.
        super();
    }

    /**
     * Returns the city of SimpleAddress.
     * @return  City
     */
    public String getCity()
    {
        return city;
    }

    /**
     * Sets value of SimpleAddress city member.
     * @param aValue value to set
     */
    public void setCity(String aValue)
    {
        // Stored exactly as given; null and empty strings are accepted without change.
        city = aValue;
    }

    /**
     * Sets value of SimpleAddress country code member.
     * @param aValue value to set
     */
    public void setCountryCode(String aValue)
    {
        // Not normalised here, so case and format are whatever the caller supplies.
        countryCode = aValue;
    }

    /**
     * Returns the PostBox representation of the SimpleAddress.
     * @return  String with PostBox 
     */
    public String getPostBox()
    {
        return postBox;
    }
    
    /**
     * Sets value of SimpleAddress postBox member.
     * @param aValue value to set
     */
    public void setPostBox(String aValue)
    {
        postBox = aValue;
    }

    /**
     * Returns the PostalCode of SimpleAddress.
     * @return  Postal code formatted as String
     */
    public String getPostalCode()
    {
        return postalCode;
    }

    /**
     * Sets the PostalCode of SimpleAddress.
     * @param aValue String with value for postalCode member of SimpleAddress
     */
    public void setPostalCode(String aValue)
    {
        postalCode = aValue;
    }

    /**
     * Returns the StateCode of SimpleAddress.
     * @return  StateCode formatted as String
     */
    public String getStateCode()
    {
        return stateCode;
    }

    /**
     * Sets the StateCode of SimpleAddress.
     * @param aValue String with value for stateCode member of SimpleAddress
     */
    public void setStateCode(String aValue)
    {
        stateCode = aValue;
    }

    /**
     * Returns the first line of detailed address of SimpleAddress.
     * @return  First line of detailed address
     */
    public String getAddress1() {
        return address1;
    }

    /**
     * Sets the first line of detailed address of SimpleAddress.
     * @param address1 String with value for address1 member of SimpleAddress
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Returns the second line of detailed address of SimpleAddress.
     * @return  Second line of detailed address
     */
    public String getAddress2() {
        return address2;
    }

    /**
     * Sets the second line of detailed address of SimpleAddress.
     * @param address2 String with value for address2 member of SimpleAddress
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * Returns the suite information of SimpleAddress.
     * @return  String with suite information
     */
    public String getSuite() {
        return suite;
    }

    /**
     * Sets suite information of SimpleAddress.
     * @param suite String with suite value
     */
    public void setSuite(String suite) {
        this.suite = suite;
    }

    /**
     * Returns the country code of SimpleAddress.
     * @return  Country code as String
     */
    public String getCountryCode()
    {
        return countryCode;
    }
}
