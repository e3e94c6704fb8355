package com.dralelor.beehive.core.capi.profile;

/**
 * The SimpleAddress holds address information.
 *
 */
public interface SimpleAddress {


    /**
     * Returns the city.
     *
     * @return String
     */
    public String getCity();

    /**
     * The setters in this interface apply no validation. Format rules such as the country code
     * length are left to callers.
     */
    public void setCity(String city);

    /**
     * Returns the 2 ISO Country Code.
     *
     * @return String
     */
    public String getCountryCode();

    /**
     * Expected to be the two-letter ISO code described by getCountryCode.
     */
    public void setCountryCode(String countryCode);

    /**
     * Returns the post box.
     *
     * @return String
     */
    public String getPostBox();

    public void setPostBox(String postBox);

    /**
     * Returns the suite info.
     *
     * @return String
     */
    public String getSuite();

    public void setSuite(String suite);

    /**
     * Returns the postal code.
     *
     * @return String
     */
    public String getPostalCode();

    public void setPostalCode(String postalCode);

    /**
     * Returns the state code.
     *
     * @return String
     */
    public String getStateCode();

    public void setStateCode(String stateCode);

    /**
     * Returns the first part of the address.
     *
     * @return String
     */
    public String getAddress1();

    /**
     * First address line. Any further street details go in setAddress2.
     */
    public void setAddress1(String address1);

    /**
     * Returns the second part of the address.
     *
     * @return String
     */
    public String getAddress2();

    public void setAddress2(String address2);

}
