package com.dralelor.component.foundation.pipelet.localization;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * This Pipelet is responsible for parsing a non-localized String into a boolean using the following rules:
 * <p>
 * <ul>
 * <li>"false" represents "false" no matter what the case is</li>
 * <li>"true" represents "true" no matter what the case is </li>
 * </ul>
 * </p>
 * <strong>Dictionary Input Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td></tr>
 *   <tr><td>NoneLocalizedString</td>
 *   	<td>String</td>
 *   	<td><code>Yes</code></td>
 *   	<td>The string to be parsed.</td></tr>
 * </table>
 * 
 * <strong>Dictionary Output Parameters</strong>
 * <table>
 *   <tr><td>Name</td><td>Type</td><td>Mandatory</td><td>Description</td></tr>
 *   <tr><td>BooleanValue</td>
 *   	<td>Boolean</td>
 *   	<td><code>No</code></td>
 *   	<td>The data type value provided by the localized string.</td></tr>
 *   <tr><td>ErrorCode</td>
 *   	<td>String</td>
 *   	<td><code>No</code></td>
 *   	<td>An informative error code in case of an invalid boolean string.</td></tr>
 * </table>
 * 
 * <strong>Return Codes</strong>
 * <table>
 *   <tr><td>next</td><td>Success code.</td></tr>
 *   <tr><td>error</td><td>Error code.</td></tr>
 * </table>
 * 
 * @dwexports Pipelets.VerifyBoolean
 *
 */
public class VerifyBoolean extends Pipelet
{
	/** Dictionary parameter name for the I/O parameter */
	public static final String IO_NONELOCALIZEDSTRING_NAME 			= "NoneLocalizedString";
	
	/** Dictionary parameter name for the I/O parameter */
	public static final String IO_BOOLEANVALUE_NAME 					= "BooleanValue";

	/** Dictionary parameter name for the I/O parameter */
	public static final String IO_ERRORCODE_NAME 						= "ErrorCode";

	/** ErrorCode returned in case of an invalid boolean string */
	private static final String ERRORCODE_VALUE							= "ERRORCODE_VALUE";

	/** The only non-true value the non-localized String might have */
	private static final String FALSE_VALUE								= "false";
	
	/**
	 * Nothing to initialize.
	 * @throws PipelineInitializationException 
	 * @throws SystemException 
	 */
	@Override
   public void init() throws PipelineInitializationException, SystemException
	{
	}

	/**
	 * Parses a boolean value from a non-localized string.
	 * Also sets the error code in case the provided string is neither "true" nor "false" (case insensitive).
	 * 
	 * <table>
	 * <tr>
	 * <th>Dictionary Parameter</th>
	 * <th>Type</th>
	 * <th>Mandatory</th>
	 * <th>R/W</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td>NoneLocalizedString</td>
	 * <td>String</td>
	 * <td>Yes</td>
	 * <td>R</td>
	 * <td>The string received from the form</td>
	 * </tr>
	 * <tr>
	 * <td>BooleanValue</td>
	 * <td>Boolean</td>
	 * <td>No</td>
	 * <td>W</td>
	 * <td>The Boolean value resulting from the parse operation</td>
	 * </tr>

	 * </table>
	 * 
	 * @param dict the current pipeline dictionary
	 * @return <code>PIPELET_NEXT</code> as return code
	 * @return <code>PIPELET_ERROR</code> as return code if an invalid boolean-string has been provided.
	 * @throws PipeletExecutionException 
	 * @throws SystemException 
	 */
	@Override
   public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException
	{
		// The value is read once and used for both the parse and the error check, so both always
		// see the same input.
		String nonLocalizedString = (String)dict.get( IO_NONELOCALIZEDSTRING_NAME );
		if ( nonLocalizedString == null )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + IO_NONELOCALIZEDSTRING_NAME + "' not " +
												 "available in pipeline dictionary." );			
		}
		
		// Boolean.valueOf gives true only for "true" in any case; every other string, including
		// "yes" or " true", gives false.
		Boolean booleanValue = Boolean.valueOf( nonLocalizedString );
		// BooleanValue is written before validation, so on error the dictionary still holds false
		// for an invalid string.
		dict.put( IO_BOOLEANVALUE_NAME, booleanValue );

		// Comparing to false unboxes the Boolean; it cannot be null here because valueOf never
		// returns null.
		if (false == booleanValue) {
			// Only a case-insensitive "false" is a valid false. For example "FALSE" returns next
			// with false, while "no" returns error with ErrorCode set.
			if (!FALSE_VALUE.equalsIgnoreCase(nonLocalizedString)) {
				// invalid boolean string
				dict.put( IO_ERRORCODE_NAME, ERRORCODE_VALUE );
				// The error code is set only on this path; a successful call leaves any earlier
				// ErrorCode in the dictionary.
				return PIPELET_ERROR;
			}
		}
		return PIPELET_NEXT;
   }
}
