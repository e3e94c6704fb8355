package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Concatenates String entries. Strings are appended in the following order and not
 * all input entries must be available or have a default:
 * 
 * &lt;String0&gt;&lt;String1&gt;&lt;String2&gt;&lt;String3&gt;&lt;String4&gt;&lt;String5&gt;&lt;String6&gt;&lt;String7&gt;&lt;String8&gt;&lt;String9&gt; 
 * 
 * <p>
 * Input:
 * <ul>
 * <li>String0: First String to concatenate</li>
 * <li>String1: Second String to concatenate</li>
 * <li>String2: Third String to concatenate</li>
 * <li>String3: Fourth String to concatenate</li>
 * <li>String4: Fifth String to concatenate</li>
 * <li>String5: Sixth String to concatenate</li>
 * <li>String6: Seventh String to concatenate</li>
 * <li>String7: Eighth String to concatenate</li>
 * <li>String8: Ninth String to concatenate</li>
 * <li>String9: Tenth String to concatenate</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>Concatenated: Concatenated String</li>
 * </ul>
 * </p>
 * 
 * <p>Configuration</p>
 * <table border="1">
 * <tr><td>DefaultString0</td><td>Default String 0</td></tr>
 * <tr><td>DefaultString1</td><td>Default String 1</td></tr>
 * <tr><td>DefaultString2</td><td>Default String 2</td></tr>
 * <tr><td>DefaultString3</td><td>Default String 3</td></tr>
 * <tr><td>DefaultString4</td><td>Default String 4</td></tr>
 * <tr><td>DefaultString5</td><td>Default String 5</td></tr>
 * <tr><td>DefaultString6</td><td>Default String 6</td></tr>
 * <tr><td>DefaultString7</td><td>Default String 7</td></tr>
 * <tr><td>DefaultString8</td><td>Default String 8</td></tr>
 * <tr><td>DefaultString9</td><td>Default String 9</td></tr>
 * </table>
 * 
 */
public class ConcatenateStrings extends Pipelet {
	/**
     * Configuration name of DefaultString0 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_0 = "DefaultString0";
    /**
     * Configuration name of DefaultString1 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_1 = "DefaultString1";
    /**
     * Configuration name of DefaultString2 (String). Default value is empty. 
     */
    public static final String CN_DEFAULT_STRING_2 = "DefaultString2";
    /**
     * Configuration name of DefaultString3 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_3 = "DefaultString3";
    /**
     * Configuration name of DefaultString4 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_4 = "DefaultString4";
    /**
     * Configuration name of DefaultString5 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_5 = "DefaultString5";
    /**
     * Configuration name of DefaultString6 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_6 = "DefaultString6";
    /**
     * Configuration name of DefaultString7 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_7 = "DefaultString7";
    /**
     * Configuration name of DefaultString8 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_8 = "DefaultString8";
    /**
     * Configuration name of DefaultString9 (String). Default value is empty.
     */
    public static final String CN_DEFAULT_STRING_9 = "DefaultString9";
	
	/**
     * Name of input parameter String0 (String).
     */
    public static final String DN_STRING_0 = "String0";
    /**
     * Name of input parameter String1 (String).
     */
    public static final String DN_STRING_1 = "String1";
    /**
     * Name of input parameter String2 (String).
     */
    public static final String DN_STRING_2 = "String2";
    /**
     * Name of input parameter String3 (String).
     */
    public static final String DN_STRING_3 = "String3";
    /**
     * Name of input parameter String4 (String).
     */
    public static final String DN_STRING_4 = "String4";
    /**
     * Name of input parameter String5 (String).
     */
    public static final String DN_STRING_5 = "String5";
    /**
     * Name of input parameter String6 (String).
     */
    public static final String DN_STRING_6 = "String6";
    /**
     * Name of input parameter String7 (String).
     */
    public static final String DN_STRING_7 = "String7";
    /**
     * Name of input parameter String8 (String).
     */
    public static final String DN_STRING_8 = "String8";
    /**
     * Name of input parameter String9 (String).
     */
    public static final String DN_STRING_9 = "String9";
	
