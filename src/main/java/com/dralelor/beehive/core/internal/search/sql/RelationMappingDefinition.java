package com.dralelor.beehive.core.internal.search.sql;

/**
 * Instances of this class represent join operations defined in a table relation. A mapping is the join
 * between two single table mappings which needs to be performed in order to merge the results
 * of these relational data footprints. This merge is required the access the attributes of a query
 * object and also to build the foundation for the navigation of the relation.
 * 
 */
public class RelationMappingDefinition implements Comparable {

  /* Fields */
  /** Source table mapping. */
  private TableMappingDefinition sourceTable = null;
  /** Target table mapping. */
  private TableMappingDefinition targetTable = null;
  /** Source recursive relation flag. */
  private boolean recursiveFlag = false;
  /** Relation mapping index. */
  private int index = 0;
  /** Representation of this instance. */
  private String representation = null;

  /**
   * Constructor.
   * 
   * @param sourceTable
   *            TableMappingDefinition.
   * @param targetTable
   *            TableMappingDefinition.
   * @param index
   *            int
   */
  public RelationMappingDefinition(TableMappingDefinition sourceTable, TableMappingDefinition targetTable,
          int index) {
    // Defaults to a non-recursive join.
    this(sourceTable, targetTable, index, false);
  }

  /**
   * Constructor.
   * 
   * @param sourceTable
   *            TableMappingDefinition.
   * @param targetTable
   *            TableMappingDefinition.
   * @param index
   *            int
   * @param recursiveFlag
   *            boolean
   */
  public RelationMappingDefinition(TableMappingDefinition sourceTable, TableMappingDefinition targetTable,
          int index, boolean recursiveFlag) {
    super();
    if (sourceTable == null) {
      throw new IllegalArgumentException("sourceTable may not be null.");
    }
    if (targetTable == null) {
      throw new IllegalArgumentException("targetTable may not be null.");
    }
    // A negative index is rejected so compareTo's subtraction stays free of overflow.
    if (index < 0) {
      throw new IllegalArgumentException("index may not be lower then zero.");
    }
    this.sourceTable = sourceTable;
    this.targetTable = targetTable;
    this.index = index;
    this.recursiveFlag = recursiveFlag;
  }

  /* Methods */

  /**
   * Returns the mapping definition of the source table of this mapping.
   */
  public TableMappingDefinition getSourceTable() {
    return sourceTable;
  }

  /**
   * Returns the mapping definition of the target table of this mapping.
   */
  public TableMappingDefinition getTargetTable() {
    return targetTable;
  }

  /**
   * Returns whether this relation mapping represents a recursive table join.
   */
  public boolean isRecursive() {
    return recursiveFlag;
  }

  /**
   * Returns the index within the query relation this instance represents the i.th relation mapping.
   */
  public int getIndex() {
    return index;
  }

  /**
   * Returns human readable string representation of this instance.
   */
  @Override
  public synchronized String toString() {
    // Cached after first build; safe to cache because all fields are set once in the constructor.
    if (representation == null) {
      StringBuilder buf = new StringBuilder();
      buf.append("RelationMappingDefinition [sourceTable:");
      buf.append(sourceTable.toString());
      buf.append(", targetTable:");
      buf.append(targetTable.toString());
      buf.append(", recursiveFlag:");
      if (recursiveFlag) {
        buf.append("true]");
      } else {
        buf.append("false]");
      }
      representation = buf.toString();
    }
    return representation;
  }

  /**
   * ---- implementation of java.lang.Comparable interface  ---  Compares this
   * object with the specified object for order.  Returns a
   * negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.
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
    RelationMappingDefinition rdm = (RelationMappingDefinition) obj;
    // Sorting puts mappings in ascending index order, which is the join order; equal indexes
    // compare as 0 without being equal.
    return index - rdm.index;
  }
}
