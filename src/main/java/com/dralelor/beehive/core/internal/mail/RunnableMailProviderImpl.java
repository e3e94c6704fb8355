package com.dralelor.beehive.core.internal.mail;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.mail.Mail;
import com.dralelor.beehive.core.capi.mail.MailProvider;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Utility class that sends notification mails via SMTP interface. The class
 * implements the Runnable interface thus allowing asynchronous mail sending.
 */
public class RunnableMailProviderImpl implements Runnable, MailProvider
{
    /*
     * Constants and Variables
     */

    // the list of valid characters as separator(s) within string of email
    // addresses
    private static String DELIMITER = ",;";
    // mail session properties.
    private Properties mailProperties = null;
    // dataset of email properties & data.
    private SMTPMailProviderImpl.MailDataSet dataSet = null;

    /*
     * Constructors
     */

    public RunnableMailProviderImpl(Properties mailProperties, SMTPMailProviderImpl.MailDataSet dataSet)
    {
        // Both values may be null; run and createMessage then skip sending instead of failing.
        this.mailProperties = mailProperties;
        this.dataSet = dataSet;
    }

    /*
     * Public Methods
     */

    /**
     * Runnable interface implementation. Causes
     * the mail to be processed via email provider's
     * SMTP interface.
     *
     * The code is encoded within try...catch block (and thrown exceptions
     * are not forwarded into the application layer) since the operation is
     * running asynchronously within separate thread.
     */
    @Override
    public void run()
    {
        // Runs on its own thread, so failures are logged and never propagated; only
        // UnsupportedEncodingException is caught here, the send methods handle the rest.
        try
        {
            if (dataSet != null)
            {
                // A single recipient string selects the to-only path; otherwise the separate to,
                // cc and bcc strings are used.
                if (dataSet.recipientAddressString != null)
                {
                    sendMail(dataSet.mail, dataSet.subject, dataSet.recipientAddressString, dataSet.senderAddress);
                }
                else
                {
                    sendMail(dataSet.mail, dataSet.subject, dataSet.toAddressString, dataSet.ccAddressString, dataSet.bccAddressString,
                            dataSet.senderAddress);
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
        }
    }

    /* Templating is currently not supported */
    @Override
    public Mail processTemplate(TemplateIdentifier aTemplateInformation)
    {
        // Always returns null; this provider does no template processing.
        return null;
    }

    /**
     * For the provided mail instance, sets the specified subject and
     * recipient email address. For the sender, the sender email address
     * is used. Should the recipient email address be invalid, the address
     * value is ignored; should all the recipient email addresses be invalid, the mail
     * is not sent.
     * @param aMail the reference to the mail instance
     * @param aSubject the subject
     * @param aToAddress the string of recipient email addresses separaged by delimiters ( , ; )
     * @param aSenderAddress the sender email address
     * @return <code>true</code> if all parameters are valid (and the mail
     * was sent), <code>false</code> otherwise
     */
    @Override
    public boolean sendMail(Mail aMail, String aSubject, String aToAddress, String aSenderAddress)
    {
        MimeMessage message = null;

        message = createMessage();
        // Fails when there is no mail or when no message could be built, e.g. because the mail
        // properties are null.
        if (aMail == null || message == null)
            return false;

        try
        {
            // setRecipients returns true when no usable recipient was found; that case is reported
            // as failure and nothing is sent.
            if (setRecipients(message, aMail.getEncoding(), aToAddress) == true)
            {
                return false;
            }
        }
        catch (MessagingException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
            return false;
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
        }

        return completeMessage(message, aMail, aSubject, aSenderAddress);
    }

    /**
     * For the provided mail instance, sets the specified subject, recipient,
     * cc, and bcc email addresses. For the sender, the sender email address
     * is used. Should any of the email addresses be invalid, the address
     * value is ignored; should all the recipient email addresses be invalid, the mail
     * is not sent.
     * @param aMail the reference to the mail instance
     * @param aSubject the subject
     * @param aToAddress the string of recipient email addresses separaged by delimiters ( , ; )
     * @param aSenderAddress the sender email address
     * @return <code>true</code> if all parameters are valid (and the mail
     * was sent), <code>false</code> otherwise
     * @throws UnsupportedEncodingException 
     */
    @Override
    public boolean sendMail(Mail aMail, String aSubject, String aToAddress, String aCcAddress, String aBccAddress, String aSenderAddress)
            throws UnsupportedEncodingException
    {
        MimeMessage message = null;

        message = createMessage();
        if (aMail == null || message == null)
            return false;

        try
        {
            // As in the to-only variant, a true result means no recipients at all and is returned
            // as failure without sending.
            if (setRecipients(message, aMail.getEncoding(), aToAddress, aCcAddress, aBccAddress) == true)
            {
                return false;
            }
        }
        catch (MessagingException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
            return false;
        }

        return completeMessage(message, aMail, aSubject, aSenderAddress);
    }

    /**
     * Sending with fallback addresses is not supported by this provider.
     * @return always <code>false</code>
     */
    public boolean sendMail(Mail aMail, String aSubject, String aToAddressString, String aCcAddressString, String aBccAddressString,
            String aSenderAddress, String aToFallbackAddress, String aCcFallbackAddress)
    {
        // Fallback addresses are not supported; this overload never sends.
        return false;
    }

    /*
     * Private Methods
     */

    /**
     * Creates instance of message.
     * @return <code>null</code> if the message cannot be created,
     * instance of a mail message otherwise
     */
    private MimeMessage createMessage()
    {
        Session session = null;
        MimeMessage message = null;

        if (mailProperties == null)
            return null;

        // Uses a new, non-shared session built from the stored properties, without an
        // authenticator.
        session = Session.getInstance(mailProperties, null);
        try
        {
            message = new MimeMessage(session);
        }
        catch (Exception e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
            return null;
        }

        return message;
    }

    /**
     * For the provided message instance, sets the specified recipient email address.
     * Should it be invalid, the email address is not set; should all of the
     * recipient's addresses be invalid, or missing, the mail is not sent.
     * @param message the reference to the message instance
     * @param aRecipientAddressString the string of recipient email addresses separaged by delimiters ( , ; )
     * @return <code>true</code> if none of the recipient email address
     * is valid, <code>false(and the mail can be sent)</code> otherwise
     * @throws UnsupportedEncodingException 
     */
    private boolean setRecipients(MimeMessage message, String encoding, String aRecipientAddressString)
            throws MessagingException, UnsupportedEncodingException
    {
        // Tokens are split on commas and semicolons, so a display name containing either character
        // is cut apart before parsing.
        StringTokenizer tok = new StringTokenizer(aRecipientAddressString, DELIMITER);
        Vector<InternetAddress> recipients = new Vector<InternetAddress>();

        // We will use with best effort mode when some recipient address is having problem ,
        // it will continue and send mail to good recipient address,only exception isfor top
        // level which address is malformed.Mail will reject in that scenario.
        while (tok.hasMoreTokens())
        {
            // Best effort: an address that fails to parse is dropped and the remaining ones are
            // still used.
            try
            {
                InternetAddress address = MailUtils.createInternetAddress(tok.nextToken(), encoding);
                recipients.addElement(address);
            }
            catch (AddressException ae)
            {
            }
        }

        // Note the inverted result: true means nothing to send, false means recipients were set.
        if (recipients.isEmpty())
            return true;

        // set recipients to mail message
        Address[] receivers = recipients.toArray(new Address[recipients.size()]);
        message.setRecipients(Message.RecipientType.TO, receivers);
        return false;
    }

    /**
     * For the provided message instance, sets the specified recipient, cc, and bcc
     * email addresses,
     * @param message the reference to the message instance
     * @param aToAddressString the string of recipient email addresses separaged by delimiters ( , ; )
     * @param aCcAddressString the string of Cc email addresses separaged by delimiters ( , ; )
     * @param aBccAddressString the string of Bcc email addresses separaged by delimiters ( , ; )
     * @return <code>true</code> if none of the recipient's email addresses
     * are valid, <code>false(and the mail can be sent)</code> otherwise
     * @throws UnsupportedEncodingException 
     */
    private boolean setRecipients(MimeMessage message, String encoding, String aToAddressString, String aCcAddressString,
            String aBccAddressString) throws MessagingException, UnsupportedEncodingException
    {
        Vector<InternetAddress> toRecipients = new Vector<InternetAddress>();
        Vector<InternetAddress> ccRecipients = new Vector<InternetAddress>();
        Vector<InternetAddress> bccRecipients = new Vector<InternetAddress>();

        // Each of the to, cc and bcc strings may be null, and each is tokenized and parsed
        // independently with the same best-effort rule.
        if (aToAddressString != null)
        {
            StringTokenizer toTok = new StringTokenizer(aToAddressString, DELIMITER);

            // We will use with best effort mode when some recipient address is having problem ,
            // it will continue and send mail to good recipient address,only exception is for top
            // level which address is malformed.Mail will reject in that scenario.
            while (toTok.hasMoreTokens())
            {
                try
                {
                    InternetAddress address = MailUtils.createInternetAddress(toTok.nextToken(), encoding);
                    toRecipients.addElement(address);
                }
                catch (AddressException ae)
                {
                }
            }
        }
        if (aCcAddressString != null)
        {
            StringTokenizer ccTok = new StringTokenizer(aCcAddressString, DELIMITER);

            // We will use with best effort mode when some recipient address is having problem ,
            // it will continue and send mail to good recipient address,only exception is for top
            // level which address is malformed.Mail will reject in that scenario.
            while (ccTok.hasMoreTokens())
            {
                try
                {
                    InternetAddress address = MailUtils.createInternetAddress(ccTok.nextToken(), encoding);
                    ccRecipients.addElement(address);
                }
                catch (AddressException ae)
                {
                }
            }
        }
        if (aBccAddressString != null)
        {
            StringTokenizer bccTok = new StringTokenizer(aBccAddressString, DELIMITER);

            // We will use with best effort mode when some recipient address is having problem ,
            // it will continue and send mail to good recipient address,only exception is for top
            // level which address is malformed.Mail will reject in that scenario.
            while (bccTok.hasMoreTokens())
            {
                try
                {
                    InternetAddress address = MailUtils.createInternetAddress(bccTok.nextToken(), encoding);
                    bccRecipients.addElement(address);
                }
                catch (AddressException ae)
                {
                }
            }
        }

        // The mail is skipped only when all three lists are empty; one valid cc or bcc alone is
        // enough to send.
        if (toRecipients.isEmpty() && ccRecipients.isEmpty() && bccRecipients.isEmpty())
            return true;

        // set recipients to mail message
        if (!toRecipients.isEmpty())
            message.setRecipients(Message.RecipientType.TO, toRecipients.toArray(new Address[toRecipients.size()]));
        if (!ccRecipients.isEmpty())
            message.setRecipients(Message.RecipientType.CC, ccRecipients.toArray(new Address[ccRecipients.size()]));
        if (!bccRecipients.isEmpty())
            message.setRecipients(Message.RecipientType.BCC, bccRecipients.toArray(new Address[bccRecipients.size()]));

        return false;
    }

    /**
     * Sets the sender, subject, body, date and extra headers, then sends; every failure is logged
     * and returned as false.
     */
    private boolean completeMessage(MimeMessage message, Mail aMail, String aSubject, String aSenderAddress)
    {
        Iterator iterator = null;
        String key = null;

        try
        {
            // Create InternetAddress with the mail's encoding
            message.setFrom(MailUtils.createInternetAddress(aSenderAddress, aMail.getEncoding()));
            // Pass the subject in the mail's encoding
            message.setSubject(aSubject, aMail.getEncoding());
            // Populate it with the data
            message.setDataHandler(new DataHandler(aMail.getContent()));
            message.setSentDate(new Date());

            // Optionally set extra headers
            iterator = aMail.getHeaders();
            // Header keys and values are cast to String, so a non-String entry leads to
            // ClassCastException, caught below.
            while (iterator.hasNext())
            {
                key = (String) iterator.next();
                message.addHeader(key, (String) aMail.getHeaderValue(key));
            }

            // A SendFailedException from the transport is caught here so it is logged apart from
            // other setup errors; both paths return false.
            try
            {
                Transport.send(message);
            }
            catch (SendFailedException e)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e.toString());
            return false;
        }
    }
}
