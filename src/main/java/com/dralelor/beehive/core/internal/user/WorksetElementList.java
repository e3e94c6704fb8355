/*
 * Transport record used as the JSON envelope when UserWorksetPO encodes and decodes its element
 * list; the elements are optional and may be null, and the setter returns the record so calls can
 * be chained.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;
import com.dralelor.worksetsvc.client.WorksetElement;

import java.util.List;

@Record
public interface WorksetElementList {

    @ValueConstraints(mandatory = false, nullable = true)
    List<WorksetElement> getElements();

    WorksetElementList setElements(List<WorksetElement> elements);
}
