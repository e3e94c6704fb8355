package com.dralelor.beehive.core.internal.search.sql;

/**
 * Instances of this class represent definitions of domain objects/value objects. A query object is just
 * a "view" on a domain object whereas the domain object is sort of the conceptual model base for a
 * query object.
 * 
 */
public class QueryObjectDefinition {

  /* Fields */
  /** Name of the domain/value object. */
  private String objectName = null;
  /** Name of the factory the domain object is bound to. */
  private String homeName = null;
  /** Definition of the table containing this domain object. */
  private TableMappingDefinition table = null;

  /**
   * Lazily cached toString text; valid because no field changes after construction.
   */
  private String representation = null;

  /**
   * Constructor.
   * 
   * @param objectName
   *            Value object name.
   * @param homeName
   *            Value object home.
   * @param table
   *            Table mapping object.
   */
  public QueryObjectDefinition(String objectName, String homeName, TableMappingDefinition table) {
    super();
    if ((objectName == null) || (objectName.trim().length() == 0)) {
      throw new IllegalArgumentException("objectName may not be null or empty string.");
    }
    if (table == null) {
      throw new IllegalArgumentException("table may not be null.");
    }
    this.objectName = objectName.trim();
    // The factory name may be null, in which case a factory lookup by name gets null.
    this.homeName = (homeName != null) ? homeName.trim() : null;
    this.table = table;
  }

  /* Methods */

  /**
   * Returns the name of the domain/value object.
   */
  public String getObjectName() {
    return objectName;
  }

  /**
   * Returns the factory name of this object.
   */
  public String getFactoryName() {
    return homeName;
  }

  /**
   * Returns a table definition which allows direct access to all attributes of this domain object.
   */
  public TableMappingDefinition getTable() {
    return table;
  }

  /**
   * Returns human readable string representation of this instance.
   */
  @Override
  public synchronized String toString() {
    if (representation == null) {
      StringBuilder buf = new StringBuilder(100);
      buf.append("QueryObjectDefinition [objectName:'");
      buf.append(objectName);
      buf.append("', homeName:'");
      buf.append(homeName);
      buf.append("', table:");
      // table is checked non-null in the constructor, so this call cannot throw
      // NullPointerException.
      buf.append(table.toString());
      buf.append("]");
      representation = buf.toString();
    }
    return representation;
  }
}
