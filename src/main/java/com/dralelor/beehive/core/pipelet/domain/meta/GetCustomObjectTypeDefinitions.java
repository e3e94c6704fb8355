package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to retrieve the custom ObjectTypeDefinitions defined in the
 * given domain
 */
public class GetCustomObjectTypeDefinitions extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters

   /**
    * The dictionary name of the Domain object.<p>
    * 
    * (required)<p>
    */   
   public static final String DN_DOMAIN                         = "Domain";   
   
   /**
    * The dictionary name of the definitions returned by this pipelet.<p>
    */      
   public static final String DN_OBJECT_TYPE_DEFINITIONS        = "ObjectTypeDefinitions";

   /**
    * No input is optional here: a missing Domain throws instead of returning an exit code.
    */
   public GetCustomObjectTypeDefinitions() 
   {
   }

   /**
    * Executes the pipelet, performs the search and writes the results to the pipeline dictionary.
    */  
   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException 
   {
      Domain domain = (Domain)dict.get(DN_DOMAIN);
      if (null == domain)
      {
         // terminate, domain is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
      }
      
      // get manager instance
      MetaDataMgr mgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
      
      // query definitions and store results
      dict.put(DN_OBJECT_TYPE_DEFINITIONS, mgr.getCustomObjectTypeDefinitions(domain));
      
      // Always exit 1; the result is whatever the manager returns for the domain, possibly an
      // empty collection.
      return PIPELET_NEXT;
   }
}
