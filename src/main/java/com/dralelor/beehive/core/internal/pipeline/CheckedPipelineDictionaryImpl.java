package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineParameters;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.core.rapi.pipeline.DPipelet;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ClassUtils;

/**
 * Wrapper around {@link PipelineDictionaryImpl} that checks the dictionary accesses of a pipelet
 * against its property declarations and reports violations through the {@link APIViolationLogger}.
 */
public class CheckedPipelineDictionaryImpl extends PipelineDictionaryImpl {
	/**
	 * Helper class that keeps track of various properties of pipelet properties.
	 *
	 */
	static class PropertyInfo
	{
		/**
		 * Flag indicating if it's a read property.
		 */
		public boolean in;
		
		/**
		 * Flag indicating if it's a write property.
		 */
		public boolean out;
		
		/**
		 * Java type of the property.
		 */
		public Class<?> type;
		
		/**
		 * Flag indicating if it's an array.
		 */
		public boolean array;
		
		/**
		 * Class name of the property.
		 */
		public String cname;
		
		/**
		 * Checks if the given object can be assigned to this property using the provided rules.
		 * 
		 * @param value - The object that needs to be concerned.
		 * 
		 * @return - True if it can be assigned, false otherwise.
		 */
		public boolean isAssignableFrom(Object value)
		{
			// if it's an array, we need to check the component type
			if(array)
			{
				
				// make sure the value is an array
				if(value.getClass().isArray())
				{
					// now check the component types, using the wrapper class for primitive components
					return type.isAssignableFrom(ClassUtils.primitiveToWrapper(value.getClass().getComponentType()));
				}
				
				// A property declared as an array rejects any non-array value. The value must be
				// non-null, because every caller checks for null before calling.
				return false;
			}
			
			// for non-array properties, we make the following check
			return type.isAssignableFrom(value.getClass());
		}
	}
	
	/**
	 * Static class name to java type mapping for primitives.
	 */
	private static final Class<?>[] primitives =
	{
		boolean.class, Boolean.class,
		char.class, Character.class,
		byte.class, Byte.class,
		short.class, Short.class,
		int.class, Integer.class,
		long.class, Long.class,
		float.class, Float.class,
		double.class, Double.class
	};
	
	/**
	 * Static cache for pipelet declarations.
	 */
	private static final Map<String, Map<String, PropertyInfo>> propcache = new ConcurrentHashMap<String, Map<String, PropertyInfo>>();
	
	/**
	 * All checked and accepted operations are forwarded here; the super instance built with false
	 * holds no pipelet data.
	 */
	private final PipelineDictionaryImpl pdict; 
	private final String cname;
	/**
	 * Shared through propcache by every instance for the same pipelet class, so it must not be
	 * changed after it is cached.
	 */
	private Map<String, PropertyInfo> props;

