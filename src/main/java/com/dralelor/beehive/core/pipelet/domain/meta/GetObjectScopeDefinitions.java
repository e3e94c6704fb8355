package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Collection;

/**
 * A pipelet to retrieve the scope definitions of an extensible object's type definition
 */
public class GetObjectScopeDefinitions extends Pipelet 
{
   // -- Dictionary Names for Input & Output Parameters
   
   // mandatory
   
   public static final String DN_EXTENSIBLE_OBJECT          = "ExtensibleObject";
   
   // out parameters
   
   public static final String DN_SCOPE_DEFINITIONS          = "ScopeDefinitions";

   /**
    * Lists the attribute scopes that apply to one extensible object, taken from its type
    * definition.
    */
   public GetObjectScopeDefinitions() 
   {
   }

   @Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException 
   {
      // read input
      ExtensibleObject extensibleObject = (ExtensibleObject)dict.get(DN_EXTENSIBLE_OBJECT);
      if (null == extensibleObject)
      {
         // terminate, extensible object is required
         throw new PipeletExecutionException("Mandatory input parameter '" + DN_EXTENSIBLE_OBJECT + "' not available in pipeline dictionary.");
      }      
      
      // The object itself is passed in, so the scopes returned depend on that instance and not
      // only its type.
      Collection scopeDefinitions =
                 extensibleObject.getObjectTypeDefinition().getAttributeScopes(extensibleObject);

      // put the scopes into the pipeline dictionary to make them available to subsequent pipelets
      dict.put(DN_SCOPE_DEFINITIONS,  scopeDefinitions.iterator() );
      
      return PIPELET_NEXT;
   }
}
