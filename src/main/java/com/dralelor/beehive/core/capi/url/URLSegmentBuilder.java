package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.StorefrontURLUtils;
import com.dralelor.beehive.core.internal.url.URLCleanser;
import com.dralelor.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.LRUMap;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/**
 * URLSegmentBuilder enables to create storefront URL segments from objects (CDO).
 */

public abstract class URLSegmentBuilder<T extends ExtensibleObject> {


	// BLACKLIST
	// Disallow URL delimiters and whitespace from attribute or constant input
	protected static final String DELIMS_BLACKLIST = "\\p{Space}\\p{Blank}\\:\\?\\#\\[\\]\\@";
	
	// ATTRIBUTENAME WHITELIST
	// Allow alphanumeric characters, period (to support custom attributes), hyphen and underscore (no spaces)
	protected static final String ATTRIBUTENAME_WHITELIST = "\\p{Alnum}\\.\\-\\_";

	// Match no rule
	protected static final Pattern RULE_PATTERN_EMPTY = 				Pattern.compile("^\\s*$");

	// Match no rule wrapped in []
	protected static final Pattern RULE_PATTERN_EMPTY_RULE = 			Pattern.compile("^\\[\\s*\\]$");
	
	// Match a constant
	protected static final Pattern RULE_PATTERN_CONSTANT = 				Pattern.compile("^\\[\\s*constant\\s*,\\s*([^" + DELIMS_BLACKLIST + "]+)\\s*\\]$");

	// Match an attribute which may or may not have a default value
	protected static final Pattern RULE_PATTERN_ATTRIBUTE = 			Pattern.compile("^\\[\\s*attribute\\s*,\\s*([" + ATTRIBUTENAME_WHITELIST + "]+)(?:\\s*,\\s*([\\p{Graph}]+)|)\\s*\\]$");

	// Match a pageUrl (should only be used with Pages)
	protected static final Pattern RULE_PATTERN_PAGEURL = 				Pattern.compile("^\\[\\s*pageURL\\s*\\]$");
	
	// Match nested, square-bracket-delimited content
	protected static final String NESTED_RULE_PATTERN = 				"\\s*(\\[[\\p{Space}\\p{Graph}]+\\])\\s*";

	// Match a preceeding delimiter followed by nested, square-bracket-delimited content
	protected static final String NESTED_RULE_PATTERN_W_DELIMITER = 	",\\s*([^" + DELIMS_BLACKLIST + "]+)\\s*," + NESTED_RULE_PATTERN;

	// Match a composition of 2, 3, 4, or 5 rules separated by delimiters
	protected static final Pattern RULE_PATTERN_COMPOSITION_2 = 		Pattern.compile("^\\[" + NESTED_RULE_PATTERN + NESTED_RULE_PATTERN_W_DELIMITER + "\\]$");
	/**
	 * Each additional NESTED_RULE_PATTERN_W_DELIMITER adds one (delimiter, nested rule) pair of
	 * capture groups. Compositions of more than five parts match none of these patterns.
	 */
	protected static final Pattern RULE_PATTERN_COMPOSITION_3 = 		Pattern.compile("^\\[" + NESTED_RULE_PATTERN + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + "\\]$");
	protected static final Pattern RULE_PATTERN_COMPOSITION_4 = 		Pattern.compile("^\\[" + NESTED_RULE_PATTERN + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + "\\]$");
	protected static final Pattern RULE_PATTERN_COMPOSITION_5 = 		Pattern.compile("^\\[" + NESTED_RULE_PATTERN + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + NESTED_RULE_PATTERN_W_DELIMITER + "\\]$");

	// Match a coalesce (always exactly 2 nested rules)
	protected static final Pattern RULE_PATTERN_COALESCE = 				Pattern.compile("^\\[\\s*coalesce\\s*,\\s*(\\[[\\p{Space}\\p{Graph}]*\\])\\s*,\\s*(\\[[\\p{Space}\\p{Graph}]*\\])\\s*\\]$");

