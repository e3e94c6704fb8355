package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.foundation.util.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This pipelet creates an iterator from a string. The string value is either part of
 * the pipeline dictionary or it is configured in the pipelet configuration. If the string
 * is part of the pipeline dictionary, and it is specified as input parameter, the string
 * is used. Otherwise the configured string value is used.<br> 
 * First, the string is tokenized by the specified delimiters. All tokens are then applied as input
 * for the created iterator.
 * 
 * <p>
 * Input:
 * <ul>
 * <li>ValuesString: String that is part of the pipeline dictionary</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>ValuesIterator: iterator containing all tokens of the used string.</li>
 * </ul>
 * </p>
 * <p>
 * Configuration
 * </p>
 * <table border="1">
 * <tr><td>Values</td><td>Optional: String with configured values.</td></tr>
 * <tr><td>Delimiters</td><td>Optional: Delimiters used to tokenize string value. Defaults to "';'".</td></tr>
 * </table>
 * 
 */
public class CreateIteratorFromConfigValues extends Pipelet
{
    /** Input: string containing the configured values */
    public static final String     IO_VALUESSTRING_NAME   = "ValuesString";
    
    /** Output: iterator object */
   public static final String IO_VALUESITERATOR_NAME   = "ValuesIterator";

    /**
	 * The delimiters for the tokenizer.
	 */
	private String cfg_delimiters;

	
	/** 
	 * The configured string containing the values.
	 */
	private String cfg_values;

   public void init() throws PipelineInitializationException, SystemException
   {
      cfg_delimiters = (String)getConfiguration().get("Delimiters");
      cfg_values = (String)getConfiguration().get("Values");
      
      // With no delimiters configured, a semicolon is used, so "a; b;c" gives a, b and c.
      if(cfg_delimiters==null || cfg_delimiters.length()==0){
		   cfg_delimiters=";";
   		}
   }

   /**
    * Create iterator from (form) value string.
    * 
    */
   public int execute( PipelineDictionary dict ) throws PipeletExecutionException, SystemException
   {
	   // The dictionary value takes precedence. The configured Values are used only when
	   // ValuesString is absent.
	   String valuesString = (String)dict.get(IO_VALUESSTRING_NAME);
      if(valuesString==null){
		   valuesString = cfg_values;
      }

      if (valuesString != null) {
         // create tokenizer for specified values string
		   StringTokenizer tokens = new StringTokenizer(valuesString , cfg_delimiters);

         // create list which eventually contains all tokenized string values 
         List list = new ArrayList();

         // iterate over all tokens and append each single token
         while (tokens.hasMoreElements()) {
            // Tokens are trimmed after splitting. StringTokenizer skips runs of delimiters, so
            // ";;a" gives only "a".
            list.add( tokens.nextToken().trim() );
         }

         Iterator result = list.iterator();

         // Store Iterator in pipeline dictionary
         dict.put(IO_VALUESITERATOR_NAME, result);
	   } else {
         // When there is no string at all, an empty iterator is stored rather than null, so later
         // steps can always iterate over the output.
         dict.put( IO_VALUESITERATOR_NAME, Iterators.createEmptyIterator() );
	   }

	   return PIPELET_NEXT;

   }

}
