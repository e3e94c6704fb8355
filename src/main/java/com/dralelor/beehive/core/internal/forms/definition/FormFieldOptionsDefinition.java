/*
 * Holds the option list of a form field definition, built from a DOM element. loadFromDOM reads
 * three optional binding attributes, then turns each child 'option' element into a
 * FormFieldOptionDefinition and appends it to this list, parsing the value with the owning field's
 * type. The getters return the bindings and the default value recorded during loading. Until
 * loadFromDOM has run, or when the element did not supply them, these values are null.
 */
package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.internal.forms.FormFieldImpl;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FormFieldOptionsDefinition extends ArrayList<FormFieldOptionDefinition>
{

    private static final long serialVersionUID = -3945368331383370981L;
	
	private String optionidBinding;
	private String valueBinding;
	private String labelBinding;
	
	private Object defaultValue;
	
	/**
	 * Returns false and appends a message to log on the first option that has no value attribute
	 * or has a value that cannot be parsed. Options added before that point stay in the list.
	 * Non-element nodes and child elements with other tag names are skipped.
	 */
	public boolean loadFromDOM( FormFieldDefinition fieldDef, Element domElement, StringBuilder log )
	{		
		if( domElement.hasAttribute("value-binding") )
		{
			valueBinding = domElement.getAttribute("value-binding");
		}
		if( domElement.hasAttribute("optionid-binding") )
		{
			optionidBinding = domElement.getAttribute("optionid-binding");
		}
		if( domElement.hasAttribute("label-binding") )
		{
			labelBinding = domElement.getAttribute("label-binding");
		}
		
		// parse options
		for( int i = 0; i < domElement.getChildNodes().getLength(); i++ )
		{
			Node node = domElement.getChildNodes().item(i);
			if( node.getNodeType() == Node.ELEMENT_NODE )
			{
				Element element = (Element)node;
				if( "option".equals(element.getTagName()) )
				{
					String stringValue;
					if( !element.hasAttribute("value") )
					{
						log.append("Required attribute 'value' is missing for 'option' element.\n");
						return(false);
					}
					stringValue = element.getAttribute("value");
					// The value is parsed by the field's own type, so the same text can yield
					// different objects for different fields. The PARSE_ERROR sentinel is compared
					// by identity and stops the load.
					Object value = fieldDef.getType().parse( stringValue, fieldDef );
					if( value == FormFieldImpl.FieldType.PARSE_ERROR )
					{
						log.append("Error while parsing value '" + stringValue + "' in option element.\n");
						return(false);
					}					
					
					
					// Label and optionid both fall back to the raw value text, so an option with
					// only value="3" gets optionid "3" and label "3".
					String label = stringValue;
					if( element.hasAttribute("label") )
					{
						label = element.getAttribute("label");
					}
					
					String optionid = stringValue;
					if( element.hasAttribute("optionid") )
					{
						optionid = element.getAttribute("optionid");
					}
					
					// create the option object
					FormFieldOptionDefinition option = new FormFieldOptionDefinition(optionid, label, value);
					add(option);
					
					// check default value
					if( "true".equals(element.getAttribute("default")) )
					{	
						defaultValue = value;
					}
				}
			}
		}
		
		return(true);
	}
	
	public Object getDefaultValue()
	{
		return(defaultValue);
	}	
	
	public String getLabelBinding()
	{
		return(labelBinding);
	}
	
	public String getOptionIdBinding()
	{
		return(optionidBinding);
	}
	
	public String getValueBinding()
	{
		return(valueBinding);
	}
	
}