	/**
	 * Maximum number of URLSegmentBuilder which can be cached at a time.
	 */
	private static final int MAX_CACHED_BUILDERS = 25;
	
	/**
	 * Maps a builder rule to the builder instances for this particular object type and domain. This is a
	 * synchronized LRU Cache with a maximum size (number of entries) of <code>{@value #MAX_CACHED_BUILDERS}</code>.
	 */
	private final Map<String, Builder> cachedBuilders;
	
	/**
	 * Data domain name - used to look up the site Domain instance.
	 */
	private final String dataDomainName;
	
	/**
	 * Organization domain name - used to look up the organization Domain instance.
	 */
	private final String orgDomainName;
	 
	/**
	 * Returns the builder rule for this object type.
	 * 
	 * @return the builder rule for this object type.
	 */
	protected abstract String getBuilderRule();
	
	/**
	 * Create a URL segment from the passed in object ID, context and rule.
	 * 
	 * @param objectId
	 * 			ID of the object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public abstract String createURLSegment(String objectId, AVContext context, String rule);
	
	/**
	 * Create a URL segment from the passed in object IDs, context and rule.
	 * 
	 * @param objectId
	 * 			ID of the object to be used to create the URL segment
	 * @param objectId2
	 * 			ID of the second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public abstract String createURLSegment(String objectId, String objectId2, AVContext context, String rule);
	
	/**
	 * Create a URL segment from the passed in object IDs, context and rules.
	 * 
	 * @param objectId
	 * 			ID of the object to be used to create the URL segment
	 * @param objectId2
	 * 			ID of the second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @param rule2
	 * 			rule to be used to create the URL segment for the second object
	 * @return the URL segment
	 */
	public abstract String createURLSegment(String objectId, String objectId2, AVContext context, String rule, String rule2);

	/**
	 * Create a URL segment from the passed in object IDs and context.
	 * 
	 * @param objectId
	 * 			ID of the object to be used to create the URL segment
	 * @param objectId2
	 * 			ID of the second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public abstract String createURLSegment(String objectId, String objectId2, AVContext context);

	/**
	 * Create a URL segment from the passed in object ID and context. The default rule for the object type is used.
	 * 
	 * @param objectId
	 * 			ID of the object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLSegment(String objectId, AVContext context) {
		return createURLSegment(objectId, context, getBuilderRule());
	}
	
	/**
	 * Create a URL segment from the passed in object, context and rule.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLSegment(Object object, AVContext context, String rule) {
		// Unchecked cast: the type parameter is erased, so an object of the wrong type fails only
		// where a subclass uses it as T.
		return createURLTypedSegment((T)object, context, rule);
	}
	
	/**
	 * Create a URL segment from the passed in objects, context and rule.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param objectId2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLSegment(Object object, Object objectId2, AVContext context, String rule) {
		return createURLTypedSegment((T)object, objectId2, context, rule);
	}
	
	/**
	 * Create a URL segment from the passed in object and context. The default rule for the object type is used.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLSegment(Object object, AVContext context) {
		return createURLSegment(object, context, getBuilderRule());
	}
	
	/**
	 * Create a URL segment from the passed in objects, context and rules. 
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param object2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param object1Rule
	 * 			rule for the first object
	 * @param object2Rule
	 * 			rule for the second object
	 * @return the URL segment
	 */
	public String createURLSegment(Object object, Object object2, AVContext context, String object1Rule, String object2Rule) {
		return createURLTypedSegment((T)object, object2, context, object1Rule, object2Rule);
	}
	
