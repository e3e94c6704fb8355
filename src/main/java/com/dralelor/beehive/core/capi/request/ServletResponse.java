package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.environment.TomcatDummyHelper;
import com.dralelor.beehive.core.internal.request.LimitedSizeByteArrayOutputStream;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.template.CharacterSetMappings;
import com.dralelor.beehive.foundation.util.Iterators;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response object used throughout the Dralelor J2EE framework.
 * This class has two basic operation modes: one where output is
 * buffered, and one where output is completely written directly to
 * an underlying HTTP servlet response or output stream.
 * <p>
 */
public class ServletResponse extends HttpServletResponseWrapper {
    /*
       ===========================================================
       Class variables
       ===========================================================
     */
    /**
     * The output buffer's initial size.
     */
    protected static final int BUFFER_SIZE = 1024 * 16;

    /**
     * The buffer size of the writers; buffered output is passed on once this many
     * characters have been collected.
     */
    protected static final int FLUSH_RATE = 1024 * 4;

    /**
     * The default MIME.
     */
    public static final String DEFAULT_MIME = "text/html";

    /**
     * The default character set.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    private static final int MODE_HTTP = 0, MODE_PLAIN = 1;

    private final static int BINARY_RESPONSE = 0;
    private final static int CHARACTER_RESPONSE = 1;
    private final static int UNDEFINED_RESPONSE = -1;


    /*
       ===========================================================
       Instance variables
       ===========================================================
     */
    /**
     * Whether the output was requested as binary stream or as character writer.
     */
    private int responseType = UNDEFINED_RESPONSE;

    /**
     * Mode (HTTP vs. non-HTTP)
     */
    private final int mode;

    /**
     * <true> if the response will be buffered to allow changing the
     * content type buffer before the output is committed.
     */
    private boolean buffered = true;

    /**
     * The print writer, wraps either the baos, the response writer or the output stream.
     */
    private PrintWriter _printWriter = null;

    /**
     * The print writer writing directly to the servlet response's output stream.
     */
    private PrintWriter _responseWriter = null;

    /**
     * The byte array output stream used to buffer the generated output.
    */
    private LimitedSizeByteArrayOutputStream _baos = null;

    /**
     * The wrapped HttpServletResponse (if we are in HTTP mode).
     */
    private HttpServletResponse _response = null;

    /**
     * The output stream to write to in case we are not in HTTP mode.
     */
    private OutputStream _outputStream = null;

    /**
     * The default content type.
     */
    private String defaultContentType;

    /**
     * The current content type for the response.
     */
    private String contentType;

    /**
     * The MIME type of the content set in the HTTP header.
     */
    private String mimeType;

    /**
     * The charset for the content in case of text type MIME types.
     */
    private String charSet;

    /**
     * <true> if the response is finally prepared. If true, no new
     * header information will be accepted by the prepareResponse
     * method.
     */
    private boolean responsePrepared = false;

    /**
     * The hash table with the cookies to send (name|path|domain, cookie).
     */
    private final Map<String, Cookie> cookies  = new Hashtable<String, Cookie>();

    /**
     * The hash table with the headers to send (key, value).
     */
    private final Hashtable<String, Vector> headers   = new Hashtable<String, Vector>();

    /**
     * The status to send for a non error response.
     */
    private int status;

    /**
     * The status message to send for non error responses.
     */
    private String statusMessage;

    /**
     * The error to send if we should send an error response.
     */
    private int error;

    /**
     * The error message to send if we should send an error response.
     */
    private String errorMessage;

    /**
     * The redirect URL to use for redirects.
     */
    private String redirectLocation;

    /**
     * Permanent or temporary redirect
     */
    private boolean redirectPermanent = false;

    /**
     * Whether page caching is enabled, disabled or not yet decided.
    */
    private enum PageCacheStatus {
        ON, OFF, UNKNOWN
    }

    private PageCacheStatus pageCachingFlag = PageCacheStatus.UNKNOWN;

    private long pageExpireTime = Long.MAX_VALUE;

    /**
     * The length of the generated content. If negative the content
     * length will not be set!
     */
    private int contentLength;

    /**
     * The name of the character set used when responding with HTML pages to the client.
     */
    private String htmlEncodingCharset = null;

    /**
     * The maximum allowed size of the buffered page.
     */
    private final long maxPageSize;

    private Stack<PrintWriter> writerStack;

    /*
     * ===========================================================
     * Constructors
     * ===========================================================
     */

    /**
     * Creates a buffered, non-HTTP response backed by a dummy servlet response.
     */
    public ServletResponse()
    {
        super(TomcatDummyHelper.createDummyResponse());
        mimeType = DEFAULT_MIME;
        // All constructors start from the site-configured HTML charset, whereas reset() falls back
        // to plain UTF-8.
        initCharSet();
        charSet = htmlEncodingCharset;
        defaultContentType = mimeType + ";charset=" + charSet;
        contentType = defaultContentType;
        buffered = true;

        mode = MODE_PLAIN;

        maxPageSize = 3145728L;
    }