	/**
	 * Constructor for creating a checked pipeline dictionary.
	 * 
	 * @param pdict - The unchecked pipeline dictionary implementation class instance.
	 * @param dpipelet - The pipelet instance to get a copy of the metadata from.
	 */
	public CheckedPipelineDictionaryImpl(PipelineDictionaryImpl pdict, DPipelet dpipelet)
	{
		// super is always unchecked to ensure that properties are stored properly
		super(false);
		
		// keep copy of the unchecked instance
		this.pdict = pdict;
		
		// now get the classname
		this.cname = dpipelet.getPipeletClass();
		
		// check if there already is a cache hit for this pipelet
		this.props = propcache.get(this.cname);
		
		// if there isn't a hit
		if(this.props == null)
		{
			// construct a new cache map
			this.props = new HashMap<String, PropertyInfo>();
			
			// now iterate over the declarations
			for(DPipeletProperty prop : dpipelet.getProperties())
			{
				// Declarations are merged by key, so one key may appear several times with
				// different groups.
				String key = prop.getKey();
				String group = prop.getGroup();
				
				// we do not check explicity for pipelet session objects
				if(group.startsWith("session"))
				{
					// Session groups are not tracked. A later get or put of such a key is
					// therefore logged as undeclared.
					APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: declaration for unsupported 'session-in/out' parameter", key);
					continue;
				}
				
				// configuration properties are not checked
				if("config".equals(group))
				{
					// Config properties get no entry, so dictionary access to them is reported as
					// undeclared.
					continue;
				}
				
				// now check if a get or put has already been registered for it
				PropertyInfo propInfo = this.props.get(key);
				
				// A repeated declaration only widens the in/out flags. Type and class name stay
				// those of the first declaration.
				if(propInfo != null)
				{
					// log a violation if the class name is different, that should not be possible for valid pipelets
					if(!propInfo.cname.equals(prop.getPropertyClass()))
					{
						APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: different types specified for pipelet parameter with multiple declarations", key);
					}
					
					// parse group keyword and update appropriate flags
					if("dictionary-in".equals(group))
					{
						// For example, a dictionary-in and a dictionary-out declaration of one key
						// end up with both in and out set.
						propInfo.in = true;
					} else if("dictionary-out".equals(group))
					{
						propInfo.out = true;
					} else if("dictionary-inout".equals(group))
					{
						propInfo.in = true;
						propInfo.out = true;
					} // ignore it if it's neither of the previous configurations
					
					// nothing more to do
					continue;
				}
				
				// we need to convert the classname to a java class
				
				// first, create a new property info instance
				propInfo = new PropertyInfo();
				
				// set the signature
				propInfo.cname = prop.getPropertyClass();
				
				// now set type and array flag by doing some sanitation work
				try
				{
					// temporary class name
					String tname = null;
					
					// The array flag is set from the suffix only, for example "java.lang.String[]"
					// gives tname "java.lang.String".
					if(propInfo.cname.endsWith("[]"))
					{
						// it's an array, so subtract the doubles brackets from the class name and set array flag
						propInfo.array = true;
						tname = propInfo.cname.substring(0, propInfo.cname.length() - 2);
					} else
					{
						// it's not an array
						propInfo.array = false;
						// A primitive name such as "int" cannot be loaded by Class.forName, so the
						// primitives table below is tried first. Even indices hold primitives and
						// odd ones their wrappers, so "int" maps to Integer.
						tname = propInfo.cname;
					}
					
					// now find the class name if it's a primitive
					for(int i = 0; i < primitives.length; i += 2)
					{
						// simple straight comparison
						if(primitives[i].getName().equals(tname))
						{
							// set the type to the Object wrapper class
							propInfo.type = primitives[i + 1];
							
							// quit the loop so that we can avoid double work
							break;
						}
					}
					
					// if the type is null here, it's time checking for normal class
					if(propInfo.type == null)
					{
						// load the class by name
						propInfo.type = Class.forName(tname);
					}
				} catch(ClassNotFoundException exc)
				{
					// we are discarding the exception here, we do log the violation out, though
					APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: unknown property value class", key);
					
					// obviously, we cannot add this property to the hash map, hence we continue with the loop
					continue;
				}
				
				// now we can finally parse the group keywords
				if("dictionary-in".equals(group))
				{
					// A declaration with an unknown group is still stored, but with in and out
					// both false, so every access to it is logged as undeclared.
					propInfo.in = true;
				} else if("dictionary-out".equals(group))
				{
					propInfo.out = true;
				} else if("dictionary-inout".equals(group))
				{
					propInfo.in = true;
					propInfo.out = true;
				} // ignore it if it's neither of the previous configurations
				
				// we are now ready to store the property
				this.props.put(key, propInfo);
			}
			
			// all set, perform final cache put
			propcache.put(this.cname, this.props);
		}
	}

	/**
	 * Returns the underlying unchecked pipeline dictionary instance.
	 * 
	 * @return {@link com.dralelor.beehive.core.capi.pipeline.PipelineDictionary} - the underlying unchecked pipeline dictionary instance.
	 */
	public PipelineDictionary getUncheckedPipelineDictionary()
	{
		// Returns the wrapped dictionary, whose accesses are not checked or logged here.
		return this.pdict;
	}