	/**
	 * Create a URL segment from the passed in objects and context. The default rule for the object type is used.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param object2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLSegment(Object object, Object object2, AVContext context) {
		return createURLTypedSegment((T)object, object2, context);
	}
	
	/**
	 * Create a URL segment from the passed in object, context and rule.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLTypedSegment(T object, AVContext context, String rule) {
		Assert.notNull(rule, "URL rule must not be null");
		// The rule's result is always passed through URLCleanser before it is returned. Builders
		// therefore return raw segments, and the final cleaning happens only at this public level.
		return URLCleanser.cleanPrefixesAndCheckLength(getBuilder(rule).createURLSegment(object, context));	
	}

	/**
	 * Create a URL segment from the passed in object and context. The default rule for the 
	 * object type is used.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLTypedSegment(T object, AVContext context) {
		return createURLTypedSegment(object, context, getBuilderRule());
	}
	
	/**
	 * Create a URL segment from the passed in objects, context and rule.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param objectId2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param rule
	 * 			rule to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLTypedSegment(T object, Object objectId2, AVContext context, String rule) {
		Assert.notNull(rule, "URL rule for must not be null");
		return URLCleanser.cleanPrefixesAndCheckLength(getBuilder(rule).createURLSegment(object, objectId2, context));
	}
	
	/**
	 * Create a URL segment from the passed in objects, context and rules.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param object2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @param object1Rule
	 * 			rule for the first object
	 * @param object2Rule
	 * 			rule for the second object
	 * @return the URL segment
	 */
	public String createURLTypedSegment(T object, Object object2, AVContext context, String object1Rule, String object2Rule) {
		Assert.notNull(object1Rule, "URL rule for object 1 must not be null");
		// Only the first rule picks the root builder. The second rule is passed down unparsed, and
		// builders that do not override the four-argument method ignore it.
		return URLCleanser.cleanPrefixesAndCheckLength(getBuilder(object1Rule).createURLSegment(object, object2, context, object2Rule));
	}
	
	/**
	 * Validates the passed in rule.
	 * 
	 * @param rule
	 * 			rule to be validated
	 * @return a boolean indicating if the rule is parseable
	 */
	public boolean validateRule(String rule) {
		// Any exception thrown while parsing counts as an invalid rule. A rule that does parse is
		// cached as a side effect of validating it.
		try {
			getBuilder(rule);
			return true;
		} catch (Exception anyException) {
			return false;
		}
	}
	
	/**
	 * Returns a boolean indicating if localized URLs should be built.
	 * 
	 * @param rule
	 * 			rule to be checked
	 * @return a boolean indicating if localized URLs should be built
	 */
	public boolean isBuildLocalizedURLs(String rule) {
		return getBuilder(rule).isBuildLocalizedURLs();
	}
	
	/**
	 * Create a URL segment from the passed in objects and context. The default rule for the object type is used.
	 * 
	 * @param object
	 * 			object to be used to create the URL segment
	 * @param objectId2
	 * 			second object to be used to create the URL segment
	 * @param context
	 * 			context to be used to create the URL segment
	 * @return the URL segment
	 */
	public String createURLTypedSegment(T object, Object objectId2, AVContext context) {
		// Unlike the overloads that take a rule, this one has no null check of its own. getBuilder
		// still asserts that the default rule is not null.
		return URLCleanser.cleanPrefixesAndCheckLength(getBuilder(getBuilderRule()).createURLSegment(object, objectId2, context));
	}
	
	/**
	 * Returns the organization Domain instance for the builder.
	 * 
	 * @return the organization Domain instance for the builder.
	 */
	protected Domain getOrganizationDomain() {
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		return domainMgr.getDomainByName(this.orgDomainName);
	}
	
	/**
	 * Returns the site Domain instance for the builder.
	 * 
	 * @return the site Domain instance for the builder.
	 */
	protected Domain getSiteDomain() {
		return getSiteDataDomain().getSite();
	}
	
	/**
	 * Returns the site data Domain instance for the builder.
	 * 
	 * @return the site data Domain instance for the builder.
	 */
	protected Domain getSiteDataDomain() {
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		return domainMgr.getDomainByName(this.dataDomainName);
	}
	
