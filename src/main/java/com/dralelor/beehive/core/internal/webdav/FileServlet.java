package com.dralelor.beehive.core.internal.webdav;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.file.ZipUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.webdav.util.FastHttpDateFormat;
import com.dralelor.beehive.foundation.util.Base64;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.acl.objpermission.FunctionalPermissionDefinition;
import com.dralelor.component.foundation.acl.objpermission.PermissionRegistry;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * File layer below the WebDAV servlet. The path info of a request is
 * <code>/&lt;organization&gt;/&lt;root&gt;/&lt;path&gt;</code>: the organization the user signs in to
 * with Basic authentication, and a root segment naming one of the server's directories
 * (<code>Cartridges</code>, <code>Impex</code>, <code>realmdata</code>). Offers the access check,
 * the mapping of request paths to files ({@link FileInfo}), GET/HEAD with byte ranges, PUT (with a
 * Content-Range) and the ZIP/UNZIP methods.
 */
public abstract class FileServlet extends HttpServlet
{
    private static final long serialVersionUID = 3360547427137512431L;

    /** Root segment of the custom cartridges (code versions) directory */
    private static final String ROOT_CARTRIDGES = "Cartridges";

    /** Root segment of the organization's import/export directory */
    private static final String ROOT_IMPEX = "Impex";

    /** Root segment of the realm data directory; the system writes it, so it is served read-only */
    private static final String ROOT_REALMDATA = "realmdata";

    /** Functional permission a user needs on the organization to use WebDAV */
    private static final String PERMISSION_WEBDAV = "WebDAV_Manage_Customization";

    private static final String METHOD_ZIP = "ZIP";

    private static final String METHOD_UNZIP = "UNZIP";

    private static final int BUFFER_SIZE = 16384;

    /** Debug level of the servlet (init parameter "debug"), 0 is off */
    protected int debug = 0;

    /** Whether collections may be listed with PROPFIND (init parameter "listings", default true) */
    protected boolean listings = true;

    /** Whether the servlet refuses every modification (init parameter "readonly", default false) */
    protected boolean readOnly = false;

    /**
     * Reads the init parameters "debug", "listings" and "readonly".
     */
    @Override
    public void init() throws ServletException
    {
        super.init();
        // A malformed value is logged and debug stays 0.
        String value = getServletConfig().getInitParameter("debug");
        if (value != null)
        {
            try
            {
                debug = Integer.parseInt(value.trim());
            }
            catch (NumberFormatException ex)
            {
                Logger.log(LogScope.ERROR, "WebDAVServlet", this, "core.Exception", ex);
            }
        }
        value = getServletConfig().getInitParameter("listings");
        if (value != null)
        {
            // Boolean.parseBoolean gives false for anything but "true" in any case.
            listings = Boolean.parseBoolean(value.trim());
        }
        value = getServletConfig().getInitParameter("readonly");
        if (value != null)
        {
            readOnly = Boolean.parseBoolean(value.trim());
        }
    }

    /**
     * Authenticates the request (Basic authentication against the organization named by the first
     * path segment), checks the WebDAV permission of the user on that organization and the root
     * segment. On success the {@link UserInfo} is stored as request attribute under the name of its
     * class and returned; otherwise the error response is sent and null returned.
     *
     * @param req the request
     * @param resp the response
     * @return the signed in user, or null if access is refused
     * @throws IOException if sending the error fails
     */
    protected UserInfo checkAccess(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // The order is path shape, path escape, credentials, organization, authentication,
        // permission, root. A path leaving its root is refused with 403 before any credentials are
        // read.
        String[] segments = splitPathInfo(req);
        if (segments == null)
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: no organization and root in path");
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        if (normalize(segments[2]) == null)
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: path leaves its root: " + req.getPathInfo());
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        String login = null;
        String password = null;
        String authorization = req.getHeader("Authorization");
        if (authorization != null && authorization.startsWith("Basic"))
        {
            try
            {
                // Drops the five characters of "Basic". The decoded bytes are read as UTF-8, so
                // non-ASCII logins survive.
                String credentials = new String(Base64.decode(authorization.substring(5).trim().getBytes(StandardCharsets.ISO_8859_1)),
                                StandardCharsets.UTF_8);
                int pos = credentials.indexOf(':');
                // Both login and password must be non-empty, otherwise the request counts as
                // unauthenticated and gets 401. Only the first colon splits, so the password may
                // contain colons.
                if (pos > 0 && pos < credentials.length() - 1)
                {
                    login = credentials.substring(0, pos);
                    password = credentials.substring(pos + 1);
                }
            }
            catch (IllegalArgumentException ex)
            {
                // not Base64: treated as missing credentials
            }
        }
        if (login == null)
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: no or invalid authorization string");
            return refuse(req, resp);
        }

