package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to retrieve the ObjectAttributeDefinition with the specified UUID
 */
public class GetObjectAttributeDefinitionByUUID extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters
   
   // mandatory
   
   public static final String DN_UUID                              = "UUID";
   
   // out parameters
   
   public static final String DN_OBJECT_ATTRIBUTE_DEFINITION       = "ObjectAttributeDefinition";
   
   
   /**
    * Looks up an attribute definition by UUID and sets the output only when it is found.
    */
   public GetObjectAttributeDefinitionByUUID() 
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
      ObjectAttributeDefinition definition = mgr.getObjectAttributeDefinition(uuid);
      // An unknown UUID is not an error; exit 2 signals not found and the dictionary is left
      // unchanged.
      if (definition == null)
      {
         return PIPELET_ERROR;
      }
      
      // put the definition into the pipeline dictionary to make it available to subsequent pipelets
      dict.put(DN_OBJECT_ATTRIBUTE_DEFINITION, definition);
      
      // Exit 1 guarantees ObjectAttributeDefinition was set.
      return PIPELET_NEXT;
   }
}
