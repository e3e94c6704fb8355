package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormField;
import com.dralelor.beehive.core.capi.forms.FormFieldOption;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldDefinition;
import com.dralelor.beehive.core.internal.forms.definition.FormFieldOptionDefinition;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;

/**
 * One selectable choice of a form field; setters report back to the owning options collection,
 * when there is one, so its list and map hold this instance.
 */
public class FormFieldOptionImpl implements FormFieldOption
{
  /*
   * CLASS PROPERTIES
   */

  /** Form field parent */
  private FormFieldImpl parent;
  /** Option object */
  private ORMObjectReference<Object> object = new ORMObjectReference<Object>();
  /** Option ID */
  private String optionId;
  /** Option label */
  private String label;
  /** Option value */
  private Object value;
  /** Owner */
  private FormFieldOptionsImpl _owner = null;


  /*
   * CONSTRUCTORS
   */

  /**
   * Called with a definition of an option
   * @param parent	the parent field this option is for
   * @param definition	the definition of this option
   * @param owner	the options collection to notify on changes, may be null
   */
  public FormFieldOptionImpl(FormField parent, FormFieldOptionDefinition definition, FormFieldOptionsImpl owner)
  {
    // The cast requires the parent to be a FormFieldImpl; any other FormField implementation
    // throws ClassCastException here.
    this.parent = (FormFieldImpl)parent;
    this.label = definition.getLabel();
    this.optionId = definition.getOptionId();
    this.value = definition.getValue();
    this._owner = owner;
  }

  /**
   * Can make a new option
   * @param	parent	the parent field
   * @param	optionId	the ID of the option
   * @param	label	the label of the option
   * @param	value	the value of the option
   */
  public FormFieldOptionImpl(FormField parent, String optionId, String label, Object value)
  {
    // Options built this way have no owner, so later setter calls change only this object and
    // notify no collection.
    this.parent = (FormFieldImpl)parent;
    this.label = label;
    this.optionId = optionId;
    this.value = value;
  }


  /*
   * PUBLIC METHODS
   */

  /** gets the parent element */
  @Override
  public FormField getParent()
  {
    return parent;
  }

  /** gets the object the option represents, if any */
  @Override
  public Object getObject()
  {
    return object.get();
  }

  /** sets the object the option represents - used for binding **/
  public void setObject(Object object)
  {
    this.object.set(object);

    // Notifies only after the change, so the owner stores the option with its new state; with a
    // null owner nothing is recorded.
    if (null != _owner)
      _owner.setOption(this);
  }

  /** gets the ID of the option */
  @Override
  public String getOptionId()
  {
    return optionId;
  }

  /** gets the label of the option */
  @Override
  public String getLabel()
  {
    return label;
  }

  /** set the Label for this option */
  @Override
  public void setLabel(String label)
  {
    this.label = label;

    if (null != _owner)
      _owner.setOption(this);
  }

  /** gets the option value */
  @Override
  public Object getValue()
  {
    return value;
  }

  /** Set the option value */
  public void setValue(Object value)
  {
    this.value = value;

    if (null != _owner)
      _owner.setOption(this);
  }

  /** gets the string representation of the option for output to an HTML tag */
  @Override
  public String getHtmlValue()
  {
    FormFieldDefinition fieldDef = parent.getDefinition();
    // Formatting uses the field definition's type together with the locale and time zone of the
    // field's parent, so the output follows the form's current locale.
    return fieldDef.getType().format(value, fieldDef, parent.getParent().getLocale(), parent.getParent().getTimeZone());
  }

  /** is the option currently selected */
  @Override
  public boolean isSelected()
  {
    Object currentValue = parent.getValue();
    // Comparison uses the current field value's equals, so a null field value never selects any
    // option, even one whose value is null.
    if ((currentValue != null) && (currentValue.equals(value)))
    {
      return true;
    }
    return false;
  }

  /** is the option checked (basically equivalent to isSelected() for options) */
  @Override
  public boolean isChecked()
  {
    return isSelected();
  }

}
