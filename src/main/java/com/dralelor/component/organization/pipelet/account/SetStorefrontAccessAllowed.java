package com.dralelor.component.organization.pipelet.account;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.core.internal.request.StorefrontSession;

/**
 * The Pipelet sets the storefront access allowed for current StorefrontSession.
 * Valid domain ID (DN: DomainID) and session ID (DN: SessionID) are required.
 * If attached a Pipelet Dictionary parameter with name "StorefrontAllowed" it should be
 * Boolean and tells the Pipelet to grant or deny access. If parameter is not attached
 * then the access allowed is set to "false".
 */
public class SetStorefrontAccessAllowed extends Pipelet {

    public static final String DN_SESSION_ID = "SessionID";
    public static final String DN_DOMAIN_ID = "DomainID";
    public static final String DN_STOREFRONT_ALLOWED = "StorefrontAllowed";

    SessionMgrImpl sessionMgr = null;

    @Override
    public void init() throws PipelineInitializationException {
        // The manager is cast to the implementation class because the storefront session lookup is
        // used from it.
        this.sessionMgr = (SessionMgrImpl)NamingMgr.getInstance().lookupManager("SessionMgr");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        String domainID = (String)dict.get(DN_DOMAIN_ID);
        if(domainID == null)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN_ID + "' not available in pipeline dictionary.");

        String sessionID = (String)dict.get(DN_SESSION_ID);
        if(sessionID == null)
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_SESSION_ID + "' not available in pipeline dictionary.");

        // The value must be a Boolean; a String such as "true" fails the cast.
        Boolean storefrontAllowed = (Boolean)dict.get(DN_STOREFRONT_ALLOWED);
        // An absent flag denies access, so access is granted only when a true Boolean is passed.
        if(storefrontAllowed == null)
            storefrontAllowed = Boolean.FALSE;

        // The session is found by both session ID and domain ID; neither may be null, which the
        // checks above ensure.
        StorefrontSession session = sessionMgr.getStorefrontSession(sessionID, domainID);
        session.setStorefrontAccessAllowed(storefrontAllowed.booleanValue());
        return PIPELET_NEXT;
    }
}
