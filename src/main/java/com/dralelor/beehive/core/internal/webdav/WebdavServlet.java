/*
 * Serves a WebDAV view of the files that FileServlet exposes, adding PROPFIND, PROPPATCH, MKCOL,
 * COPY, MOVE, OPTIONS and DELETE on top of its plain file handling. service enters an ORM context,
 * checks access and sends the DAV verbs to their handlers; every other verb goes to
 * serviceWithoutAccessCheck. doGet and doPost also accept a "method" query parameter, so clients
 * limited to GET and POST can reach the same handlers; these answer 200 instead of 207. Each
 * writing handler reads the UserInfo stored as a request attribute under its class name and
 * refuses read-only users with 403. PROPFIND walks the tree one level at a time into a multistatus
 * XML body, while copy and delete recurse and gather per-path failures into an error table that
 * sendReport turns into a multistatus report.
 */
package com.dralelor.beehive.core.internal.webdav;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.util.ThreadName;
import com.dralelor.beehive.core.internal.webdav.util.RequestUtil;
import com.dralelor.beehive.core.internal.webdav.util.ServletUtils;
import com.dralelor.beehive.core.internal.webdav.util.XMLWriter;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.foundation.capi.common.ConcurrentSimpleDateFormat;
import com.dralelor.component.foundation.internal.upload.FNDDiskFileUpload;
import com.dralelor.component.foundation.internal.upload.FNDFileItemFactory;
import com.dralelor.kernel.quota.Quota;
import com.dralelor.kernel.quota.QuotaExceededException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * readOnly, listings and debug are not declared in this class, so they are inherited from
 * FileServlet; every handler below branches on them.
 */
public class WebdavServlet extends FileServlet {

	private static final long serialVersionUID = -2738281982130310468L;

	// -------------------------------------------------------------- Constants
	// HTTP methods
	private static final String METHOD_PROPFIND = "PROPFIND";
	private static final String METHOD_PROPPATCH = "PROPPATCH";
	private static final String METHOD_MKCOL = "MKCOL";
	private static final String METHOD_COPY = "COPY";
	private static final String METHOD_MOVE = "MOVE";
	/**
	 * OPTIONS, DELETE, ZIP, UNZIP and PUT are matched only against the "method" parameter in
	 * doPost and doGet; service itself dispatches only the five verbs above them.
	 */
	private static final String METHOD_OPTIONS = "OPTIONS";
	private static final String METHOD_DELETE = "DELETE";
	private static final String METHOD_ZIP = "ZIP";
	private static final String METHOD_UNZIP = "UNZIP";
	private static final String METHOD_PUT = "PUT";

	/**
	 * Depth used for "infinity".
	 */
	private static final int DEPTH_INFINITY = 25;

	/**
	 * Needed for findproperty.
	 */
	private static final int FIND_BY_PROPERTY = 0;
	/**
	 * Propfind type codes shared by doPropfind and the switch in generateProperties; FIND_ALL_PROP
	 * is what a request with an empty body gets.
	 */
	private static final int FIND_ALL_PROP = 1;
	private static final int FIND_PROPERTY_NAMES = 2;

	/**
	 * Default XML namespace.
	 */
	protected static final String DEFAULT_NAMESPACE = "DAV:";