	/**
	 * Returns the URLSegmentBuilder for the passed in rule.
	 * 
	 * @param builderRule
	 * 			builder rule to be parsed
	 * @return the URLSegmentBuilder for the passed in rule.
	 */
	protected Builder getNestedBuilder(String builderRule) {
	
		return getBuilder(builderRule);
	}
	
	/**
	 * Returns the builder for the passed in rule and implements LRU cache behavior.
	 * 
	 * @param builderRule
	 * 			builder rule to be parsed
	 * @return the builder for the passed in rule
	 */
	protected Builder getBuilder(String builderRule) {
	
		Assert.notNull(builderRule, "Builder rule must not be null");

		Builder builder;
		// Instantiate new builder and add to cache if builder does not exist
		if (!cachedBuilders.containsKey(builderRule)) {
			// Check-then-put is not atomic: two threads missing the same rule may both parse it,
			// and the later put replaces the earlier builder. Both are built from the same rule,
			// so either result is usable. Only single calls on the map are synchronized.
			builder = createBuilder(builderRule);
			cachedBuilders.put(builderRule, builder);
		} else { // Update LRU state of cache and fetch existing builder
			// The get is what refreshes this rule's position in the LRU order. With more than 25
			// distinct rules, the least recently used one is evicted and parsed again on its next
			// use.
			builder = cachedBuilders.get(builderRule);
		}
	
		return builder;
	}
	
	/**
	 * Parses the given rule into the root builder.
	 * 
	 * @param builderRule
	 * 			rule to be used to create the builder
	 * @return a builder for the given rule
	 */
	protected abstract Builder createBuilder(String builderRule);
	
	/**
	 * Protected constructor.
	 */
	protected URLSegmentBuilder(Domain siteDataDomain) {
		Assert.notNull(siteDataDomain, "Site data domain must not be null");
		// Ensure thread safety for LRU cache
		this.cachedBuilders = Collections.synchronizedMap(new LRUMap(MAX_CACHED_BUILDERS));
		// Cache only the domain names; the Domain instances are looked up on demand
		this.dataDomainName = siteDataDomain.getDomainName();
		// Only the names are kept. Each Domain is looked up through DomainMgr on every call, so a
		// builder never holds a Domain instance.
		this.orgDomainName = siteDataDomain.getOrganization().getOrganizationDomain().getDomainName();
	}
	
	protected abstract class Builder {
		
		public abstract String createURLSegment(T object, AVContext context);
		
		public String createURLSegment(T object, Object objectId2, AVContext context, String object2Rule) {
			return createURLSegment(object, context);
		}
		
		public String createURLSegment(T object, Object objectId2, AVContext context) {
			return createURLSegment(object, context);
		}
		
		public boolean isBuildLocalizedURLs() {
			return false;
		}
	}

	protected class ConstantBuilder extends Builder {

		private final String constant;
		
		protected ConstantBuilder(String constant) {
			// Blank constants are rejected here. The constant pattern itself already requires at
			// least one character that is not a delimiter.
			Assert.hasText(constant);
			this.constant = constant;
		}
		
		@Override
		public String createURLSegment(T object, AVContext context) {
			// The constant is cleaned and encoded at every call, because the result depends on the
			// site domain and on the context ID.
			return StorefrontURLUtils.cleanAndEncodeSegment(this.constant, getSiteDataDomain(), context.getContextID());
		}
	}

	protected abstract class AttributeBuilder extends Builder {
		
		private static final String CUSTOM_PREFIX = "custom.";
		protected static final String PAGE_URL_ATTRIBUTE = "pageURL";
		private boolean isLocalized;
		private String attributeName;
		private String defaultValue;
	
		protected AttributeBuilder(String attributeName) {
			this(attributeName, null);
		}
		
		protected AttributeBuilder(String attributeName, String defaultValue) {
			Assert.hasText(attributeName);
			this.attributeName = attributeName;
			this.defaultValue = defaultValue;
			ObjectAttributeDefinition attributeDefinition = getObjectAttributeDefinition(attributeName);
			// Build localized URLs for localizable attributes or unknown object attribute definitions
			this.isLocalized = (attributeDefinition == null || attributeDefinition.isLocalizable());
		}
		
