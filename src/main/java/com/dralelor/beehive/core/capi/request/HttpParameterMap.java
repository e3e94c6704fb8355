package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Parameter map for HTTP objects. On construction the map initially loads the content of the passed servlet request. For each parameter it checks if only
 * one value differs from the default value and if so stores this as single string. Only if multiple values for a parameter exist an array of strings is
 * stored. </p>
 * 
 * Once created the parameter map is read only. This readonly property is guaranteed for servlet requests and initial requests. It is explicitly violated
 * by calling the #refresh(PipelineDictionary) method which is marked as deprecated for that reason. It does not make
 * any sense to dynamically change an HTTP parameter map.
 * 
 */
@SuppressWarnings("unchecked")
public class HttpParameterMap implements Map<String, HttpParameter>
{
    private final LocaleInformation requestLocale;
    /**
     * Null when the map was built from a plain Map; the body and stream accessors then fall back
     * to requestBody or return null.
     */
    private HttpServletRequest servletRequest;
    private final Map<String, HttpParameter> httpParameterMap;
    /**
     * Filled either by the Map constructor or lazily by getBodyAsString; once non-null it is
     * returned as is and the request stream is never read again.
     */
    private String requestBody;

    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String CONTENT_FORM_ENCODED = "application/x-www-form-urlencoded";

    /**
     * Constructs the HttpParameterMap based on a HTTP servlet request and a requested locale information. To be backward compatible the input parameters
     * are read and stored as string values. If more than one value exists for a parameter then the string array exists for this parameter. Otherwise a
     * the value is written as simple string value.
     * 
     * @param request
     *            HTTP servlet request (protocol elements of the request)
     * @param locale
     *            LocaleInformation for the servlet request
     */
    public HttpParameterMap(final HttpServletRequest request, final LocaleInformation locale)
    {
        this.requestLocale = locale;
        this.servletRequest = request;
        // Each parameter becomes exactly one HttpParameter, whether the servlet gave a single
        // String or a String[].
        this.httpParameterMap = new HashMap();

        final Map parameters = request.getParameterMap();
        final Enumeration names = request.getParameterNames();
        String key;
        Object value;

        while (names.hasMoreElements())
        {
            key = (String)names.nextElement();

            // empty parameter names are skipped
            if (key.length() == 0)
            {
                continue;
            }

            value = parameters.get(key);
            if (value == null)
            {
                // A null value still makes the key present, so isSubmitted reports it even though
                // it carries no value.
                this.httpParameterMap.put(key, new HttpParameter(this));
            }
            else if (value instanceof String)
            {
                this.httpParameterMap.put(key, new HttpParameter(this, (String) value));
            }
            else if (value instanceof String[])
            {
                this.httpParameterMap.put(key, new HttpParameter(this, (String[])value));
            }
            else
            {
                // Value types other than String or String[] keep the key but drop the value.
                this.httpParameterMap.put(key, new HttpParameter(this));
            }
        }
    }

    /**
     * Constructs a new HttpParameterMap based on a parameter Map which is already filled and a locale definition. This constructor is only used for sub
     * parameter maps, i.e. if getParameterMap is called this initializer is used to create the corresponding sub http parameter map.
     */
    private HttpParameterMap(final HttpServletRequest request, final Map<String, HttpParameter> parameter, final LocaleInformation locale)
    {
        this.requestLocale = locale;
        this.servletRequest = request;
        // The sub map shares the parent's HttpParameter instances rather than copying them, and it
        // keeps the same request and locale.
        this.httpParameterMap = parameter;
    }

