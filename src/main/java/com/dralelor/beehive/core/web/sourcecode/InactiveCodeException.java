package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;

/**
 * This exception is thrown, whenever a user attempts to manually apply
 * source code, but there is only inactive source code.
 */
public class InactiveCodeException extends CodeException {
  private static final long serialVersionUID = 1946412097L;
  private SourceCodeGroup group;

  /**
   * Carries the group that was found, so callers can handle an inactive campaign, for example for
   * redirects.
   */
  public InactiveCodeException(String code, SourceCodeGroup group) {
    super("Source code '" + code + "' found but not active.", code);
    this.group = group;
  }

  public SourceCodeGroup getGroup() {
    return group;
  }

}
