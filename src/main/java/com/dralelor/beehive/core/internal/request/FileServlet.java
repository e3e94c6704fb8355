package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.util.ThreadName;
import com.dralelor.beehive.core.internal.webdav.util.FastHttpDateFormat;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.core.metric.CounterMetric;
import com.dralelor.core.metric.Metrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Servlet which serves files as requested via http. The object which should be printed is determined through the path
 * info, which is then used as a part of the underlying folder locator. The resulting file is then transferred through
 * the requesting http connection.
 * </p>
 * 
 * <p>
 * Permissions to access certain resource are not considered and must be done outside via some other mechanism.
 * </p>
 * 
 * <p>
 * To stream (sub)portions of files (or audio/video files), the following additional request and response parameters
 * are supported:
 * </p>
 * 
 * <p>
 * <table>
 * <tr>
 * <td><b>Request Params<b></td>
 * </tr>
 * <tr>
 * <td>offset=<offset></td>
 * <td>The offset in bytes from which the file should be read (inclusive)</td>
 * </tr>
 * <tr>
 * <td>length=<length></td>
 * <td>The number of bytes read from the offset to which the file should be read (inclusive)</td>
 * </tr>
 * </table>
 * </p>
 * 
 * <p>
 * <table>
 * <tr>
 * <td><b>Response Header</b></td>
 * </tr>
 * <tr>
 * <td>X-ResourceLength</td>
 * <td>The total number of bytes of the resource file</td>
 * </tr>
 * </table>
 * </p>
 */
public abstract class FileServlet extends HttpServlet {

  private static final long serialVersionUID = -7425616751556851466L;
  
  /**
   * Size of the copy buffer; each read/write round trip moves at most this many bytes, so a short
   * final read is expected.
   */
  private static final int BUFFER_SIZE = 4096;

  /**
   * Default threshold of 50,000,000 bytes; files larger than this are sent without a
   * Content-Length header, so the length always fits in the int passed to setContentLength.
   */
  private static final int DEFAULT_MAX_BUFFERED_FILE_SIZE = 50000000;

  private static final String REQPARAM_OFFSET = "offset";

  private static final String REQPARAM_LENGTH = "length";

  private static final String RESPHEADER_LENGTH = "X-ResourceLength";

  /** Servlet context which is cached in the init method */
  private ServletContext context = null;

  /**
   * Replaced in init from the property when it parses as an int; a malformed value leaves the
   * default in place.
   */
  private int maxBufferedFileSize = DEFAULT_MAX_BUFFERED_FILE_SIZE;

  /** Metric counter for the total number of lookups performed */
  private CounterMetric totalLookups = Metrics.getCounterMetric("servlet.fileServlet.requests");

  /** Metric counter for the total number of successful lookups */
  private CounterMetric totalHits = Metrics.getCounterMetric("servlet.fileServlet.hits");

  /** Metric counter for the total number of not found items */
  private CounterMetric totalMisses = Metrics.getCounterMetric("servlet.fileServlet.misses");

  /** Metric counter for the total number of failed lookups */
  private CounterMetric totalErrors = Metrics.getCounterMetric("servlet.fileServlet.errors");

