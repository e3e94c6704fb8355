package com.dralelor.beehive.core.internal.domain.query;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.QueryFormatException;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryTask;
import com.dralelor.beehive.core.capi.util.RestHelper;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;

/**
 * Class building the order of the QueryTask object.
 */
public class SortBuilder
{
  /**
   * Counts every sort entry; customAttrOrderCondCount counts the custom subset.
   */
  private int attrOrderCondCount = 0;
  private int customAttrOrderCondCount = 0;
  
  public int getOrderAttr()
  {
    return this.attrOrderCondCount;	  
  }
  
  public int getCustomOrderAttr()
  {
    return this.customAttrOrderCondCount;	  
  }

  /** Builds the sort criteria from a comma separated list of "attribute [ASC|DESC]" entries. */
  public void buildSortCondition(final ObjectTypeDefinition typeDef, final boolean customObject,
								 final QueryTask qt, final QueryObject qo, final String expr)
  {
    // split expression into conditions
    final String[] conds = expr.split(",");
    for(int i = 0; i < conds.length; i++)
    {
      // split condition in attribute name and sorting condition
      final String[] words = conds[i].trim().split(" ");
      this.attrOrderCondCount++;
      // determine if it is a system or a custom attribute
      String property = words[0].trim();
      final String customPrefix = Request.getCurrent().isOCAPIRequest() ? "c_" : "custom.";
      final boolean isCustom = property.startsWith(customPrefix);
      int category;
      int type;
      
      if (isCustom)
      {
        property = property.substring(customPrefix.length());
        this.customAttrOrderCondCount++;
       
        final String camelCaseIdentfier = 
        		Request.getCurrent().isOCAPIRequest() ? RestHelper.toCamelCase(property) : property;
        
        // determine definition of target attribute
        final ObjectAttributeDefinition attrDef = typeDef.getCustomAttributeDefinition(camelCaseIdentfier);
        if (attrDef == null)
        {
          throw new MetaDataException("Unknown custom attribute '" + property + "'");
        }
        // check if it is a custom object and if it is a key attribute
        if (customObject && attrDef.isKey())
        {
          // key attribute of a custom object: sort on the key column
          category = 1;
          // Only value type code 1 sorts on the integer key column; every other key type sorts as
          // a string.
          if (attrDef.getValueTypeCode() == 1)
          {
            property = "keyIntValue";
            type = 1;
          }
          else
          {
            property = "keyStringValue";
            type = 3;
          }
        }
        else
        {
          if (!((ObjectAttributeDefinitionPO)attrDef).isQueryable())
          {
            throw new MetaDataException("Type of custom attribute '" + property + "' not supported for sorting.");          	
          }
          category = 0;
          property = attrDef.getAttributeStorageName();
          type = attrDef.getValueTypeCode();
        }
      }
      else
      {
        // check if system property exists. 
    	final String camelCaseIdentfier = 
        		Request.getCurrent().isOCAPIRequest() ? RestHelper.toCamelCase(property) : property;
    	final ObjectAttributeDefinition attrDef = typeDef.getInternalAttributeDefinition(camelCaseIdentfier);
    	if (attrDef == null)
    	{
          throw new MetaDataException("Unknown system attribute '" + property + "'");
        }
        // System attributes always sort with category 1 and type 3, whatever their real value type
        // is.
        property = attrDef.getStorageName();
        category = 1;
        type = 3;
      }

      // 2 = ascending, 1 = descending
      int sortOrder = 2;
      // A missing direction defaults to ascending (2); extra words after the direction are
      // ignored.
      if (words.length > 1)
      {
        words[1] = words[1].trim();
        if (words[1].equalsIgnoreCase("ASC"))
        {
          sortOrder = 2;
        }
        else if (words[1].equalsIgnoreCase("DESC"))
        {
          sortOrder = 1;
        }	
        else
        {
          throw new IllegalQueryExpressionException("Unknown sorting direction '" + words[1] + "'.");
        }
      }
      // set sorting for attribute
      try
      {
        qt.createQuerySorting(qo, property, category, type, sortOrder, false);
      }
      catch (final QueryFormatException exc)
      {
        // Wrapped so that callers see one unchecked exception type, with the original exception
        // kept as the cause.
        throw new IllegalQueryExpressionException( "Couldn't build internal " + "query. Reason: " + exc.getMessage(), exc);
      }
    }
  }
}
