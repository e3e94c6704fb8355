package com.dralelor.beehive.core.internal.search.sql;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances of this class represent definitions of query relation mappings. Each mapping is based on
 * exactly one table mapping. The table mappings are responsible for conversion from the relational
 * data model to the associative data model whereas the query relation definition provide the glue for
 * the connection between query objects.
 * 
 */
public class QueryRelationDefinition {

  /* Fields */
  /** Relation name. */
  private String name = null;
  /** Source object definition. */
  private QueryObjectDefinition sourceObject = null;
  /** Target object definition. */
  private QueryObjectDefinition targetObject = null;
  /** List with table relation mappings. */
  private List<RelationMappingDefinition> relationMappings = null;

  /** Representation of this instance. */
  private String representation = null;

  /**
   * Constructor.
   * 
   * @param name
   *            Name of relation.
   * @param sourceObject
   *            Source object definition.
   * @param targetObject
   *            Target object defintion.
   * @param relationMappings
   *            Relation mapping iterator.
   */
  public QueryRelationDefinition(String name, QueryObjectDefinition sourceObject,
          QueryObjectDefinition targetObject, Iterator<RelationMappingDefinition> relationMappings) {
    // The iterator is consumed here; callers cannot reuse it afterwards.
    super();
    if ((name == null) || (name.trim().length() == 0)) {
      throw new IllegalArgumentException("name may not be null or empty string.");
    }
    if (sourceObject == null) {
      throw new IllegalArgumentException("sourceObject may not be null.");
    }
    if (targetObject == null) {
      throw new IllegalArgumentException("targetObject may not be null.");
    }
    // At least one mapping is required because every relation needs a join to navigate.
    if (relationMappings == null || (!relationMappings.hasNext())) {
      throw new IllegalArgumentException("vector of relation mappings may not be null or empty.");
    }
    this.name = name.trim();
    this.sourceObject = sourceObject;
    this.targetObject = targetObject;
    // Mappings are copied in iterator order and not sorted by index, so order is the caller's
    // responsibility.
    this.relationMappings = new LinkedList<RelationMappingDefinition>();
    while (relationMappings.hasNext()) {
      RelationMappingDefinition element = relationMappings.next();
      this.relationMappings.add(element);
    }
  }

  /* Methods */

  /**
   * Returns the relation name between the "source" and "target query object."
   */
  public String getRelationName() {
    return name;
  }

  /**
   * Returns the source query object definition of this relation.
   */
  public QueryObjectDefinition getSource() {
    return sourceObject;
  }

  /**
   * Returns the target query object definition of this relation.
   */
  public QueryObjectDefinition getTarget() {
    return targetObject;
  }

  /**
   * Returns all relation mapping objects.
   */
  public Iterator<RelationMappingDefinition> getRelationMappings() {
    // Returns an iterator over the internal list, so remove on it would change this definition and
    // its cached toString would then be stale.
    return relationMappings.iterator();
  }

  /**
   * Returns the number of relation mappings.
   */
  public int getRelationMappingsCount() {
    return relationMappings.size();
  }

  /**
   * Returns human readable string representation of this instance.
   */
  @Override
  public synchronized String toString() {
    if (representation == null) {
      StringBuilder buf = new StringBuilder();
      buf.append("QueryRelationDefinition ('");
      buf.append(sourceObject.getObjectName());
      buf.append(" ");
      buf.append(name);
      buf.append(" ");
      buf.append(targetObject.getObjectName());
      buf.append("') [name:'");
      buf.append(name);
      buf.append("', sourceObject:");
      buf.append(sourceObject.toString());
      buf.append(", targetObject:");
      buf.append(targetObject.toString());
      buf.append(", relationMappings:");
      Iterator<RelationMappingDefinition> enm = getRelationMappings();
      while (enm.hasNext()) {
        buf.append(enm.next().toString());
        // Every mapping, including the last, is followed by ", ", so the text ends with ", ]".
        buf.append(", ");
      }
      buf.append("]");
      representation = buf.toString();
    }
    return representation;
  }
}
