/*
 * Creates a custom object type definition in a domain through the MetaDataMgr from six dictionary
 * inputs and publishes it under "ObjectTypeDefinition". The inputs are checked for null in the
 * order StorageScope, StagingMode, Domain, KeyType, KeyName, ID. The first missing one aborts with
 * a PipeletExecutionException that names it. A DefinitionNotUniqueException from the manager
 * becomes PIPELET_ERROR, and nothing is written to the dictionary in that case.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.meta.DefinitionNotUniqueException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

public class CreateCustomObjectTypeDefinition extends Pipelet
{
   // -- Dictionary Names for In & Out Parameters
   
   public static final String DN_ID                          = "ID";
   public static final String DN_OBJECT_TYPE_DEFINITION      = "ObjectTypeDefinition";
   public static final String DN_KEY_NAME                    = "KeyName";
   public static final String DN_KEY_TYPE                    = "KeyType";
   public static final String DN_DOMAIN                      = "Domain";
   public static final String DN_STAGING_MODE                = "StagingMode";
   public static final String DN_STORAGE_SCOPE               = "StorageScope";
   
   public CreateCustomObjectTypeDefinition()
   {
   }
  
   @Override
   public int execute(PipelineDictionary dict) 
      throws PipeletExecutionException
   {
      // Values are cast directly, so a non-Integer stored under StorageScope fails with a
      // ClassCastException rather than with the missing-parameter message.
      Integer storageScope = (Integer) dict.get(DN_STORAGE_SCOPE);
      if (null == storageScope)
      {
         // terminate, storage scope is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_STORAGE_SCOPE + "' not available in pipeline dictionary.");
      }
      
      Integer stagingMode = (Integer) dict.get(DN_STAGING_MODE);
      if (null == stagingMode)
      {
         // terminate, staging mode is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_STAGING_MODE + "' not available in pipeline dictionary.");
      }
      
      Domain domain = (Domain) dict.get(DN_DOMAIN);
      if (null == domain)
      {
         // terminate, domain is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
      }
      
      Integer keyType = (Integer) dict.get(DN_KEY_TYPE);
      if (null == keyType)
      {
         // terminate, key type is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_KEY_TYPE + "' not available in pipeline dictionary.");
      }
      
      String keyName = (String) dict.get(DN_KEY_NAME);
      if (null == keyName)
      {
         // terminate, key name is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_KEY_NAME + "' not available in pipeline dictionary.");
      }   
      
      String id = (String) dict.get(DN_ID);
      if (null == id)
      {
         // terminate, definition id is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_ID + "' not available in pipeline dictionary.");
      }      
 
      // The manager is looked up on each execution instead of being cached in init.
      MetaDataMgr mgr = (MetaDataMgr) 
         NamingMgr.getInstance().lookupManager("MetaDataMgr");
      
      ObjectTypeDefinition type = null;
      
      try
      {
         // The argument order differs from the order of the checks above: domain, id, key name,
         // key type, storage scope, staging mode.
         type =
            mgr.createCustomObjectTypeDefinition(domain, id, keyName, keyType, storageScope, stagingMode);
      }
      catch(DefinitionNotUniqueException e)
      {
         // Returning PIPELET_ERROR rather than throwing lets the pipeline take its error exit; the
         // output key stays unset.
         return PIPELET_ERROR;
      }      

      // On success the created definition replaces any earlier value under ObjectTypeDefinition.
      dict.put(DN_OBJECT_TYPE_DEFINITION, type);

      return PIPELET_NEXT;
   }
}
