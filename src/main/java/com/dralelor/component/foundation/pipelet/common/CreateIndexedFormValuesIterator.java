package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Vector;

public class CreateIndexedFormValuesIterator
extends Pipelet
{
    /** Output: (Iterator) iterator over the trimmed, indexed form values */
   public static final String IO_FORMVALUES_NAME   = "FormValues";

   /** The form key prefix for used for every produced element of the
    *  iterator. Configured via pipelet configuration parameter.
    *  One string per iterator entry.
    */
   private String cfg_prefix;

   /** The starting value at which to index the keys lookup in the request
    *  form. If not configured, default value 1 is used.
    */
   private String cfg_indexBegin;
   
   /** Internal running index used to produce the sequence of numbers.
    */
   private int index;

   /**
    * The Prefix setting is mandatory. IndexBegin is optional and defaults to 1, and a non-numeric
    * value throws NumberFormatException during init.
    */
   public void init() throws PipelineInitializationException, SystemException {
	  Integer i;
	  cfg_indexBegin = (String) getConfiguration().get("IndexBegin");
      cfg_prefix = (String)getConfiguration().get("Prefix");
      if( cfg_prefix == null || cfg_prefix.trim().length() == 0 ) {
         throw new PipelineInitializationException(
            "Mandatory attribute 'Prefix' was not found in pipelet configuration." );
      }
      if(cfg_indexBegin!= null) {
    	  i = new Integer(cfg_indexBegin);

    	  // The Integer constructor never returns null, so this else branch is never reached.
    	  if(i!=null) {
    		  index = i.intValue();
    	  } else {
    		  index = 1;
    	  }
      } else {
    	     index = 1;
      }
   }

   /**
    * Store request form values for consecutive indexed keys
    * into the given dictionary.
    * 
    */
   public int execute(PipelineDictionary dict)
   throws PipeletExecutionException, SystemException 
   {
	   Vector v = new Vector();
	   
       int i = index;

       // Reads prefix_index, prefix_index+1 and so on until the first missing or empty value. For
       // example, with fields p_1 and p_2 but no p_3, two values are returned, and any field after
       // a gap is not read.
       while(true) {
    	   String formValue = dict.getFormValue(cfg_prefix + "_" + i);
           if(formValue == null || formValue.length() == 0) {
               break;
    	   }
           
           // The emptiness check is made before trimming, so a value made only of spaces is kept
           // as an empty string.
           v.add(formValue.trim());
           i++;
       }
       
		// Store Iterator in pipeline dictionary
		dict.put(IO_FORMVALUES_NAME, v.iterator());

      return PIPELET_NEXT;
   }
}
