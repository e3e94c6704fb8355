package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * This interface is used to provide source code preferences from arbitrary
 * sources. 
 */
public interface SourceCodePreferencesProvider {

  /** the bean id of the provider implementation */
  public static final String BEAN_ID = "sourceCodePreferencesProvider";

  /**
   * Returns the SourceCodePreferences for the given parameters.
   */
  public SourceCodePreferences getSourceCodePreferences(Domain domain) throws SourceCodePreferencesUnavailableException;
}
