/*
 * Checked exception for source code preferences that cannot be obtained; the request handler
 * either logs it and returns false or rethrows it wrapped in a RuntimeException.
 */
package com.dralelor.beehive.core.web.sourcecode;

/**
 * This exception is thrown when source code preferences cannot be retrieved. 
 */
public class SourceCodePreferencesUnavailableException extends Exception {
  private static final long serialVersionUID = 1946412097L;

  /**
   * Leaves both message and cause null.
   */
  public SourceCodePreferencesUnavailableException() {
    super();
  }
  
  public SourceCodePreferencesUnavailableException(String message, Throwable throwable) {
    super(message, throwable);
  }
  
  public SourceCodePreferencesUnavailableException(String message) {
    super(message);
  }
  
  public SourceCodePreferencesUnavailableException(Throwable throwable) {
    super(throwable);
  }
}
