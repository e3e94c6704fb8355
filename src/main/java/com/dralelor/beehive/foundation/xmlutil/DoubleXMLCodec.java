package com.dralelor.beehive.foundation.xmlutil;

import java.text.DecimalFormat;
import java.text.ParseException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An <code>XMLCodec</code> implementation for passing <code>Double</code>
 * objects.
 * 
 * @see XMLCodec
 * 
 */
public class DoubleXMLCodec implements XMLCodec {

    /**
     * Encode target Double (obj) as an xml element <Double>obj</Double> . The
     * result is written to outputfile.
     * 
     * @param obj
     *            The object to encode, of type Double;
     * @param out
     *            The XMLWriter to write to.
     * @param onNull
     *            if true and if obj is null, then writes <Double
     *            dbo.null="1"/>, else does not write anything.
     */
    public void encodeAsElement(Object obj, XMLWriter out, boolean onNull)
            throws EncodeException {

        encodeAsElement("Double", obj, out, onNull);

    }

    /**
     * Encode target obj as an xml element
     * <tagname>target obj</tagname> . The result is written to
     * outputfile.
     * 
     * @param tagname
     *            The tagname of the xml element.
     * @param obj
     *            The object to encode, of type Double.
     * @param out
     *            The XMLWriter to write to.
     * @param onNull
     *            if true and if obj is null, then writes <tagname
     *            dbo.null="1"/>, else does not write anything.
     */

    public void encodeAsElement(String tagname, Object obj, XMLWriter out,
            boolean onNull) throws EncodeException {
        if (obj == null) {
            if (onNull) {
                out.println("<" + tagname + " dbo.null=\"1\"/>");
            }
            return;
        }

        out.print("<" + tagname + ">");
        // Double.toString may write exponent form, e.g. 1.0E7; decodeAsElement reads that back
        // unchanged.
        out.print(obj.toString());
        out.println("</" + tagname + ">");

    }

    /**
     * Encode target value (obj) as an xml attribute value, i.e.,
     * attributename="attributevalue", on the current line with a leading and
     * trailing blank.
     * 
     * @param attributename
     *            The attributename, also known as the XML tag name.
     * @param obj
     *            The object to encode.
     * @param out
     *            The XMLWriter to write to.
     */
    public void encodeAsAttribute(String attributename, Double obj,
            XMLWriter out) {

        if (obj == null) {
            return;
        }

        // A null value leaves the attribute out rather than marking it.
        out.print(" " + attributename + "=\"" + obj.toString() + "\" ");
    }

    /**
     * Encode target Double (obj) as a plain text without element tags, on the
     * current stream position , followed by a newline.
     * 
     * @param obj
     *            The object to encode, of type Double;
     * @param out
     *            The XMLWriter to write to.
     */
    public void encodeAsText(Double obj, XMLWriter out) {

        if (obj == null) {
            return;
        }
        out.println(obj.toString());

    }

    /**
     * Decode an xml element value as type Double.
     * 
     * @param root
     *            An xml DOM element.
     */

    public Object decodeAsElement(Element root, XMLReader reader)
            throws DecodeException {
        // The reader argument is ignored.
        return decodeAsElement(root);
    }

    /**
     * Decode an xml element value as type Double.
     * 
     * @param root
     *            An xml DOM element.
     */

    public Double decodeAsElement(Element root) throws DecodeException {

        String rootAttribute = null;
        Double ret = null;
        String result = null;
        /*
         * Double may have dbo.null attribute on root element.
         */

        if (root != null) {
            // An absent attribute yields an empty string, so the equals check needs no null guard.
            rootAttribute = root.getAttribute("dbo.null");
            if (rootAttribute.equals("1")) {
                return null;
            }

            if (root.hasChildNodes()) {
                // Only the first child node is read; text split over several nodes is cut off.
                result = root.getFirstChild().getNodeValue();
                if (result != null) {
                    try {
                        ret = new Double(result);
                        return ret;

                    } catch (NumberFormatException nex) {
                        throw new DecodeException("DoubleXMLCodec");
                    }
                }
            }

        }
        throw new DecodeException("DoubleXMLCodec");

    }

    /**
     * Decode an xml element value as type Double, given an input format pattern
     * in a String.
     * 
     * @param root
     *            An xml DOM element.
     */

