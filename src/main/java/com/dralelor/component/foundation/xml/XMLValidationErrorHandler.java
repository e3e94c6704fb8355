/*
 * Counts and logs the problems a SAX parser or schema validator reports, keeping separate totals
 * for errors and warnings. Errors and fatal errors both raise the error count and are logged at
 * ERROR level, while warnings raise only the warning count and are logged at WARN level.
 * isValidXML reports whether any error arrived, so it only means something once the parse or
 * validation using this handler has finished.
 */
package com.dralelor.component.foundation.xml;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Define the XML validation error handler.<br>
 * This class extends the {@link DefaultHandler}, which is empty implementation of {@link org.xml.sax.ErrorHandler}, to provide
 * custom error handlers<br/>
 */
public class XMLValidationErrorHandler extends DefaultHandler {
	
	/**
	 * Neither counter is ever reset, so an instance reused for several documents keeps adding to
	 * both totals.
	 */
	private int errorCount = 0;
	private int warningCount = 0;
	
	@Override
	public void error(SAXParseException ex) throws SAXException {
		errorCount++;
		logError(msg(ex));
	}
	
	@Override
	public void fatalError(SAXParseException ex) throws SAXException {
		errorCount++;
		logError( msg(ex));
	}
	
	@Override
	public void warning(SAXParseException ex) throws SAXException {
		warningCount++;
		logWarn( msg(ex));
	}
	
	public boolean isValidXML() {
		return (errorCount == 0);
	}
	
	public int getErrorCount() {
		return (errorCount);
	}
	
	public int getWarningCount() {
		return (warningCount);
	}
	
	protected void logError(String aString) {
		Logger.log(LogScope.ERROR, "core", this, "core.impex.ValidationError", aString);
	}
	
	protected void logWarn(String aString) {
		Logger.log(LogScope.WARN, "core", this, "core.impex.ValidationWarning", aString);
	}
	
	private String msg(SAXParseException ex) {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(ex.getLineNumber());
		sb.append('|');
		sb.append(ex.getColumnNumber());
		sb.append(']');
		sb.append(' ');
		sb.append(ex.getMessage());
		
		return (sb.toString());
	}
}
