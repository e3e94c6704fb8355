/*
 * Hooks into each RPC operation before it runs, acting on the current framework request. If the
 * "site_name" parameter names a site other than "Sites-Site", it stores the matching repository
 * domain's UUID as "ChannelDomainID" in the session's ApplicationState. It then sets the request
 * locale to what LocaleHandler returns for the data locale id. The domain name is read under
 * "DomainName", the key the request filter puts into the parameters it passes to the request
 * manager. afterInvoke does nothing.
 */
package com.dralelor.beehive.core.rpc;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.localization.LocaleHandler;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.application.ApplicationState;
import com.dralelor.component.organization.capi.Organization;
import com.dralelor.component.organization.capi.OrganizationMgr;
import com.dralelor.core.locale.LocaleReference;
import com.dralelor.core.rpc.schema.SchemaOperation;
import com.dralelor.core.rpc.server.ServerCallInterceptor;
import com.dralelor.core.rpc.server.ServerContext;
import com.google.common.base.Preconditions;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class RpcServerCallInterceptor implements ServerCallInterceptor {
	
	/**
	 * Session key for the ApplicationState object, so one state is shared by all RPC calls in the
	 * same session.
	 */
	private static final String APPLICATION_STATE = "ApplicationState";

	@Autowired
	LocaleHandler localeHandler;
	
	@Autowired
	DomainMgr	domainMgr;

	@PostConstruct
	public void init() {
		Logger.log( LogScope.INFO, "core", this, "Loading " + this.getClass().getCanonicalName()) ;
	}

	@Override
	public void beforeInvoke(ServerContext context, SchemaOperation operation, Object[] args) {
		// There must be a current request; without one, the next line throws NullPointerException.
		Request fwRequest = Request.getCurrent();
		ServletRequest request = fwRequest.getServletRequest();

		String domainName = (String) fwRequest.getObject("DomainName");

		String siteToSelect = request.getParameter("site_name");

		// A missing parameter or "Sites-Site" leaves the session's channel selection unchanged.
		if(siteToSelect != null && !"Sites-Site".equals(siteToSelect)) { 
			selectSite(domainName, siteToSelect);
		}
		
		// let the locale handler check the requested locale
		
		String localeId = new LocaleReference().getDataLocaleId();
		// A blank data locale id leaves the request locale as it was.
		if (StringUtils.isNotBlank(localeId))
		{
		    fwRequest.setLocale(localeHandler.checkLocale(localeId));
		}
	}

	@Override
	public void afterInvoke(ServerContext context, SchemaOperation operation, Object result) {
		
	}
	
	/**
	 * Derives the repository domain name from the request domain and the site parameter. For
	 * example, domain "Org-Site" gives organization "Org", and site "Org-Shop-Site" becomes
	 * "Org-Shop" and then "Shop", so "Org-Shop" is looked up. A site without the organization
	 * prefix, such as "Shop", ends up with the same result.
	 */
	private void selectSite(String domain, String siteName) {
		// process organization first
		String organizationName = StringUtils.removeEnd(domain, "-Site");
		// process site domain
		siteName = StringUtils.removeEnd(siteName, "-Site");
		siteName = StringUtils.removeStart(siteName, organizationName + "-");
		OrganizationMgr orgMgr = (OrganizationMgr) NamingMgr.getInstance().lookupManager("OrganizationMgr");
		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		Organization organization = orgMgr.getOrganizationByID(organizationName);
		// An unknown organization, a missing session or a missing repository domain each throw
		// NullPointerException and abort the RPC call.
		Preconditions.checkNotNull(organization);
		Session session = sessionMgr.getCurrentSession();
		Preconditions.checkNotNull(session);
		// create or retrieve state for given session
		
		ApplicationState appState = (ApplicationState)session.getObject(APPLICATION_STATE);
		// The state is created lazily, once per session. It is stored before the repository check,
		// so a failed lookup still leaves an empty state in the session.
		if (appState == null) {
			appState = new ApplicationState();
			session.putObject(APPLICATION_STATE, appState);
		}
		
		// get given domain and prepare state with selected repository
		Domain repDomain = domainMgr.getDomainByName(organizationName + "-"	+ siteName);
		Preconditions.checkNotNull(repDomain, "Repository not found for site " + siteName);
		appState.put("ChannelDomainID", repDomain.getUUID());
	}
}