    /**
     * Construct a http parameter map based on a Map object with String values. It is used to wrap a Map as HttpParameterMap.
     * 
     * @param parameter
     *            a valid parameter map
     * @param body
     *            the body of the the request as parameter. It is important that for such parameter maps the body is provided, as it is the only way how
     *            the body can be read, since it has been entirely read from the request.
     * @param locale
     *            Locale information for the parameter map
     */
    public HttpParameterMap(final Map parameter, String body, final LocaleInformation locale)
    {
        this.requestLocale = locale;
        this.requestBody = body;
        // servletRequest is left null here, so getFileUploadAsStream returns null and
        // getBodyAsString relies on the body passed in.
        this.httpParameterMap = new HashMap();

        Object key;
        Object value;
        Iterator keys = parameter.keySet().iterator();

        while (keys.hasNext())
        {
            key = keys.next();

            value = parameter.get(key);
            if (value == null)
            {
                // Keys are cast to String, so a non-String key in the source map throws
                // ClassCastException.
                this.httpParameterMap.put((String) key, new HttpParameter(this));
            }
            else if (value instanceof String)
            {
                this.httpParameterMap.put((String) key, new HttpParameter(this, (String) value));
            }
            else if (value instanceof String[])
            {
                this.httpParameterMap.put((String) key, new HttpParameter(this, (String[])value));
            }
            else
            {
                this.httpParameterMap.put((String) key, new HttpParameter(this));
            }
        }
    }

    /**
     * Processes the HTTP request and extracts the file uploads. The file uploads are returned in the returned LinkedHashMap. The key is the name of the
     * form field under which the data was sent. The value is the uploaded file. If no files were uploaded just an empty map is returned.
     * 
     * @param requ
     * 
     * @return LinkedHashMap with form field name and uploaded file, or null if the request is not multipart or processing failed
     */
    public LinkedHashMap<String, File> processMultipart(HttpServletRequest requ, HttpParameterUploadCallback callback)
    {
        // if not a multipart request, there was no file upload, so null is returned
        if (!ServletFileUpload.isMultipartContent(requ))
        {
            return null;
        }

        try
        {
            // The factory writes form fields straight into this map while parsing runs, so the map
            // is mutated even though put() rejects callers.
            CallbackDiskFileItemFactory factory = new CallbackDiskFileItemFactory(callback);
            ServletFileUpload uploader = new ServletFileUpload(factory);
            List<FileItem> list = uploader.parseRequest(requ);
            // The factory flushes each form field only when the next item is created, so the last
            // field has to be flushed here once parsing ends.
            factory.processPreviousFormField();

            LinkedHashMap<String, File> result = new LinkedHashMap<String, File>();
            if (list != null)
            {
                for (FileItem item : list)
                {
                    // NullFileItem and FormFieldFileItem entries are skipped, so rejected files
                    // and plain fields never appear in the result.
                    if (item instanceof DirectDiskFileItem)
                    {
                        ((DirectDiskFileItem)item).close();
                        // If a field name repeats, the later file replaces the earlier entry but
                        // keeps the earlier insertion position.
                        result.put(item.getFieldName(), ((DirectDiskFileItem)item).getFile());
                    }
                }
            }

            return result;
        }
        catch (Exception exc)
        {
            Logger.log(LogScope.ERROR, "core", null, "Exception during file upload processing.", exc);
            return null;
        }
    }

    /**
     * Internal class which uses the callback class passed with the multipart parameter to define where and how the files are written to disk. The callback
     * provides the direct disk location.
     */
    private class CallbackDiskFileItemFactory implements FileItemFactory
    {
        /**
         * SimpleDateFormat is not thread-safe; this instance is used safely only because one
         * factory serves one parse.
         */
        private final SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMddHHmmss");

        private final HttpParameterUploadCallback callback;
        /**
         * Holds the item most recently created, so its fully streamed content can be read when the
         * following item begins.
         */
        private FileItem previous;

        public CallbackDiskFileItemFactory(HttpParameterUploadCallback callback)
        {
            super();
            this.callback = callback;
        }

