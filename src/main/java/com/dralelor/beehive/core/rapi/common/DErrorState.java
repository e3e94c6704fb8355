package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Error record of area, code, value and description, plus a version that is serialised as the
 * xmlns attribute.
 */
public class DErrorState extends DObject implements Serializable
{

	/**
	 * Setter method to set the version.
	 *
	 * 
	 * @param version  
	 */
	public void setVersion(String version)
	{
		this.version = version;
	}
	
	/**
	 * Getter method to return the version.
	 * @return String version
	 */
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * Setter method to set the area.
	 *
	 * 
	 * @param area  
	 */
	public void setArea(String area)
	{
		this.area = area;
	}
	
	/**
	 * Getter method to return the area.
	 * @return String area
	 */
	public String getArea()
	{
		return area;
	}
	
	/**
	 * Setter method to set the code.
	 *
	 * 
	 * @param code  
	 */
	public void setCode(String code)
	{
		this.code = code;
	}
	
	/**
	 * Getter method to return the code.
	 * @return String code
	 */
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Setter method to set the value.
	 *
	 * 
	 * @param value  
	 */
	public void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	 * Getter method to return the value.
	 * @return String value
	 */
	public String getValue()
	{
		return value;
	}
	
	/**
	 * Setter method to set the description.
	 *
	 * 
	 * @param description  
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * Getter method to return the description.
	 * @return String description
	 */
	public String getDescription()
	{
		return description;
	}
	
	private String version;  // for xml serialization
	private String area;
	private String code;
	private String value;
	private String description;
	
	public DErrorState()
	{
		super();
	}
	
	public DErrorState(String area, String code, String value, String description)
	{
		super();
		this.area = area;
		this.code = code;
		this.value = value;
		this.description = description;
	}
	
	@Override
	public String toString()
	{
		// Null fields print as "[null]", e.g. area "db" with a null code gives "Area:db
		// Code:[null] ...".
		String croppedArea = (area==null ? "[null]" : area);
		String croppedCode = (code==null ? "[null]" : code);
		String croppedValue = (value==null ? "[null]" : value);
		String croppedDescription = (description==null ? "[null]" : description);
		
		// The 100 is only the builder's starting capacity and grows as needed.
		StringBuilder buff = new StringBuilder(100);
		buff.append("Area:");   buff.append(croppedArea);
		buff.append(" Code:");  buff.append(croppedCode);
		buff.append(" Value:"); buff.append(croppedValue);
		buff.append(" Description:"); buff.append(croppedDescription);
		return buff.toString();
	}
}
