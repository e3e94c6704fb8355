package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormAction;
import com.dralelor.beehive.core.capi.forms.FormElement;
import com.dralelor.beehive.core.capi.forms.FormGroup;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.forms.definition.FormGroupDefinition;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectAttachListener;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.core.script.capi.adapter.Adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implementation of form groups.
 * 
 */
public class FormGroupImpl extends FormElementImpl implements FormGroup, ORMObjectAttachListener
{
  /** Our list of child nodes which can be managed as a list.  List will always match our map. */
  protected List<FormElement> elements;
  /** Our map of child nodes.  Map will always match our list (above). */
  protected Map<String, FormElement> elementsMap;
  /** Our bound object if loaded from another object. */
  protected ORMObjectReference<Object> boundObj = new ORMObjectReference<Object>();
  /** Our error message */
  protected String error;
  /** have the fields in this group been prepared for update already */
  private boolean fieldsPrepared = false;

  /**
   * Our constructor.  Initializes the synchronized child list and map.
   */
  public FormGroupImpl(FormGroupDefinition definition, FormGroupImpl parent)
  {
    super(definition, parent);
    elements = Collections.synchronizedList(new ArrayList<FormElement>());
    elementsMap = Collections.synchronizedMap(new HashMap<String, FormElement>());
  }
  
