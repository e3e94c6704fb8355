/*
 * Read-only description of an encryption key: algorithm, length, creation date, identifier and
 * serial number.
 */
package com.dralelor.beehive.core.capi.crypt;

import java.util.Date;

public interface KeyId
{
    String getAlgorithm();
    int getKeyLength();
    Date getCreationDate();
    String getId();
    
    int getSerialNumber();
    String getSerialNumberString();
}
