package com.dralelor.beehive.core.capi.forms;

/**
 * List item of a {@link FormList list}.
 */
public interface FormListItem
    extends FormGroup
{
    /**
     * Get the index of the item within the list. List items in a forms are
     * identified by artificial ids so their index within the list can be
     * redundant. The index is generated when the form was loaded from
     * persistence etc.
     */
    int getItemIndex();
}
