/*
 * A checked exception carrying only a message; StagingService methods declare it among their
 * failures.
 */
package com.dralelor.beehive.core.rapi.staging;

import java.io.Serializable;

public class IdentificationException extends Exception implements Serializable
{

	private static final long serialVersionUID = 1874520074203475L;

public IdentificationException(String aMessage)
  {
    super(aMessage);
  }
}
