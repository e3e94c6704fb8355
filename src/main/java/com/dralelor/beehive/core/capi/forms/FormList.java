package com.dralelor.beehive.core.capi.forms;

import java.util.List;

/**
 * Represents a list in an eform. A list is a dynamic container for numerous
 * {@link FormListItem form list items}. Although list items are dynamic
 * generated (and persisted) and indentified by artificial ids, within eform
 * handler scripts they're identified by their index - which of course can
 * change with insert and remove actions.
 */
public interface FormList
    extends FormGroup
{
    /**
     * Return the selected list items of the list. Note: The item selection
     * currently only works if every list item is represented by exactly one
     * selectable option - that is a radio button or a list item. If only text
     * was added to the list item rather than a member field this method will
     * not work properly. And as we currently don't know if there <b>must</b>
     * only be one option this will <b>never</b> automatically set the selected
     * state of the list item corresponding to a just added option.
     *
     * @return Collection of selected items. If no items could be found at all
     *         within the list (i.e not list items where added) an empty
     *         collection must be returned.
     */
    List<FormListItem> getSelectedItems();

    /**
     * Same as {@link #getSelectedItems()} but instead of returning the list
     * items in the collection but iff exactly one item is selected within
     * the list. the object associated with that item will be returned.
     * For more details on item selectability please read {@link #getSelectedItems()}.
     */
    List<Object> getSelectedObjects();

    /**
     * Gets the default list item inside <code>this</code> list, i.e., the one that is defaulted when the list
     * is refreshed or cleared after the default list item's value has been set
     * (see FormList.setDefaultItem) or when the default item is removed from the list.
     * If no default item is set then the first item in the list is the default list item.
     * If the list is empty then the default item is <code>null</code>.
     *
     * @return the default list item or <code>null</code> when the list has length zero.
     *
     */
    FormListItem getDefaultItem();

    /**
     * Gets the default list item value (contained inside the default list item)
     * i.e., the object that is displayed by default for the list
     * after the default list item's value has been set (see FormList.setDefaultItem)
     * or when the defaultItem is removed from the list.
     * If no default item is set then the value of the first item in the list is the default list item object value.
     * If <code>this</code> list is empty then the default list item object value is <code>null</code>.
     *
     * @return the default list item object value or <code>null</code> when the list has length zero.
     *
     */
    Object getDefaultObject();
}
