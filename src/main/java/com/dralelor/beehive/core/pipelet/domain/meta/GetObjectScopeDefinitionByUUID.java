package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to retrieve a specific ObjectAttributeScope using its UUID.
 */
public class GetObjectScopeDefinitionByUUID extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters
   
   // mandatory
   
   public static final String DN_UUID                              = "UUID";
   
   // out parameters
   
   public static final String DN_OBJECT_ATTRIBUTE_SCOPE            = "ObjectAttributeScope";
   
   /**
    * Looks up a scope by UUID, needing no type definition or context.
    */
   public GetObjectScopeDefinitionByUUID() 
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
 
      MetaDataMgr metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager( "MetaDataMgr" );
  
      // query the scope
      ObjectAttributeScope scope = metaMgr.getObjectAttributeScope(uuid);
      // An unknown UUID returns 2 and leaves ObjectAttributeScope unset.
      if (scope == null)
      {
         return PIPELET_ERROR;
      }
      
      // put the scope into the pipeline dictionary to make it available to subsequent pipelets
      dict.put(DN_OBJECT_ATTRIBUTE_SCOPE, scope);
      
      // Exit 1 guarantees ObjectAttributeScope was set.
      return PIPELET_NEXT;
   }
}
