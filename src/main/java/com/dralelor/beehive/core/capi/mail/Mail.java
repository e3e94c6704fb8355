package com.dralelor.beehive.core.capi.mail;

import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Snapshot of a rendered response as mail: content, content type, encoding and headers are copied
 * once in the constructor.
 */
public class Mail
{
    // header names used in the hashtable
    public final static String HEADER_TO = "DW_TO";
    public final static String HEADER_FROM = "DW_FROM";
    public final static String HEADER_CC = "DW_CC";
    public final static String HEADER_BCC = "DW_BCC";
    
    private String content = null;
    private String contentType = null;
    private String encoding = null;
    private Hashtable headers;
    private String mailSubject = null;
    
    /**
     * Creates a new Mail instance.
     * 
     * @param mailData the mail data
     * @exception IllegalArgumentException thrown if mail data is null
     */
    public Mail(ServletResponse mailData)
    {
        // Checked before anything else, so a null response fails with IllegalArgumentException
        // rather than a NullPointerException.
        if (mailData == null)
            throw new IllegalArgumentException("No mail data set");
    
        // Hashtable rejects null keys and values, so a header whose value comes back null makes
        // put throw NullPointerException.
        headers = new Hashtable();
        
        content = mailData.getContent();
        contentType = mailData.getContentType();
        encoding = mailData.getCharacterEncoding();
        
        // Header keys are cast to String below, so any non-String key makes the constructor throw
        // ClassCastException.
        Iterator enumeration = mailData.getHeaders();
        
        while(enumeration.hasNext())
        {
          Object key = enumeration.next();
          // A key seen twice keeps only its last value.
          headers.put(key, mailData.getHeaderValue((String)key));
        } 
    }
    
    public MailDataSource getContent()
    {
        // A new data source is built on each call from the current fields, so it reflects any
        // later setContentAsString.
        return new MailDataSource(this.content, this.contentType, this.encoding);
    }
    
    public String getContentAsString()
    {
        return this.content;
    }
    
    public void setContentAsString(String aContent)
    {
        this.content = aContent;
    }
    
        public String getMailSubject() {
            return this.mailSubject;
        }
    
        public void setMailSubject(String aSubject) {
            this.mailSubject = aSubject;
        }
    
        /**
         * Returns an iterator over all the header keys contained in the
         * Mail instance. 
         */
        public Iterator getHeaders()
        {
            // Wraps the live key enumeration; headers changed while iterating may or may not be
            // seen.
            return Iterators.createIterator(this.headers.keys());
        }
    
        public Object getHeaderValue(String aKey)
        {
            return this.headers.get(aKey);
        }
        
        public String getEncoding()
        {
            return this.encoding;
        }
    
        /**
         * Sets the specified header-value on the Mail instance. Overwrites an existing header value if the specified
         * key exists.
         *
         * @exception  IllegalArgumentException thrown if either key or value are null
         */
        public void setHeader(String key, String value)
        {
            // Checked here because Hashtable would otherwise throw a less descriptive
            // NullPointerException.
            if (key == null || value == null)
                throw new IllegalArgumentException("Header key and value can't be null. (key='" + key +
                    "', value='" + value + "')");
            this.headers.put(key, value);
        }
    
        /**
         * Removes the specified header-value from the Mail instance.
         */
        public void removeHeader(String key)
        {
            // A null key is ignored because Hashtable.remove would throw on it.
            if (key != null)
                this.headers.remove(key);
        }
    
}
