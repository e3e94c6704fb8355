/*
 * Finds customer profiles whose stored encryption key serial number differs from a given one, and
 * reports key usage for the profile table. getFilteredEncryptedObjects builds SQL over the profile
 * table and runs it through the SQL search manager. Each result row is mapped back to its profile
 * by UUID. The other methods pass the profile class to the inherited implementations.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.crypt.EncryptedObjectDAO;
import com.dralelor.beehive.core.capi.crypt.SimpleEncryptedObjectDAOImpl;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPOKey;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.core.capi.search.sql.SQLSearchMgr;
import com.dralelor.beehive.core.internal.search.sql.SQLMappingException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

public class CustomerProfileEncryptionHandler extends SimpleEncryptedObjectDAOImpl implements EncryptedObjectDAO
{
  private static final String uuidColumn = "UUID";

  public PageableIterator getFilteredEncryptedObjects(int serialNr) throws SQLMappingException, QueryException
  {
    // {0} is the key-ID column, {1} the UUID column and {2} the profile table; the two parameters
    // bind -1 and serialNr in that order, so serialNr 3 skips rows whose key ID is null, -1 or 3
    // and returns the rest sorted by key ID.
    String sortStmt = MessageFormat.format("SELECT {1}, {0} FROM {2} WHERE {0} IS NOT NULL AND {0} <> ? AND {0} <> ? ORDER BY {0}", new Object[] {ekIdColumn(), uuidColumn, getTableName(ProfileImpl.class)});

    final List<Object> params = Arrays.asList(new Object[] { Integer.valueOf(-1), Integer.valueOf(serialNr) });
    SQLSearchMgr sqlSearchMgr = (SQLSearchMgr)NamingMgr.getInstance().lookupManager("SQLSearchMgr");
    final ProfileImplFactory profileFac = (ProfileImplFactory)NamingMgr.getInstance().lookupFactory(ProfileImpl.class);

    // Turns each result row into a profile through the profile factory, keyed by the row's UUID
    // column; input that is not a JDBC row fails with NoSuchElementException.
    ResultMapper mapper = new ResultMapper() {
      public Object resolve(Object data) throws NoSuchElementException {
        if (!(data instanceof JDBCRow)) {
          throw new NoSuchElementException("Bean mapper can not resolve data instances of type: " + data.getClass().getName());
        }

        return profileFac.getObjectByPrimaryKey(new PersistentObjectPOKey((String)((JDBCRow)data).getObject("UUID")));
      }
    };
    return sqlSearchMgr.executeQuery(sortStmt, params, mapper);
  }

  /**
   * The date is ignored, so results match the serial-only overload.
   */
  public PageableIterator getFilteredEncryptedObjects(int serialNr, Date date) throws SQLMappingException, QueryException {
    return getFilteredEncryptedObjects(serialNr);
  }

  public int getKeyUsageCount(int serialNr) throws QueryException {
    return super.getKeyUsageCount(ProfileImpl.class, serialNr);
  }

  public boolean isLegacyEncryptionUsed()
    throws QueryException
  {
    return super.isLegacyEncryptionUsed(ProfileImpl.class);
  }

  public Collection<Integer> getUsedKeySerialNumbers() throws QueryException
  {
    return super.getUsedKeySerialNumbers(ProfileImpl.class);
  }
}
