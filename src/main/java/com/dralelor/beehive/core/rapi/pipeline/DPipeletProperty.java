package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;

/**
*
* The DPipeletProperty represents the description of a pipelet property.
* It holds the key of the property, its input and output parameters, the property class,
* an optional property group and the property editor used for this prop element.
*/
public class DPipeletProperty extends DDescribableObject
    implements Serializable {

    /**
     * Each field stays null until its setter runs; the XML codecs write a null field as an empty
     * or omitted element, and decoding leaves it null when that element is absent.
     */
    private String key;
    private String input;
    private String output;
    private String propertyClass;
    private String group;
    /**
     * This field is public, so it can be assigned without the setter; the codecs only use the
     * setter and getter.
     */
    public DPropertyEditor propertyEditor;
   
    /** Sets the key for the property element
	*
	*/
    public void setKey(String key) {
       this.key = key;
    }

    /** Gets the key for this property element
	*
	*/
    public String getKey() {
        return key;
    }

    /** Sets the input parameters for this property
	*
	*/
    public void setInput(String input) {
        this.input = input;
    }
    
    /** Gets the input parameters for this property
	*
	*/
    public String getInput() {
        return input;
    }	

    /** Sets the output parameters for this property
	*
	*/
    public void setOutput(String output) {
        this.output = output;
    }
    
    /** Gets the output parameters for this property
	*
	*/
    public String getOutput() {
        return output;
    }
	
    /** Sets the property class for this property element
	*
	*/
    public void setPropertyClass(String propertyClass) {
        this.propertyClass = propertyClass;
    }

    /** Gets the property class to be used for this Pipelet property 
	*
	*/
    public String getPropertyClass() {
        return propertyClass;
    }
    
    /** Sets the group name to be used for this Pipelet property
	*
	*/
    public void setGroup(String group) {
        this.group = group;
    }

    /** Gets the group name of this Pipelet property 
	*
	*/
    public String getGroup() {
        return group;
    }
    
    /** Sets the property editor for this Pipelet property element 
	*
	*/
    public void setPropertyEditor(DPropertyEditor propertyEditor) {
        // A null editor is allowed; the XML encoder then writes no propertyEditor wrapper at all.
        this.propertyEditor = propertyEditor;
    }

    /** Gets the property editor for this Pipelet property  
	*
	*/
    public DPropertyEditor getPropertyEditor() {
        return propertyEditor;
    }
    
}