    /**
     * The constructor of this class. Using this constructor the
     * response is buffered by default and written to the wrapped HTTP
     * servlet response when <code>sendResponse</code> is invoked.
     *
     * @param aResponse the wrapped servlet response.
     * @throws NullPointerException in case <code>aResponse</code> is <code>null</code>.
     */
    public ServletResponse(HttpServletResponse aResponse)
    {
        super(aResponse);
        if (aResponse == null)
        {
            throw new NullPointerException("ServletResponse: the given argument is not valid!");
        }

        _response = aResponse;
        mimeType = DEFAULT_MIME;
        initCharSet();
        charSet = htmlEncodingCharset;
        defaultContentType = mimeType + ";charset=" + charSet;
        contentType = defaultContentType;
        buffered = true;

        mode = MODE_HTTP;
        responsePrepared = false;
        contentLength = -1;
        status = -1;
        error = -1;
        statusMessage = null;
        errorMessage = null;
        redirectLocation = null;
        pageCachingFlag = PageCacheStatus.UNKNOWN;

        maxPageSize = 10485760L;
    }

    /**
     * Creates an unbuffered, non-HTTP response writing directly to the given stream.
     *
     * @param aStream the stream to write the output to.
     * @throws NullPointerException in case <code>aStream</code> is <code>null</code>.
     */
    public ServletResponse(OutputStream aStream)
    {
        super(TomcatDummyHelper.createDummyResponse());
        if (aStream == null)
        {
            throw new NullPointerException("ServletResponse: the given argument is not valid!");
        }

        _outputStream = aStream;
        mimeType = DEFAULT_MIME;
        initCharSet();
        charSet = htmlEncodingCharset;
        defaultContentType = mimeType + ";charset=" + charSet;
        contentType = defaultContentType;
        buffered = false;

        mode = MODE_PLAIN;

        maxPageSize = 10485760L;
    }

    /*
       ===========================================================
       Public instance methods
       ===========================================================
     */
    public boolean isCommitted()
    {
        if (_response != null)
        {
            return _response.isCommitted();
        }
        else
        {
            return false;
        }
    }

    public void reset() throws IllegalStateException {
        // Only buffered responses can be reset. Direct output may already have reached the client,
        // so reset() does nothing there.
        if (buffered) {
            if (isCommitted())
                throw new IllegalStateException("response has already been committed");
            mimeType = DEFAULT_MIME;
            charSet = DEFAULT_CHARSET;
            defaultContentType = mimeType + ";charset=" + charSet;
            contentType = defaultContentType;

            cookies.clear();
            headers.clear();

            // Status, error, redirect and caching state are only restored for HTTP mode.
            // Plain-mode responses keep these fields.
            if (mode == MODE_HTTP) {
                contentLength = -1;
                status = -1;
                error = -1;
                statusMessage = null;
                errorMessage = null;
                redirectLocation = null;
                pageCachingFlag = PageCacheStatus.UNKNOWN;
            }

            clearBuffer();
        }
    }

    public void setLocale(Locale locale) {
        if (isCommitted())
            return;
        if (_response != null) {
            _response.setLocale(locale);
            // Content-Language is only set for a non-empty language, as "lang" or "lang-COUNTRY",
            // and only when wrapping a real HTTP response.
            String language = locale.getLanguage();
            if (language != null && language.length() > 0) {
                String country = locale.getCountry();
                StringBuilder value = new StringBuilder(10);
                value.append(language);
                if (country != null && country.length() > 0) {
                    value.append('-');
                    value.append(country);
                }
                setHeader("Content-Language", value.toString());
            }
        }
    }

    public void setBufferSize(int bufSize) throws IllegalStateException {
        if (!buffered) {
            if (isCommitted()) {
                throw new IllegalStateException("response has already been comitted");
            }
            if (_response != null) {
                _response.setBufferSize(bufSize);
            }
        }
    }

    /**
     * If the response is not buffered or not an HTTP response, then flush it but
     * do not close it, because it could be a servlet side binary file response
     * stream which needs to be closed by servlet using this response. Otherwise
     * do nothing, because the buffered content is sent by calling the
     * sendResponse method.
     * @throws IOException if fails to flush content
     */
    public void flushBuffer() throws IOException
    {
        // Buffered HTTP output is only written by sendResponse, so flushing here would be
        // premature. In plain or direct mode, flushing the writer creates it if it is missing.
        if (mode == MODE_PLAIN || !buffered) {
            // just flush underlying buffers and streams (do not close)
            getWriter().flush();
            if (_response != null) {
                _response.flushBuffer();
            }
        }
    }

    /**
     * Returns the locale of the wrapped servlet response.
     *
     * @return the locale of the wrapped response, or <code>null</code> if there is none
     */
    @Override
    public Locale getLocale() {
        if (_response != null) {
            return _response.getLocale();
        }
        else
            return null;
    }

    public int getBufferSize() {
        // A buffered response reports 0, since its buffer grows on its own and is not the wrapped
        // response's buffer.
        if (buffered) {
            return 0;
        } else {
            if (_response != null)
                return _response.getBufferSize();
            else
                return 0;
        }
    }

    /**
     * Helper method which returns <code>true</code> when this
     * response is a wrapper for an HTTP servlet response.
     * @return <code>true</code> if the response is tied to a servlet response.
     */
    public boolean isHTTPResponse() {
        return (mode == MODE_HTTP);
    }

    /**
     * Enables the buffered output mode. Note: this method only has an effect when this
     * response wraps an HTTP servlet response that has not yet been prepared.
     * @param aFlag either <code>true</code> to enable the buffered output mode or <code>false</code> otherwise.
     */
    public void enableBufferedOutput(boolean aFlag) {
        // After prepareResponse the headers have been fixed for one output style, so switching
        // between buffered and direct output is only allowed before that.
        if ((mode == MODE_HTTP) && !responsePrepared) {
            buffered = aFlag;
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", (buffered ? "Buffered " : "Direct ") + "output...");
        }
    }

