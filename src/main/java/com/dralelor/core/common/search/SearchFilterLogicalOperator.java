package com.dralelor.core.common.search;

/**
 * How the search filters of a search are combined.
 */
public enum SearchFilterLogicalOperator
{
    /** An object matches if it matches all filters. */
    AND,
    /** An object matches if it matches at least one filter. */
    OR
}
