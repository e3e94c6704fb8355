package com.dralelor.beehive.core.capi.redirect;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlLoopException;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlPO;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.util.Map;

/**
 * The RedirectUrlMgr manages RedirectUrls.
 * 
 */
public interface RedirectUrlMgr extends Manager
{
	/**
	 * Name under which the implementation is registered and looked up.
	 */
	static final String REGISTRY_NAME = "RedirectUrlMgr";

	/**
	 * Creates a new RedirectUrl.
	 * 
	 * @param domain
	 *            The domain for which to create the redirect url.
	 * @return The new RedirectUrl.
	 */
	public RedirectUrl createUrl(Domain domain);

	/**
	 * Retrieves the RedirectUrl with the specified ID.
	 * 
	 * @param id
	 *            The RedirectUrl ID.
	 * @return The RedirectUrl, or null if a redirect Url with the specified ID
	 *         does not exist.
	 */
	public RedirectUrl getRedirectUrl(String id);

	/**
	 * Retrieves the RedirectUrl with the specified ID.
	 * 
	 * @param domain
	 *            Restricts the retrieval of the redirect Url to the specified
	 *            domain.
	 * @param id
	 *            The RedirectUrl ID.
	 * @return The RedirectUrl, or null if a redirect Url with the specified ID
	 *         does not exist in the specified domain.
	 */
	public RedirectUrl getRedirectUrl(Domain domain, String id);

	/**
	 * Retrieves the RedirectUrl from the specified domain for the specified
	 * source.
	 * 
	 * @param domain
	 *            Restricts the retrieval of the redirect Url to the specified
	 *            domain.
	 * @param sourceId
	 *            The source object ID.
	 * @param sourceType
	 *            The type of the source object.
	 * @return The RedirectUrl, or null if a redirect Url does not exist in the
	 *         specified domain for the specified source object.
	 */
	public RedirectUrl getRedirectUrl(Domain domain, String sourceId, int sourceType);

	/**
	 * Removes the specified RedirectUrl.
	 * 
	 * @param url
	 *            The redirectUrl to remove.
	 * @exception RemoveException
	 *                Thrown if the redirectUrl is not in the persistence tier.
	 */
	public void remove(RedirectUrl url) throws RemoveException;

	/**
	 * Removes the RedirectUrl with the specified ID.
	 * 
	 * @param id
	 *            The ID of the Redirect Url to remove.
	 * @exception RemoveException
	 *                Thrown if the redirectUrl is not in the persistence tier.
	 */
	public void remove(String id) throws RemoveException;

	/**
	 * Returns the RedirectUrlPO for the specified URI.
	 * 
	 * @param site
	 *            The site to restrict the search to.
	 * @param uri
	 *            The URI.
	 * @param parameters
	 *            The original request parameters.
	 * @param pathInfo
	 *            Remaining path information.
	 * @param checkLoop
	 *            If true, a redirect loop is silently tolerated.
	 * @param doXSC
	 *            If true, it doesn't preselect candidates.
	 * @return The RedirectUrlPO or null if no redirect exists for the specified
	 *         URI.
	 */
	public RedirectUrlBase getUrlByUri(String site, String uri,
			Map<String, String[]> parameters, String pathInfo, boolean checkLoop, boolean doXSC) throws RedirectUrlLoopException;

	/**
	 * Returns all RedirectUrlPOs for the specified resource ID.
	 * 
	 * @param resourceID
	 *            The resource ID.
	 * @param resourceType
	 *            The resource type.
	 * @param target
	 *            The target domain.
	 * @return The resultset of RedirectUrlPOs or null if no redirect exists for
	 *         the specified resource screening target domain
	 */
	public ORMQueryCollection<RedirectUrlPO> getUrlsForResource(String resourceID, int resourceType, Domain target);

	/**
	 * Sends a data update event to the Storefront environment of the current
	 * request's domain.
	 */
	public void sendDataUpdateEvent();
}