    /**
     * Clears any data that exists in the buffer as well as the status code
     * and headers.
     * If the response has been committed, this method throws an
     * IllegalStateException.
     *
     * @throws IllegalStateException if the response has already been
     *                               committed
     */
    public void resetBuffer() throws IllegalStateException {
        if (buffered) {
            // Resetting the buffer also resets headers, cookies and status through reset(), which
            // goes beyond clearing the content.
            if (isCommitted())
                throw new IllegalStateException("response has already been comitted");
            else
                reset();
        }
    }

    /**
     * Closes all writer instances ensuring that buffered streams
     * are flushed. This method does not reset the headers, status
     * and other servlet response settings.
     */
    public void clearBuffer() {
        try {
            // Only the buffered writer is closed here. In direct mode _printWriter wraps the
            // shared response writer, which must stay open until sendResponse.
            if (buffered && _printWriter != null) {
                _printWriter.close();
            }
        } catch (Throwable t) {
        } finally {
            _printWriter = null;
            _baos = null;
        }
    }

    /**
     * Removes all cookies from the response.
     */
    public void clearCookies() {
        cookies.clear();
    }

    /**
     * Returns the MIME type of the response in HTTP format, e.g. one of <tt>text/plain</tt>,
     * <tt>text/html</tt> or <tt>text/xml</tt>.
     *
     * @return the type of the response.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Returns true if the named response header has already
     * been set.
     * @param aHeader the name of the header to check for.
     * @return <code>true</code> if the header has already been set
     *         <code>false</code> otherwise.
     */
    public boolean containsHeader(String aHeader) {
        boolean result = false;
        if (aHeader != null) {
            result = headers.containsKey(aHeader);
            if (!result && _response != null) {
                result = _response.containsHeader(aHeader);
            }
        }
        return result;
    }

    /**
     * Records an error response with the specified status, to be sent
     * to the client by <code>sendResponse</code>.
     *
     * @param anError the error status code
     * @throws IllegalStateException if the response was already committed
     */
    @Override
    public void sendError(int anError) throws IllegalStateException {
        if (isCommitted())
            throw new IllegalStateException("response has already been comitted");
        else {
            this.error = anError;
            this.errorMessage = null;
        }
    }

    /**
     * Records an error response with the specified status code and error
     * message, to be sent to the client by <code>sendResponse</code>.
     *
     * @param anError   the error status code
     * @param aMessage the detail message
     * @throws IllegalStateException if the response was already committed
    */
    @Override
    public void sendError(int anError, String aMessage) throws IllegalStateException {
        if (isCommitted())
            throw new IllegalStateException("response has already been comitted");
        else {
            this.error = anError;
            this.errorMessage = aMessage;
        }
    }

    /**
     * Sends a temporary redirect message to the client
     * using the specified redirect location URL.
     *
     * @param aLocation the redirect location URL
     * @throws IllegalStateException if the response was already committed
     */
    @Override
    public void sendRedirect(String aLocation) throws IllegalStateException {
        sendRedirect(aLocation, false);
    }

    /**
     * Sends a temporary or permanent redirect message to the client
     * using the specified redirect location URL.
     *
     * @param aLocation the redirect location URL
     * @param permanent <code>true</code> for a permanent redirect, <code>false</code> for a temporary one
     * @throws IllegalStateException if the response was already committed
     */
    public void sendRedirect(String aLocation, boolean permanent) throws IllegalStateException {
        if (isCommitted()) {
            throw new IllegalStateException("response has already been comitted");
        } else {
            redirectLocation = aLocation;
            redirectPermanent = permanent;
        }
    }

    /**
     * Sets the date that is formatted as RFC 1123 date in
     * the named header.
     *
     * @param aHeader the name of the header to set.
     * @param aDate   the new date of the header.
     */
    public void setDateHeader(String aHeader, long aDate) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            // While page caching is prevented, every attempt to set the X-IS-CACHEEXPIRE header is
            // dropped. The same guard is repeated in each header setter below.
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                Vector values = new Vector();
                values.add(new Long(aDate));
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Adds a date header to the response.
     * The date is a long in millis which is formated like RFC 1123 date.
     *
     * @param aHeader the name of the header to add.
     * @param aDate   the new date of the header.
     */
    public void addDateHeader(String aHeader, long aDate) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                // Add-variants append to any existing value list, while set-variants replace it.
                // Mixed Long, Integer and String values are later dispatched by type in
                // prepareHeaders.
                Vector values = headers.get(aHeader);
                if (values == null) {
                    values = new Vector();
                }
                values.add(new Long(aDate));
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Sets a response header with the given name and value.
     *
     * @param aHeader the name of the header to set.
     * @param aValue  the value of the header.
     */
    public void setHeader(String aHeader, String aValue) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                Vector values = new Vector();
                values.add(aValue);
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Adds a response header with the given name and value.
     */
    public void addHeader(String aHeader, String aValue) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                Vector values = headers.get(aHeader);
                if (values == null) {
                    values = new Vector();
                }
                values.add(aValue);
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Sets an integer response header with the given name and value.
     */
    public void setIntHeader(String aHeader, int anInt) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                Vector values = new Vector();
                values.add(new Integer(anInt));
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Adds a response header with the given name and value.
     */
    public void addIntHeader(String aHeader, int anInt) {
        if (isCommitted()) {
            return;
        }
        if (aHeader != null) {
            if (pageCachingFlag != PageCacheStatus.OFF || !aHeader.equals("X-IS-CACHEEXPIRE")) {
                Vector values = headers.get(aHeader);
                if (values == null) {
                    values = new Vector();
                }
                values.add(new Integer(anInt));
                headers.put(aHeader, values);
            }
        }
    }

