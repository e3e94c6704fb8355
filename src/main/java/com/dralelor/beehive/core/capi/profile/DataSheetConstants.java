package com.dralelor.beehive.core.capi.profile;

/**
 * The DataSheetConstants.
 */
public interface DataSheetConstants {

    /**
     * Male user.
     */
    public static final int GENDER_MALE = 1;

    /**
     * Female user.
     */
    public static final int GENDER_FEMALE = 2;

}
