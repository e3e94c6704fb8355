/*
 * Empty abstract base for MailProvider implementations; concrete subclasses implement the
 * provider's methods.
 */
package com.dralelor.beehive.core.capi.mail;

public abstract class AbstractMailProviderImpl implements MailProvider
{
}
