package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.core.common.search.SearchFilter;
import com.dralelor.core.common.search.SearchFilterLogicalOperator;
import com.dralelor.worksetsvc.client.WorksetElement;
import com.dralelor.worksetsvc.client.WorksetType;

import java.util.List;

/**
 * User workset object.
 * 
 */
public interface UserWorkset extends PersistentObject {

	/**
	 * Get the name of this workset.
	 * 
	 */
	
   public String getName();

   /**
    * Set the name of this workset.
    * 
    * @param name
    */
   
   public void setName(String name);

   /**
    * Get the ID of the user who created/owns this workset.
    */
   
   public String getCreatedBy();

   /**
    * Get the {@link WorksetType} for this workset.
    */
   
   public WorksetType getWorksetType();

   /**
    * Get the type of elements stored in this workset. 
    */
   
   public String getContentType();

   /**
    * Get whether this workset is shared. Shared worksets are accessible
    * to other users.
    */
   
   public boolean isShared();

   /**
    * Set whether this workset is shared. Shared worksets are accessible
    * to other users.
    * 
    * @param shared
    */
   
   public void setShared(boolean shared);

   /**
    * Get the list of search terms used for generating this workset.
    */
   
   public List<String> getSearchTerms();
   
   /**
    * Set the list of search terms used for generating this workset.
    * 
    * @param terms
    */
   
   public void setSearchTerms(List<String> terms);

   /**
    * Get the field to sort by when retrieving workset elements.
    */
   
   public String getSortField();
   
   /**
    * Set the field to sort by when retrieving workset elements.
    * 
    * @param field
    */
   
   public void setSortField(String field);
   
   /**
    * Get whether to sort in ascending or descending order when retrieving
    * elements.
    */
   
   public boolean isSortAscending();

   /**
    * Set whether to sort in ascending or descending order when retrieving
    * elements.
    * 
    * @param ascending
    */
   
   public void setSortAscending(boolean ascending);

   /**
    * Get list of filters to apply to workset elements contained in
    * the result.
    */
   
   public List<SearchFilter> getSearchFilters();
   
   /**
    * Set list of filters to apply to workset elements contained in
    * the result.
    * 
    * @param filters
    */
   
   public void setSearchFilters(List<SearchFilter> filters);

   /**
    * Get the operator used to apply the filters.
    */
   
   public SearchFilterLogicalOperator getSearchFilterOperator();
   
   /**
    * Set the operator used to apply the filters.
    * 
    * @param operator
    */
   
   public void setSearchFilterOperator(SearchFilterLogicalOperator operator);
   
   /**
    * Get list of attribute names used to filter elements in the result.
    */
   
   public List<String> getAttributes();
   
   /**
    * Set list of attribute names used to filter elements in the result.
    * @param attributes
    */
   
   public void setAttributes(List<String> attributes);

   /**
    * Get the elements included in this workset.
    */
   
   public List<WorksetElement> getElements();
   
   /**
    * Set the elements included in this workset.
    * @param elements
    */
   
   public void setElements(List<WorksetElement> elements);
   
}
