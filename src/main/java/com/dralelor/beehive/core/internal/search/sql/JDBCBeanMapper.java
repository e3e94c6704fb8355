/*
 * Turns each JDBC result row into a persistent object. It first rebuilds the object's primary key
 * from named row columns, then asks the resolved factory for the object behind that key. Either
 * constructor fixes, once, the factory, the key class, the column names to read and the key-class
 * setter for each column, and resolve reuses that state for every row without further lookups. The
 * first constructor takes everything from the query object's registered definition; the second
 * takes a caller-supplied factory and a column-to-attribute map. Setup failures raise
 * SQLMappingException, while per-row failures surface as the unchecked NoSuchElementException.
 */
package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * ResultMapper implementation which maps JDBCRows to beans. Provides capability to determine the ORMFactory
 * (for the corresponding Class of the JDBCRow), the corresponding key class, and map each column from
 * JDBCRows results into the key class then finally create the Bean from the desired ORMFactory instance.
 * 
 */
public class JDBCBeanMapper implements ResultMapper {

  /**
   * Factory resolved in a constructor. It must also be an ORMObjectFactory, because the key class
   * is read through that cast, and resolve uses it to load the object for each built key.
   */
  protected Factory ormFactory = null;
  /**
   * Primary key class from the factory's class description; resolve instantiates it once per row
   * through its public no-argument constructor.
   */
  private Class < ? extends ORMObjectKey > keyClass = null;
  /**
   * Column names read from each row, in the order they were added; with the query-object
   * constructor they are the key attribute names themselves.
   */
  private List < String > keyNames = null;
  /**
   * Maps each entry of keyNames to the public key-class setter that receives that column's value;
   * both collections are filled in the same loop, so every name has a setter.
   */
  private Map < String, Method > attributeMethodMap = null;

  /**
   * Constructor. Builds key class description (name + Method) capable of processing incoming
   * JDBC result rows.
   * 
   * @param object Query object.
   * @throws SQLMappingException
   * @throws SystemException
   */
  public JDBCBeanMapper(QueryObject object) throws SQLMappingException, SystemException {
    // The search definition manager is looked up by its registry name, and the cast requires the
    // registered manager to implement SearchDefinitionMgr.
    SearchDefinitionMgr mgr = (SearchDefinitionMgr) NamingMgr.getInstance().lookupManager(
            SearchDefinitionMgr.REGISTRY_NAME);
    QueryObjectDefinition qod = mgr.getQueryObjectDefinition(object);
    if (qod == null) {
      throw new SQLMappingException("Could't find query object definition of query object '"
              + object.getObjectName() + "'");
    }
    try {
      // Any failure here, including a factory that is not an ORMObjectFactory, is reported as one
      // SQLMappingException naming the factory and the query object.
      ormFactory = NamingMgr.getInstance().lookupFactory(qod.getFactoryName());
      keyClass = ((ORMObjectFactory) ormFactory).getClassDescription().getPrimaryKeyClass();
    } catch (Exception ex) {
      throw new SQLMappingException("Couldn't resolve PO factory (" + qod.getFactoryName()
              + ") and key class for query object '" + object.getObjectName() + "'");
    }
    TableMappingDefinition tmd = qod.getTable();
    if (tmd == null) {
      throw new SQLMappingException("Could't find table mapping definition of query object '"
              + object.getObjectName() + "'");
    }
    // A definition without key mappings is rejected, since resolve could not build any key from a
    // row.
    Iterator keys = tmd.getKeys();
    if (keys == null || !keys.hasNext()) {
      throw new SQLMappingException("Could't find key mapping definition of query object '"
              + object.getObjectName() + "'");
    }
    keyNames = new LinkedList<String>();
    attributeMethodMap = new HashMap<String, Method>();
    // getMethods returns public methods only, inherited ones included, so setters must be public
    // to be found.
    Method[] methods = keyClass.getMethods();
    while (keys.hasNext()) {
      KeyMappingDefinition key = (KeyMappingDefinition) keys.next();

      String attributeName = key.getName();
      keyNames.add(attributeName);

      Method method = null;
      // Setters match by name without regard to case, so attribute 'customerId' finds
      // setCustomerId or setCUSTOMERID; the first matching method in the array is taken.
      for (int j = 0; j < methods.length; j++) {
        String methodName = methods[j].getName();
        if (methodName.equalsIgnoreCase("set" + attributeName)) {
          method = methods[j];
          break;
        }
      }
      if (method == null) {
        throw new SQLMappingException("Couldn't find matching set method in key class for SQL column '"
                + attributeName + "' of query object '" + object.getObjectName() + "'");
      }
      // In this constructor the attribute name doubles as the row column name, so the definition's
      // key names must match the SQL column labels.
      attributeMethodMap.put(attributeName, method);
    }
  }

