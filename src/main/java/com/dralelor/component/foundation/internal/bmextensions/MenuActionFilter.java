/*
 * Guava predicate that gates menu actions on feature switches. A JAXMenuAction carrying an if
 * attribute passes only when Features reports that feature enabled; every other input, including
 * actions with no if attribute, passes.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.internal.environment.Features;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuAction;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

import org.apache.commons.lang3.StringUtils;

public class MenuActionFilter implements Predicate<Object> {

	private final Features features;
	
	public MenuActionFilter(final Features features) {
		this.features = Preconditions.checkNotNull(features);
	}
	
	@Override
	public boolean apply(Object input) {
		
		if(input instanceof JAXMenuAction) {
			JAXMenuAction action = (JAXMenuAction) input;
			String featureName = action.getIf();
			if(featureName != null) {
				// A present but blank feature name fails with IllegalArgumentException instead of
				// a feature lookup.
				Preconditions.checkArgument(StringUtils.isNotBlank(featureName), "If clause of menu action '%s' must not be empty", action.getId());
				return features.isEnabled(featureName);
			}
		}
		
		return true;
	}

}
