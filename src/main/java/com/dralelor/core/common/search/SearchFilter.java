package com.dralelor.core.common.search;

import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;

import java.util.List;

/**
 * One condition of a search: an attribute, an operator and the values it is compared with. It is a
 * transport record, stored as JSON for example in a workset.
 */
@Record
public interface SearchFilter
{
    /**
     * @return the ID of the attribute the filter tests
     */
    String getAttributeId();

    /**
     * @param val the ID of the attribute the filter tests
     * @return this filter
     */
    SearchFilter setAttributeId(String val);

    /**
     * @return the comparison, for example "equals", "contains", "greater"
     */
    String getOperator();

    /**
     * @param val the comparison
     * @return this filter
     */
    SearchFilter setOperator(String val);

    /**
     * @return the values the attribute is compared with
     */
    @ValueConstraints(mandatory = false, nullable = true)
    List<String> getValues();

    /**
     * @param val the values the attribute is compared with
     * @return this filter
     */
    SearchFilter setValues(List<String> val);
}
