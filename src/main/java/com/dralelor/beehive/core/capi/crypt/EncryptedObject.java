package com.dralelor.beehive.core.capi.crypt;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

public interface EncryptedObject extends ExtensibleObject
{
    /**
     * Re-encrypt all private, encrypted properties with the current encryption key.
     * This operation can change the values of these properties.
     * <code>LastModified</code> property is not updated by this method.
     * 
     * @return re-encrypted value count
     */
    int reencrypt() throws EncryptionException;
    
    /**
     * Serial of the key used to encrypt this object.
     */
    Integer getEkId();

    boolean isPermanentlyMasked();
    
    /**
     * Afterwards the values cannot be decrypted again.
     */
    void maskPermanently() throws EncryptionException;
}
