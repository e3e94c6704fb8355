package com.dralelor.beehive.core.bos.util;

/**
 * A container used as a base class for all entity containers that contains a state
 * of the entity. The state property allows to prepare and configure certain processes
 * in a better more direct manner.
 *
 */
public class EntityStateCtnr extends EntityCtnr
{

  // Standard default state
  public static final int NORMAL = 0;
  // Indicates that an object should be deleted
  public static final int DELETED = 1;
  // Set this state to indicate a new object
  public static final int CREATED = 2;
  // Set this state to indicate that an object is no longer existing (master entity was deleted etc)
  public static final int TEMPORARY = 999;

  /**
   * The state of the object defined by one of the static default constants.
   */
  private int state = NORMAL;

  /**
   * Set state
   **/
  public void setState(int value)
  {
    // Any int is accepted; a TEMPORARY object answers false to all three isX checks.
    state = value;
  }

  /**
   * return state
   **/
  public int getState()
  {
    return state;
  }

  /**
   * Returns true if the state is CREATED.
   */
  public boolean isCreated()
  {
    return (getState() == CREATED);
  }

  /**
   * Returns true if the state is DELETED.
   */
  public boolean isDeleted()
  {
    return (getState() == DELETED);
  }

  /**
   * Returns true if the state is NORMAL.
   */
  public boolean isNormal()
  {
    return (getState() == NORMAL);
  }

}
