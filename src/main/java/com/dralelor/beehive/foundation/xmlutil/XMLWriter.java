package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.ExchangeRate;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The XMLWriter class provides utility methods to write XML representations
 * of objects to an underlying character output writer.
 */


public class XMLWriter extends PrintWriter {

	/**
	 * Keyed by exact class, holding one shared codec per type; printAsElement(String, Object,
	 * boolean) is the only reader. Raw Hashtable, so values are cast on lookup.
	 */
	private static Hashtable builtInTypeMapping;

	/**
	 * Both stay null if the lookup below fails, which turns off the Collection and Map fallbacks
	 * in printAsElement.
	 */
	private static Class collectionType = null;
	private static Class mapType = null;

	static {
		builtInTypeMapping = new Hashtable();
		// Keys must be concrete classes: the lookup walks superclasses but never interfaces, so an
		// interface key would never match.
		builtInTypeMapping.put(String.class, new StringXMLCodec());
		builtInTypeMapping.put(Byte.class, new ByteXMLCodec());
		builtInTypeMapping.put(Boolean.class, new BooleanXMLCodec());
		builtInTypeMapping.put(Character.class, new CharacterXMLCodec());
		builtInTypeMapping.put(Double.class, new DoubleXMLCodec());
		builtInTypeMapping.put(Float.class, new FloatXMLCodec());
		builtInTypeMapping.put(Integer.class, new IntegerXMLCodec());
		builtInTypeMapping.put(Long.class, new LongXMLCodec());
		builtInTypeMapping.put(Short.class, new ShortXMLCodec());
		builtInTypeMapping.put(Date.class, new DateXMLCodec());
		builtInTypeMapping.put(BigDecimal.class, new BigDecimalXMLCodec());
		builtInTypeMapping.put(Hashtable.class, new HashtableXMLCodec());
		builtInTypeMapping.put(Vector.class, new VectorXMLCodec());
		builtInTypeMapping.put(ExchangeRate.class, new ExchangeRateXMLCodec());
		builtInTypeMapping.put(Money.class, new MoneyXMLCodec());
		builtInTypeMapping.put(Quantity.class, new QuantityXMLCodec());
		// A ClassNotFoundException is swallowed and leaves the fields null rather than failing
		// class loading.
		try {
			collectionType = Class.forName("java.util.Collection");
			mapType = Class.forName("java.util.Map");
		} catch (java.lang.ClassNotFoundException ex) {
			// ignore
		}

	}

	/**
	 * Uses the PrintWriter constructor without automatic flushing; write errors are not thrown but
	 * show up through checkError().
	 */
	public XMLWriter(Writer out) {
		super(out);
	}

