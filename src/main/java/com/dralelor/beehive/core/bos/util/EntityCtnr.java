package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;
import java.util.Date;

/**
 * A container used as a base class for all entity containers. An entity is
 * uniquely defined by an UUID. This container contains only the properties
 * that are assigned to an entity and all properties that are not assigned
 * to the entity itself. The container is created to allow the return and
 * update of object xml.
 *
 */
public class EntityCtnr
  implements Serializable, Cloneable
{
  /**
   * To enable check for modification when using setter methods to change the properties the
   * property modified is set to default value false. It will be set to true by all setter
   * methods. Thus the modification status of the objects can be checked.
   * @see com.dralelor.beehive.core.bos.util.EntityCtnr#isModified
   */
  private boolean modified = false;


  /**
   * The UUIDconstitutes the unique ID of the Entity within the database. It
   * must be set for all persistent Entities but it is allowed to leave it null
   * for all new Entities.
   */
  private String uuid = null;

  /**
   * The DomainID is set at an Entity if it is assigned to a Domain. In case it
   * is not assigned (empty string) it is either global or only assigned to a
   * type domain. This ID is always referring to an existing Domain.
   */
  private String domainID = null;

  /**
   * The Date the Entity was last modified.
   */
  private long lastModified = 0;

  /**
   * Return the clone version of this entity container.
   * @return EntityCtnr The clone entity container of this entity.
   */
  public EntityCtnr getClone()
  {
    try
    {
      // Object.clone makes a shallow copy, so the clone shares String field references with this
      // container.
      return (EntityCtnr) this.clone();
    }
    catch (java.lang.Exception anException)
    {
      // Any exception during cloning yields null, so callers must check the result.
      return null;
    }
  }

  /**
   * To enable check for modification when using setter methods to change the properties the
   * property modified is set to default value false. It will be set to true by all setter
   * methods. Thus the modification status of the objects can be checked.
   * It is allowed to reset the status by using method markModified for updating and
   * marking that the entity hasn't been modified.
   * @return modified
   */
  public boolean isModified()
  {
    return modified;
  }

  /**
   * Mark modified
   */
  public void markModified(boolean aModified)
  {
    modified = aModified;
  }

  /**
   * Set domain ID
   */
  public void setDomainID(String aDomainID)
  {
    // Every field setter sets modified to true; only setLastModified leaves the flag unchanged.
    modified = true;
    domainID = aDomainID;
  }

  /**
   * Return the DomainID
   *
   * @return String The DomainID or null if the entity is not assigned to a Domain
   */
  public String getDomainID()
  {
    return domainID;
  }

  /**
   * Set UUID
   */
  public void setUUID(String anUUID)
  {
    modified = true;
    uuid = anUUID;
  }

  /**
   * Return the UUID
   *
   * @return String The UUID of this entity or null
   */
  public String getUUID()
  {
    return uuid;
  }

  /**
   * Set the last modified time as long value.
   * @param value
   */
  public void setLastModified(long value)
  {
    lastModified = value;
  }

  /**
   * Set the last modified as long value from given date.
   * @param value
   */
  public void setLastModified(Date value)
  {
    // A null date stores the current time rather than clearing the timestamp.
    if (value == null)
      lastModified = new Date().getTime();
    else
      lastModified = value.getTime();
  }

  /**
   *
   * @return long
   */
  public long getLastModified()
  {
    return lastModified;
  }

  /**
   * Return a string value for this object.
   */
  public String toString()
  {
    // Only the UUID is printed, so two containers with a null uuid print the same text.
    return "UUID=" + uuid;
  }

}
