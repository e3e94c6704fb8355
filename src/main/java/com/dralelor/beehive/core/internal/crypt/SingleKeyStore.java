/*
 * Pairs a KeyStore with its file name; the constructor throws NullPointerException if either is
 * null, and no setters exist, so both getters return non-null values.
 */
package com.dralelor.beehive.core.internal.crypt;

import java.security.KeyStore;

/**
 * container for basic keystore info
 */
class SingleKeyStore
{
    private KeyStore keyStore;
    private String fileName;

    SingleKeyStore( KeyStore keyStore, String fileName )
    {
        if (keyStore == null)
            throw new NullPointerException( "keyStore can't be null." );
        if (fileName == null)
            throw new NullPointerException( "fileName can't be null." );

        this.keyStore = keyStore;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
