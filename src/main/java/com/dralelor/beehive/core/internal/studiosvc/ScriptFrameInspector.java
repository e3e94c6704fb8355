/*
 * Evaluates debugger expressions against a Rhino Scriptable scope. A colon-separated path is first
 * turned into a JavaScript accessor chain. The result is spliced into one of two cached resource
 * scripts in place of a placeholder token and evaluated in a temporary EvalScope. The list the
 * script returns is converted into ObjectMemberCtnr rows, and evaluation failures are reported as
 * message rows instead of being thrown. The scope given to the constructor or setScriptable is
 * used by every later evaluation.
 */
package com.dralelor.beehive.core.internal.studiosvc;

import com.dralelor.beehive.core.internal.pxi.DictionaryInspector;
import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;
import com.dralelor.beehive.core.internal.scripting2.StandardEnvCallBack;
import com.dralelor.core.script.capi.EvalScope;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;

import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.Scriptable;

public class ScriptFrameInspector implements DictionaryInspector {
	private static int MAX_MEMBERS = 100; // limit number of members returned, except for evaluation of 'this', the script scope object.
	private static final String EXPR_PLACEHOLDER = "EXPR_PLACEHOLDER";
	/**
	 * Both script texts are static and shared by all instances; they are filled in by the first
	 * constructor call and an empty string stands in when a resource cannot be read.
	 */
	private static String ALL_PROPERTIES_SCRIPT = null;
	private static String SINGLE_PROPERTY_SCRIPT = null;
	
	private Scriptable scriptable = null;
	
	
	public ScriptFrameInspector() {
		this(null);
	}
	public ScriptFrameInspector(Scriptable scriptable) {
		this.scriptable = scriptable;
		// The null check on ALL_PROPERTIES_SCRIPT loads both resources together, so later
		// instances reuse the cached texts without reading them again.
		synchronized(this) {
			// load and cache debugger evaluation scripts
			if(ScriptFrameInspector.ALL_PROPERTIES_SCRIPT == null) {
				ScriptFrameInspector.ALL_PROPERTIES_SCRIPT = loadScript("com/dralelor/beehive/core/internal/studiosvc/ScriptFrameInspector1.resource");
				ScriptFrameInspector.SINGLE_PROPERTY_SCRIPT = loadScript("com/dralelor/beehive/core/internal/studiosvc/ScriptFrameInspector2.resource");
			}
		}
	}
	
	public void setScriptable(Scriptable scriptable) {
		this.scriptable = scriptable;
	}
	
	@Override
	public ObjectMemberCtnr getExpressionValue(String expression) {
		// convert expression
		String sexpr = this.convertExpr(expression.trim());
		if(sexpr.length() == 0) sexpr = "this"; // catches the special "this" case, the script scope object
		
		// Matcher.quoteReplacement keeps characters such as '$' and '\' in the expression literal;
		// without it replaceFirst would treat them as group references or escapes.
		String script = ScriptFrameInspector.SINGLE_PROPERTY_SCRIPT.replaceFirst(ScriptFrameInspector.EXPR_PLACEHOLDER, Matcher.quoteReplacement(sexpr)); 
		
		try {
			// The single-property script is expected to return a list whose first two entries are
			// the value text and the type, and the row is always named "expression".
			List prop = (List)this.evalExpr(scriptable, script);
			if(prop != null)
				return new ObjectMemberCtnr("expression", prop.get(0).toString() , prop.get(1).toString());
			else
				return new ObjectMemberCtnr("INTERNAL_DEBUGGER_ERROR", "", "");
		}
		catch(Exception exc) {
			if(exc instanceof EcmaError) {
				EcmaError error = (EcmaError)exc;
				String name = error.getName();
				// A ReferenceError is reported with the caller's original expression as the row
				// name instead of the generic exception text.
				if(name != null && name.equals("ReferenceError")) {
					return new ObjectMemberCtnr(expression, "Reference Error: expression does not refer to a member of the stack", "");
				}
			}
			
			// Everything from the first "((function()" onward is dropped from the message, but
			// only when that text appears after the start of the message.
			String msg = exc.toString();
			int func = msg.indexOf("((function()");
			if(func > 0)
				msg = msg.substring(0, func);
			return new ObjectMemberCtnr("expression", "EXCEPTION: " + msg, "");
		}		
	}
	
	@Override
	public ObjectMemberCtnr[] getObjectMembers(String expression, int mode) {
		int maxMembers = MAX_MEMBERS;  // we keep the last slot for the "..." members
		
		// convert expression
		String sexpr = this.convertExpr(expression.trim());
		if(sexpr.length() == 0) {
			sexpr = "this"; // catches the special "this" case, the script scope object
			maxMembers = Integer.MAX_VALUE;
		}
		
		ObjectMemberCtnr[] members;
		
		String script = ScriptFrameInspector.ALL_PROPERTIES_SCRIPT.replaceFirst(ScriptFrameInspector.EXPR_PLACEHOLDER, Matcher.quoteReplacement(sexpr)); 
		
		try {
			List  props = (List)this.evalExpr(scriptable, script);
			if(props != null) {
				// For example, 250 properties with the default limit give 100 slots, in which
				// slots 0 to 98 hold real members and slot 99 holds the "{...}" marker; 40
				// properties give 40 real members and no marker.
				members = new ObjectMemberCtnr[ Math.min(maxMembers, props.size()) ];
				for(int i=0; i < members.length; ++i) {
					// Under the Integer.MAX_VALUE limit used for "this", this index is not reached
					// in practice, so the scope object lists every property.
					if(i == maxMembers - 1) { // last slot
						members[i] = this.createEtcMember();
					}
					else {
						List prop = (List)props.get(i);
						members[i] = this.createMember(prop.get(0).toString(), prop.get(1).toString() , prop.get(2).toString()) ;
					}	
				}
			}
			else {
				// A null script result yields a single INTERNAL_DEBUGGER_ERROR row rather than an
				// empty array.
				members = new ObjectMemberCtnr[1];
				members[0] = new ObjectMemberCtnr("INTERNAL_DEBUGGER_ERROR", "", "");
			}
		}
		catch(Exception exc) {
			String msg = exc.toString();
			int func = msg.indexOf("((function()");
			if(func > 0)
				msg = msg.substring(0, func);
			members = new ObjectMemberCtnr[1];
			members[0] = new ObjectMemberCtnr("expression", "EXCEPTION: " + msg , "");
			
		}

		return members;		
	}
	
	
	
