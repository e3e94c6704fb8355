package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.core.script.capi.adapter.API;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provides additional sharedspace for scripts
 * 
 */
public class PipelineDictionaryNamespace extends API implements
		NamedPropertySupport {

	/**
	 * Every lookup reads from this dictionary, so a null pdict makes __get and __getIds throw.
	 */
	PipelineDictionary pdict = null;

	public PipelineDictionaryNamespace(PipelineDictionary pdict) {
		super();
		this.pdict = pdict;
	}

	@Override
	public boolean __has(String name) {
		// All names are reported as defined.
		return true;
	}

	/**
	 * Looks up the value in the pipeline dictionary.
	 */
	@Override
	public Object __get(String name) {

		// Scripts asking for CurrentUser get the CurrentCustomer entry, read without alias
		// resolution.
		if ("CurrentUser".equals(name)) {
            return AdapterFactory.toAPI(pdict.getWithoutAlias("CurrentCustomer"));
		}
		else {
            return AdapterFactory.toAPI(pdict.getWithoutAlias(name));

		}
		
		
	}

	/**
	 * Never throws an Exception. The value simply cannot be set.
	 */
	@Override
	public void __put(String name, Object value) {
		// We cannot set anything.
	}

	/**
	 * Never throws an Exception. The value simply cannot be deleted.
	 */
	@Override
	public void __delete(String name) {
		// We cannot delete anything.
	}

	/**
	 * @return <code>false</code>, as this object is never empty.
	 */
	@Override
	public boolean __empty() {
		return false;
	}

	/**
	 * @return array of the pipeline dictionary keys.
	 */
	@Override
	public Object[] __getIds() {
		// Keys are cast to String, so a non-String key in the dictionary throws ClassCastException
		// here.
		ArrayList<String> keys = new ArrayList<String>();

		Iterator iter = pdict.createKeyIterator();
		while (iter.hasNext()) {
			keys.add((String) iter.next());
		}

		return keys.toArray();
	}

}
