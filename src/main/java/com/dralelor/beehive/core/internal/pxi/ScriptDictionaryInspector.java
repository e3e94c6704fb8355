/*
 * Lets a debugger browse a pipeline dictionary by turning colon-separated member paths into script
 * expressions, evaluating them against the dictionary, and returning name/value/type containers.
 * getObjectMembers and getExpressionValue both pass the path through convertExpr and put the
 * result into one of two script templates. The templates are loaded once from classpath resources
 * into static fields that all instances share. Child lists longer than MAX_MEMBERS come back as
 * bracketed index ranges such as "[100...199]". When a path ends in such a range, convertRangeExpr
 * drops it from the expression and getStartEndRange turns it into the slice of members to return.
 */
package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.scripting2.PipelineDictionaryNamespace;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.core.script.capi.EvalScope;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * This class allows script inspection using javascript.
 *
 */
public class ScriptDictionaryInspector implements DictionaryInspector
{
    /**
     * Children are grouped into range entries of at most this many; getObjectMembers lifts the
     * limit for the top-level dictionary.
     */
    private static int MAX_MEMBERS = 100;
    /**
     * Matches a whole range segment such as "[100...199]", so removing it leaves an empty string
     * only when the segment is exactly one range.
     */
    private static final String rangeExpr      = "\\[[0-9]*\\.\\.\\.[0-9]*\\]";
    /**
     * Matches the "...199]" tail; removing it from "[100...199]" leaves "[100", which is the start
     * once the bracket is stripped.
     */
    private static final String rangeExprStart = "\\.\\.\\.[0-9]*\\]";
    /**
     * Matches the "[100..." head; removing it leaves "199]", which is the end once the bracket is
     * stripped.
     */
    private static final String rangeExprEnd   = "\\[[0-9]*\\.\\.\\.";
    
    /**
     * Token in both script templates; replaceFirst swaps only its first occurrence for the
     * converted expression.
     */
    private static final String EXPR_PLACEHOLDER = "EXPR_PLACEHOLDER";
    
    private static String ALL_PROPERTIES_SCRIPT = null;
    private static String SINGLE_PROPERTY_SCRIPT = null;
    
    private PipelineDictionary pdict = null;
    
    public ScriptDictionaryInspector(PipelineDictionary pdict)
    {
        this.pdict = pdict;
        
        // The templates live in static fields, so only the first instance reads the resources and
        // every later one reuses them; a resource that cannot be read leaves an empty string.
        synchronized (this)
        {
            if (ALL_PROPERTIES_SCRIPT == null)
            {
                ALL_PROPERTIES_SCRIPT = this.loadScript("com/dralelor/beehive/core/internal/pxi/ScriptDictionaryInspector1.resource");
                SINGLE_PROPERTY_SCRIPT = this.loadScript("com/dralelor/beehive/core/internal/pxi/ScriptDictionaryInspector2.resource");
            }
        }
    }
    
    
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.beehive.core.internal.pxi.DictionaryInspector#getObjectMembers(java.lang.String, int)
     */
	@Override
	public ObjectMemberCtnr[] getObjectMembers(String expression, int level)
	{
	    ObjectMemberCtnr[] members;
        int maxMembers = MAX_MEMBERS;
	    
	    // Both steps start from the original trimmed path. For "foo:bar:[100...199]",
	    // convertRangeExpr yields "foo:bar" and getStartEndRange gives start 100 and end 199;
	    // convertExpr then turns "foo:bar" into (foo)["bar"].
	    String sexpr = convertRangeExpr(expression.trim());
	    Range range = getStartEndRange(expression.trim());
	    sexpr = convertExpr(sexpr);
	    
	    // An empty path means the dictionary itself, and its children are never grouped into
	    // ranges.
	    if (sexpr.length() == 0)
	    {
            sexpr = "this";
            maxMembers = Integer.MAX_VALUE;
	    }
	    
	  	Logger.log(LogScope.DEBUG, "core", this, "processing expr: " + sexpr);
	  	
	    String script = ALL_PROPERTIES_SCRIPT.replaceFirst(EXPR_PLACEHOLDER, sexpr);
	    
	    try
	    {
	        // The all-properties script is expected to yield one [name, value, type] list per
	        // child.
	        List props = (List)this.evalExpr(pdict, script);
	        if (props != null)
	        {
	            // A long list is shown as range entries, unless the path already picked a range;
	            // then only that slice is built.
	            if (props.size() > maxMembers)
	            {
	                if (range == null)
	                {
	                    members = this.createRangeMembers(props, maxMembers);
	                }
	                else
	                {
                        // Parsed ends are inclusive but createRangeMembers treats end as
                        // exclusive, so "[100...199]" yields indexes 100 through 199.
                        range.end++;
                        members = this.createRangeMembers(props, range);
	                }
                }
	            else
	            {
	                // A list within the limit is shown whole, even if the path named a range.
	                range = new Range();
	                range.start = 0;
	                range.end = props.size();
	                members = this.createRangeMembers(props, range);
	            }
	        }
	        else
	        {
	            // A null script result is reported as a single marker entry rather than an empty
	            // array.
	            members = new ObjectMemberCtnr[1];
	            members[0] = new ObjectMemberCtnr("INTERNAL_DEBUGGER_ERROR", "", "");
	        }	 
	    }
	    catch (Exception exc)
	    {
  	  		Logger.log(LogScope.DEBUG, "core", this, "core.Exception", exc);

	        // clean provided exception, remove function
	        String msg = this.getExceptionMsg(exc);
            Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", "ScriptDictionaryInspector object members: " + msg);    


            // Any failure, including a range that runs past the list or ends before its start, is
            // returned as one "expression" entry carrying the trimmed message.
            members = new ObjectMemberCtnr[1];
            members[0] = new ObjectMemberCtnr("expression", "<error(s)_during_the_evaluation: " + msg + " >" , "");
	    }
	    
		return members;
	}

