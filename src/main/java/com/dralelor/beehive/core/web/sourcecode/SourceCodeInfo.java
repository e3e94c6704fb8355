/*
 * Pairs a source code with its SourceCodeGroup object and reduces the pair to the ID-based
 * SourceCodeKeys form that the cookie handler stores.
 */
package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class SourceCodeInfo {

  private String code = null;
  private SourceCodeGroup group = null;

  public SourceCodeInfo(String code, SourceCodeGroup group) {
    this.code = code;
    this.group = group;
  }

  public String getCode() {
    return code;
  }

  public SourceCodeGroup getGroup() {
    return group;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  public SourceCodeKeys toSourceCodeKeys() {
    // A null group gives keys with a null group ID instead of failing, so a code with no known
    // group can still be carried.
    return new SourceCodeKeys(code, group == null ? null : group.getId());
  }

}
