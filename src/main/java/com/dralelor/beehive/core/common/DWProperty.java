package com.dralelor.beehive.core.common;

import java.io.File;

/**
 * Simple class to hold one DraleLor property.
 *
 * Usage:
 * DWProperty property = new DWProperty(KEY, VALUE, PROPERTY_FILE);
 *
 */
public class DWProperty
{
    private String sName;           //name of property
    private Object valueObj;        //value of property
    private File propFile;          //property file that contains the property


    /** Class constructor, without a property file */
    public DWProperty(String sName, Object valueObj)
    {
        this.sName = sName;
        this.valueObj = valueObj;
    }


    /** Class constructor */
    public DWProperty(String sName, Object valueObj, String sFile)
    {
        this(sName, valueObj);
        propFile = new File(sFile);
    }


    /** Class constructor */
    public DWProperty(String sName, Object valueObj, File fileObj)
    {
        this(sName, valueObj);
        propFile = fileObj;
    }


    /** Method to get property's name */
    public String getName()
    {
        return sName;
    }


    /** Method to set property's  name */
    public void setName(String sName)
    {
        this.sName = sName;
    }


    /** Method to get property's value as an object.  Caller can parse numbers, dates etc,
    by getting the object instead of just the String representation of value.*/
    public Object getValueAsObject()
    {
        return valueObj;
    }


    /** Method to set property's  value.*/
    public void setValue(Object obj)
    {
        this.valueObj = obj;
    }


    /** Method to get property's value as a String.  If the value is not a String, returns null.*/
    public String getValueAsString()
    {
        if (valueObj instanceof String)
        {
            return (String)valueObj;
        }
        else
        {
            return null;
        }
    }


    /** Method to get the property file as a String.*/
    public String getPropFileAsString()
    {
        return propFile.getAbsolutePath();
    }


    /** Method to get the property file as a File object.*/
    public File getPropFileAsFile()
    {
        return propFile;
    }


    /** Method to set property's file */
    public void setPropFile(String sFile)
    {
        if (sFile == null)
        {
            setPropFile((File)null);
        }
        else
        {
            setPropFile(new File(sFile));
        }
    }


    /** Method to set property's File */
    public void setPropFile(File file)
    {
        this.propFile = file;
    }

}
