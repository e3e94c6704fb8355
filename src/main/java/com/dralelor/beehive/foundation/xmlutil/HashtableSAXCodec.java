/*
 * Builds a Hashtable from SAX events. The first element seen is the root; each later pair element
 * holds a key element then a value element, and each of those is passed whole to a delegate
 * SAXCodec picked from its attributes. elementLevel counts the delegate's open elements, so only
 * the delegate's own closing tag turns its result into a key or a value, with gotKey alternating
 * between the two. A root carrying dbo.null="1" leaves the result null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HashtableSAXCodec extends SAXCodec
{
	private Hashtable instance;
	private boolean inRoot = false;
	private boolean inPair = false;
	private boolean isNull = false;
	

	private SAXCodec delegate = null;
	private int elementLevel = 0;
	private Object key = null;
	private boolean gotKey = false;
	
	public Hashtable getHashtable()
	{
		return this.instance;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(
		String namespaceURI,
		String localName,
		String rawName,
		Attributes atts)
		throws SAXException
		{
			if (this.delegate != null)
			{
				this.delegate.startElement(namespaceURI,localName,rawName,atts);
				// Counting nested starts lets endElement tell the delegate's own closing tag,
				// where the level comes back to 0, from the closing tags inside it.
				this.elementLevel++;
			}
			else
			{
				if (!this.inRoot)
				{
					this.inRoot = true;
					
					String nil = atts.getValue("dbo.null");
					if("1".equals(nil))
					{
						this.isNull = true;
					}
					else
					{
						this.instance = new Hashtable();
					}
				}
				else
				{
					if ("pair".equals(localName))
					{
						this.inPair = true;
						this.key=null;
						return;
					}
						
					// A child with dbo.arrayType always gets an ArraySAXCodec; any other child's
					// codec is looked up from its element name and dbo.type.
					if (atts.getValue("dbo.arrayType") != null)
					{
						this.delegate = new ArraySAXCodec();
					}
					else
					{
						this.delegate = TypeCodecMapping.getSAXCodecforType(
										localName,
										atts.getValue("dbo.type"));
					}
					if (this.delegate == null)
					{
						throw new SAXException("No SAXCodec found for element: " 
							+ localName 
							+ " dbo.type: "
							+ atts.getValue("dbo.type"));
					}
					this.delegate.startElement(namespaceURI,localName,rawName,atts);
					this.elementLevel++;
				}
			}
		}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
		throws SAXException
		{
			if (this.delegate != null)
			{
				this.delegate.characters(ch,start,length);
			}
		}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String rawName)
		throws SAXException
		{
			if (!this.isNull && this.instance == null)
			{
				throw new SAXException("Unexpected end.");
			}
			this.elementLevel--;
			
			// After a pair's value closes the level is 0, so the pair's own closing tag drops it
			// to -1; resetting it to 0 readies the next pair.
			if (this.elementLevel == -1 && "pair".equals(localName))
			{
				this.elementLevel = 0;
				this.inPair=false;
				this.delegate=null;
			}
			
			if (this.delegate != null)
			{
				if(this.elementLevel == 0)
				{
					this.delegate.endElement(namespaceURI,localName,rawName);
					Object obj = this.delegate.getResult();
					
					// The first finished child of a pair becomes the key and the second is stored
					// under it; a null result from either is refused.
					if(this.gotKey)
					{
						if(this.key==null || obj==null)
						{
							throw new SAXException("cannot add null values to Hashtable ");
						}
						this.instance.put(this.key,obj);
						this.gotKey=false;
					}
					else
					{
						this.key = obj;
						this.gotKey= true;
					}
					this.delegate = null;
				}
				else
				{
					this.delegate.endElement(namespaceURI,localName,rawName);
				}
			}
		}

	public Object getResult()
	{
		return instance;
	}
}
