/*
 * Sets the storefront URL refresh marker on each domain in the Domains collection, either for one
 * URL type taken from configuration or for no type. init fetches the URL manager and parses
 * DataType once; execute then marks every non-null element. GetURLRefreshMarker reads these
 * markers back, and RemoveURLRefreshMarker clears them.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * This pipelet marks a domain for URL refresh.
 * 
 */
public class MarkSiteForURLRefresh extends Pipelet
{
	/** The domains. */
	public static final String DN_DOMAINS = "Domains";

	/** The data type. */
	public static final String CF_DATATYPE = "DataType";

	/** The storefront url manager. */
	private StorefrontURLMgr storefrontURLMgr;

	/** The url type to be set. */
	private StorefrontURLType urlType;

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

		final String typeConfig = (String) getConfiguration().get(CF_DATATYPE);

		// A blank or absent DataType leaves urlType null, which is passed to the manager as the
		// untyped marker. A non-blank value must exactly match a StorefrontURLType constant name,
		// or Enum.valueOf throws IllegalArgumentException and init fails.
		if (!StringUtils.isBlank(typeConfig))
		{
			urlType = StorefrontURLType.valueOf(typeConfig);
		}
		else
		{
			urlType = null;
		}

	}

	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(final PipelineDictionary dict)
		throws SystemException, PipeletExecutionException
	{
		final Collection domains = (Collection) dict.get(DN_DOMAINS);

		// A missing collection or a null element is skipped without error; the step ends on the
		// next exit unless a manager call throws.
		if (domains != null)
		{
			for (final Object domainObj : domains)
			{
				if (domainObj != null)
				{
					final Domain domain = (Domain) domainObj;
					// A site is not marked itself: the marker goes on
					// DomainProvider.getSiteDataDomain(site), while non-site domains are marked
					// directly.
					storefrontURLMgr.markForURLRefresh(!domain.isSite() ? domain : DomainProvider.getSiteDataDomain(domain),
							urlType);

				}
			}
		}

		return PIPELET_NEXT;
	}
}
