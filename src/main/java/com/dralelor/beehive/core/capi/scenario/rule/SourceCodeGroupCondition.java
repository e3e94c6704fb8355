package com.dralelor.beehive.core.capi.scenario.rule;

import com.dralelor.beehive.core.capi.scenario.Context;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.ObjectUtils;

/**
 * The source-code group condition is an expression that is true whenever the set of source
 * codes associated with an edge on a computed path during scenario evaluation contains an
 * element in the set of source codes for a specified source-code group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SourceCodeGroupCondition extends ScenarioRuleExpression {

  /**
   * Holds the group ID that evaluate looks up. It may be null, and equals and hashCode both treat
   * null consistently.
   */
  @XmlAttribute(name = "id")
  private String id;

  // default constructor for JAXB
  private SourceCodeGroupCondition() {
    // nop
  }

  /**
   * Create and return a new instance of {@code SourceCodeGroupCondition} for
   * the {@code SourceCodeGroup} identified by the specified ID.
   *
   * @param id the ID of the source-code group to check.
   */
  public SourceCodeGroupCondition(String id) {
    // Chains to the no-argument constructor so both creation paths share the same initialisation.
    this();

    setID(id);
  }

  /**
   * Return the ID of the source-code group to check.
   *
   * @return the ID of the source-code group to check.
   */
  public String getID() {
    return this.id;
  }

  /**
   * Set the ID of the source-code group to check to the specified value.
   *
   * @param id the ID of the source-code group to check.
   */
  public void setID(String id) {
    this.id = id;
  }
  
  
  /**
   * Evaluates the expression in the given context.
   *
   * @param context the context to use for evaluation.
   */
  @Override
  public boolean evaluate(Context context) {
    // check for the presence of the source code group ID in the context
    return context.containsSourceCodeGroupID(this.id);
  }

  @Override
  public boolean equals(Object other) {
    // The instanceof test also returns false for a null argument. It accepts subclasses, so a
    // subclass with the same ID compares equal.
    if (!(other instanceof SourceCodeGroupCondition)) {
      return false;
    }
    SourceCodeGroupCondition condition = (SourceCodeGroupCondition) other;

    // Null-safe comparison: two conditions with null IDs are equal.
    return ObjectUtils.equals(this.id, condition.id);
  }

  @Override
  public int hashCode() {
    // Seeds the hash with the class hash, so this condition's hashes differ from other expression
    // types hashing the same ID.
    int hashCode  = SourceCodeGroupCondition.class.hashCode();
    // Rotates the seed left by 5 bits without losing bits. For example, 1 becomes 32, and
    // 0x80000000 becomes 0x10.
    hashCode      = (hashCode >>> 27) | (hashCode << 5);
    // A null ID adds nothing, which keeps hashCode consistent with equals for null IDs.
    hashCode     += (this.id == null) ? 0 : this.id.hashCode();
    return hashCode;
  }
}
