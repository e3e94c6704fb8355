package com.dralelor.beehive.core.capi.forms;

import java.util.List;

/**
 * List of selectable field options.
 */
public interface FormFieldOptions
    extends List<FormFieldOption>
{
    /**
     * Get a field option by its id. The id is the <b>persistence layer</b>
     * defined unique identifyer of the option and not its index within the
     * list.
     *
     * @param optionId unique option id
     *
     * @return the field option for the given id.
     * @throws IndexOutOfBoundsException if field option for the given id did
     *                                   not exist.
     */
    FormFieldOption get( String optionId );

}
