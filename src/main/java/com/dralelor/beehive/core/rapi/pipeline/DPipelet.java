/*
 * Serializable, describable record of a pipelet: its name, class name, an error-connector flag, a
 * transaction mode and an ordered list of properties. All of them are set through plain setters
 * with no validation.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescribableObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DPipelet extends DDescribableObject
	implements Serializable
{
	private static final long serialVersionUID = -4423966066878645059L;

	private String pipeletName;
	private String pipeletClass;
	/**
	 * Only stored here; nothing in this class derives connectors from it.
	 */
	private boolean errorConnector;
	private String transactionMode;

	/**
	 * Public and returned directly by getProperties, so edits made through either reference are
	 * shared; add appends, remove drops the first equal entry, and the count is the list size.
	 */
	public List<DPipeletProperty> properties = new ArrayList<DPipeletProperty>();

	public void setPipeletName(String inValue)
	{
		pipeletName = inValue;
	}

	public String getPipeletName()
	{
		return pipeletName;
	}

	public void setPipeletClass(String inValue)
	{
		pipeletClass = inValue;
	}

	public String getPipeletClass()
	{
		return pipeletClass;
	}

	public void setErrorConnector(boolean inValue)
	{
		errorConnector = inValue;
	}

	public boolean isErrorConnector()
	{
		return errorConnector;
	}

	public void setTransactionMode(String inValue)
	{
		transactionMode = inValue;
	}

	public String getTransactionMode()
	{
		return transactionMode;
	}

	public void addToProperties(DPipeletProperty inValue)
	{
		properties.add(inValue);
	}

	public void removeFromProperties(DPipeletProperty inValue)
	{
		properties.remove(inValue);
	}

	public List<DPipeletProperty> getProperties()
	{
		return properties;
	}

	public int getPropertiesCount()
	{
		return properties.size();
	}

}