    public Double decodeAsElement(Element root, String format)
            throws DecodeException {

        String rootAttribute = null;
        Double ret = null;
        String result = null;
        /*
         * Double may have dbo.null attribute on root element.
         */

        if (root != null) {
            rootAttribute = root.getAttribute("dbo.null");
            if (rootAttribute.equals("1")) {
                return null;
            }

            if (root.hasChildNodes()) {
                result = root.getFirstChild().getNodeValue();
                if (result != null) {
                    try {
                        // DecimalFormat returns a Long or Double Number; doubleValue flattens
                        // both, e.g. "1,234" with pattern "#,##0" gives 1234.0.
                        return new Double(new DecimalFormat(format)
                                .parse(result).doubleValue());

                    } catch (ParseException pax) {
                        throw new DecodeException("DoubleXMLCodec");
                    } catch (NumberFormatException nex) {
                        throw new DecodeException("DoubleXMLCodec");
                    }
                }
            }

        }
        throw new DecodeException("DoubleXMLCodec");

    }

    /**
     * Decode the xml attribute value as type Double.
     * 
     * @param root
     *            An xml DOM element.
     * @param attributename
     *            The attributename, also known as the XML tag name.
     */

    public Double decodeAsAttribute(Element root, String attributename)
            throws DecodeException {
        Attr attribute = null;
        String value = null;

        if (root != null) {

            attribute = root.getAttributeNode(attributename);
            if (attribute != null) {
                // An empty value is not treated as null here; new Double("") throws and becomes a
                // DecodeException.
                value = attribute.getValue();
                if (value != null) {
                    try {
                        return new Double(value);

                    } catch (NumberFormatException nex) {
                        throw new DecodeException("DoubleXMLCodec");
                    }
                }
                throw new DecodeException("DoubleXMLCodec");
            }
            // An absent attribute means a null Double; only a null root is an error.
            return null; // No attribute = Null Double
        }
        throw new DecodeException("DoubleXMLCodec");

    }

    /**
     * Decode the xml attribute value as type Double, given an input format
     * pattern in a String.
     * 
     * @param root
     *            An xml DOM element.
     * @param attributename
     *            The attributename, also known as the XML tag name.
     */

    public Double decodeAsAttribute(Element root, String attributename,
            String format) throws DecodeException {
        Attr attribute = null;
        String value = null;

        if (root != null) {

            attribute = root.getAttributeNode(attributename);
            if (attribute != null) {
                value = attribute.getValue();
                if (value != null) {
                    try {
                        // The primitive result is autoboxed to Double.
                        return new DecimalFormat(format).parse(value)
                                .doubleValue();

                    } catch (ParseException pax) {
                        throw new DecodeException("DoubleXMLCodec");
                    }
                }
                throw new DecodeException("DoubleXMLCodec");
            }
            return null; // No attribute = Null Double
        }
        throw new DecodeException("DoubleXMLCodec");

    }

    /**
     * Decode the xml element text value as type Double, ignoring leading and
     * trailing whitespace.
     * 
     * @param root
     *            The parent xml DOM element of the value
     */

    public Double decodeAsText(Element root) throws DecodeException {
        String text = null;
        Double ret = null;
        Node firstChild;

        if (root != null) {
            if (root.hasChildNodes()) {

                firstChild = root.getFirstChild();

                // An element as first child is treated as no value, giving null.
                if (firstChild.getNodeType() != Node.ELEMENT_NODE) {

                    text = root.getFirstChild().getNodeValue();

                    if (text != null) {
                        try {
                            text = text.trim();
                            // Whitespace-only text trims to "" and fails to parse, unlike
                            // DateXMLCodec which returns null there.
                            return new Double(text);
                        } catch (NumberFormatException nex) {
                            throw new DecodeException("DoubleXMLCodec");
                        }
                    }
                }
            }
            return null; // Null Double
        }
        throw new DecodeException("DoubleXMLCodec");
    }

    /**
     * Decode the xml element text value as type Double, given an input format
     * pattern in a String, ignoring leading and trailing whitespace.
     * 
     * @param root
     *            The parent xml DOM element of the value
     */

    public Double decodeAsText(Element root, String format) throws DecodeException {
        String text = null;
        Double ret = null;
        Node firstChild;

        if (root != null) {
            if (root.hasChildNodes()) {

                firstChild = root.getFirstChild();

                if (firstChild.getNodeType() != Node.ELEMENT_NODE) {

                    text = root.getFirstChild().getNodeValue();

                    if (text != null) {
                        try {
                            text = text.trim();
                            // Trimming is needed because DecimalFormat fails on leading
                            // whitespace.
                            return new DecimalFormat(format).parse(text)
                                    .doubleValue();
                        } catch (ParseException pax) {
                            throw new DecodeException("DoubleXMLCodec");
                        } catch (NumberFormatException nex) {
                            throw new DecodeException("DoubleXMLCodec");
                        }
                    }
                }
            }
            return null; // Null Double
        }
        throw new DecodeException("DoubleXMLCodec");
    }

}
