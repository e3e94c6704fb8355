package com.dralelor.beehive.core.capi.pipeline;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * The PipelineDictionary interface designates a dictionary that serves
 * as source of input parameters, store of temporary values, and the
 * destination of output values produced by a pipeline execution.
 *
 */
public interface PipelineDictionary
{
    /**
     * Return the pipeline dictionary as required for the jsp pipeline dictionary,
     * which returns the dict if no special conversion is required, or a special wrapper
     * to support the special access and value requirements of jsp templates.
     * @return the jsp pipeline dictionary map
     */
    public Map getJSPPipelineDictionary();

    /** Sets a dictionary value for the given key.
     *  The input key is replaced with the key aliased by the dictionary inputs mapping. */
    public void put(String key, Object value);

    /**
     * Gets the dictionary value carried by the given key.
     * The input key is replaced with the key aliased by the def.
     * @param key dictionary entry key
     * @return Object dictionary value or null
     */
    public Object get(String key);

    /**
     * practically spoken the code should be used only internally everybody
     * outside should go through the aliasing method
     *
     * @param key String
     * @return Object
     */
    public Object getWithoutAlias(String key);

    /**
     * These WithoutAlias methods take the key literally and skip the alias mapping that put, get
     * and remove apply.
     */
    public boolean containsWithoutAlias(String key);

    public void putWithoutAlias(String key, Object value);

    public void removeWithoutAlias(String key);

    /**
     * Allows to read objects from the pipeline dictionary using the
     * QueryParser syntax.
     *
     * @param expr
     * @return the value the expression resolves to
     */
    public Object getWithExpr(String expr);

    /** Deletes a dictionary entry carried by the given key.
     *  The input key is replaced with the key aliased by the dictionary inputs mapping.
     *  @param key dictionary entry key
     */
    public void remove(String key);

    /**
     * Returns a iterator over the keys in the dictionary.
     */
    public Iterator createKeyIterator();

    /**
     * Determines if this pipeline dictionary currently contains
     * the specified key
     *
     * @param key dictionary key name 
     * @return boolean
     */
    public boolean containsKey(String key);

    /** Set the template target for the current request. */
    public void setTemplate(TemplateIdentifier template);

    /** Get the template target for the current request. */
    public TemplateIdentifier getTemplate();

    /**
     * Gets an iterator over names of all parameter that where submitted by a
     * client using some form in a browser.
     */
    public Iterator createFormKeyIterator();

    /**
     * Returns an iterator of all form parameters that start with the given prefix
     * ending with -.
     */
    public Iterator createFormPrefixedKeyIterator(String formKeyPrefix);

    /**
     * Get the first value that was submitted for the parameter, or null
     * if no such parameter exists. Get the values for the parameter as an
     * array we well as method setValues and setValue provide access
     * to the other values.
     *
     * @param key
     * @return String first of array or null if non-existing
     */
    public String getFormValue(String key);

    /**
     * Returns a list of all form values associated with the specified key.
     * Returns null if no form value exists for the specified key.
     *
     * @param key
     * @return String array of values or null if value doesn't exist
     */
    public String[] getFormValues(String key);

    /**
     * sets the array of values for the given key in the form
     * @param key
     * @param value
     */
    public void setFormValues(String key, String[] value);

    /**
     * Replaces/sets the given compound key name with a array containing
     * a single value
     * @param key
     * @param value
     */
    public void setFormValue(String key, String value);

    /**
     * Form values are kept apart from dictionary entries, so removing them does not touch put or
     * get values.
     */
    public void removeFormValues(String key);

    /**
     * Maps a key to the key it is aliased to, the same translation get and put apply.
     */
    public String getAliasKey(String key);

    public String getAlias(String alias);

    /**
     * add values to the PipelineDictionaryMap
     * @param values
     */
    public void addDictValues(Map values);

    /**
     * Adds form values to the PipelineDictionaryMap (which is also returned
     * when calling 'getJSPPipelineDictionary'.
     *
     * @param values String[] form values
     */
    public void addFormValues(Hashtable values);

    /**
     * Same as the Hashtable overload, for callers that hold a HashMap.
     */
    public void addFormValues(HashMap values);

    /**
     * Copies into a caller-supplied map, so existing entries with the same keys are overwritten.
     */
    public void addDictValuesToHashMap(HashMap target);

    public void addFormValuesToHashMap(HashMap target);

    /**
     * Intended for storage or transfer, such as page caching, where the live dictionary cannot be
     * serialized.
     */
    public Map convertToSerializableMap();

    /**
     * Determines if this pipeline dictionary currently contains
     * the specified key - but indicates if the dict is used with
     * the jsp adapter or not. If it is, your result changes.
     *
     * @param key dictionary key name
     * @return boolean
     */
    public boolean uncheckedContainsKey(String key);

    /**
     * Gets the dictionary value for the specified key without the
     * checks of the regular access methods.
     *
     * @param key dictionary key name
     * @return Object
     */
    public Object uncheckedGet(String key);

    /**
     * Sets the dictionary value for the specified key without the
     * checks of the regular access methods.
     *
     * @param key dictionary key name
     * @param obj the value
     */
    public void uncheckedPut(String key, Object obj);

    /**
     * Removes the dictionary value for the specified key without the
     * checks of the regular access methods.
     *
     * @param key dictionary key name
     */
    public void uncheckedRemove(String key);

    /**
     * Flag carried with the dictionary; setting it does not switch the protocol by itself.
     */
    public boolean getRequiresSecureCommunication();

    public void setRequiresSecureCommunication(boolean flag);
}