		protected abstract ObjectTypeDefinition getObjectTypeDefinition();
		
		private ObjectAttributeDefinition getObjectAttributeDefinition(String attributeName) {
			ObjectTypeDefinition ccTypeDef = getObjectTypeDefinition();
			// A name with the "custom." prefix is looked up without the prefix among custom
			// attributes. For example, "custom.color" looks up "color". Any other name is treated
			// as a system attribute.
			return (attributeName.startsWith(CUSTOM_PREFIX)) ?
					ccTypeDef.getCustomAttributeDefinition(attributeName.substring(CUSTOM_PREFIX.length())):
					ccTypeDef.getInternalAttributeDefinition(attributeName);
		}
	
		protected String getAttributeValueString(T object, AVContext context) {
			Assert.notNull(object, "The input object must not be null");
			
			Object value = null;
			ObjectAttributeDefinition attributeDefinition = getObjectAttributeDefinition(getAttributeName());
				
			if (attributeDefinition != null) {
				// The lookup order is: the exact context first, then the fallback chain, then the
				// value with no context. The last step also runs for non-localized attributes. An
				// attribute that cannot be resolved yields null rather than an error.
				if (isBuildLocalizedURLs()) {
					value = object.getValue(attributeDefinition, context);
					// if the start context doesn't have a value try all(!) fallbacks						
					if (value == null) {
						value =  object.getValueWithFallback(attributeDefinition, context);
					}
				} 
				// no localized URLs or no value in all fallback contexts
				if (value == null) {
					value = object.getValue(attributeDefinition);
				}
				
				// check if an attribute is a multi value type (String[])
				if (attributeDefinition.isMultiValueType() == true) {
					// A multi-value attribute is expected to hold a String[]. Any other type makes
					// handleMultiValue return null, so the default value applies.
					value = handleMultiValue(value, attributeDefinition, context);
				}
				
			}
			
			return value != null ? value.toString() : null;
			
		}
		
		/*
		 * joins the localized display values of a multi value attribute, separated by blanks
		 */
		private Object handleMultiValue(Object value, ObjectAttributeDefinition attributeDefinition, AVContext context) {
			
			try {
				String[] values = (String[]) value;
				
				String concatValues = "";
				if (values == null) {
					return value;
				}
				
				for (int x=0; x < values.length; x++) {
					// Blank entries are skipped, and each remaining entry is replaced by its
					// localized display value where one exists. For example, {"red", " ", "blue"}
					// becomes "Rot Blau" when German display values exist, or "red blue" without
					// them. If nothing is left, the result is null rather than "".
					if (StringUtils.isBlank(values[x]) == false) {
						
						String attributValue = getLocalizedDisplayValue(values[x], attributeDefinition, context);
						if (StringUtils.isBlank(attributValue)) {
							attributValue = values[x];
						}
						
						if (concatValues.length() == 0) {
							concatValues = attributValue;
						} else {
							concatValues = concatValues + " " + attributValue;
						}
					}
					
				}
				
				if (concatValues.length() > 0) {				
					return concatValues;
				} else {
					return null;
				}
				
			} catch (ClassCastException e) {			
				return null;
			}
			
		}
		
		/**
		 * Returns a localized display value for a single String value of the attribute.
		 * @param value value of the attribute.
		 * @param context context within which the attribute value will be localized
		 * @return localized display name of the value
		 */
		private String getLocalizedDisplayValue(String value, ObjectAttributeDefinition attributeDefinition, AVContext context) {

			ObjectAttributeValueDefinition objectValues = getMetaDataMgr().getObjectAttributeValueDefinition(attributeDefinition, value);
			if (objectValues == null) {
				return null;
			}

			String displayValue = null;

			// This walks the fallback chain until some context yields a display value. It stops at
			// the first context that has no fallback. A null context returns null at once.
			while (context != null && displayValue == null) {
				displayValue = objectValues.getDisplayValue(context);
				
				AVContext fallbackContext = context.getFallbackContext();
				if (fallbackContext != null) {
					// go to next context in fallback chain
					context = fallbackContext;
				} else {
					// no fallbacks left: break
					break;
				}
			}

			return displayValue;
	    }		
		
