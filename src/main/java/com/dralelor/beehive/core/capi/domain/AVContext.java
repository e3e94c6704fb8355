/*
 * Declares an attribute-value context with an ID, locale and site flags, a default marker and a
 * fallback context.
 */
package com.dralelor.beehive.core.capi.domain;

public interface AVContext
{

    public String getContextID();


    public boolean isLocalizable();

    public boolean isSiteSpecific();



    public boolean isDefaultContext();

    public AVContext getFallbackContext();

}
