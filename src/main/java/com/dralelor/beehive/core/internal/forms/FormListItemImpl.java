package com.dralelor.beehive.core.internal.forms;

import com.dralelor.beehive.core.capi.forms.FormListItem;
import com.dralelor.beehive.core.internal.forms.definition.FormListDefinition;

public class FormListItemImpl extends FormGroupImpl implements FormListItem
{ 
  private int index;

  /**
   * @param definition FormListDefinition
   * @param parent FormListImpl
   * @param index position of the item in the list
   */
  public FormListItemImpl(FormListDefinition definition, FormListImpl parent, int index)
  {
    super(definition, parent);
    this.index = index;
  }

  public String getFormId()
  {
    // The id is the letter i followed by the list position, so the item at index 3 has the id
    // "i3".
    return "i" + index;
  }

  @Override
  public int getItemIndex()
  {
    return index;
  }

}
