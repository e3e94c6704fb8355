/*
 * Rebuilds a DPipeletNode from SAX events. The first start tag seen is taken as the root:
 * dbo.null="1" there marks the whole value null; otherwise it creates the instance and reads its
 * id. Wrapper elements such as configProperties or display only raise a flag. The item element
 * inside a raised wrapper starts a sub-codec in _delegate, which then receives every event until
 * its own end tag. At that end tag its result is added to or set on the instance and _delegate is
 * cleared. _elementLevel tracks how deep inside the delegate the parser is, so a nested tag with
 * the same name does not end the delegate early.
 */
package com.dralelor.beehive.core.rapi.pipeline;

public class DPipeletNodeSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec {

	/**
	 * Obtains decoded object
	 * 
	 * @return the decoded instance
	 */
	public Object getResult() {
		// Null until the root element has been seen, and stays null when the root carried
		// dbo.null="1"; otherwise this is the node being filled, complete once the root's end tag
		// has arrived.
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

		// While a child codec is active every start tag belongs to it; raising _elementLevel here
		// lets endElement tell the child's own closing tag (level back to 0) from nested ones.
		if (null != _delegate) {
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
			return;

		} else if (_isNull) {
			// A null root ignores everything inside it.
			return;

		} else if (!_inRoot) {		
			_inRoot = true;
			// get nil attribute
			String label = attrs.getValue("dbo.null");
			// Any other value, or a missing attribute, builds a real instance.
			if ("1".equals(label)) {
				_isNull = true;
				return;
			}

			// get DPipeletNode
			_instance = new DPipeletNode();
			String stringField;
	
			// DPipeletNode
			
			// String id
			stringField = attrs.getValue("id");
			// Only id is read from the root attributes; every other field comes from child
			// elements.
			_instance.setId(stringField);

		} else  if ("pipeletName".equals(localName)) {
			// pipeletName holds text, so a string codec takes its content; this element is itself
			// the delegate's start tag, so the level starts at 1.
			inPipeletName = true;
			_delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;
		} else  if ("configProperties".equals(localName)){
			// The wrapper only opens a scope; each DPipeletConfigProperty inside it gets its own
			// delegate below, and an item tag outside its wrapper matches no branch and is
			// ignored.
			inConfigProperties = true;
		} else if (inConfigProperties  && "DPipeletConfigProperty".equals(localName)){
			String dboType = attrs.getValue("dbo.type");
			// With no dbo.type, or an empty one, the default codec for the declared type is used;
			// otherwise the codec class name is dbo.type with SAXCodec appended, loaded by
			// reflection, so a stored subtype decodes with its own codec. Any loading or
			// construction failure is rethrown as a SAXException.
			if (dboType == null || dboType.length() <= 0) {
					_delegate = new com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigPropertySAXCodec();
			} else {
				try {
					Class decoderClass = Class.forName(dboType + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec) decoderClass.newInstance();
				} catch(Exception __Ex) {
					throw new org.xml.sax.SAXException(__Ex);
				}
			}
			// The delegate also receives the item's own start tag, so it can read that element's
			// attributes.
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;

		}
		else  if ("descriptions".equals(localName)){
			inDescriptions = true;
		} else if (inDescriptions  && "DDescription".equals(localName)){
			String dboType = attrs.getValue("dbo.type");
			if (dboType == null || dboType.length() <= 0) {
					_delegate = new com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec();
			} else {
				try {
					Class decoderClass = Class.forName(dboType + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec) decoderClass.newInstance();
				} catch(Exception __Ex) {
					throw new org.xml.sax.SAXException(__Ex);
				}
			}
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;

		}
		else  if ("display".equals(localName)){
			inDisplay = true;
		} else if (inDisplay  && "DNodeDisplay".equals(localName)){
			String dboType = attrs.getValue("dbo.type");
			if (dboType == null || dboType.length() <= 0) {
					_delegate = new com.dralelor.beehive.core.rapi.pipeline.DNodeDisplaySAXCodec();
			} else {
				try {
					Class decoderClass = Class.forName(dboType + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec) decoderClass.newInstance();
				} catch(Exception __Ex) {
					throw new org.xml.sax.SAXException(__Ex);
				}
			}
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;

		}
		else  if ("keyBindings".equals(localName)){
			inKeyBindings = true;
		} else if (inKeyBindings  && "DDictionaryKeyBinding".equals(localName)){
			String dboType = attrs.getValue("dbo.type");
			if (dboType == null || dboType.length() <= 0) {
					_delegate = new com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBindingSAXCodec();
			} else {
				try {
					Class decoderClass = Class.forName(dboType + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec) decoderClass.newInstance();
				} catch(Exception __Ex) {
					throw new org.xml.sax.SAXException(__Ex);
				}
			}
			_delegate.startElement(uri, localName, qName, attrs);
			_elementLevel++;

		}
		else  if ("pipeletSetIdentifier".equals(localName)){
			inPipeletSetIdentifier = true;
		} else if (inPipeletSetIdentifier  && "DPipeletSetIdentifier".equals(localName)){
			String dboType = attrs.getValue("dbo.type");
			if (dboType == null || dboType.length() <= 0) {
					_delegate = new com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifierSAXCodec();
			} else {
				try {
					Class decoderClass = Class.forName(dboType + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec) decoderClass.newInstance();
				} catch(Exception __Ex) {
					throw new org.xml.sax.SAXException(__Ex);
				}
			}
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

		// Text goes only to the active delegate; text directly inside the node itself, such as
		// indentation between children, is dropped.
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

		// Every end tag seen while a delegate is active closes one level it had opened. Example:
		// <pipeletName>x</pipeletName> raises the level to 1 at the start and lowers it to 0 here,
		// so the branch below that needs level 0 ends the delegate.
		if (null != _delegate) {
			_elementLevel--;
		}

		// The root's end tag only clears _inRoot; the instance is already complete by then.
		if ("DPipeletNode".equals(localName)) {
			_inRoot = false;
		} else if (inPipeletName  && "pipeletName".equals(localName) && _elementLevel == 0) {
			_delegate.endElement(uri, localName, qName);
			String delegateObject = (String) _delegate.getResult();
			_instance.setPipeletName(delegateObject);
			inPipeletName = false;
			_delegate = null;
		} else if ("configProperties".equals(localName) && _elementLevel == 0 ){
			inConfigProperties = false;
		} else if (inConfigProperties  && "DPipeletConfigProperty".equals(localName) && _elementLevel == 0 ) {
			// The delegate must get its closing tag before its result is read, and the cast fixes
			// the type a reflected codec has to return.
			_delegate.endElement(uri, localName, qName);
			com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty delegateObject = (com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty) _delegate.getResult();
			_instance.addToConfigProperties(delegateObject);
			_delegate = null;
		} else if ("descriptions".equals(localName) && _elementLevel == 0 ){
			inDescriptions = false;
		} else if (inDescriptions  && "DDescription".equals(localName) && _elementLevel == 0 ) {
			_delegate.endElement(uri, localName, qName);
			com.dralelor.beehive.core.rapi.common.DDescription delegateObject = (com.dralelor.beehive.core.rapi.common.DDescription) _delegate.getResult();
			_instance.addToDescriptions(delegateObject);
			_delegate = null;
		} else if ("display".equals(localName) && _elementLevel == 0 ){
			inDisplay = false;
		} else if (inDisplay  && "DNodeDisplay".equals(localName) && _elementLevel == 0 ) {
			_delegate.endElement(uri, localName, qName);
			com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay delegateObject = (com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay) _delegate.getResult();
			// A second DNodeDisplay inside the wrapper would overwrite the first through this
			// setter.
			_instance.setDisplay(delegateObject);
			_delegate = null;
		} else if ("keyBindings".equals(localName) && _elementLevel == 0 ){
			inKeyBindings = false;
		} else if (inKeyBindings  && "DDictionaryKeyBinding".equals(localName) && _elementLevel == 0 ) {
			_delegate.endElement(uri, localName, qName);
			com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding delegateObject = (com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding) _delegate.getResult();
			_instance.addToKeyBindings(delegateObject);
			_delegate = null;
		} else if ("pipeletSetIdentifier".equals(localName) && _elementLevel == 0 ){
			inPipeletSetIdentifier = false;
		} else if (inPipeletSetIdentifier  && "DPipeletSetIdentifier".equals(localName) && _elementLevel == 0 ) {
			_delegate.endElement(uri, localName, qName);
			com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier delegateObject = (com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier) _delegate.getResult();
			_instance.setPipeletSetIdentifier(delegateObject);
			_delegate = null;

		} else if ( null != _delegate) {
			_delegate.endElement(uri, localName, qName);
		}
	}


	/**
	 * True between the root's start and end tags; the first start tag seen while false is treated
	 * as a root.
	 */
	private boolean _inRoot = false;
	
	private boolean inPipeletName = false;
	/**
	 * Each in-flag marks that the parser is inside the matching wrapper element, and gates which
	 * item tags start a delegate.
	 */
	private boolean inConfigProperties = false;
	private boolean inDescriptions = false;
	private boolean inDisplay = false;
	private boolean inKeyBindings = false;
	private boolean inPipeletSetIdentifier = false;
	

	// ---- objects being decoded -------------------------------------------

	private DPipeletNode _instance = null;

	// ---- Sub-codecs for encoded objects ----------------------------------

	private com.dralelor.beehive.foundation.xmlutil.SAXCodec _delegate = null;

	// ---- Miscellaneous variables -----------------------------------------
	private boolean _isNull = false;

	/**
	 * Depth of open elements owned by _delegate, counting its own start tag; 0 when no delegate is
	 * active.
	 */
	private int _elementLevel = 0;


}