		private MetaDataMgr getMetaDataMgr() {
			return (MetaDataMgr)NamingMgr.getInstance().lookupManager("MetaDataMgr");
		}
		
		protected String revertEncodedSlashes(String encodedString) {
			// This turns every encoded slash "%2F" back into "/", so a value can span several path
			// levels.
			return encodedString.replaceAll("\\%2F", "\\/");
		}
		
		@Override
		public String createURLSegment(T object, AVContext context) {
			String attributeValue = getAttributeValueString(object, context);
			// A blank value falls back to the rule's default value, or to "" when there is none.
			// The result is still cleaned and encoded for the site.
			attributeValue = StringUtils.isNotBlank(attributeValue) ? attributeValue : (getDefaultValue() != null ? getDefaultValue() : "");
			return StorefrontURLUtils.cleanAndEncodeSegment(attributeValue, getSiteDataDomain(), context.getContextID());
		}
		
		@Override
		public boolean isBuildLocalizedURLs() {
			return isLocalized;
		}

		protected String getAttributeName() {
			return attributeName;
		}

		protected String getDefaultValue() {
			return defaultValue;
		}
		
	}
	
	protected class ComposingBuilder extends Pair<Builder, String> {
		public ComposingBuilder(Builder builder, String delimiter) {
			super(builder, delimiter);
			// The delimiter may be null or blank. A null or blank delimiter means the segments are
			// joined with nothing between them.
			Assert.notNull(builder, "Nested builder must not be null");
		}
	}

	protected abstract class CompositionBuilder extends Builder {
		
		private final List<ComposingBuilder> nestedBuilders;
		private boolean isLocalized;	
		
		protected CompositionBuilder(ComposingBuilder... nestedBuilders) {	
			
			this.nestedBuilders = new ArrayList<ComposingBuilder>(Arrays.asList(nestedBuilders));
			Assert.notEmpty(this.nestedBuilders, "Nested builders must not be empty");
			
			this.isLocalized = false;
			for (ComposingBuilder nestedBuilder : nestedBuilders) {
				// The composition is localized if any nested builder is, since one localized part
				// makes the whole segment vary by locale.
				if (nestedBuilder.one().isBuildLocalizedURLs()) {
					this.isLocalized = true;
				}
			}
		}

		private void append(StringBuilder path, String segment, String delimiter) {
			// Blank segments are dropped along with their delimiter. A delimiter is written only
			// between two non-blank segments, so the result never begins with a delimiter. For
			// example, "a", "", "c" with "-" give "a-c".
			if (StringUtils.isNotBlank(segment)) {
				if (path.length() > 0 && StringUtils.isNotBlank(delimiter)) {
					path.append(delimiter);
				}
				path.append(segment);
			}
		}
		
		@Override
		public String createURLSegment(T object, AVContext context) {
			StringBuilder path = new StringBuilder();
			for (ComposingBuilder nestedBuilder : this.nestedBuilders) {
				append(path, nestedBuilder.one().createURLSegment(object, context), nestedBuilder.two());
			}
			return path.toString();
		}
		
		@Override
		public String createURLSegment(T object, Object objectId2, AVContext context, String object2Rule) {
			StringBuilder path = new StringBuilder();
			for (ComposingBuilder nestedBuilder : this.nestedBuilders) {
				append(path, nestedBuilder.one().createURLSegment(object, objectId2, context, object2Rule), nestedBuilder.two());
			}
			return path.toString();
		}
		
