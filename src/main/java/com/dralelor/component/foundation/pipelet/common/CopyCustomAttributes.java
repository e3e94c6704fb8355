package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Collection;
import java.util.Iterator;

/**
 * CopyCustomAttributes fills the corresponding custom attributes of internal storefront domain 
 * objects with the given attribute values, e.g. address, customer.
 * 
 * <p>
 * Input:
 * <ul>
 * 	<li>CustomAttributes: the custom attribute values (collection or iterator)</li>
 * 	<li>ExtensibleObject: the parent extensible object, e.g. customer, address.</li> 
 * </ul>
 * </p> 
 * <p>
 * Output: none
 * </p> 
 * 
 */
public class CopyCustomAttributes extends Pipelet
{
   /** Input: (AttributeValue collection or iterator) the customAttributes to obtain from the dictionary */
   public static final String IO_CUSTOMATTRIBUTES_NAME   = "CustomAttributes";
   
   /** Input: (ExtensibleObject) the extensibleObject to obtain from the dictionary */
   public static final String IO_EXTENSIBLEOBJECT_NAME   = "ExtensibleObject";
   
   /**
    * Initialize pipelet.
    */
   public void init() throws PipelineInitializationException, SystemException
   {
   }

   /**
    * Called on each request to execute the pipelet.
    * 
    * @param dict the PipelineDictionary of the executing pipeline
    * @return PIPELET_NEXT initiates transition to the next pipeline element
    * @exception PipeletExecutionException thrown if some exceptional error occurs.
    */
   public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
   { 
	  Object customAttributes = dict.get( IO_CUSTOMATTRIBUTES_NAME );
      if( customAttributes == null )
      {
         throw new PipeletExecutionException( "Mandatory input parameter '" + IO_CUSTOMATTRIBUTES_NAME + "' not available in pipeline dictionary." );
      }
	  
	  ExtensibleObject extensibleObject = (ExtensibleObject) dict.get( IO_EXTENSIBLEOBJECT_NAME );
      if( extensibleObject == null )
      {
         throw new PipeletExecutionException( "Mandatory input parameter '" + IO_EXTENSIBLEOBJECT_NAME + "' not available in pipeline dictionary." );
      }
      
      // Accepts either a Collection or an Iterator. Any other type fails with ClassCastException.
      Iterator it = null;
      if (customAttributes instanceof Collection) {
    	  it = ((Collection)customAttributes).iterator();
      } else {
    	  it = (Iterator)customAttributes;
      }
      // Each value is copied on its own. A CreateException is logged and skipped, so the loop
      // continues and one bad attribute does not stop the rest.
      while (it.hasNext()) {
      	 try {
      	 	// Every element must be an AttributeValue, otherwise the cast throws and the copy
      	 	// stops midway.
      	 	extensibleObject.putAttributeValue((AttributeValue)it.next());
      	 } catch (CreateException ce) {
      	 	Logger.log (LogScope.ERROR, "core", this, "core.Exception", "Error while copy CustomAttributes!!! - "+ce.toString());
      	 }
      }
      
      return PIPELET_NEXT;
	}

}
