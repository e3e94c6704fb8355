package com.dralelor.beehive.core.internal.objectpath;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * The method {@link LookupMethod#lookupObject(LookupContext, ObjectPath)} for the LiteralLookup
 * creates a Java Object from a quoted literal.
 * Existing restrictions:
 * The java object must have a public constructor which matches the list of arguments.
 */
public class LiteralLookup extends LookupMethod
{
    private static final String QUOTES = "\"";
    private static final String OPEN_BRACKETS = "(";
    private static final String CLOSE_BRACKETS = ")";
    private static final String OPEN_SQUARE = "[";
    private static final String CLOSE_SQUARE = "]";
    /**
     * Packages searched for cast types that are not package qualified.
     */
    private static final String[] searchPackages = { "java.lang.", "java.math.", "java.text.",
            "com.dralelor.beehive.foundation.quantity." };
    /**
     * Returns the search packages.
     */
    public static String[] getSearchPackages()
    {
        // The internal array itself is returned, so a change by a caller alters the search for
        // every lookup.
        return searchPackages;
    }
    /**
     * Resolves the full name of the path as a literal, see {@link #getLiteral(String)}.
     *
     * @param context contains the current lookup status
     * @param path the path to be resolved
     * @return the lookup context
     */
    @Override
    public LookupContext lookupObject(LookupContext context, ObjectPath path)
    {
        // path must not be null
        if (path == null)
        {
            return context;
        }
        // The full name is parsed, so a quoted literal covers the whole remaining path text.
        Object result = this.getLiteral(path.getFullName());
        context.setCurrent(result);
        return context;
    }
    /**
     * This method creates a Java Object for a literal.
     * Syntax:
     * <pre>
     *  '"' [ '(' type ')' ] { '[' arg ']' } | arg '"'
     *  arg: [ '(' type ')' ] value
     * </pre>
     * Without a type a <code>String</code> is used. Types without a package are searched in the
     * search packages. The object is created with the constructor matching the argument classes.
     * Examples:
     * <pre>
     *   "text"                                => "text"
     *   "(Integer)5"                          => Integer 5
     *   "(java.math.BigDecimal)[100000]"      => BigDecimal 100000
     * </pre>
     * @return java Object or <code>null</code> if creation of Object fails
     */
    public Object getLiteral(String quoted)
    {
        // Null input, or input not wrapped in quotes, gives null. A lone '"' fails the length
        // check.
        if (quoted == null)
        {
            return null;
        }
        Object result = null;
        int quotedLength = quoted.length();
        // Exactly '""' is the empty string.
        if (quoted.startsWith(QUOTES) && quoted.endsWith(QUOTES) && quotedLength >= 2)
        {
            if (quotedLength == 2)
            {
                // empty constant
                return (""); //$NON-NLS-1$
            }
            // trim quotes
            String unquoted = quoted.substring(1, quotedLength - 1);
            String castType = null;
            String params = null;
            // look for cast type in braces inside quotes
            castType = this.getBracketContents(unquoted, LiteralLookup.OPEN_BRACKETS, LiteralLookup.CLOSE_BRACKETS);
            if (castType != null)
            {
                // The "+ 2" skips both parentheses. For example "(Integer)5" leaves params "5".
                params = unquoted.substring(castType.length() + 2);
            }
            else
            {
                // Without a cast the whole unquoted text is used as one String argument.
                castType = "String";
                params = unquoted;
            }
            // look for the parameter list inside the quotes
            List<Object> args = new ArrayList<Object>(5);
            // Each "[..]" group is one argument. Text not starting with '[' is taken whole as the
            // last argument.
            while (params != null && params.length() > 0)
            {
                // get the contents of the next square bracket, otherwise take the rest
                String nextParam = this.getBracketContents(params, OPEN_SQUARE, CLOSE_SQUARE);
                if (nextParam != null)
                {
                    // The bracket contents end at the first ']', so an argument value cannot
                    // contain ']'.
                    params = params.substring(nextParam.length() + 2);
                }
                else
                {
                    nextParam = params;
                    params = null;
                }
                // look for the type of the next argument
                String argType = this.getBracketContents(nextParam, OPEN_BRACKETS, CLOSE_BRACKETS);
                String argString = null;
                if (argType != null)
                {
                    // For example "(Long)7" gives argType "Long" and argString "7".
                    argString = nextParam.substring(argType.length() + 2);
                }
                else
                {
                    argType = "String";
                    argString = nextParam;
                }
                // A malformed number throws NumberFormatException, which is caught here and
                // leaves argValue null.
                Object argValue = null;
                try
                {
                    argValue = this.getValue(argType, argString);
                }
                catch (NumberFormatException nfEx)
                {
                    argValue = null;
                }
                if (argValue != null)
                {
                    args.add(argValue);
                }
                else
                {
                    Logger.log(LogScope.ERROR, "core", this, "core.Error",
                                           "LiteralLookup: failed to parse '" + nextParam + //$NON-NLS-1$ //$NON-NLS-2$
                                           "' argType '" + argType + //$NON-NLS-1$
                                           "' argString '" + argString + //$NON-NLS-1$
                                           "' argValue '" + argValue + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                    // One unparsable argument aborts the whole literal.
                    return null;
                }
            }
            // create the object
            result = this.getValue(castType, args);
            if (result == null)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Error",
                                       "LiteralLookup: Could not parse cast type '" + castType + //$NON-NLS-1$ //$NON-NLS-2$
                                       "' with arguments '" + args + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        // An unquoted input also reaches here and returns null.
        return result;
    }
    /**
     * Converts a String to an object of the given cast type.
     */
    private Object getValue(String castType, String value)
    {
        // depends on castType
        Object result = null;
        // eliminates needed cast to other type
        if ("String".equals(castType)) //$NON-NLS-1$
        {
            result = value;
        }
        // solve simple Java Objects with number/string values
        else if ("Integer".equals(castType)) //$NON-NLS-1$
        {
            // These five simple types are parsed directly. Every other type goes through a
            // one-String-argument constructor.
            result = new Integer(value);
        }
        else if ("Double".equals(castType)) //$NON-NLS-1$
        {
            result = new Double(value);
        }
        else if ("Float".equals(castType)) //$NON-NLS-1$
        {
            result = new Float(value);
        }
        else if ("Long".equals(castType)) //$NON-NLS-1$
        {
            result = new Long(value);
        }
        else if ("Short".equals(castType)) //$NON-NLS-1$
        {
            result = new Short(value);
        }
        // cast to other objects
        else
        {
            List<Object> v = new ArrayList<Object>(1);
            v.add(value);
            // For example "(BigDecimal)12.5" constructs java.math.BigDecimal from the String
            // "12.5".
            result = this.getValue(castType, v);
        }
        return result;
    }
    /**
     * Creates an object for the certain castType with args and returns per reflection.
     * @param castType the class name of the object, qualified or searched in the search packages
     * @param args the constructor arguments
     * @return the created object or <code>null</code>
     */
    private Object getValue(String castType, List<Object> args)
    {
        // Constructors are matched by the exact runtime classes of the arguments. A constructor
        // taking a supertype or a primitive is not found.
        Class[] argClassArray = this.getArgumentClassArray(args);
        Object[] argArray = this.getArgumentArray(args);
        // try to create a constructor using the required class
        Constructor constructor = null;
        // A name without a dot is tried in each search package in order. The first class with a
        // matching constructor wins.
        if (castType.indexOf('.') == -1)
        {
            // castType is not package qualified - look in standard packages
            String[] packages = LiteralLookup.getSearchPackages();
            for (int i = 0; i < packages.length; i++)
            {
                constructor = this.getConstructor(packages[i] + castType, argClassArray);
                if (constructor != null)
                {
                    break;
                }
            }
        }
        else
        {
            constructor = this.getConstructor(castType, argClassArray);
        }
        // build return value
        Object result = null;
        if (constructor != null)
        {
            try
            {
                // Constructor failures are logged only at DEBUG and give null. The caller logs the
                // error.
                result = constructor.newInstance(argArray);
            }
            catch (InstantiationException insEx)
            {
                // class cannot be instantiated, continue...
                Logger.log(LogScope.DEBUG, "core", this, "core.Exception", //$NON-NLS-1$ //$NON-NLS-2$
                                       "LiteralLookup: Constructor '" + constructor + "' InstantiationException"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (IllegalAccessException iaEx)
            {
                // constructor not accessible, continue...
                Logger.log(LogScope.DEBUG, "core", this, "core.Exception", //$NON-NLS-1$ //$NON-NLS-2$
                                       "LiteralLookup: Constructor '" + constructor + "' IllegalAccessException"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (InvocationTargetException itEx)
            {
                // constructor threw an exception, continue...
                Logger.log(LogScope.DEBUG, "core", this, "core.Exception", //$NON-NLS-1$ //$NON-NLS-2$
                                       "LiteralLookup: Constructor '" + constructor + "' InvocationTargetException"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return result;
    }
    /**
     * Returns an array of <code>Class</code> instances, containing the class
     * objects of all the given arguments.
     * @param values   the arguments
     * @return An array of <code>Class</code> instances according to the args parameter
     */
    private Class[] getArgumentClassArray(List<Object> values)
    {
        int count = values.size();
        Class[] array = new Class[count];
        for (int i = 0; i < count; i++)
        {
            // Arguments are never null here, since getLiteral only adds non-null values.
            array[i] = values.get(i).getClass();
        }
        return array;
    }
    private Object[] getArgumentArray(List<Object> values)
    {
        return values.toArray();
    }
    /**
     * Returns the constructor matching the given parameters, if found.
     * @param className     the name of the class
     * @param args          the parameter classes of the constructor
     * @return the matching constructor or <code>null</code>
     */
    private Constructor getConstructor(String className, Class[] args)
    {
        try
        {
            // Class.forName never returns null; a missing class throws instead. The loading uses
            // this class's defining loader.
            Class<?> clazz = Class.forName(className);
            if (clazz == null)
            {
                return null;
            }
            return clazz.getConstructor(args);
        }
        catch (NoSuchMethodException nsmex)
        {
            // The args array is logged via its default toString, not its contents.
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", //$NON-NLS-1$ //$NON-NLS-2$
                                   "LiteralLookup: Class '" + className + "' has no constructor with args '" + args + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return null;
        }
        catch (ClassNotFoundException cnfex)
        {
            Logger.log(LogScope.DEBUG, "core", this, "core.Debug", //$NON-NLS-1$ //$NON-NLS-2$
                                   "LiteralLookup: Class '" + className + "' not found"); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
    }
    /**
     * Returns the text between the opening bracket at the start of the input
     * and the first closing bracket.
     * @param input     the input String
     * @param open      the opening bracket
     * @param close     the closing bracket
     * @return the contents of the brackets or <code>null</code> if the input
     *         does not start with the opening bracket or has no closing bracket
     */
    private String getBracketContents(String input, String open, String close)
    {
        // The first closing bracket anywhere is used, even one before the opening bracket. In that
        // case the substring call below throws.
        int closeIndex = input.indexOf(close);
        if (!input.startsWith(open) || closeIndex == -1)
        {
            return null;
        }
        return input.substring(open.length(),closeIndex);
     }
}
