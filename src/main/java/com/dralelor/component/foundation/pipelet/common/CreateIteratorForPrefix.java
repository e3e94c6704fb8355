package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Iterator;

public class CreateIteratorForPrefix
extends Pipelet
{
    /** Output: (Iterator) iterator over the form keys with the configured prefix */
   public static final String IO_PREFIXITERATOR_NAME   = "PrefixIterator";

   /** The form key prefix for used for every produced element of the
    *  iterator. Configured via pipelet configuration parameter. 
    */
   private String cfg_prefix;

   public void init() throws PipelineInitializationException, SystemException
   {
      cfg_prefix = (String)getConfiguration().get("Prefix");
      if( cfg_prefix == null || cfg_prefix.trim().length() == 0 )
      {
         throw new PipelineInitializationException(
            "Mandatory attribute 'Prefix' was not found in pipelet configuration." );
      }
   }

   /**
    * Store the request form keys for a given prefix
    * into the given dictionary.
    * 
    */
   public int execute(PipelineDictionary dict)
   throws PipeletExecutionException, SystemException 
   {
      // Adds the underscore used by the other form pipelets, so "addr" matches keys that begin
      // with "addr_".
      String prefix = cfg_prefix + "_";

      Iterator result = dict.createFormPrefixedKeyIterator(prefix);

      dict.put(IO_PREFIXITERATOR_NAME, result); 

      return PIPELET_NEXT;
   }
}
