package com.dralelor.beehive.core.capi.profile;

/**
 * Constants used in conjunction with addressbooks.
 */
public interface AddressBookConstants {
    /**
     * The name of the default address. Note, that the uppercase letter of each
     * word must be chosen and that the names must match against this constant.
     */
    public static final String DEFAULT_ADDRESS_NAME = "Default Address";
}
