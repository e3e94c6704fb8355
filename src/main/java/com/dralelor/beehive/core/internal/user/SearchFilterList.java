/*
 * Record transport type holding an optional, nullable list of search filters, with a setter that
 * returns the record type.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.core.common.search.SearchFilter;
import com.dralelor.core.transport.annotations.Record;
import com.dralelor.core.transport.annotations.ValueConstraints;

import java.util.List;

@Record

public interface SearchFilterList
{
    @ValueConstraints(mandatory = false, nullable = true)
    List<SearchFilter> getSearchFilters ();

    SearchFilterList setSearchFilters (List<SearchFilter> val);
}
