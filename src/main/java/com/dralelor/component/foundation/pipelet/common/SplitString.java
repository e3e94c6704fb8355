package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * This pipelet breaks up strings based on a regular expression using the String.split( regex ) method
 * on the string object.
 * 
 * @see String#split(String)
 * 
 */
public class SplitString extends Pipelet
{
    // Pipeline Dictionary Constants

    /**
     * The string that will be broken up into multiple pieces by applying the regex.
     * Mandatory Input parameter.
     */
    public static final String DN_STRING = "String";

    /**
     * A regex expression that will be used to determine where the string
     * should be broken up to produce tokens (the pieces of the broken up string).
     * Mandatory Input Parameter.
     */
    public static final String DN_EXPRESSION = "Expression";

    /**
     * A list of tokens produced by splitting a string.
     * Output paramter.
     */
    public static final String DN_TOKENS = "Tokens";

    /**
     * An iterator for iterating over the tokens.
     * Output parameter.
     */
    public static final String DN_TOKEN_ITERATOR = "TokenIterator";

    // Config Values - none

    /**
     * breaks up strings based upon a regex (java.util.Pattern)
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        String regex = (String) dict.get(DN_EXPRESSION);
        // A missing expression is an error, while an invalid expression goes to the separate
        // return value 2.
        if (null == regex) throw new PipeletExecutionException("Mandatory input parameter '" + DN_EXPRESSION +
                "' not available in pipeline dictionary.");

        /*
         * Get the String that has to be broken up
         */
        String string = (String) dict.get(DN_STRING);
        if (null == string)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_STRING + "' not available in pipeline dictionary.");
        }

        // perform the split
        String tokens[] = null;
        // String.split drops trailing empty tokens, so "a,b,," split on "," gives ["a","b"], while
        // an empty input string gives one empty token.
        try
        {
            // throws a PatternSyntaxException - unchecked
            tokens = string.split(regex);
        }
        catch (PatternSyntaxException ex)
        {
            // Exit 2 signals a bad regular expression, and no outputs are written on this path.
            return PIPELET_ERROR;
        }

        // create a list of tokens on the heap
        ArrayList<String> tokenList = new ArrayList<String>(tokens.length);
        for (int i = 0; i < tokens.length; i++)
        {
            tokenList.add(tokens[i]);
        }

        // write the iterator to the pipeline
        dict.put(DN_TOKENS, tokenList);
        dict.put(DN_TOKEN_ITERATOR, tokenList.iterator());

        return PIPELET_NEXT;
    }
}