  /**
   * Automatically called by the application server on initialization, used to store a reference to the servlet context
   */
  @Override
  public void init() throws ServletException {
    super.init();

    context = getServletContext();

    // attempt to read the maximum size of a buffered file, which used to determine whether or not the
    // Content-Length header should be set
    String fileSizeProperty = PropertyMgr.getInstance().getProperty("dralelor.fileservlet.maxBufferedFileSize");
    if (fileSizeProperty != null) {
      try {
        // A negative or zero value parses fine and means every non-empty file is sent without
        // Content-Length.
        this.maxBufferedFileSize = Integer.parseInt(fileSizeProperty);
        Logger.logDebug("core", this, "<FileServlet> Using streaming mode for files greater than " + this.maxBufferedFileSize + " bytes.");
      }
      catch (NumberFormatException ex) {
        Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        this.maxBufferedFileSize = DEFAULT_MAX_BUFFERED_FILE_SIZE;
      }
    }
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    this.totalLookups.inc();

    String pathInfo = request.getPathInfo();

    // A null or empty path info has no site segment to resolve, so it is answered with 404 before
    // any ORM context is entered.
    if (pathInfo != null && pathInfo.length() != 0) {
      // lets not let them try to do a refer to up a directory
      if ((pathInfo.indexOf("/../")) != -1) {
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Attempt to use '..' in URI: " + pathInfo);
        this.totalErrors.inc();
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return;
      }

      // strip off ';'
      int semicolonIndex = pathInfo.indexOf(";");
      if (semicolonIndex != -1) {
        // Everything from the first ';' on is dropped, so path parameters such as
        // ";jsessionid=..." never reach site resolution or the resource lookup.
        pathInfo = pathInfo.substring(0, semicolonIndex);
      }
      
      // enter the ORM context for the duration of the request
      ORMEngine.getInstance().getContextManager().enter();
      // Every path that enters the ORM context leaves through the finally below, including the
      // early returns for an unknown site or a handled robots.txt.
      try {
        //add thread name info details
        try(ThreadName threadName = ThreadName.replace("FileServlet", Thread.currentThread().hashCode(), pathInfo)) {

          // verify site
          Domain siteDomain = determineSiteDomain(pathInfo);
          if (siteDomain == null) {
            this.totalErrors.inc();
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
          }

          // handle robots.txt file
          if (pathInfo.endsWith("robots.txt")) {
            // When this returns false the normal file lookup still runs; if it already sent a 404,
            // that lookup may write to a committed response and fail.
            if (handleRobotsTxtFile(siteDomain, response)) {
              return;
            }
          }

          File file = lookupResource(pathInfo);
          if (file == null) {
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", "Could not find resource file: " + pathInfo);
            this.totalMisses.inc();
            response.sendError(HttpServletResponse.SC_NOT_FOUND);

          }
          else {
            this.totalHits.inc();

            String offsetString = request.getParameter(REQPARAM_OFFSET);
            String lengthString = request.getParameter(REQPARAM_LENGTH);

            if (offsetString != null && lengthString != null) {
              // A non-numeric offset or length throws NumberFormatException, which the catch below
              // turns into a 500; a sub-range request gets no last-modified header.
              long offset = Long.parseLong(offsetString);
              long length = Long.parseLong(lengthString);
              copyResource(file, response, offset, length);
            }
            else {
              // set last modified header
              String date = FastHttpDateFormat.formatDate(file.lastModified(), null);
              response.setHeader("last-modified", date);
              copyResource(file, response);
            }
          }
        } 
      }
      catch (Exception ex) {
        Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        // sendError fails once the response is committed, e.g. after part of a file was streamed;
        // that IOException leaves this method.
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
      finally {
        ORMEngine.getInstance().getContextManager().exit();
      }
    }
    else {
      this.totalErrors.inc();
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
  }
  
  private static final String disallowRobotsTxt = "# All spiders are disallowed to access all static resources\n" +
                                                  "User-agent: *\n" +
                                                  "Disallow: /\n";
  
  private static final String allowRobotsTxt = "# All spiders are allowed to access all static resources\n" +
                                               "User-agent: *\n" +
                                               "Disallow: \n";

  /**
   * Handles robots.txt file requests by providing response that contains one of the following cases:
   *            1. disallow all (StorefrontProtectionEnabled enabled OR robots definition type is disallow all)
   *            2. allow all    (robots definition enabled and type is allow all)
   *            3. custom robots definition (robots definition enabled and type is custom)
   * 
   * @return  true if robots.txt request is successfully handled, false otherwise 
   */
  private boolean handleRobotsTxtFile(Domain siteDomain, HttpServletResponse response) throws IOException {
    try {
      // Make sure the response body is set by us (that includes the response headers)
      // When this condition is true, it has to send the full proper response from this
      // method and no further processing will happen to the response

      String protectionEnabled = getSiteStringPreference("StorefrontProtectionEnabled", siteDomain);
      // Protection takes priority over any robots definition, so a site with protection on always
      // gets the disallow-all text.
      if (protectionEnabled != null && "true".equalsIgnoreCase(protectionEnabled)) {
        // Then we go with the old mode, just disallow all
        response.setContentType("text/plain");
        response.setContentLength(disallowRobotsTxt.length());
        response.getWriter().write(disallowRobotsTxt);
        return true;
      }
      
      String customRobotsEnabled = getSiteStringPreference("RobotsDefinitionEnabled", siteDomain);
      if (customRobotsEnabled != null && "true".equalsIgnoreCase(customRobotsEnabled)) {
        Integer customRobotsType = getSiteIntPreference("RobotsDefinitionType", siteDomain);
        if (customRobotsType != null) {
          response.setContentType("text/plain");
          // Type 0 allows all and type 2 serves the stored text; any other type, or type 2 with an
          // empty or missing definition, falls through to disallow-all.
          switch (customRobotsType) {
            case 0:
              // allow all
              response.setContentLength(allowRobotsTxt.length());
              response.getWriter().write(allowRobotsTxt);
              return true;
            case 2:
              // custom definition
              String customRobotsDef = getSiteStringPreference("RobotsDefinition", siteDomain);
              if (customRobotsDef != null && customRobotsDef != null && !customRobotsDef.isEmpty()) {
                // String.length counts chars, not encoded bytes, so non-ASCII text in the
                // definition yields a Content-Length below the real body size.
                response.setContentLength(customRobotsDef.length());
                response.getWriter().write(customRobotsDef);
                return true;
              }
              break;
          }

          response.setContentLength(disallowRobotsTxt.length());
          response.getWriter().write(disallowRobotsTxt);
          return true;
        }
      }
    }
    catch (RuntimeException ex) {
      // This is just a fallback, just list it as not available
      // If we can not set these properties, something is wrong about the system
      // so just refuse even access to the file
      this.totalMisses.inc();
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
    // Reached when neither protection nor a robots definition with a type is set, letting the
    // caller serve the physical robots.txt file.
    return false;
  }

  /**
   * Method to exchange the given file on the given response object.
   * 
   * @param file to exchange with the response stream
   * @param response to exchange the given file with
   * @throws IOException
   */
  protected void copyResource(File file, HttpServletResponse response) throws IOException {

    // The canonical path is lowercased so the extension mapping is case-insensitive, e.g.
    // "LOGO.PNG" resolves like "logo.png".
    String mimeType = this.context.getMimeType(file.getCanonicalPath().toLowerCase());
    if (mimeType == null) {
      mimeType = "text/plain";
    }
    response.setContentType(mimeType);
    if (shouldSetContentLength(file)) {
      // The int cast is safe only because files above maxBufferedFileSize skip this branch; a
      // threshold set near Integer.MAX_VALUE would let it overflow.
      response.setContentLength((int) file.length());
    }

    BufferedInputStream inStream = null;
    ServletOutputStream outStream = null;

    try {
      inStream = new BufferedInputStream(new FileInputStream(file));
      outStream = response.getOutputStream();

      byte[] data = new byte[BUFFER_SIZE];
      int count = 0;
      // read returns -1 at end of stream; a zero-byte read just writes nothing and loops again.
      while ((count = inStream.read(data)) >= 0) {
        outStream.write(data, 0, count);
      }
    }
    finally {
      if (inStream != null) {
        inStream.close();
      }
      if (outStream != null) {
        outStream.flush();
        outStream.close();
      }
    }
  }

  /**
   * Method to determine whether the content length header should be set for the given file.
   *
   * @param file to check to see if the Content-Length header should be set for
   *
   * @return true if the Content-Length header should be set; otherwise, false
   */
  protected boolean shouldSetContentLength(File file) {
    // A file exactly at the threshold still gets Content-Length; only strictly larger ones are
    // streamed without it.
    if (file.length() > this.maxBufferedFileSize) {
      return false;
    }

    return true;
  }

  /**
   * Method to copy (sub)portions of the given resource file to the response output stream.
   * 
   * @param file to exchange with the response stream
   * @param response to exchange the given file with
   * @param offset to start reading the file from (inclusive and offset which is 0 based)
   * @param length to read from the file (includes the byte at the offset position)
   * @throws IOException
   */
  protected void copyResource(File file, HttpServletResponse response, long offset, long length) throws IOException {

    // verify input parameters
    if (offset < 0 || length < 0) {
      throw new IOException("Could not deliver resource - invalid offset (offset=" + offset + ", length="
          + length + ", fileLength=" + file.length() + ")");
    }

    // adjust length if it is larger than the file by denouncing it to the end of the file
    if ((offset + length) > file.length()) {
      length = file.length() - offset;
    }

    // obtain servlet context to get the mime-types
    String mimeType = this.context.getMimeType(file.getCanonicalPath().toLowerCase());
    // Unlike the full-file variant, there is no text/plain fallback here, so an unknown extension
    // leaves the content type as returned, possibly null.
    response.setContentType(mimeType);
    if (shouldSetContentLength(file)) {
      // The decision uses the whole file size, not the requested length, so a small slice of a
      // large file is still sent without Content-Length.
      response.setContentLength((int) length);
    }

    // obtain streams to the file and send the desired portion of it
    ServletOutputStream outStream = null;
    RandomAccessFile raFile = new RandomAccessFile(file, "r");
    try {
      outStream = response.getOutputStream();
      // Reports the full file size so clients can plan further range requests; it must be set
      // before output is written and the response commits.
      response.setHeader(RESPHEADER_LENGTH, "" + raFile.length());

      if (offset > 0) {
        raFile.seek(offset);
      }

      // write total of length bytes
      int bytesReadTotal = 0;
      byte[] data = new byte[BUFFER_SIZE];
      int bytesRead = 0;
      while ((bytesRead = raFile.read(data)) != -1) {
        bytesReadTotal += bytesRead;
        if (bytesReadTotal > length) {
          // Only output the bytes remaining from the last bytes read
          bytesRead = (int) (bytesRead - (bytesReadTotal - length));
          // When length is an exact multiple of the buffer size, the surplus read trims to zero
          // and nothing more is written.
          if (bytesRead < 1) {
            break;
          }

          outStream.write(data, 0, bytesRead);
          break;
        }
        outStream.write(data, 0, bytesRead);
      }
    }
    finally {
      try {
        if (raFile != null) {
          raFile.close();
        }
      }
      catch (IOException ex) {
        // IGNORED
      }
      try {
        if (outStream != null) {
          outStream.flush();
          outStream.close();
        }
      }
      catch (IOException ex) {
        // IGNORED
      }
    }

  }

  /**
   * <p>
   * An implementation of the resource lookup method, this method is one which consumers of this class must implement.
   * This allows the logic wrapped by this class to focus on content negotiation and transport and not care as much
   * about the location of the requested resources.
   * </p>
   * <p>
   * This method should not have any relations to the uri context. Implementors should be strictly resource agnostic.
   * </p>
   * 
   * @param resourceName
   *          the name of the resource to lookup.
   * @return the file
   * @throws IOException
   *           thrown if an error occurred doing the resource lookup.
   */
  protected abstract File lookupResource(String resourceName) throws IOException;

  /**
   * Determines the site domain context of the request.
   * 
   * @param pathInfo - the complete path info string of the request 
   * @return  domain either site or organization domain object
   */
  private Domain determineSiteDomain(String pathInfo) {
    // get the path with site name
    int endOfSiteIndex = pathInfo.indexOf("/", 1);
    if (endOfSiteIndex == -1) {
      Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Invalid path: " + pathInfo);
      return null;
    }

    // get the domain
    String siteName = pathInfo.substring(1, endOfSiteIndex);
    DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    Domain siteDomain = domainMgr.getDomainByName(siteName);
    if (siteDomain == null) {
      Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Unknown site: " + siteName);
      return null;
    }
    return siteDomain;
  }
  
  /**
   * Reads string type site specific preference value.
   * 
   * @param preferenceName - the name of the preference
   * @param preferenceDomain - the domain whose preference will be read
   * @return  preference value
   */
  private String getSiteStringPreference(String preferenceName, Domain preferenceDomain) throws RuntimeException {
    PreferenceMgr prefMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    Preference pref = prefMgr.getPreference(preferenceName, preferenceDomain);
    String strValue = null;
    if (pref != null) {
      try {
        // A value stored under another type raises ValueTypeViolationException, which is treated
        // the same as an absent preference.
        strValue = pref.getStringPreference();
      } catch (ValueTypeViolationException vtvx) {
        // ignore, strValue will not be set and null is returned
      }
    }
    return strValue;
  }
  
  /**
   * Reads integer type site specific preference value.
   * 
   * @param preferenceName - the name of the preference
   * @param preferenceDomain - the domain whose preference will be read
   * @return  preference value
   */
  private Integer getSiteIntPreference(String preferenceName, Domain preferenceDomain) throws RuntimeException {
    PreferenceMgr prefMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    Preference pref = prefMgr.getPreference(preferenceName, preferenceDomain);
    Integer intValue = null;
    if (pref != null) {
      try {
        // Same as for strings: a type mismatch is reported as null, which callers treat as "not
        // configured".
        intValue = pref.getIntegerPreference();
      } catch (ValueTypeViolationException vtvx) {
        // ignore, intValue will not be set and null is returned
      }
    }
    return intValue;
  }
}
