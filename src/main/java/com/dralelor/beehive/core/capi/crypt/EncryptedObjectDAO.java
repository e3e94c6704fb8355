/*
 * Contract for querying persisted encrypted objects by encryption key serial number: a paged
 * listing of matching objects, with an overload that also takes a Date, the count of rows using a
 * key, whether legacy encryption remains, and which key serials are in use.
 */
package com.dralelor.beehive.core.capi.crypt;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.search.sql.SQLMappingException;

import java.util.Collection;
import java.util.Date;

public interface EncryptedObjectDAO
{
    PageableIterator getFilteredEncryptedObjects( int keySerialNr )
            throws SQLMappingException, QueryException;
    
    PageableIterator getFilteredEncryptedObjects( int keySerialNr, Date lastModifiedMin )
            throws SQLMappingException, QueryException;

    int getKeyUsageCount( int keySerialNr ) throws QueryException;
    
    boolean isLegacyEncryptionUsed() throws QueryException;
    
    Collection<Integer> getUsedKeySerialNumbers() throws QueryException;
}
