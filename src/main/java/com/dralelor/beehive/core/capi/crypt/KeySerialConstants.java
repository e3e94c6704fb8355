package com.dralelor.beehive.core.capi.crypt;

public class KeySerialConstants
{
    /**
     * Constant for encrypted values which cannot be decrypted
     * 
     * Typically used for imported passwords: <code>Password.importPassword</code> returns
     * <code>ekid = KEY_SERIAL_MASKED</code>.
     */
    public static final int KEY_SERIAL_MASKED = -1;
    
    /**
     * Constant for annotating (old) legacy objects as encrypted with the old legacy key
     */
    public static final int KEY_SERIAL_LEGACY = 0;
}
