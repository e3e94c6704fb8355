/*
 * Builds a Money value from SAX events for an element with value and currencyMnemonic children.
 * Flags mark which child is open, so characters() appends text to the matching buffer. The closing
 * tag of any other element, normally the root, creates the Money from both buffers or fails,
 * naming the missing part. A dbo.null="1" attribute on any element seen stops all further
 * collection and leaves the result null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.Money;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Decodes the XML representation of a Money value.
 * 
 */
public class MoneySAXCodec
    extends SAXCodec
{
    private Money instance;

    private boolean isNull = false;
	
	private boolean inRoot = false;
	private boolean inCurrencyMnemonic = false;
	private boolean inValue = false;
	private StringBuilder value;
	private StringBuilder currencyMnemonic;
	
    /**
     * @return Actual Money instance associated with this codec
     */
    public Money getMoney()
    {
        return this.instance;
    }

    public Object getResult()
    {
        return this.instance;
    }

    /*
     * @see IElementHandler#startElement(String, String, String, Attributes)
     */
    public void startElement(String namespaceURI, String localName, 
                             String rawName, Attributes atts) throws SAXException
    {
		String nil = atts.getValue( "dbo.null" );
		if( "1".equals(nil) )
		{
			this.isNull = true;
			return;
		}
        // Child order does not matter; each name only sets its own flag.
        if("value".equals(localName))
        {
            this.inValue = true;
        }
        else
        if("currencyMnemonic".equals(localName))
        {
            this.inCurrencyMnemonic = true;
        }
    }

    /*
     * @see IElementHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if (!this.isNull)
        {
			if(this.inValue)
			{
				// Text can arrive in several chunks, so the buffer is created once and then
				// appended to.
				if(this.value == null)
				{
					this.value = new StringBuilder(length);
				}
				this.value.append(ch, start, length);
			}
			else
			if(this.inCurrencyMnemonic)
			{
				if(this.currencyMnemonic == null)
				{
					this.currencyMnemonic = new StringBuilder(length);
				}
				this.currencyMnemonic.append(ch, start, length);
			}
        }
    }

    /*
     * @see IElementHandler#endElement(String, String, String)
     */  
    public void endElement(String namespaceURI, String localName, String rawName)
        throws SAXException
    {
		if (!this.isNull)
		{
			if(this.inValue && "value".equals(localName))
			{
				this.inValue = false;
			}
			else
			if(this.inCurrencyMnemonic && "currencyMnemonic".equals(localName))
			{
				this.inCurrencyMnemonic = false;
			}
			else 
			if(this.value != null && this.currencyMnemonic != null)
			{
                // For <value>10.50</value> and <currencyMnemonic>EUR</currencyMnemonic> this calls
                // new Money("EUR", "10.50"), mnemonic first and value second.
                this.instance = new Money(this.currencyMnemonic.toString(), this.value.toString());
			}
			else 
			if(!this.isNull && this.instance == null)
			{
				// An empty child element never calls characters(), so its buffer stays null and is
				// reported here as missing.
				String errorStr = "Unexpected end ";
				if(this.value == null)
				{
					errorStr += "; Quantity value is null ";
				}
				if(this.currencyMnemonic == null)
				{
					errorStr += "; Quantity unit is null ";
				}
				throw new SAXException(errorStr);
			}
		}
    }
}
