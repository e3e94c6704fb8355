/*
 * Turns each JDBC result row into a primary key object alone, without loading the persistent
 * object that key identifies. The constructor takes a caller-supplied column-to-attribute map and
 * records the columns to read and the public key-class setter for each. resolve then creates a key
 * per row, copies every column through its setter, converting numbers for int, long, float and
 * double parameters, and returns the key. The key class is read from the factory's class
 * description at construction and again on every resolve call.
 */
package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class JDBCPrimaryKeyMapper implements ResultMapper {

	/**
	 * Column names in the map's iteration order at construction; the array length equals the map
	 * size.
	 */
	private final String[] keyColumnNames;
	/**
	 * Setter for each column, keyed by column name and filled in step with keyColumnNames.
	 */
	private final Map<String, Method> columnMethodMap;
	private final Factory ejbHome;

	/**
	 * Constructor. Builds key class description (name + Method) capable of processing incoming JDBC result rows.
	 * 
	 * @param factory
	 * @param keyMappings
	 * @throws SQLMappingException
	 * @throws SystemException
	 */
	public JDBCPrimaryKeyMapper(Factory factory, Map keyMappings) throws SQLMappingException, SystemException {
		ejbHome = factory;
		keyColumnNames = new String[keyMappings.size()];
		columnMethodMap = new HashMap<String, Method>();

		// Setters are found among public methods, matched case-insensitively against 'set' plus
		// the attribute name.
		Method[] methods = ejbHome.getClassDescription().getPrimaryKeyClass().getMethods();

		int i = 0;
		Iterator it = keyMappings.keySet().iterator();
		while (it.hasNext()) {
			String columnName = (String) it.next();
			String attributeName = (String) keyMappings.get(columnName);
			// The column, e.g. 'CUST_ID', is what resolve reads; the attribute, e.g. 'customerId',
			// only picks the setter.
			keyColumnNames[i++] = columnName;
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
			columnMethodMap.put(columnName, method);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.beehive.core.capi.search.ResultMapper#resolve(java.lang.Object)
	 */
	@Override
	public Object resolve(Object source) throws NoSuchElementException {

		if (!(source instanceof JDBCRow)) {
			throw new NoSuchElementException("Bean mapper can not resolve data instances of type: "
			        + source.getClass().getName());
		}

		JDBCRow row = (JDBCRow) source;

		try {
			// The key class needs a public no-argument constructor; failures from it land in the
			// InstantiationException or IllegalAccessException handlers below.
			ORMObjectKey key = (ORMObjectKey) ejbHome.getClassDescription().getPrimaryKeyClass().newInstance();
			for (int i = 0; i < keyColumnNames.length; i++) {
				String keyName = keyColumnNames[i];
				Object value = row.getObject(keyName);
				// The NoSuchElementExceptions thrown inside this try are not among the caught
				// types, so they leave the method as thrown.
				if (value == null) {
					throw new NoSuchElementException("Couldn't fetch primary key data for column '" + keyName + "'");
				}
				Method method = columnMethodMap.get(keyName);
				if (method == null) {
					throw new NoSuchElementException("Invalid query object definition.");
				}
				Class[] parameters = method.getParameterTypes();
				Class parameterType = parameters[0];

				// Numbers are converted to the wrapper of an int, long, float or double parameter
				// because reflective invoke will not narrow or cross-convert wrappers; e.g.
				// BigDecimal 7 becomes Integer 7 for an int setter. A non-Number value is passed
				// on unchanged.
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
				method.invoke(key, new Object[] { value });
			}
			// The caller receives the filled key itself.
			return key;
		} catch (IllegalAccessException ex) {
			throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
			        + ex.getMessage());
		} catch (IllegalArgumentException ex) {
			throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
			        + ex.getMessage());
		} catch (InvocationTargetException ex) {
			throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
			        + ex.getMessage());
		} catch (InstantiationException ex) {
			throw new NoSuchElementException("Couldn't map JDBC data to primary key instance. Reason: "
			        + ex.getMessage());
		}
	}
}