	/**
	 * Writes any string to the output stream as XML element with content as character data.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML string encounters any error.
	 */
	public void printAsElement(String n, String object, boolean xmlHeader) throws EncodeException {
		(new StringXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes any string to the output stream as XML element with content as character data.
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML string encounters any error.
	 */
	public void printAsElement(String object, boolean xmlHeader) throws EncodeException {
		(new StringXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes any string to the buffer as XML element attribute.
	 *
	 * @param n Name for the generated XML attribute. It is assumed that n is a valid XML tag
	 * without any check for tag contents.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as tag attributes with empty values.
	 */
	public void printAsAttribute(String n, String object) {
		// assume the attribute n is a valid XML string not needing additional checks
		(new StringXMLCodec()).encodeAsAttribute(n, object, this);
	}

	/**
	 * Writes any string to the buffer as XML element text inside the last open element tag context.
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will not be added to the XML generated output.
	 */
	public void printAsText(String object) {
		(new StringXMLCodec()).encodeAsText(object, this);
	}


	/**
	 * Writes BigDecimal value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML BigDecimal encounters any error.
	 */
	public void printAsElement(String n, BigDecimal object, boolean xmlHeader) throws EncodeException {
		(new BigDecimalXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes BigDecimal value as XML string representation to the output with the default element name.
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML BigDecimal encounters any error.
	 */
	public void printAsElement(BigDecimal object, boolean xmlHeader) throws EncodeException {
		(new BigDecimalXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Boolean value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Boolean encounters any error.
	 */
	public void printAsElement(String n, Boolean object, boolean xmlHeader) throws EncodeException {
		(new BooleanXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Boolean value as XML string representation to the output with the element name "Boolean".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Boolean encounters any error.
	 */
	public void printAsElement(Boolean object, boolean xmlHeader) throws EncodeException {
		(new BooleanXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Byte value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Byte encounters any error.
	 */
	public void printAsElement(String n, Byte object, boolean xmlHeader) throws EncodeException {
		(new ByteXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Byte value as XML string representation to the output with the element name "Byte".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Byte encounters any error.
	 */
	public void printAsElement(Byte object, boolean xmlHeader) throws EncodeException {
		(new ByteXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Character value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Character encounters any error.
	 */
	public void printAsElement(String n, Character object, boolean xmlHeader) throws EncodeException {
		(new CharacterXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Character value as XML string representation to the output with the element name "Character".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Character encounters any error.
	 */
	public void printAsElement(Character object, boolean xmlHeader) throws EncodeException {
		(new CharacterXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Date value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Date encounters any error.
	 */
	public void printAsElement(String n, Date object, boolean xmlHeader) throws EncodeException {
		(new DateXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Date value as XML string representation to the output with the element name "Date".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Date encounters any error.
	 */
	public void printAsElement(Date object, boolean xmlHeader) throws EncodeException {
		(new DateXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Delegates to DateXMLCodec; unlike printAsElement there is no xmlHeader flag and no
	 * EncodeException is declared.
	 */
	public void printAsAttribute(String n, Date object) {
		(new DateXMLCodec()).encodeAsAttribute(n, object, this);
	}

	/**
	 * Writes through DateXMLCodec as text, with no element tags of its own.
	 */
	public void printAsText(Date object) {
		(new DateXMLCodec()).encodeAsText(object, this);
	}


	/**
	 * Writes Float value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Float encounters any error.
	 */
	public void printAsElement(String n, Float object, boolean xmlHeader) throws EncodeException {
		(new FloatXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Float value as XML string representation to the output with the element name "Float".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Float encounters any error.
	 */
	public void printAsElement(Float object, boolean xmlHeader) throws EncodeException {
		(new FloatXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Integer value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Integer encounters any error.
	 */
	public void printAsElement(String n, Integer object, boolean xmlHeader) throws EncodeException {
		(new IntegerXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Integer value as XML string representation to the output with the element name "Integer".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Integer encounters any error.
	 */
	public void printAsElement(Integer object, boolean xmlHeader) throws EncodeException {
		(new IntegerXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Long value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Long encounters any error.
	 */
	public void printAsElement(String n, Long object, boolean xmlHeader) throws EncodeException {
		(new LongXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Long value as XML string representation to the output with the element name "Long".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Long encounters any error.
	 */
	public void printAsElement(Long object, boolean xmlHeader) throws EncodeException {
		(new LongXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes boolean value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML boolean encounters any error.
	 */
	public void printAsElement(String n, boolean object, boolean xmlHeader) throws EncodeException {
		(new BooleanXMLCodec()).encodeAsElement(n, new Boolean(object), this, xmlHeader);
	}

	/**
	 * Writes boolean value as XML string representation to the output with the element name "boolean".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML boolean encounters any error.
	 */
	public void printAsElement(boolean object, boolean xmlHeader) throws EncodeException {
		(new BooleanXMLCodec()).encodeAsElement(new Boolean(object), this, xmlHeader);
	}
	/**
	 * The primitive overloads box their value, so the codec never sees null for them.
	 */
	public void printAsAttribute(String n, boolean object) {
		(new BooleanXMLCodec()).encodeAsAttribute(n, new Boolean(object), this);
	}

	public void printAsText(boolean object) {
		(new BooleanXMLCodec()).encodeAsText(new Boolean(object), this);
	}

	/**
	 * Writes byte value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML byte encounters any error.
	 */
	public void printAsElement(String n, byte object, boolean xmlHeader) throws EncodeException {
		(new ByteXMLCodec()).encodeAsElement(n, new Byte(object), this, xmlHeader);
	}

	/**
	 * Writes byte value as XML string representation to the output with the element name "Byte".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML byte encounters any error.
	 */
	public void printAsElement(byte object, boolean xmlHeader) throws EncodeException {
		(new ByteXMLCodec()).encodeAsElement(new Byte(object), this, xmlHeader);
	}
	/**
	 * There is no Byte-object attribute or text overload; only the primitive form exists here.
	 */
	public void printAsAttribute(String n, byte object) {
		(new ByteXMLCodec()).encodeAsAttribute(n, new Byte(object), this);
	}

	public void printAsText(byte object) {
		(new ByteXMLCodec()).encodeAsText(new Byte(object), this);
	}


	/**
	 * Writes char value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML char encounters any error.
	 */
	public void printAsElement(String n, char object, boolean xmlHeader) throws EncodeException {
		(new CharacterXMLCodec()).encodeAsElement(n, new Character(object), this, xmlHeader);
	}

	/**
	 * Writes char value as XML string representation to the output with the element name "Character".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML char encounters any error.
	 */
	public void printAsElement(char object, boolean xmlHeader) throws EncodeException {
		(new CharacterXMLCodec()).encodeAsElement(new Character(object), this, xmlHeader);
	}

	public void printAsAttribute(String n, char object) {
		(new CharacterXMLCodec()).encodeAsAttribute(n, new Character(object), this);
	}

	public void printAsText(char object) {
		(new CharacterXMLCodec()).encodeAsText(new Character(object), this);
	}
	/**
	 * Writes float value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML float encounters any error.
	 */
	public void printAsElement(String n, float object, boolean xmlHeader) throws EncodeException {
		(new FloatXMLCodec()).encodeAsElement(n, new Float(object), this, xmlHeader);
	}

	/**
	 * Writes float value as XML string representation to the output with the element name "Float".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML float encounters any error.
	 */
	public void printAsElement(float object, boolean xmlHeader) throws EncodeException {
		(new FloatXMLCodec()).encodeAsElement(new Float(object), this, xmlHeader);
	}
	public void printAsAttribute(String n, float object) {
		(new FloatXMLCodec()).encodeAsAttribute(n, new Float(object), this);
	}

	public void printAsText(float object) {
		(new FloatXMLCodec()).encodeAsText(new Float(object), this);
	}

	/**
	 * Writes int value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML int encounters any error.
	 */
	public void printAsElement(String n, int object, boolean xmlHeader) throws EncodeException {
		(new IntegerXMLCodec()).encodeAsElement(n, new Integer(object), this, xmlHeader);
	}

	/**
	 * Writes int value as XML string representation to the output with the element name "Integer".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML int encounters any error.
	 */
	public void printAsElement(int object, boolean xmlHeader) throws EncodeException {
		(new IntegerXMLCodec()).encodeAsElement(new Integer(object), this, xmlHeader);
	}
	public void printAsAttribute(String n, int object) {
		(new IntegerXMLCodec()).encodeAsAttribute(n, new Integer(object), this);
	}

	public void printAsText(int object) {
		(new IntegerXMLCodec()).encodeAsText(new Integer(object), this);
	}
	/**
	 * Writes long value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML long encounters any error.
	 */
	public void printAsElement(String n, long object, boolean xmlHeader) throws EncodeException {
		(new LongXMLCodec()).encodeAsElement(n, new Long(object), this, xmlHeader);
	}

	/**
	 * Writes long value as XML string representation to the output with the element name "Long".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML long encounters any error.
	 */
	public void printAsElement(long object, boolean xmlHeader) throws EncodeException {
		(new LongXMLCodec()).encodeAsElement(new Long(object), this, xmlHeader);
	}
	public void printAsAttribute(String n, long object) {
		(new LongXMLCodec()).encodeAsAttribute(n, new Long(object), this);
	}

	public void printAsText(long object) {
		(new LongXMLCodec()).encodeAsText(new Long(object), this);
	}
	/**
	 * Writes short value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML short encounters any error.
	 */
	public void printAsElement(String n, short object, boolean xmlHeader) throws EncodeException {
		(new ShortXMLCodec()).encodeAsElement(n, new Short(object), this, xmlHeader);
	}

	/**
	 * Writes short value as XML string representation to the output with the element name "Short".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML short encounters any error.
	 */
	public void printAsElement(short object, boolean xmlHeader) throws EncodeException {
		(new ShortXMLCodec()).encodeAsElement(new Short(object), this, xmlHeader);
	}
	public void printAsAttribute(String n, short object) {
		(new ShortXMLCodec()).encodeAsAttribute(n, new Short(object), this);
	}

	public void printAsText(short object) {
		(new ShortXMLCodec()).encodeAsText(new Short(object), this);
	}

	/**
	 * Writes Short value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Short encounters any error.
	 */
	public void printAsElement(String n, Short object, boolean xmlHeader) throws EncodeException {
		(new ShortXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Short value as XML string representation to the output with the element name "Short".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Short encounters any error.
	 */
	public void printAsElement(Short object, boolean xmlHeader) throws EncodeException {
		(new ShortXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}

	/**
	 * Writes Double value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> string values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Double encounters any error.
	 */
	public void printAsElement(String n, Double object, boolean xmlHeader) throws EncodeException {
		(new DoubleXMLCodec()).encodeAsElement(n, object, this, xmlHeader);
	}

	/**
	 * Writes Double value as XML string representation to the output with the element name "Double".
	 *
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in string to an XML Double encounters any error.
	 */
	public void printAsElement(Double object, boolean xmlHeader) throws EncodeException {
		(new DoubleXMLCodec()).encodeAsElement(object, this, xmlHeader);
	}
	/**
	 * Writes double value as XML string representation to the output with the element name n.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML Double encounters any error.
	 */
	public void printAsElement(String n, double object, boolean xmlHeader) throws EncodeException {
		(new DoubleXMLCodec()).encodeAsElement(n, new Double(object), this, xmlHeader);
	}

	/**
	 * Writes double value as XML string representation to the output with the element name "Double".
	 *
	 * @param object value to encode.
	 * @exception EncodeException If serializing the passed in string to an XML Double encounters any error.
	 */
	public void printAsElement(double object, boolean xmlHeader) throws EncodeException {
		(new DoubleXMLCodec()).encodeAsElement(new Double(object), this, xmlHeader);
	}
	public void printAsAttribute(String n, double object) {
		(new DoubleXMLCodec()).encodeAsAttribute(n, new Double(object), this);
	}

	public void printAsText(double object) {
		(new DoubleXMLCodec()).encodeAsText(new Double(object), this);
	}

	/**
	 * A null name lets the codec pick its default element name.
	 */
	public void printAsElement(Object object, boolean xmlHeader) throws EncodeException {
		printAsElement(null, object, xmlHeader);
	}

	/**
	 * Writes the passed in object as XML element, checks for the object type and
	 * tries to determine the correct XMLCodec to serialize the object to XML.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param object XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in object to an XML string encounters any error.
	 */
	public void printAsElement(String n, Object object, boolean xmlHeader) throws EncodeException {
		// The lookup order matters: arrays first, then the exact class, then superclasses, then
		// the Collection and Map copies, then a codec class found by name.
		if (object != null) {
			try {
				Class clazz = object.getClass();

				// Arrays never reach the codec table; with no name they are written as "Array".
				if (clazz.isArray()) {
					if (n != null) {
						printArrayAsElement(n, object, xmlHeader);
					}
					else {
						printArrayAsElement(object, xmlHeader);
					}
					return;
				}

				// A null result here means the exact class is not registered; the loop below then
				// tries its superclasses.
				XMLCodec c = (XMLCodec)builtInTypeMapping.get(clazz);
				// Only superclasses are visited, not interfaces. For example, java.sql.Timestamp
				// extends Date, so it gets DateXMLCodec.
				for (Class s = clazz.getSuperclass(); c == null && s != null; s = s.getSuperclass()) {
					c = (XMLCodec)builtInTypeMapping.get(s);
				}
				// A Vector or Hashtable subclass was already matched above and is written without
				// a copy; other collections and maps are copied into the registered type.
				if (c == null && collectionType != null && collectionType.isAssignableFrom(clazz)) {
					c = (XMLCodec)builtInTypeMapping.get(Vector.class);
					// For example, an ArrayList is copied into a Vector in the same iteration
					// order, so VectorXMLCodec applies.
					object = new Vector((Collection)object);
				}
				else if (c == null && mapType != null && mapType.isAssignableFrom(clazz)) {
					// The Hashtable copy throws NullPointerException for a null key or value,
					// which ends up as an EncodeException. It also does not keep the map's
					// iteration order.
					c = (XMLCodec)builtInTypeMapping.get(Hashtable.class);
					object = new Hashtable((Map)object);
				}
				// For example, class com.x.Foo needs com.x.FooXMLCodec with a public no-argument
				// constructor that implements XMLCodec. Any failure here is caught below.
				if (c == null) {
					// look up a codec class named after the object's class
					c = (XMLCodec)(Class.forName(clazz.getName() + "XMLCodec")).newInstance();
				}
				// if the default element name has not yet been set,
				// then use the element name from the codec
				if (n != null) {
					c.encodeAsElement(n, object, this, xmlHeader);
				}
				else {
					c.encodeAsElement(object, this, xmlHeader);
				}
			}
			catch (Exception ex) {
				// Every failure, including codec errors and lookup errors, is printed and rethrown
				// as EncodeException carrying only ex.toString().
				ex.printStackTrace();
				throw new EncodeException(ex.toString());
			}
		}
		else {
			// A null value produces output only when xmlHeader is true; otherwise nothing at all
			// is written.
			if (xmlHeader) {
				// dbo.null="1" marks a null value, as opposed to an empty one.
				this.write("<" + n +" dbo.null=\"1\"/>");
			}
		}

	}

	/**
	 * Writes the passed in array object as XML element named "Array", checks for the array component type and
	 * tries to determine the correct XMLCodec to serialize the object to XML.
	 *
	 * @param array XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in object to an XML string encounters any error.
	 */
	public void printArrayAsElement(Object array, boolean xmlHeader) throws EncodeException {
		// The default element name when none is given.
		printArrayAsElement("Array", array, xmlHeader);
	}

	/**
	 * Writes the passed in array object as XML element, checks for the array component type and
	 * tries to determine the correct XMLCodec to serialize the object to XML.
	 *
	 * @param n Name for the generated XML sub-element.
	 * @param array XML encode object or <code>null</code>. <code>null</code> object values will be represented as <code>null</code> XML elements.
	 * @exception EncodeException If serializing the passed in object to an XML string encounters any error.
	 */
	public void printArrayAsElement(String n, Object array, boolean xmlHeader) throws EncodeException {

		// As with objects, a null array produces the null marker only when xmlHeader is true.
		if (array == null) {
			if (xmlHeader) {
				print("<" + n + " dbo.null=\"1\"/>");
			}
			return;
		}

		Class clazz = array.getClass();

		// A non-array writes nothing and raises no error.
		if (!clazz.isArray()) {
			return;
		}

		Class type = clazz.getComponentType();
		// Only the outer length is used. For example, int[3][4] gives dbo.arrayType="int[3]": the
		// name comes from the innermost type and the count from the outer dimension.
		int dims = Array.getLength(array);
		// The start tag is always written, so every path below must reach the closing tag at the
		// end.
		print("<" + n + " dbo.arrayType=\"" + getArrayComponentType(clazz) + "[" + dims + "]" + "\">");

		// byte arrays are written as Base64 text
		if (type == byte.class) {
			// A byte array is one Base64 text rather than one element per byte; an empty array
			// leaves the element empty.
			if (dims > 0) {
				print(Base64.encode((byte[])array));
			}
		}
		else {
			for (int i = 0; i < dims; i++) {
				// Byte is absent here because byte arrays took the Base64 path above.
				if (type.isPrimitive()) {
					if (type == Boolean.TYPE) {
						// Elements use the codec's default name and xmlHeader false.
						printAsElement(Array.getBoolean(array, i), false);
					}
					else if (type == Short.TYPE) {
						printAsElement(Array.getShort(array, i), false);
					}
					else if (type == Integer.TYPE) {
						printAsElement(Array.getInt(array, i), false);
					}
					else if (type == Long.TYPE) {
						printAsElement(Array.getLong(array, i), false);
					}
					else if (type == Float.TYPE) {
						printAsElement(Array.getFloat(array, i), false);
					}
					else if (type == Double.TYPE) {
						printAsElement(Array.getDouble(array, i), false);
					}
					else if (type == Character.TYPE) {
						printAsElement(Array.getChar(array, i), false);
					}
				}
				else if (Array.get(array, i) == null) {
					// xmlHeader is true so a null element still writes a marker and later elements
					// keep their index. For example, String[] {"a", null} gives a <String
					// dbo.null="1"/> second child.
					printAsElement(type.isArray() ? "Array" : type.getSimpleName(), (Object)null, true);
				}
				else {
					// Dispatches on the element's runtime class, not the component type. For
					// example, an Integer in an Object[] uses IntegerXMLCodec, and an inner array
					// becomes a nested "Array" element with its own length.
					printAsElement(Array.get(array, i), false);
				}
			}
		}

		print("</" + n + ">");
	}

	/**
	 * Recurses to the innermost non-array type. For example, String[][] gives "java.lang.String".
	 */
	private String getArrayComponentType(Class arrayClass) {
		Class type = arrayClass.getComponentType();
		if (type.isArray())
			return getArrayComponentType(type);
		else
			return type.getName();
	}

}
