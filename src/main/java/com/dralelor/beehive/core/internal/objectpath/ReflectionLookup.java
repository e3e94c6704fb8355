package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ReflectionLookup method looks up an object together with its arguments 
 * by translating the object path into a method call. This happens by the help
 * of the Java reflection API.
 *
 */
public class ReflectionLookup extends LookupMethod {

	//prefix for method call
	private String methodPrefix;
	
	//suffix for method call
	private String methodSuffix;

	//cache storing the public methods per class
	private final ConcurrentHashMap<Class,Method[]> methodCache = new ConcurrentHashMap<Class,Method[]>();
	
	/**
	 * Create an instance with prefix and suffix for the method name to call,
	 * like prefix "get". Both may be null.
	 * @param prefix The prefix to use before the path name.
	 * @param suffix The suffix to append after the path name.
	 */
	public ReflectionLookup(String prefix, String suffix) {
		setPrefix(prefix);
		setSuffix(suffix);
	}
	
	/**
	 * Allows to set a prefix to use for all methods.
	 * If a prefix is not used any more later, you 
	 * must explicitly set it to null.
	 * @param prefix The prefix to use.
	 */
	public void setPrefix(String prefix) {
		this.methodPrefix = prefix;
	}

	/**
	 * Returns a prefix to use for all methods.
	 * @return The configured prefix.
	 */
	public String getPrefix() {
		return this.methodPrefix;
	}

	/**
	 * Allows to set a suffix to use for all methods.
	 * If a suffix is not used any more later, you 
	 * must explicitly set it to null.
	 * @param suffix The suffix to use.
	 */
	public void setSuffix(String suffix) {
		this.methodSuffix = suffix;
	}

	/**
	 * Returns a suffix to use for all methods.
	 * @return The configured suffix.
	 */
	public String getSuffix() {
		return this.methodSuffix;
	}
	
	/**
	 * Performs the lookup of the given path (pattern: "methodName(args)").
	 * If a prefix or suffix is set they will be added to the method
	 * name unless the name already starts or ends with them. The arguments
	 * are looked up as object paths starting from the root object.
	 */
	@Override
	public LookupContext lookupObject(LookupContext context, ObjectPath path) {
		if (path == null) {
			return context;
		}
		String name = path.getName();
		//add prefix if not already present
		StringBuilder buf = null;
		// Prefix and suffix are skipped when already present, so with prefix "get" both "name" and
		// "getName" call getName.
		if (methodPrefix != null && !name.startsWith(methodPrefix)) {
			buf = new StringBuilder(20);
			buf.append(methodPrefix);
			buf.append(name);
		}
		//add suffix if not already present
		if (methodSuffix != null && !name.endsWith(methodSuffix)) {
			if (buf == null) {
				buf = new StringBuilder(20);
				buf.append(name);
			}
			buf.append(methodSuffix);
		}
		//method name uses prefix/suffix or the plain name if those are not set
		String methodName = buf != null ? buf.toString() : name;
		
		//find method
		Method method = null;
		Object[] args = null;
		
		Object current = context.getCurrent();
		
		int n = path.getArgumentCount();
		if (n == 0) {
			try {
				// The no-argument case resolves by exact name via getMethod.
				method = current.getClass().getMethod(methodName, (Class[])null);
			}
			catch (NoSuchMethodException mex) {}
		}
		else {
			args = new Object[n];
			//lookup arguments and find matching method for arguments
			int i = 0;
			Iterator argPaths = path.getArguments();
			while (argPaths.hasNext()) {
				ObjectPath argPath = (ObjectPath)argPaths.next();
				// Arguments are resolved from the root with the root strategy, not from the
				// current object.
				args[i] = ObjectPathMgrImpl.getInstance().lookupObject(
						context.getRoot(),
						context.getRootStrategy(),
						argPath
						);
				// A null argument ends the lookup with a null result and without marking it
				// failed.
				if (args[i] == null) {
					//do not throw any exception if an argument
					//returns null, just end the lookup without a result
					context.setCurrent(null);
					return context;
				}
				i++;
			}
			method = getMatchingMethod(current, methodName, args);
		}
		Object result = null;
		if (method != null) {
			// The access check runs before invocation; a denied method throws and is never called.
			LookupAccessControl.checkMethod(current, method, path);
			try {
				result = method.invoke(current, args);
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
			//indicate an error
			if (result == null) {
				context.setFailed();
			}
		}
		context.setCurrent(result);
		//store method only for calls without arguments
		if (n == 0) {
			context.setMethod(method);
		}
		return context;
	}

	/**
	 * Performs the search for a method matching the given criteria.
	 * @param current The current object for which the method should be looked up.
	 * @param methodName The name of the method.
	 * @param args The arguments for the method.
	 * @return The method or null if none could be found.
	 */
	private Method getMatchingMethod(Object current, String methodName, Object[] args) {
		Class c = current.getClass();
		// Method arrays are cached per class; concurrent misses may compute twice but give the
		// same array.
		Method[] methods = methodCache.get(c);
		if (methods == null) {
			methods = c.getMethods();
			methodCache.put(c, methods);
		}
		//check name, number and types of parameters, the first match is used
		for (int i=0; i < methods.length; i++) {
			if (methods[i].getName().equals(methodName)) {
				Class[] types = methods[i].getParameterTypes();
				boolean match = false;
				//primitive parameter types never match the argument classes
				if (types.length == args.length) {
					match = true;
					for (int j=0; j < types.length; j++) {
						// The exact runtime class of each argument must be assignable, so an
						// Integer never matches an int parameter.
						if (!types[j].isAssignableFrom(args[j].getClass())) {
							match = false;
							break;
						}
					}
				}
				if (match) {
					return methods[i];
				}
			}
		}
		return null;
	}
	
}
