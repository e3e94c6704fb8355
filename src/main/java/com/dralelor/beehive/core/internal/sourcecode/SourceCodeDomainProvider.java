package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;

/**
 * Internal helper class for retrieving the site domain.
 */
public class SourceCodeDomainProvider
{
	/**
	 * Source code lookups always use the site data domain of the current DomainProvider instance.
	 */
	public static Domain getDomain()
	{
		return DomainProvider.getInstance().getSiteDataDomain();
	}
}
