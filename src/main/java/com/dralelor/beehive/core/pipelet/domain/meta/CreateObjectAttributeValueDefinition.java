/*
 * Creates one value definition for an attribute definition from an HttpParameter and publishes it
 * under "ObjectAttributeValueDefinition". The parameter is converted using the attribute
 * definition and reduced to its first element if it is a collection. It is rejected when it is
 * null, empty, already defined for the attribute, or a reserved enum-of-int value. Missing inputs
 * throw a PipeletExecutionException. Each rejection, a duplicate and a NumberFormatException
 * return PIPELET_ERROR without writing the output.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.DefinitionNotUniqueException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;

import java.util.Collection;

public class CreateObjectAttributeValueDefinition extends Pipelet
{
   // -- Dictionary Names for In & Out Parameters
   
   public static final String DN_OBJECT_ATTRIBUTE_DEFINITION        = "ObjectAttributeDefinition";
   public static final String DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION  = "ObjectAttributeValueDefinition";
   public static final String DN_VALUE                              = "Value";
   
   public CreateObjectAttributeValueDefinition()
   {
   }
  
   @Override
   public int execute(PipelineDictionary dict)
      throws PipeletExecutionException
   {
      // Value is checked before ObjectAttributeDefinition, so when both are missing the error
      // names Value.
      HttpParameter value = (HttpParameter)dict.get(DN_VALUE);
      if (null == value)
      {
         // terminate, value parameter is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_VALUE + "' not available in pipeline dictionary.");
      }
      
      ObjectAttributeDefinition objectAttributeDefinition =
         (ObjectAttributeDefinition)dict.get(DN_OBJECT_ATTRIBUTE_DEFINITION);
      if (null == objectAttributeDefinition)
      {
         // terminate, attribute definition is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_ATTRIBUTE_DEFINITION + "' not available in pipeline dictionary.");
      }      
 
      MetaDataMgr mgr = (MetaDataMgr) 
         NamingMgr.getInstance().lookupManager("MetaDataMgr");
      
      ObjectAttributeValueDefinition objectAttributeValueDefinition = null;
      
      try
      {
         // The attribute definition drives the conversion of the raw parameter into a typed value.
         Object objectValue = value.getValue(objectAttributeDefinition);
         if (objectValue == null)
         {
            return PIPELET_ERROR;
         }
         else if (objectValue instanceof Collection)
         {
            if (((Collection)objectValue).isEmpty())
            {
               return PIPELET_ERROR;
            }
            // Only the first element is used. For example, a collection [5, 7] yields 5 and 7 is
            // ignored, with the order following the collection's iterator.
            objectValue = ((Collection)objectValue).iterator().next();
         }         
         
         objectAttributeValueDefinition =
            mgr.getObjectAttributeValueDefinition(objectAttributeDefinition, objectValue);
         // An existing value definition for this value counts as a failure and is not reused.
         if (objectAttributeValueDefinition != null)
         {
            return PIPELET_ERROR;
         }
         
         // value type 31: reserved enum-of-int values must not be redefined
         if ((objectAttributeDefinition.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_ENUM_OF_INT) &&
             (((ObjectAttributeDefinitionPO) objectAttributeDefinition).isReservedEnumOfIntValue((Integer)objectValue)))
         {
            // Reached only for enum-of-int attributes whose converted value the persistent
            // definition reports as reserved.
            return PIPELET_ERROR;
         }
         
         objectAttributeValueDefinition =
            mgr.createObjectAttributeValueDefinition(objectAttributeDefinition, objectValue);
      }
      catch(DefinitionNotUniqueException e)
      {
         return PIPELET_ERROR;
      }
      catch(NumberFormatException e)
      {
         // Catches a NumberFormatException thrown anywhere in the try block and maps it to the
         // error exit.
         return PIPELET_ERROR;
      }

      // Written only on the success path, after the definition has been created.
      dict.put(DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION, objectAttributeValueDefinition);

      return PIPELET_NEXT;
   }

}
