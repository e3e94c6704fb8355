/*
 * Contract shared by menu items and menu actions: a localized name, short description and
 * description, each also with a no-locale form for the default language, plus the site-menu flag.
 * Because it extends Sortable, implementers also supply position and UUID.
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.foundation.util.Sortable;

public interface MenuElement extends Sortable {

	public String getName();

	public void setName( final String name );
	
	public void setName( final String name, final String localeId );
	
	public String getShortDescription();

	public String getShortDescription(final String localeId);
	
	public void setShortDescription(final String shortDescription);
	
	public void setShortDescription(final String shortDescription, final String localeId);
	
	public String getDescription();

	public String getDescription(final String localeId);
	
	public void setDescription(final String description);
	
	public void setDescription(final String description, final String localeId);
	
	public boolean isSiteMenu();
	
	public void setSiteMenu( final boolean siteMenu );
	
}