    /**
     * Sets the status code for this response, i.e. a code like
     * <tt>200</tt> (OK), <tt>404</tt> (file not found), etc.
     * This method may called any time in the request, values
     * are overwritten, the last value makes it to the client.
     */
    public void setStatus(int aStatus) {
        this.status = aStatus;
        this.statusMessage = null;
    }

    /**
     * Sets both the status code and the status message for
     * this response.
     * @deprecated Use <code>setStatus(int aStatus)</code> instead.
     */
    @Deprecated
    public void setStatus(int aStatus, String aMessage) {
        this.status = aStatus;
        this.statusMessage = aMessage;
    }

    /**
     * Records a cookie to be added to the underlying servlet response when
     * the response is prepared. Cookies with the same name, path and domain
     * replace each other.
     * @param aCookie the cookie to add to the response.
     */
    @Override
    public void addCookie(Cookie aCookie) {
        if (isCommitted()) {
            return;
        }
        if (aCookie != null) {
            // Cookies are keyed by name, path and domain, so a later cookie with the same triple
            // replaces an earlier one. Null path or domain become the text "null" in the key.
            String cookieName = aCookie.getName() + "|" + aCookie.getPath() + "|" + aCookie.getDomain();
            cookies.put(cookieName, aCookie);
        }
    }

    /**
     * Encodes the given URL to handle a session in case of cookie-disabled.
     * This method returns the given hyperlink untouched in case this response does
     * not use a wrapped <code>HttpServletResponse</code>.
     * @param anUrl the hyperlink URL to encode.
     * @return the encoded URL.
     * @deprecated Use <code>encodeURL</code> instead.
     */
    @Deprecated
    public String encodeUrl(String anUrl) {
        return _response != null ? _response.encodeURL(anUrl) : anUrl;
    }

    /**
     * Encodes the given URL to handle a session in case of cookie-disabled.
     * This method returns the given hyperlink untouched in case this response does not use a wrapped
     * <code>HttpServletResponse</code>.
     * @param anUrl the hyperlink URL to encode.
     * @return the encoded URL.
     * @deprecated Use <code>encodeRedirectURL</code> instead.
     */
    @Deprecated
    public String encodeRedirectUrl(String anUrl) {
        return _response != null ? _response.encodeRedirectURL(anUrl) : anUrl;
    }

    /**
     * EncodeS the given URL to handle a session in case of cookie-disabled.
     * This method returns the given hyperlink untouched in case this response does
     * not use a wrapped <code>HttpServletResponse</code>.
     * @param anUrl the hyperlink URL to encode.
     * @return the encoded URL.
     */
    @Override
    public String encodeURL(String anUrl) {
        return _response != null ? _response.encodeURL(anUrl) : anUrl;
    }

    /**
     * Encodes the given URL to handle a session in case of cookie-disabled.
     * This method returns the given hyperlink untouched in case this response does
     * not use a wrapped <code>HttpServletResponse</code>.
     * @param anUrl the hyperlink URL to encode.
     * @return the encoded URL.
     */
    @Override
    public String encodeRedirectURL(String anUrl) {
        return _response != null ? _response.encodeRedirectURL(anUrl) : anUrl;
    }

    /**
     * Returns the name of the charset used for the MIME body
     * sent in this response.
     *
     * @return a <code>String</code> specifying the real or default
     *         character set.
     */
    @Override
    public String getCharacterEncoding() {
        return charSet;
    }

