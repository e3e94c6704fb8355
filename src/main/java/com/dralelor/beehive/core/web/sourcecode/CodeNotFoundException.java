package com.dralelor.beehive.core.web.sourcecode;

/**
 * This exception is thrown, whenever a user attempts to manually apply
 * source code, but there is no active or inactive source code.
 */
public class CodeNotFoundException extends CodeException {
  private static final long serialVersionUID = 1946412097L;

  /**
   * The offending code is passed both in the message and as a separate value for callers.
   */
  public CodeNotFoundException(String code) {
    super("Source code '" + code + "' not found.", code);
  }
}
