/*
 * Renders mail templates into Mail objects and queues mail for sending over SMTP on one background
 * thread. processTemplate runs a template into a plain-text response inside the current request.
 * It then lifts out a SUBJECT tag pair as the subject, and the TO, FROM, CC and BCC tag pairs as
 * headers. Both sendMail overloads first load the SMTP server setting into the shared
 * mailProperties, then pack their arguments into a MailDataSet and hand a RunnableMailProviderImpl
 * to the executor. onShutdown, registered in the constructor, stops that executor.
 */
package com.dralelor.beehive.core.internal.mail;

import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.common.ProviderImpl;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.mail.Mail;
import com.dralelor.beehive.core.capi.mail.MailProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.template.TemplateExecutionConfig;
import com.dralelor.kernel.ActivityExecutors;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link MailProvider} implementation to send emails using SMTP.
 */
@SuppressWarnings("restriction")
public class SMTPMailProviderImpl extends ProviderImpl implements MailProvider, ShutdownListener
{

    /**
     * One instance, filled by getMailProperties before each send and passed to every runnable that
     * is created.
     */
    private Properties mailProperties = null;

    /**
     * Only this many leading characters are searched for the subject tags. If the opening tag lies
     * inside the window but the closing tag lies beyond it, the closing search returns -1 and the
     * substring call throws, so no subject is taken.
     */
    public static final int CHARS_TO_SEARCH_FOR_SUBJECT = 3000;

    /**
     * Level used when a header tag is unclosed or appears more than once.
     */
    private static final LogScope TAG_MISMATCH_LOGSCOPE = LogScope.WARN;
    private static String OPENING_SUBJECT_TAG = "<SUBJECT>";
    private static String CLOSING_SUBJECT_TAG = "</SUBJECT>";
    private static String OPENING_FROM_TAG = "<FROM>";
    private static String CLOSING_FROM_TAG = "</FROM>";
    private static String OPENING_TO_TAG = "<TO>";
    private static String CLOSING_TO_TAG = "</TO>";
    private static String OPENING_CC_TAG = "<CC>";
    private static String CLOSING_CC_TAG = "</CC>";
    private static String OPENING_BCC_TAG = "<BCC>";
    private static String CLOSING_BCC_TAG = "</BCC>";

    /**
     * A single-thread executor, so queued mails are sent one at a time in the order they were
     * submitted.
     */
    private final ExecutorService mailQueue;


    /**
     * Default constructor.
     */
    public SMTPMailProviderImpl()
    {
        mailProperties = new Properties();
        mailQueue = ActivityExecutors.newSingleThreadExecutor("MailProvider");
        // Registration is what makes onShutdown run and stop mailQueue.
        ServerEnvironment.getInstance().registerShutdownListener(this);
    }

    /**
     * get mail properties
     * @return boolean flag indicating if properties are set
     */
    private boolean getMailProperties() {
        String mailServer = null;
        mailServer = ServerEnvironment.getInstance().getProperty("dralelor.SMTPServer");

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
                    "MailProvider, SMTP server: "+mailServer+".");

