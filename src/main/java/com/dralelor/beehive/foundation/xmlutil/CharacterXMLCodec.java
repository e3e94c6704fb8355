/*
 * Converts Character values to and from DOM XML in three forms: a child element, an attribute and
 * bare text. Encoding passes the value through XMLUtils.encodeXMLString. Decoding gathers the text
 * before the first child element, trims it and keeps its first character. When the text is only
 * white space, it falls back to the first untrimmed character. A dbo.null="1" attribute stands for
 * null only in the element form.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CharacterXMLCodec serializes to and deserializes xml document element from java.lang.Character
 * 
 */

public class CharacterXMLCodec implements XMLCodec
{

	public void encodeAsElement( Object obj,
			XMLWriter out,
			boolean encodeNulls)
			throws EncodeException
	{
		encodeAsElement("Character", obj, out, encodeNulls);
	}


	public void encodeAsElement( String tagname,
			Object obj,
			XMLWriter out,
			boolean encodeNulls)
					throws EncodeException
	{
		// There is no type check, so any non-null object is written through its toString; a String
		// "ab" would be written whole.
		if (obj == null && encodeNulls)
		{
			out.println("<" + tagname + " dbo.null=\"1\"/>");
		}
		else if (obj != null)
		{
			out.print("<" + tagname + ">");
			out.print( XMLUtils.encodeXMLString(obj.toString()) );
			out.println("</" + tagname + ">");
		}
	}

	public void encodeAsAttribute(String tagname, Character obj, XMLWriter out)
	{
		if (obj != null)
		{
			out.print(" " + tagname + "=\"" + XMLUtils.encodeXMLString(obj.toString()) + "\" ");
		}
	}

	public void encodeAsText(Character obj, XMLWriter out)
	{
		if (obj != null)
		{
			out.println(XMLUtils.encodeXMLString(obj.toString()));
		}
	}


	public Object decodeAsElement( Element root, XMLReader reader) throws DecodeException
	{
		return this.decodeAsElement(root);
	}


	public Character decodeAsElement(Element root) throws DecodeException
	{
		Character ret = null;
		String result = null;
		Node node = null;
		String rootAttribute;

		StringBuilder value = null;

		if ( root != null )
		{
			rootAttribute = root.getAttribute("dbo.null");
			if (rootAttribute.equals("1"))
			{
				return null;
			}
			if( root.hasChildNodes() )
			{
				value = new StringBuilder( );
				node = root.getFirstChild( );
				// Text and other non-element nodes are joined until the first child element, which
				// stops the scan.
				while (node != null)
				/* Note: comment text is not decoded correctly */
				{
					if( node.getNodeType() != Node.ELEMENT_NODE )
					{
						value.append( node.getNodeValue() );
						node = node.getNextSibling();
					}
					else
					{
						break;
					}
				}
				if ( value.toString() != null )
				{
					try
					{
						result = value.toString().trim();
						// The test runs on the untrimmed text, so only truly empty content fails
						// here; for "  x " the trimmed text gives 'x'.
						if (value.length() == 0)
						{
							throw new DecodeException("CharacterXMLCodec");
						}
						// a blank character such as the space is all white space and stays as written
						char temp = result.length() > 0 ? result.charAt(0) : value.charAt(0);
						ret = new Character(temp);
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException( "CharacterXMLCodec");
					}
				}
				else
				{
					throw new DecodeException ("CharacterXMLCodec");
				}
			}
			else
			{
				throw new DecodeException ("CharacterXMLCodec");
			}
		}
		else
		{
			throw new DecodeException ("CharacterXMLCodec");
		}

		return ret;
	}

	public Character decodeAsAttribute( Element root, String attributename ) throws DecodeException
	{
		String value = null;
		Attr attribute = null;

		if ( root != null )
		{
			attribute = root.getAttributeNode(attributename);
			if (attribute != null)
			{
				value = attribute.getValue();
				if ( value != null )
				{
					try
					{
						// An empty attribute value has no character to return; a value of white
						// space alone yields its first character, as in the element form.
						if (value.length() == 0)
						{
							throw new DecodeException("CharXMLCodec");
						}
						String trimmed = value.trim();
						return new Character(trimmed.length() > 0 ? trimmed.charAt(0) : value.charAt(0));
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException("CharXMLCodec");
					}
				}
				else
				{
					throw new DecodeException ("CharacterXMLCodec");
				}
			}
		}
		else
		{
			throw new DecodeException ("CharacterXMLCodec");
		}

		/* null could be returned if the attribute is not found. */
		return null;
	}

	/**
	 * Unlike decodeAsElement, this ignores dbo.null and returns null instead of failing when the
	 * element has no children.
	 */
	public Character decodeAsText( Element root ) throws DecodeException
	{
		String text = null;
		Character ret = null;
		StringBuilder value = null;
		Node node = null;

		if ( root != null )
		{
			if(root.hasChildNodes())
			{
				value = new StringBuilder( );
				node = root.getFirstChild( );
				while (node != null)
				/* Note: comment text is not decoded correctly */
				{
					if( node.getNodeType() != Node.ELEMENT_NODE )
					{
						value.append( node.getNodeValue() );
						node = node.getNextSibling();
					}
					else
					{
						break;
					}
				}
				if ( value.toString() != null )
				{
					try
					{
						text = value.toString().trim();
						if (value.length() == 0)
						{
							throw new DecodeException ("CharacterXMLCodec");
						}
						ret = new Character(text.length() > 0 ? text.charAt(0) : value.charAt(0)); 
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException ("CharacterXMLCodec");
					}
				}
			}
		}
		else
		{
			throw new DecodeException ("CharacterXMLCodec");
		}

		return ret;
	}

}