    /**
     * Name of output parameter Concatenated (String). Empty if 
     * no string were found (in that case, all input parameters 
     * and defaults were null).
     */
    public static final String DN_CONCATENATED = "Concatenated";
	
    
    private String cfg_defaultString0;
    private String cfg_defaultString1;
    private String cfg_defaultString2;
    private String cfg_defaultString3;
    private String cfg_defaultString4;
    private String cfg_defaultString5;
    private String cfg_defaultString6;
    private String cfg_defaultString7;
    private String cfg_defaultString8;
    private String cfg_defaultString9;
    
    
	public void init(){
		cfg_defaultString0 = (String)getConfiguration().get(CN_DEFAULT_STRING_0);
		cfg_defaultString1 = (String)getConfiguration().get(CN_DEFAULT_STRING_1);
		cfg_defaultString2 = (String)getConfiguration().get(CN_DEFAULT_STRING_2);
		cfg_defaultString3 = (String)getConfiguration().get(CN_DEFAULT_STRING_3);
		cfg_defaultString4 = (String)getConfiguration().get(CN_DEFAULT_STRING_4);
		cfg_defaultString5 = (String)getConfiguration().get(CN_DEFAULT_STRING_5);
		cfg_defaultString6 = (String)getConfiguration().get(CN_DEFAULT_STRING_6);
		cfg_defaultString7 = (String)getConfiguration().get(CN_DEFAULT_STRING_7);
		cfg_defaultString8 = (String)getConfiguration().get(CN_DEFAULT_STRING_8);
		cfg_defaultString9 = (String)getConfiguration().get(CN_DEFAULT_STRING_9);		
	}

    /**
     * Each of the ten slots is appended in a fixed order from String0 to String9. The dictionary
     * value wins, and the configured default is used only when that value is absent.
     */
    public int execute(PipelineDictionary dict){
        Object string0 = dict.get(DN_STRING_0);
        Object string1 = dict.get(DN_STRING_1);
        Object string2 = dict.get(DN_STRING_2);
        Object string3 = dict.get(DN_STRING_3);
        Object string4 = dict.get(DN_STRING_4);
        Object string5 = dict.get(DN_STRING_5);
        Object string6 = dict.get(DN_STRING_6);
        Object string7 = dict.get(DN_STRING_7);
        Object string8 = dict.get(DN_STRING_8);
        Object string9 = dict.get(DN_STRING_9);
        
        
        // 100 is only the starting capacity, and the builder grows past it as needed.
        StringBuilder buf = new StringBuilder( 100 );
        
        append( buf, string0, cfg_defaultString0 );
        append( buf, string1, cfg_defaultString1 );
        append( buf, string2, cfg_defaultString2 );
        append( buf, string3, cfg_defaultString3 );
        append( buf, string4, cfg_defaultString4 );
        append( buf, string5, cfg_defaultString5 );
        append( buf, string6, cfg_defaultString6 );
        append( buf, string7, cfg_defaultString7 );
        append( buf, string8, cfg_defaultString8 );
        append( buf, string9, cfg_defaultString9 );

        // The output is always set. It is an empty string when every input and every default is
        // null.
        dict.put( DN_CONCATENATED, buf.toString() );

        return PIPELET_NEXT;
    }
    
    /**
     * Appends possibly null primary object or alternatively the
     * possibly null secondary string to the given buffer.
     *
     * @param buf      StringBuilder to append to.
     * @param primary  Primary object to append.
     * @param secondary  Secondary string to append if primary is null.
     */
    private void append( StringBuilder buf, Object primary, String secondary )
    {
        // Any non-string input is added through toString, so numbers and other objects are
        // accepted too.
        if( primary != null ){
            buf.append(primary.toString());
        } else if( secondary != null ){
            buf.append(secondary);
        }
    }

}
