package com.dralelor.beehive.core.rapi.pipeline;

/**
 * DOM/text codec for DPipeletNodeDesc. The element layout written here must match what both
 * decodeAsElement and DPipeletNodeDescSAXCodec read.
 */
public class DPipeletNodeDescXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec {

	/**
	 * Default constructor for DPipeletNodeDescXMLCodec
	 */
	public DPipeletNodeDescXMLCodec() {
		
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
		this.encodeAsElement("DPipeletNodeDesc",object,_writer,isNullable);	

	}


	/**
	 * A null object writes nothing unless isNullable is true. Then it writes an empty element with
	 * dbo.null="1", which the decoders turn back into null.
	 */
	public void encodeAsElement(String elementName, java.lang.Object object, 
			com.dralelor.beehive.foundation.xmlutil.XMLWriter _writer, boolean isNullable)
	throws com.dralelor.beehive.foundation.xmlutil.EncodeException {

		
		// check for null field
		if (object != null) {
			
			// Throws ClassCastException if object is not a DPipeletNodeDesc.
			DPipeletNodeDesc _obj = (DPipeletNodeDesc) object;
			_writer.print('<');
			_writer.print(elementName);
			
			// encode type
			_writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletNodeDesc\"");
			
			// encode field properties as attributes
			
			// id
			String id = _obj.getId();
			_writer.printAsAttribute("id",id);
			// localeId
			String localeId = _obj.getLocaleId();
			_writer.printAsAttribute("localeId",localeId);

			// close root element
			_writer.println('>');
			
			// DPipeletNodeDesc properties
			
			// description
			String description = _obj.getDescription();
			// The child element order is description then customName. Decoders look these up by
			// name, not position.
			_writer.printAsElement("description", description, false);
			// customName
			String customName = _obj.getCustomName();
			_writer.printAsElement("customName", customName, false);
			
			// end of object
			_writer.print('<');
			_writer.print('/');
			_writer.print(elementName);
			_writer.println('>');
		} else if (isNullable) {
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
		DPipeletNodeDesc _object = null;
		
		// Node lists of children
		org.w3c.dom.NodeList _children = null;
		org.w3c.dom.Element _xobject = null;
		
		// check null instance
		String _null = null;
		// A null root element is an error, not a null result. Nullness is carried only by the
		// dbo.null attribute.
		if (_elementRoot != null) {
			// check for null field
			_null = _elementRoot.getAttribute("dbo.null");
			// getAttribute returns an empty string, not null, for a missing attribute, so this
			// equals call does not fail.
			if (_null.equals("1"))	{
				return null;
			}
			
			// instantiate DPipeletNodeDesc
			_object = new DPipeletNodeDesc();
			// decode field properties as attributes
			
			// id
			
		String id= _xreader.readStringAsAttribute(_elementRoot, "id");
			
			_object.setId(id);
			// localeId
			
		String localeId= _xreader.readStringAsAttribute(_elementRoot, "localeId");
			
			_object.setLocaleId(localeId);

			// decode child elements
			
			// description
			_children = _elementRoot.getElementsByTagName("description");
			// getElementsByTagName searches all descendants, so a nested element with the same tag
			// could be picked if it comes first in document order.
			if (_children != null) {
				_xobject = (org.w3c.dom.Element)_children.item(0);
				// A missing element leaves the field unset (null).
				if (_xobject != null) { 
					
			String description= _xreader.readStringAsElement(_xobject);
				
					_object.setDescription(description);
				}
			}
			// customName
			_children = _elementRoot.getElementsByTagName("customName");
			if (_children != null) {
				_xobject = (org.w3c.dom.Element)_children.item(0);
				if (_xobject != null) { 
					
			String customName= _xreader.readStringAsElement(_xobject);
				
					_object.setCustomName(customName);
				}
			}	
		} else {
			throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("DPipeletNodeDescXMLCodec");
		}
		return _object;	
	}	

}