	/**
	 * Reads name, value and type from indexes 0, 1 and 2 separately, so a failing toString or a
	 * short list spoils only that field; null elements become the text "null".
	 */
	private ObjectMemberCtnr createMember(List prop)
	{
	    String name = null;
	    String val = null;
	    String type = null;
	    
        try
        {
            name = (prop.get(0) == null) ? "null" : prop.get(0).toString();            
        }
        catch (Exception e)
        {
            name = "...name error: " + this.getExceptionMsg(e);
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e);
        }
        
        try
        {
	        val = (prop.get(1) == null) ? "null" : prop.get(1).toString();
        }
        catch (Exception e)
        {
            val = "...value error: " + this.getExceptionMsg(e);
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e);
        }
        
        try
        {
	        type = (prop.get(2) == null) ? "null" : prop.get(2).toString();
        }
        catch (Exception e)
        {
            type = "...type error: " + this.getExceptionMsg(e);
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e);
        }
	    
	    return createMember(name, val, type);
	}

	/**
	 * Cuts the message at "((function()" so the echoed script source is not shown; a match at
	 * index 0 keeps the full text.
	 */
	private String getExceptionMsg(Exception exc)
	{
        String msg = exc.toString();
        int funcIndex = msg.indexOf("((function()");
        if (funcIndex > 0)
        {
            msg = msg.substring(0, funcIndex);
        }
        return msg;
	}
	
	/**
	 * Builds one placeholder entry per full block of maxMembers children, plus one for any
	 * leftover. With 250 children and 100 per block, size is 2 and remainder is 50, giving
	 * "[0...99]", "[100...199]" and "[200...249]". The names start with '[', so createMember adds
	 * no brackets, and value and type stay empty.
	 */
	private ObjectMemberCtnr[] createRangeMembers(List props, int maxMembers)
	{
	    int propsSize = props.size();
	    // Integer division has already truncated, so the rounding does not change size.
	    int size = Math.round(propsSize/maxMembers);
	    int remainder = propsSize-(size*maxMembers);
	    
	    ObjectMemberCtnr[] members = new ObjectMemberCtnr[size+(remainder == 0 ? 0 : 1)];
	    for (int i = 0; i < size; i++)
	    {
	        int floor = i*maxMembers;
	        int ceiling = (maxMembers*i)+maxMembers-1;
	        members[i] = this.createMember("["+floor+"..."+ceiling+"]", "", "");
	    }
	    if (remainder > 0)
	    {
            int floor = size*maxMembers;
            int ceiling = floor+remainder-1;
	        members[size] = this.createMember("["+floor+"..."+ceiling+"]", "", "");
	    }
	    return members;
	}
	
	/**
	 * Copies children from start up to but excluding end; an end past the list or below start
	 * throws, and getObjectMembers catches it.
	 */
	private ObjectMemberCtnr[] createRangeMembers(List props, Range range)
	{
	    ObjectMemberCtnr[] members = new ObjectMemberCtnr[range.end-range.start];
	    int index = 0;
	    for (int i = range.start; i < range.end; i++)
	    {
	        List prop = (List)props.get(i);
	        members[index++] = this.createMember(prop);
	    }
	    return members;
	}
	
	/**
	 * Removes range segments from a colon path. A trailing range is dropped here and read by
	 * getStartEndRange. A range in the middle is dropped and the segment after it becomes a
	 * numeric index, so "foo:[100...199]:[150]" turns into "foo:[150]".
	 */
	private String convertRangeExpr(String expr)
	{
	    if (expr.trim().length() == 0)
	    {
	        return expr;
	    }
	    
	    String splits[] = expr.split(":");
	    StringBuilder sb = new StringBuilder();
	    boolean foundRange = false;
	    for (int i = 0; i < splits.length; i++)
	    {
	        String append = null;
	        String s = splits[i].trim();
	        String isRange = s.replaceAll(rangeExpr, "");
	        if (isRange.length() == 0)
	        {
	            // A trailing range sets no flag, since no segment follows it to be turned into an
	            // index.
	            if (i != splits.length-1) // ignore ranges at the end
	            {
	                foundRange = true;
	            }
	        }
	        else
	        {
	            if (foundRange)
	            {
	                foundRange = false;
	                s = s.replaceAll("\\[", "");
	                s = s.replaceAll("\\]", "");
	                // getInt gives 0 for text that is not a number, so a non-numeric segment after
	                // a range becomes [0].
	                append = "["+this.getInt(s)+"]";
	            }
	            else
	            {
	                append = s;
	            }
	        }
	        
	        if (append != null)
	        {
	            sb.append(append);
	            if (i < splits.length - 1)
	            {
	                sb.append(":");
	            }
	        }
	    }
	    String returnString = sb.toString();
	    // A skipped trailing range leaves behind the separator that was appended after the
	    // previous segment.
	    if (returnString.endsWith(":")) // do not return expression with ending ":"
	    {
	        returnString = returnString.substring(0, returnString.length()-1);
	    }
	    return returnString;
	}
	
	/**
	 * Only the last segment counts, and anything other than a single full range there yields null.
	 * Missing digits, as in "[...]", parse to 0.
	 */
	private Range getStartEndRange(String expr)
	{
        if (expr.trim().length() == 0)
        {
            return null;
        }
        
        String splits[] = expr.split(":");
        Range range = null;
        
        String test = splits[splits.length-1].trim();
        String isRange = test.replaceAll(rangeExpr, "");
        if (isRange.length() == 0)
        {
            String startRange = test.replaceAll(rangeExprStart, "");
            startRange = startRange.replaceAll("\\[", "");
            String endRange = test.replaceAll(rangeExprEnd, "");
            endRange = endRange.replaceAll("\\]", "");
            
            range = new Range();
            range.start = this.getInt(startRange);
            range.end = this.getInt(endRange);
        }
        
        return range;	    
	}
	
	/**
	 * Empty, non-numeric and out-of-int-range text all become 0.
	 */
	private int getInt(String s)
	{
	    try 
	    {
	        return Integer.parseInt(s);
	    }
	    catch(Throwable t) {}
	    return 0;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.beehive.core.internal.pxi.DictionaryInspector#getExpressionValue(java.lang.String)
	 */
	@Override
	public ObjectMemberCtnr getExpressionValue(String expression)
	{
	    // Unlike getObjectMembers, this does not remove range segments, so the path reaches
	    // convertExpr as given.
	    String sexpr = convertExpr(expression.trim());
        if (sexpr.length() == 0)
        {
            sexpr = "this";
        }
        
        String script = SINGLE_PROPERTY_SCRIPT.replaceFirst(EXPR_PLACEHOLDER, sexpr);
        
        try
        {
	        List prop = (List)this.evalExpr(pdict, script);
	        
	        if (prop != null)
	        {
	            // The single-property script is expected to yield [value, type]; a null element
	            // throws here and is reported through the catch below.
	            return new ObjectMemberCtnr("expression", prop.get(0).toString(), prop.get(1).toString());
	        }
	        else
	        {
	            return new ObjectMemberCtnr("INTERNAL_DEBUGGER_ERROR", "", "");
	        }        
        }
        catch (Exception exc)
        {
            String msg = this.getExceptionMsg(exc);
            Logger.log(LogScope.DEBUG, "core", null, "core.StdInfo1", "ScriptDictionaryInspector expression value: " + msg);            
            
            return new ObjectMemberCtnr("expression", "<error(s)_during_the_evaluation: " + msg + " >", "");
        }   
	}
	
	/**
	 * Array indexes are bracketed, so "3" becomes "[3]"; an empty name throws from charAt.
	 */
	private ObjectMemberCtnr createMember(String name, String tostring, String type)
    {
	    /*
	     * If the name starts with a digit, we have an array index. 
	     * Prefix it with brackets to help the UI. It won't then add a "." in front of it 
	     * when constructing the paths and hence the evaluation of the expression will
	     * produce the correct result.
	     */
	    if (Character.isDigit(name.charAt(0))){
	    	name = '[' + name + ']';
	    }
	    
        return new ObjectMemberCtnr(name, tostring, type);
    }
	
	/**
	 * A fresh scope over the dictionary is opened for each evaluation and closed even when eval
	 * throws; the source label repeats the full script text.
	 */
	private Object evalExpr(PipelineDictionary pdict, String expr){        
        EvalScope scriptScope = new EvalScope(new PipelineDictionaryNamespace(pdict), new StandardEnvCallBack(""));
        try
        {
            return scriptScope.eval(expr, "[DEBUGGER EXPR: " + expr + "]");
        }
        finally
        {
            scriptScope.close();
        }        
    }
	
	/**
	 * Method converts a structure-like, colon separated expression into a
	 * script expression, which can be evaluated against the pipeline dictionary. 
	 * 
	 * @param oexpr Structure-like expression
	 * @return JavaScript expression
	 */
	private String convertExpr(String oexpr){
		// Walks the path one colon-separated fragment at a time, wrapping what has been built so
		// far in parentheses and appending the fragment as an index. For example, "foo:bar:3"
		// gives (foo)["bar"] and then ((foo)["bar"])[3].
		StringBuilder sb = new StringBuilder();
		String rest = oexpr.trim();
		String next;
		int pos;
		int count;
		int colon;
		
		while(rest.length() > 0){
			if(rest.charAt(0) == '('){
				// Nested expression, parentheses explicitly included
				pos = 1;
				// Skips a balanced parenthesized group so that colons inside it, as in "(a ? b :
				// c):x", do not split the fragment; with unbalanced parentheses the scan stops at
				// the end and the rest becomes one fragment.
				count = 1;
				// Detect the end of the nested expression
				while(count > 0 && pos < rest.length()){
					if(rest.charAt(pos)=='(')
						count++;
					else if(rest.charAt(pos)==')')
						count --;
					pos++;
				}
				// Find the next property index, it may be after several pairs of brackets
				colon = rest.indexOf(":", pos);
				if(colon >= 0){
					// Copy the fragment without its delimiter, cut the copied part off
					next = rest.substring(0, colon);
					rest = rest.substring(colon + 1);
				}else{
					// Last element
					next = rest;
					rest = "";
				}
			}else{
				// Simple expression, will contain no parentheses
				colon = rest.indexOf(":");
				if(colon >= 0){
					// Copy the fragment without its delimiter, cut the copied part off
					next = rest.substring(0, colon);
					rest = rest.substring(colon + 1);
				}else{
					// Last element
					next = rest;
					rest = "";
				}
			}
			
			// Processing in fragments, so property separator needs to be added before 2nd and up fragments
			if(sb.length() > 0){
				// Handles "this.foo.bar.baz['cx']...['cn']""
				sb.insert(0, '(');
				sb.append(')');
				if(next.startsWith("[")){
					// Already an index expression, so just append it
					sb.append(next);
				}else{
					// Enclose it in brackets
					sb.append('[');
					
					// Number index or quoted string property
					try{
						// Text that parses as an int, including a negative one, is used as a
						// numeric index; anything else becomes a quoted property name.
						Integer.parseInt(next);
						// May be a number, avoid any transformation
						sb.append(next);
					}catch(NumberFormatException exc){
						// Will not parse as a number, quote as a string 
						sb.append('"');
						sb.append(next);
						sb.append('"');
					}

					sb.append(']');
				}
			}else{
				// First fragment, taken as is
				sb.append(next);
			}
		}
		return sb.toString();
	}
	
    private String loadScript(String path)
    {
        // A missing resource gives a null stream, and the method then returns an empty template.
        InputStream istream = this.getClass().getClassLoader().getResourceAsStream(path);
        if (istream != null)
        {
            // Decodes with the platform default charset, reading 1000-char chunks until read
            // reports the end of the stream.
            InputStreamReader reader = new InputStreamReader(istream);
            char[] buffer = new char[1000];
            StringBuilder sb = new StringBuilder();
            try
            {
                int n;
                while ((n = reader.read(buffer)) > 0)
                {
                    sb.append(buffer, 0, n);
                }
                return sb.toString();
            }
            catch (IOException exc)
            {
                // ignore
            }
        	// An IOException discards whatever was read so far and returns an empty string.
        	return "";
        }
    	return "";
    }
    
    /**
     * As parsed from a range segment, start and end are both inclusive; getObjectMembers
     * increments end before slicing.
     */
    class Range
    {
        int start = 0;
        int end = 0;
    }
}