	/**
	 *  Puts a (key, value) pair in this PipelineDictionary.
	 *  @param aKey      String The key.
	 *  @param aValue    Object The value.
	 *  @exception       PipelineDictionaryTypeException if the provided value
	 *                   does not match the declared output parameter type.
	 */
	public void put(String aKey, Object aValue) throws PipelineDictionaryTypeException
	{
		// there are no issues if it's an out-parameter, ignore these
		if(!PipelineParameters.outparameters.containsKey(aKey))
		{
			// get the pipelet property
			PropertyInfo propInfo = this.props.get(aKey);

			// if there is no output declaration for the property
			if((propInfo == null) || !propInfo.out)
			{
				// no out-parameter specified
				APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: missing output parameter declaration for put()", aKey);
			} else
			{
				// if out-parameter and value != null, check type
				if(aValue != null)
				{
					// if the types do not match
					if(!propInfo.isAssignableFrom(aValue))
					{
						// log a violation of the declaration
						APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: type mismatch in put( '" + aKey + "' )", propInfo.type.getName() + " <- " + aValue.getClass().getName());
						
						// bubble up the type mismatch to the pipelet
						throw new PipelineDictionaryTypeException("Type mismatch, key " + aKey + ", property type " + propInfo.type.getName()  + ", value type " + aValue.getClass().getName());
					}
				}
			}
		}
		
		// finally, if no discrepancy is detected, simply forward
		this.pdict.put(aKey, aValue);
	}

	/**
	 *  Checks if the PipelineDictionary contains a mapping for the
	 *  specified key and, if not, returns null. To distinguish between
	 *  a non existing key and a null value being associated with
	 *  this key {@link #containsKey} can be used.
	 *  @param aKey  String The key.
	 *  @return      Object The associated value.
	 *  @exception   PipelineDictionaryTypeException if the value does not
	 *               match the declared input parameter type.
	 *  @see         #containsKey
	 */
	public Object get(String aKey) throws PipelineDictionaryTypeException
	{
		// there are no issues if it's an in-parameter, ignore these
		if(PipelineParameters.inparameters.containsKey(aKey))
		{
			// Well-known input parameters are read without checks or logging.
			return this.pdict.get(aKey);
		}
		
		// get the pipelet property
		PropertyInfo propInfo = this.props.get(aKey);

		// if the pipelet property is neither declared as input nor as output, then log a violation
		if((propInfo == null) || !(propInfo.in || propInfo.out))
		{
			// An out-only declaration also permits get without a log entry; only an undeclared key
			// is reported. The value is still returned.
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: missing input parameter declaration for get()", aKey);
		}
		
		// Type checking applies only to keys declared as input. An out-only key is returned
		// unchecked.
		Object value = this.pdict.get(aKey);
		
		// type check non-null values of declared input parameters
		if((propInfo != null) && propInfo.in && (value != null) && !propInfo.isAssignableFrom(value))
		{
			// log a violation of the declaration
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: type mismatch in get('" + aKey + "')", propInfo.type.getName() + " <- " + value.getClass().getName());
					
			// bubble up the type mismatch to the pipelet
			throw new PipelineDictionaryTypeException("Type mismatch, key " + aKey + ", property type " + propInfo.type.getName()  + ", value type " + value.getClass().getName());
		}
		
		return value;
	}

	/**
	 *  Checks if the PipelineDictionary contains a mapping for the
	 *  specified key.
	 *  @param aKey  String The key.
	 *  @return      boolean True, if the key is found, otherwise false.
	 */
	public boolean containsKey(String aKey)
	{
		// there are no issues if it's an in-parameter, ignore these
		if(PipelineParameters.inparameters.containsKey(aKey))
		{
			// Unlike get, containsKey requires an input declaration; out-only keys are logged.
			return this.pdict.containsKey(aKey);
		}
		
		// check if there is a pipelet property
		PropertyInfo propInfo = this.props.get(aKey);

		// if the pipelet property is not declared as input then we alert the developer
		if((propInfo == null) || !propInfo.in)
		{
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: missing input parameter declaration for containsKey()", aKey);
		}
		
		return this.pdict.containsKey(aKey);
	}
	
	/**
	 * Returns the iterator under the given dictionary key.
	 * @param aKey         Key identifying the iterator in the dictionary.
	 * @return             Iterator - The iterator under the given dictionary key or null.
	 */
	public Object getIterator(String aKey)
	{
		// look up declaration
		PropertyInfo propInfo = this.props.get(aKey);
		
		// if it's not an in-parameter or we couldn't find the declaration, log the violation
		if((propInfo == null) || !propInfo.in)
		{
			// There is no bypass for well-known input parameters here, unlike get and containsKey.
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: missing input parameter declaration for getIterator()", aKey);
		}
		
		return this.pdict.getIterator(aKey);
	}

