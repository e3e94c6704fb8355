package com.dralelor.component.foundation.internal.util;

import com.dralelor.beehive.core.capi.common.Factory;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.ResultMapper;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Maps a SQL row result to a corresponding bean object based on
 * the both the row column names and the primary key attribute
 * names of the bean implementation class. Note: The primary key class
 * implementation must follow the naming convention for bean properties in order to be 
 * correctly detected by this mapper!
 */
public class SQLSearchResultMapper
implements ResultMapper
{
    private final Factory          ejbHome;
    private final Map<String, Method> attributeMethodMap;

    /**
     * The setter map is built once per mapper from the factory's primary key class and reused for
     * every row.
     */
    public SQLSearchResultMapper(String homeName) throws SystemException 
        {
            ejbHome = NamingMgr.getInstance().lookupFactory(homeName);
            attributeMethodMap = getKeyAttributeMethodMap(ejbHome.getClassDescription().getPrimaryKeyClass());
        }

    private Map<String, Method> getKeyAttributeMethodMap(Class keyClass)
	{
		Map<String, Method> r = new HashMap(); 

		Method[] methods = keyClass.getMethods();
		for (int t= 0; t<methods.length; t++) {
			Method m = methods[t];
			// Every public one-argument setter counts as a key attribute; the property name after
			// "set" must match a row column name exactly.
			if (m.getName().startsWith("set") && m.getParameterTypes().length == 1) {
				r.put(m.getName().substring(3), m);
			}
		}

		// A key class without any one-argument setter is rejected at construction time.
		if (r.size() < 1) {
			throw new RuntimeException("Did not found any primary key attributes for key class: "+keyClass.getName());
		}

		return r;
	}

    /**
     * Builds a {@link ORMObjectKey} instance from the data in {@link JDBCRow}.
     */
    private ORMObjectKey createPK(JDBCRow row)
	{
		try {
			// The key class needs a public no-argument constructor, otherwise instantiation fails
			// and is wrapped as a RuntimeException.
			ORMObjectKey key = (ORMObjectKey) ejbHome.getClassDescription().getPrimaryKeyClass().newInstance();

			for (String keyName : this.attributeMethodMap.keySet()) {

				// fetch the value from the row as set on the pk class
				Object value = row.getObject(keyName);
				// A null column value is treated as missing, so nullable key columns cannot be
				// mapped.
				if (value == null) {
					throw new NoSuchElementException("Couldn't fetch primary key data for column '"+keyName+"'");
				}
				// pull out the method to set on the pk
				Method method = this.attributeMethodMap.get(keyName);
				if (method == null) {
					throw new NoSuchElementException("Invalid query object definition: no setter method for attribute "+keyName);
				}
				// set the value on the key
				method.invoke(key, value);
			}
			return key;
		}
		catch(InstantiationException ex){
			throw new RuntimeException(ex);
		}
		catch(IllegalAccessException ex){
			throw new RuntimeException(ex);
		}
		catch(InvocationTargetException ex){
			throw new RuntimeException(ex);
		}
	}

    /**
     * Every failure is reported as NoSuchElementException; other runtime errors are converted and
     * keep only their message.
     */
    public Object resolve(Object source) 
    throws NoSuchElementException
    {
    		try {
    			// A null source also fails this test, but getClass on it then throws a
    			// NullPointerException, converted by the catch below.
    			if (!(source instanceof JDBCRow)) {
    				throw new NoSuchElementException("Bean mapper can not resolve data instances of type: "+source.getClass().getName());
    			}
    			return ejbHome.getObjectByPrimaryKey(createPK((JDBCRow)source));
    		}
    		catch(NoSuchElementException e) {
    			throw e;
    		}
    		catch(RuntimeException ex) {
    			throw new NoSuchElementException("Error looking up bean instance based on primary key instance. Reason: "+ex.getMessage());
    		}
    }

}