    /**
     * Returns a <code>Servlet Response</code> object ready to accept binaries.
     * If the content type has not yet been set, its setting is delegated
     * to the caller. Returns <code>null</code> if this is not an HTTP response.
     *
     * @return clients target file or stream
     */
    @Override
    public ServletOutputStream getOutputStream() {
        // The servlet rule is that only one of getWriter and getOutputStream may be used per
        // response. Here only the writer-first order throws; the reverse order is handled by
        // getWriter returning a discarding writer.
        if (responseType == CHARACTER_RESPONSE) {
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "getWriter method has already been called on this response");
            throw new IllegalStateException("getWriter method has already been called on this response");
        }
        responseType = BINARY_RESPONSE;
        if (mode == MODE_HTTP) {
            try {
                // The X-IS-BINARY header is recorded before prepareResponse so that it is copied
                // to the wrapped response along with the other headers.
                setHeader("X-IS-BINARY", "1");
                prepareResponse();
                return _response.getOutputStream();
            } catch (IOException ioe) {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", ioe);
            }
        }
        return null;
    }

    /**
     * Returns a PrintWriter object that can send characters to the client.
     * This writer is only established once and then reused throughout all processing stages.
     * ATTENTION: It must not be closed!
     *
     * @throws IOException in case the writer could not be instantiated.
     */
    protected PrintWriter getResponseWriter()
            throws IOException {
        if (mode == MODE_HTTP && _responseWriter == null) {
            try {
                prepareResponse();
                // Creating the direct writer prepares the response first, because obtaining the
                // servlet output stream and writing to it commits the headers.
                _responseWriter = new PrintWriter(
                        new BufferedWriter(
                                new OutputStreamWriter(
                                        _response.getOutputStream(),
                                        CharacterSetMappings.mapHttpToCharset(charSet))
                                , FLUSH_RATE));
            } catch (Exception e) {
                throw new IOException("The response writer could not be retrieved, reason: " + e.getMessage() + "\n");
            }
        }
        return _responseWriter;
    }

    /**
     * Returns a PrintWriter object that can send characters to the client.
     * The character encoding for the MIME body response will be the
     * character set of the current content type.
     * If the output stream has already been requested, a writer that
     * discards its output is returned.
     *
     * @throws IOException in case the writer could not be instantiated.
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        if (responseType == BINARY_RESPONSE) {
            // Once getOutputStream has been used, character output must not mix with binary
            // output, so character writes go to a throwaway StringWriter and are discarded.
            return new PrintWriter(new StringWriter());
        }

        responseType = CHARACTER_RESPONSE;
        if (_printWriter == null) {
            try {
                String encoding = CharacterSetMappings.mapHttpToCharset(charSet);
                // The encoding is taken from the charset at this moment. setContentType is ignored
                // from here on, so the writer's encoding and the content type stay in step.
                if (buffered) {
                    // The buffer is capped at maxPageSize bytes: 3 MB (3145728) for the
                    // dummy-backed response and 10 MB (10485760) otherwise.
                    _baos = new LimitedSizeByteArrayOutputStream(maxPageSize);
                    _printWriter = new PrintWriter(
                            new BufferedWriter(
                                    new OutputStreamWriter(_baos, encoding)
                                    , FLUSH_RATE));
                    prepareLicense(_printWriter);
                } else if (mode == MODE_HTTP) {
                    _printWriter = getResponseWriter();
                    prepareLicense(_printWriter);
                } else if (mode == MODE_PLAIN) {
                    _printWriter = new PrintWriter(
                            new BufferedWriter(
                                    new OutputStreamWriter(_outputStream, encoding)
                                    , FLUSH_RATE));
                }
            } catch (Exception e) {
                throw new IOException("The writer could not be instantiated, reason: " + e.getMessage() + "\n");
            }
        }
        return _printWriter;
    }

    /**
     * Returns a special writer configured for client side script generation.  This writer differs from
     * the standard writer in that it is dynamically allocated to avoid illegal state caused by attempting
     * to use the buffered writer before the content-type has been established.  The returned writer
     * should be used for a single call only.
     *
     * @return a writer delegating to the response writer
     */
    public PrintWriter getScriptPrintWriter()
    {
        return new PrintWriter(new ScriptWriter());
    }

    /**
     * Sets the content length for the response, which is passed on to
     * the wrapped HttpServletResponse when the response is prepared.
     *
     * @param aLength the content length of the servlet response.
     */
    @Override
    public void setContentLength(int aLength) {
        if (isCommitted()) {
            return;
        }
        this.contentLength = aLength;
    }

    /**
     * Sets the default content type of this response.
     *
     * @param aContentType the content type to be preset for forms, etc.
     */
    public void setDefaultContentType(String aContentType) {
        defaultContentType = aContentType;
    }

    /**
     * Returns the default content type configured for this response.
     *
     * @return the configured default type.
     */
    public String getDefaultContentType() {
        return defaultContentType;
    }

    /**
     * Sets the MimeType of the response to be sent to the client, for example
     * text/html, text/xml, etc.  This method implicitly sets a charset for any
     * MimeType starting with the "text" prefix.  The charset used defaults to
     * UTF-8 or can be controlled using the
     * dralelor.client.POSTDataCorrection and
     * dralelor.client.POSTDataEncoding organization settings.
     * The call is ignored if the response is committed or the writer has already been created.
     *
     * @param aContentType the wanted content type
     */
    @Override
    public void setContentType(String aContentType) {
        if (isCommitted()) {
            return;
        }
        // Once the writer exists, its encoding is fixed to the charset at creation time. Changing
        // the content type afterwards would let the header disagree with the bytes already
        // encoded, so the call is ignored.
        if (_printWriter != null) {
            return;
        }
        if (aContentType != null) {
            mimeType = "";
            charSet = "";
            String boundary = null;
            aContentType = aContentType.trim();
            int i = -1;
            int j = aContentType.length();
            if (j > 0) {
                i = aContentType.indexOf(';');
                if (i > 0) {
                    mimeType = aContentType.substring(0, i).trim();
                    if (mimeType.startsWith("multipart/")) {
                        // Extract boundary
                        String remainingPart = aContentType.substring(i + 1);
                        // indexOf returns -1 when "boundary=" is absent, so adding 9 gives 8; the
                        // check against 8 therefore means "boundary= was found".
                        int boundaryStart = remainingPart.indexOf("boundary=") + 9;
                        if (boundaryStart != 8) {
                            int posOfNextSemicolon = (remainingPart.substring(boundaryStart)).indexOf(";");
                            int boundaryEnd;
                            if (posOfNextSemicolon == -1) {
                                boundaryEnd = remainingPart.length();
                            } else {
                                boundaryEnd = boundaryStart + posOfNextSemicolon;
                            }
                            boundary = removeQuotes(remainingPart.substring(boundaryStart, boundaryEnd).trim());

                        }
                    }
                    if (j - i > 1) {
                        // Same sentinel trick as for the boundary: a missing "charset=" yields -1
                        // + 8 = 7. The k < j check rejects an empty value such as
                        // "text/html;charset=".
                        int k = aContentType.indexOf("charset=", i) + 8;

                        if ((k != 7) && (k < j)) {
                            charSet = removeQuotes(aContentType.substring(k).trim());
                        } else {
                            // When a parameter follows the semicolon but it is not a usable
                            // charset, the whole trimmed string, parameters included, becomes the
                            // mime type, and charSet stays empty.
                            mimeType = aContentType;
                        }
                    }
                } else {
                    int k = aContentType.indexOf("charset=") + 8;

                    if ((k != 7) && (k < j)) {
                        charSet = removeQuotes(aContentType.substring(k).trim());
                    } else {
                        // With no semicolon, i is -1 here, so a string without a charset is taken
                        // whole as the mime type. A bare "charset=x" instead leaves mimeType
                        // empty, and DEFAULT_MIME is filled in below.
                        if (i == -1) {
                            mimeType = aContentType;
                        }
                    }
                }
            }
            if (mimeType.length() == 0) {
                mimeType = DEFAULT_MIME;
            }
            // Only text types get an implicit charset. text/html uses the site-configured HTML
            // charset, and every other text type uses UTF-8. Binary types keep an empty charset,
            // and no ";charset=" is appended.
            if (charSet.length() == 0 && mimeType.startsWith("text")) {
                // Set character encoding according to site settings w.r.t. POSTDataCorrection / POSTDataEncoding
                if (mimeType.startsWith(DEFAULT_MIME)) {
                    if (null == htmlEncodingCharset) {
                        initCharSet();
                    }
                    charSet = htmlEncodingCharset;
                } else {
                    charSet = DEFAULT_CHARSET;
                }
            }

            // Rebuilds the full header value from the parsed parts, for example
            // "multipart/form-data; boundary=abc" becomes multipart/form-data;boundary="abc", and
            // "text/plain" with no charset becomes text/plain;charset=UTF-8. The boundary is only
            // appended when the mime type itself does not already carry one.
            contentType = mimeType + (
                    boundary != null && (mimeType.indexOf("boundary=") == -1) ?
                            ";boundary=\"" + boundary + "\""
                            : "")
                    + (charSet.length() > 0 ? ";charset=" + charSet : "");
        }
    }

    /**
     * charSet is set (if not yet defined) with value of utf-8,
     * unless dralelor.client.POSTDataCorrection=true
     * dralelor.client.POSTDataEncoding=ISO...
     * Callers should use htmlEncodingCharset instead of charSet for text/html mime type responses
     */
    private synchronized void initCharSet() {
        // The charset is resolved once per instance from server properties. An encoding name the
        // JVM does not know falls back to UTF-8.
        if (null != htmlEncodingCharset)
            return;

        ServerEnvironment env = ServerEnvironment.getInstance();
        String encodingCharSet = null;
        String decodingEnabled = env.getProperty("dralelor.client.POSTDataCorrection", "false");
        if (decodingEnabled.equalsIgnoreCase("true")) {
            encodingCharSet = env.getProperty("dralelor.client.POSTDataEncoding", DEFAULT_CHARSET);
            byte[] testChar = new byte[1];
            // test if encoding is known
            testChar[0] = 0x50;
            try {
                new String(testChar, encodingCharSet);
            } catch (UnsupportedEncodingException e) {
                // we do not have known encoding set, so we fallback to default
                encodingCharSet = DEFAULT_CHARSET;
            }
        } else {
            encodingCharSet = DEFAULT_CHARSET;
        }
        htmlEncodingCharset = encodingCharSet;
    }

    /**
     * Returns a iterator with all set cookies.
     *
     * @return an iterator with all set cookies.
     */
    public Iterator getCookies() {
        return Iterators.createIterator(cookies);
    }


    /**
     * Returns a iterator with all set headers.
     *
     * @return an iterator with all set headers.
     */
    public Iterator getHeaders() {
        return Iterators.createIterator(headers.keys());
    }

    /**
     * Returns a vector value of the specified header header null if not set.
     * The returned vector contains objects of type String, Integer and Long.
     *
     * @return the vector value of the header.
     */
    public Vector getHeaderValues(String aHeader) {
        return headers.get(aHeader);
    }

    /**
     * Returns the vector value of the specified header header null if not set.
     * The first element of type Long, String or Integer.
     *
     * @deprecated Use <code>getHeaderValues</code> instead.
     */
    @Deprecated
    public Object getHeaderValue(String aHeader) {
        Vector vec = headers.get(aHeader);
        if (vec != null)
            try {
                return vec.firstElement();
            } catch (NoSuchElementException nsx) {
                return null;
            }
        else
            return null;
    }

    /**
     * Returns the error status of the response. If no error has been set the return value is -1.
     *
     * @return the wanted error code.
     */
    public int getError() {
        return error;
    }

    /**
     * Returns the error message of the response. If no error message has been set the return value is null.
     *
     * @return the wanted error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the redirect URL set for this response.
     *
     * @return the redirect.
     */
    public String getRedirectUrl() {
        return redirectLocation;
    }

    /**
     * Returns the status of the response. If no status has been set the return value is -1.
     *
     * @return the status code.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the status message of the response. If no status message has been set the return
     * value is null.
     *
     * @return the status message.
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Returns the content length of the response.
     *
     * @return the content length of the response.
     */
    public int getContentLength() {
        return contentLength;
    }

    /**
     * Returns the content type of the response with appended encoding, for example
     * text/html; charset=iso-8859-15.
     *
     * @return the content type of the servlet response.
     */
    @Override
    public String getContentType() {
        return contentType;
    }


    /**
     * Returns the generated content as string and clears the buffer. If the
     * response is not buffered or the content cannot be retrieved, <code>null</code>
     * is returned.
     *
     * @return the content.
     */
    public String getContent() {
        if (buffered) {
            try {
                // The writer must be flushed before reading _baos, or up to FLUSH_RATE characters
                // still held in the BufferedWriter would be missing from the result.
                getWriter().flush();
                return _baos.toString(CharacterSetMappings.mapHttpToCharset(charSet));
            } catch (Exception e) {
                Logger.log(LogScope.ERROR, "core", this, "Template.TemplateProcessing", "The generated content could not be retrieved, reason: " + e.getMessage());
            } finally {
                // Reading the content also discards the buffer, so a second call starts with a
                // fresh, empty writer.
                clearBuffer();
            }
        }
        return null;
    }

    protected void prepareHeaders() {
        if (mode == MODE_HTTP) {
            Iterator e = getHeaders();
            while (e.hasNext()) {
                String header = (String) e.next();
                Vector headerValues = getHeaderValues(header);
                if ((header != null) && (headerValues != null)) {
                    Enumeration enumValues = headerValues.elements();
                    while (enumValues.hasMoreElements()) {
                        Object value = enumValues.nextElement();
                        if (value instanceof Long) {
                            _response.addDateHeader(header, ((Long) value).longValue());
                        } else if (value instanceof Integer) {
                            _response.addIntHeader(header, ((Integer) value).intValue());
                        } else if (value instanceof String) {
                            _response.addHeader(header, (String) value);
                        }
                    }
                }
            }
        }
    }

    protected void prepareCookies() {
        if (mode == MODE_HTTP) {
            Iterator e = getCookies();
            while (e.hasNext()) {
                Cookie cookie = (Cookie) e.next();
                _response.addCookie(cookie);
            }
        }
    }

    /**
     * Copies content type, headers, cookies, status, redirect and content length to the wrapped
     * response exactly once. After responsePrepared is set, later header changes on this object
     * never reach the client.
     */
    protected void prepareResponse() {
        if (mode == MODE_HTTP &&
                !responsePrepared) {
            // Reflect content type, headers, cookies and status on the wrapped response
            _response.setContentType(getContentType());
            prepareHeaders();
            prepareCookies();
            int status = getStatus();
            if (status > -1) {
                _response.setStatus(status);
            }
            String redirectUrl = getRedirectUrl();
            if (redirectUrl != null) {
                try {
                    // A redirect overrides any status set earlier, because it is applied after
                    // setStatus(status). The redirect status is 301 if permanent and 302
                    // otherwise.
                    _response.setStatus(redirectPermanent ? HttpServletResponse.SC_MOVED_PERMANENTLY
                            : HttpServletResponse.SC_MOVED_TEMPORARILY);
                    _response.setHeader("Location", redirectUrl);
                }
                catch (Exception e) {
                    Logger.log(LogScope.ERROR, "core", this, "core.TemplateProcessorCopyError", e, "RedirectURL");
                }
            }
            // Content length is only forwarded for buffered output, where sendResponse sets it to
            // the exact buffered byte count. For direct output the length is not known when the
            // headers are written.
            if (buffered && contentLength >= 0) {
                _response.setContentLength(contentLength);
            }
            responsePrepared = true;
        }
    }

    /**
     * Finally sends this response, uses the PrintWriter obtained by <code>getWriter()</code>.
     */
    public void sendResponse() {
        // Binary responses are written and closed by the servlet through getOutputStream, so there
        // is nothing buffered to send here.
        if (responseType == BINARY_RESPONSE) return; //already closed by servlet using this response
        if (mode != MODE_HTTP) return;

        int error = getError();
        // An error takes precedence over content, status and redirect. The buffered content is
        // discarded and only sendError is invoked on the wrapped response.
        if (error > -1) {
            // just send error
            String errorMessage = getErrorMessage();
            try {
                if (errorMessage == null) {
                    _response.sendError(error);
                } else {
                    _response.sendError(error, errorMessage);
                }
            } catch (Exception e) {
                Logger.log(LogScope.ERROR, "core", this, "core.TemplateProcessorCopyError", e, "ErrorMessage");
                return;
            } finally {
                clearBuffer();
            }
            return;
        }

        OutputStream out = null;

        // notify the request manager that the response is being sent
        RequestMgrImpl.getInstance().sendRequestResponse();

        try {
            // use baos to do character encoding conversion
            if (buffered) {
                // Flushing the PrintWriter and its 4 KB BufferedWriter pushes all pending
                // characters into _baos, so _baos.size() below is the final encoded byte length.
                getWriter().flush();
                if (_baos != null) {
                    // The byte count is set as the content length before prepareResponse, which
                    // forwards it. Setting it after prepareResponse would have no effect.
                    setContentLength(_baos.size());
                    prepareResponse();
                    // write the output stream back to the servlet response
                    out = _response.getOutputStream();
                    _baos.writeTo(out);
                    out.flush();
                    _response.flushBuffer();
                }
            } else // servlet handles output immediately, just flush streams
            {
                // No closing, because servlet may write more content after forward
                flushBuffer();
            }
        } catch (Exception e) {
            Logger.log(LogScope.ERROR, "core", this, "core.TemplateProcessorCopyError", e, "Content");
        } finally {
            clearBuffer();

            try
            {
                if (null != _responseWriter) _responseWriter.close();
            }
            catch (Throwable t)
            {}

            //try to close the streams, if an exception is thrown ignore it
            try {
                if (out != null) out.close();
            } catch (Throwable t) { /* noop */ }
        }
    }


    /**
     * Returns the generated byte array and clears the buffer.
     *
     * @return the byte array or null if it is not available.
     */
    public byte[] getByteArray() {
        byte[] byteArray = null;
        if (buffered) {
            try {
                getWriter().flush();
                // If the writer was created for binary output, or _baos is otherwise null, the
                // exception is logged and null is returned.
                byteArray = _baos.toByteArray();
            } catch (Exception e) {
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "The content could not be retrieved, reason: " + e.getMessage());
            } finally {
                clearBuffer();
            }
        }
        return byteArray;
    }

    /**
     * Prevents a page from being cached. All subsequent cachePage-calls
     * are ignored for this request, as are attempts to set the
     * "X-IS-CACHEEXPIRE" header.
     *
     * @see ServletResponse#addHeader(String, String)
     * @see ServletResponse#setHeader(String, String)
     */
    public void preventPageCaching() {
        // OFF is final for this response. cachePage never turns it back on, and the guard in the
        // header setters blocks the header from then on.
        this.pageCachingFlag = PageCacheStatus.OFF;
        this.headers.remove("X-IS-CACHEEXPIRE");
    }

    /**
     * An error occured. Therefore caching must be prevented and an 'X-Error'
     * Header is set to '1'.
     *
     * @see ServletResponse#addHeader(String, String)
     * @see ServletResponse#setHeader(String, String)
     */
    public void setErrorHeader() {
        this.preventPageCaching();
        this.addHeader("X-Error", "1");
    }

    /**
     * Cache the output page unless caching has been prevented. If this method is
     * called more than once, the lowest cache time is used.
     *
     * @param expireTime the expire time, written to the "X-IS-CACHEEXPIRE" header.
     */
    public void cachePage(long expireTime) {
        if (pageCachingFlag != PageCacheStatus.OFF) {
            pageCachingFlag = PageCacheStatus.ON;
            // Repeated calls keep the smallest expire time. For example, cachePage(600) followed
            // by cachePage(300) leaves 300, and a later cachePage(900) still sends 300.
            if (expireTime < pageExpireTime) {
                pageExpireTime = expireTime;
            }
            setHeader("X-IS-CACHEEXPIRE", String.valueOf(pageExpireTime));
        }
    }

    /**
     * Returns true if this response writes to a buffer before
     * sending its contents.
     *
     * @return true if buffered, false otherwise.
     */
    public boolean isBuffered() {
        return buffered;
    }

    /**
     * Has no effect.
     */
    public void setLicensed(final boolean licensed) {
    }

    /**
     * Writes nothing to the given writer.
     */
    private void prepareLicense(final PrintWriter out) {
    }

    /**
     * Removes the surrounding quotation marks from a string of at least three characters.
     */
    private String removeQuotes(String aString) {
        // Requiring at least three characters keeps a lone quote or an empty quoted string "" as
        // they are.
        if (aString.length() >= 3
                && aString.charAt(0) == '\"'
                && aString.charAt(aString.length() - 1) == '\"') {
            return aString.substring(1, aString.length() - 1);
        }

        return aString;
    }

    /**
     * Push the specified writer onto the stack of writers available to this servlet response.
     *
     * @param writer Writer to be contributed output to the response
     * @throws NullPointerException if writer is null
     */
    public void pushWriter(Writer writer) throws IOException
    {
        if (writer == null)
        {
            throw new NullPointerException();
        }

        if (writerStack == null)
        {
            writerStack = new Stack<PrintWriter>();
        }

        if (writerStack.isEmpty())
        {
            // The first push saves the original writer, which may be null, at the bottom of the
            // stack so that popWriter can restore it.
            writerStack.push(_printWriter);
        }

        PrintWriter printWriter = new PrintWriter(writer, true);
        writerStack.push(printWriter);
        _printWriter = printWriter;
    }

    /**
     * Pops the topmost writer on the writer stack associated with this <code>ServletResponse</code>.
     *
     * @return The writer on the top of the writer stack or null if there are no writers available.
     */
    public Writer popWriter()
    {
        Writer writer = null;

        if (writerStack != null)
        {
            if (writerStack.isEmpty() == false)
            {
                writer = writerStack.pop();
                // After the pop, the stack always holds at least the saved original writer. When
                // only that one remains, it becomes current again and is removed, so the next
                // pushWriter saves the then-current writer afresh.
                _printWriter = writerStack.peek();
                if (writerStack.size() == 1)
                {
                    writerStack.pop();
                }

                try
                {
                    writer.flush();
                }
                catch (Exception e)
                {
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", "Error flushing servlet response writer, reason: " + e.getMessage());
                }
            }
        }

        return writer;
    }

    private class ScriptWriter extends Writer
    {
        private final String charSet;

        public ScriptWriter()
        {
            if (ServletResponse.this.charSet == null)
            {
                throw new NullPointerException("ServletResponse character encoding has not yet been established");
            }

            this.charSet = ServletResponse.this.charSet;
        }

        @Override
        public void close()
        {
            getServletPrintWriter().close();
        }

        @Override
        public void flush()
        {
            // Flushing before anything was written must not create the response writer, since
            // creating it early would fix the charset and, in direct mode, commit the headers.
            if (_printWriter == null)
            {
                // Nothing has been written yet
                return;
            }
            getServletPrintWriter().flush();
        }

        @Override
        public void write(char[] buf, int off, int len)
        {
            validateCharSet();
            getServletPrintWriter().write(buf, off, len);
        }

        private void validateCharSet()
        {
            if (charSet.equals(ServletResponse.this.charSet) == false)
            {
                throw new IllegalStateException("Writer is invalid, response character encoding has changed");
            }
        }

        private PrintWriter getServletPrintWriter()
        {
            try
            {
                // The writer is looked up on each call, so content goes to whichever writer is
                // current, including one pushed via pushWriter.
                return getWriter();
            }
            catch (IOException ex)
            {
                throw new RuntimeException("Error getting servlet response writer", ex);
            }
        }
    }
}
