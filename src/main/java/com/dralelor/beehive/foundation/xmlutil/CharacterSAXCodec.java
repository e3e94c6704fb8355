/*
 * Reads a single Character from a SAX element, and a dbo.null="1" attribute on the start tag marks
 * the value as null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CharacterSAXCodec extends SAXCodec
{

	private Character instance;
	private boolean isNull = false;

    public Character getCharacter()
    {
       return instance;
    }

	@Override
	public Object getResult()
	{
		return instance;
	}

    @Override
    public void startElement(String uri,
                            String localName,
                            String qName,
                            Attributes attributes)
          throws SAXException
    {

       String nil = attributes.getValue("dbo.null");

       if ("1".equals(nil))
       {
          isNull = true;
       }
    }

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// Each chunk replaces the value with that chunk's first character, so when the parser
		// splits the text, the last chunk decides the result; isNull is not checked here.
		instance = new Character(ch[start]);
	}
	
	   @Override
	   public void endElement(String uri, String localName,
	                        String qName)
	               throws SAXException
	   {
	      // An element that is not null but reported no characters, such as an empty tag, is
	      // rejected.
	      if (!isNull && instance == null)
	      {
	         throw new SAXException("Unexpected end.");
	      }
	}

}
