package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.transport.copymachine.ExtensibleObjectCopyHelper;
import com.dralelor.core.locale.ContextSpecific;
import com.dralelor.core.locale.LocaleSupport;
import com.dralelor.core.locale.Localized;
import com.dralelor.core.locale.SiteSpecific;
import com.dralelor.core.transport.copy.CopyOptions;
import com.dralelor.core.transport.copy.impl.CustomPropertiesProvider;
import com.dralelor.core.transport.data.CustomProperties;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * CustomPropertyProvider class that knows how to handle context specific
 * attributes (site-specific and locale-specific).
 */
public class ContextSpecificExtensibleObjectCustomPropertyProvider<F extends ExtensibleObject>
		implements CustomPropertiesProvider<F> {

	/**
	 * isIncluded filters attributes for reading, listing and unsetting; isSetIncluded filters only
	 * customSet.
	 */
	private final Predicate<ObjectAttributeDefinition> isIncluded;

	private final Predicate<ObjectAttributeDefinition> isSetIncluded;

	@Autowired
	public ContextSpecificExtensibleObjectCustomPropertyProvider() {

		this(Predicates.<ObjectAttributeDefinition> alwaysTrue(), Predicates.<ObjectAttributeDefinition> alwaysTrue());
	}

	public ContextSpecificExtensibleObjectCustomPropertyProvider(Predicate<ObjectAttributeDefinition> isIncluded) {
		this(isIncluded, isIncluded);
	}

	public ContextSpecificExtensibleObjectCustomPropertyProvider(Predicate<ObjectAttributeDefinition> isIncluded,
			Predicate<ObjectAttributeDefinition> isSetIncluded) {

		this.isIncluded = isIncluded;
		this.isSetIncluded = isSetIncluded;
	}

	@Override
	public CustomProperties getCustomProperties(CopyOptions copyOptions, F object) {

		return new ExtensibleObjectCustomProperties<F>(object);
	}

	public class ExtensibleObjectCustomProperties<F extends ExtensibleObject> implements CustomProperties {

		public final F eo;

		public final ObjectTypeDefinition otd;

		public final ExtensibleObjectCopyHelper copyHelper = new ExtensibleObjectCopyHelper();

		private final Map<String, Set<String>> attrNameContexts = new TreeMap<String, Set<String>>();

		public ExtensibleObjectCustomProperties(F eo) {

			this.eo = eo;
			this.otd = eo.getObjectTypeDefinition();
		}

		private ObjectAttributeDefinition getIncludedAttributeDefinition(String propertyName,
				Predicate<ObjectAttributeDefinition> isIncluded) {

			ObjectAttributeDefinition oad = this.otd.getCustomAttributeDefinition(propertyName);
			if (oad == null || !(isIncluded.apply(oad))) {
				return null;
			}
			return oad;
		}

		@Override
		public CustomProperties customSet(String propertyName, Object value) {

			ObjectAttributeDefinition oad = this.getIncludedAttributeDefinition(propertyName,
					ContextSpecificExtensibleObjectCustomPropertyProvider.this.isSetIncluded);

			if (oad == null) {
				return this;
			}

			// Attributes that are neither localizable nor site-specific have one value in the
			// default context; context-specific ones need a ContextSpecific map keyed by locale or
			// site.
			if (!oad.isLocalizable() && !oad.isSiteSpecific()) {

				this.eo.setValue(oad, this.copyHelper.toStorageValue(oad, value, this.eo), AVContextProvider
						.getInstance().getContext(oad));

			} else if (value instanceof ContextSpecific) {

				this.setValuesByContext(oad, propertyName, (ContextSpecific) value);

			} else {

				// A plain value for a context-specific attribute is refused rather than written
				// into one guessed context.
				throw new MetaDataException("Attribute value '" + value.toString() + "' not supported.");
			}

			return this;
		}

		public Iterator<String> customNames() {

			return this.getCustomNames().iterator();
		}

		/**
		 * Returns the names of the custom attributes (ensures to return each
		 * name only once, even if there are multiple values against different
		 * contexts for the same name).
		 * 
		 * @return the sorted attribute IDs
		 */
		public List<String> getCustomNames() {

			Collection<String> names = this.eo.getAttributeNames();
			List<String> filteredIds = new ArrayList<String>();

			for (String name : names) {

				ObjectAttributeDefinition oad = this.otd.getCustomAttributeDefinitionByStorageName(name);

				// Attributes that have no custom definition, or that the filter excludes, are left
				// out of the names.
				if (oad == null || !(isIncluded.apply(oad))) {
					continue;
				}

				String id = oad.getID();
				// Several stored values can map to the same attribute ID, one per context, so each
				// ID is added only once and then sorted.
				if (filteredIds.contains(id)) {
					continue;
				} else {
					filteredIds.add(id);
				}
			}

			Collections.sort(filteredIds);
			return filteredIds;
		}

		public boolean customHas(String propertyName) {

			return this.customGet(propertyName) != null;
		}

		@Override
		public Object customGet(String propertyName) {

			ObjectAttributeDefinition oad = this.getIncludedAttributeDefinition(propertyName, isIncluded);
			if (oad == null) {
				return null;
			}

			if (!oad.isLocalizable() && !oad.isSiteSpecific()) {
				return this.copyHelper.getTransportValue(this.eo, oad);
			} else {
				return this.getValuesByContext(oad, propertyName);
			}
		}

		public CustomProperties customUnset(String propertyName) {

			ObjectAttributeDefinition oad = this.getIncludedAttributeDefinition(propertyName, isIncluded);

			if (oad == null) {
				return this;
			}

			if (!oad.isLocalizable() && !oad.isSiteSpecific()) {
				this.eo.setValue(oad, null, AVContextProvider.getInstance().getContext(oad));
			} else {
				this.unsetValuesByContext(oad, propertyName);
			}

			return this;
		}

		/**
		 * For site specific attributes, this method removes all the values for
		 * that attribute from all sites. For localized attributes, it removes
		 * all the values of that attribute for all languages.
		 * 
		 * @param oad
		 * @param propertyName
		 */
		private void unsetValuesByContext(ObjectAttributeDefinition oad, String propertyName) {

			// The mapping is filled again on each call and never cleared, so contexts found
			// earlier stay in the map and are added to.
			this.loadContextMappings();

			Set<String> context = attrNameContexts.get(propertyName);
			// An attribute that has no stored context is left alone.
			if (context == null || context.size() == 0) {
				return;
			}

			// an attribute here has either all 'localized' contexts or all
			// 'site specific' contexts, so sample an element from it
			String[] values = context.toArray(new String[0]);

			// The first context decides whether every key is a site or a locale; mixed contexts
			// would be handled wrongly.
			boolean isSiteSpecific = AVContextUtils.getInstance().isSiteSpecific(values[0]);
			// Locale keys keep the current site domain; site keys replace it for each key.
			Domain site = DomainProvider.getInstance().getSiteDomain();

			for (String key : values) {

				LocaleInformation locale = null;
				if (isSiteSpecific) {
					site = AVContextUtils.getInstance().getSiteDomain(eo, key);
				} else {
					locale = this.getLocale(key);
				}

				this.eo.setValue(oad, null, AVContextProvider.getInstance().getContext(oad, locale, site));
			}
		}
		
		/**
		 * For an attribute which is localizable or site specific, this method 
		 * fetches all the values of that attribute from all the supported 
		 * locales or sites.
		 * 
		 * @param oad
		 * @param propertyName
		 */
		private ContextSpecific getValuesByContext(ObjectAttributeDefinition oad, String propertyName) {

			this.loadContextMappings();

			Set<String> context = attrNameContexts.get(propertyName);
			if (context == null || context.size() == 0) {
				return null;
			}

			// an attribute here has either all 'localized' contexts or all
			// 'site specific' contexts, so sample an element from it
			String[] values = context.toArray(new String[0]);

			boolean isSiteSpecific = AVContextUtils.getInstance().isSiteSpecific(values[0]);
			ContextSpecific o = isSiteSpecific ? new SiteSpecific() : new Localized();
			Domain site = DomainProvider.getInstance().getSiteDomain();

			for (String key : values) {

				LocaleInformation locale = null;
				if (isSiteSpecific) {
					site = AVContextUtils.getInstance().getSiteDomain(eo, key);
				} else {
					locale = this.getLocale(key);

					// only entertain context of active locales
					if (!locale.isActive()) {
						continue;
					}

					// Locale keys are stored in Java form and are turned into the transport form
					// before they are used as output keys.
					key = LocaleSupport.fromJava(key);
				}

				// get value for given context
				Object value = this.eo.getValue(oad,
						AVContextProvider.getInstance().getContext(oad, locale, site));
				value = this.copyHelper.toTransportValue(oad, value);
				if (value != null) {
					o.put(key, value);
				}
			}

			// Null is returned instead of an empty map, so customHas reports false when no active
			// context holds a value.
			return o.size() > 0 ? o : null;
		}

		/**
		 * For an attribute which is localized or site specific, this method puts
		 * the value of that attribute corresponding to each supported locale or site.
		 *  
		 * @param oad
		 * @param propertyName
		 * @param contextSpecific
		 */
		private void setValuesByContext(ObjectAttributeDefinition oad, String propertyName,
				ContextSpecific contextSpecific) {

			Set<String> keySet = contextSpecific.keySet();
			// An empty map leaves the stored values as they are; it does not clear them.
			if (keySet.size() == 0) {
				return;
			}

			String[] keys = keySet.toArray(new String[0]);
			// As in reading, the first key decides whether all keys are taken as sites or as
			// locales.
			boolean isSiteSpecific = AVContextUtils.getInstance().isSiteSpecific(keys[0]);
			Domain site = DomainProvider.getInstance().getSiteDomain();

			for (String key : keySet) {

				Object value = contextSpecific.get(key);

				LocaleInformation locale = null;
				if (isSiteSpecific) {
					site = AVContextUtils.getInstance().getSiteDomain(eo, key);
				} else {
					locale = this.getLocale(key);
				}

				this.eo.setValue(oad, this.copyHelper.toStorageValue(oad, value, eo),
						AVContextProvider.getInstance().getContext(oad, locale, site));
			}
		}

		private void loadContextMappings() {

			// Every stored value is visited, one per context, and its context is recorded under
			// the attribute ID, which is the key for the propertyName lookups.
			for (AttributeValue av : this.eo.getAttributeValues()) {

				ObjectAttributeDefinition oad = this.otd.getCustomAttributeDefinitionByStorageName(av.getName());
				if (oad == null || !(isIncluded.apply(oad))) {
					continue;
				}

				String attrName = oad.getID();
				// Empty values are skipped, so their context never shows up for reading or
				// unsetting.
				if (av.getObject() == null) {
					continue;
				}

				Set<String> context = attrNameContexts.get(attrName);
				if (context == null) {
					context = new HashSet<String>();
					attrNameContexts.put(attrName, context);
				}

				context.add(av.getContextID());
			}
		}

		private LocaleInformation getLocale(String localeId) {

			return LocaleMgrImpl.getInstance().getLocaleByID(localeId);
		}
	}
}