        /**
         * Creates a new FileItem instance
         * 
         * @see org.apache.commons.fileupload.FileItemFactory#createItem(java.lang.String, java.lang.String, boolean, java.lang.String)
         */
        public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName)
        {
            // The parser has finished writing the previous item by the time it asks for a new one,
            // so its value is complete now.
            processPreviousFormField();

            FileItem fileItem = null;
            if (isFormField)
            {
                // create in memory form value storage
                fileItem = new FormFieldFileItem(fieldName);
            }
            else
            {
                // create a files callback storage
                File file = callback.uploadCallback(fieldName, contentType, fileName);
                if (file != null)
                {
                    // A directory return means "store in here": a unique name is built from a
                    // second-resolution timestamp plus a UUID, so two uploads in the same second
                    // do not collide.
                    if (file.exists() && file.isDirectory())
                    {
                        String name = "upload_" + dformat.format(new Date()) + "_" + UUIDMgr.getInstance().createUUIDString() + ".tmp";
                        file = new File(file, name);
                    }
                    if (file.exists())
                    {
                        // Any existing file at the target path is removed before the item writes
                        // there.
                        file.delete();
                    }
                    fileItem = new DirectDiskFileItem(fieldName, file);
                }
                else
                {
                    // When the callback returns null the file is rejected, but its bytes still
                    // have to be consumed from the stream; they go to a discarding sink.
                    fileItem = new NullFileItem();
                }
            }

            previous = fileItem;
            return fileItem;
        }