		@Override
		public String createURLSegment(T object, Object objectId2, AVContext context) {
			StringBuilder path = new StringBuilder();
			for (ComposingBuilder nestedBuilder : this.nestedBuilders) {
				append(path, nestedBuilder.one().createURLSegment(object, objectId2, context), nestedBuilder.two());
			}
			return path.toString();
		}
		
		@Override
		public boolean isBuildLocalizedURLs() {
			return isLocalized;
		}
	}

	protected abstract class CoalesceBuilder extends Builder {
		
		private final List<Builder> nestedBuilders;
		private boolean isLocalized;	
		
		protected CoalesceBuilder(Builder nestedBuilder1, Builder nestedBuilder2) {	
			// The two-element list is never empty, so this assertion always passes. A null nested
			// builder is not caught here; it fails when it is used.
			this.nestedBuilders = Arrays.asList(nestedBuilder1, nestedBuilder2);

			Assert.notEmpty(this.nestedBuilders, "Nested builders must not be empty");
			
			this.isLocalized = false;
			for (Builder nestedBuilder : nestedBuilders) {
				if (nestedBuilder.isBuildLocalizedURLs()) {
					this.isLocalized = true;
				}
			}
		}
		
		@Override
		public String createURLSegment(T object, AVContext context) {
			// The builders are tried in order, and the first non-blank segment wins. If all of
			// them are blank, the result is "", not null.
			for (Builder nestedBuilder : this.nestedBuilders) {
				String nestedSegment = nestedBuilder.createURLSegment(object, context);
				if (StringUtils.isNotBlank(nestedSegment)) {
					return nestedSegment;
				}
			}
			return "";
		}
		
		@Override
		public String createURLSegment(T object, Object objectId2, AVContext context, String object2Rule) {
			for (Builder nestedBuilder : this.nestedBuilders) {
				String nestedSegment = nestedBuilder.createURLSegment(object, objectId2, context, object2Rule);
				if (StringUtils.isNotBlank(nestedSegment)) {
					return nestedSegment;
				}
			}
			return "";
		}
		
		@Override
		public String createURLSegment(T object, Object objectId2, AVContext context) {
			for (Builder nestedBuilder : this.nestedBuilders) {
				String nestedSegment = nestedBuilder.createURLSegment(object, objectId2, context);
				if (StringUtils.isNotBlank(nestedSegment)) {
					return nestedSegment;
				}
			}
			return "";
		}
		
		@Override
		public boolean isBuildLocalizedURLs() {
			return isLocalized;
		}
	}

	// Static members and methods
	
	/**
	 * Maps object type names to URL segment builder implementation classes.
	 */
	private static Map<String, Class> objectTypeBuilderMapping = new HashMap<String, Class>();

	/**
	 * Maps URL types defined as enum StorefrontURLType to object type names for the URLSegmentBuilder factory service.
	 */
	private static Map<StorefrontURLType, String> urlTypeBuilderMapping = new HashMap<StorefrontURLType, String>();
	
	/**
	 * Caches the URLSegmentBuilder instances based on the object type and siteDataDomain.
	 */
	private static Map<Pair<String, String>, URLSegmentBuilder> segmentBuilders = new HashMap<Pair<String, String>, URLSegmentBuilder>();
	
	/**
	 * Registers an implementation for a specified type. To register an implementation for
	 * a special {@link StorefrontURLType} the static method with the additional parameter
	 * <code>urlType</code> must be used instead.
	 * 
	 * @param typeName
	 * 			name of the type - value needed in Factory method. 
	 * @param builderImpl
	 * 			sub class of {@link URLSegmentBuilder}
	 */
	public static void registerURLBuilderImplementation(String typeName, Class builderImpl) {
		registerURLBuilderImplementation(typeName, builderImpl, null);
	}
	
