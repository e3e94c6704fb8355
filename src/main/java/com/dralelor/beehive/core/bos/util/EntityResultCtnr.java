package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * A container used to represent the object being created and a possible
 * error code.
 *
 *
 */
public final class EntityResultCtnr
  implements Serializable
{
  /** The container of the resulting entity, if the operation has been successful */
  public EntityCtnr ctnr;

  /**
   * Represents the error code of the occured error. Before trying to use this field 
   * make sure you didn't get an exception describing the occured errors.
   */
  public int errorCode;

  /**
   * C'tor
   */
  public EntityResultCtnr()
  {
    // empty constructor
  }

  /**
   * C'tor
   */
  public EntityResultCtnr(int anErrorCode)
  {
    errorCode = anErrorCode;
    ctnr = null;
  }

  /**
   * C'tor
   */
  public EntityResultCtnr(EntityCtnr aResultCtnr)
  {
    // Zero means success to containsErrors; the no-argument constructor also reports no error.
    errorCode = 0;
    ctnr = aResultCtnr;
  }

  /**
   * Returns true if an error occured or false otherwise
   */
  public boolean containsErrors()
  {
  	// Any nonzero code counts as an error, including codes not defined in CoreErrors.
  	return (errorCode != 0);
  }
}
