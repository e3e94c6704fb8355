package com.dralelor.beehive.core.capi.profile;

/**
 * Constants used in conjunction with address
 */
public interface AddressConstants extends DataSheetConstants {
    /**
     * This string equals AddressBookConstants.DEFAULT_ADDRESS_NAME. Name lookups depend on both
     * staying identical.
     */
    public static final String DEFAULT_ADDRESS_NAME = "Default Address";

}
