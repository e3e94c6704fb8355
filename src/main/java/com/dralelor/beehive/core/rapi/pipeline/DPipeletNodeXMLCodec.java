/*
 * Writes a DPipeletNode as XML text and reads one back from a DOM element. Encoding prints the
 * root with its dbo.type and id attributes, then pipeletName as text. Each list follows inside a
 * wrapper element only when it is non-empty, and each single child inside a wrapper only when it
 * is set, with the child objects encoded through the writer. Decoding reverses this: it reads id
 * and pipeletName, then looks among the root's direct children for each wrapper and decodes the
 * matching items inside it through the reader. A null value maps to dbo.null="1" in both
 * directions.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DPipeletNodeXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec {

	/**
	 * Default constructor for DPipeletNodeXMLCodec
	 */
	public DPipeletNodeXMLCodec() {
		
	}
	/**
	 * Encodes an instance of an object as an XML element
	 *
	 * @param	object
	 *			The object to encode
	 * @param	_writer
	 *			Target writer
	 * @param	isNullable
	 *			Is the value nullable
	 * @throws	EncodeException
	 */
	public void encodeAsElement(java.lang.Object object, 
			com.dralelor.beehive.foundation.xmlutil.XMLWriter _writer, boolean isNullable)
	throws com.dralelor.beehive.foundation.xmlutil.EncodeException {
		
		// Use default name
		this.encodeAsElement("DPipeletNode",object,_writer,isNullable);	

	}


	/**
	 * With a null object and isNullable false nothing at all is written, so a reader must accept
	 * the element being absent.
	 */
	public void encodeAsElement(String elementName, java.lang.Object object, 
			com.dralelor.beehive.foundation.xmlutil.XMLWriter _writer, boolean isNullable)
	throws com.dralelor.beehive.foundation.xmlutil.EncodeException {

		
		// check for null field
		if (object != null) {
			
			// Any object of another type fails here with a ClassCastException.
			DPipeletNode _obj = (DPipeletNode) object;
			_writer.print('<');
			_writer.print(elementName);
			
			// encode type
			_writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletNode\"");
			
			// encode field properties as attributes
			
			// id
			String id = _obj.getId();
			// Only id goes into an attribute; all other fields become child elements.
			_writer.printAsAttribute("id",id);

			// close root element
			_writer.println('>');
			
			// DPipeletNode properties
			
			// pipeletName
			String pipeletName = _obj.getPipeletName();
			_writer.printAsElement("pipeletName", pipeletName, false);
			// configProperties
			java.util.Enumeration configProperties = java.util.Collections.enumeration(_obj.getConfigProperties());
			// An empty list writes no wrapper at all; decoding then finds no configProperties
			// child and leaves the list empty, which gives the same result. Example: 2 properties
			// write one <configProperties> holding 2 DPipeletConfigProperty elements.
			if (configProperties.hasMoreElements()) {
				// begin of object array
				_writer.println("<configProperties>");
				while (configProperties.hasMoreElements()) {
					_writer.printAsElement("DPipeletConfigProperty", configProperties.nextElement(), false);
				}
				_writer.println("</configProperties>");
			}
			// descriptions
			java.util.Enumeration descriptions = java.util.Collections.enumeration(_obj.getDescriptions());
			// The descriptions list is read through getDescriptions and written the same way as
			// the other lists.
			if (descriptions.hasMoreElements()) {
				// begin of object array
				_writer.println("<descriptions>");
				while (descriptions.hasMoreElements()) {
					_writer.printAsElement("DDescription", descriptions.nextElement(), false);
				}
				_writer.println("</descriptions>");
			}
			// display
			com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay display = _obj.getDisplay();
			// A null display writes no wrapper, and decoding then leaves display unset.
			if (display != null) {
				_writer.println("<display>");			
				_writer.printAsElement("DNodeDisplay", display, false);
				_writer.println("</display>");
			}
			// keyBindings
			java.util.Enumeration keyBindings = java.util.Collections.enumeration(_obj.getKeyBindings());
			if (keyBindings.hasMoreElements()) {
				// begin of object array
				_writer.println("<keyBindings>");
				while (keyBindings.hasMoreElements()) {
					_writer.printAsElement("DDictionaryKeyBinding", keyBindings.nextElement(), false);
				}
				_writer.println("</keyBindings>");
			}
			// pipeletSetIdentifier
			com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier pipeletSetIdentifier = _obj.getPipeletSetIdentifier();
			if (pipeletSetIdentifier != null) {
				_writer.println("<pipeletSetIdentifier>");			
				_writer.printAsElement("DPipeletSetIdentifier", pipeletSetIdentifier, false);
				_writer.println("</pipeletSetIdentifier>");
			}
			
			// end of object
			_writer.print('<');
			_writer.print('/');
			_writer.print(elementName);
			_writer.println('>');
		} else if (isNullable) {
			// A self-closing element with only dbo.null, which the null check in decodeAsElement
			// and in the SAX codec turn back into null.
			_writer.print("<" + elementName + " dbo.null=\"1\"" + "/>");
		}

	}

	/**
	 * Returns an object decoded from the given XML element
	 *
	 * @param	_elementRoot
	 *			root XML element of the serialized instance
	 * @param	_xreader
	 *			XMLReader component
	 * @return	Object
	 *			the current decoded object 
	 * @throws	DecodeException
	 */
	public java.lang.Object decodeAsElement(org.w3c.dom.Element _elementRoot, 
			com.dralelor.beehive.foundation.xmlutil.XMLReader _xreader)
	throws com.dralelor.beehive.foundation.xmlutil.DecodeException {
	
		// object being decoded from XML Representation
		DPipeletNode _object = null;
		
		// Node lists of children
		org.w3c.dom.NodeList _children = null;
		org.w3c.dom.Element _xobject = null;
		
		// check null instance
		String _null = null;
		// A missing element is an error rather than a null value; only dbo.null marks null.
		if (_elementRoot != null) {
			// check for null field
			_null = _elementRoot.getAttribute("dbo.null");
			// DOM getAttribute returns an empty string, not null, when the attribute is absent, so
			// a missing marker cannot throw here.
			if (_null.equals("1"))	{
				return null;
			}
			
			// instantiate DPipeletNode
			_object = new DPipeletNode();
			// decode field properties as attributes
			
			// id
			
		String id= _xreader.readStringAsAttribute(_elementRoot, "id");
			
			_object.setId(id);

			// decode child elements
			
			// pipeletName
			_children = _elementRoot.getElementsByTagName("pipeletName");
			// getElementsByTagName searches all descendants in document order, so item(0) is the
			// first pipeletName anywhere below the root; item(0) is null when there is none,
			// leaving the name unset.
			if (_children != null) {
				_xobject = (org.w3c.dom.Element)_children.item(0);
				if (_xobject != null) { 
					
			String pipeletName= _xreader.readStringAsElement(_xobject);
				
					_object.setPipeletName(pipeletName);
				}
			}
			// configProperties
			org.w3c.dom.Node configProperties = _elementRoot.getFirstChild();
			// The lists are found by scanning only the root's direct children by node name; text
			// nodes such as indentation are named #text and are passed over.
			if (configProperties != null) {
				while (!"configProperties".equals(configProperties.getNodeName())) {
					configProperties = configProperties.getNextSibling();
					// Running out of siblings without a match leaves the node null, so the block
					// below is skipped.
					if (configProperties == null)	{
						break;
					}
				}
				if (configProperties != null) {
					org.w3c.dom.Node configPropertiesElement = configProperties.getFirstChild();
					while (configPropertiesElement != null) {
						// Only children named DPipeletConfigProperty are decoded, each added in
						// document order; whitespace and other nodes are skipped.
						if (configPropertiesElement.getNodeName().equals("DPipeletConfigProperty")) {
							_object.addToConfigProperties((com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty) _xreader.readObjectAsElement((org.w3c.dom.Element) configPropertiesElement));
						}
						configPropertiesElement = configPropertiesElement.getNextSibling();
					}
				}
			}
			// descriptions
			org.w3c.dom.Node descriptions = _elementRoot.getFirstChild();
			if (descriptions != null) {
				while (!"descriptions".equals(descriptions.getNodeName())) {
					descriptions = descriptions.getNextSibling();
					if (descriptions == null)	{
						break;
					}
				}
				if (descriptions != null) {
					org.w3c.dom.Node descriptionsElement = descriptions.getFirstChild();
					while (descriptionsElement != null) {
						if (descriptionsElement.getNodeName().equals("DDescription")) {
							_object.addToDescriptions((com.dralelor.beehive.core.rapi.common.DDescription) _xreader.readObjectAsElement((org.w3c.dom.Element) descriptionsElement));
						}
						descriptionsElement = descriptionsElement.getNextSibling();
					}
				}
			}
			// display
			org.w3c.dom.Node display = _elementRoot.getFirstChild();
			if (display != null) {
				while (!"display".equals(display.getNodeName())) {
					display = display.getNextSibling();
					if (display == null)	{
						break;
					}
				}
				if (display != null) {
					org.w3c.dom.Node displayElement = display.getFirstChild();
					// Only the first DNodeDisplay inside the wrapper is read; any later ones are
					// ignored.
					while (displayElement != null && !"DNodeDisplay".equals(displayElement.getNodeName())) {
						displayElement = displayElement.getNextSibling();
					}
					if (displayElement != null) {
						_object.setDisplay((com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay) _xreader.readObjectAsElement((org.w3c.dom.Element) displayElement));
					}
				}
			}
			// keyBindings
			org.w3c.dom.Node keyBindings = _elementRoot.getFirstChild();
			if (keyBindings != null) {
				while (!"keyBindings".equals(keyBindings.getNodeName())) {
					keyBindings = keyBindings.getNextSibling();
					if (keyBindings == null)	{
						break;
					}
				}
				if (keyBindings != null) {
					org.w3c.dom.Node keyBindingsElement = keyBindings.getFirstChild();
					while (keyBindingsElement != null) {
						if (keyBindingsElement.getNodeName().equals("DDictionaryKeyBinding")) {
							_object.addToKeyBindings((com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding) _xreader.readObjectAsElement((org.w3c.dom.Element) keyBindingsElement));
						}
						keyBindingsElement = keyBindingsElement.getNextSibling();
					}
				}
			}
			// pipeletSetIdentifier
			org.w3c.dom.Node pipeletSetIdentifier = _elementRoot.getFirstChild();
			if (pipeletSetIdentifier != null) {
				while (!"pipeletSetIdentifier".equals(pipeletSetIdentifier.getNodeName())) {
					pipeletSetIdentifier = pipeletSetIdentifier.getNextSibling();
					if (pipeletSetIdentifier == null)	{
						break;
					}
				}
				if (pipeletSetIdentifier != null) {
					org.w3c.dom.Node pipeletSetIdentifierElement = pipeletSetIdentifier.getFirstChild();
					// As with display, only the first DPipeletSetIdentifier inside the wrapper is
					// read.
					while (pipeletSetIdentifierElement != null && !"DPipeletSetIdentifier".equals(pipeletSetIdentifierElement.getNodeName())) {
						pipeletSetIdentifierElement = pipeletSetIdentifierElement.getNextSibling();
					}
					if (pipeletSetIdentifierElement != null) {
						_object.setPipeletSetIdentifier((com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier) _xreader.readObjectAsElement((org.w3c.dom.Element) pipeletSetIdentifierElement));
					}
				}
			}	
		} else {
			throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("DPipeletNodeXMLCodec");
		}
		// A new node is returned even when no children were found, with only the fields present in
		// the XML set.
		return _object;	
	}	

}
