/*
 * Keeps a list form as one FormListItemImpl child per object of a bound Iterator, Collection or
 * Enumeration, and reads selections from a field named by the list definition. copyFrom and rebind
 * build the children from the bound sequence, matching objects by identity, and copyTo writes the
 * children back by position. All methods share the inherited elements and elementsMap, so clear
 * must empty both together.
 */
package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormElement;
import com.dralelor.beehive.core.capi.forms.FormField;
import com.dralelor.beehive.core.capi.forms.FormList;
import com.dralelor.beehive.core.capi.forms.FormListItem;
import com.dralelor.beehive.core.internal.forms.definition.FormListDefinition;
import com.dralelor.beehive.orm.capi.common.ORMObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class FormListImpl extends FormGroupImpl implements FormList
{ 
  public FormListImpl(FormListDefinition definition, FormGroupImpl parent)
  {
    super(definition, parent);
  }


  @Override
  public List<FormListItem> getSelectedItems()
  {
    // A null multi-select field id means the list has no multi-selection, so null is returned
    // rather than an empty list.
    String selectId = ((FormListDefinition) getDefinition()).getSelectMultiFieldId();
    if (selectId != null)
    {
      ArrayList<FormListItem> selected = new ArrayList<FormListItem>();

      for (FormElement item : elements)
      { 
        FormListItem listItem = (FormListItem) item;
        FormField field = (FormField) listItem.get(selectId);
        if (field != null && field.isSelected())
        {                 
          selected.add(listItem);
        }
      }
     
      return selected;
    }
   
    return null;
  }
  
  
  @Override
  public List<Object> getSelectedObjects()
  { 
    // A null from getSelectedItems is passed on as null, keeping "no multi-select" apart from
    // "nothing selected".
    List<FormListItem> selected = getSelectedItems(); 
    if (selected != null)
    { 
      ArrayList<Object> objs = new ArrayList<Object>();
      
      for (FormListItem item : selected)
      { 
        objs.add(item.getObject());
      } 
  
      return objs;
    }
    return null;
  }

  
  @Override
  public FormListItem getDefaultItem()
  {
    // Only the select-one field is checked, and the first selected item in list order is returned.
    String selectId = ((FormListDefinition) getDefinition()).getSelectOneFieldId(); 
    if (selectId != null)
    {
      ArrayList<FormListItem> selected = new ArrayList<FormListItem>();

      for (FormElement item : elements)
      {       
        FormListItem listItem = (FormListItem) item; 
        FormField field = (FormField) listItem.get(selectId);
        if (field != null && field.isSelected())
        {    
          return listItem;
        }
      }  
    } 
    return null;
  }

  
  @Override
  public Object getDefaultObject()
  { 
    FormListItem def = getDefaultItem();
    if (def != null)
    { 
      return def.getObject();
    }
    return null;
  }

  
  
  @Override
  public void clear()
  {
    // Both elements and elementsMap are emptied so that lookups by path cannot reach items that
    // are no longer listed.
    boundObj.set(null);
    error = null;
    elements.clear();
    elementsMap.clear();
  }

  
  /**
   * Updates the object value and bound object from the HTTP request
   * 
   * @param path String.
   * @param values String[].
   */
  public void updateFromRequest(String path, String[] values)
  {
    // With an empty path, values[0] must exist and holds an encoded item path; for example "a_b"
    // decodes to "a", TAB, "b", and that element is set to "true".
    if (path == null || path.length() == 0)
    {
      // an empty path means the value holds the encoded path of the element
      // to be set to true
      super.updateFromRequest(FormsImpl.decodeFormPath(values[0]), new String[] { "true" });
    }
    else
    {
      // regular path update
      super.updateFromRequest(path, values);
    }
  }

  
  /**
   * Returns null for any other type, including null, and callers treat that as an empty sequence.
   */
  private Iterator<Object> iteratorFromObj(Object obj)
  {
    Iterator<Object> objs = null;
    if (obj instanceof Iterator)
    {
      objs = (Iterator<Object>) obj;
    }
    else if (obj instanceof Collection)
    {
      objs = ((Collection<Object>) obj).iterator();
    }
    else if (obj instanceof Enumeration)
    {
      objs = Collections.list((Enumeration<Object>) obj).iterator();
    }
    return objs;
  }

  @Override
  public void copyFrom(Object obj)
  {
    clear();
    
    Iterator<Object> objs = iteratorFromObj(obj);
    if (objs == null)
    {
      return;
    }
    
    while (objs.hasNext())
    { 
      // Passing elements.size() before addChild numbers items 0, 1, 2, giving form ids "i0", "i1",
      // "i2"; children are created before copyFrom fills them.
      FormListItemImpl item = new FormListItemImpl((FormListDefinition) getDefinition(), this, elements.size());
      ((FormListDefinition) getDefinition()).createChildren(item);
      Object bound = objs.next();
      item.copyFrom(bound);
      addChild(item);
    } 
  }
  
 
  public void rebind(Object bindObj) 
  { 
    boolean mustRebind = false;
    Iterator<Object> objs = iteratorFromObj(bindObj); 
    for (FormElement element : elements) 
    {
      // Items with no bound object are skipped and take no object from the iterator.
      if (((FormListItemImpl)element).getObject() == null)
      {
        continue;
      }
      else 
      if (objs == null || !objs.hasNext() || ((FormListItemImpl)element).getObject() != objs.next())
      {
        mustRebind = true; 
        break;
      }
    } 
    // Objects left over, as with items A and B against A, B, C, also force a rebuild.
    if ( (objs != null && objs.hasNext() ))
    {
      mustRebind = true;
    }

    if (mustRebind)
    {
      // The old items are copied first because clear empties elements.
      List<FormElement> previousElements = new ArrayList<FormElement>(elements);
    
      clear();
      
      objs = iteratorFromObj(bindObj);
      if (objs != null)
      {
        while (objs.hasNext())
        { 
          Object bindItemObj = objs.next();
          FormListItemImpl item = null;
          for (FormElement element : previousElements)
          {
            // An old item bound to the same instance is reused with its state; if several old
            // items match, the last one is kept.
            if (((FormListItemImpl)element).getObject() == bindItemObj)
            {
              item = (FormListItemImpl)element; 
              item.rebind(bindItemObj);
            }
          }     
          if (item == null)
          {
            item = new FormListItemImpl((FormListDefinition) getDefinition(), this, elements.size());
            ((FormListDefinition) getDefinition()).createChildren(item);
            item.copyFrom(bindItemObj);
          }
         
          addChild(item); 
        }
      } 
      
      // Old items that were not reused are added again at the end, unless their bound object is an
      // ORMObject.
      for (FormElement element : previousElements)
      {
        Object bindItemObj = ((FormListItemImpl)element).getObject();
        if ((bindItemObj != null && bindItemObj instanceof ORMObject) || elements.contains(element))
        {
          continue;
        }
        else
        {
          ((FormListItemImpl)element).rebind(bindItemObj); 
          addChild((FormListItemImpl)element);
        }
      }
    }    
  } 

  @Override
  public void copyTo(Object obj)
  {
    if (obj != null)
    {
      Iterator<Object> objs = iteratorFromObj(obj);
      // Items and target objects are paired by position, and copying stops when the targets run
      // out.
      for (FormElement listItem : this)
      {
        if (!objs.hasNext())
        {
          break;
        }
        Object copyToObj = objs.next();
        ((FormListItemImpl) listItem).copyTo(copyToObj);
        
      }
    }
  }

  
  /**
   * Accepts every item of the list.
   */
  public void accept()
  {
    // Each item is accepted in list order.
    for (FormElement element : elements)
    {
      ((FormListItemImpl) element).accept();
    }
  }
  
}
