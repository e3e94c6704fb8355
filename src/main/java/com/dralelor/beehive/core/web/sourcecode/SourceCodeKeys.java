package com.dralelor.beehive.core.web.sourcecode;

import com.dralelor.beehive.core.capi.sourcecode.SourceCodeGroup;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * This class holds a pair of <code>SourceCodeGroup</code> ID and source code that belongs to such
 * campaign. It is typically used for parsing cookie values, i.e. parsing the representation of 
 * these key attributes into attribute values.
 */
public class SourceCodeKeys {
  private final String code;
  private final String groupId;

  public SourceCodeKeys(String code, String groupId) {
    this.code = code;
    this.groupId = groupId;
  }

  public SourceCodeKeys(String code, SourceCodeGroup group) {
    // The cast picks the String constructor. Without it, null would be ambiguous between the two
    // overloads.
    this(code, group == null ? (String) null : group.getId());
  }

  /**
   * Create a SourceCodeKeys object with a source code but no groupId.
   */
  public SourceCodeKeys(String code) {
    this(code, (String) null);
  }

  public String getCode() {
    return code;
  }

  public String getGroupId() {
    return groupId;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof SourceCodeKeys && equals((SourceCodeKeys) other);
  }

  private boolean equals(SourceCodeKeys other) {
    // Codes compare case-insensitively, but group IDs must match exactly. Either side may be null.
    return StringUtils.equalsIgnoreCase(other.getCode(), code) && StringUtils.equals(other.getGroupId(), groupId);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // codes compare case-insensitively, so the hash must not depend on case
    return code.toLowerCase(Locale.ROOT).hashCode();
  }

}
