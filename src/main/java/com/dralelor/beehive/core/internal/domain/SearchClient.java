/*
 * Contract for domain-scoped object searches: a pageable query and a batch variant returning a
 * plain iterator, both taking domain ID, type definition, filter expression and sort string.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.search.Expression;

import java.util.Iterator;

public interface SearchClient {
    public PageableIterator executeQuery(String domainID, ObjectTypeDefinition typeDef, Expression expr,
            String sortString);
    
    public Iterator executeBatchProcessQuery(String domainID, ObjectTypeDefinition typeDef, Expression expr,
            String sortString);
}
