package com.dralelor.beehive.core.internal.mail;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.validator.EmailValidator;

public class MailUtils
{
    /**
     * used to validate and parse email addresses in DW Beehive {@link #validateEmailAddress(String)} and {@link #validateEmailList(String)}
     */
    public static boolean validateEmailAddress(String eMailAddress)
    {
        // Excluding 'RFC 2606 REQUIRED' TLDs from validation
        Pattern exceptionTLDPattern = Pattern.compile("(.*)[.](test|example|invalid|localhost)$",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        // Excluding 'RFC 2606 RECOMMENDED' SLDs from validation
        Pattern exceptionSLDPattern = Pattern.compile("(.*)[@.]example[.](com|net|org)$",
                Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

        // The strict InternetAddress constructor rejects malformed syntax first by throwing
        // AddressException, which is mapped to false.
        try
        {
            new InternetAddress(eMailAddress, true);

            // check for exceptions
            Matcher matcher = exceptionTLDPattern.matcher(eMailAddress);
            if (matcher.matches())
                return false;
            matcher = exceptionSLDPattern.matcher(eMailAddress);
            if (matcher.matches())
                return false;

            // Use apache commons email validator to catch all the exceptions that InternetAddress does
            return EmailValidator.getInstance().isValid(eMailAddress);
        }
        catch (AddressException ex)
        {
            return false;
        }
    }

    /**
     * used to validate and parse email addresses in DW Beehive {@link #validateEmailAddress(String)} and {@link #validateEmailList(String)}
     */
    public static boolean validateEmailList(String emailAddresses)
    {
        // Splits a comma-separated list with strict parsing, then validates each entry on its own;
        // one bad entry makes the whole list invalid.
        InternetAddress[] addresses = null;
        try
        {
            addresses = InternetAddress.parse(emailAddresses, true);
            for (InternetAddress address : addresses)
            {
                // Passes address.getAddress(), so an entry with a display name is validated as the
                // bare address, not in its full form.
                if (!validateEmailAddress(address.getAddress()))
                    return false;
            }

            return true;
        }
        catch (AddressException ex)
        {
            return false;
        }
    }

    /**
     * Receives a string denoting an InternetAddress and a preferred encoding. Returns the first InternetAddress
     * part as an InternetAddress object.
     * @param extendedString the address string, optionally with a personal display name
     * @return an InternetAddress
     */
    public static InternetAddress createInternetAddress(String extendedString, String encoding) throws AddressException
    {
        String lEncoding = encoding;
        // A null or empty encoding falls back to UTF-8.
        if (lEncoding == null || lEncoding.length() == 0)
        {
            lEncoding = "UTF-8";
        }
        // this parses the extended string, we're interested in the part right after the optional personal displayname
        InternetAddress ia = InternetAddress.parse(extendedString)[0];

        // Only the first address of the parsed string is used; an empty parse result would raise
        // ArrayIndexOutOfBoundsException here.
        try
        {
            // encode the personal name as given, name get stored as such, but in the encoding which the user expects
            // so we do not lose any information
            ia.setPersonal(ia.getPersonal(), lEncoding);
        }
        catch (UnsupportedEncodingException e)
        {
            // An unsupported encoding is logged and the address is still returned, with its
            // personal name as parsed.
            Logger.log(LogScope.ERROR, "core", "core.Exception", "While trying to generate InternetAdress for " +
                    extendedString + " using encoding " + lEncoding + "the following error occured " + e.toString());

        }
        return ia;
    }

    /**
     * Builds an address from a separate display name and address, rejecting any address that
     * validateEmailAddress refuses.
     */
    public static InternetAddress pairToInternetAddress(String personal, String address)
            throws AddressException, UnsupportedEncodingException
    {
        if (!validateEmailAddress(address))
        {
            throw new AddressException(String.format("Found email address '%s', but it's invalid.", address));
        }

        InternetAddress ia = new InternetAddress(address, true);

        // The personal name is set only when it is not the empty string; a null personal is passed
        // on to setPersonal.
        if (!"".equals(personal))
        {
            ia.setPersonal(personal);
        }
        return ia;
    }
 
    /**
     * send an internal notification mail about migration status of a site
     * @param to email address or 'intern'
     * @param subjectPrefix the subject; if blank use [Internal Notification Mail] 
     * @param siteName the site within the mail pool, when it is a site notification
     * @param message the mail body
     * @throws EmailException 
     */
    public static void sendInternalNotificationMail(String to, String subjectPrefix, String siteName, String message) throws EmailException
    {
        // A null recipient falls back to the configured notification address; if that is also
        // empty, nothing is sent and no error is raised.
        if (to == null)
        {
            // Check if email notification is turned off
            to = PropertyMgr.getInstance().getProperty("dralelor.migration.notification.email");
            if (StringUtils.isEmpty(to))
            {
                return; // No mail if blank recipient, w/o any error messages
            }       
        }
        
        // Get the sender address from configuration
        String from = PropertyMgr.getInstance().getProperty("dralelor.email.notification.sender", "noreply@mailer.example");
        
        // check if there is a configured mail server
        String mailServer = PropertyMgr.getInstance().getProperty("dralelor.SMTPServer");
        // Without a configured SMTP server the mail is silently skipped; this check runs after the
        // recipient lookup.
        if (StringUtils.isEmpty(mailServer))
        {
            return; // No mail without server, w/o any error messages
        }
        
        // subject: prepend with prefix, append site and instance
        StringBuilder subject = new StringBuilder(128);
        
        // If prefix is not explicitly given, use a default, otherwise use given one
        if (StringUtils.isBlank(subjectPrefix))
        {
            // The default prefix ends in a space; a caller-given prefix is used unchanged, so no
            // separator is added.
            subject.append("[Internal Notification Mail] ");
        }
        else 
        {
            subject.append(subjectPrefix);
        }
        // Example subject: "[Internal Notification Mail] @shop on host1" for site "shop" and
        // instance "host1".
        if (!StringUtils.isEmpty(siteName))
        {
            subject.append("@");
            subject.append(siteName);
        }
        
        String instanceName = PropertyMgr.getInstance().getProperty("dralelor.WebServer.fqdn");
        if (!StringUtils.isEmpty(instanceName))
        {
            subject.append(" on ");
            subject.append(instanceName);
        }
        
        // Add the pool schema
        String schema = StringUtils.lowerCase(ORMEngine.getInstance().getProperty("dralelor.jdbc.user"));

        // The lower-cased JDBC user is used as the sender's display name, so mails show which pool
        // schema sent them.
        MultiPartEmail email = new MultiPartEmail();
        email.setHostName(mailServer);

        // If internal, send mail to a fixed list of recipients
        if (to.equals("intern"))
        {
            email.addTo("dev.one@mailer.example");
            email.addTo("dev.two@mailer.example");
            email.addCc("dev.three@mailer.example");
        }
        else 
        {
            email.addTo(to);
        }        
        email.setFrom(from, schema);
        email.setSubject(subject.toString());
        email.setMsg(message);
        email.send();
    }    
}
