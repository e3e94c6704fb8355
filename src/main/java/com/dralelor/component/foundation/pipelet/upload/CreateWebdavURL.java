package com.dralelor.component.foundation.pipelet.upload;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.internal.crypt.SecureAccessTokenizer;
import com.dralelor.beehive.core.internal.url.URLServletAction;
import com.dralelor.beehive.foundation.util.URL;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.component.foundation.capi.upload.MVCFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This <code>Pipelet</code> creates a URL that can be used to download a file
 * via WebDAV.
 * 
 * @group IMP Upload
 * 
 * @pipelet-input DOMAINNAME name of the domain the file belongs to
 * @pipelet-input FILE <tt>MVCFile</tt> instance to return URL for
 * 
 * @pipelet-output WEBDAVURL WebDAV URL that can be used for downloading the
 *                 FILE
 * 
 */
public class CreateWebdavURL extends Pipelet {

   private static final String WEBDAV_SERVLET = "webdav";

   /**
    * Only the unit directories listed in this map can be turned into a WebDAV URL; any other one
    * makes the URL creation throw.
    */
   private static final Map<String, String> UNIT_DIRECTORY_MAP = createUnitDirectoryMap();

   /** IO identifier for the file. */
   public static final String DN_FILE = "File";

   /** IO identifier for the domain name. */
   public static final String DN_DOMAIN_NAME = "DomainName";

   /** IO identifier for the resulting URL */
   public static final String DN_WEBDAV_URL = "WebdavURL";

   /**
    * Create a URL to a file for downloading via WebDAV.
    * 
    * @param dict
    *           pipeline dictionary
    * @return next state
    * @throws PipeletExecutionException
    */
   @Override
   public int execute(final PipelineDictionary dict) throws PipeletExecutionException {
      final String domainName = (String) dict.get(DN_DOMAIN_NAME);
      if (domainName == null) {
         throw new PipeletExecutionException("Input parameter '" + DN_DOMAIN_NAME + "' not available in pipeline dictionary.");
      }
      final MVCFile file = (MVCFile) dict.get(DN_FILE);
      if (file == null) {
         throw new PipeletExecutionException("Input parameter '" + DN_FILE
             + "' not available in pipeline dictionary.");
      }
      // The file supplies its unit directory, directory path and full name; the domain comes
      // separately from the dictionary.
      final String url = createURLForFileComponents(domainName, file.getUnitDirectory(), file.getDirectoryPath(),
              file.getFullName());
      dict.put(DN_WEBDAV_URL, url);
      return PIPELET_NEXT;
   }

   /**
    * Creates a URL to a file for download via the webdav servlet.
    */
   private String createURLForFileComponents(final String domainName, final String unitDirectory,
           String directoryPath, final String fileName)
            throws PipeletExecutionException {
       
      // Create the base URL for the WebDAV servlet
      final URLServletAction action = new URLServletAction(WEBDAV_SERVLET);
      final RequestMgr requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");

      // The base URL is built from the current request, so this only works while a request is
      // available through RequestMgr.
      final URL url = URLUtils.url(requestMgr.getRequest(), action, null);
      String urlString = url.toString();

      // translate the upload unit directory into the appropriate repository directory
      final String unitDirectoryName = UNIT_DIRECTORY_MAP.get(unitDirectory);
      // Throws instead of returning an error so that a URL with an unknown repository folder is
      // never produced.
      if (unitDirectoryName == null) {
         throw new PipeletExecutionException("Unknown unit directory for file: " + unitDirectory);
      }
      
      // append the repository domain, unit directory and file path to the base URL
      try {
         // encode the file name using ISO-8859-1 encoding
         String encodedFileName = URLEncoder.encode(fileName, "ISO-8859-1");
         // spaces are encoded as '%20' instead of '+'
         encodedFileName = encodedFileName.replaceAll("\\+", "%20"); 
         
         // remove leading/trailing separators in path (always using / in URLs, never \)
         directoryPath = directoryPath.replace("\\", "/");
         if (directoryPath.startsWith("/")) {
            directoryPath = directoryPath.substring(1, directoryPath.length());
         }
         // Only one leading and one trailing slash are removed; an empty path still leaves a
         // double slash, as in "dom/realmdata//a.txt".
         if (directoryPath.endsWith("/")) {
            directoryPath = directoryPath.substring(0, directoryPath.length() - 1);
         }
         // If encoding fails this append is skipped and the URL carries only the base, token and
         // download flag.
         urlString += domainName + "/" + unitDirectoryName + "/" + directoryPath + "/" + encodedFileName;
      } catch (final UnsupportedEncodingException ex) {
         Logger.log(LogScope.WARN, "core", this, "Unable to URL encode WebDAV file name: "
                   + fileName, ex);
      }

      // append the T parameter with a token created from the session information
      SecureAccessTokenizer tokenizer = new SecureAccessTokenizer("MD5");
      // The token comes from the current session, so the link is tied to that session.
      final String token = tokenizer.createTokenFromSessionInformation();
      urlString += "?T=" + token + "&download=true";
      
      return urlString;
   }

   /* create map for translating between upload unit directory and repository folder */
   private static Map<String, String> createUnitDirectoryMap() {
      final HashMap<String, String> map = new HashMap<String, String>();
      map.put("ImpexSource", "Impex/src");
      map.put("realmData", "realmdata");
      return map;
   }
}
