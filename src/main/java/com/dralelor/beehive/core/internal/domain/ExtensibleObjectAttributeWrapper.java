/*
 * Exposes an ExtensibleObject's attributes as a Map keyed by attribute ID, using the type
 * definition fetched at construction. Single-key calls resolve the key with
 * getCustomAttributeDefinition, then hand off to the protected doContainsKey, doGet and doPut
 * hooks, which subclasses can override. keySet, entrySet, values and size rebuild their results on
 * each call by walking the sorted definitions, skipping internal ones and any for which
 * doContainsKey is false. Keys that are not strings cause UnsupportedOperationException, and clear
 * is not supported.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.AVContextProvider;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.core.script.capi.adapter.NamedPropertySupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ExtensibleObjectAttributeWrapper implements Map<Object, Object>
{
  protected ExtensibleObject exObj;
  
  protected ObjectTypeDefinition objTypeDef;

  public ExtensibleObjectAttributeWrapper(ExtensibleObject obj)
  {
    exObj = obj;
    objTypeDef = exObj.getObjectTypeDefinition();
  }

  public int hashCode()
  {
    // The hash follows the wrapped object, so wrappers around the same object hash alike.
    return exObj.hashCode();
  }

  public boolean equals(Object obj)
  {
    if(obj instanceof CustomObjectAttributeWrapper){
      return ((CustomObjectAttributeWrapper)obj).exObj  == exObj;
    }else{
      return false;
    }
  }

  public void clear()
  {
    throw new UnsupportedOperationException("clear() not suppport for CustomObjectAttributeWrapper");
  }

  public boolean containsKey(Object key)
  {
    if (key instanceof String)
    {
      // An attribute that is not defined for the type reports false instead of throwing, unlike
      // get and put.
      ObjectAttributeDefinition attrDef = objTypeDef.getCustomAttributeDefinition((String) key);
      if( attrDef != null )
        return doContainsKey(attrDef, (String) key);
      else
        return false;
    }
    else
    {
      throw new UnsupportedOperationException(
          "Only String keys are supported for CustomObjectAttributeWrapper");
    }
  }

  protected boolean doContainsKey(ObjectAttributeDefinition attrDef, String key)
  {
    // The base check asks the object whether it holds a value for the definition; the key string
    // is unused here but is passed on for overriding classes.
    return exObj.containsValue(attrDef);
  }

  public boolean containsValue(Object value)
  {
    // Builds the full values list and searches it, so the cost grows with the number of defined
    // attributes.
    return values().contains(value);
  }

  @SuppressWarnings("unchecked")
  public Set entrySet()
  {
    Set set = new HashSet();
    Collection defs = objTypeDef.getSortedAttributeDefinitions();
    for (Object def : defs)
    {
      ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) def;
      // Internal attributes are left out of the map view.
      if (!attrDef.isInternal())
      {
        String name = LegacyUtils.safeGet(attrDef.getID());
        if (doContainsKey(attrDef, name))
        {
          set.add(new WrapperMapEntry(name));
        }
      }
    }
    return set;
  }

  public Object get(Object key)
  {
    if (key instanceof String)
    {
      ObjectAttributeDefinition attrDef = objTypeDef.getCustomAttributeDefinition((String) key);
      if (attrDef == null)
      {
        // An undefined key throws MetaDataException naming the key and the type's display name;
        // checkAndGet is the form that does not throw.
        throw new MetaDataException("Couldn't get attribute '" + key + "' for custom object type '"
            + objTypeDef.getDisplayName() + "'. Attribute not defined.");
      }
      else
      {
        return doGet(attrDef, (String) key);
      }
    }
    else
    {
      throw new UnsupportedOperationException(
          "Only String keys are supported for CustomObjectAttributeWrapper");
    }
  }
  
  public Object checkAndGet(String key)
  {
      ObjectAttributeDefinition attrDef = objTypeDef.getCustomAttributeDefinition(key);
      if (attrDef == null)
      {
        // Returns the PROPERTY_NOT_DECLARED marker instead of throwing, so a caller can tell an
        // undeclared name from a stored null.
        return NamedPropertySupport.PROPERTY_NOT_DECLARED;
      }
      else
      {
        return doGet(attrDef, key);
      }
  }
  
  protected Object doGet(ObjectAttributeDefinition attrDef, String key)
  {
    return exObj.getValue(attrDef);
  }

  public boolean isEmpty()
  {
    // Returns false without looking at the attributes; size gives the actual count.
    return false;
  }

  @SuppressWarnings("unchecked")
  public Set<Object> keySet()
  {
    Set<Object> set = new HashSet<Object>();
    Collection defs = objTypeDef.getSortedAttributeDefinitions();
    for (Object def : defs)
    {
      ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) def;
      if (!attrDef.isInternal())
      {
        String name = LegacyUtils.safeGet(attrDef.getID());
        if (doContainsKey(attrDef, name))
        {
          set.add(name);
        }
      }
    }
    return set;
  }

  public Object put(Object key, Object value)
  {
    if (key instanceof String)
    {
      ObjectAttributeDefinition attrDef = objTypeDef.getCustomAttributeDefinition((String) key);
      if (attrDef == null)
      {
        throw new MetaDataException("Couldn't store attribute '" + key + "' for custom object type '"
            + objTypeDef.getDisplayName() + "'. Attribute not defined.");
      }
      doPut(attrDef, (String) key, value);
      // Returns null instead of the previous value.
      return null;

    }
    else
    {
      throw new UnsupportedOperationException(
          "Only String keys are supported for CustomObjectAttributeWrapper");
    }
  }
  
  public boolean checkAndPut( String key, Object value )
  {
	      ObjectAttributeDefinition attrDef = objTypeDef.getCustomAttributeDefinition(key);
	      if (attrDef == null)
	      {
	        // An undefined key yields false and writes nothing; true means doPut ran.
	        return false;
	      }
	      doPut(attrDef, key, value);
	      return true;
  }
  
  protected void doPut(ObjectAttributeDefinition attrDef, String name, Object value)
  {
    // Writes using the context that AVContextProvider chooses for this definition.
    exObj.setValue(attrDef, value, AVContextProvider.getInstance().getContext(attrDef));
  }

  @SuppressWarnings("unchecked")
  public void putAll(Map map)
  {
    Iterator iter = map.entrySet().iterator();
    while (iter.hasNext())
    {
      Entry entry = (Entry) iter.next();
      // Each entry goes through put, so a non-string or undefined key throws partway through and
      // leaves the earlier entries written.
      put(entry.getKey(), entry.getValue());
    }

  }

  public Object remove(Object key)
  {

    if (key instanceof String)
    {
      String attrName = (String) key;
      // Unlike the other operations, removal works by attribute name directly on the object,
      // without consulting the type definition; a null from getAttribute means nothing is removed
      // and null is returned.
      Object oldValue = exObj.getAttribute(attrName);
      if (oldValue != null)
      {
        exObj.removeAttribute(attrName);
      }
      return oldValue;
    }
    else
    {
      throw new UnsupportedOperationException(
          "Only String keys are supported for CustomObjectAttributeWrapper");
    }
  }

  public int size()
  {
    // Counts by building the key set, so the result always matches keySet.
    return this.keySet().size();
  }

  @SuppressWarnings("unchecked")
  public Collection values()
  {
    ArrayList list = new ArrayList();
    Collection defs = objTypeDef.getSortedAttributeDefinitions();
    for (Object def : defs)
    {
      ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) def;
      if (!attrDef.isInternal())
      {
        String name = LegacyUtils.safeGet(attrDef.getID());
        if (doContainsKey(attrDef, name))
        {
          // Values are read back through get, which resolves the name again.
          list.add(this.get(name));
        }
      }
    }
    return list;
  }

  /**
   * Entry bound to the outer wrapper and one key; it stores no value, so getValue reads the
   * current value and setValue writes through put.
   */
  private class WrapperMapEntry implements Entry
  {

    private final String key;

    WrapperMapEntry(String theKey)
    {
      key = theKey;
    }

    private ExtensibleObject getExObject()
    {
      return exObj;
    }

    public boolean equals(Object obj)
    {
      if (obj instanceof WrapperMapEntry)
      {
        WrapperMapEntry other = (WrapperMapEntry) obj;
        // Two entries are equal when they wrap the same object by identity and share the key.
        return exObj == other.getExObject() && key.equals(other.key);
      }
      else
      {
        return false;
      }
    }

    public Object getKey()
    {
      return key;
    }

    public Object getValue()
    {
      return ExtensibleObjectAttributeWrapper.this.get(key);
    }

    public int hashCode()
    {
      return key.hashCode();
    }

    public Object setValue(Object value)
    {
      // Returns the result of put, which is always null.
      return ExtensibleObjectAttributeWrapper.this.put(key, value);
    }
  }

}
