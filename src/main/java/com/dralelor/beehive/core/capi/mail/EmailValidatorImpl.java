/*
 * Implements EmailValidator by handing the whole check to MailUtils.validateEmailAddress, adding
 * no logic of its own.
 */
package com.dralelor.beehive.core.capi.mail;

import com.dralelor.beehive.core.internal.mail.MailUtils;

public class EmailValidatorImpl implements EmailValidator
{
    @Override
    public boolean valid(String assumedEmailAddress)
    {
        return MailUtils.validateEmailAddress(assumedEmailAddress);
    }
}
