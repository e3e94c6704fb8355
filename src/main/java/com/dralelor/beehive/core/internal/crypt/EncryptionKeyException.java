package com.dralelor.beehive.core.internal.crypt;

/**
 * Thrown when an encryption key cannot be created, stored, loaded, locked or used.
 */
public class EncryptionKeyException extends RuntimeException
{
    /**
     * Unchecked, so it propagates without being declared. encryptWithKey throws it for a missing
     * key although its signature names EncryptionException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public EncryptionKeyException(String message)
    {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the underlying exception
     */
    public EncryptionKeyException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
