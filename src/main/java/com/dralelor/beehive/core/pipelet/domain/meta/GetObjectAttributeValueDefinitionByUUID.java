package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to retrieve the ObjectAttributeValueDefinition with the specified UUID
 */
public class GetObjectAttributeValueDefinitionByUUID extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters
   
   // mandatory
   
   public static final String DN_UUID                              = "UUID";
   
   // out parameters
   
   public static final String DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION       = "ObjectAttributeValueDefinition";
   
   /**
    * Looks up a value definition by UUID, with the same not-found convention as the attribute
    * lookup.
    */
   public GetObjectAttributeValueDefinitionByUUID() 
   {
   }

   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException 
   {
      // read input
      String uuid = (String)dict.get(DN_UUID);
      if (null == uuid)
      {
         // terminate, id is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_UUID + "' not available in pipeline dictionary.");
      }      
  
      MetaDataMgr mgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
      
      // query the definition
      ObjectAttributeValueDefinition definition = mgr.getObjectAttributeValueDefinition(uuid);
      // An unknown UUID returns 2 without setting the output.
      if (definition == null)
      {
         return PIPELET_ERROR;
      }
      
      // put the definition into the pipeline dictionary to make it available to subsequent pipelets
      dict.put(DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION, definition);
      
      // Exit 1 guarantees ObjectAttributeValueDefinition was set.
      return PIPELET_NEXT;
   }
}
