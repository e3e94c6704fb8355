package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.capi.domain.meta.DefinitionNotUniqueException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeScope;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * A pipelet to create a new instance of the ObjectAttributeScope CAPI class for a specific
 * object type definition.  If input 'context' is null, the scope is created without a context.
 */
public class CreateObjectScopeDefinition extends Pipelet
{
   // --  Dict Names for Mandatory Input Parameters
   
   public static final String DN_SCOPE_ID                    = "ScopeID";
   public static final String DN_OBJECT_TYPE_DEFINITION      = "ObjectTypeDefinition";
   
   // --  Dict Name for Optional Input Parameter
   
   public static final String DN_CONTEXT                     = "Context";
   
   // -- Dictionary Names for Out Parameters
   
   public static final String DN_OBJECT_ATTRIBUTE_SCOPE      = "ObjectAttributeScope";

   public CreateObjectScopeDefinition()
   {
   }

   @Override
   public int execute(PipelineDictionary dict)
      throws PipeletExecutionException
   {
      // Context is optional; null selects the context-free lookup and create overloads.
      PersistentObject context = (PersistentObject)dict.get(DN_CONTEXT);
      ObjectTypeDefinition objectTypeDefinition = (ObjectTypeDefinition)dict.get(DN_OBJECT_TYPE_DEFINITION);
      if (null == objectTypeDefinition)
      {
         // terminate, definition is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_TYPE_DEFINITION + "' not available in pipeline dictionary.");
      }      
      String scopeID = (String)dict.get(DN_SCOPE_ID);
      if (null == scopeID)
      {
         // terminate, scope id is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_SCOPE_ID + "' not available in pipeline dictionary.");
      }
      
      MetaDataMgr metaMgr = (MetaDataMgr)NamingMgr.getInstance().lookupManager( "MetaDataMgr" );
      ObjectAttributeScope scope = null;

      // make sure the scope doesn't already exist
      if (context != null)
         scope = metaMgr.getObjectAttributeScope(objectTypeDefinition, context, scopeID);
      else
         scope = metaMgr.getObjectAttributeScope(objectTypeDefinition, scopeID);
      // The lookup before creation catches an existing scope; the catch below covers a duplicate
      // that the lookup does not find.
      if (scope != null)
      {
         // An existing scope returns 2 without putting the found scope into the dictionary.
         return PIPELET_ERROR;
      }

      try
      {
         if (context != null)
            scope = metaMgr.createObjectAttributeScope(objectTypeDefinition, scopeID, context);
         else
            scope = metaMgr.createObjectAttributeScope(objectTypeDefinition, scopeID);
      }
      catch(DefinitionNotUniqueException e)
      {
         return PIPELET_ERROR;
      }

      // Only a newly created scope is output.
      dict.put(DN_OBJECT_ATTRIBUTE_SCOPE, scope);

      return PIPELET_NEXT;
   }

}
