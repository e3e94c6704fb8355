package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.request.SearchEnginesList;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Parse, cache and represent original referrer str.
 * The parsing is done during the creation phase in the parse
 * factory method. The urlParams provides all the cached parsed
 * url parameters (url-decoded) giving the ability to look them up any number of times without
 * re-parsing the original string.
 */
public class Referrer {
   // representation for invalidated referrer
   private static Referrer INVALID = new Referrer("", null);

   // field sep for referrer.
   private static final char SEPARATOR = '&';
   /**
    * Keys and values are split on the first and only '=' piece; a parameter like "a=b=c" splits
    * into three pieces and ends up stored as key "a" with an empty value.
    */
   private static final char EQ = '=';
   private final String referrerString;
   private final URL url;
   private final Map<String, String> urlParams;

   /**
    * Constructor
    * 
    * @param referrerString
    *           the original referrer string
    * @param referrerURL
    *           the parsed referrer URL, null for an invalid referrer
    */
   private Referrer(String referrerString, URL referrerURL) {
      // Even the shared invalid instance needs a non-null string, so it is built with the empty
      // string and a null URL.
      NullArgumentException.assertArgs("Referrer", referrerString);
      this.referrerString = referrerString;
      this.url = referrerURL;
      // Filled only by parse right after construction; afterwards the map is read-only in
      // practice, because nothing else writes to it.
      this.urlParams = new HashMap<>();
   }

   /**
    * @return referrerURL - URL but null if referrer was invalid
    */
   public URL getReferrerURL() {
      return url;
   }

   public boolean isValidReferrer() {
      return (url != null);
   }

   public String getReferrerString() {
      return referrerString;
   }

   public String getReferrerHost() {
      return isValidReferrer() ? url.getHost() : null;
   }

   /**
    * Get the referrer keywords from the referrer
    * 
    * @return value of the first search query parameter of the referrer host found in the URL, or null
    */
   public String getReferrerKeywords() {
      // The search engine list is looked up on every call rather than cached, so each keyword
      // lookup goes through the naming manager.
      SearchEnginesList sel = (SearchEnginesList) NamingMgr.getInstance().lookupManager("SearchEnginesList");
      // Determine, if referrer host is a search engine
      List<String> params = sel.getQueryParameter(getReferrerHost());
      // If so ...
      if (params != null) {
         // The order of the configured parameter names decides which one wins when a URL carries
         // several of them.
         for (String param : params) {
            // ... check, if search query parameter is contained within URL
            if (urlParams.containsKey(param)) {
               return urlParams.get(param);
            }
         }
      }
      return null;
   }

   /**
    * Two referrers are equal only when the raw string, the parsed URL and every decoded parameter
    * match, so the same URL written differently gives unequal referrers.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj instanceof Referrer) {
         Referrer r = (Referrer) obj;
         EqualsBuilder eb = new EqualsBuilder();
         eb.append(referrerString, r.referrerString);
         eb.append(url, r.url);
         eb.append(urlParams, r.urlParams);
         return eb.isEquals();
      }
      return false;
   }

   @Override
   public int hashCode() {
      // Sums the three field hashes so that the result stays consistent with equals; the constants
      // only stand in for fields that are null.
      int hash = 0;

      hash += (referrerString == null) ? 12 : referrerString.hashCode();
      hash += (url == null) ? 23 : url.hashCode();
      hash += (urlParams == null) ? 34 : urlParams.hashCode();

      return hash;
   }

   /**
    * Factory method.
    *
    * @param referrerURL
    * @return referrer
    */
   public static Referrer parse(String referrerURL) {
      // Null input is rejected here, but a malformed URL is not an error: it yields the shared
      // INVALID instance.
      NullArgumentException.assertArgs("Referrer", referrerURL);
      URL url = null;
      try {
         url = new URL(referrerURL);
      } catch (MalformedURLException e) {
         // create invalid referrer
         return INVALID;
      }
      // create referrer including parsed referrer url.
      Referrer referrer = new Referrer(referrerURL, url);
      // split params.
      String[] params = StringUtils.split(url.getQuery(), SEPARATOR);
      // StringUtils.split returns null for a URL without a query string, so such referrers simply
      // end up with an empty parameter map.
      if (params != null && params.length > 0) {
         for (String param : params) {
            String[] kvPair = StringUtils.split(param, EQ);
            // StringUtils.split drops empty tokens, so "=x" splits into only "x" and stores key
            // "x" with an empty value.
            if (kvPair != null && kvPair.length != 0) {
               String key = kvPair[0];
               String value = "";
               // A key without '=' or with more than one '=' is stored with the empty string as
               // its value.
               if (kvPair.length == 2) {
                  try {
                     // Only values are URL-decoded; keys are stored exactly as they appear in the
                     // query.
                     value = URLDecoder.decode(kvPair[1], "UTF8");
                  } catch (UnsupportedEncodingException ex) {
                     continue; // skip parameter
                  } catch (IllegalArgumentException ex) {
                     // A malformed percent-escape throws IllegalArgumentException; the parameter
                     // is logged and dropped while the rest are still parsed.
                     Logger.log(LogScope.ERROR, "core", referrer, "core.Debug", "<RedirectUrlMgrImpl> getUrlByUri, (referrer url=" + referrerURL + ")" + ex.toString());
                     continue; // skip parameter
                  }
               }
               referrer.urlParams.put(key, value);
            }
         }
      }
      return referrer;
   }

}
