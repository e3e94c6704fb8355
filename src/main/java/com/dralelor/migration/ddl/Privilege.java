/*
 * Immutable record of privileges, a database object and a user; the only way to build one is
 * selectOn.
 */
package com.dralelor.migration.ddl;

public class Privilege
{
  private final String[] privilege;
  private final String object;
  private final String user;

  private Privilege(String[] privilege, String object, String user)
  {
    this.privilege = privilege;
    this.user = user;
    this.object = object;

  }

  /**
   * Builds a privilege holding just "select" on the given object for the given user.
   */
  public static Privilege selectOn(String object, String user)
  {
    return new Privilege(new String[] { "select" }, object, user);
  }

  public String[] getPrivilege()
  {
    return privilege;
  }

  public String getObject()
  {
    return object;
  }

  public String getUser()
  {
    return user;
  }

}