	/**
	 * ISO 8601 format for the creationdate property, as per
	 * http://www.ietf.org/rfc/rfc4918.txt Section 14.28 "<creationdate> XML Element" ->
	 * http://www.ietf.org/rfc/rfc3339.txt Section 5.6
	 */
	protected static final ConcurrentSimpleDateFormat creationDateFormat = new ConcurrentSimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("GMT"));

	/**
	 * When true, a FIND_BY_PROPERTY request also gets a second propstat with status 404 that lists
	 * the names it could not answer.
	 */
	private boolean reportUnknownProps = true;

	/**
	 * Builds a new namespace-aware parser on each call, so no parser state is shared between
	 * concurrent requests; a configuration failure becomes a ServletException.
	 */
	protected DocumentBuilder getDocumentBuilder() throws ServletException {
		DocumentBuilder documentBuilder = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		try {
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			// request bodies must not declare a DTD (no external entities)
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new ServletException("JAXP initialization failed");
		}
		return documentBuilder;
	}

	/**
	 * Initialize this servlet.
	 */
	public void init() throws ServletException {
		super.init();
		try {
			// If the parameter is absent, getInitParameter returns null and new Boolean(null) is
			// false, so the field becomes false; only a value equal to "true", ignoring case,
			// keeps it true, and the catch runs only if reading the config itself throws.
			String value = getServletConfig().getInitParameter("report-unkown-properties");
			reportUnknownProps = new Boolean(value);
		} catch (Throwable t) {
			// assume value does not exist
		}
	}


	/**
	 * Handles the special WebDAV methods.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		// Requests carrying this one exact User-Agent value are refused with 403 before any ORM
		// context is entered or access is checked.
		String userAgent = req.getHeader("user-agent");
		if ("Dralelor Script WebDAV client v1.0".equals(userAgent)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Every path after this point, including the early return for a null UserInfo and any
		// exception, reaches the matching exit() in the finally block.
		ORMEngine.getInstance().getContextManager().enter();
		// The try-with-resources closes the ThreadName when the request ends, whichever branch
		// returns.
		try (final ThreadName threadName = ThreadName.replace("WebDAVServlet", Thread.currentThread().hashCode()) ){
			// A null result ends handling here; this method writes no response of its own in that
			// case.
			UserInfo userInfo = this.checkAccess(req, resp);

			if (userInfo == null) {
				return;
			}
			final String method = req.getMethod();
			// debug above 0 prints the method and path to standard output, and above 999 the whole
			// request is dumped as well.
			if (debug > 0) {
				String path = getRelativePath(req);
				System.out.println("[" + method + "] " + path);
			}

			if (debug > 999 /* debug all */) {
				ServletUtils.dumpServletRequest(req);
			}

			// From here on the thread name carries the domain, user and path info, which ties log
			// lines to the request.
			threadName.set(userInfo.getDomain(), userInfo.getUser(), req.getPathInfo());
			resp.setHeader("X-IS-BINARY", "1");

			// PROPFIND is the only dispatched verb not passed to logSecurity; COPY and MOVE log
			// "source --> Destination" as the detail, PROPPATCH an empty one.
			if (method.equals(METHOD_PROPFIND)) {
				// Propfind method
				doPropfind(req, resp, true);
			} else if (method.equals(METHOD_PROPPATCH)) {
				logSecurity(req, userInfo, METHOD_PROPPATCH, "");
				// Proppatch method
				doProppatch(req, resp);
			} else if (method.equals(METHOD_MKCOL)) {
				logSecurity(req, userInfo, METHOD_MKCOL, getRelativePath(req));
				// MKCOL method
				doMkcol(req, resp);
			} else if (method.equals(METHOD_COPY)) {
				logSecurity(req, userInfo, METHOD_COPY, getRelativePath(req) + " --> " + req.getHeader("Destination"));
				// Copy method
				doCopy(req, resp, true);
			} else if (method.equals(METHOD_MOVE)) {
				logSecurity(req, userInfo, METHOD_MOVE, getRelativePath(req) + " --> " + req.getHeader("Destination"));
				// Move method
				doMove(req, resp, true);
			} else {
				// All other methods
				serviceWithoutAccessCheck(req, resp);
			}
		} catch (Exception ex) {
			// Every exception is logged. A response not yet committed is answered with 500; a
			// committed one keeps the status and body already sent.
			Logger.log(LogScope.ERROR, "WebDAVServlet", this, "core.Exception", ex);
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			ORMEngine.getInstance().getContextManager().exit();
		}
	}
	
	/**
	 * Returns exactly what the FileServlet check returns; the override adds no WebDAV-specific
	 * conditions.
	 */
	protected boolean checkIfHeaders(HttpServletRequest request, HttpServletResponse response, FileInfo fileInfo)
			throws IOException {

		if (!super.checkIfHeaders(request, response, fileInfo)) {
			return false;
		}

		return true;
	}

	/**
	 * OPTIONS Method.
	 * 
	 * @param req
	 *            The Servlet request
	 * @param resp
	 *            The Servlet response
	 */
	protected void doOptions(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		logMethod(req);
		// Announces WebDAV class 1 only, and builds the Allow list from the resource's existence
		// and the user's access through determineMethodsAllowed.
		resp.addHeader("DAV", "1");
		resp.addHeader("Allow", determineMethodsAllowed(req));
		resp.addHeader("MS-Author-Via", "DAV");

	}

	
	/**
	 * PROPFIND Method.
	 * 
	 * @param req
	 *            The Servlet request
	 * @param resp
	 *            The Servlet response
	 */
	protected void doPropfind(HttpServletRequest req, HttpServletResponse resp, boolean sendMultiStatus)
			throws ServletException, IOException {

		logMethod(req);
		
		// With listings turned off, PROPFIND is refused with 405 and an Allow header, which also
		// leaves PROPFIND out of that list.
		if (!listings) {
			resp.addHeader("Allow", determineMethodsAllowed(req));
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}

		String path = getRelativePath(req);
		// The trailing slash is removed so "/a/" and "/a" produce the same hrefs and child paths;
		// the root "/" becomes the empty string.
		if(path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}

		// Existence is checked on the request's own resource, not on the trimmed path; a missing
		// resource gets 404 with the path as message.
		FileServlet.FileInfo fileInfo = fileInfo(req);
		if (!fileInfo.exists) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, path);
			return;
		}

		// Find properties to get
		List<String> properties = null;

		int depth = DEPTH_INFINITY;
		int type = FIND_ALL_PROP;
		// skip the requested resource itself when depth is "members"
		boolean skiproot = false;
		String filter = null;

		// The Depth header wins over the "depth" query parameter. With neither, depth is 1; an
		// unrecognised value such as "2" keeps DEPTH_INFINITY (25 levels); "members" means depth 1
		// with the requested resource itself left out.
		String depthStr = req.getHeader("Depth");
		if (depthStr == null) {
			depthStr = req.getParameter("depth");
		}
		if (depthStr != null) {
			if (depthStr.equals("0")) {
				depth = 0;
			} else if (depthStr.equals("1")) {
				depth = 1;
			} else if (depthStr.equals("members")) {
				skiproot = true;
				depth = 1;
			} else if (depthStr.equals("infinity")) {
				depth = DEPTH_INFINITY;
			}
		} else {
			depth = 1;
		}
		DocumentBuilder documentBuilder = getDocumentBuilder();
		try {
			// The whole body is read as a string first; an empty body skips parsing and keeps
			// FIND_ALL_PROP.
			String content = IOUtils.toString(req.getReader());
			if(!StringUtils.isEmpty(content)) {
				Document document = documentBuilder.parse(new InputSource(IOUtils.toInputStream(content)));
	
				// Get the root element of the document
				Element rootElement = document.getDocumentElement();
	
				Node propNode = null;
	
				NodeList childList = rootElement.getChildNodes();
	
				// Element names are matched by suffix, so any namespace prefix is accepted. An
				// allprop element also ends with "prop" and first sets FIND_BY_PROPERTY, then the
				// later allprop test resets the type, so the order of these three tests matters;
				// if several elements match, the last one wins.
				for (int i = 0; i < childList.getLength(); i++) {
					Node currentNode = childList.item(i);
					switch (currentNode.getNodeType()) {
					case Node.TEXT_NODE:
						break;
					case Node.ELEMENT_NODE:
						if (currentNode.getNodeName().endsWith("prop")) {
							type = FIND_BY_PROPERTY;
							propNode = currentNode;
						}
						if (currentNode.getNodeName().endsWith("propname")) {
							type = FIND_PROPERTY_NAMES;
						}
						if (currentNode.getNodeName().endsWith("allprop")) {
							type = FIND_ALL_PROP;
						}
						break;
					default:
						break;
					}
				}
	
				// Each requested name is kept without its prefix, e.g. "D:getetag" becomes
				// "getetag"; the namespace URI is ignored, so a property of any namespace with a
				// known local name is answered.
				if (type == FIND_BY_PROPERTY && propNode != null) {
					properties = new ArrayList<String>();
					NodeList propChildList = propNode.getChildNodes();
	
					for (int i = 0; i < propChildList.getLength(); i++) {
						Node currentNode = propChildList.item(i);
						switch (currentNode.getNodeType()) {
						case Node.TEXT_NODE:
							break;
						case Node.ELEMENT_NODE:
							String nodeName = currentNode.getNodeName();
							String propertyName = null;
							if (nodeName.indexOf(':') != -1) {
								propertyName = nodeName.substring(nodeName.indexOf(':') + 1);
							} else {
								propertyName = nodeName;
							}
							properties.add(propertyName);
							break;
						default:
							break;
						}
					}
				}
			}	
		} catch (Exception e) {
			// Request content could not be parsed, fall back to the "properties" parameter
			if (req.getParameter("properties") != null) {
				// Reached on any failure while reading or parsing the body, including a body that
				// declares a DTD. The parameter is comma separated, e.g. "getetag,displayname";
				// without it, the values set before the failure remain.
				properties = Arrays.asList(req.getParameter("properties").split(","));
				type = FIND_BY_PROPERTY;
			}
		}

		// Directory filtering
		if (req.getParameter("filter") != null) {
			// The filter is a case-sensitive substring test on each file name, applied to the root
			// as well, and it is not used at depth 0.
			filter = req.getParameter("filter");
		}

		if(sendMultiStatus) {
			// Calls that arrive through the "method" parameter pass false and get 200 with the
			// same XML body.
			resp.setStatus(WebdavStatus.SC_MULTI_STATUS);
		} else {
			resp.setStatus(HttpServletResponse.SC_OK);
		}

		resp.setContentType("text/xml; charset=UTF-8");

		// Create multistatus object
		XMLWriter generatedXML = new XMLWriter(resp.getWriter());
		generatedXML.writeXMLHeader();

		// The default namespace declared on the root makes every unprefixed element written below
		// part of DAV:.
		generatedXML.writeElement(null, "multistatus" + generateNamespaceDeclarations(), XMLWriter.OPENING);

		if (depth == 0) {
			// Depth 0 writes only the requested resource and ignores both skiproot and the filter.
			generateProperties(req, generatedXML, path, type, properties);
		} else {
			// The stack always contains the object of the current level
			Stack<String> stack = new Stack<String>();
			stack.push(path);

			// Stack of the objects in one level below
			Stack<String> stackBelow = new Stack<String>();

			while ((!stack.isEmpty()) && (depth >= 0)) {
				String currentPath = stack.pop();
				FileInfo currentInfo = fileInfo(req, currentPath);
				// The root entry is the very String instance held in path, while every child is a
				// newly concatenated string, so this reference comparison skips only the root when
				// skiproot is set.
				if(currentPath != path || !skiproot) {
					if (filter == null || currentInfo.file.getName().contains(filter)) { 
						generateProperties(req, generatedXML, currentPath, type, properties);
					}
				}

				// Children are listed only while levels remain, and each is joined to its parent
				// with exactly one slash.
				if (currentInfo.collection && depth > 0) {
					String[] entries = currentInfo.list();
					for (int i = 0; i < entries.length; i++) {

						String newPath = currentPath;
						if (!newPath.endsWith("/")) {
							newPath += "/";
						}
						newPath += entries[i];
						stackBelow.push(newPath);
					}
				}

				if (stack.isEmpty()) {
					depth--;
					stack = stackBelow;
					stackBelow = new Stack<String>();
				}

				// sendData is called once per popped path and once more after the closing element.
				generatedXML.sendData();

			}
		}

		generatedXML.writeElement(null, "multistatus", XMLWriter.CLOSING);

		generatedXML.sendData();
	}

	/**
	 * PROPPATCH Method.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param resp
	 *            HttpServletResponse
	 */
	protected void doProppatch(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		// Read-only users get 403; everyone else gets 501, because no property is ever stored.
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// We dont write properties
		resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}

	/**
	 * MKCOL Method.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param resp
	 *            HttpServletResponse
	 */
	protected void doMkcol(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		logMethod(req);
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		FileInfo fileInfo = fileInfo(req);
		// A new directory directly under a cartridges parent, e.g. path "/v2", which splits into
		// ["", "v2"] of length 2, counts as one more code version and is checked against the quota
		// with the current count plus one. Only QuotaExceededException turns into 403; any other
		// runtime exception leaves this method.
		if (StringUtils.containsIgnoreCase(fileInfo.parentDir, "cartridges") && fileInfo.path.split("/").length<=2){
			try {
				CartridgeMgr mgr = (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
				Quota.get("api.object.maxCodeVersion").check(mgr.getCodeVersions().size() + 1);
			} catch (QuotaExceededException qex) {
				resp.sendError(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		// An existing resource gets 405 together with the Allow list that applies to it.
		if(fileInfo.exists) {
			// Already exists
			resp.addHeader("Allow", determineMethodsAllowed(req));
			resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		// A body is detected only when bytes are already available on the stream; it is not read.
		if (req.getInputStream().available() > 0) {
			// We do not support MKCOL with body data.
			resp.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
			return;
		}

		// Any false result from mkdir is answered with 409 and the standard status text.
		boolean result = fileInfo.mkdir();
		if (!result) {
			resp.sendError(HttpServletResponse.SC_CONFLICT, WebdavStatus.getStatusText(HttpServletResponse.SC_CONFLICT));
		} else {
			resp.setStatus(HttpServletResponse.SC_CREATED);
		}
	}

	/**
	 * DELETE Method.
	 * 
	 * @param req
	 *            The Servlet request
	 * @param resp
	 *            The Servlet response
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		// The plain servlet DELETE always uses the 207 form of the error report.
		doDelete(req, resp, true);
	}

	protected void doDelete(HttpServletRequest req, HttpServletResponse resp, boolean sendMultiStatus) throws IOException {

		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		// Unlike doCopy and doMove, the access check comes before logMethod, so refused deletes
		// are not passed to logMethod.
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		logMethod(req);
		deleteResource(req, resp, sendMultiStatus);
	}


	/**
	 * COPY Method.
	 * 
	 * @param req
	 *            The Servlet request
	 * @param resp
	 *            The Servlet response
	 */
	protected void doCopy(HttpServletRequest req, HttpServletResponse resp, boolean sendMultiStatus)
			throws IOException {

		logMethod(req);
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// true selects a recursive copy; doMove passes false to rename instead.
		copyResource(req, resp, true, sendMultiStatus);
	}

	/**
	 * MOVE Method.
	 * 
	 * @param req
	 *            The Servlet request
	 * @param resp
	 *            The Servlet response
	 */
	protected void doMove(HttpServletRequest req, HttpServletResponse resp, boolean sendMultiStatus)
			throws IOException {

		logMethod(req);
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// A move is a single renameTo of the source onto the destination, with no per-file error
		// report.
		copyResource(req, resp, false, sendMultiStatus);
	}

	@Override
	protected void doZip(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Zip, unzip and put share the same read-only guard before delegating unchanged to
		// FileServlet.
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		super.doZip(req, resp);
	}

	@Override
	protected void doUnzip(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		super.doUnzip(req, resp);
	}

	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		super.doPut(req, resp);
	}


	/**
	 * Override doPost to handle WebDAV method when query parameter {@code method} is present
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Calls tunnelled this way pass sendMultiStatus false, so reports come back with 200
		// instead of 207; a missing or unknown value falls back to the FileServlet POST. Because
		// the request itself is a POST, the logSecurity calls in service are not made for these
		// verbs.
		String method = request.getParameter("method");

		if(method == null) {
			super.doPost(request, response);
		} else if(METHOD_COPY.equals(method)) {
			doCopy(request, response, false);
		} else if(METHOD_MKCOL.equals(method)) {
			doMkcol(request, response);
		} else if(METHOD_MOVE.equals(method)) {
			doMove(request, response, false);
		} else if(METHOD_OPTIONS.equals(method)) {
			doOptions(request, response);
		} else if(METHOD_PROPFIND.equals(method)) {
			doPropfind(request, response, false);
		} else if(METHOD_PROPPATCH.equals(method)) {
			doProppatch(request, response);
		} else if(METHOD_DELETE.equals(method)) {
			doDelete(request, response, false);
		} else if(METHOD_ZIP.equals(method)) {
			doZip(request, response);
		} else if(METHOD_UNZIP.equals(method)) {
			doUnzip(request, response);
		} else if(METHOD_PUT.equals(method)) {
			doPutAsPost(request, response);
		} else {
			super.doPost(request, response);
		}
	}

	/**
	 * Override doGet to handle WebDAV method when query parameter {@code method} is present
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// Only the verbs that do not change anything, OPTIONS and PROPFIND, can be tunnelled
		// through GET.
		String method = request.getParameter("method");

		if(method == null) {
			super.doGet(request, response);
		} else if(METHOD_OPTIONS.equals(method)) {
			doOptions(request, response);
		} else if(METHOD_PROPFIND.equals(method)) {
			doPropfind(request, response, false);
		} else {
			super.doGet(request, response);
		}
	}

	protected void doPutAsPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// The writer is chosen up front so every early exit below reports its status in the form
		// the client asked for.
		ResponseWriter responseWriter = getResponseWriter(request, response);
		// Any request URI containing "Cartridges", ignoring case, is refused with 405 before the
		// body is looked at.
		if(StringUtils.containsIgnoreCase(request.getRequestURI(), "Cartridges")) {
			responseWriter.send(HttpServletResponse.SC_METHOD_NOT_ALLOWED, true);
			return;
		}
		ServletRequestContext requestContext = new ServletRequestContext(request);
		// A non-multipart body goes to doPut, which makes its own read-only check.
		if (!FileUpload.isMultipartContent(requestContext)) {
			doPut(request, response);
			return;
		}
		logMethod(request);

		UserInfo userInfo = ((UserInfo) request.getAttribute(UserInfo.class.getName()));
		if (readOnly || userInfo.hasReadOnlyAccess()) {
			responseWriter.send(HttpServletResponse.SC_FORBIDDEN, true);
			return;
		}

		// Creates temp directory
		String tempDirectoryPath = FileUtils.getDirectoryFromLocalDataAsString("TEMP_DIR_ENTITY")
				+ File.separator + UUIDMgr.getInstance().createUUIDString();

		File tempDirectory = new File(tempDirectoryPath);
		tempDirectory.mkdirs();
		try {
			// Configures file upload
			FNDDiskFileUpload upload = new FNDDiskFileUpload();
			upload.setFileItemFactory(new FNDFileItemFactory());
			// 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MiB for the whole multipart request;
			// larger requests get 413.
			upload.setSizeMax(10485760L);
			upload.setRepositoryPath(tempDirectory.getAbsolutePath());

			// parse request
			final List<?> files;
			try {
				files = upload.parseRequest(requestContext);
			} catch (FileUploadBase.SizeLimitExceededException ex) {
				Logger.log(LogScope.ERROR, "core", this, "The multipart/form-data POST request exceeds the maximum size", ex);
				responseWriter.send(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, true);
				return;
			} catch (FileUploadException ex) {
				Logger.log(LogScope.ERROR, "core", this, "Error processing multipart/form-data POST", ex);
				responseWriter.send(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, true);
				return;
			}

			// Every parsed item counts toward this limit, so a request must hold exactly one part.
			if (files == null || files.size() != 1) {
				Logger.log(LogScope.ERROR, "core", this, "Only one part may be included in a multipart/form-data POST");
				responseWriter.send(HttpServletResponse.SC_BAD_REQUEST, true);
				return;
			}

			final FileItem file = (FileItem)files.iterator().next();
			final InputStream inputStream = file.getInputStream();
			final FileInfo fileInfo = fileInfo(request);
			// Existence is captured before createFile, so the final status is 204 for a replaced
			// file and 201 for a new one.
			boolean exists = fileInfo.exists;
			if (!exists) {
				fileInfo.createFile();
			}

			// With a range, the file length is set to range.length and writing starts at
			// range.start; for start 100 and length 500 the file becomes 500 bytes and the part's
			// bytes are written from offset 100, leaving the other bytes of the file in place.
			// Without a range, the file is truncated to 0 and written from the start.
			final Range range = parseContentRange(request, response);
			final RandomAccessFile randAccessContentFile = new RandomAccessFile(fileInfo.file, "rw");

			if (range != null) {
				randAccessContentFile.setLength(range.length);
				randAccessContentFile.seek(range.start);
			} else {
				randAccessContentFile.setLength(0l);
				randAccessContentFile.seek(0l);
			}

			// The part is copied in 16 KiB chunks until its stream reports end of input.
			final byte[] transferBuffer = new byte[16384];
			final InputStream instream = new BufferedInputStream(inputStream, 16384);

			int numBytesRead;
			while ((numBytesRead = instream.read(transferBuffer)) != -1) {
				randAccessContentFile.write(transferBuffer, 0, numBytesRead);
			}

			randAccessContentFile.close();
			instream.close();
			if (exists) {
				responseWriter.send(HttpServletResponse.SC_NO_CONTENT, false);
			} else {
				responseWriter.send(HttpServletResponse.SC_CREATED, false);
			}
		} finally {
			// File.delete removes a directory only when it is empty, so this succeeds only if the
			// upload left no spooled files behind.
			tempDirectory.delete();
		}
	}

	private ResponseWriter getResponseWriter(final HttpServletRequest request, final HttpServletResponse response) {
		// With status=encode, the HTTP status is always 200 and the real code is sent as the HTML
		// body, e.g. "<html><body>413</body></html>"; the error flag is ignored and the output
		// stream is closed afterwards.
		if("encode".equalsIgnoreCase(request.getParameter("status"))) {
			return new ResponseWriter() {
				@Override
				public void send(int status, boolean error) throws IOException {
					response.setStatus(HttpServletResponse.SC_OK);
					response.setContentType("text/html; charset=UTF-8");
					OutputStream stream = null;
					try {
						stream = response.getOutputStream();
						PrintWriter writer = new PrintWriter(new OutputStreamWriter(stream, Charset.forName("UTF-8")));
						writer.print("<html><body>");
						writer.print(status);
						writer.print("</body></html>");
						writer.flush();
					} finally {
						if(stream != null) {
							try {
								stream.close();
							} catch(Exception ex) {};
						}
					}
				}
			};
		} else {
			return new ResponseWriter() {
				@Override
				public void send(int status, boolean error) throws IOException {
					// Otherwise errors go through sendError, and successes only set the status
					// with no body.
					if(error) {
						response.sendError(status);
					} else {
						response.setStatus(status);
					}
				}
			};
		}
	}

	/**
	 * Generate the namespace declarations.
	 */
	private String generateNamespaceDeclarations() {
		// Unprefixed elements written with a null namespace are placed in DAV: by this declaration
		// on the root element.
		return " xmlns=\"" + DEFAULT_NAMESPACE + "\"";
	}

	/**
	 * Copy a resource.
	 * 
	 * @param req
	 *            Servlet request
	 * @param resp
	 *            Servlet response
	 * @return boolean true if the copy is successful
	 */
	private boolean copyResource(HttpServletRequest req, HttpServletResponse resp, boolean copy,
			boolean sendMultiStatus) throws IOException {

		// Parsing destination header
		String destinationPath = req.getHeader("Destination");

		// Without a Destination header there is nothing to copy to, so the request gets 400.
		if (destinationPath == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return false;
		}

		// Remove url encoding from destination
		destinationPath = RequestUtil.URLDecode(destinationPath, "UTF8");

		// Remove server and protocol of destinationPath
		int protocolIndex = destinationPath.indexOf("://");
		if (protocolIndex >= 0) {
			int firstSeparator = destinationPath.indexOf("/", protocolIndex + 4);
			if (firstSeparator < 0) {
				destinationPath = "/";
			} else {
				destinationPath = destinationPath.substring(firstSeparator);
			}
		} else if (destinationPath.startsWith("//")) {
			// handle paths like: "//VirtualUserHostname/Cartridges/version1/abc"
			int firstSeparator = destinationPath.indexOf("/", 2);
			if (firstSeparator < 0) {
				destinationPath = "/";
			} else {
				destinationPath = destinationPath.substring(firstSeparator);
			}
		} else {
			// WebDav Copy/Move clients send only the context path ('/on/dralelor.servlet/webdav/Sites/...')
			// Windows Explorer as WebDav client sends the host header including protocol and hostname
			int firstSeparator = destinationPath.indexOf("/");
			if (firstSeparator > 0 && destinationPath.substring(firstSeparator).startsWith(getExternalContextPath(req))) {
				destinationPath = destinationPath.substring(firstSeparator);
			}
		}

		// The prefix check below runs on the normalized path, not on the decoded header text.
		destinationPath = normalize(destinationPath);

		/**
		 * servletPath does not include the servlet path/webdav. So we have to add here
		 * the externalContextPath
		 */
		String contextPath = getExternalContextPath(req);
		// The context path loses its trailing slash so the remainder keeps its own leading slash:
		// context "/ctx/webdav/" and destination "/ctx/webdav/Sites/a" give "/Sites/a", the same
		// form that getRelativePath returns. A destination outside the context is refused with
		// 403.
		if (contextPath.endsWith("/")) {
			contextPath = contextPath.substring(0, contextPath.length() - 1);
		}

		if (!destinationPath.startsWith(contextPath)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		destinationPath = destinationPath.substring(contextPath.length());

		if (debug > 0) {
			System.out.println("Dest path :" + destinationPath);
		}

		String sourcePath = getRelativePath(req);

		// A copy or move onto itself is refused with 403.
		if (destinationPath.equals(sourcePath)) {
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return false;
		}

		// Overwriting the destination
		boolean overwrite = true;
		String overwriteHeader = req.getHeader("Overwrite");

		if (overwriteHeader != null) {
			if (overwriteHeader.equalsIgnoreCase("T")) {
				overwrite = true;
			} else {
				overwrite = false;
			}
		}

		FileInfo destInfo = fileInfo(req, destinationPath);
		boolean result;
		// With overwrite, an existing destination is deleted first and that delete sets 204 on
		// success; a new destination is marked 201 right away. If the delete fails, deleteResource
		// has already sent its error or report.
		if (overwrite) {
			// Delete destination resource, if it exists
			if (destInfo.exists) {
				if (!deleteResource(destinationPath, req, resp, true, sendMultiStatus)) {
					return false;
				}
			} else {
				resp.setStatus(HttpServletResponse.SC_CREATED);
			}
		} else {
			// If the destination exists, then it's a conflict
			if (destInfo.exists) {
				// Without overwrite, an existing destination ends the request with 412.
				resp.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
				return false;
			}
		}

		// Copying source to destination
		if (copy) {
			Hashtable<String, Integer> errorList = new Hashtable<String, Integer>();
			result = copyResource(errorList, req, sourcePath, destinationPath);
			// The recursive copy returns true for a directory even when a child failed, so the
			// error table must be checked as well before the move is treated as a success.
			if (!result || !errorList.isEmpty()) {
				sendReport(req, resp, errorList, sendMultiStatus);
				return false;
			}
			// destInfo was built before the copy, and its last-modified reset is what the method's
			// final result depends on.
			result = destInfo.resetLastModified();
			if (!result) {
				return false;
			}
		} else {
			Hashtable<String, Integer> errorList = new Hashtable<String, Integer>();
			FileInfo srcInfo = fileInfo(req, sourcePath);
			result = srcInfo.renameTo(destInfo);
			if (!result) {
				// A failed rename is reported as a plain 500, without a multistatus body.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return false;
			}
			result = destInfo.resetLastModified();
			if (!result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copy a collection.
	 * 
	 * @param req
	 *            Servlet request
	 * @param errorList
	 *            List of error when the copy failed
	 * @param source
	 *            Path of the resource to be copied
	 * @param dest
	 *            Destination path
	 */
	private boolean copyResource(Hashtable<String, Integer> errorList, HttpServletRequest req, String source,
			String dest) throws IOException {

		if (debug > 1) {
			System.out.println("Copy: " + source + " To: " + dest);
		}
		FileInfo sourceInfo = fileInfo(req, source);
		FileInfo destInfo = fileInfo(req, dest);
		// A directory whose destination cannot be created records 409 under the destination path
		// and skips its subtree; a file whose copy fails records 500 under the source path, so
		// keys in the table can be either side.
		if (sourceInfo.collection) {		
			if (!destInfo.mkdirs()) {
				errorList.put(dest, new Integer(HttpServletResponse.SC_CONFLICT));
				return false;
			}
			String[] names = sourceInfo.list();
			for (int i = 0; i < names.length; i++) {
				StringBuilder childDest = new StringBuilder(dest);
				// The root "/" gets no extra slash, so children of "/" become "/x" rather than
				// "//x".
				if (!dest.equals("/"))
					childDest.append("/");
				childDest.append(names[i]);
				StringBuilder childSrc = new StringBuilder(source);
				if (!source.equals("/"))
					childSrc.append("/");
				childSrc.append(names[i]);

				// Each child's result is ignored here; its failures reach the caller only through
				// errorList.
				copyResource(errorList, req, childSrc.toString(), childDest.toString());
			}
		} else {
			if (!destInfo.copyFrom(sourceInfo)) {
				errorList.put(source, new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
				return false;
			}
		}
		return true;
	}

	/**
	 * Delete a resource.
	 * 
	 * @param req
	 *            Servlet request
	 * @param resp
	 *            Servlet response
	 * @return true if the delete is successful
	 */
	private boolean deleteResource(HttpServletRequest req, HttpServletResponse resp, boolean sendMultiStatus)
			throws IOException {
		String path = getRelativePath(req);
		// Deletes the request's own resource and sets 204 on success.
		return deleteResource(path, req, resp, true, sendMultiStatus);
	}

	/**
	 * Delete a resource.
	 * 
	 * @param path
	 *            Path of the resource which is to be deleted
	 * @param req
	 *            Servlet request
	 * @param resp
	 *            Servlet response
	 * @param setStatus
	 *            Should the status be set on success
	 * @return true if the delete is successful
	 */
	private boolean deleteResource(String path, HttpServletRequest req, HttpServletResponse resp, boolean setStatus,
			boolean sendMultiStatus) throws IOException {

		FileInfo fileInfo = fileInfo(req, path);
		// A missing resource gets 404 before anything is deleted.
		if (!fileInfo.exists) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return false;
		}
		if (!fileInfo.collection) {
			if (!fileInfo.delete()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return false;
			}
		} else {
			Hashtable<String, Integer> errorList = new Hashtable<String, Integer>();
			// The contents go first, because File-based deletion removes a directory only once it
			// is empty; if anything inside remained, the final delete fails and is recorded under
			// path.
			deleteCollection(req, fileInfo, errorList);
			boolean result = fileInfo.delete();
			if (!result) {
				errorList.put(path, new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
			}
			if (!errorList.isEmpty()) {
				sendReport(req, resp, errorList, sendMultiStatus);
				return false;
			}
		}
		// setStatus is true at both call sites, so a successful delete always answers 204.
		if (setStatus) {
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
		}
		return true;
	}

	/**
	 * Deletes the content of a collection.
	 * 
	 * @param req
	 *            Servlet request
	 * @param dirInfo
	 *            Collection whose content is to be deleted
	 * @param errorList
	 *            Contains the list of the errors which occurred
	 */
	private void deleteCollection(HttpServletRequest req, FileInfo dirInfo, Hashtable<String, Integer> errorList) {
		if (debug > 1) {
			System.out.println("Delete:" + dirInfo.path);
		}
		String[] names = dirInfo.list();

		// Depth first: a subdirectory is emptied before its own delete is attempted.
		for (int i = 0; i < names.length; i++) {
			FileInfo fileInfo = dirInfo.childInfo(names[i]);
			if (fileInfo.collection) {
				deleteCollection(req, fileInfo, errorList);
			} 
			boolean result = fileInfo.delete();
			// Only files are recorded; a directory that stays behind because of its contents makes
			// the enclosing delete fail, which is then recorded one level up.
			if (!result && !fileInfo.collection) {
				errorList.put(fileInfo.path, new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
			}
		}
	}

	/**
	 * Send a multistatus element containing a complete error report to the client.
	 * 
	 * @param req
	 *            Servlet request
	 * @param resp
	 *            Servlet response
	 * @param errorList
	 *            List of error to be displayed
	 */
	private void sendReport(HttpServletRequest req, HttpServletResponse resp, Map<String, Integer> errorList, boolean sendMultiStatus)
			throws IOException {
		// Matches doPropfind: 207 for real WebDAV calls, 200 for calls tunnelled through the
		// "method" parameter.
		if(sendMultiStatus) {
			resp.setStatus(WebdavStatus.SC_MULTI_STATUS);
		} else {
			resp.setStatus(HttpServletResponse.SC_OK);
		}

		String absoluteUri = req.getRequestURI();
		String relativePath = getRelativePath(req);

		// The report is buffered in memory and written in one go at the end, because the errors
		// are known only after the operation has finished.
		XMLWriter generatedXML = new XMLWriter();
		generatedXML.writeXMLHeader();

		generatedXML.writeElement(null, "multistatus" + generateNamespaceDeclarations(), XMLWriter.OPENING);

		// Hashtable iteration follows no particular order, so the response elements appear in no
		// fixed sequence.
		Iterator<String> pathList = errorList.keySet().iterator();

		while (pathList.hasNext()) {

			String errorPath = pathList.next();
			int errorCode = errorList.get(errorPath).intValue();
			generatedXML.writeElement(null, "response", XMLWriter.OPENING);

			generatedXML.writeElement(null, "href", XMLWriter.OPENING);
			// For an error path under the request's relative path, the remainder is appended to
			// the request URI, e.g. request "/Sites/a" with error "/Sites/a/b.txt" gives href
			// requestURI + "/b.txt". Other error paths are resolved against the context path.
			if (errorPath.equals(relativePath)
					|| errorPath.startsWith(relativePath.endsWith("/") ? relativePath : relativePath + "/")) {
				String toAppend = errorPath.substring(relativePath.length());
				if (!toAppend.startsWith("/"))
					toAppend = "/" + toAppend;
				generatedXML.writeText(absoluteUri + toAppend);
			} else {
				String contextPath = getExternalContextPath(req);
				// The trailing slash is removed to avoid a double slash when errorPath begins with
				// one.
				if (contextPath.endsWith("/")) {
					contextPath = contextPath.substring(0, contextPath.length() - 1);
				}
				generatedXML.writeText(contextPath + errorPath);
			}
			generatedXML.writeElement(null, "href", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "status", XMLWriter.OPENING);
			// e.g. a copy conflict is reported as "HTTP/1.1 409 " followed by WebdavStatus's text
			// for 409.
			generatedXML.writeText("HTTP/1.1 " + errorCode + " " + WebdavStatus.getStatusText(errorCode));
			generatedXML.writeElement(null, "status", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "response", XMLWriter.CLOSING);

		}

		generatedXML.writeElement(null, "multistatus", XMLWriter.CLOSING);

		Writer writer = resp.getWriter();
		writer.write(generatedXML.toString());
		// Closing the writer commits the response, so nothing can be added after the report.
		writer.close();

	}

	/**
	 * Propfind helper method. Writes the response element with the properties of a resource.
	 * 
	 * @param path
	 *            Path of the resource
	 * @param type
	 *            Propfind type 0 = by property, 1 = all properties, 2 = property names
	 * @param properties
	 *            properties which are to be displayed.
	 */
	private void generateProperties(HttpServletRequest req, XMLWriter generatedXML, String path, int type,
			List<String> properties) throws IOException {
		FileInfo fileInfo = fileInfo(req, path);

		generatedXML.writeElement(null, "response", XMLWriter.OPENING);
		// This 200 status line labels every propstat of found properties; the not-found block
		// later builds its own 404 line.
		String status = new String("HTTP/1.1 " + HttpServletResponse.SC_OK + " "
				+ WebdavStatus.getStatusText(HttpServletResponse.SC_OK));

		// Generating href element
		String href = getExternalContextPath(req);

		// Avoid a double slash between context path and path
		if (!href.endsWith("/") || !path.startsWith("/")) {
			href += path;
		} else {
			href += path.substring(1);
		}

		// Add the trailing slash if this is a directory
		if (fileInfo.collection) {
			// Collections always end in "/", so the trimmed root still gets an href that ends in a
			// slash.
			if (!href.endsWith("/")) {
				href += "/";
			}
		}

		// Process possible redirects
		href = rewriteUrl(href);

		generatedXML.writeProperty(null, "href", href);

		// The display name is the last path segment, e.g. "/Sites/a.txt" gives "a.txt"; a root
		// path of "" gives "".
		String resourceName = path;
		int lastSlash = path.lastIndexOf('/');
		if (lastSlash != -1)
			resourceName = resourceName.substring(lastSlash + 1);

		switch (type) {
		// Allprop writes a fixed set; length and content type appear only for files, and the
		// content type is left out when the servlet context knows no MIME type for the path.
		case FIND_ALL_PROP:

			generatedXML.writeElement(null, "propstat", XMLWriter.OPENING);
			generatedXML.writeElement(null, "prop", XMLWriter.OPENING);

			generatedXML.writeProperty(null, "creationdate", getISOCreationDate(fileInfo.creationDate));
			generatedXML.writeProperty(null, "getlastmodified", fileInfo.httpDate);
			generatedXML.writeProperty(null, "displayname", resourceName);
			if (!fileInfo.collection) {
				generatedXML.writeProperty(null, "getcontentlength", String.valueOf(fileInfo.length));
				String contentType = getServletContext().getMimeType(fileInfo.path);
				if (contentType != null) {
					generatedXML.writeProperty(null, "getcontenttype", contentType);
				}
				generatedXML.writeProperty(null, "getetag", getETag(fileInfo));
				generatedXML.writeElement(null, "resourcetype", XMLWriter.NO_CONTENT);
			} else {
				generatedXML.writeProperty(null, "getetag", getETag(fileInfo));
				generatedXML.writeElement(null, "resourcetype", XMLWriter.OPENING);
				generatedXML.writeElement(null, "collection", XMLWriter.NO_CONTENT);
				generatedXML.writeElement(null, "resourcetype", XMLWriter.CLOSING);
			}

			generatedXML.writeElement(null, "prop", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "status", XMLWriter.OPENING);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, "status", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "propstat", XMLWriter.CLOSING);

			break;

		// Propname writes only empty elements naming the properties, with three more for files
		// than for collections.
		case FIND_PROPERTY_NAMES:

			generatedXML.writeElement(null, "propstat", XMLWriter.OPENING);
			generatedXML.writeElement(null, "prop", XMLWriter.OPENING);

			generatedXML.writeElement(null, "creationdate", XMLWriter.NO_CONTENT);
			generatedXML.writeElement(null, "getlastmodified", XMLWriter.NO_CONTENT);
			generatedXML.writeElement(null, "displayname", XMLWriter.NO_CONTENT);
			if (!fileInfo.collection) {
				generatedXML.writeElement(null, "getcontentlanguage", XMLWriter.NO_CONTENT);
				generatedXML.writeElement(null, "getcontentlength", XMLWriter.NO_CONTENT);
				generatedXML.writeElement(null, "getcontenttype", XMLWriter.NO_CONTENT);
			}
			generatedXML.writeElement(null, "getetag", XMLWriter.NO_CONTENT);
			generatedXML.writeElement(null, "resourcetype", XMLWriter.NO_CONTENT);

			generatedXML.writeElement(null, "prop", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "status", XMLWriter.OPENING);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, "status", XMLWriter.CLOSING);

			generatedXML.writeElement(null, "propstat", XMLWriter.CLOSING);

			break;

		// properties must be non-null for this type. Names are answered in request order: a
		// collection reports getcontentlength as 0 and getcontenttype as not found, getmd5 on a
		// collection is left out of both propstats, and any unrecognised name goes to the
		// not-found list.
		case FIND_BY_PROPERTY:
			Vector<String> propertiesNotFound = new Vector<String>();

			// propstat found element
			generatedXML.writeElement(null, "propstat", XMLWriter.OPENING);
			generatedXML.writeElement(null, "prop", XMLWriter.OPENING);
			Iterator<String> props = properties.iterator();
			while (props.hasNext()) {
				String property = props.next();
				if (property.equals("creationdate")) {
					generatedXML.writeProperty(null, "creationdate", getISOCreationDate(fileInfo.creationDate));
				} else if (property.equals("displayname")) {
					generatedXML.writeProperty(null, "displayname", resourceName);
				} else if (property.equals("getcontentlength")) {
					if (!fileInfo.collection) {
						generatedXML.writeProperty(null, "getcontentlength", String.valueOf(fileInfo.length));
					} else {
						generatedXML.writeProperty(null, "getcontentlength", String.valueOf(0));
					}
				} else if (property.equals("getcontenttype")) {
					if (!fileInfo.collection) {
						generatedXML.writeProperty(null, "getcontenttype", getServletContext().getMimeType(fileInfo.path));
					} else {
						propertiesNotFound.addElement(property);
					}
				} else if (property.equals("getetag")) {
					generatedXML.writeProperty(null, "getetag", getETag(fileInfo));
				} else if (property.equals("getmd5")) {
					if (!fileInfo.collection) {
						generatedXML.writeProperty(null, "getmd5", getMD5(fileInfo));
					}
				} else if (property.equals("getlastmodified")) {
					generatedXML.writeProperty(null, "getlastmodified", fileInfo.httpDate);
				} else if (property.equals("resourcetype")) {
					if (fileInfo.collection) {
						generatedXML.writeElement(null, "resourcetype", XMLWriter.OPENING);
						generatedXML.writeElement(null, "collection", XMLWriter.NO_CONTENT);
						generatedXML.writeElement(null, "resourcetype", XMLWriter.CLOSING);
					} else {
						generatedXML.writeElement(null, "resourcetype", XMLWriter.NO_CONTENT);
					}
				} else
					propertiesNotFound.addElement(property);
			}

			generatedXML.writeElement(null, "prop", XMLWriter.CLOSING);
			generatedXML.writeElement(null, "status", XMLWriter.OPENING);
			generatedXML.writeText(status);
			generatedXML.writeElement(null, "status", XMLWriter.CLOSING);
			generatedXML.writeElement(null, "propstat", XMLWriter.CLOSING);

			// propstat notfound element
			if (reportUnknownProps) {
				Enumeration propertiesNotFoundList = propertiesNotFound.elements();

				if (propertiesNotFoundList.hasMoreElements()) {

					status = new String("HTTP/1.1 " + HttpServletResponse.SC_NOT_FOUND + " "
							+ WebdavStatus.getStatusText(HttpServletResponse.SC_NOT_FOUND));

					generatedXML.writeElement(null, "propstat", XMLWriter.OPENING);
					generatedXML.writeElement(null, "prop", XMLWriter.OPENING);

					while (propertiesNotFoundList.hasMoreElements()) {

						generatedXML.writeElement(null, (String) propertiesNotFoundList.nextElement(),
								XMLWriter.NO_CONTENT);

					}

					generatedXML.writeElement(null, "prop", XMLWriter.CLOSING);
					generatedXML.writeElement(null, "status", XMLWriter.OPENING);
					generatedXML.writeText(status);
					generatedXML.writeElement(null, "status", XMLWriter.CLOSING);
					generatedXML.writeElement(null, "propstat", XMLWriter.CLOSING);
				}
			}
			break;
		}
		generatedXML.writeElement(null, "response", XMLWriter.CLOSING);
	}

	/**
	 * Formats epoch milliseconds in GMT, e.g. 0 becomes "1970-01-01T00:00:00Z".
	 */
	private String getISOCreationDate(long creationDate) {
		return creationDateFormat.format(new Date(creationDate));
	}

	private String determineMethodsAllowed(HttpServletRequest req) throws IOException {

		FileInfo fileInfo = fileInfo(req);
		UserInfo userInfo = ((UserInfo) req.getAttribute(UserInfo.class.getName()));

		// For a missing resource only creation is offered, and read-only users get just OPTIONS.
		if (!fileInfo.exists) {

			if (userInfo.hasReadOnlyAccess()) {
				return "OPTIONS";
			} else {
				return "OPTIONS, MKCOL, PUT";
			}

		}

		StringBuilder methodsAllowed = new StringBuilder(100);
		// Modifying methods
		if (userInfo.hasReadOnlyAccess()) {
			methodsAllowed.append("OPTIONS, GET, HEAD, POST, TRACE");
		} else {
			methodsAllowed.append("OPTIONS, GET, HEAD, POST, DELETE, TRACE, PROPPATCH, COPY, MOVE");
		}
		if (listings) {
			methodsAllowed.append(", ").append(METHOD_PROPFIND);
		}
		if (!fileInfo.collection && !userInfo.hasReadOnlyAccess()) {
			methodsAllowed.append(", ").append(METHOD_PUT);
		}

		return methodsAllowed.toString();
	}

	/**
	 * Sends a final status in one of two forms, real HTTP status or encoded HTML body, chosen once
	 * per request by getResponseWriter; error asks for sendError rather than setStatus.
	 */
	private interface ResponseWriter {
		void send(int status, boolean error) throws IOException;
	}
}
