package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.redirect.SourceCodeRedirectInfo;

/**
 * Value object holding source code preferences. 
 */
public class SourceCodePreferences {

  private String urlParameterName;
  /**
   * 0 means no cookie persistence. The request handler removes the cookie whenever this lifetime
   * resolves to 0.
   */
  private int cookieMaxAgeInDays;
  private String redirectUrl;
  private SourceCodeRedirectInfo defaultActiveRedirectInfo;
  private SourceCodeRedirectInfo defaultInactiveRedirectInfo;

  /**
  * Returns name of the URL request parameter containing the campaign code. 
  */
  public String getUrlParameterName() {
    return urlParameterName;
  }

  public void setUrlParameterName(String urlParameterName) {
    this.urlParameterName = urlParameterName;
  }

  /**
  * Returns the default value of cookie lifetime. The value is used if there is not
  * campaign-specific lifetime value set for campaign known from the request. 
  */
  public int getCookieMaxAgeInDays() {
    return cookieMaxAgeInDays;
  }

  public void setCookieMaxAgeInDays(int cookieMaxAgeInDays) {
    this.cookieMaxAgeInDays = cookieMaxAgeInDays;
  }

  /**
   * Returns the default redirect info when redirecting to an active
   * campaign that has no URL link configured.
   * 
   * @return the defaultActiveRedirectInfo
   */
  public SourceCodeRedirectInfo getDefaultActiveRedirectInfo() {
    return defaultActiveRedirectInfo;
  }

  /**
   * Sets the default redirecting info when redirecting to an active
   * campaign that has no URL link configured.
   * 
   * @param defaultActiveRedirectInfo the defaultActiveRedirectInfo to set
   */
  public void setDefaultActiveRedirectInfo(SourceCodeRedirectInfo defaultActiveRedirectInfo) {
    this.defaultActiveRedirectInfo = defaultActiveRedirectInfo;
  }

  /**
   * Returns the default redirect info when redirecting to an inactive
   * campaign that has no URL link configured.
   * 
   * @return the defaultInactiveRedirectInfo
   */
  public SourceCodeRedirectInfo getDefaultInactiveRedirectInfo() {
    return defaultInactiveRedirectInfo;
  }

  /**
   * Sets the default redirect info when redirecting to an inactive
   * campaign that has no URL link configured.
   * 
   * @param defaultInactiveRedirectInfo the defaultInactiveRedirectInfo to set
   */
  public void setDefaultInactiveRedirectInfo(SourceCodeRedirectInfo defaultInactiveRedirectInfo) {
    this.defaultInactiveRedirectInfo = defaultInactiveRedirectInfo;
  }

  /**
  * Returns URL where the campaign should be redirected if not otherwise set for 
  * the specific group. 
  */
  public String getRedirectUrl() {
    return redirectUrl;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

}
