/*
 * Declares one check of whether a string is an acceptable email address.
 */
package com.dralelor.beehive.core.capi.mail;

public interface EmailValidator
{
    public boolean valid(String assumedEmailAddress);
}
