package com.dralelor.beehive.core.rapi.pipeline;

/**
 * Description data for a pipelet node. It adds only an optional custom name to the inherited
 * description fields.
 */
public class DPipeletNodeDesc
	extends  DNodeDesc	implements java.io.Serializable {

	/**
	 * No-arg public contructor
	 */
	public DPipeletNodeDesc() {
	}

	
	// ----- attributes ------------------------------------------------------

	private String customName;	
	

	// ----- attribute accessors ---------------------------------------------


	/**
	 * Sets a new value for the "customName" value
	 * 
	 * @param	customName
	 *			The new value for the "customName" value
	 */
	public void setCustomName(String customName) {
		// Null is allowed. The XML encoder passes it to printAsElement with nullable false.
		this.customName = customName;
	}


	/**
	 * Obtains the value of the attribute "customName"
	 *
	 * @return	String
	 *			the value of the attribute
	 */
	public String getCustomName() {
		return customName;
	}
}
