package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * A container used to represent the object being created and a possible
 * error code.<P>
 * The CreateResultCtnr class is sometimes used to convey an error code messages to the
 *  caller without throwing exceptions. This object should only be returned when an object 
 * is created in enterprise objects database and occured errors can be specified or is only 
 * related to object creation.<P>
 *
 */
public final class CreateResultCtnr implements Serializable
{
  /*
  * Public field and method definition
  */

  /**
   * The UUID of the new object, if creation has been successful. If an error occured, the UUID 
   * is always set to null.
   */
  public String uuid;

  /**
   * Represents the error code of the occured error. Within a successful operation the error
   * code is set to 0 ("CoreErrors.SUCCESS"). Before using this field make sure there is no 
   * exception messages describing the occured errors or is error related to the creation process.
   */
  public int errorCode;

  /**
   * C'tor
   */
  public CreateResultCtnr()
  {
    // empty constructor
  }

  /**
   * C'tor
   */
  public CreateResultCtnr(int anErrorCode)
  {
    // Error results always carry a null uuid, so callers check errorCode before reading uuid.
    errorCode = anErrorCode;
    uuid = null;
  }

  /**
   * C'tor
   */
  public CreateResultCtnr(String aUUID)
  {
    // Zero equals CoreErrors.SUCCESS; the no-argument constructor also leaves errorCode 0 and uuid
    // null.
    errorCode = 0;
    uuid = aUUID;
  }

  /*
  * Private field and method definition
  */
  private static final long serialVersionUID = 1946412097L;

}
