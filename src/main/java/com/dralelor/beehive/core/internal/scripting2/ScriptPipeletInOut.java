/*
 * Carries the parameters of a script pipelet between a pipeline dictionary and a script, using a
 * ScriptPipeletInOutDecl as the list of allowed names and types. captureInParameter fills the
 * input map from the dictionary. The script then reads through get and writes through put, and
 * both reject undeclared names; put also rejects values of the wrong type. copyOutParameter
 * finally writes the stored outputs back to the dictionary.
 */
package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.log.APIViolationLogger;
import com.dralelor.beehive.foundation.util.SeekableIteratorSurrogate;
import com.dralelor.core.script.capi.ScriptingException;
import com.dralelor.core.script.capi.adapter.AdapterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * allows you to declare in and out parameters  
 *  
 */
public class ScriptPipeletInOut {
	
	private final ScriptPipeletInOutDecl inoutDecl;
	private final HashMap<String, Object> ins = new HashMap<>();
	private final HashMap<String, Object> outs = new HashMap<>();
	private final String scriptFileName;
	
	public ScriptPipeletInOut(ScriptPipeletInOutDecl inoutDecl, String scriptFileName)
	{
		this.inoutDecl = inoutDecl;
		this.scriptFileName = scriptFileName;
	}
	
	/**
	 * Implicit parameters are copied first and with no alias check, so they are always in the
	 * input map. Declared inputs are copied only when getAlias(name) is non-null, so an unbound
	 * name stays out of the map and get returns null for it. The implicit names are also in the
	 * in-declarations, so the second loop may store them again from the same lookup.
	 */
	public void captureInParameter(final PipelineDictionary pdict)
	{
		// add implicit parameters the first
		for (int i = 0; i < ScriptPipeletInOutDecl.implicitParams.length;i++)
		{
			Object value = AdapterFactory.toAPI(pdict.uncheckedGet(ScriptPipeletInOutDecl.implicitParams[i]));
			ins.put(ScriptPipeletInOutDecl.implicitParams[i], value);
		}
		
		Map<String,Class<?>> inDecl = inoutDecl.getInDeclarations();
		for (String name: inDecl.keySet())
		{
			if (pdict.getAlias(name) != null)
			{
				Class<?> clazz =inDecl.get(name);
				Object value = AdapterFactory.toAPI(pdict.uncheckedGet(name));
				// A null value passes any declared type. A non-null value must be an instance of
				// the declared class after conversion to its API form, or the capture stops with
				// ScriptingException and keeps the entries already stored.
				if (value != null && !clazz.isInstance(value))
				{
					throw new ScriptingException("Value type '"+value.getClass()+"' for parameter '"+name+"' doesn't match with the declared type '"+clazz+"'.");
				}
				ins.put(name, value);
			}
		}
	}
	
	/**
	 * In-declarations are checked first, so a name declared both as input and as output reads the
	 * captured input, never a value stored by put.
	 */
	public Object get(String name)
	{
		if (inoutDecl.getInDeclarations().containsKey(name))
		{
			return ins.get(name);
		} else if (inoutDecl.getOutDeclarations().containsKey(name))
		{
			return outs.get(name);
		} else
		{
			throw new ScriptingException("Parameter '"+name+"' is not declared as PipelineDictionary input parameter for this script.");
		}
	}
	
	public boolean contains(String name)
	{
		if (inoutDecl.getInDeclarations().containsKey(name))
		{
			return true;
		} else if (inoutDecl.getOutDeclarations().containsKey(name))
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	/**
	 * Only out-declared names are accepted, with the same type check as inputs, which lets null
	 * through. A later put for the same name replaces the earlier value.
	 */
	public void put(String name, Object value)
	{
		Class<?> clazz = inoutDecl.getOutDeclarations().get(name);
		if (clazz != null)
		{
			if (value != null && !clazz.isInstance(value))
			{
				throw new ScriptingException("Value type '"+value.getClass()+"' for parameter '"+name+"' doesn't match with the declared type '"+clazz+"'.");
			}
			
			outs.put(name, value);
		} else
		{
			throw new ScriptingException("Parameter '"+name+"' is not declared as PipelineDictionary output parameter for this script.");
		}
	}
	
	public void copyOutParameter(PipelineDictionary pdict)
	{
		Map<String, Class<?>> outDecl = inoutDecl.getOutDeclarations();
		for (String name: outDecl.keySet())
		{
			// Names the script never put are skipped, which leaves the dictionary's value
			// unchanged, while a name put with null is written as null. Values are converted back
			// to internal form before they are stored.
			if (pdict.getAlias(name) != null && outs.containsKey(name))
			{
				Object pobj = AdapterFactory.toInternal(outs.get(name));

				// A surrogate without compatibility mode only adds a warning to the log, naming
				// the script when scriptFileName is non-null; the value is still stored.
				if (pobj != null && pobj instanceof SeekableIteratorSurrogate )
				{
					SeekableIteratorSurrogate seekeableIterator = (SeekableIteratorSurrogate)pobj;
					if (! seekeableIterator.isCompatibilityModeEnabled())
					{
						APIViolationLogger.logPipelineDictionaryPut(
							"WARN: dw.util.SeekableIterator put in dictionary. KEY: "+name + (scriptFileName!=null?", SCRIPT: "+scriptFileName:"") );
					}
				}

									 
				pdict.uncheckedPut(name, pobj);
			}
		}
	}
	
	/**
	 * Input keys come first, the implicit ones included, then output keys, so a name declared both
	 * ways appears twice.
	 */
	public Object [] getInOutKeys()
	{
		List<Object> list = new ArrayList<>();
		
		list.addAll(inoutDecl.getInDeclarations().keySet());
		list.addAll(inoutDecl.getOutDeclarations().keySet());
		
		return list.toArray(new Object [0]);
	}
	

}
