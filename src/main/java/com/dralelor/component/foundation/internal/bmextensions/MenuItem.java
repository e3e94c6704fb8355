/*
 * Wraps a bound menu-item object (JAXMenuItem) and keeps beside it two lists of MenuAction
 * objects, which this class never fills itself; callers add to them through the live lists the
 * getters return. Name, short description and description use the same per-locale cache scheme as
 * MenuAction: x-default is stored as default on read, and default is written as x-default.
 * getBMMenuActions is a live filtered view of the action list. clone copies the item's own fields
 * into a new binding and shares the action objects, and equality and hashing use only the id.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXMenuItem;
import com.dralelor.component.foundation.internal.bmextensions.binding.MenuActionType;
import com.dralelor.component.foundation.internal.bmextensions.binding.MenuItemType;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItem implements MenuElement {

	/**
	 * Per-locale text caches, filled on lookup misses and by the setters; x-default entries are
	 * keyed as default.
	 */
	private final Map<String, String> nameCache;
	private final Map<String, String> shortDescriptionCache;
	private final Map<String, String> descriptionCache;

	/**
	 * Returned directly by getMenuActions, so it is filled and changed by callers; starts empty.
	 */
	private final List<MenuAction> actions;
	/**
	 * Kept apart from actions, not seen by getBMMenuActions, and also returned directly.
	 */
	private final List<MenuAction> internalActions;
	private final JAXMenuItem jaxMenuItem;
	/**
	 * Creates the localized-string entries for the setters and the new binding in clone.
	 */
	ObjectFactory objFactory;

	MenuItem( final JAXMenuItem jaxMenuItem ) {
		this.jaxMenuItem = jaxMenuItem;
		this.actions = new ArrayList<MenuAction>();
		this.internalActions = new ArrayList<MenuAction>();
		this.objFactory = new ObjectFactory();
		this.descriptionCache = Collections
				.synchronizedMap(new HashMap<String, String>());
		this.shortDescriptionCache = Collections
				.synchronizedMap(new HashMap<String, String>());
		this.nameCache = Collections
				.synchronizedMap(new HashMap<String, String>());
	}

	public String getId() {
		return jaxMenuItem.getId();
	}

	public void setId( final String id ) {
		jaxMenuItem.setId(id);
	}

	/**
	 * @return the name in the default language
	 */
	@Override
	public String getName() {
		return getName("default");
	}

	public String getName( final String localeId ) {

		// Cache first. On a miss all name entries are scanned and cached by language, and the last
		// one matching localeId case-insensitively is returned, or null when none matches.
		String name = nameCache.get(localeId);
		if (name != null) {
			return name;
		}
		for (JAXLocalizedString locString : jaxMenuItem.getName()) {
			String lang = locString.getLang();
			String value = locString.getValue();

			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}

			nameCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				name = value;
			}
		}

		return name;
	}

	@Override
	public void setName( final String name ) {
		setName(name, "default");
	}

	@Override
	public void setName( final String name, final String localeId ) {

		// Maps default to the binding's x-default, appends a new entry, and caches it under the
		// localeId as passed.
		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}

		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(name);
		jaxMenuItem.getName().add(jaxLocalizedString);

		nameCache.put(localeId, name);
	}

	@Override
	public String getShortDescription() {
		return getShortDescription("default");
	}

	@Override
	public String getShortDescription( final String localeId ) {

		// Same lookup as getName(String), over the short-description entries.
		String shortDescription = shortDescriptionCache.get(localeId);
		if (shortDescription != null) {
			return shortDescription;
		}

		for (JAXLocalizedString locString : jaxMenuItem.getShortDescription()) {
			String lang = locString.getLang();
			String value = locString.getValue();

			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}

			shortDescriptionCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				shortDescription = value;
			}
		}

		return shortDescription;
	}

	@Override
	public void setShortDescription( final String shortDescription ) {
		setShortDescription(shortDescription, "default");
	}

	@Override
	public void setShortDescription( final String shortDescription,
			final String localeId ) {

		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}
		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(shortDescription);
		jaxMenuItem.getShortDescription().add(jaxLocalizedString);

		shortDescriptionCache.put(localeId, shortDescription);
	}

	@Override
	public String getDescription() {
		return getDescription("default");
	}

	@Override
	public String getDescription( final String localeId ) {

		// Same lookup as getName(String), over the description entries.
		String description = descriptionCache.get(localeId);
		if (description != null) {
			return description;
		}

		for (JAXLocalizedString locString : jaxMenuItem.getDescription()) {
			String lang = locString.getLang();
			String value = locString.getValue();

			if ("x-default".equalsIgnoreCase(lang)) {
				lang = "default";
			}

			descriptionCache.put(lang, value);
			if (lang.equalsIgnoreCase(localeId)) {
				description = value;
			}
		}

		return description;
	}

	@Override
	public void setDescription( final String description ) {
		setDescription(description, "default");
	}

	@Override
	public void setDescription( final String description,
			final String localeId ) {

		String lang = localeId;
		if ("default".equalsIgnoreCase(localeId)) {
			lang = "x-default";
		}

		JAXLocalizedString jaxLocalizedString = objFactory
				.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(description);
		jaxMenuItem.getDescription().add(jaxLocalizedString);

		descriptionCache.put(localeId, description);
	}

	@Override
	public boolean isSiteMenu() {
		return jaxMenuItem.isSite();
	}

	@Override
	public void setSiteMenu( final boolean siteMenu ) {
		jaxMenuItem.setSite(siteMenu);
	}

	public String getIconImage() {
		return jaxMenuItem.getIcon();
	}

	public void setIconImage( final String iconImage ) {
		jaxMenuItem.setIcon(iconImage);

	}

	public MenuItemType getType() {
		// An unset type reads as BM.
		MenuItemType type = jaxMenuItem.getType();
		if (type == null) {
			type = MenuItemType.BM;
		}
		return type;
	}

	public List<MenuAction> getMenuActions() {
		return this.actions;
	}

	public Collection<MenuAction> getBMMenuActions() {
		// Guava's filtered view is live, so actions added to the list later show up. It holds only
		// actions whose type is BM, and unset types count as BM through MenuAction.getType.
		return Collections2.filter(this.actions, new BMMenuActionFilter());
	}

	public List<MenuAction> getInternalMenuActions() {
		return this.internalActions;
	}

	@Override
	public String toString() {
		return "MI(" + hashCode() + "): id='" + getId() + "', "
				+ "name='" + getName() + "', " + "shortDescription='"
				+ getShortDescription() + "', " + "description='"
				+ getDescription() + "', " + "siteMenu=" + isSiteMenu() + ", "
				+ "position=" + getPosition() + ", " + "iconImage='"
				+ getIconImage() + "'";
	}

	class BMMenuActionFilter implements Predicate<MenuAction> {

		@Override
		public boolean apply( final MenuAction input ) {
			return input.getType() == MenuActionType.BM;
		}

	}

	@Override
	public Object clone() {
		// This code copies only the id, icon, position, site flag and the three localized lists
		// into the new binding; the localized entries themselves are shared.
		JAXMenuItem newJaxMenuItem = this.objFactory.createJAXMenuItem();
		newJaxMenuItem.setId(jaxMenuItem.getId());
		newJaxMenuItem.setIcon(jaxMenuItem.getIcon());
		newJaxMenuItem.setPosition(jaxMenuItem.getPosition());
		newJaxMenuItem.setSite(jaxMenuItem.isSite());
		newJaxMenuItem.getName().addAll(jaxMenuItem.getName());
		newJaxMenuItem.getShortDescription().addAll(
				jaxMenuItem.getShortDescription());
		newJaxMenuItem.getDescription().addAll(jaxMenuItem.getDescription());

		// The clone gets its own action lists holding the same MenuAction objects, so editing an
		// action through one item shows in the other, while adding or removing actions does not.
		MenuItem theClone = new MenuItem(newJaxMenuItem);
		theClone.getMenuActions().addAll(this.getMenuActions());
		theClone.getInternalMenuActions().addAll(this.getInternalMenuActions());

		return theClone;
	}

	/**
	 * Equality is by id alone, and hashCode also uses only the id. Items that are equal therefore
	 * hash alike in hash-based collections.
	 */
	@Override
	public boolean equals( final Object object ) {

		if (object instanceof MenuItem) {
			if (((MenuItem) object).getId().equals(this.getId())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Only the id is used, matching equals.
		return 14 * this.getId().hashCode();
	}
	
	// Sortable
	@Override
	public double getPosition() {
		// Position comes from the binding's integer: an unset one is null from getPositionObj and
		// is passed to LegacyUtils.safeGet.
		return LegacyUtils.safeGet(getPositionObj());
	}

	@Override
	public Double getPositionObj() {
		Integer p = jaxMenuItem.getPosition();
		return null == p ? null : p.doubleValue();
	}	
	//Sortable end
	
	// Sortable
	@Override
	public String getUUID() {
		// The id doubles as the Sortable identifier.
		return getId();
	}
	// Sortable end

	@Override
	public void setPosition(Double position) {
		// intentionally a no-op
	}

}
