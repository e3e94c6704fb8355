/*
 * Holds one shared set of compiler settings: whether output encoding is enabled, which starts off,
 * and the charset name, which starts as UTF-8.
 */
package com.dralelor.beehive.core.internal.template.isml;

public class ISMLCompilerProperties {
	
	/**
	 * Created by the first getInstance call and returned by every later call.
	 */
	private static ISMLCompilerProperties instance = null;

	// constant for UTF-8 and default encoding charset
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	private boolean isEncodingEnabled = false;
	
	private String encodingCharset = DEFAULT_CHARSET;
	
	public static ISMLCompilerProperties getInstance() {
		if(instance == null) {
			instance = new ISMLCompilerProperties();
		}
		return instance;
	}
	
	public String getEncodingCharset() {
		return encodingCharset;
	}
	
	public void setEncodingCharset(String encodingCharset) {
		this.encodingCharset = encodingCharset;
	}
	
	public boolean getEncodingEnabled(){
		return this.isEncodingEnabled;
	}
	
	/**
	 * Only a case-insensitive "true" turns encoding on. Null, "yes" or any other text turns it
	 * off.
	 */
	public void setEncodingEnabled(String isEncodingEnabled) {
		if("true".equalsIgnoreCase(isEncodingEnabled)) {
			this.isEncodingEnabled = true;			
		}else {
			this.isEncodingEnabled = false;
		}
	}

}
