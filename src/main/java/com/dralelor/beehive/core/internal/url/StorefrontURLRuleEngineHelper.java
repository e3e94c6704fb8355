/*
 * Validation hook that the rule engine uses to check product and content IDs.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;

public interface StorefrontURLRuleEngineHelper
{
	public boolean isValidID(Domain d, String id);
}
