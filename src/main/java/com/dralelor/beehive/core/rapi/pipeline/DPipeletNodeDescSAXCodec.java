package com.dralelor.beehive.core.rapi.pipeline;

/**
 * Streaming (SAX) decoder for DPipeletNodeDesc. One instance decodes one root element and keeps
 * state between callbacks.
 */
public class DPipeletNodeDescSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec {

	/**
	 * Obtains decoded object
	 * 
	 * @return the decoded instance
	 */
	public Object getResult() {
		return _instance;
	}

	/**
	 * Decodes an XML Element
	 * 
	 * @param qName
	 *            Qualified name of node
	 * @param attrs
	 *            Attributes of node
	 * @throws org.xml.sax.SAXException
	 *             On any errors during parsing
	 */
	public void startElement(String uri, String localName, String qName,
			org.xml.sax.Attributes attrs)
		throws org.xml.sax.SAXException {

		// While a child codec is active, every nested start goes to it. _elementLevel counts the
		// depth so the matching end can be found.
		if (null != _delegate) {
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
			return;

		} else if (_isNull) {
			return;

		} else if (!_inRoot) {		
			_inRoot = true;
			// get nil attribute
			String label = attrs.getValue("dbo.null");
			// Only the exact value "1" marks null. Any other value, or no attribute, builds an
			// instance.
			if ("1".equals(label)) {
				_isNull = true;
				return;
			}

			// get DPipeletNodeDesc
			_instance = new DPipeletNodeDesc();
			String stringField;
	
			// DPipeletNodeDesc
			
			// String id
			stringField = attrs.getValue("id");
			_instance.setId(stringField);

			// String localeId
			stringField = attrs.getValue("localeId");
			_instance.setLocaleId(stringField);

		} else  if ("description".equals(localName)) {
			inDescription = true;
			_delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		} else  if ("customName".equals(localName)) {
			inCustomName = true;
			_delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		}
	}

	/**
	 * Decodes the contents of an XML node
	 * 
	 * @param ch
	 *            Array of characters to translate
	 * @param start
	 *            Start index into array
	 * @param length
	 *            Number of characters to translate
	 * @throws org.xml.sax.SAXException
	 *             On any errors during parsing
	 */
	public void characters(char[] ch, int start, int length)
		throws org.xml.sax.SAXException {

		if (_isNull) {
			return;

		} else if (null != _delegate) {
			_delegate.characters(ch, start, length);
		}
	}

	/**
	 * Sets the decoder instance for a decoded object
	 * 
	 * @param uri
	 *            Namespace URI of the node
	 * @param localName
	 *            Local name of node
	 * @param qName
	 *            Qualified name of node
	 * @throws org.xml.sax.SAXException
	 *             On any errors during parsing
	 */
	public void endElement(String uri, String localName, String qName)
		throws org.xml.sax.SAXException {

		if (_isNull) {
			return;
		}

		// Depth drops before the checks below, so the closing tag of a delegated child sees level
		// 0.
		if (null != _delegate) {
			_elementLevel--;
		}

		if ("DPipeletNodeDesc".equals(localName)) {
			_inRoot = false;
		} else if (inDescription  && "description".equals(localName) && _elementLevel == 0) {
			_delegate.endElement(uri, localName, qName);
			String delegateObject = (String) _delegate.getResult();
			_instance.setDescription(delegateObject);
			inDescription = false;
			_delegate = null;
		} else if (inCustomName  && "customName".equals(localName) && _elementLevel == 0) {
			_delegate.endElement(uri, localName, qName);
			String delegateObject = (String) _delegate.getResult();
			_instance.setCustomName(delegateObject);
			inCustomName = false;
			_delegate = null;
		} else if ( null != _delegate) {
			_delegate.endElement(uri, localName, qName);
		}
	}


	private boolean _inRoot = false;
	
	private boolean inDescription = false;
	
	private boolean inCustomName = false;
	

	// ---- objects being decoded -------------------------------------------

	private DPipeletNodeDesc _instance = null;

	// ---- Sub-codecs for encoded objects ----------------------------------

	private com.dralelor.beehive.foundation.xmlutil.SAXCodec _delegate = null;

	// ---- Miscellaneous variables -----------------------------------------
	private boolean _isNull = false;

	/**
	 * Delegated element depth. It is 0 when no child element is open.
	 */
	private int _elementLevel = 0;


}
