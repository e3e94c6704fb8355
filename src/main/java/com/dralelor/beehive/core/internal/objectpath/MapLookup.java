package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The MapLookup may be used to perform the lookup of map objects, i.e. all objects
 * that implement java.util.Map or offer a method <code>public Object get(String key)</code>.
 * The name of the current path element is used as the key.
 * 
 */
public class MapLookup extends LookupMethod {

	//Java type for single argument in the get method
	private static final Class[] STRING = new Class[] {String.class};
	
	@Override
	public LookupContext lookupObject(LookupContext context, ObjectPath path) {
		if (path == null) {
			return context;
		}
				
		//no arguments allowed in this lookup
		if (path.getArgumentCount() > 0) {
			// A map element with arguments is never a key; the result becomes null so the strategy
			// stops.
			context.setCurrent(null);
			return context;
		}
		
		Object current = context.getCurrent();
		
		Object result = null;
		
		//try any objects that implement the Map interface
		if (current instanceof Map) {
			// The access check runs before the get, so a disallowed object throws without being
			// read.
			LookupAccessControl.checkDynamicProperty(current, path);
			result = ((Map)current).get(path.getName());
		}
		//other types require reflection to find the method
		else {
			Method method = null;
			try {
				// A missing get(String) is not an error; result stays null.
				method = current.getClass().getMethod("get", STRING);
			}
			catch (NoSuchMethodException mex) {}
			try {
				if (method != null) {
					LookupAccessControl.checkDynamicProperty(current, path);
					result = method.invoke(current, new Object[] {path.getName()});
				}
			}
			catch (Exception e) {
				if (e instanceof InvocationTargetException) {
					Logger.log(
							LogScope.ERROR, 
							"core", 
							this, 
							"core.ObjectPathLookupError",
							e,
							context.getRoot().getClass().getName()
					);
				}	
				else {
					Logger.log(
							LogScope.ERROR, 
							"core", 
							this, 
							"core.Exception", 
							e
					);
				}
			}
		}
		context.setCurrent(result);
		return context;
	}


}