  /**
   * Recursively checks if the definition of any child group has been modified
   */
  public boolean hasDefinitionBeenModified()
  {
    // The base group reports change only through child groups; FormImpl and FormIncludeImpl add
    // their own checks.
    for (FormElement elem : elements) {
      if ((elem instanceof FormGroupImpl) && ((FormGroupImpl)elem).hasDefinitionBeenModified()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Recursively update each elements locale data
   */
  public void updateLocale(LocaleInformation newLocaleInfo)
  {
    for (FormElement element : elements) {
      ((FormElementImpl)element).updateLocale(newLocaleInfo);
    }
  }

  /**
   * Adds a child element.
   * 
   * @param element The element to add to this group.
   */
  public void addChild(FormElementImpl element)
  {
    elements.add(element);
    // A second child with the same form ID replaces the first in the map, but both stay in the
    // list.
    elementsMap.put(element.getFormId(), element);
  }

  public void clear()
  {
    boundObj.set(null);
    error = null;
    for (FormElement element : elements) {
      element.clear();
    }
  }
  
  /**
   * Recursively prepares all actions for an update and resets the
   * fields-prepared marker.
   */ 
  public void prepareActionsForUpdate()
  {
    for ( FormElement element : elements)
    {
      if( element instanceof FormGroupImpl ) {
        ((FormGroupImpl)element).prepareActionsForUpdate();
      }
      else if( element instanceof FormActionImpl ) {
        ((FormActionImpl)element).prepareActionForUpdate();
      }
    }
    // Clearing the marker lets the next request binding prepare the fields again.
    fieldsPrepared = false;
  }

  /**
   * Recursively prepares all fields for an update, once until the
   * actions are prepared again.
   */ 
  public void prepareFieldsForUpdate()
  {
    // Runs at most once per action preparation, so several request parameters for the same group
    // do not reset each other's fields.
    if( !fieldsPrepared ) {
      error = null;
      for ( FormElement element : elements)
      {
        if( element instanceof FormGroupImpl ) {
          ((FormGroupImpl)element).prepareFieldsForUpdate();
        }
        else if( element instanceof FormFieldImpl ) {
          ((FormFieldImpl)element).prepareFieldForUpdate();
        }
      }
      fieldsPrepared = true;
    }
  }

  /**
   * Invalidates the form group by setting the error message
   * from its definition.
   */
  public void invalidate()
  {
    error = ((FormGroupDefinition)getDefinition()).getFormError();
  }
  
  /**
   * Invalidates a form, will put the error message into the main
   * "error" slot of the group.
   * 
   * @param error The error message to store.
   */
  public void invalidate( String error )
  {
    this.error = error;
  }
  
  /**
   * Gets the error message, if any.
   * 
   * @return The error message
   */
  public String getError()
  {
    return error;
  }
  
  /**
   * Check if the group is valid. A group is valid if and only if
   * all of its fields are valid. 
   * 
   * @return true if the group is valid, false otherwise.
   */
  public boolean isValid()
  {
    for (FormElement element : elements) {
      if(!element.isValid()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Searches depth first in child order and returns the first submitted action; only FormGroupImpl
   * children are searched recursively.
   */
  public FormAction getSubmittedAction() {
    for (FormElement element : elements) {
      if (element instanceof FormActionImpl) {
        if (((FormAction)element).isSubmitted()) {
          return (FormAction)element;
        }
      } else if (element instanceof FormGroupImpl) {
        FormAction action = ((FormGroup)element).getSubmittedAction();
        if (action != null) {
          return action;
        }
      }
    }
    
    return null;
  }
  
  public FormAction getTriggeredAction() {
    for (FormElement element : elements) {
      if (element instanceof FormActionImpl) {
        if (((FormAction)element).isTriggered()) {
          return (FormAction)element;
        }
      } else if (element instanceof FormGroup) {
        FormAction action = ((FormGroup)element).getTriggeredAction();
        if (action != null) {
          return action;
        }
      }
    }
    
    return null;
  }
  
  /**
   * updateFromRequest
   * public method called from request binding
   *
   * @param path The path to the field for which to retrieve data.
   * @param values The values coming back from the request method call.
   */
  public void updateFromRequest(String path, String[] values)
  {
    if ((path != null) && (path.length() > 0))
    {
      String childName;
      // A tab before index 0 is not treated as a separator; text before the first tab names a
      // child and the rest is passed down without preparing this group's fields.
      int sep = path.indexOf('\t');
      if (sep > 0)
      {
        childName = path.substring(0, sep);
        path = path.substring(sep+1);
      }
      else
      {
        prepareFieldsForUpdate();
        
        int dot = path.indexOf('.');
        // A path such as "address.city" goes to child "address" with remaining path "city"; a
        // leading dot or no dot makes the whole path the child name.
        if (dot > 0)
        {
          childName = path.substring(0, dot);
          path = path.substring(dot+1);
        }
        else
        {
          childName = path;
          path = null;
        }
      }

      FormElement child = get(childName);
      // Unknown child names are ignored silently.
      if (child != null)
      {
        ((FormElementImpl)child).updateFromRequest(path, values);
      }
    }
  }

  /**
   * Retrieves the object bound to this form.
   * 
   * @return the object.
   */
  public Object getObject()
  {
    return boundObj.get();
  }

  /**
   * Copies data from an object.
   * 
   * @param obj The object from which to copy the data.
   */
  public void copyFrom(Object obj)
  {
    boundObj.set(obj);
    for (FormElement element : elements)
    {
      // A null bound object clears every child instead of copying.
      if(boundObj.get() == null) {
        element.clear();
      }
      else {
        ((FormElementImpl)element).recursiveCopyFrom(boundObj.get());
      }
    }
  }

  /**
   * Internal recursive function to do a binding-path aware
   * recursive walk through the form.  This version ONLY
   * walks FormGroups to find value bindings.  If a binding is
   * found in a FormGroup, then it calls a variant of copyFrom
   * that takes that application binding and passes it to its
   * children.
   * 
   * @param obj The object being bound to.
   */
  protected void recursiveCopyFrom(Object obj)
  {
    if (getDefinition().getBinding() != null)
    {
      Object copyFromObj = getProperty(obj, getDefinition().getBinding());
      copyFrom(copyFromObj);
    }
  }

  /**
   * Invoked by a parent form to cause it to copy its data to its bound object.
   */
  public void accept()
  {
    if(boundObj.get() != null) {
      for (FormElement element : elements) {
        // Child groups copy into their own bound object, not into this group's.
        if(element instanceof FormGroupImpl) {
          ((FormGroupImpl)element).accept();
        }
        else {
          ((FormElementImpl)element).recursiveCopyTo(boundObj.get());
        }
      }
    }
  }

  /**
   * Rebind the object that the form group is bound to
   */
  public void rebind() {
    rebind(boundObj.get());
  }


/**
   * Internal method to rebind the object that is bound to the form
   *
   * @param rebindObj The new object to rebind to the form
   */
  protected void rebind(Object rebindObj) {
    // When the object is the same, an ORM object that was removed, directly or inside an Adapter,
    // clears the group; otherwise only child groups with bindings are rebound.
    if( rebindObj == boundObj.get() ) {
      Object bobj = boundObj.get();
      if(bobj != null) {
        if( (bobj instanceof ORMObject && ((ORMObject)bobj).isRemoved()) ||
            (bobj instanceof Adapter && ((Adapter)bobj).__impl() instanceof ORMObject && ((ORMObject)((Adapter)bobj).__impl()).isRemoved()) ) {
          clear();
        }
        else {
          for (FormElement element : elements) {
            if( element instanceof FormGroupImpl ) {
              ((FormGroupImpl)element).recursiveRebind(boundObj.get());
            }
          }
        }
      }
    }
    else {
      // A different object, null included, takes the full copyFrom path and reloads all children.
      copyFrom(rebindObj);
    }
  }

  /**
   * Internal recursive function to do a binding-path aware
   * recursive walk through the form.  This version ONLY
   * walks FormGroups to find value bindings.  If a binding is
   * found in a FormGroup, then it rebinds the group to the
   * object found under that binding.
   * 
   * @param obj The object being bound to.
   */
  protected void recursiveRebind(Object obj)
  {
    if (getDefinition().getBinding() != null)
    {
      Object rebindObj = getProperty(obj, getDefinition().getBinding());
      rebind(rebindObj);
    }
  }

  /**
   * Copies data to an object.
   * 
   * @param obj The object to store data into.
   */
  public void copyTo(Object obj)
  {
    if(obj != null) {
      for (FormElement element : elements) {
        ((FormElementImpl)element).recursiveCopyTo(obj);
      }
    }
  }

  /**
   * Internal recursive function to do a binding-path aware
   * recursive walk through the form.  This version ONLY
   * walks FormGroups to find value bindings.  If a binding is
   * found in a FormGroup, then it calls a variant of copyTo
   * that takes that application binding and passes it to its
   * children.
   * 
   * @param obj The object being bound to.
   */
  protected void recursiveCopyTo(Object obj)
  {
    if (getDefinition().getBinding() != null)
    {
      // A null property result reaches copyTo, which then does nothing.
      obj = getProperty(obj, getDefinition().getBinding());
      copyTo(obj);
    }
  }

  /**
   * Gets a named element from the group.
   * 
   * @param id The ID of the element to get.
   * @return the element, or null if it doesn't exist.
   */
  public FormElement get(String id)
  {
    return elementsMap.get(id);
  }

  /**
   * Checks if the the specified name is contained in this group or not
   * 
   * @param id The ID to check for
   * @return true if name exists in group, false otherwise
   */
  public boolean contains(String id)
  {
    return elementsMap.containsKey(id);
  }

  //
  //All these methods implement the List object
  //

  public boolean contains(Object item)
  {
    return elements.contains(item);
  }

  public boolean containsAll(Collection<?> other)
  {
    return elements.containsAll(other);
  }

  public FormElement get(int index)
  {
    return elements.get(index);
  }

  public int indexOf(Object item)
  {
    return elements.indexOf(item);
  }

  public boolean isEmpty()
  {
    return elements.isEmpty();
  }

  public Iterator<FormElement> iterator()
  {
    return elements.iterator();
  }

  public int size()
  {
    return elements.size();
  }

  public ListIterator<FormElement> listIterator()
  {
    return elements.listIterator();
  }

  public int lastIndexOf(Object item)
  {
    return elements.lastIndexOf(item);
  }

  public ListIterator<FormElement> listIterator(int index)
  {
    return elements.listIterator(index);
  }

  public Object[] toArray()
  {
    return elements.toArray();
  }

  public <T> T[] toArray(T[] array)
  {
    return elements.toArray(array);
  }

  /**
   * subList
   * Returns a view of the elements between from (inclusive) and to (exclusive)
   *
   * @param  from The index of the first element of sublist
   * @param  to The index after the last element of sublist
   *
   * @return sublist of the range requested
   */ 
  public List<FormElement> subList(int from, int to)
  {
    return elements.subList(from, to);
  }

  //
  // The following methods implement the List interface but are not
  // supported by Form, so they will throw an exception.
  //

  public boolean add(FormElement item)
  {
    throw new UnsupportedOperationException("Form doesn't support add()");
  }

  public void add(int index, FormElement element)
  {
    throw new UnsupportedOperationException("Form doesn't support add()");
  }

  public boolean addAll(Collection<? extends FormElement> c)
  {
    throw new UnsupportedOperationException("Form doesn't support addAll()");
  }

  public boolean addAll(int index, Collection<? extends FormElement> c)
  {
    throw new UnsupportedOperationException("Form doesn't support addAll()");
  }

  public FormElement remove(int index)
  {
    throw new UnsupportedOperationException("Form doesn't support remove()");
  }

  public boolean remove(Object item)
  {
    throw new UnsupportedOperationException("Form doesn't support remove()");
  }

  public boolean removeAll(Collection<?> c)
  {
    throw new UnsupportedOperationException("Form doesn't support removeAll()");
  }

  public FormElement set(int index, FormElement element)
  {
    throw new UnsupportedOperationException("Form doesn't support set()");
  }

  public boolean retainAll(Collection<?> c)
  {
    throw new UnsupportedOperationException("Form doesn't support retainAll()");
  }

  public Object attachObject()
  {
    return this;
  }
}
