package com.dralelor.beehive.core.bos.util;

/**
 * The codes are plain ints with a gap at 11; values are stored by callers, so existing numbers
 * must not be renumbered.
 */
public class CoreErrors
{
  /**
  * success or no error occured-error code
  */
  public static final int SUCCESS = 0;

  /**
  * can't find object-error code
  */
  public static final int OBJECT_NOT_FOUND = 1;

  /**
  * trying to create a user with a login which is already assigned
  */
  public static final int USER_LOGIN_NOT_UNIQUE = 2;

  /**
  * password specified is invalid
  */
  public static final int USER_PASSWORD_INVALID = 3;

  /**
  * creating an object with an id which is already assigned
  */
  public static final int ID_NOT_UNIQUE = 4;

  /**
  * trying to delete a domain which has children in itself
  */
  public static final int DOMAIN_HAS_CHILDREN = 5;

  /**
  * trying to delete an object without all related objects being removed
  */
  public static final int OBJECT_NOT_REMOVED = 6;

  /**
  * trying to create a user with an invalid login
  */
  public static final int USER_LOGIN_INVALID = 7;

  /**
  * trying to put a role in a domain in a loop, where either in a subdomain or in its own domain
  */
  public static final int LOOP_ASSIGNMENT = 8;

  /**
  * was not able to create an address in a specific domain (insufficient privileges or invalid address ID)
  */
  public static final int ADDRESS_NOT_CREATED = 9;

  /**
  * was not able to remove number of addresses in a domain (insufficient privileges, related object or addresses not found)
  */
  public static final int ADDRESS_NOT_REMOVED = 10;

  /**
  * public error message
  */
  public static final int ERROR = 12;

  /**
  * node was not found
  */
  public static final int NODE_NOT_FOUND = 13;

  /**
  * some file error
  */
  public static final int FILE_ERROR = 14;
}