        NamingMgr registry = NamingMgr.getInstance();
        DomainMgr domainMgr = (DomainMgr) registry.lookupManager("DomainMgr");
        Domain orgDomain = domainMgr.getDomainByName(segments[0]);
        OrganizationMgr orgMgr = (OrganizationMgr) registry.lookupManager("OrganizationMgr");
        // An unknown organization gets 404, not 401, and is reported before any password is
        // checked.
        Organization org = orgDomain == null ? null : orgMgr.getOrganizationByOrganizationDomain(orgDomain);
        if (org == null)
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: unknown organization " + segments[0]);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

        UserMgr userMgr = (UserMgr) registry.lookupManager("UserMgr");
        if (AuthenticationStatus.SUCCESS != userMgr.authenticate(orgDomain, login, password))
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: user not authenticated: " + login);
            return refuse(req, resp);
        }
        User user = userMgr.getUserByLogin(login, orgDomain);
        PermissionRegistry permissions = (PermissionRegistry) registry.lookupManager("PermissionRegistry");
        FunctionalPermissionDefinition permission = permissions.getFunctionalPermissionDefinition(PERMISSION_WEBDAV);
        AccessControlMgr accessControlMgr = (AccessControlMgr) registry.lookupManager("AccessControlMgr");
        // If the permission is not registered, every user is refused with 401.
        if (permission == null
                        || !accessControlMgr.authorize(user, permission.getResourcePath(org), permission.getPermission()))
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: user doesn't have required permission: " + login);
            return refuse(req, resp);
        }

        File root = rootDirectory(segments[0], segments[1]);
        if (root == null)
        {
            Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.StdInfo1", "WebDAV: unknown root " + segments[1]);
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        // The user is signed in only after every check has passed, including a known root.
        userMgr.login(orgDomain, login);

        // Only the realmdata root grants read-only access; the other roots grant full access.
        UserInfo userInfo = new UserInfo(segments[0], login, ROOT_REALMDATA.equals(segments[1]));
        req.setAttribute(UserInfo.class.getName(), userInfo);
        return userInfo;
    }

    /**
     * Asks for Basic credentials.
     */
    private UserInfo refuse(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // splitPathInfo cannot return null here, because refuse is only called from checkAccess
        // after that check has passed.
        resp.setHeader("WWW-Authenticate", "Basic realm=\"WebDAV " + splitPathInfo(req)[0] + '"');
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return null;
    }

    /**
     * Splits the path info into organization, root segment and the rest (at least "/").
     *
     * @return the three parts, or null if organization or root are missing
     */
    private static String[] splitPathInfo(HttpServletRequest req)
    {
        // Example: "/Sites/Cartridges/v1/a.js" gives {"Sites", "Cartridges", "/v1/a.js"}, and
        // "/Sites/Cartridges" gives {"Sites", "Cartridges", "/"}.
        String pathInfo = req.getPathInfo();
        if (pathInfo == null || !pathInfo.startsWith("/"))
        {
            return null;
        }
        int orgEnd = pathInfo.indexOf('/', 1);
        // orgEnd of -1 means there is no second slash, and 1 means an empty organization. A slash
        // as the last character leaves the root empty. "/Sites", "//x" and "/Sites/" all give
        // null.
        if (orgEnd <= 1 || orgEnd == pathInfo.length() - 1)
        {
            return null;
        }
        int rootEnd = pathInfo.indexOf('/', orgEnd + 1);
        // The root may still be empty, as in "/Sites//x"; rootDirectory then finds no directory
        // for it.
        String root = rootEnd < 0 ? pathInfo.substring(orgEnd + 1) : pathInfo.substring(orgEnd + 1, rootEnd);
        String rest = rootEnd < 0 ? "/" : pathInfo.substring(rootEnd);
        return new String[] { pathInfo.substring(1, orgEnd), root, rest };
    }

    /**
     * The directory a root segment names.
     *
     * @param orgName the organization of the request
     * @param root the root segment
     * @return the directory, or null for an unknown root
     */
    private static File rootDirectory(String orgName, String root)
    {
        if (ROOT_CARTRIDGES.equals(root))
        {
            return FileUtils.getCustomCartridgesDirectory();
        }
        if (ROOT_IMPEX.equals(root))
        {
            String impex = FileUtils.getUnitImpexDirectory(orgName);
            return impex == null ? null : new File(impex);
        }
        if (ROOT_REALMDATA.equals(root))
        {
            return FileUtils.getRealmDataDataDirectory();
        }
        return null;
    }

    /**
     * Dispatches ZIP and UNZIP; every other method goes to the standard HTTP dispatch.
     *
     * @param req the request
     * @param resp the response
     */
    protected void serviceWithoutAccessCheck(HttpServletRequest req, HttpServletResponse resp)
                    throws ServletException, IOException
    {
        String method = req.getMethod();
        // HttpServlet.service does not know these methods and would answer 501, so they are routed
        // here first. This method does no access check of its own.
        if (METHOD_ZIP.equals(method))
        {
            doZip(req, resp);
        }
        else if (METHOD_UNZIP.equals(method))
        {
            doUnzip(req, resp);
        }
        else
        {
            super.service(req, resp);
        }
    }

    /**
     * The path of the request below its root segment, normalized, e.g. "/version1/app.js" for
     * ".../webdav/Sites/Cartridges/version1/app.js"; "/" for the root itself.
     *
     * @param req the request
     * @return the relative path
     */
    protected String getRelativePath(HttpServletRequest req)
    {
        String[] segments = splitPathInfo(req);
        if (segments == null)
        {
            return "/";
        }
        String path = normalize(segments[2]);
        return path == null ? "/" : path;
    }

    /**
     * The public URL path of the request's root, e.g. "/on/dralelor.servlet/webdav/Sites/Cartridges".
     * Behind the web server the script name comes from the x-is-script_name header.
     *
     * @param req the request
     * @return the path without trailing slash
     */
    protected String getExternalContextPath(HttpServletRequest req)
    {
        // Set by the web server in front; otherwise the servlet's own context and servlet path are
        // used.
        String base = req.getHeader("x-is-script_name");
        if (base == null)
        {
            base = req.getContextPath() + req.getServletPath();
        }
        String[] segments = splitPathInfo(req);
        if (segments == null)
        {
            return base;
        }
        return base + "/" + segments[0] + "/" + segments[1];
    }

    /**
     * Normalizes a relative path: backslashes become slashes, "//" and "/./" collapse and "/../"
     * removes the segment before it.
     *
     * @param path the path
     * @return the normalized path starting with "/", or null if it would leave its root
     */
    protected String normalize(String path)
    {
        // Returns null when a ".." would climb above the root; checkAccess answers that with 403,
        // and fileInfo throws an IOException. Example: "a/./b/../c/" gives "/a/c/", "/x/../.."
        // gives null, and "" or "//" give "/".
        if (path == null)
        {
            return null;
        }
        String normalized = path.replace('\\', '/');
        if (!normalized.startsWith("/"))
        {
            normalized = "/" + normalized;
        }
        StringBuilder result = new StringBuilder(normalized.length());
        String[] parts = normalized.split("/");
        // Depth can never exceed the number of parts, so ends cannot overflow.
        int[] ends = new int[parts.length];
        int depth = 0;
        for (String part : parts)
        {
            if (part.isEmpty() || part.equals("."))
            {
                continue;
            }
            if (part.equals(".."))
            {
                if (depth == 0)
                {
                    return null;
                }
                depth--;
                // Cuts the builder back to where the previous kept segment ended. ends[d] is the
                // builder length just after the segment at depth d was appended.
                result.setLength(depth == 0 ? 0 : ends[depth - 1]);
                continue;
            }
            result.append('/').append(part);
            ends[depth++] = result.length();
        }
        // An empty result is the root itself. A trailing slash of the input is kept, so a path
        // written as a collection stays one, e.g. "/v1/".
        if (result.length() == 0 || (normalized.endsWith("/") && normalized.length() > 1))
        {
            result.append('/');
        }
        return result.toString();
    }

    /**
     * URL-encodes a path, keeping the slashes and the unreserved characters (RFC 3986).
     *
     * @param path the path
     * @return the encoded path
     */
    protected String rewriteUrl(String path)
    {
        return org.apache.catalina.util.URLEncoder.DEFAULT.encode(path, StandardCharsets.UTF_8);
    }

    /**
     * The file of the request path.
     *
     * @param req the request
     * @return its file info
     * @throws IOException if the request has no root
     */
    protected FileInfo fileInfo(HttpServletRequest req) throws IOException
    {
        return fileInfo(req, getRelativePath(req));
    }

    /**
     * The file of a path below the request's root.
     *
     * @param req the request
     * @param path the path relative to the root
     * @return its file info
     * @throws IOException if the request has no root or the path leaves it
     */
    protected FileInfo fileInfo(HttpServletRequest req, String path) throws IOException
    {
        String[] segments = splitPathInfo(req);
        // The root is looked up again from the path info, so the path argument cannot choose a
        // different root.
        File root = segments == null ? null : rootDirectory(segments[0], segments[1]);
        if (root == null)
        {
            throw new IOException("No WebDAV root directory for " + req.getPathInfo());
        }
        // Normalized again, so a caller-supplied path such as a copy destination cannot leave the
        // root either.
        String normalized = normalize(path);
        if (normalized == null)
        {
            throw new IOException("Path leaves its root: " + path);
        }
        return new FileInfo(root, normalized);
    }

    /**
     * Logs the method and path of a request at debug level.
     *
     * @param req the request
     */
    protected void logMethod(HttpServletRequest req)
    {
        Logger.logDebug("WebDAVServlet", this, "[" + req.getMethod() + "] " + req.getPathInfo());
    }

    /**
     * Writes a modifying request to the security log.
     *
     * @param req the request
     * @param userInfo the signed in user
     * @param method the WebDAV method
     * @param detail what is changed, e.g. source and destination of a copy
     */
    protected void logSecurity(HttpServletRequest req, UserInfo userInfo, String method, String detail)
    {
        Logger.log(LogScope.SECURITY, "WebDAVServlet", this, "core.StdInfo1", "WebDAV " + method + " by user '"
                        + userInfo.getUser() + "' (" + userInfo.getDomain() + ") from " + req.getRemoteAddr() + ": "
                        + req.getPathInfo() + " " + detail);
    }

    /**
     * The entity tag of a file: weak, from its length and last modification.
     *
     * @param fileInfo the file
     * @return the entity tag
     */
    protected String getETag(FileInfo fileInfo)
    {
        // Length and last modification do not prove identical bytes, hence the weak tag. Example:
        // 1024 bytes modified at 5000 ms gives W/"1024-5000".
        return "W/\"" + fileInfo.length + "-" + fileInfo.lastModified + "\"";
    }

    /**
     * The MD5 digest of a file's content as hex string.
     *
     * @param fileInfo the file
     * @return the digest
     * @throws IOException if the file cannot be read
     */
    protected String getMD5(FileInfo fileInfo) throws IOException
    {
        // Reads the whole file on every call.
        try (InputStream in = new FileInputStream(fileInfo.file))
        {
            return DigestUtils.md5Hex(in);
        }
    }

    /**
     * Evaluates If-Match, If-Unmodified-Since, If-None-Match and If-Modified-Since (RFC 7232) and
     * sends 412 or 304 if a condition fails.
     *
     * @return true if the request is to be processed
     */
    protected boolean checkIfHeaders(HttpServletRequest request, HttpServletResponse response, FileInfo fileInfo)
                    throws IOException
    {
        // The conditions are evaluated in RFC 7232 order. If-Unmodified-Since counts only without
        // If-Match, and If-Modified-Since only without If-None-Match.
        String eTag = getETag(fileInfo);
        String ifMatch = request.getHeader("If-Match");
        if (ifMatch != null && !"*".equals(ifMatch.trim()) && !matchesETag(ifMatch, eTag))
        {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
            return false;
        }
        long ifUnmodifiedSince = dateHeader(request, "If-Unmodified-Since");
        // HTTP dates have whole seconds, so both sides are truncated to seconds. With lastModified
        // 5999 ms and a header of 5000 ms, both become 5, and the file counts as unmodified.
        if (ifMatch == null && ifUnmodifiedSince != -1 && fileInfo.lastModified / 1000 > ifUnmodifiedSince / 1000)
        {
            response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
            return false;
        }
        String ifNoneMatch = request.getHeader("If-None-Match");
        if (ifNoneMatch != null)
        {
            // A match is 304 only for GET and HEAD; any other method gets 412. The status is set
            // without sendError, so a 304 carries no body.
            if ("*".equals(ifNoneMatch.trim()) || matchesETag(ifNoneMatch, eTag))
            {
                String method = request.getMethod();
                if ("GET".equals(method) || "HEAD".equals(method))
                {
                    response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    response.setHeader("ETag", eTag);
                }
                else
                {
                    response.sendError(HttpServletResponse.SC_PRECONDITION_FAILED);
                }
                return false;
            }
            // An If-None-Match that does not match decides alone; If-Modified-Since is not looked
            // at.
            return true;
        }
        long ifModifiedSince = dateHeader(request, "If-Modified-Since");
        if (ifModifiedSince != -1 && fileInfo.lastModified / 1000 <= ifModifiedSince / 1000)
        {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            response.setHeader("ETag", eTag);
            return false;
        }
        return true;
    }

    /**
     * Whether a comma separated list of entity tags holds the tag (weak comparison).
     */
    private static boolean matchesETag(String header, String eTag)
    {
        // Weak comparison: "W/" is removed from both sides. "*" is not handled here; callers test
        // for it before calling.
        String opaque = eTag.startsWith("W/") ? eTag.substring(2) : eTag;
        for (String candidate : header.split(","))
        {
            String tag = candidate.trim();
            if (tag.startsWith("W/"))
            {
                tag = tag.substring(2);
            }
            if (tag.equals(opaque))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A date header, -1 if absent or malformed.
     */
    private static long dateHeader(HttpServletRequest request, String name)
    {
        try
        {
            // getDateHeader returns -1 when the header is absent and throws when it cannot be
            // parsed. A malformed date is therefore treated like a missing one.
            return request.getDateHeader(name);
        }
        catch (IllegalArgumentException ex)
        {
            return -1;
        }
    }

    /**
     * Serves a file, or with a Range header "bytes=first-last" (also "first-" and "-suffix") a
     * part of it with 206. With the parameter download=true the file is sent as attachment.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        FileInfo fileInfo = fileInfo(request);
        if (!fileInfo.exists)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, getRelativePath(request));
            return;
        }
        if (fileInfo.collection)
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        if (!checkIfHeaders(request, response, fileInfo))
        {
            return;
        }

        // The name is lower-cased so that extension lookup does not depend on case.
        String contentType = getServletContext().getMimeType(fileInfo.file.getName().toLowerCase());
        response.setContentType(contentType == null ? "application/octet-stream" : contentType);
        response.setHeader("ETag", getETag(fileInfo));
        response.setHeader("Last-Modified", fileInfo.httpDate);
        response.setHeader("Accept-Ranges", "bytes");
        if ("true".equals(request.getParameter("download")))
        {
            // Quotes are removed so the name cannot end the quoted filename value early.
            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileInfo.file.getName().replace("\"", "") + '"');
        }

        long start = 0;
        long end = fileInfo.length - 1;
        String rangeHeader = request.getHeader("Range");
        // An empty file ignores Range. end is then -1, count is 0 and the body is empty.
        if (rangeHeader != null && fileInfo.length > 0)
        {
            // An empty array keeps the whole file with status 200; null gives 416 with the file
            // length.
            long[] range = parseByteRange(rangeHeader.trim(), fileInfo.length);
            if (range == null)
            {
                response.setHeader("Content-Range", "bytes */" + fileInfo.length);
                response.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                return;
            }
            // Example: "bytes=500-" on 1000 bytes gives 500-999, 500 bytes and "bytes
            // 500-999/1000".
            if (range.length == 2)
            {
                start = range[0];
                end = range[1];
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                response.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileInfo.length);
            }
        }
        long count = end - start + 1;
        response.setContentLengthLong(count);

        try (RandomAccessFile in = new RandomAccessFile(fileInfo.file, "r"))
        {
            in.seek(start);
            OutputStream out = response.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (count > 0)
            {
                // The cast is exact, because the minimum never exceeds BUFFER_SIZE.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                // Stops early if the file became shorter after its FileInfo was taken.
                if (read < 0)
                {
                    break;
                }
                out.write(buffer, 0, read);
                count -= read;
            }
            out.flush();
        }
    }

    /**
     * Parses a Range header value of one byte range.
     *
     * @return {first, last}; an empty array if the header is to be ignored (not bytes, or several
     *         ranges); null if the range cannot be satisfied
     */
    private static long[] parseByteRange(String header, long fileLength)
    {
        // Several ranges, or a unit other than bytes, are ignored and the full content is served.
        if (!header.startsWith("bytes=") || header.indexOf(',') >= 0)
        {
            return new long[0];
        }
        String spec = header.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0)
        {
            return null;
        }
        try
        {
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            long start;
            long end;
            if (first.isEmpty())
            {
                long suffix = Long.parseLong(last);
                if (suffix <= 0)
                {
                    return null;
                }
                // A suffix longer than the file starts at 0. "-100" on 1000 bytes gives 900-999.
                start = Math.max(0, fileLength - suffix);
                end = fileLength - 1;
            }
            else
            {
                start = Long.parseLong(first);
                // A last byte past the end is clamped. "0-5000" on 1000 bytes gives 0-999.
                end = last.isEmpty() ? fileLength - 1 : Math.min(Long.parseLong(last), fileLength - 1);
            }
            // A start at or beyond the length cannot be satisfied, e.g. "1000-" on 1000 bytes.
            if (start < 0 || start >= fileLength || end < start)
            {
                return null;
            }
            return new long[] { start, end };
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    /**
     * Stores the request body as the file; with a Content-Range only that part is written. Answers
     * 201 for a new file, 204 for a replaced one, 409 if the parent is missing.
     */
    @Override
    protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        FileInfo fileInfo = fileInfo(req);
        if (fileInfo.collection)
        {
            resp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        if (!fileInfo.file.getParentFile().isDirectory())
        {
            resp.sendError(HttpServletResponse.SC_CONFLICT, WebdavStatus.getStatusText(HttpServletResponse.SC_CONFLICT));
            return;
        }
        // Taken before the "rw" open below, which creates the file and would make every PUT look
        // like a replacement.
        boolean exists = fileInfo.exists;
        // Parsed before the file is opened. A malformed header therefore ends the request with 400
        // before the file is created or truncated.
        Range range = parseContentRange(req, resp);
        try (RandomAccessFile out = new RandomAccessFile(fileInfo.file, "rw"); InputStream in = req.getInputStream())
        {
            if (range != null)
            {
                // The file is sized to the full entity length, and the body is then written from
                // the first byte of the range.
                out.setLength(range.length);
                out.seek(range.start);
            }
            else
            {
                // Opening with "rw" does not truncate. Without this, a shorter body would leave
                // the old tail behind.
                out.setLength(0L);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
        }
        resp.setStatus(exists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
    }

    /**
     * Parses the Content-Range header "bytes first-last/length" of a request.
     *
     * @return the range, or null if the request has none
     * @throws IOException after sending 400 if the header is malformed
     */
    protected Range parseContentRange(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String header = request.getHeader("Content-Range");
        if (header == null)
        {
            return null;
        }
        String value = header.trim();
        // The "bytes" unit is optional. "bytes 0-499/1000" gives Range(0, 499, 1000).
        if (value.startsWith("bytes"))
        {
            value = value.substring(5).trim();
        }
        int dash = value.indexOf('-');
        int slash = value.indexOf('/');
        try
        {
            if (dash > 0 && slash > dash)
            {
                Range range = new Range(Long.parseLong(value.substring(0, dash).trim()),
                                Long.parseLong(value.substring(dash + 1, slash).trim()),
                                Long.parseLong(value.substring(slash + 1).trim()));
                if (range.validate())
                {
                    return range;
                }
            }
        }
        catch (NumberFormatException ex)
        {
            // reported below
        }
        // The 400 is already sent, so the caller must not write another response; the exception
        // stops it.
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        throw new IOException("Invalid Content-Range: " + header);
    }

    /**
     * ZIP method: packs the file or directory of the request path into "&lt;path&gt;.zip" beside it;
     * 201 on success.
     */
    protected void doZip(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        logMethod(req);
        FileInfo fileInfo = fileInfo(req);
        // The root is refused with 403, because its archive would be placed beside the root,
        // outside it.
        if (!fileInfo.exists || "/".equals(fileInfo.path))
        {
            resp.sendError(fileInfo.exists ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The archive goes beside the source: "/v1" gives "/v1.zip" in the same directory.
        ZipUtils.zip(new File(fileInfo.file.getParentFile(), fileInfo.file.getName() + ".zip"), fileInfo.file);
        resp.setStatus(HttpServletResponse.SC_CREATED);
    }

    /**
     * UNZIP method: extracts the archive of the request path into its directory; 204 on success.
     */
    protected void doUnzip(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        logMethod(req);
        FileInfo fileInfo = fileInfo(req);
        if (!fileInfo.exists || fileInfo.collection)
        {
            // A directory is not an archive and gets 405.
            resp.sendError(fileInfo.exists ? HttpServletResponse.SC_METHOD_NOT_ALLOWED : HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Entries are extracted into the archive's own directory, not into a new directory named
        // after it.
        ZipUtils.unzip(fileInfo.file, fileInfo.file.getParentFile());
        resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
    }

    /**
     * The signed in user of a WebDAV request.
     */
    public static class UserInfo
    {
        private final String domain;

        private final String user;

        private final boolean readOnlyAccess;

        /**
         * @param domain name of the organization signed in to
         * @param user login of the user
         * @param readOnlyAccess whether the user may only read
         */
        public UserInfo(String domain, String user, boolean readOnlyAccess)
        {
            this.domain = domain;
            this.user = user;
            this.readOnlyAccess = readOnlyAccess;
        }

        /**
         * @return name of the organization signed in to
         */
        public String getDomain()
        {
            return domain;
        }

        /**
         * @return login of the user
         */
        public String getUser()
        {
            return user;
        }

        /**
         * @return whether the user may only read, true below the realm data root
         */
        public boolean hasReadOnlyAccess()
        {
            return readOnlyAccess;
        }
    }

    /**
     * A byte range "first-last/length" of a Content-Range header.
     */
    public static class Range
    {
        /** First byte, inclusive */
        public final long start;

        /** Last byte, inclusive */
        public final long end;

        /** Length of the complete entity */
        public final long length;

        /**
         * @param start first byte
         * @param end last byte
         * @param length length of the complete entity
         */
        public Range(long start, long end, long length)
        {
            this.start = start;
            this.end = end;
            this.length = length;
        }

        /**
         * @return whether the range lies within the entity
         */
        public boolean validate()
        {
            // Bounds are inclusive. 0-499/1000 covers 500 bytes, while 0-1000/1000 fails because
            // end must be below length.
            return start >= 0 && end >= start && end < length;
        }
    }

    /**
     * A file or directory below a WebDAV root, as seen when it was created.
     */
    public static class FileInfo
    {
        /** The file */
        public final File file;

        /** Path below the root, starting with "/" */
        public final String path;

        /** Absolute path of the root directory the path is below */
        public final String parentDir;

        /** Whether the file exists */
        public final boolean exists;

        /** Whether it is a directory */
        public final boolean collection;

        /** Length in bytes, 0 for directories */
        public final long length;

        /** Last modification in milliseconds */
        public final long lastModified;

        /** Creation time in milliseconds */
        public final long creationDate;

        /** Last modification as HTTP date */
        public final String httpDate;

        /**
         * @param root the root directory
         * @param path the normalized path below it
         */
        public FileInfo(File root, String path)
        {
            this.path = path;
            this.parentDir = root.getAbsolutePath();
            // "/" maps to the root itself. Otherwise the leading slash is dropped so the path
            // resolves below the root.
            this.file = "/".equals(path) ? root : new File(root, path.substring(1));
            this.exists = file.exists();
            this.collection = file.isDirectory();
            // For a missing file, File.length and lastModified give 0, so exists false comes with
            // length 0 and lastModified 0.
            this.length = collection ? 0 : file.length();
            this.lastModified = file.lastModified();
            // Falls back to the last modification when the file is missing or its attributes
            // cannot be read.
            long created = lastModified;
            if (exists)
            {
                try
                {
                    created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
                }
                catch (IOException ex)
                {
                    // keep the last modification
                }
            }
            this.creationDate = created;
            this.httpDate = FastHttpDateFormat.formatDate(lastModified, null);
        }

        /**
         * @return the names of the directory's entries, sorted; empty for a file
         */
        public String[] list()
        {
            // File.list returns null for a non-directory or on an I/O error. Both become an empty
            // array, and entries are sorted for a stable order.
            String[] names = file.list();
            if (names == null)
            {
                return new String[0];
            }
            Arrays.sort(names);
            return names;
        }

        /**
         * @param name name of an entry of this directory
         * @return the entry's file info
         */
        public FileInfo childInfo(String name)
        {
            // The child is built from the root and a combined path, so it stays below the same
            // root. Example: "/" and "a.js" give "/a.js", "/v1/" and "a.js" give "/v1/a.js".
            String childPath = path.endsWith("/") ? path + name : path + "/" + name;
            return new FileInfo(new File(parentDir), childPath);
        }

        /**
         * @return whether the directory was created
         */
        public boolean mkdir()
        {
            return file.mkdir();
        }

        /**
         * @return whether the directory exists afterwards
         */
        public boolean mkdirs()
        {
            // Counts an already existing directory as success.
            return file.mkdirs() || file.isDirectory();
        }

        /**
         * @return whether the file or (empty) directory was deleted
         */
        public boolean delete()
        {
            return file.delete();
        }

        /**
         * Creates the file empty.
         *
         * @throws IOException if it cannot be created
         */
        public void createFile() throws IOException
        {
            // Counts an already existing regular file as success; an existing directory fails.
            if (!file.createNewFile() && !file.isFile())
            {
                throw new IOException("Cannot create " + file);
            }
        }

        /**
         * Copies the content of a file to this one.
         *
         * @param source the file to copy
         * @return whether the copy succeeded
         */
        public boolean copyFrom(FileInfo source)
        {
            try
            {
                // An existing target is replaced. Failures are logged at debug level and reported
                // as false.
                Files.copy(source.file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return true;
            }
            catch (IOException ex)
            {
                Logger.log(LogScope.DEBUG, "WebDAVServlet", this, "core.Exception", ex);
                return false;
            }
        }

        /**
         * Moves this file or directory to another path.
         *
         * @param destination the new place
         * @return whether the move succeeded
         */
        public boolean renameTo(FileInfo destination)
        {
            // File.renameTo may fail, for example across file systems; the result must be checked.
            return file.renameTo(destination.file);
        }

        /**
         * Sets the last modification to now, as for a newly written resource.
         *
         * @return whether it was set
         */
        public boolean resetLastModified()
        {
            return file.setLastModified(System.currentTimeMillis());
        }
    }
}
