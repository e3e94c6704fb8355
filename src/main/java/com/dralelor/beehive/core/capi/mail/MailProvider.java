package com.dralelor.beehive.core.capi.mail;

import com.dralelor.beehive.core.capi.common.Provider;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

import java.io.UnsupportedEncodingException;

/**
 * Provider interface to mail related functionality. Outsources the functionality need for cartridges, so it can still be
 * included into businness logic, but moves actual implementation into the Kernel.
 */
public interface MailProvider extends Provider
{
    /**
     * Name of this manager
     */
    public static final String REGISTRY_NAME = "MailProvider";

    /**
     * Helper function to encapsulate general mail processing functionality.
     * 
     * @param template the template to process
     * @return Mail
     */
    public Mail processTemplate(TemplateIdentifier template);
    
        /**
        * Helper function to send mails. To be used by pipelets - or other
        * code that needs to send mails.
        */
        public boolean sendMail(Mail mail, String fromName, String fromMail, String subject) throws UnsupportedEncodingException;
    
        /**
        * Helper function to send mails with cc and bcc recipients. To be used by pipelets - or other
        * code that needs to send mails.
        */
        public boolean sendMail(Mail mail, String fromName, String fromMail, String subject,
        String ccList, String bccList) throws UnsupportedEncodingException;
}
