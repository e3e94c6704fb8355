package com.dralelor.beehive.core.capi.request;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A ParameterDefinition instance describes one parameter. Each parameter has a name. It has a flag indicating whether a value is required and a regular
 * expression (rule).
 * 
 */
public class ParameterDefinition implements Serializable
{
    /**
     * This is a constant derived from a fixed string, so it stays the same across builds.
     */
    private static final long serialVersionUID = "$Id$".hashCode();


    private String name;
    
    private boolean required;
    private String rule;
    private Pattern regexp;

    // cache for the compiled regular expressions
    private static final ConcurrentHashMap<String, Pattern> regexpCache = new ConcurrentHashMap<String, Pattern>();


    /**
     * Creates a new instance of ParameterDefinition with a given name, a given flag indicating whether a value is required and a given rule
     * (regular expression).
     */
    public ParameterDefinition(String name, boolean required, String aRule)
    {
        this.name = name;
        this.required = required;

        this.rule = aRule == null ? "" : aRule;
        // The raw aRule is passed here; a null becomes "" inside, so the null case never reaches
        // the length check.
        String propertyRule = this.replacePropertyInPattern(aRule);

        if (propertyRule.length() > 0)
        {
            try
            {
                Logger.logDebug("core", this,"Set rule '" + this.rule + "' as '" + propertyRule + "'");

                // First of all take a look in cache and use the instance if already exist
                this.regexp = regexpCache.get(propertyRule);
                // Two threads can both compile on a miss; the later put wins, which is harmless
                // because Patterns are immutable.
                if (this.regexp == null)
                {
                    // Create the pattern
                    this.regexp = this.createRegExp(propertyRule);
                    
                    // Finally put the instance in cache
                    regexpCache.put(propertyRule, this.regexp);
                }
            }
            catch (RuntimeException exp) // invalid regular expression format
            {
                // The raw rule stays non-empty, so isValid rejects every input for this parameter
                // rather than skipping the check.
                this.regexp = null;
                Logger.log(LogScope.WARN, "core", this, "core.Warning", "Invalid regular expression in form parameter definition of parameter '" + name + "'. Rule '" + this.rule + "' is not a valid regular expression and will be ignored.");
            }
        }
    }

    /**
     * Get the name of this parameter.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Return whether this parameter is required.
     */
    public boolean getRequired()
    {
        return required;
    }

    public boolean isRequired()
    {
        return required;
    }

    /**
     * Get the rule (regular expression).
     */
    public String getRule()
    {
        return rule;
    }

    /**
     * Check whether specified object matches this rule.
     */
    public boolean isValid(String inputStr)
    {
        if (this.rule != null && this.rule.length() != 0)
        {
            if (this.regexp == null)
            {
                // An invalid rule fails every value, including empty values on optional
                // parameters.
                return false; // regular expression is not valid
            }
            if (inputStr == null || inputStr.length() == 0)
            {
                // When there is a rule, an empty value passes only for an optional parameter. When
                // there is no rule, any value passes, even for a required one.
                return !this.required;
            }
            
            return matches(inputStr);
        }
        return true;
    }

    /**
     * Replaces a property reference in a pattern. For example: (.*)#pageSize(.* is replaced by (.*)10(.*
     * @return the pattern string with the property references replaced
     */
    private String replacePropertyInPattern(String pattern)
    {
        if (pattern == null || pattern.length() == 0)
        {
            return "";
        }

        int currentPos = 0;
        int crossPos;
        int length = pattern.length();
        int lastCharPos = length - 1;
        StringBuffer res = new StringBuffer(length);
        PropertyMgr propertyMgr = PropertyMgr.getInstance();

        while (currentPos < length)
        {
            // Each "#name" reference reaches up to the next blank, and the blank is kept.
            crossPos = pattern.indexOf('#', currentPos);
            if (crossPos < 0)
            {
                break;
            }
            
            // Escaped # by \# in the pattern has to be considered as valid pattern char
            if (crossPos > 0 && pattern.charAt(crossPos - 1) == '\\')
            {
                // if \# is at pos 1 we don't need to copy anything before
                if (crossPos > 1)
                {
                    // Copies the text before the backslash and drops the backslash itself. For
                    // example, "a\#b" becomes "a#b".
                    res.append(pattern.substring(currentPos, crossPos - 1));
                }
                // copy the # into pattern
                res.append('#');
                
                // update currentPos
                currentPos = crossPos + 1;
                continue;
            }
            
            // end of pattern
            if (crossPos == lastCharPos)
            {
                // a # at the end of the pattern so treat it
                // as valid char of the pattern -> do nothing
                break;
            }
            
            // the property name ends at the next blank or at the end of the pattern
            int propertyEndPos = pattern.indexOf(' ', crossPos + 1);
            if (propertyEndPos < 0)
            {
                propertyEndPos = length;
            }

            // replace the property from the pattern
            String propertyName = pattern.substring(crossPos + 1, propertyEndPos);
            // An unknown property resolves to "". For example, "x#missing y" becomes "x y".
            String propertyValue = propertyMgr.getProperty(propertyName, "");
            if (crossPos > currentPos)
            {
                res.append(pattern.substring(currentPos, crossPos));
            }
            res.append(propertyValue);

            // update current pos
            currentPos = propertyEndPos;
        }
        
        // copy the rest of the pattern
        if(currentPos < length)
        {
            res.append(pattern.substring(currentPos));
        }
        
        return res.toString();
    }
    
    /**
     * @return a new and valid pattern for the passed String value
     */
    private Pattern createRegExp(String regexp)
    {
        return Pattern.compile(regexp);
    }
    
    /**
     * Matches the input value with the pattern. If no Pattern instance is available, it returns false.
     * @param inputStr value to be validated against the regular expression
     * @return true if the value matches the regular expression; otherwise false
     */
    private boolean matches(String inputStr)
    {
        if(this.regexp == null)
        {
            return false;
        }
        
        boolean valid = true;
        Matcher matcher = this.regexp.matcher(inputStr);
        matcher.reset();
        // find() searches for the pattern anywhere in the value, so an unanchored rule passes when
        // any substring matches. Add ^ and $ to require a full match.
        if (matcher.find())
        {
            valid = true;
        }
        else
        {
            valid = false;
        }
        
        return valid;
    }

}
