package com.dralelor.beehive.core.web.sourcecode;

/**
 * Base of the exceptions thrown when a source code a user applies cannot be used; it carries the
 * offending code.
 */
public class CodeException extends Exception
{
  private static final long serialVersionUID = 1946412097L;
  private final String code;

  /**
   * @param message the text of the exception
   * @param code the source code that could not be applied
   */
  public CodeException(String message, String code) {
    super(message);
    // The code is kept as given, null included, and is not added to the message.
    this.code = code;
  }

  /**
   * @return the source code that could not be applied
   */
  public String getCode() {
    return code;
  }
}
