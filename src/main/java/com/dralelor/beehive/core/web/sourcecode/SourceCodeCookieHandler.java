package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.internal.request.CookieDomain;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.util.CookieGenerator;
import org.springframework.web.util.WebUtils;

/**
 * This class handles read, write and delete of cookies that handle source codes.
 */
public class SourceCodeCookieHandler extends CookieGenerator {

  // unique cookie names for individual domains 
  public static final String COOKIE_NAME_PREFIX = "dwsourcecode_";
  /**
   * Equals 86400. Day values above about 24855 overflow int in daysToSeconds.
   */
  private static final int SECONDS_PER_DAY = 60 * 60 * 24;
  private static final char DELIMITER = '|';

  public SourceCodeCookieHandler(Domain domain) {
    this(domain, null, null);    
  }

  /**
   * Constructor that initializes cookie name, lifetime and domain.
   * <ul>
   * <li> The cookie name uses the domain ID as a part of its name. This allows to store
   * campaign code cookies from multiple domains (i.e. multiple sites on the same host)
   * into the same browser at the same time.
   * <li> The cookie lifetime is either taken from campaign-specific value if class parameter
   * "group" is set, or the global default value specified in "preferences" (which can be null).
   * <li> The cookie domain is set to the domain name, if one is available.
   * </ul>
   *  
   * @param domain
   * @param preferences
   * @param group
   */
  public SourceCodeCookieHandler(Domain domain, SourceCodePreferences preferences, SourceCodeGroup group) {
    // The group's lifetime wins when it is set, then the preferences value. With neither, the
    // lifetime stays 0, which handleCookiePersistence treats as a cookie removal.
    int cookieMaxAgeInDaysValue = 0;
    if (group != null && group.getCookieMaxAgeInDays() != null) {
      cookieMaxAgeInDaysValue = group.getCookieMaxAgeInDays();
    }
    else if (preferences != null) {
      cookieMaxAgeInDaysValue = preferences.getCookieMaxAgeInDays();
    }
    setCookieMaxAge(daysToSeconds(cookieMaxAgeInDaysValue));
    // The name is built from the domain UUID, so each site on a shared host keeps its own cookie.
    setCookieName(composeCookieName(domain.getUUID()));

    CookieDomain cookieDomain = new CookieDomain();
    if(cookieDomain.isDomainNameAvailable()) {
      setCookieDomain(cookieDomain.getDomainName());
    }
  }

  /**
   * Returns cookie lifetime in days.
   * @return int
   */
  public int getCookieMaxAgeInDays() {
    // Integer division drops partial days, so 90000 seconds reads back as 1 day.
    return secondsToDays(getCookieMaxAge());
  }

  public SourceCodeKeys getSourceCodeKeys(HttpServletRequest request) {
    Cookie cookie = WebUtils.getCookie(request, getCookieName());
    if (cookie == null) {
      return null;
    }
    return parseSourceCodeKeyString(cookie.getValue());
  }

  public void addCookie(HttpServletResponse response, SourceCodeKeys keyInfo) {
    addCookie(response, composeSourceCodeKeyString(keyInfo));
  }

  /**
   * Returns SourceCodeKeys object parsed from the input string.
   * This is a "public static" method so that it can be unit-tested.
   * @param value
   * @return SourceCodeKeys
   */
  public static SourceCodeKeys parseSourceCodeKeyString(String value) {
    // StringUtils.split drops empty tokens, so "code|" gives one element and is rejected. A null
    // value gives null, which would throw NullPointerException at values.length.
    String[] values = StringUtils.split(value, DELIMITER);
    // Only the exact "code|groupId" form is accepted. Any other element count, including older
    // single-value cookies, yields null.
    if (values.length == 2) {
      return new SourceCodeKeys(values[0], values[1]);
    }
    else {
      // Drop the legacy cookie value
      return null;
    }
  }

  /**
   * Composes cookie string from the input SourceCodeKeys object
   * @param keyInfo
   * @return String
   */
  public static String composeSourceCodeKeyString(SourceCodeKeys keyInfo) {
    // A code that contains '|' would produce a cookie that does not parse back. A null group ID is
    // joined as empty and then rejected on read.
    return StringUtils.join(new Object[] {keyInfo.getCode(), keyInfo.getGroupId()}, DELIMITER);
  }

  /**
   * Composes cookie name from the input domain ID
   * @param domainID
   * @return String
   */
  public static String composeCookieName(String domainID) {
    return COOKIE_NAME_PREFIX + domainID;
  }

  /**
   * Converts seconds to days.
   * @param seconds
   * @return int
   */
  public static int secondsToDays(int seconds) {
    return (seconds / SECONDS_PER_DAY);
  }

  /**
   * Converts days to seconds.
   * @param days
   * @return int
   */
  public static int daysToSeconds(int days) {
    return (days * SECONDS_PER_DAY);
  }

}
