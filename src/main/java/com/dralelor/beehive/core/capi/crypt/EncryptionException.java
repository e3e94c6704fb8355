package com.dralelor.beehive.core.capi.crypt;

/**
 * Indicates that a value could not be encrypted or decrypted: no or an invalid key, or data that
 * does not decrypt with the key.
 */
public class EncryptionException extends Exception
{
    private static final long serialVersionUID = 1946412097L;

    /**
     * Create an EncryptionException with the given text.
     * @param message The text of the exception.
     */
    public EncryptionException( String message )
    {
        super( message );
    }

    /**
     * Create an EncryptionException with the given text and cause.
     * @param message The text of the exception.
     * @param cause The cause of the exception.
     */
    public EncryptionException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
