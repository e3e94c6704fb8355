package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;
import com.dralelor.beehive.core.capi.sourcecode.SourceCodeMgr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles requests that contain a source code and restores source codes from cookies.
 */
public class SourceCodeRequestHandler {

  public static final String BEAN_ID = "sourceCodeRequestHandler";

  private static final String LOG_MODULE_PREFIX = "sourcecode";

  private SourceCodePreferencesProvider sourceCodePreferencesProvider;
  private SourceCodeMgr sourceCodeManager;

  public SourceCodeRequestHandler() {
    super();
  }

  public void setSourceCodePreferencesProvider(SourceCodePreferencesProvider sourceCodePreferencesProvider) {
    this.sourceCodePreferencesProvider = sourceCodePreferencesProvider;
  }

  public void setSourceCodeManager(SourceCodeMgr manager) {
    sourceCodeManager = manager;
  }

  /**
   * Handles the provided source code so it is used throughout the current session.
   * First, the code is processed and looked up in the database. If the code matches 
   * on the code set level and its group is active, the code will be set as the active
   * code in the session and a cookie will be generated using the provided preferences
   * and the supplied response object.
   */
  public void applySourceCode(Domain domain, HttpServletResponse response, Session session, String code, SourceCodePreferences preferences) throws CodeNotFoundException, InactiveCodeException {
    // lookup the SourceCodeGroup and this code exists
    SourceCodeGroup group = sourceCodeManager.processCode(domain, code);
    // Built before the null check so the request code is recorded even when the code is unknown.
    SourceCodeKeys sourceCodeKeys = new SourceCodeKeys(code, group);

    // ProductListBuilders might be dependant on the request code, so we always set it
    session.setRequestSourceCode(sourceCodeKeys);

    // The session already holds the request code at this point, so it stays set even though the
    // exception is thrown.
    if (group == null) {
      throw new CodeNotFoundException(code);
    }

    if (!group.isActive()) {
      // you would be inclined to think we should session.setActiveSourceCode(null)
      // however this misses an important use case
      // 1. Land on home page
      // 2. Set a campaign
      // 3. Browse products for longer than the campaign... 
      //  -> campaign expires but we don't have a new one so we want to keep the last one set
      throw new InactiveCodeException(code, group);
    }
    // code found on the code set/group level, load it into the session
    session.setActiveSourceCode(sourceCodeKeys);

    // Persist in the cookie (the cookie gets removed if its lifetime is 0).
    handleCookiePersistence(domain, group, preferences, response, sourceCodeKeys);
  }

  /**
   * Handles the provided source code so it is used throughout the current session.
   * First, the code is processed and looked up in the database. If the code matches 
   * on the code set level and its group is active, the code will be set as the active
   * code in the session and a cookie will be generated using the global preferences
   * and the supplied response object.
   */
  public void applySourceCode(Domain domain, HttpServletResponse response, Session session, String code) throws CodeNotFoundException, InactiveCodeException {
    SourceCodePreferences preferences;
    try {
      preferences = sourceCodePreferencesProvider.getSourceCodePreferences(domain);
    } catch (SourceCodePreferencesUnavailableException e) {
      // The overload without preferences cannot recover from missing preferences, so the failure
      // is wrapped unchecked.
      throw new RuntimeException(e);
    }
    applySourceCode(domain, response, session, code, preferences);
  }

  /**
   * Removes source code credentials from cookie and session.
   * @param domain the Domain of the request
   * @param response the HttpServletResponse to remove the cookie from
   * @param session the Session
   */
  public void removeSourceCode(Domain domain, HttpServletResponse response, Session session) {
    // Both session codes are cleared. The cookie handler built without preferences is only used to
    // get the cookie name and domain for removal.
    session.setActiveSourceCode(null);
    session.setRequestSourceCode(null);
    SourceCodeCookieHandler cookieHandler = new SourceCodeCookieHandler(domain);
    cookieHandler.removeCookie(response);
  }

