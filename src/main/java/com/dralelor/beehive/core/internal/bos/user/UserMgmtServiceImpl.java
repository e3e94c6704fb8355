/*
 * Resolves a login name within a named domain to a user ID through the registered user manager. A
 * missing user yields null. Any failure during the lookup is logged and rethrown as a
 * SystemException carrying the cause's text.
 */
package com.dralelor.beehive.core.internal.bos.user;

import com.dralelor.beehive.core.bos.util.CoreServiceImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;

/**
 * The <code>UserMgmtServiceImpl</code> class represents the default
 * implementation of the user management service.
 */
public class UserMgmtServiceImpl extends CoreServiceImpl implements
		UserMgmtService {

	public String getUserID(String aLoginName, String aDomainName) {
		UserMgr userMgr = (UserMgr) NamingMgr.getInstance().lookupManager("UserMgr");
		Domain  domain = null;
		User              user = null;
	  try {
	  	domain = getDomain(aDomainName);
			user = userMgr.getUserByLogin(aLoginName, domain);
			// Null here means no user has that login in the domain, which is returned to the
			// caller as null rather than as an error.
			if (user == null) {
				return null;
			} else {
				return user.getID();
			}
	  } catch (Throwable ex) {
	  	// Catching Throwable turns every failure, errors included, into one SystemException for
	  	// callers.
	  	Logger.log(LogScope.ERROR, "core", this, "core.StackTrace", ex);
	  	throw new SystemException(ex.toString());
	  }
	}

}
