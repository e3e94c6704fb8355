package com.dralelor.beehive.core.internal.bos.domain;

/**
 *  Constants used by the DomainService.
 *	@see DomainService
 */
public interface IDomainServiceConstants
{ 
  /**
   * @see DomainService#getURLs
   */
  public static final String ADMIN_SERVER_URL = "AdminServerURL";
  /**
   * Property keys read through PropertyMgr; they are also used as keys in the getURLs result.
   */
  public static final String WEB_SERVER_URL = "dralelor.WebServerURL";
  public static final String WEB_SERVER_SECURE_URL = "dralelor.WebServerSecureURL";
}
