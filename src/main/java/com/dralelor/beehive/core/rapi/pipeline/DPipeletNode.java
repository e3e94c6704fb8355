package com.dralelor.beehive.core.rapi.pipeline;

/**
 * Pipelet node model: a pipelet name, ordered config properties and key bindings, and an optional
 * pipelet set identifier. The XML codecs write and read these fields in a fixed element layout.
 */
public class DPipeletNode
	extends  DNode	implements java.io.Serializable {

	/**
	 * No-arg public contructor
	 */
	public DPipeletNode() {
	}

	
	// ----- attributes ------------------------------------------------------

	private String pipeletName;	
	
	
	// ----- children --------------------------------------------------------

	public java.util.Vector configProperties = new java.util.Vector();
	/**
	 * Public and raw-typed, so callers can add any object and skip the typed add/remove methods.
	 * The codecs cast each element back on read.
	 */
	public java.util.Vector keyBindings = new java.util.Vector();
	/**
	 * Null when the node has no pipelet set identifier. The encoder then omits the whole
	 * pipeletSetIdentifier element.
	 */
	public DPipeletSetIdentifier pipeletSetIdentifier;
	

	// ----- attribute accessors ---------------------------------------------


	/**
	 * Sets a new value for the "pipeletName" value
	 * 
	 * @param	pipeletName
	 *			The new value for the "pipeletName" value
	 */
	public void setPipeletName(String pipeletName) {
		this.pipeletName = pipeletName;
	}


	/**
	 * Obtains the value of the attribute "pipeletName"
	 *
	 * @return	String
	 *			the value of the attribute
	 */
	public String getPipeletName() {
		return pipeletName;
	}

	// ----- object accessors ------------------------------------------------

	/**
	 * Adds an element to the attribute "configProperties"
	 *
	 * @param value
	 *			the element to add to the attribute array
	 */
	public void addToConfigProperties( DPipeletConfigProperty value ) {
		// Vector keeps insertion order and allows duplicates, so adding the same property twice
		// stores it twice.
		configProperties.addElement( value );
	}


	/**
	 * Remove the given element from the attribute "configProperties"
	 *
	 * @param	value
	 *			the value to be remvoved
	 */
	public void removeFromConfigProperties( DPipeletConfigProperty value ) {
		// Removes only the first element equal to value. Nothing happens if value is absent.
		configProperties.removeElement( value );
	}


	/**
	 * Gets all elements of the attribute "configProperties"
	 *
	 * @return	List
	 *			the live list of the attribute values
	 */
	public java.util.List<DPipeletConfigProperty> getConfigProperties() {
		// The live Vector itself is returned. Adding or removing while iterating fails the
		// iteration.
		return configProperties;
	}


	/**
	 * Returns the number of elements in the attribute array "configProperties"
	 *
	 * @return	int
	 *			the number of elements in the attribute value array
	 */
	public int getConfigPropertiesCount() {
		return configProperties.size();
	}

	/**
	 * Adds an element to the attribute "keyBindings"
	 *
	 * @param value
	 *			the element to add to the attribute array
	 */
	public void addToKeyBindings( DDictionaryKeyBinding value ) {
		// Insertion order is kept, and the encoder writes bindings in this order.
		keyBindings.addElement( value );
	}


	/**
	 * Remove the given element from the attribute "keyBindings"
	 *
	 * @param	value
	 *			the value to be remvoved
	 */
	public void removeFromKeyBindings( DDictionaryKeyBinding value ) {
		// Removes only the first equal element. Nothing happens if value is absent.
		keyBindings.removeElement( value );
	}


	/**
	 * Gets all elements of the attribute "keyBindings"
	 *
	 * @return	List
	 *			the live list of the attribute values
	 */
	public java.util.List<DDictionaryKeyBinding> getKeyBindings() {
		return keyBindings;
	}


	/**
	 * Returns the number of elements in the attribute array "keyBindings"
	 *
	 * @return	int
	 *			the number of elements in the attribute value array
	 */
	public int getKeyBindingsCount() {
		return keyBindings.size();
	}

	
	// ----- child object accessors ------------------------------------------

	/**
	 * Sets a new value for the child object "pipeletSetIdentifier"
	 * 
	 * @param	pipeletSetIdentifier
	 *			The new value for the child object "pipeletSetIdentifier"
	 */
	public void setPipeletSetIdentifier(DPipeletSetIdentifier pipeletSetIdentifier) {
		this.pipeletSetIdentifier = pipeletSetIdentifier;
	}


	/**
	 * Obtains the value of the child object "pipeletSetIdentifier"
	 *
	 * @return	DPipeletSetIdentifier
	 *			the value of the child object
	 */
	public DPipeletSetIdentifier getPipeletSetIdentifier() {
		return pipeletSetIdentifier;
	}
	
	/**
	 * A pipelet node has exactly two exits: the default connector and "error", in that order.
	 */
	@Override
	public String[] getOutputConnectorNames() {
	   return new String[] {getDefaultOutputConnectorName(), "error" };
	}
}
