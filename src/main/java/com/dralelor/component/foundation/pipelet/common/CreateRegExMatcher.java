package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.component.foundation.capi.common.RegExMatcher;

import org.apache.regexp.RESyntaxException;

/**
 * Generates a RegExMatcher object that can be used by other pipelets.
 */
public class CreateRegExMatcher extends Pipelet {

    /** config attribute name:  default regular expression */
    public static final String CN_DEFAULT_REG_EXP = "DefaultRegEx";

    /** input/output pipelet dao name: regular expression */
    public static final String DN_REG_EXP = "RegEx";

    /** regular expression */
    private String cfg_defaultRegEx;

    /** input/output pipelet dao name: regular expression matcher */
    public static final String DN_REG_EX_MATCHER = "RegExMatcher";

    /**
     * Called pipelet execution.
     * @return 1 if execution succeeded and created a matcher, 2 if the regular expression was not valid.
     * @throws PipeletExecutionException if no regular expression was provided
     */
    public int execute( PipelineDictionary dict )
        throws PipeletExecutionException
    {

        String regEx = (String) dict.get( DN_REG_EXP );

        // must be either set through input parameter or be configured (otherwise we fail executing this pipelet)
        if ( ( regEx == null )  &&  (cfg_defaultRegEx == null) ) {
            throw new PipeletExecutionException(
                    "No regular expression specified." );
        }

        RegExMatcher matcher = null;
        try {
            // The dictionary RegEx takes precedence over DefaultRegEx.
            matcher = new RegExMatcher(regEx != null ? regEx : cfg_defaultRegEx);
        } catch(RESyntaxException e) {
            Logger.logDebug("core", this, e);
            return PIPELET_ERROR;
        }

        dict.put( DN_REG_EX_MATCHER, matcher );

        return PIPELET_NEXT;
    }

    public void init()
    {
        cfg_defaultRegEx = (String)getConfiguration().get( CN_DEFAULT_REG_EXP );
    }

}
