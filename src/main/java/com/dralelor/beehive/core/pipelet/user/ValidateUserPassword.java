package com.dralelor.beehive.core.pipelet.user;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;

/**
 * Checks a supplied password against a user, leaving on exit 1 when it matches and exit 2 with an
 * error code otherwise.
 */
public class ValidateUserPassword extends Pipelet
{

    /**
     * The key for the user input parameter.
     */
    public static final String DN_USER = "User";

    /**
     * The key for the password input parameter.
     */
    public static final String DN_PASSWORD = "Password";

    /**
     * The key for the error code output parameter,
     * which may have one of the following values:<ul>
     * <li>WrongCurrentPassword - If the user could not
     * be validated using the specified password.</li>
     * <li>GeneralError - In case the user password cannot be checked
     * for some reason.</li>
     * </ul>
     */
    public static final String DN_ERROR_USER = "ERROR_User";

    public int execute( PipelineDictionary dict) throws PipeletExecutionException
    {
        // get dictionary parameters
        User user = (User) dict.get( DN_USER );

        // A missing user is a pipeline configuration error, so it throws rather than taking the
        // error exit.
        if ( null == user )
        {
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_USER + "' not available in pipeline dictionary." );
        }

        java.lang.String password = (java.lang.String) dict.get( DN_PASSWORD );

        // An empty string passes this check and is handed to the password check as it is; only an
        // absent value throws.
        if ( null == password )
        {
            throw new PipeletExecutionException( "Mandatory input parameter '" + DN_PASSWORD + "' not available in pipeline dictionary." );
        }

        UserMgr userMgr = (UserMgr) NamingMgr.getInstance().lookupManager( "UserMgr" );

        try
        {
            if ( userMgr.isValidPassword( user, password ) )
            {
                return PIPELET_NEXT;
            }
            else
            {
                // Exit 2 is shared by a wrong password and a failed check; the error code is the
                // only way to tell them apart.
                dict.put( DN_ERROR_USER, "WrongCurrentPassword" );
                return PIPELET_ERROR;
            }
        }
        catch ( Exception ex )
        {
            // Any exception from the manager is reported as a general error instead of failing the
            // pipeline.
            dict.put( DN_ERROR_USER, "GeneralError" );
            return PIPELET_ERROR;
        }

    
    }

}
