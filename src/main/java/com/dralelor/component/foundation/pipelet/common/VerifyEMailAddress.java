package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.mail.MailUtils;

/** Verifies that an e-mail address is formatted correctly. Transitions:
 * <ul>
 * <li>Next: if the e-mail is correctly formatted.</li>
 * <li>Error: if input parameter is not available in the dictionary.</li>
 * <li>DidntPass: the e-mail address is not correctly formatted.</li>
 * </ul>
 * @pipelet VerifyEMailAddress
 */
public class VerifyEMailAddress extends Pipelet {

    /**
     * The value is expected as a String; any other type fails with ClassCastException, not exit 2.
     */
    public static final String DN_EMAIL_ADDRESS = "EMailAddress";


    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
        // Exit 1 means the address passed MailUtils validation and exit 2 means it did not; a
        // missing input throws instead of returning an exit code.
        String eMailAddress = (String)dict.get(DN_EMAIL_ADDRESS);

        // Fail if default or request scope params are not available.
        if ( null == eMailAddress )
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_EMAIL_ADDRESS + "' not available in pipeline dictionary.");

        // Verify e-mail address:
		if (MailUtils.validateEmailAddress(eMailAddress)) {
			// E-mail correctly formated:
            return PIPELET_NEXT;
		} else {
            // E-mail address not correctly formated:
            return PIPELET_ERROR;
		}
    }
}