  /**
   * Handles the provided request by processing the source code if provided. First, the code is processed
   * and looked up in the database. If the code matches on the code set level and its group is active,
   * the code will be set as the active code in the session and a cookie will be generated based on
   * the source codes settings and the supplied response object.
   */
  public boolean handleRequest(Domain domain, HttpServletRequest request, HttpServletResponse response, Session session) {
    SourceCodePreferences preferences;
    String code;

    try {
      preferences = sourceCodePreferencesProvider.getSourceCodePreferences(domain);
    } catch (SourceCodePreferencesUnavailableException e) {
      Logger.log(LogScope.ERROR, LOG_MODULE_PREFIX, this, "", e);
      return false;
    }
    // The parameter name comes from preferences. A null name is passed straight to getParameter.
    code = request.getParameter(preferences.getUrlParameterName());

    if (code == null) {
      return false; // no request parameter to handle
    }

    try {
      applySourceCode(domain, response, session, code, preferences);
    } catch (CodeNotFoundException e) {
      return false;
    } catch (InactiveCodeException e) {
      return false;
    }

    return true;
  }

  /**
   * Handles cookie persistence of provided request code.
   * @param domain the Domain of the request
   * @param group the SourceCodeGroup of the code
   * @param preferences the SourceCodePreferences
   * @param response the HttpServletResponse to put the cookie on
   * @param keyInfo the SourceCodeKeys, consisting of a code and group ID
   */
  private void handleCookiePersistence(Domain domain, SourceCodeGroup group, SourceCodePreferences preferences, HttpServletResponse response, SourceCodeKeys keyInfo) {
    SourceCodeCookieHandler cookieHandler = new SourceCodeCookieHandler(domain, preferences, group);
    // A lifetime of 0 removes any earlier cookie instead of writing a session cookie.
    if (cookieHandler.getCookieMaxAge() == 0) {
      cookieHandler.removeCookie(response);
    }
    else {
      cookieHandler.addCookie(response, keyInfo);
    }
  }

  /**
   * Handle cookie based campaign restoration. The cookie is kept only if the
   * global cookie lifetime is not 0 and its campaign is valid and active.
   * @param domain <code>Domain</code> of the request
   * @param request servlet request
   * @param response servlet response
   * @param session Request session
   * @return True if a code on a cookie was found and set; false otherwise
   */
  public boolean handleSessionRestore(Domain domain, HttpServletRequest request, HttpServletResponse response, Session session) {
    /*
     * Algorithm:
     * 1. If source code preferences are unavailable, log an error and return.
     * 2. Look for a cookie; if none, then do nothing and return.
     * 3. If the global cookie lifetime is 0, then remove the cookie and return.
     * 4. Look up the group by the ID from the cookie, then by UUID.
     * 5. If the group isn't found, isn't active or doesn't contain the code, remove the cookie and return.
     * 6. Set the active source code to what came from the cookie.
     */

    SourceCodePreferences preferences;
    try {
      preferences = sourceCodePreferencesProvider.getSourceCodePreferences(domain);
    } catch (SourceCodePreferencesUnavailableException e) {
      Logger.log(LogScope.ERROR, LOG_MODULE_PREFIX, this, "", e);
      return false;
    }

    // Built without group or preferences, since it is only needed here to read and remove the
    // cookie by name.
    SourceCodeCookieHandler cookieHandler = new SourceCodeCookieHandler(domain);
    SourceCodeKeys sourceCodeKeys = cookieHandler.getSourceCodeKeys(request);

    if (sourceCodeKeys == null) {
      return false; // nothing more to do
    }

    // Only the global lifetime is checked. A group-specific lifetime does not keep the cookie when
    // the global value is 0.
    if (preferences.getCookieMaxAgeInDays() == 0) {
      // Cookie lifetime is 0 days, remove it.
      cookieHandler.removeCookie(response);
      return false;
    }

    // Try by this group ID first, but if that fails then look up by UUID
    SourceCodeGroup group = sourceCodeManager.findByID(domain, sourceCodeKeys.getGroupId());
    if (group == null) {
      // The stored group ID may be either an ID or a UUID, so both lookups are tried.
      group = sourceCodeManager.findByUUID(sourceCodeKeys.getGroupId());
    }

    if (group == null) {
      // Invalid campaign, remove the cookie
      cookieHandler.removeCookie(response);
      return false;
    }

    if (!group.isActive()) {
      cookieHandler.removeCookie(response);
      return false;
    }

    // The cookie could name a code that no longer belongs to the group, so membership is checked
    // before restoring.
    if (!group.contains(sourceCodeKeys.getCode())) {
      cookieHandler.removeCookie(response);
      return false;
    }
    // Only the active code is restored. The request code is left unchanged and the cookie is not
    // refreshed.
    session.setActiveSourceCode(sourceCodeKeys);
    return true;
  }

}
