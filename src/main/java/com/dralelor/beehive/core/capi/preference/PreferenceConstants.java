package com.dralelor.beehive.core.capi.preference;

/**
 * The constants shared by the preference manager and the classes that read preferences through
 * it; classes implement it to use them without qualification. It holds no constant that is in
 * use yet.
 */
public interface PreferenceConstants
{

}
