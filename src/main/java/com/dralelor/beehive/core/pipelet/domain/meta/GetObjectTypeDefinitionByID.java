package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to retrieve the system ObjectTypeDefinition with the specified id.
 */
public class GetObjectTypeDefinitionByID extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters
   
   // mandatory
   
   public static final String DN_ID                              = "ID";
   
   public static final String DN_OBJECT_TYPE_DEFINITION          = "ObjectTypeDefinition";
   
   // -- Domain is mandatory
   
   public static final String DN_DOMAIN                          = "Domain";
   
   /**
    * Domain and ID are both mandatory; only system type definitions are searched.
    */
   public GetObjectTypeDefinitionByID() 
   {
   }

   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException 
   {
      Domain domain = (Domain)dict.get(DN_DOMAIN);
      if (null == domain)
      {
         // terminate, domain is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
      }      
      
      // read input
      String id = (String)dict.get(DN_ID);
      if (null == id)
      {
         // terminate, id is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_ID + "' not available in pipeline dictionary.");
      }      
 
      MetaDataMgr mgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
  
      // query the type
      ObjectTypeDefinition type = mgr.getSystemObjectTypeDefinition(domain, id);
      if (type == null)
      {
         // No matching type returns 2 and leaves the output unset.
         return PIPELET_ERROR;
      }
      
      // put the definition into the pipeline dictionary to make it available to subsequent pipelets
      dict.put(DN_OBJECT_TYPE_DEFINITION,  type );
      
      return PIPELET_NEXT;
   }
}
