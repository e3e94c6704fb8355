package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.util.Base64;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Utility class which contains convenient methods to read XML values. Given a root element, these function will check
* if value contained by such root element can be decoded using available codecs, if so proceeds to decode and return
* the value.
*
*/
public class XMLReader {
    // Internal data
    private static HashMap<Object, Object> primitiveTypes = new HashMap<Object, Object>();
    /**
     * These maps are static, so each codec instance in them is shared by every XMLReader. This one
     * is keyed by element tag name and used only when no dbo.type is given.
     */
    private static HashMap<Object, Object> simpleTypeMapping = new HashMap<Object, Object>();
    /**
     * Keyed by the full class name given in dbo.type.
     */
    private static HashMap<Object, Object> builtInComplexTypeMapping = new HashMap<Object, Object>();

    static {
        // Initialize a static map that will associate the java type with an instance of the class that
        // can decode the data for this type
        primitiveTypes.put("byte", byte.class);
        primitiveTypes.put("short", short.class);
        primitiveTypes.put("int", int.class);
        primitiveTypes.put("long", long.class);
        primitiveTypes.put("float", float.class);
        primitiveTypes.put("double", double.class);
        primitiveTypes.put("boolean", boolean.class);
        primitiveTypes.put("char", char.class);

        simpleTypeMapping.put("String", new StringXMLCodec());
        simpleTypeMapping.put("Byte", new ByteXMLCodec());
        simpleTypeMapping.put("Boolean", new BooleanXMLCodec());
        simpleTypeMapping.put("Character", new CharacterXMLCodec());
        simpleTypeMapping.put("Double", new DoubleXMLCodec());
        simpleTypeMapping.put("Float", new FloatXMLCodec());
        simpleTypeMapping.put("Integer", new IntegerXMLCodec());
        simpleTypeMapping.put("Long", new LongXMLCodec());
        simpleTypeMapping.put("Short", new ShortXMLCodec());
        simpleTypeMapping.put("Date", new DateXMLCodec());
        simpleTypeMapping.put("BigDecimal", new BigDecimalXMLCodec());

        builtInComplexTypeMapping.put("java.util.Vector", new VectorXMLCodec());
        builtInComplexTypeMapping.put("java.util.Hashtable", new HashtableXMLCodec());
        builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Money", new MoneyXMLCodec());
        builtInComplexTypeMapping.put("com.dralelor.beehive.foundation.quantity.Quantity", new QuantityXMLCodec());
    }

	/**
	* Constructs and returns an object value form XML root element.
	*
	* @param elt
	*            root element
	*/
	public Object readObjectAsElement(Element elt) throws DecodeException {
		// Checks run in a fixed order: dbo.null, then dbo.arrayType, then dbo.type, then the tag
		// name. A null marker wins over every other attribute. An attribute present with an empty
		// value counts as absent, because getAttribute also gives "" when it is missing.
		XMLCodec codec = null;
		
		// null object
		String tmp = elt.getAttribute("dbo.null");
		if (tmp.equals("1"))
		{
			return null;
		}
		// array object
        tmp = elt.getAttribute("dbo.arrayType");
        
		if (tmp.length() > 0) {
			return readArray(elt, tmp);
		}
		// handle DB objects here, dbo.type attribute
        tmp = elt.getAttribute("dbo.type");
		
        if (tmp.length() > 0) {
            // Built-in complex codecs are looked up before any class is loaded by name.
            codec = (XMLCodec) builtInComplexTypeMapping.get(tmp);
            if (codec != null) {
                return codec.decodeAsElement(elt, this);
            }
            
			// other dbo objects: load the codec class by name
			try {
			    // The codec class name is the dbo.type value plus "XMLCodec", e.g. "pkg.Foo" gives
			    // "pkg.FooXMLCodec". It must implement XMLCodec and have a public no-argument
			    // constructor; a missing class, a wrong type or a failed construction all surface
			    // as DecodeException. A new instance is made on every call.
			    codec = (XMLCodec) Class.forName(tmp + "XMLCodec", false, XMLReader.class.getClassLoader())
			            .asSubclass(XMLCodec.class).newInstance();
			} catch (Exception e) {
			    throw new DecodeException(e.toString());
			}
			
			return codec.decodeAsElement(elt, this);
		}
		
		// handle simple values
		tmp = elt.getTagName();
		// The tag must match a key exactly, e.g. <Integer> but not <integer> or <int>.
		codec = (XMLCodec) simpleTypeMapping.get(tmp);
		if (codec != null)
			return codec.decodeAsElement(elt, this);
		throw new DecodeException("No XMLCodec found.");
	}
	
