package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.kernel.logging.KernelLogger;

import dw.system.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * allows you to declare in and out parameters 
 * 
 */
public class ScriptPipeletInOutDecl {

	public static final String PARAM_TYPE_INPUT = "@input";
	public static final String PARAM_TYPE_OUTPUT = "@output";
	
	private static final String REG_EX_PARAM = "(\\*[\\s]*)(@output|@input)([\\s]*[a-zA-Z0-9_]*)([\\s]*[:{1}][\\s]*)([a-zA-Z\\.]*)(.*)";
	private static final String REG_EX_COMMENT = "/\\*.*?\\*/";
	
	// Compiled lazily on first use and shared by all instances.
	private static Pattern commentPattern = null;
	private static Pattern paramPattern = null;
	
	/**
	 * Unlisted type names are loaded as fully qualified class names. Several script types map to
	 * java.lang.Object, so any value passes their type check.
	 */
	private static String [][] primitive = { {"Boolean", "java.lang.Boolean"}, {"String", "java.lang.String"}, {"Number", "java.lang.Number"},
	{"Date", "java.util.Date"}, {"Object", "java.lang.Object"}, {"Array", "java.lang.Object"}, {"XML", "java.lang.Object"},
		{"XMLList", "java.lang.Object"}, {"QName", "java.lang.Object"}, {"RegExp", "java.lang.Object"}};
	
	public static String [] implicitParams = {"CurrentForms", "CurrentHttpParameterMap"};
	public static Class [] implicitParamTypes = {Object.class, Object.class};
	
	private final HashMap<String, Class<?>> inDecl = new HashMap<String, Class<?>>();
	private final HashMap<String, Class<?>> outDecl = new HashMap<String, Class<?>>();
	
		
	public ScriptPipeletInOutDecl(String source)
	{
	    if (commentPattern == null) {
	        commentPattern = Pattern.compile(REG_EX_COMMENT, 
	                Pattern.CASE_INSENSITIVE | Pattern.DOTALL );
	    }
	    
		if (paramPattern == null) {
            paramPattern = Pattern.compile(REG_EX_PARAM);
		}
	    
	    // add implicit parameters the first
		for (int i = 0; i< implicitParams.length;i++)
		{
			// Because these are seeded before parse, an explicit @input with an implicit name
			// replaces its Object type.
			inDecl.put(implicitParams[i], implicitParamTypes[i]);
		}
		
		parse(source);
	}

	/**
	 * @return the inDecl
	 */
	public Map<String, Class<?>> getInDeclarations() {
		return inDecl;
	}

	/**
	 * @return the outDecl
	 */
	public Map<String, Class<?>> getOutDeclarations() {
		return outDecl;
	}
	
	public void parse(String source)
	{
		Matcher m = commentPattern.matcher(source);
		// Only the first comment block is searched, so declarations in later comments are ignored.
		// A source with no comment yields only the implicit inputs.
		if (m.find())
		{
			m = paramPattern.matcher(m.group());
			
			int pos = 0;
			// find(pos) resumes after the previous match. Group 6 runs to the end of the line, so
			// each line yields at most one declaration.
			while (m.find(pos))
			{			
				int groupCount = m.groupCount();
				if (groupCount == 5 || groupCount == 6)
				{
					try {
						String type = m.group(5).trim();
						for (int i = 0; i < primitive.length; i++)
						{
							if (primitive[i][0].equals(type))
							{
								type = primitive[i][1];
								break;
							}
						}
						// On ClassNotFoundException only this declaration is skipped, after an
						// error is logged. A repeated name overwrites its earlier class, and any
						// tag other than @input goes to the outputs.
						Class<?> clazz = this.getClass().getClassLoader().loadClass(type);
						if (m.group(2).equalsIgnoreCase(PARAM_TYPE_INPUT))
						{
							inDecl.put(m.group(3).trim(), clazz);
						} else
						{
							outDecl.put(m.group(3).trim(), clazz);
						}
						
						if (clazz.getAnnotation(Deprecated.class) != null)
						{
							KernelLogger.getDeprecationLog().reportUseOfDeprecatedClass(clazz);
						}
						
						
					} catch (ClassNotFoundException exc) {
						Logger.getRootLogger().error("Unknown class '"+m.group(5).trim()+"' in script pipelet parameter specification.");
					}
				}
				pos = m.end();
			} 
		}
	}
	
}
