package com.dralelor.beehive.core.internal.user;

/**
 * Abstraction of encryption and validation tools for passwords. The goal is to
 * always arrive at an encrypted password as String. Salting etc. must be included
 * in the String somehow.
 */
interface PasswordEncrypter
{
    /**
     * Encrypts a plain text String as password to generate it's internal, encrypted form
     * as String for internal usage and persisting somewhere.
     *
     * @param login        the user login
     * @param txtPassword  the password in plain text
     *
     * @return  the encrypted form of a password as String
     */
    String encryptPassword(String login, String txtPassword);

    /**
     * Validates a password in plain text form (typed by Customer at login) to
     * it's encrypted String.
     * @param login         the customer login
     * @param txtPassword   the password in text, as typed by user
     * @param encryptedPassword the internal encrypted form of a password as String
     * @return  true if the encrypted password String is virtually the txtPassword
     */
    boolean isPasswordValid(String login, String txtPassword, String encryptedPassword);
}