        public void processPreviousFormField()
        {
            if (previous != null)
            {
                // check if previous could be stored in the http parameter map
                if (previous.isFormField())
                {
                    try
                    {
                        // add in memory value to the parameter map
                        HttpParameterMap.this.httpParameterMap.put(previous.getFieldName(),
                                        new HttpParameter(HttpParameterMap.this, previous.getString("UTF-8")));
                    }
                    catch (UnsupportedEncodingException exc)
                    { }
                    // previous is cleared only for form fields; a file item stays as previous, but
                    // flushing it later does nothing.
                    previous = null;
                }
            }

        }
    }

    /**
     * Internal DiskFileItem implementation which could be directly created with a target file. This way a specific user defined file location could be
     * set. To provide throughput efficient output a buffered output stream is used for writing data.
     */
    private static class DirectDiskFileItem implements FileItem
    {
        private static final long serialVersionUID = 1946412097L;

        private final String fieldName;
        private final File file;

        private FileOutputStream fos;
        private BufferedOutputStream bos;

        public DirectDiskFileItem(String fieldName, File file)
        {
            super();
            this.fieldName = fieldName;
            this.file = file;
        }

        public File getFile()
        {
            return file;
        }

        public OutputStream getOutputStream() throws IOException
        {
            if (this.bos == null)
            {
                this.fos = new FileOutputStream(file);
                // The streams are opened lazily on the first write, so a file part with no content
                // may never create the file on disk.
                this.bos = new BufferedOutputStream(this.fos, 20000);
            }
            return bos;
        }

        public void close()
        {
            // Closing the buffered stream also closes the underlying fos; the second call handles
            // the case where bos was never created.
            IOUtils.closeQuietly(this.bos);
            IOUtils.closeQuietly(this.fos);
        }

        public String getFieldName()
        {
            return fieldName;
        }

        public void delete()
        {
        // do nothing                
        }

        public byte[] get()
        {
            return null;
        }

        public String getContentType()
        {
            return null;
        }

        public InputStream getInputStream() throws IOException
        {
            return null;
        }

        public String getName()
        {
            return null;
        }

        public long getSize()
        {
            return 0;
        }

        public String getString()
        {
            return null;
        }

        public String getString(String encoding) throws UnsupportedEncodingException
        {
            return null;
        }

        public boolean isFormField()
        {
            return false;
        }

        public boolean isInMemory()
        {
            return false;
        }

        public void setFieldName(String name)
        {

        }

        public void setFormField(boolean state)
        {

        }

        public void write(File file) throws Exception
        {

        }

    }

    /**
     * Internal in memory implementation for FileItem which stores the data in a in-memory ByteArrayOutputStream. It is used to collect the values of
     * form fields during multipart processing.
     */
    private static class FormFieldFileItem implements FileItem
    {
        private static final long serialVersionUID = 1946412097L;

        private String name;
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public FormFieldFileItem(String name)
        {
            super();
            this.name = name;
        }

        public OutputStream getOutputStream() throws IOException
        {
            return out;
        }

        public String getFieldName()
        {
            return this.name;
        }

        public void setFieldName(String name)
        {
            this.name = name;
        }

        public long getSize()
        {
            // Copies the whole buffer just to measure it; out.size() would give the same number.
            return out.toByteArray().length;
        }

        public String getString()
        {
            // Uses the platform default charset; processPreviousFormField calls the UTF-8 overload
            // instead.
            return out.toString();
        }

        public String getString(String encoding) throws UnsupportedEncodingException
        {
            return out.toString(encoding);
        }

        public boolean isFormField()
        {
            return true;
        }

        public boolean isInMemory()
        {
            return true;
        }

        public void delete()
        {
        // do nothing                
        }

        public byte[] get()
        {
            return null;
        }

        public String getContentType()
        {
            return null;
        }

        public InputStream getInputStream() throws IOException
        {
            return null;
        }

        public String getName()
        {
            return null;
        }

        public void setFormField(boolean flag)
        {

        }

        public void write(File file) throws Exception
        {

        }

    }

    /**
     * Internal implementation of a FileItem which does nothing. It is used when the HttpParameterUploadCallback rejects a file, so the content is read
     * and discarded.
     */
    private static class NullFileItem implements FileItem
    {

        private static final long serialVersionUID = 1946412097L;

        public OutputStream getOutputStream() throws IOException
        {
            return new NullOutputStream();
        }

        public void delete()
        {
            // do nothing
        }

        public byte[] get()
        {
            return null;
        }

        public String getContentType()
        {
            return null;
        }

        public String getFieldName()
        {
            return null;
        }

        public InputStream getInputStream() throws IOException
        {
            return null;
        }

        public String getName()
        {
            return null;
        }

        public long getSize()
        {
            return 0;
        }

        public String getString()
        {
            return null;
        }

        public String getString(String encoding) throws UnsupportedEncodingException
        {
            return null;
        }

        public boolean isFormField()
        {
            return false;
        }

        public boolean isInMemory()
        {
            return false;
        }

        public void setFieldName(String name)
        {
        }

        public void setFormField(boolean state)
        {
        }

        public void write(File file) throws Exception
        {
        }
    }

    public void clear()
    {
        this.httpParameterMap.clear();
    }

    public boolean containsKey(Object key)
    {
        if (!(key instanceof String))
        {
            // A null key throws NullPointerException here rather than IllegalArgumentException.
            throw new IllegalArgumentException(key.getClass().toString());
        }

        // Returns true for any String key, whether or not it is present; use isSubmitted for a
        // real presence check. This is consistent with get, which never returns null.
        return true;
    }

    public boolean containsValue(Object value)
    {
        if (!(value instanceof HttpParameter))
        {
            throw new IllegalArgumentException(value.getClass().toString());
        }

        return this.httpParameterMap.containsValue(value);
    }

    public Collection<HttpParameter> values()
    {
        return this.httpParameterMap.values();
    }

    public int size()
    {
        return this.httpParameterMap.size();
    }

    public boolean isEmpty()
    {
        return this.httpParameterMap.isEmpty();
    }

    public HttpParameter get(Object key)
    {
        if (!(key instanceof String))
        {
            throw new IllegalArgumentException(key.getClass().toString());
        }

        // A missing key gives a fresh empty HttpParameter instead of null, so callers can chain
        // calls without checking for null.
        return this.httpParameterMap.containsKey(key) ? this.httpParameterMap.get(key) : new HttpParameter(this);
    }

    public Set<Map.Entry<String, HttpParameter>> entrySet()
    {
        return this.httpParameterMap.entrySet();
    }

    public Set<String> keySet()
    {
        return this.httpParameterMap.keySet();
    }

    public HttpParameter put(String key, HttpParameter value)
    {
        // put is rejected, but putAll below, the views from entrySet and keySet, clear and refresh
        // all still change the map.
        throw new UnsupportedOperationException("HttpParameterMap not writable.");
    }

    public void putAll(Map map)
    {
        for (Object entry : map.entrySet())
        {
            String key = (String) ((Map.Entry) entry).getKey();
            // Values are cast to String, so a map holding String[] values throws
            // ClassCastException.
            this.httpParameterMap.put(key, new HttpParameter(this, (String) ((Map.Entry) entry).getValue()));
        }
    }

    public HttpParameter remove(Object key)
    {
        if (!(key instanceof String))
        {
            throw new IllegalArgumentException(key.getClass().toString());
        }
        else
        {
            throw new UnsupportedOperationException("HttpParameterMap not writable.");
        }
    }

    /**
     * Checks if a specific parameter has been submitted with the request.
     * 
     * @param name
     *            name of the parameter to be checked for existence in the request parameter map
     * @return true if the requested parameter was part of the request, false if not
     */
    public boolean isSubmitted(String name)
    {
        return this.httpParameterMap.containsKey(name);
    }

    /**
     * Extract sub parameter map based on a definite parameter name prefix. For instance on the URL page.html a href is generated: &lt;a href=&quot;
     * page.html?form.firstname=Alex&amp;form.lastname=Smith&amp;form.firstname=Alex-Kim" &gt;test&lt;/a&gt; The result is a post with 2 parameter
     * values. A call of this method with the prefix = "form." will result a http parameter map with firstname and lastname as entry, where firstname has
     * 2 values Alex and Alex-Kim
     * 
     * @param prefix
     *            a prefix of parameter names which should be exported into a new httpParameterMap
     * @return the sub parameter map with the prefix removed from the parameter names
     */
    public HttpParameterMap getParameterMap(String prefix)
    {
        HashMap<String, HttpParameter> sub = new HashMap<String, HttpParameter>();
        Iterator allKeys = httpParameterMap.keySet().iterator();
        String keyName;
        // For example, with prefix "form." (length 5), the key "form.firstname" becomes
        // "firstname". An empty prefix copies every key unchanged.
        int index = prefix.length();

        while (allKeys.hasNext())
        {
            keyName = (String) allKeys.next();
            if (keyName.startsWith(prefix))
            {
                sub.put(keyName.substring(index), httpParameterMap.get(keyName));
            }
        }

        return new HttpParameterMap(this.servletRequest, sub, this.requestLocale);
    }

    /**
     * Create a subset of the current HTTPParameterMap definiert by the passed identifier. This is a convenience method that shows the intend of the
     * method instead of the technique used.
     * 
     * @see com.dralelor.beehive.core.capi.request.HttpParameterMap#getParameterMap(java.lang.String)
     */
    public HttpParameterMap getFormRecord(String recordName)
    {
        return this.getParameterMap(recordName);
    }

    public LocaleInformation getRequestLocale()
    {
        return this.requestLocale;
    }

    /**
     * Gets the body of the request as input stream; typically used for uploading file content. Calling this method requires that the application reads
     * the post data to be uploaded directly from the HTTP posts stream. Therefore the post data won't available to createFormRecords which require
     * access to the parameters of the request.
     * 
     * If this method is called, it is highly recommended that it is called before accessing any parameters via getHTTPParameterMap in this request.
     * 
     * @return an input stream for reading post body data; may return <code>null</code> if there is any error while trying to read from the request
     *         stream
     */
    public ServletInputStream getFileUploadAsStream()
    {
        if (servletRequest == null)
        {
            return null;
        }

        try
        {
            // Once the stream has been read, getBodyAsString and parameter parsing can no longer
            // see the body, and the reverse is also true.
            return servletRequest.getInputStream();
        }
        catch (IOException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                            "[HttpParameterMap:getFileUploadAsStream] IOException while accessing the ServletInputStream: " + e.getMessage());
            return null;
        }
    }

    /**
     * Gets the body of the request as string; typically used for uploading file content.
     * 
     * @see #getBodyAsString()
     * @return a string for file upload of the post body data or the empty string, if there is no body available in the request; it may return
     *         <code>null</code> if the request method or content type is not supported
     */
    public String getFileUploadAsString()
    {
        return getBodyAsString();
    }

    /**
     * Gets the body of the request as string; typically used for uploading file content. Calling this method requires that the application reads the
     * post data directly from the HTTP posts stream. Therefore the post data won't available to createFormRecords which require access to the
     * parameters of the request. If this method is called, it is highly recommended that it is called before accessing any parameters via
     * getHTTPParameterMap in this request.
     * 
     * NOTE There are 2 cases to take care for:
     * <ul>
     * <li>The body of the request has been requested. In this case the request can be read from the input stream directly and the returned string has
     * to be shortly stored in the objects body attribute. If the body is requested again on this parameter map instance, the body has to be directly
     * returned.
     * 
     * <li>The parameter map was created from a Map instance. In this case the optional body has been passed to the parameter map as additional argument.
     * It will be just returned. If there is no such argument provided, it is not possible to reconstruct the body.
     * </ul>
     * 
     * @return a string for the post body data, the empty string if there is no body, or <code>null</code> if the body cannot be read because of the
     *         request method or content type
     */
    public String getBodyAsString()
    {
        // request body has been already read
        if (requestBody != null)
        {
            return requestBody;
        }

        // no request to read the body from
        if (servletRequest == null)
        {
            return null;
        }

        // Only POST and PUT are read, compared without regard to case; every other method returns
        // null without touching the stream.
        if (!servletRequest.getMethod().equalsIgnoreCase(METHOD_POST) && !servletRequest.getMethod().equalsIgnoreCase(METHOD_PUT))
        {
            // only POST and PUT allowed
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                            "[HttpParameterMap:getBodyAsString] unsupported request method: " + servletRequest.getMethod());
            return null;
        }

        // This is an exact match, so a form content type that carries a charset suffix fails the
        // check and gets read as a raw body.
        if (servletRequest.getContentType() != null && servletRequest.getContentType().equalsIgnoreCase(CONTENT_FORM_ENCODED))
        {
            // form encoding is currently not supported for direct access
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1",
                            "[HttpParameterMap:getBodyAsString] direct access to form encoded data not supported: " + servletRequest.getContentType());
            return null;
        }

        // support for mime types like XML (form encoding not supported)
        if (servletRequest.getContentLength() == 0)
        {
            // nothing to be read
            Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "[HttpParameterMap:getBodyAsString] no form data found");
            return "";
        }

        BufferedReader reader = null;
        InputStreamReader inStreamReader = null;
        char[] readBuffer;
        StringBuilder result = new StringBuilder();

        try
        {
            String charEncoding = servletRequest.getCharacterEncoding();

            if (charEncoding != null)
            {
                inStreamReader = new InputStreamReader(servletRequest.getInputStream(), charEncoding);
            }
            else
            {
                // With no declared encoding, the platform default charset decodes the body.
                inStreamReader = new InputStreamReader(servletRequest.getInputStream());
            }

            reader = new BufferedReader(inStreamReader);
            readBuffer = new char[1024];

            int read = 0;
            while ((read = reader.read(readBuffer)) != -1)
            {
                result.append(readBuffer, 0, read);
                // Allocating a new buffer on every pass is not needed, because append copies the
                // chars out.
                readBuffer = new char[1024];
            }

            reader.close();
            // Setting this to null stops the finally block from closing the reader a second time.
            reader = null;
        }
        catch (IOException e)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                            "[HttpParameterMap:getBodyAsString] IOException while trying to read post data of the request: " + e.getMessage());
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException iox)
                {
                }
            }
        }

        // store body locally to reduce re-reads
        return this.requestBody = result.toString();
    }



    /**
     * Deletes the old HTTP parameter map and writes a new one based on the PipelineDictionary. It explicitly violates the readonly only property and is
     * therefore marked as deprecated. Do not rely on this functionality.
     * 
     * @param dictionary
     * 
     */
    @Deprecated
    public void refresh(final PipelineDictionary dictionary)
    {
        // This clears the shared backing map, so sub maps from getParameterMap that share
        // instances are not affected, but any callers holding this map's views are.
        this.httpParameterMap.clear();

        Iterator dictKeys = dictionary.createFormKeyIterator();
        String dictKey;
        String[] values;

        while (dictKeys.hasNext())
        {
            dictKey = (String) dictKeys.next();
            values = dictionary.getFormValues(dictKey);

            // Keys with no form values are dropped entirely, so isSubmitted reports false for them
            // afterwards.
            if (values == null || values.length == 0)
            {
                continue;
            }

            this.httpParameterMap.put(dictKey, new HttpParameter(this, values));
        }
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append("{Parameter Map: ");
        buf.append(this.httpParameterMap);
        buf.append(", locale: ");
        buf.append(this.requestLocale);
        buf.append(", request: ");
        buf.append(this.servletRequest);
        buf.append("}");

        return buf.toString();
    }

}
