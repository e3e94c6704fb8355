package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Vector;

/**
 * This pipelet creates an iterator containing the form values for a given key
 * in the pipeline dictionary.
 * 
 * <p>
 * Input:
 * <ul>
 * <li>FormKey: unique form key.</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>FormValuesIterator: contains all form values of a single key in the pipeline dictionary.</li>
 * </ul>
 * </p>
 * <p>
 * <p>
 * Configuration:
 * <p>
 * <table border="1">
 * <tr><td>Prefix</td><td>Optional prefix. If Prefix exists, + "_" is used for FormKey.</td></tr>
 * </table>
 * 
 */
public class CreateFormValuesIteratorForKey
extends Pipelet
{
	
	/** Input: (String) key object */
	public static final String IO_FORMKEY_NAME   = "FormKey";

	/** Output: (Iterator) values object */
	public static final String IO_FORMVALUESITERATOR_NAME   = "FormValuesIterator";

   private String cfg_prefix;

   public void init() throws PipelineInitializationException, SystemException {
      cfg_prefix = (String)getConfiguration().get("Prefix");
   }
   

   /**
    * Store request form values for a given key
    * into the given dictionary.
    * 
    */
   public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException {
      String formKey = (String)dict.get(IO_FORMKEY_NAME);

      // A configured prefix is joined to the key with an underscore. For example, prefix "addr"
      // and key "zip" read the form field "addr_zip".
      if( cfg_prefix != null ) {
         formKey = cfg_prefix + "_" + formKey;
      }

      // A null FormKey is not rejected and becomes the text "null" in the lookup.
      String[] formValuesArray = dict.getFormValues(formKey);
      // A Vector is used so that the output iterator works on a copy of the form values array.
      Vector formValuesVec = new Vector(formValuesArray.length);

      for( int i =0; i<formValuesArray.length; i++) {
    	  formValuesVec.add(formValuesArray[i]);
      }
      
      
      // Store Iterator in pipeline dictionary
      dict.put(IO_FORMVALUESITERATOR_NAME, formValuesVec.iterator());

      return PIPELET_NEXT;
   }

}
