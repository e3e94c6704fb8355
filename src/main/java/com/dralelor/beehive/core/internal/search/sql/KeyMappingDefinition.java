package com.dralelor.beehive.core.internal.search.sql;

/**
 * Instances of this class represent definitions of attribute mappings required to transform relational
 * database entries into instances of attribute type. This definition maps exactly one SQL column to a
 * given attribute value plus the type code of that attribute value.
 * 
 */
public class KeyMappingDefinition implements Comparable {

  /* Fields */
  private String name = null;
  /**
   * Only 1, 2, 3 and 6 pass the constructor, so toString always finds a matching case.
   */
  private int typecode = 0;
  private int index = 0;
  private String representation = null;

  /**
   * Constructor.
   * 
   * @param name
   *            Attribute name.
   * @param typecode
   *            AttributeType.
   * @param index
   *            Attribute index.
   */
  public KeyMappingDefinition(String name, int typecode, int index) {
    super();
    // Names are trimmed before storing, so " ID " and "ID" map to the same column.
    if ((name == null) || (name.trim().length() == 0)) {
      throw new IllegalArgumentException("name may not be null or empty string.");
    }
    // accepted type codes: 1 = INT, 2 = FLOAT, 3 = TEXT, 6 = DATE
    switch (typecode) {
    case 1:
    case 2:
    case 3:
    case 6:
      break;
    default:
      throw new IllegalArgumentException("typecode is not a part of AttributeType.");
    }
    if (index < 0) {
      throw new IllegalArgumentException("index may not be lower then zero.");
    }
    this.name = name.trim();
    this.typecode = typecode;
    this.index = index;
  }

  /* Methods */

  /**
   * Returns the name of the attribute.
   */
  public String getName() {
    return name;
  }

  /**
   * Returns typecode representing the type of the attribute.
   */
  public int getType() {
    return typecode;
  }

  /**
   * Returns the index of the attribute.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns human readable string representation of this instance.
   */
  @Override
  public synchronized String toString() {
    // The text is built once and cached; synchronized keeps two threads from building it at once,
    // and fields never change after construction.
    if (representation == null) {
      StringBuilder buf = new StringBuilder();
      buf.append("KeyMappingDefinition [name:'");
      buf.append(name);
      switch (typecode) {
      case 1:
        buf.append("', typecode:INT]");
        break;
      case 2:
        buf.append("', typecode:FLOAT]");
        break;
      case 3:
        buf.append("', typecode:TEXT]");
        break;
      case 6:
        buf.append("', typecode:DATE]");
        break;
      }
      representation = buf.toString();
    }
    return representation;
  }

  /* ---- implementation of java.lang.Comparable interface ---- */

  /**
   * Compares this object with the specified object for order.  Returns a
   * negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.<p>
   *
   * @param   obj the Object to be compared.
   *
   * @return  a negative integer, zero, or a positive integer as this object
   *		is less than, equal to, or greater than the specified object.
   *
   * @exception ClassCastException the specified object's type prevents it
   *            from being compared to this Object.
   */
  @Override
  public synchronized int compareTo(Object obj) {
    KeyMappingDefinition kdm = (KeyMappingDefinition) obj;
    // Ordering is by index only; definitions with equal index compare as 0 though equals is not
    // overridden. Subtraction cannot overflow as indexes are never negative.
    return index - kdm.index;
  }

}