	/**
	 * Names starting with a digit become bracketed index accessors, for example "2" becomes "[2]".
	 */
	private ObjectMemberCtnr createMember(String name, String tostring, String type) {
		if (Character.isDigit(name.charAt(0)))
            name = '[' + name + ']';
		
		return new ObjectMemberCtnr(name, tostring, type);
		
	}
	private ObjectMemberCtnr createEtcMember() {
		return new ObjectMemberCtnr("{...}", "...", "...");
	}
	
	
	/**
	 * Evaluates the given script in a scope on top of the scriptable
	 * @param scriptable scope object
	 * @param expr script to evaluate
	 * @return evaluation result
	 */
	private Object evalExpr(Scriptable scriptable, String expr) {
		

		// A fresh EvalScope is layered over the scriptable for each call and closed in finally
		// even when eval throws; the exception itself reaches the calling method's catch block.
		EvalScope scriptScope = new EvalScope(scriptable, new StandardEnvCallBack(""));
		try {
			// The evaluated script text is embedded in the source name, which is why the callers
			// cut error messages at the script's opening text.
			return scriptScope.eval(expr, "[DEBUGGER EXPR: " + expr + "]");
    	}
    	finally {
    		scriptScope.close();
    	}
	}
	
	/**
	 * Receives the debugger expression and returns a valid expression to access the scriptable field
	 * @param oexpr original expression
	 * @return converted expression
	 */
	private String convertExpr(String oexpr) {
		// The colon-separated parts are joined into an accessor chain; for example "a:b:3" gives
		// "a", then "(a)[\"b\"]", then "((a)[\"b\"])[3]", and an empty input gives an empty
		// string.
		StringBuilder sb = new StringBuilder();
		String rest = oexpr.trim();
		while(rest.length() > 0) {
			final String next;
			if(rest.charAt(0) == '(') { // catches expressions of the form "(xxx):(yyy):(zzz)"
				int pos = 1;
				// Counts nested parentheses until the opening one is balanced; pos ends just past
				// the matching ')', so a colon inside the group is not taken as a separator.
				for(int count=1; count > 0 && pos < rest.length(); ++pos) {
					if(rest.charAt(pos) == '(')
						++count;
					else if(rest.charAt(pos) == ')')
						--count;
				}
				// The search starts after the group, so "(x:y):z" splits into "(x:y)" and "z".
				int colon = rest.indexOf(":", pos);
				if(colon >= 0) {
					next = rest.substring(0, colon);
					rest = rest.substring(colon + 1); 
				}
				else {
					next = rest;
					rest="";
				}
			}
			else {
				int colon = rest.indexOf(":");
				if(colon >= 0) {
					next = rest.substring(0, colon);
					rest = rest.substring(colon + 1);
				}
				else {
					next = rest;
					rest = "";
				}
			}
			
			// The chain built so far is wrapped in parentheses before each later part is appended,
			// so every accessor applies to the whole preceding expression.
			if(sb.length() > 0) {
				sb.insert(0,'('); sb.append(')');
				
				// A part that already starts with '[' is appended as written, letting callers
				// supply their own accessor.
				if(next.startsWith("[") ) {
					sb.append(next);
					continue;
				}
				else {
					sb.append('[');
					try {
						// Parts that parse as an int become numeric indexes; any other part
						// becomes a quoted property name.
						Integer.parseInt(next);
						sb.append(next);
					}
					catch(NumberFormatException exc) {
						// generates a name property accessor
						sb.append('"');sb.append(next); sb.append('"');
					}
					sb.append(']');
				}
			}
			else {
				sb.append(next);
			}			
		}
		
		return sb.toString();		
	}
	
	/**
	 * Reads the classpath resource in 1000-character chunks using the platform default charset; a
	 * missing resource or an IOException gives an empty string.
	 */
	private String loadScript(String path) {
		InputStream istream = this.getClass().getClassLoader().getResourceAsStream(path);
		if(istream != null) {
			InputStreamReader reader = new InputStreamReader(istream);
			char[] buffer = new char[1000];
			StringBuilder sb = new StringBuilder();
			try {
				int n;
				while( (n = reader.read(buffer)) > 0)
					sb.append(buffer,0,n);
				return sb.toString();
			} catch (IOException e) {
				return "";
			}
		}
		else {
			return "";
		}
	}
}
