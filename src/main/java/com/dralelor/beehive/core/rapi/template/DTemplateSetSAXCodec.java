package com.dralelor.beehive.core.rapi.template;

/**
 * Streaming decoder for DTemplateSet that hands each nested DTemplateDirectory or DTemplateInfo
 * element to its own delegate codec until that element closes.
 */
public class DTemplateSetSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec
{
	private DTemplateSet _instance = null;
	private com.dralelor.beehive.foundation.xmlutil.SAXCodec _delegate = null; // used to delegate parsing to nested object codecs
	private boolean _isNull = false;     // will indicate if the current DBO has been assigned a null value
	/**
	 * Counts elements opened while a delegate is active; zero means the closing tag belongs to the
	 * element that started the delegate.
	 */
	private int _elementLevel = 0;		// used as a simple stack counter for nested DBO parsing

	@Override
	public Object getResult()
	{
		return _instance;
	}

	@Override
	public void startElement(String namespaceUri, String localName, String qualifiedName, org.xml.sax.Attributes attr) throws org.xml.sax.SAXException
	{
		String typeQName;
		// While a delegate is active, every start tag belongs to the nested object, including ones
		// named like this set's own elements.
		if(_delegate != null) {
			_delegate.startElement (namespaceUri, localName, qualifiedName, attr);
			_elementLevel++;
			return;
		}

		if(_isNull) return;

    	// The first element seen is the root; a dbo.null="1" root makes the result null and all
    	// later events are ignored.
    	if(!_inRoot) {
	  		_inRoot = true;
	  		String nil = attr.getValue("dbo.null");
	  		if( "1".equals(nil) ) {
				_isNull = true;
	  			return;
	  		}
			
	  		_instance = new DTemplateSet();
	  		return;
    	}

		Class delegateClass ;
		if("directories".equals(localName)) {
			inDirectories = true;
			return;
		}
		else if( inDirectories && "DTemplateDirectory".equals(localName)) {
			typeQName = attr.getValue("dbo.type");
			if(typeQName != null && typeQName.length() > 0) {
				// start an inner delegate codec if this is a nested object.
				try {
					// The codec class name is the dbo.type value plus "SAXCodec", so a subtype
					// needs a matching codec class on the classpath.
					delegateClass = Class.forName(typeQName + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec)delegateClass.newInstance();
				} catch(Exception cex) {
					throw new org.xml.sax.SAXException(cex);
				}
			}
			// use the default when dbo.type is not present (or empty string)
			else {
				_delegate = new DTemplateDirectorySAXCodec ();
			}

			// pass the handling of this element to the delegate
			_delegate.startElement (namespaceUri, localName, qualifiedName, attr);
			_elementLevel++;
		}
		else if("templateInfos".equals(localName)) {
			inTemplateInfos = true;
			return;
		}
		else if( inTemplateInfos && "DTemplateInfo".equals(localName)) {
			typeQName = attr.getValue("dbo.type");
			if(typeQName != null && typeQName.length() > 0) {
				// start an inner delegate codec if this is a nested object.
				try {
					delegateClass = Class.forName(typeQName + "SAXCodec");
					_delegate = (com.dralelor.beehive.foundation.xmlutil.SAXCodec)delegateClass.newInstance();
				} catch(Exception cex) {
					throw new org.xml.sax.SAXException(cex);
				}
			}
			// use the default when dbo.type is not present (or empty string)
			else {
				_delegate = new DTemplateInfoSAXCodec ();
			}

			// pass the handling of this element to the delegate
			_delegate.startElement (namespaceUri, localName, qualifiedName, attr);
			_elementLevel++;
		}
		return;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
	{
		if(_isNull) return;
		if(_delegate != null) {
			_delegate.characters(ch, start, length);
			return;
		}
	}

	@Override
	public void endElement(String namespaceUri, String localName, String qualifiedName) throws org.xml.sax.SAXException
	{
		if(_isNull) return;

		// Decrement first so that the closing tag of the delegated element brings the level back
		// to zero before the checks below.
		if(_delegate != null) _elementLevel--;

		if("DTemplateSet".equals(localName)) {
			_inRoot = false;
		}
		else if("directories".equals(localName) && _elementLevel == 0) {
			inDirectories = false;
		}
		else if( inDirectories && "DTemplateDirectory".equals(localName) && _elementLevel == 0) {
			// The delegate must see its own closing tag before its result is read and it is
			// dropped.
			_delegate.endElement (namespaceUri, localName, qualifiedName);
			DTemplateDirectory result = (DTemplateDirectory) _delegate.getResult();
			_instance.addToDirectories(result);
			_delegate = null;
			return;
		}
		else if("templateInfos".equals(localName) && _elementLevel == 0) {
			inTemplateInfos = false;
		}
		else if( inTemplateInfos && "DTemplateInfo".equals(localName) && _elementLevel == 0) {
			_delegate.endElement (namespaceUri, localName, qualifiedName);
			DTemplateInfo result = (DTemplateInfo) _delegate.getResult();
			_instance.addToTemplateInfos(result);
			_delegate = null;
		}
		else if(_delegate != null) {
			_delegate.endElement(namespaceUri, localName, qualifiedName);
		}
	}

  private boolean _inRoot = false;
  		private boolean inDirectories = false;
		private boolean inTemplateInfos = false;

}
