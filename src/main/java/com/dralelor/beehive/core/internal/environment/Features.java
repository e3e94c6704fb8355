package com.dralelor.beehive.core.internal.environment;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides access to the set of enabled features. All enabled features are represented as ids. The feature
 * <i>moce</i> is enabled by default and must be explicitly disabled with <i>nomoce</i>.
 */
public class Features {
	public static final String FEATURE_PROPERTY_KEY = "dw.features";

	final ImmutableSet<String> features;

	/**
	 * Feature ids are trimmed and lower-cased, so " Foo , BAR" yields {foo, bar, moce}; duplicates
	 * collapse in the set.
	 */
	public Features(Properties aProperties) {
		ImmutableSet.Builder<String> featureBuilder = ImmutableSet.builder();
		boolean moceEnabled = true;

		String featuresStr = aProperties.getProperty(FEATURE_PROPERTY_KEY, "").trim();

		for (String featureStr : StringUtils.split(featuresStr, ",")) {
			String normalized = featureStr.trim().toLowerCase();

			// An empty entry fails here, since isAlphanumeric rejects the empty string; "a,,b" or
			// a trailing comma throws IllegalArgumentException.
			Preconditions.checkArgument(StringUtils.isAlphanumeric(normalized), "Invalid feature id '%s'", featureStr);

			// nomoce is consumed as a switch and never stored, so isEnabled("nomoce") is always
			// false.
			if ("nomoce".equals(normalized)) {
				moceEnabled = false;
			} else {
				featureBuilder.add(normalized);
			}
		}

		if (moceEnabled) {
			featureBuilder.add("moce");
		}

		this.features = featureBuilder.build();
	}

	/**
	 * Lookup is case- and whitespace-insensitive, matching the constructor's normalization; a null
	 * id throws.
	 */
	public boolean isEnabled(String aFeatureID) {
		String normalized = aFeatureID.trim().toLowerCase();

		Preconditions.checkArgument(StringUtils.isAlphanumeric(normalized), "Invalid feature id '%s'", aFeatureID);

		return features.contains(normalized);
	}

	public Set<String> getFeatures(){
		return this.features;
	}

}
