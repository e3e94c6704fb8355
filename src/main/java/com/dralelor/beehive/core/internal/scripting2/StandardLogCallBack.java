package com.dralelor.beehive.core.internal.scripting2;

import com.dralelor.core.script.capi.LogCallBack;
import com.dralelor.core.script.capi.adapter.AdapterFactory;
import com.dralelor.core.script.internal.engine.ScriptObject;
import com.dralelor.kernel.logging.CustomLoggers;

import dw.system.InternalObject;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.regex.Matcher;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.UniqueTag;

public class StandardLogCallBack implements LogCallBack {
	
	private StringBuilder buffer;
	  private static final int MAX_LOG_BUFFER = 1000000;
	  public static final String TRUNCATION_INDICATOR = "\nMaximum In-Memory Log Size Reached, truncating.\n";
	
	
	public StandardLogCallBack(boolean record)
	{
		if (record)
		{
			buffer = new StringBuilder(100);
		}
	}
	

	public String getLog()
	{
		if (buffer != null)
		{
			return buffer.toString();
		} else
		{
			return "";
		}
	}

	  private void bufferedAppend(String msg) {
		    // Once the buffer passes the cap plus the indicator length, later messages are
		    // dropped; null messages and a disabled buffer append nothing.
		    if ((msg != null) && (this.buffer != null) && (this.buffer.length() < MAX_LOG_BUFFER + TRUNCATION_INDICATOR.length()))
		      if (this.buffer.length() + msg.length() > 999999) {
		        // Text is cut so the buffer holds exactly 1000000 characters before the indicator;
		        // a 10-char message with 999995 buffered keeps 5.
		        this.buffer.append(msg, 0, MAX_LOG_BUFFER - this.buffer.length()).append(TRUNCATION_INDICATOR);
		      }
		      else
		        this.buffer.append(msg).append("\n");
		  }
	
	public void debug(String msg)
	{
	    bufferedAppend(msg);
		getRootLogger().debug(msg);
	}
	
	public void error(String msg)
	{
	    bufferedAppend(msg);
		getRootLogger().error(msg);
		
	}
	
	public void info(String msg)
	{
	    bufferedAppend(msg);
		getRootLogger().info(msg);
	}
	
	public void trace(String msg)
	{
	    bufferedAppend(msg);
		// Trace messages are logged at info level.
		getRootLogger().info(msg);
	}
	
	public void warn(String msg)
	{
	    bufferedAppend(msg);
		getRootLogger().warn(msg);
	}
	
	public boolean isInfoEnabled()
	{
		return getRootLogger().isEnabledFor(Level.INFO);
	}
	
	public boolean isDebugEnabled()
	{
		return getRootLogger().isEnabledFor(Level.DEBUG);
	}
	
	public boolean isErrorEnabled()
	{
		return getRootLogger().isEnabledFor(Level.ERROR);
	}
	
	public boolean isWarnEnabled()
	{
		return getRootLogger().isEnabledFor(Level.WARN);
	}
	
	public Logger getLogger(String category)
	{
		return CustomLoggers.getLogger(category);
	}
	
	public Logger getLogger(String fileNamePrefix, String category)
	{
		return CustomLoggers.getLogger(fileNamePrefix, category);
	}
	
	public Logger getRootLogger()
	{
		return CustomLoggers.getCustomRootLogger();
	}
	
   	/**
   	 * Logs the message to the given logger.
   	 * The arguments passed into the function are of type Object or
   	 * inherit from Object, respectively. From Java their static
   	 * type is thus preserved. From scripts, those objects are passed
   	 * here in a Scriptable wrapper.
   	 * It is a best effort to unpack the specificity preserving wrapper
   	 * to catch and give special treatment to the throwable,
   	 * if there is any at the end of the argument list.
   	 * 
	 * @param logger
	 * @param level
	 * @param msg
	 * @param args
	 */
	public void logMessage(Logger logger, Level level, String msg, Object... args)
	{
		if (args.length == 0) {
			
			logger.log(level, msg);
			
		} else {
			// Only the last argument is examined as a possible throwable.
			Object t = args[(args.length-1)];
			Throwable th = null;
			// rhino wraps the param parsing so it presents arguments to
			// the function as scriptable objects.
			if (t instanceof Scriptable) {
				Object obj =  ScriptableObject.getProperty((Scriptable)t, "javaException");
				// getProperty returns NOT_FOUND rather than null for a missing property, so this
				// never sees null from that call.
				if (obj.equals(UniqueTag.NOT_FOUND)) {
					// alternatively the property is 'rhinoException' 
					obj =  ScriptableObject.getProperty((Scriptable)t, "rhinoException");
				}
				if (obj instanceof ScriptObject) {
					// at this point the unified script proxy reveals itself
					ScriptObject scriptObj = (ScriptObject)obj;
					Object javaObject = scriptObj.unwrap();
					// the Java Side is wrapped in an internal object,
					// to prevent that a Java object can be passed back
					// and forwards between a script and the java APIs uncontrolled.
					if (javaObject instanceof InternalObject) {
						// the adapter converts the API object back
						// to its internal form
						Object internal = AdapterFactory.toInternal(javaObject);
						// throwables are first class citizens in JavaScript,
						// the person writing the log statement might have added them
						if( internal instanceof Throwable ) {
							th = (Throwable)internal;
						}
					}
				}
			} else if (t instanceof Throwable) {
				// a Java caller passed the throwable directly
				th = (Throwable)t;
			}
			// no matter where this throwable comes from, it likely doesn't
			// get used anywhere else
			if( th != null ) {
				// copy all but last
				args = Arrays.copyOf( args ,args.length-1 );
			}
			// if I find "{}" in the message, I treat it as SLF4J parameterized message,
			// otherwise use message format on the msg
			String logMsg = msg;
			// With "{}" placeholders, arguments fill them in order; surplus arguments are ignored
			// and surplus placeholders stay.
			if (msg.contains("{}"))
			{
				for (Object argument: args)
				{
					// quoteReplacement keeps "$" or "\" in arguments from being read as group
					// references.
					logMsg = logMsg.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(argument)));
				}
				
			} else
			{
				// MessageFormat gives special meaning to single quotes and braces such as {0}.
				logMsg = MessageFormat.format(msg, args);
			}
			
			if( th != null ) {
				logger.log(level, logMsg, th);
			} else {
				logger.log(level, logMsg);
			}
		}
	}
}
