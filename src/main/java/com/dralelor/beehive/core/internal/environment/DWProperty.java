package com.dralelor.beehive.core.internal.environment;

import java.io.File;

/**
 * Name and value pair of an environment property, with the file that overrides it, if any.
 */
public class DWProperty {

    /** name of the Environment Property **/
    private String sName;

    /** value of the Environment Property **/
    private Object valueObj;

    /** property file in which a property is over-written **/
    private File propFile;

    /**
     * Sets the name and value of the Environment Property.
     * 
     * @param sName name of the Environment Property
     * @param valueObj value of the Environment Property
     */
    public DWProperty(String sName, Object valueObj) {
        this.sName = sName;
        this.valueObj = valueObj;
    }

    /**
     * Sets the name and value of the Environment Property, and the filepath for the property file that will over-write
     * the property.
     * 
     * @param sName name of the Environment Property
     * @param valueObj value of the Environment Property
     * @param sFile filepath that will over-write a property
     */
    public DWProperty(String sName, Object valueObj, String sFile) {
        this(sName, valueObj);
        // new File throws NullPointerException when sFile is null.
        this.propFile = new File(sFile);
    }

    /**
     * Sets the name and value of the Environment Property, and the <code>java.io.File</code> for the property file that
     * will over-write the property.
     * 
     * @param sName name of the Environment Property
     * @param valueObj value of the Environment Property
     * @param fileObj <code>java.io.File</code> that will over-write a property
     */
    public DWProperty(String sName, Object valueObj, File fileObj) {
        this(sName, valueObj);
        this.propFile = fileObj;
    }

   /**
     * Returns the name of the Environment Property.
     * 
     * @return The name of the Environment Property.
     */
    public String getName() {
        return this.sName;
    }

    /**
     * Set the name of the Environment Property.
     * 
     * @param sName name of the Environment Property
     */
    public void setName(String sName) {
        this.sName = sName;
    }
    
    /**
     * Returns the value of the Environment Property as an Object.
     * 
     * @return The value of the Environment Property as an Object.
     */
    public Object getValueAsObject() {
        return this.valueObj;
    }
    
    /**
     * Set the value of the Environment Property object.
     * 
     * @param obj value of the Object
     */
    public void setValue(Object obj) {
        this.valueObj = obj;
    }

    /**
     * Returns the value of the Environment Property as a String, if the property is of type String
     * 
     * @return The value of the Environment Property as a String.
     */
    public String getValueAsString() {
        // A non-String value, or a null value, gives null here.
        if (this.valueObj instanceof String) {
            return (String) this.valueObj;
        } else {
            return null;
        }
    }

    /**
     * Returns the property file in which a property is over-written, as a <code>String</code>.
     * 
     * @return The filepath for the property file to be over-written.
     */
    public String getPropFileAsString() {
        // Throws NullPointerException when no property file was set.
        return this.propFile.getAbsolutePath();
    }

    /**
     * Returns the property file in which a property is over-written, as a <code>File</code>.
     * 
     * @return <code>java.io.File</code> for the property file to be over-written.
     */
    public File getPropFileAsFile() {
        return this.propFile;
    }

    /**
     * Set the property file attribute.
     * 
     * @param sFile representing the property file
     */
    public void setPropFile(String sFile) {
        // A null path clears the file instead of being passed to the File constructor.
        if (sFile == null) {
        	setPropFile((File) null);
        } else {
        	setPropFile(new File(sFile));
        }
    }

    /**
     * Set the property file attribute.
     * 
     * @param file object representing the property file
     */
    public void setPropFile(File file) {
        this.propFile = file;
    }
}