	/**
     * Constructs and returns a Money value form XML root element.
     * 
     * @param elt
     *            root element
     */
    public Money readMoneyAsElement(Element elt) throws DecodeException {
        // The result is cast to Money, so the codec must return a Money or null.
        return (Money) new MoneyXMLCodec().decodeAsElement(elt, this);
    }

	/**
	* Constructs and returns a String value from the XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public String readStringAsElement(Element elt) throws DecodeException {
		return new StringXMLCodec().decodeAsElement(elt);
  	}

	/**
	* Constructs and returns a String value from a specific XML attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public String readStringAsAttribute(Element elt, String attributename) throws DecodeException {
		return new StringXMLCodec().decodeAsAttribute(elt, attributename);
	}

	/**
	* Constructs and returns a String value from the XML root element.
	*
	* @param elt
	*            root element
	*            
	*/
	public String readStringAsText(Element elt) throws DecodeException {
		return new StringXMLCodec().decodeAsText(elt);
	}

	/**
     * Constructs and returns a Short value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Short readShortAsElement(Element elt) throws DecodeException {
		return new ShortXMLCodec().decodeAsElement(elt);
	}

	/**
	* Constructs and returns a primitive Short value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public short readPrimitiveShortAsElement(Element elt) throws DecodeException {
		// A null from the codec cannot be returned as a primitive, so it becomes a DecodeException
		// with no message. Every readPrimitive method here follows this rule.
		Short number;
		if ((number = new ShortXMLCodec().decodeAsElement(elt)) != null) {
			return number.shortValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Short value from a specific XML
    * attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public short readPrimitiveShortAsAttribute(Element elt, String attributename) throws DecodeException {
		Short number;
		if ((number = new ShortXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.shortValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Short value from the XML root element.
	*
	* @param elt
	*            root element
	*            
	*/
	public short readPrimitiveShortAsText(Element elt) throws DecodeException {
		Short number;
		if ((number = new ShortXMLCodec().decodeAsText(elt)) != null) {
			return number.shortValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Long value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public long readPrimitiveLongAsElement(Element elt) throws DecodeException {
		Long number;
		if ((number = new LongXMLCodec().decodeAsElement(elt)) != null) {
			return number.longValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Long value from a specific XML
	* attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public long readPrimitiveLongAsAttribute(Element elt, String attributename) throws DecodeException {
		Long number;
		if ((number = new LongXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.longValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Long value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public long readPrimitiveLongAsText(Element elt) throws DecodeException {
		Long number;
		if ((number = new LongXMLCodec().decodeAsText(elt)) != null) {
			return number.longValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Integer value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public int readPrimitiveIntAsElement(Element elt) throws DecodeException {
		Integer number;
		if ((number = new IntegerXMLCodec().decodeAsElement(elt)) != null) {
			return number.intValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Integer value from a specific XML
	* attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public int readPrimitiveIntAsAttribute(Element elt, String attributename) throws DecodeException {
		Integer number;
		if ((number = new IntegerXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.intValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Integer value from XML root element.
	*
	* @param elt
	*            root element
	*            
	*/
	public int readPrimitiveIntAsText(Element elt) throws DecodeException {
		Integer number;
		if ((number = new IntegerXMLCodec().decodeAsText(elt)) != null) {
			return number.intValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Float value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public float readPrimitiveFloatAsElement(Element elt) throws DecodeException {
		Float number;
		if ((number = new FloatXMLCodec().decodeAsElement(elt)) != null) {
			return number.floatValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Float value from a specific XML
	* attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public float readPrimitiveFloatAsAttribute(Element elt, String attributename) throws DecodeException {
		Float number;
		if ((number = new FloatXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.floatValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Float value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public float readPrimitiveFloatAsText(Element elt) throws DecodeException {
		Float number;
		if ((number = new FloatXMLCodec().decodeAsText(elt)) != null) {
			return number.floatValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public double readPrimitiveDoubleAsElement(Element elt) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsElement(elt)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from XML root element.
	*
	* @param elt
	*            root element
	* @param format
	*            format to parse the double value
	*            
	*/
	public double readPrimitiveDoubleAsElement(Element elt, String format) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsElement(elt, format)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from a specific XML
	* attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public double readPrimitiveDoubleAsAttribute(Element elt, String attributename) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from a specific XML
	* attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	* @param format
	*            format to parse the double value
	*            
	*/
	public double readPrimitiveDoubleAsAttribute(Element elt, String attributename, String format) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsAttribute(elt, attributename, format)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public double readPrimitiveDoubleAsText(Element elt) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsText(elt)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive Double value from XML root element.
	*
	* @param elt
	*            root element
	* @param format
	*            format to parse the double value
	*            
	*/
	public double readPrimitiveDoubleAsText(Element elt, String format) throws DecodeException {
		Double number;
		if ((number = new DoubleXMLCodec().decodeAsText(elt, format)) != null) {
			return number.doubleValue();
		}
		throw new DecodeException();
	}

	/**
   * Constructs and returns a primitive character value from XML root element.
   *
   * @param elt
   *            root element
	* 
	*/
	public char readPrimitiveCharAsElement(Element elt) throws DecodeException {
		Character character;
		if ((character = new CharacterXMLCodec().decodeAsElement(elt)) != null) {
			return character.charValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive character value from a specific XML
    * attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public char readPrimitiveCharAsAttribute(Element elt, String attributename) throws DecodeException {
		Character character;
		if ((character = new CharacterXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return character.charValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive character value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public char readPrimitiveCharAsText(Element elt) throws DecodeException {
		Character character;
		if ((character = new CharacterXMLCodec().decodeAsText(elt)) != null) {
			return character.charValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive BYTE value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public byte readPrimitiveByteAsElement(Element elt) throws DecodeException {
		Byte number;
		if ((number = new ByteXMLCodec().decodeAsElement(elt)) != null) {
			return number.byteValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive BYTE value from a specific XML
    * attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public byte readPrimitiveByteAsAttribute(Element elt, String attributename) throws DecodeException {
		Byte number;
		if ((number = new ByteXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return number.byteValue();
		}
		throw new DecodeException();
	}

	/**
	 * Constructs and returns a primitive BYTE value from XML root element.
	 * 
	 * @param elt
	 *            root element
	 * 
	 */
	public byte readPrimitiveByteAsText(Element elt)
			throws DecodeException {
		Byte number;
		if ((number = new ByteXMLCodec().decodeAsText(elt)) != null) {
			return number.byteValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive BOOLEAN value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public boolean readPrimitiveBooleanAsElement(Element elt) throws DecodeException {
		Boolean flag;
		if ((flag = new BooleanXMLCodec().decodeAsElement(elt)) != null) {
			return flag.booleanValue();
		}
		throw new DecodeException();
  	}

	/**
	* Constructs and returns a primitive BOOLEAN value from a specific XML
    * attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	*            
	*/
	public boolean readPrimitiveBooleanAsAttribute(Element elt, String attributename) throws DecodeException {
		Boolean flag;
		if ((flag = new BooleanXMLCodec().decodeAsAttribute(elt, attributename)) != null) {
			return flag.booleanValue();
		}
		throw new DecodeException();
	}

	/**
	* Constructs and returns a primitive BOOLEAN value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public boolean readPrimitiveBooleanAsText(Element elt) throws DecodeException {
		Boolean flag;
		if ((flag = new BooleanXMLCodec().decodeAsText(elt)) != null) {
			return flag.booleanValue();
		}
		throw new DecodeException();
	}

	/**
     * Constructs and returns a Long value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Long readLongAsElement(Element elt) throws DecodeException {
		return new LongXMLCodec().decodeAsElement(elt);
	}

	/**
     * Constructs and returns a Integer value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Integer readIntegerAsElement(Element elt) throws DecodeException {
		return new IntegerXMLCodec().decodeAsElement(elt);
  	}

	/**
    * Constructs and returns a Float value from XML root element.
    * 
    * @param elt
    *            root element
    * 
    */
	public Float readFloatAsElement(Element elt) throws DecodeException {
		return new FloatXMLCodec().decodeAsElement(elt);
	}

	/**
     * Constructs and returns a Double value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Double readDoubleAsElement(Element elt) throws DecodeException {
		return new DoubleXMLCodec().decodeAsElement(elt);
	}

	/**
	* Constructs and returns a Double value from XML root element.
	*
	* @param elt
	*            root element
	* @param format
	*            format to parse the double value
	*            
	*/
	public Double readDoubleAsElement(Element elt, String format) throws DecodeException {
		return new DoubleXMLCodec().decodeAsElement(elt, format);
	}

	/**
     * Constructs and returns a Date value from XML root element.
     * 
     * @param elt
     *            root element
     * @param format
     *            format to parse the date value
     * 
     */
	public Date readDateAsElement(Element elt, String format) throws DecodeException {
		return new DateXMLCodec().decodeAsElement(elt, format);
	}

	/**
	* Constructs and returns a Date value from XML root element.
	*
	* @param elt
	*            root element
	* 

	*/
	public Date readDateAsElement(Element elt) throws DecodeException {
		return new DateXMLCodec().decodeAsElement(elt);
	} 

	/**
	* Constructs and returns a Date value from a specific XML attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
    * @param format
    *            format to parse the date value
    * 

	*/
	public Date readDateAsAttribute(Element elt, String attributename, String format) throws DecodeException {
		return new DateXMLCodec().decodeAsAttribute(elt, attributename, format);
	} 

	/**
	* Constructs and returns a Date value from a specific XML attribute.
	*
	* @param elt
	*            root element
	* @param attributename
	*            name of the attribute which contains the value to decode.
	* 

	*/
	public Date readDateAsAttribute(Element elt, String attributename) throws DecodeException {
		return new DateXMLCodec().decodeAsAttribute(elt, attributename);
	} 

	/**
	* Constructs and returns a Date value from XML root element.
	*
	* @param elt
	*            root element
    * @param format
    *            format to parse the date value
    * 
	*/
	public Date readDateAsText(Element elt, String format) throws DecodeException {
		return new DateXMLCodec().decodeAsText(elt, format);
	}

	/**
	* Constructs and returns a Date value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public Date readDateAsText(Element elt) throws DecodeException {
		return new DateXMLCodec().decodeAsText(elt);
	}
 
	/**
     * Constructs and returns a Character value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Character readCharacterAsElement(Element elt)
			throws DecodeException {
		return new CharacterXMLCodec().decodeAsElement(elt);
	} 

	/**
     * Constructs and returns a Byte value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Byte readByteAsElement(Element elt) throws DecodeException {
		return new ByteXMLCodec().decodeAsElement(elt);
	} 

	/**
     * Constructs and returns a Boolean value from XML root element.
     * 
     * @param elt
     *            root element
     * 
     */
	public Boolean readBooleanAsElement(Element elt)
			throws DecodeException {
		return new BooleanXMLCodec().decodeAsElement(elt);
	} 

	/**
	* Constructs and returns a BigDecimal value from XML root element.
	*
	* @param elt
	*            root element
	* 
	*/
	public BigDecimal readBigDecimalAsElement(Element elt) throws DecodeException {
		return new BigDecimalXMLCodec().decodeAsElement(elt);
	}

	/**
   * Constructs and returns a array from XML root element.
	*
   * @param elt
   *            root element            
   * @param type
   *            array type
	* 
	*/
	public Object readArray(Element elt, String type) throws DecodeException {
		try {
			// The type has the form element type followed by a bracketed count, e.g. "int[3]"
			// splits into "int" and "3" and allocates an int[3]. A missing or non-numeric count
			// ends in DecodeException.
			StringTokenizer tok = new StringTokenizer(type, "[]");
			String eltType = tok.nextToken();
			int eltCount = Integer.parseInt(tok.nextToken());
			Object obj = Array.newInstance(getType(eltType), eltCount);
			// Merges adjacent text nodes, so base64 text split across several text nodes becomes
			// the single child checked below.
			elt.normalize();
			NodeList list = elt.getChildNodes();
			Node n = null;
			int childCount = list.getLength();
			if (eltType.equals("byte")) {
				// Byte arrays take exactly one child with a text value; the declared count is not
				// used and the result is what Base64.decode returns. An empty element has no child
				// and throws.
				if (childCount == 1) {
					String base64Str = list.item(0).getNodeValue();
					if (base64Str != null)
						return Base64.decode(base64Str);
				}
				throw new Exception(elt.toString());
			}
			// j counts only element children, so whitespace text between items does not shift
			// indexes. More items than the count overflow the array and throw; fewer leave the
			// trailing slots at their default (0, false or null).
			int j = 0;
			for (int i = 0; i < childCount; i++) {
				n = list.item(i);
				if (n instanceof Element) {
					// Each item is read with the reader for the element type. A primitive item
					// marked null throws, and an object item must be assignable to the component
					// type or Array.set throws.
					Element e = (Element) n;
					if (eltType.equals("short"))
						Array.setShort(obj, j,
								readPrimitiveShortAsElement(e));
					else if (eltType.equals("int"))
						Array.setInt(obj, j, readPrimitiveIntAsElement(e));
					else if (eltType.equals("long"))
						Array.setLong(obj, j, readPrimitiveLongAsElement(e));
					else if (eltType.equals("float"))
						Array.setFloat(obj, j,
								readPrimitiveFloatAsElement(e));
					else if (eltType.equals("double"))
						Array.setDouble(obj, j,
								readPrimitiveDoubleAsElement(e));
					else if (eltType.equals("byte"))
						Array.setByte(obj, j, readPrimitiveByteAsElement(e));
					else if (eltType.equals("char"))
						Array.setChar(obj, j, readPrimitiveCharAsElement(e));
					else if (eltType.equals("boolean"))
						Array.setBoolean(obj, j,
								readPrimitiveBooleanAsElement(e));
					else
						Array.set(obj, j, readObjectAsElement(e));

					j++;
				}
			}
			return obj;
		} catch (Exception e) {
			// Every failure, including a DecodeException from an item, is printed and rewrapped,
			// so only the cause's toString text survives.
			e.printStackTrace();
			throw new DecodeException(e.toString());
		}
	}

	/**
   * Gets the <code>Class</code> with name <code>name</code>.
   * 
   * @param name
   *            name of <code>Class</code>
   * 
   * @exception ClassNotFoundException
   */
	private Class getType(String name) throws ClassNotFoundException {
		Class type = null;

		// Primitive names are resolved first because Class.forName cannot load a name such as
		// "int". Any other name must be a fully qualified class name, e.g. "java.lang.String", and
		// is loaded without running its static initializers.
		type = (Class) primitiveTypes.get(name);
		
		if (null == type)
			type = Class.forName(name, false, XMLReader.class.getClassLoader());

		return type;
	}
}
