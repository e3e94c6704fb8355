package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
* Describes a pipelet: its name, class, error connector, transaction mode and properties.
*/
public class DPipelet extends DDescribableObject implements Serializable
{
	/**
	 * Plain value holder. Only properties uses a collection; the other fields are single values
	 * with no checks on set.
	 */
	private String pipeletName;
	private String pipeletClass;
	private boolean errorConnector;
	private String transactionMode;
	/**
	 * The field is public, so callers can change the Vector directly without going through
	 * addToProperties or removeFromProperties.
	 */
	public Vector properties=new Vector();

	/**
	 * setPipeletName
	 * @param pipeletName   
	 */
	public void setPipeletName(String pipeletName) {
		this.pipeletName=pipeletName;
	}

	/**
	 * getPipeletName
	 */
	public String getPipeletName() {
		return pipeletName;
	}


	/**
	 * setPipeletClass
	 * @param pipeletClass   
	 */
	public void setPipeletClass(String pipeletClass) {
		this.pipeletClass=pipeletClass;
	}

	/**
	 * getPipeletClass
	 */
	public String getPipeletClass() {
		return pipeletClass;
	}

	/**
	 * setErrorConnector
	 * @param errorConnector   
	 */
	public void setErrorConnector(boolean errorConnector) {
		this.errorConnector=errorConnector;
	}

	/**
	 * isErrorConnector
	 */
	public boolean isErrorConnector() {
		return errorConnector;
	}

	/**
	 * setTransactionMode
	 * @param transactionMode   
	 */
	public void setTransactionMode(String transactionMode) {
		this.transactionMode=transactionMode;
	}

	/**
	 * getTransactionMode
	 */
	public String getTransactionMode() {
		return transactionMode;
	}

	/**
	 * add a new entry to the properties collection
	 * @param value   
	 */
	public void addToProperties(DPipeletProperty value) {
		properties.addElement(value);
	}

	/**
	 * remove an entry from the properties collection
	 * @param value   
	 */
	public void removeFromProperties(DPipeletProperty value) {
		// Removes only the first entry that is equal to value. Nothing happens if value is absent.
		properties.removeElement(value);
	}

	/**
	 * get the properties collection
	 */
	public Enumeration getProperties() {
		// Returns a live Enumeration over the Vector. Changing properties while it is being walked
		// affects what it yields.
		return properties.elements();
	}

	/**
	 * get the number of elements in the properties collection
	 */
	public int getPropertiesCount() {
		return properties.size();
	}

}