  /**
   * Constructor. Builds key class description (name + Method) capable of processing incoming JDBC
   * result rows.
   * 
   * @param factory Factory.
   * @param keyMappings Map with key mapping definition
   * @throws SQLMappingException
   * @throws SystemException
   */
  public JDBCBeanMapper(Factory factory, Map keyMappings) throws SQLMappingException, SystemException {
    try {
      ormFactory = factory;
      keyClass = ((ORMObjectFactory) ormFactory).getClassDescription().getPrimaryKeyClass();
    } catch (Exception ex) {
      throw new SQLMappingException("Couldn't resolve key class for PO Factory '" + ormFactory + "'");
    }

    keyNames = new LinkedList<String>();
    attributeMethodMap = new HashMap<String, Method>();

    Method[] methods = keyClass.getMethods();

    // keyMappings maps SQL column name to key attribute name, e.g. 'CUST_ID' to 'customerId': the
    // column is what resolve reads from the row, and the attribute only selects the setter.
    Iterator it = keyMappings.keySet().iterator();
    while (it.hasNext()) {
      String columnName = (String) it.next();
      String attributeName = (String) keyMappings.get(columnName);
      // Columns are recorded in the map's own iteration order, which is harmless because resolve
      // reads each column by name.
      keyNames.add(columnName);
      Method method = null;
      for (int j = 0; j < methods.length; j++) {
        String methodName = methods[j].getName();
        if (methodName.equalsIgnoreCase("set" + attributeName)) {
          method = methods[j];
          break;
        }
      }

      if (method == null) {
        throw new SQLMappingException("Couldn't find matching set method in key class for SQL column '"
                + columnName + "'.");
      }
      attributeMethodMap.put(columnName, method);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.dralelor.beehive.core.capi.search.ResultMapper#resolve(java.lang.Object)
   */
  @Override
  public Object resolve(Object source) throws NoSuchElementException {

    // Only JDBCRow inputs can be mapped; anything else is rejected as an element that cannot be
    // produced.
    if (!(source instanceof JDBCRow)) {
      throw new NoSuchElementException("Bean mapper can not resolve data instances of type: "
              + source.getClass().getName());
    }

    JDBCRow row = (JDBCRow) source;
    ORMObjectKey key = null;

    try {
      // A fresh key is built for each row, so keys used for earlier rows are not touched by later
      // ones.
      key = (ORMObjectKey) keyClass.newInstance();
    } catch (Exception exc) {
      throw new NoSuchElementException("Couldn't create key class in JDBCBeanMapper.");
    }

    Iterator keyNamesIterator = keyNames.iterator();
    while (keyNamesIterator.hasNext()) {
      String keyName = (String) keyNamesIterator.next();
      Object value = row.getObject(keyName);
      // A null column value aborts the whole row, since a key with a missing part cannot identify
      // an object.
      if (value == null) {
        throw new NoSuchElementException("Couldn't fetch primary key data for column '" + keyName + "'");
      }

      Method method = attributeMethodMap.get(keyName);
      // Cannot fire for names taken from keyNames, which each got a setter in the constructor; it
      // only guards the lookup.
      if (method == null) {
        throw new NoSuchElementException("Invalid query object definition.");
      }
      try {
        Class[] parameters = method.getParameterTypes();
        Class parameterType = parameters[0];

        // Method.invoke only unboxes and widens, so a column that arrives as BigDecimal 42 or Long
        // 42 for an int setter would be rejected; converting through Number yields Integer 42
        // instead. Only int, long, float and double are converted, and a fraction is cut off, e.g.
        // 42.7 becomes 42. Other primitives and non-Number values pass through unchanged, and
        // invoke then accepts or rejects them.
        if (parameterType.isPrimitive()) {
          try {
            if (parameterType.getName().equals("int")) {
              value = new Integer(((Number) value).intValue());
            } else if (parameterType.getName().equals("long")) {
              value = new Long(((Number) value).longValue());
            } else if (parameterType.getName().equals("float")) {
              value = new Float(((Number) value).floatValue());
            } else if (parameterType.getName().equals("double")) {
              value = new Double(((Number) value).doubleValue());
            }
          } catch (ClassCastException e) {
            // Value can not be casted
          }
        }
        // All three reflection failures are reported the same way, as NoSuchElementException
        // carrying the reflection message.
        method.invoke(key, new Object[] { value });
      } catch (IllegalAccessException ex) {
        throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
                + ex.getMessage());
      } catch (IllegalArgumentException ex) {
        throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
                + ex.getMessage());
      } catch (InvocationTargetException ex) {
        throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
                + ex.getMessage());
      }
    }

    try {
      // The object is fetched only after every key column has been set, and any factory error
      // becomes NoSuchElementException.
      return ormFactory.getObjectByPrimaryKey(key);
    } catch (Exception ex) {
      throw new NoSuchElementException("Error looking up bean instance based on primary key instance. Reason: "
              + ex.getMessage());
    }
  }
}