	/**
	 *  Removes a (key, value) pair from this PipelineDictionary.
	 *  @param aKey  String The key.
	 */
	public void remove(String aKey)
	{
		PropertyInfo propInfo = this.props.get(aKey);
		
		// if the pipelet property is declared as input, warn the developer
		if((propInfo != null) && propInfo.in)
		{
			// An input declaration wins even if the key is also declared as output, so inout keys
			// get this warning too. The removal always happens.
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: parameter only declared as input parameter, but used in remove()", aKey);
		} else if((propInfo == null) || !propInfo.out)
		{
			// no output declaration
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: missing output parameter declaration for remove()", aKey);
		}
		
		// and do it
		this.pdict.remove(aKey);
	}
	
	/**
	 * Returns an iterator over the keys of the underlying dictionary.
	 * @return Iterator - Iterator over keys in the dictionary.
	 */
	public Iterator createKeyIterator()
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated createKeyIterator()");
		
		// Deprecated and internal methods below only log, then delegate unchanged.
		return this.pdict.createKeyIterator();
	}
	/**
	 * Copies all values to the dictionary.
	 * @param aValueSet      Object - Key-value map.
	 */
	public void addDictValues(Map aValueSet)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated addDictValues()");
		
		this.pdict.addDictValues(aValueSet);
	}
	/**
	 * Copies all values to the given hashmap.
	 * @param aHashMap      HashMap - HashMap to copy the values into
	 */
	public void addDictValuesToHashMap(HashMap aHashMap)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated addDictValuestoHashtable()");
		
		this.pdict.addDictValuesToHashMap(aHashMap);
	}
	/**
	 * Sets the initially provided parameter set.
	 * @param aParameterSet  Contains the parameters of the current request.
	 */
	public void setParameters(HashMap aParameterSet)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated setParameters()");
		
		this.pdict.setParameters(aParameterSet);
	}
	/**
	 * Returns an iterator over all form parameter keys.
	 * @return Iterator - Iterator over form parameters.
	 */
	public Iterator createFormKeyIterator()
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated createFormKeyIterator(), use 'CurrentHttpParameterMap' instead");
		
		return this.pdict.createFormKeyIterator();
	}
	/**
	 * Returns an iterator over form parameter keys starting with the given prefix. 
	 * @param aPrefix             Only keys starting with this prefix are returned in the iterator.
	 * @return Iterator - Iterator over form parameter that start with the given prefix
	 */
	public Iterator createFormPrefixedKeyIterator(String aPrefix)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated createFormPrefixedKeyIterator(), use 'CurrentHttpParameterMap' instead");
		
		return this.pdict.createFormPrefixedKeyIterator(aPrefix);
	}
	/**
	 * Returns the form value.
	 * @param aKey           Key.
	 * @return               String - Associated form parameter value.
	 */
	public String getFormValue(String aKey)
	{
		// get the property instance
		PropertyInfo propInfo = this.props.get(aKey);
		
		// alert developer about potentially missing property declaration of deprecated method
		if((propInfo == null) || !propInfo.in)
		{
			// developer deprecated usage of FormValue for aKey
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated getFormValue(), use 'CurrentHttpParameterMap' or declare as input parameter and use get()", aKey);
		} else
		{
			// developer deprecated usage of FormValue for aKey
			APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: declared input parameter accessed with deprecated getFormValue(), use get() instead", aKey);
		}
		
		return this.pdict.getFormValue(aKey);
	}
	/**
	 * Returns the form values.
	 * @param aKey           Key.
	 * @return               String - Associated form parameter values.
	 */
	public String[] getFormValues(String aKey)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated getFormValues(), use 'CurrentHttpParameterMap' instead");
		
		return this.pdict.getFormValues(aKey);
	}
	/**
	 * Sets the form values.
	 * @param aKey           Key.
	 * @param aValueArray    Value array. 
	 */
	public void setFormValues(String aKey, String[] aValueArray)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated setFormValues()");
		
		this.pdict.setFormValues(aKey, aValueArray);
	}
	/**
	 * Sets the form value.
	 * @param aKey           Key.
	 * @param aValue       Value. 
	 */
	public void setFormValue(String aKey, String aValue)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated setFormValue()");
		
		this.pdict.setFormValue(aKey, aValue);
	}
	/**
	 * Removes the form value.
	 * @param aKey           Key.
	 */
	public void removeFormValues(String aKey)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated removeFormValues()");
		
		this.pdict.removeFormValues(aKey);
	}
	/**
	 * Copies all form values to the dictionary.
	 * @param aValueSet      Object - Key-value map.
	 */
	public void addFormValues(HashMap aValueSet)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated addFormValues()");
		
		this.pdict.addFormValues(aValueSet);
	}
	/**
	 * Copies all form values to the given HashMap
	 * @param aHashMap      HashMap - HashMap to copy the values into
	 */
	public void addFormValuesToHashMap(HashMap aHashMap)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated addFormValuesToHashMap()");

		this.pdict.addFormValuesToHashMap(aHashMap);
	}

	/**
	 *  Returns bindings in javascript methods. Internal use only.
	 *  @exclude
	 */
	public Map getBindings()
	{
		// alert developer about illegal use
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: illegal getBindings()");
		
		return this.pdict.getBindings();
	}

	/**
	 *  Sets bindings in javascript methods. Internal use only.
	 *  @exclude
	 */
	public void setBindings( HashMap bindings )
	{
		// alert developer about illegal use
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: illegal setBindings()");
		
		this.pdict.setBindings(bindings);
	}

	/**
	 *  Sets null bindings in defined methods/functions. Internal use only.
	 *  @exclude
	 */
	public void setNullBindings( HashSet nullBindings )
	{
		// alert developer about illegal use
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: illegal setNullBindings()");
		
		this.pdict.setNullBindings(nullBindings);
	}

	/**
	 *  Returns null bindings. Internal use only.
	 *  @exclude
	 */
	public Set getNullBindings()
	{
		// alert developer about illegal use
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "ERROR: illegal getNullBindings()");
		
		return this.pdict.getNullBindings();
	}
	/**
	 * Returns the alias key with all alias prefixes removed.
	 * @param key            Dict or form key
	 * @return String The key after removing all occurrences of alias marker 
	 */
	public String getAliasKey(String key)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated getAliasKey()");
		
		return this.pdict.getAliasKey(key);
	}
	/**
	 * Returns the dictionary value found in the dictionary/form-parameter.
	 * @param key            Key.
	 * @return               Value of the dictionary/form-parameter identified by key.
	 */
	public String getAlias(String key)
	{
		// alert developer about bad use of deprecated method
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "WARN: deprecated getAlias()");
		
		return this.pdict.getAlias(key);
	}
	/**
	 * Analog to {@link #get(String)} but does not take alias key into account.
	 * @param key         The key.
	 * @return               The associated values or null.
	 */
	public Object getWithoutAlias(String key)
	{
		// The *WithoutAlias methods are forwarded without any declaration check or log entry.
		return this.pdict.getWithoutAlias(key);
	}

	/**
	 *  Checks if the dictionary contains a mapping for the specified key.
	 *  Analog to {@link #containsKey} but does not take alias key into account.
	 *  @param key           The key.
	 *  @see         #containsKey
	 */
	public boolean containsWithoutAlias(String key)
	{
		return this.pdict.containsWithoutAlias(key);
	}

	/**
	 * Puts a (key, value) pair in this PipelineDictionary. 
	 * Does not take alias key into account. 
	 * @param key         The key.
	 * @param value       The value.
	 */
	public void putWithoutAlias(String key, Object value)
	{
		this.pdict.putWithoutAlias(key, value);
	}

	/**
	 *  Removes a (key, value) pair from this PipelineDictionary.
	 *  Does not take alias key into account. 
	 *  @param key           The key.
	 */
	public void removeWithoutAlias(String key)
	{
		this.pdict.removeWithoutAlias(key);
	}
	
	/**
	 *  Checks if the PipelineDictionary contains the given key without declaration checks.
	 *  
	 *  @param key  String The key.
	 *  @return     boolean True, if the key is found, otherwise false.
	 */
	public boolean uncheckedContainsKey(String key)
	{
		// unchecked access is always logged
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "INFO: intended unchecked pipeline dictionary access");
		// The unchecked* methods log every call, even though the access itself is deliberate.
		return this.pdict.uncheckedContainsKey(key);
	}
	
	/**
	 *  Retrieves the value for the given key in the PipelineDictionary without declaration checks. 
	 *  
	 *  @param key  String The key.
	 *  @return     Object The associated value.
	 */
	public Object uncheckedGet(String key)
	{
		// unchecked access is always logged
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "INFO: intended unchecked pipeline dictionary access");
		return this.pdict.uncheckedGet(key);
	}
	
	/**
	 *  Puts the value for the given key in the PipelineDictionary without declaration checks. 
	 *  
	 *  @param key  String The key.
	 *  @param value Object the value to put
	 */
	public void uncheckedPut(String key, Object value)
	{
		// unchecked access is always logged
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "INFO: intended unchecked pipeline dictionary access");
		this.pdict.uncheckedPut(key, value);
	}
	
	/**
	 *  Removes the value for the given key in the PipelineDictionary without declaration checks. 
	 *  
	 *  @param key  String The key.
	 */
	public void uncheckedRemove(String key)
	{
		// unchecked access is always logged
		APIViolationLogger.logPipelineDictionaryViolation(this.cname, "INFO: intended unchecked pipeline dictionary access");
		this.pdict.uncheckedRemove(key);
	}

	/**
	 * Returns the JSP pipeline dictionary map.
	 * Internal use only, do not rely on this API.
	 */
	public Map getJSPPipelineDictionary()
	{
		// Internal state accessors below forward silently, because call nodes and loops use them,
		// not pipelet code.
		return this.pdict.getJSPPipelineDictionary();
	}

	/**
	 * Returns the ID of the underlying pipeline dictionary.
	 * Internal use only, do not rely on this API.
	 */
	public int getPipelineDictionaryID()
	{
		return this.pdict.getPipelineDictionaryID();
	}

	/**
	 * Stores an identifier of a template to render in the pipeline dictionary.
	 */
	public void setTemplate(final TemplateIdentifier aTemplateIdentifier)
	{
		this.pdict.setTemplate(aTemplateIdentifier);
	}

	/**
	 * Retrieves identifier of a template to render from the pipeline dictionary.
	 */
	public TemplateIdentifier getTemplate()
	{
		return this.pdict.getTemplate();
	}
	
	public Map convertToSerializableMap() {
		// Built from the wrapped dictionary, so the result has no checks.
		return this.pdict.convertToSerializableMap();
	}
	

	/**
	 * Returns the state of the last return pipeline call.
	 */
	public PipelineCallState getCallState()
	{
		return this.pdict.getCallState();
	}

	/**
	 * Sets the state of the last return pipeline call.
	 */
	public void setCallState(PipelineCallState aState)
	{
		this.pdict.setCallState(aState);
	}

	/**
	 * Returns the call stack.
	 */
	public LinkedList getCallStack()
	{
		return this.pdict.getCallStack();
	}
	

	/**
	 * Stores a loop iterator under the Loop-node's aKey identifier. 
	 */
	public void putLoopIterator(String aKey, Object aValue)
	{
		this.pdict.putLoopIterator(aKey, aValue);
	}
		
	/**
	 * Gets the loop iterator stored under the Loop-node's aKey identifier. 
	 */
	public Object getLoopIterator(String aKey)
	{
		return this.pdict.getLoopIterator(aKey);	
	}
	
	/**
	 * Removes the loop iterator stored under the Loop-node's aKey identifier. 
	 */
	public void removeLoopIterator(String aKey)
	{
		this.pdict.removeLoopIterator(aKey);
	}

	/**
	 *  Returns a clone of the underlying unchecked PipelineDictionary.
	 *  @return As per API.
	 */
	public synchronized Object clone()
	{
		// The clone is of the wrapped dictionary, so it is unchecked; the pipelet declarations do
		// not carry over.
		return this.pdict.clone();
	}
}