	/**
	 * Registers an implementation for a specified type and maps it to a {@link StorefrontURLType} value.
	 * 
	 * @param typeName
	 * 			name of the type - value needed in Factory method. 
	 * @param builderImpl
	 * 			sub class of {@link URLSegmentBuilder}
	 * @param urlType
	 * 			{@link StorefrontURLType} to map the object type
	 */
	public static void registerURLBuilderImplementation(String typeName, Class builderImpl, StorefrontURLType urlType) {
		Assert.hasText(typeName, "Type name must not be null or empty");
		Assert.notNull(builderImpl, "Builder implementation class must not be null");
		Assert.isAssignable(URLSegmentBuilder.class, builderImpl, "Builder implementation class must be a sub class of URLSegmentBuilder class");
		// Registering the same type name again replaces the class for future lookups. Instances
		// already cached in segmentBuilders are kept.
		objectTypeBuilderMapping.put(typeName, builderImpl);
		if (urlType != null) {
			urlTypeBuilderMapping.put(urlType, typeName);
		}
	}
	
	/**
	 * Return a cached URLSegmentBuilder instance for the specified object type and the current siteDataDomain.
	 * 
	 * @param type
	 * 			the object type
	 * @return a cached URLSegmentBuilder instance for the specified object type and siteDataDomain.
	 */
	public static URLSegmentBuilder forObjectType(String type) {
		return forObjectType(type, DomainProvider.getInstance().getSiteDataDomain());
	}
	
	/**
	 * Retrieve URLSegmentBuilder instance for particular object type and siteDataDomain, with caching.
	 * 
	 * @param type name of the builder type
	 * @param siteDataDomain Domain object of the actual site in question. 
	 * @return the URL segment builder instance
	 */
	public static synchronized URLSegmentBuilder forObjectType(String type, Domain siteDataDomain) {
		Assert.hasText(type, "Type name must not be null or empty");
		Assert.notNull(siteDataDomain, "Site data domain must not be null");
		
		Pair<String, String> key = new Pair<String, String>(type, siteDataDomain.getUUID());
		// The static map is a plain HashMap guarded by this method's class lock, so concurrent first
		// calls for one key share a single instance. The key is the type name plus the
		// domain UUID, so each site data domain gets its own builder per type.
		if (segmentBuilders.containsKey(key)) {
			return segmentBuilders.get(key);
		}
		
		// An unregistered type fails here with an IllegalArgumentException from the assertion,
		// before any instantiation is tried.
		Class clazz = objectTypeBuilderMapping.get(type); 
		Assert.notNull(clazz, "No builder registered for object type: " + type);
		URLSegmentBuilder newURLSegmentBuilder;
		try {
			// Every registered class must declare a public constructor taking exactly one Domain.
			// If it has no such constructor, or the constructor throws, the failure is wrapped in
			// a SystemException.
			newURLSegmentBuilder = (URLSegmentBuilder)clazz.getConstructor(Domain.class).newInstance(siteDataDomain);
			segmentBuilders.put(key, newURLSegmentBuilder);
		} catch (Exception anyException) {
			throw new SystemException("Error instantiating builder class: " + clazz.getName(), anyException);
		}
		
		return newURLSegmentBuilder;
	}
	
	/**
	 * Retrieve URLSegmentBuilder instance for particular URL type. The URL type has to be assigned to the builder (use static method registerURLBuilderImplementation). 
	 * This methods returns a cached builder.
	 * 
	 * @param urlType the URL type. 
	 * @param siteDataDomain Domain object of the site in question. 
	 * @return the URL builder instance
	 */
	public static URLSegmentBuilder forURLType(StorefrontURLType urlType, Domain siteDataDomain) {
		Assert.notNull(urlType, "Type must not be null");
		Assert.notNull(siteDataDomain, "Site data domain must not be null");
		
		// The URL type must first have been registered through the three-argument
		// registerURLBuilderImplementation. Otherwise the lookup yields null and this assertion
		// throws.
		Assert.notNull(urlTypeBuilderMapping.get(urlType), "No builder registered for this URL type: " + urlType.getName());
		return URLSegmentBuilder.forObjectType(urlTypeBuilderMapping.get(urlType), siteDataDomain);
	}
}
