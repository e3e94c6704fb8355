/*
 * Abstract helper for encrypted-object DAOs that runs key-serial queries against the table of a
 * given ORM-annotated class. Each query builds SQL with MessageFormat from the table name in the
 * class's ORMClass annotation and the column from ekIdColumn. It then executes that SQL through
 * the JDBCQueryMgr looked up by name from NamingMgr. These methods take the class as an extra
 * argument and do not themselves implement the interface methods, which subclasses must supply.
 */
package com.dralelor.beehive.core.capi.crypt;

import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.util.Assert;

public abstract class SimpleEncryptedObjectDAOImpl implements EncryptedObjectDAO
{
    private static final String EKID_DEFAULT_COLUMN = "EKID";
    
    /**
     * Subclasses override this when their key serial column is not named EKID, since every query
     * here uses it.
     */
    protected String ekIdColumn()
    {
        return EKID_DEFAULT_COLUMN;
    }

    protected String getTableName( Class encryptedObjectClass )
    {
        // Spring's Assert throws IllegalArgumentException for a null class or for one without an
        // ORMClass annotation.
        Assert.notNull( encryptedObjectClass, "Encrypted class must not be null" );

        final ORMClass ormClassAnnotation = (ORMClass) encryptedObjectClass.getAnnotation( ORMClass.class );
        Assert.notNull( ormClassAnnotation, "Encrypted class has to be a ORM class" );
        
        return ormClassAnnotation.tableName();
    }

    private JDBCQueryMgr getJDBCQueryManager()
    {
        return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager( "JDBCQueryMgr" );
    }
    
    public Collection<Integer> getUsedKeySerialNumbers( Class encryptedObjectClass ) throws QueryException
    {
        Set<Integer> usedKeySerials = new HashSet<>();
        
        Collection<JDBCRow> result = getJDBCQueryManager().executePrefetchedQuery(
                MessageFormat.format( "SELECT DISTINCT {0} FROM {1}",
                        ekIdColumn(),
                        getTableName( encryptedObjectClass ) ) );

        for ( JDBCRow row : result )
        {
            BigDecimal keySerial = (BigDecimal) row.getObject( ekIdColumn() );
            // Null, legacy (0) and masked (-1) serials are dropped, so rows holding 3, 0, null and
            // -1 yield {3}.
            if ( ( keySerial != null ) && ( keySerial.intValue() > 0 ) )
            {
                usedKeySerials.add( keySerial.intValue() );
            }
        }
        
        return usedKeySerials;
    }
    
    public int getKeyUsageCount( Class encryptedObjectClass, int keySerialNr ) throws QueryException
    {
        final String countResultColumn = "entityCount";
        // For serial 0 the condition becomes (EKID = ? OR EKID IS NULL); for serial 5 it stays
        // (EKID = ? ).
        String orEKIDNull = ( keySerialNr == KeySerialConstants.KEY_SERIAL_LEGACY ? "OR " + ekIdColumn() + " IS NULL" : "" );
        // COUNT(*) counts every matching row, so rows matched by the NULL condition are
        // included in the legacy count.
        BigDecimal keySerialUsageCount = (BigDecimal) getJDBCQueryManager().executeSingleRowQuery(
                MessageFormat.format( "SELECT COUNT(*) AS {0} FROM {1} WHERE ({2} = ? {3})",
                        countResultColumn,
                        getTableName( encryptedObjectClass ),
                        ekIdColumn(),
                        orEKIDNull ),
                new Object[] { Integer.valueOf( keySerialNr ) }).getObject( countResultColumn );
        
        return keySerialUsageCount.intValue();
    }

    public boolean isLegacyEncryptionUsed( Class encryptedObjectClass ) throws QueryException
    {
        // ROWNUM < 2 stops at one matching row, so the result only tells whether any null or
        // legacy serial exists.
        Collection<JDBCRow> usedKeySerialNumbers = getJDBCQueryManager().executePrefetchedQuery(
                MessageFormat.format( "SELECT * FROM {0} WHERE ({1} IS NULL OR {1} = ?) AND ROWNUM < 2", getTableName( encryptedObjectClass ), ekIdColumn() ),
                new Object[] { KeySerialConstants.KEY_SERIAL_LEGACY } );
        
        return !usedKeySerialNumbers.isEmpty();
    }
}