        if(mailServer != null)
        {
            // The setting is split on colons. For example, "mailhost:2525" sets the host to
            // "mailhost" and the port to "2525", while a value without a colon sets only the host.
            String[] mailServerSettings = StringUtils.split(mailServer, ":");
            mailProperties.put("mail.smtp.host", mailServerSettings[0]);
            if (mailServerSettings.length > 1){
                mailProperties.put("mail.smtp.port", mailServerSettings[1]);
            }
            // Returns true whenever the setting exists; the host and port values are not checked.
            return true;
        }
        return false;
    }

    @Override
    public Mail processTemplate(TemplateIdentifier aTemplateInformation)
    {
        Mail result = null;
        TemplateExecutionConfig execConfig = null;

        Request request = Request.getCurrent();
        ServletRequest fwRequest = request.getServletRequest();

        // A fresh response with a text/plain default, installed on the request so that the
        // template output is captured here rather than in the servlet response.
        ServletResponse fwResponse = new ServletResponse();
        fwResponse.setDefaultContentType("text/plain");
        try
        {
            request.setMailServletResponse(fwResponse);
            TemplateMgr templateMgr = (TemplateMgr) NamingMgr.getInstance()
                .lookupManager("TemplateMgr");

            execConfig = new TemplateExecutionConfig();
            // The config is exposed as a request attribute for template execution and is removed
            // again in the finally block.
            fwRequest.setAttribute("com.dralelor.beehive.core.internal.template.TemplateExecutionConfig",
                execConfig);
            execConfig.setInteractionNode(false);

            templateMgr.executeTemplate(aTemplateInformation, fwRequest, fwResponse,
                execConfig);

            result = new Mail(fwResponse);

            String mailContent = result.getContentAsString();
            String subject = null;

            // search for the start and end tags in the mail content
            String subjectPart = mailContent.substring(0, mailContent.length() < CHARS_TO_SEARCH_FOR_SUBJECT ?
                                    mailContent.length() : CHARS_TO_SEARCH_FOR_SUBJECT);
            // The uppercase copy makes the tag search case-insensitive. safeToUpperCase keeps the
            // length unchanged, so the indexes found here can be applied directly to mailContent.
            subjectPart = safeToUpperCase(subjectPart);
            try
            {
                int startIndexOfOpenSubjectTag = subjectPart.indexOf(OPENING_SUBJECT_TAG);
                // A missing or unmatched tag gives -1 from indexOf, which makes one of the
                // substring calls below throw IndexOutOfBoundsException; that exception is caught
                // and the rendered content is kept unchanged.
                int startIndexOfCloseSubjectTag = subjectPart.indexOf(CLOSING_SUBJECT_TAG,
                                                        startIndexOfOpenSubjectTag);

                //fetch out the actual subject text
                subject =
                    mailContent.substring(startIndexOfOpenSubjectTag + OPENING_SUBJECT_TAG.length(),
                        startIndexOfCloseSubjectTag);

                //remove the tags from the final mail content
                mailContent =
                    mailContent.substring(0, startIndexOfOpenSubjectTag)
                            + mailContent.substring(startIndexOfCloseSubjectTag
                                + CLOSING_SUBJECT_TAG.length());
            }
            catch (IndexOutOfBoundsException ioobe)
            {
                // no subject specified in the mail template
            }

            // The header tags are searched across the whole content, unlike the subject, which is
            // searched only within the leading window.
            mailContent = setDynamicMailHeaders(mailContent, result);

            result.setMailSubject(subject);
            result.setContentAsString(mailContent);
        }
        catch (Exception e)
        {
            // Any failure while rendering or parsing yields null instead of a partly built Mail.
            result = null;
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
        }
        finally
        {
            // Runs on success and failure alike, so the mail response is always detached from the
            // request.
            request.setMailServletResponse(null);

            if (execConfig != null)
            {
                execConfig.removeTemplateExecutionConfig();
            }
        }

        return result;
    }

    /**
     * Carries the send arguments to the runnable. The four-argument sendMail fills
     * recipientAddressString, while the six-argument one fills the to, cc and bcc fields and
     * leaves recipientAddressString null.
     */
    public class MailDataSet
    {
        public Mail mail = null;
        public String subject = null;
        public String recipientAddressString = null;
        public String toAddressString = null;
        public String ccAddressString = null;
        public String bccAddressString = null;
        public String senderAddress = null;
    }

    @Override
    public boolean sendMail(Mail aMail, String aSubject, String aRecipientAddressString, String aSenderAddress)
    {
        // Without a configured SMTP server nothing is queued and the call returns false.
        if(!getMailProperties())
        {
            return false;
        }
        MailDataSet dataSet = new MailDataSet();
        dataSet.mail = aMail;
        dataSet.subject = aSubject;
        dataSet.recipientAddressString = aRecipientAddressString;
        dataSet.senderAddress = aSenderAddress;

        if (dataSet.recipientAddressString == null)
        {
            // A null recipient is turned into an empty string before the data reaches the
            // runnable.
            dataSet.recipientAddressString = "";
        }

        Runnable myRunnable = new RunnableMailProviderImpl(mailProperties, dataSet);

        if(myRunnable == null)
        {
            return false;
        }

        // true means only that the task was queued, not that the mail was delivered.
        return scheduleTask(myRunnable);
    }

    /**
     * Creates a Runnable for a send mail mechanism and defers it to
     * the thread pool executor
     * @param aMail mail object to be sent
     * @param aToAddressString set of To addresses
     * @param aCcAddressString set of CC addresses
     * @param aBccAddressString set of Bcc addresses
     * @param aSenderAddress sender address
     * @return true if the task is scheduled otherwise false
     */
    @Override
    public boolean sendMail(Mail aMail, String aSubject, String aToAddressString,
        String aCcAddressString, String aBccAddressString, String aSenderAddress)
    {
        // Unlike the other overload, this one also returns false for a null mail.
        if(!getMailProperties() || aMail == null)
        {
            return false;
        }
        MailDataSet dataSet = new MailDataSet();
        dataSet.mail = aMail;
        dataSet.subject = aSubject;
        dataSet.toAddressString = aToAddressString;
        dataSet.ccAddressString = aCcAddressString;
        dataSet.bccAddressString = aBccAddressString;
        dataSet.senderAddress = aSenderAddress;
        dataSet.recipientAddressString = null;

        Runnable myRunnable = new RunnableMailProviderImpl(mailProperties, dataSet);
        if(myRunnable == null)
        {
            return false;
        }

        return scheduleTask(myRunnable);
    }

    /**
     * Schedules a runnable on the thread pool executor
     * @param myRunnable task to be scheduled
     * @return true if the task is scheduled otherwise false
     */
    private boolean scheduleTask(Runnable myRunnable)
    {
        try
        {
            // The executor rejects tasks after onShutdown has called shutdownNow; such rejections
            // are logged and reported as false.
            mailQueue.execute(myRunnable);
            return true;
        }
        catch(RejectedExecutionException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
            return false;
        }
        catch(NullPointerException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
            return false;
        }
    }

    /**
     * Looks for and removes special content tags <TO>, <FROM>, <CC> or <BCC> from
     * the mail template and updates the headers on the mail object accordingly. If a tag is found more than once,
     * only the first occurrence is removed and its value used.
     */
    private static String setDynamicMailHeaders(String mailContent, Mail mail)
    {
        // Tags are extracted in the order TO, FROM, CC, BCC from the same builder. Each removal
        // shifts the text that follows, which is why every extraction call searches a fresh copy.
        StringBuilder sb = new StringBuilder(mailContent);
        String to = extractAndRemoveFirstOccurrence(sb, OPENING_TO_TAG, CLOSING_TO_TAG);
        if (to != null)
        {
            mail.setHeader("DW_TO", to);
        }
        String from = extractAndRemoveFirstOccurrence(sb, OPENING_FROM_TAG, CLOSING_FROM_TAG);
        if (from != null)
        {
            mail.setHeader("DW_FROM", from);
        }
        String cc = extractAndRemoveFirstOccurrence(sb, OPENING_CC_TAG, CLOSING_CC_TAG);
        if (cc != null)
        {
            mail.setHeader("DW_CC", cc);
        }
        String bcc = extractAndRemoveFirstOccurrence(sb, OPENING_BCC_TAG, CLOSING_BCC_TAG);
        if (bcc != null)
        {
            mail.setHeader("DW_BCC", bcc);
        }

        return sb.toString();
    }

    /**
     * Searches for the first occurrence of a tag pair in a StringBuilder, removes it and returns its content.
     */
    private static String extractAndRemoveFirstOccurrence(StringBuilder sb, String openingTag, String closingTag)
    {
        // The copy is rebuilt from the builder's current contents because earlier extractions may
        // have deleted text. Its length matches sb, so indexes found in the copy apply to sb.
        String copy = safeToUpperCase(sb.toString());
        String startTag = safeToUpperCase(openingTag);
        String endTag = safeToUpperCase(closingTag);

        int outerStart = copy.indexOf(startTag);
        if (outerStart < 0)
        {
            return null;
        }

        int innerStart = outerStart + startTag.length();
        int innerEnd = copy.indexOf(endTag, innerStart);
        // Worked example: for "a<TO>x</TO>b", outerStart is 1, innerStart is 5, innerEnd is 6 and
        // outerEnd is 11. The result is "x" and sb becomes "ab".
        int outerEnd = innerEnd + endTag.length();

        // An unclosed tag makes indexOf return -1, which is below innerStart. The builder is then
        // left untouched and null is returned.
        if (innerEnd < innerStart)
        {
            Logger.log(TAG_MISMATCH_LOGSCOPE, "core.mail", SMTPMailProviderImpl.class,
                            "Unclosed " + startTag + " in mail template. Ignored.");
            return null;
        }

        // The value is taken from sb, not from the copy, so it keeps its original letter case.
        String result = sb.substring(innerStart, innerEnd);
        sb.delete(outerStart, outerEnd);

        // The duplicate search uses the copy taken before the deletion, starting just past the
        // removed pair. Later duplicates are only logged and stay in the text.
        int duplicatedTag = copy.indexOf(startTag, outerEnd);
        if (duplicatedTag >= 0)
        {
            Logger.log(TAG_MISMATCH_LOGSCOPE, "core.mail", SMTPMailProviderImpl.class,
                            "Multiple occurrences of " + openingTag + " in mail template. Ignored all but first.");
        }

        return result;
    }

    private static String safeToUpperCase(String original)
    {
        if (original == null)
        {
            return null;
        }
        String result = original.toUpperCase();
        // toUpperCase can make a string longer, for example "ß" becomes "SS". When that happens,
        // the loop below uppercases character by character and keeps any character whose uppercase
        // form would be longer. This keeps the result the same length as the original, so indexes
        // line up.
        if (original.length() == result.length())
        {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < original.length(); i++)
        {
            String origChar = original.substring(i, i+1);
            String uCaseChar = origChar.toUpperCase();
            if (uCaseChar.length() == 1)
            {
                sb.append(uCaseChar);
            }
            else
            {
                sb.append(origChar);
            }
        }
        return sb.toString();
    }

    @Override
    public void onShutdown()
    {
        if (mailQueue != null)
        {
            // shutdownNow interrupts the running task and drops queued tasks that have not
            // started. The code then waits up to 30 seconds for the executor to terminate.
            mailQueue.shutdownNow();
            try
            {
                mailQueue.awaitTermination(30, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                // if interrupted, we won't wait more
            }
        }

    }
}
