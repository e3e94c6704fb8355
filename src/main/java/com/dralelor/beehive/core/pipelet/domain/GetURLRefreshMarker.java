package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;

/**
 *  This pipelet checks if an URL refresh was requested for any URL type (data type)
 *  
 */
public class GetURLRefreshMarker extends Pipelet
{

	/** The domain. */
	public static final String DN_DOMAIN = "Domain";

	/** The refresh requested. */
	public static final String DN_REFRESH_REQUESTED = "RefreshRequested";

	/** The storefront url manager. */
	private StorefrontURLMgr storefrontURLMgr;

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	 */
	@Override
	public void init()
		throws PipelineInitializationException, SystemException
	{
		super.init();

		final NamingMgr registry = NamingMgr.getInstance();
		this.storefrontURLMgr = (StorefrontURLMgr) registry.lookupManager("StorefrontURLMgr");

	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(PipelineDictionary dict)
		throws SystemException, PipeletExecutionException
	{

		// initialize
		dict.put(DN_REFRESH_REQUESTED, new Boolean(false));

		// The flag is written as false before this check, so even a missing domain leaves
		// RefreshRequested set when the pipelet returns exit 2.
		final Domain domain = (Domain) dict.get(DN_DOMAIN);

		if (domain != null)
		{

			// check if refresh flag set either for no data type ...
			if (storefrontURLMgr.isURLRefreshRequested(domain, null))
			{

				dict.put(DN_REFRESH_REQUESTED, new Boolean(true));

			}
			else
			{
				// or for any data type
				for (StorefrontURLType urlType : StorefrontURLType.values())
				{

					// Every enum value is probed in declaration order; adding a type to
					// StorefrontURLType automatically widens this check.
					if (storefrontURLMgr.isURLRefreshRequested(domain, urlType))
					{

						dict.put(DN_REFRESH_REQUESTED, new Boolean(true));

						//break on first hit
						break;

					}
				}
			}

			return PIPELET_NEXT;

		}

		// A missing domain is not an error here; it only selects exit 2.
		return PIPELET_ERROR;

	}
}
