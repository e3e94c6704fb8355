package com.dralelor.beehive.foundation.xmlutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An <code>XMLCodec</code> implementation for passing <code>Date</code>
 * objects.
 *
 * @see XMLCodec
 *
 */
public class DateXMLCodec implements XMLCodec {
    /**
     * Twenty-four-hour "HH", so afternoon times are read back as written; text written with the
     * former twelve-hour "hh" still parses, its times from 01:00 to 11:59 unchanged.
     */
    public static final String DEFAULT_FORMAT_PATTERN = "MM/dd/yyyy HH:mm";

    /**
     * Encode target date (obj) as an xml element <Date>obj</Date> . The result
     * is written to outputfile.
     *
     * @param obj
     *            The object to encode, of type Date;
     * @param out
     *            The XMLWriter to write to.
     * @param onNull
     *            if true and if obj is null, then writes
     *            <Date dbo.null="1"/>, else does not write anything.
     */
    public void encodeAsElement(Object obj, XMLWriter out, boolean onNull)
            throws EncodeException {

        encodeAsElement("Date", obj, out, onNull);

    }

    /**
     * Encode target date (obj) as an xml element <tagname>obj</tagname> . The
     * result is written to outputfile.
     *
     * @param tagname
     *            The tagname of the xml element.
     * @param obj
     *            The object to encode, of type Date;
     * @param out
     *            The XMLWriter to write to.
     * @param onNull
     *            if true and if obj is null, then writes
     *            <tagname dbo.null="1"/>, else does not write anything.
     */

    public void encodeAsElement(String tagname, Object obj, XMLWriter out,
            boolean onNull) throws EncodeException {
        encodeAsElement(tagname, obj, out, DEFAULT_FORMAT_PATTERN, onNull);
    }

    /**
     * Encode target date as an xml element
     * <tagname>target date</tagname> . The result is written to
     * outputfile.
     *
     * @param tagname
     *            The tagname of the xml element.
     * @param obj
     *            The object to encode, of type Date;
     * @param out
     *            The XMLWriter to write to.
     * @param format
     *            The date format to use if a date must be printed. Key defined
     *            by java.text.SimpleDateFormat
     * @param onNull
     *            if true and if obj is null, then writes <tagname
     *            dbo.null="1"/>, else does not write anything.
     */
    public void encodeAsElement(String tagname, Object obj, XMLWriter out,
            String format, boolean onNull) throws EncodeException {
        // A null date writes either the dbo.null marker element or nothing, depending on onNull.
        if (obj == null) {
            if (onNull) {
                // println ends the element with a newline, matching the non-null branch below.
                out.println("<" + tagname + " dbo.null=\"1\"/>");
            }
            return;
        }

        out.print("<" + tagname + ">");
        // A fresh formatter per call keeps this codec usable from several threads.
        out.print(new SimpleDateFormat(format).format(obj));
        out.println("</" + tagname + ">");

    }

    /**
     * Encode target as an xml attribute value, i.e., attributename="attributevalue",
     * on the current line with a leading and trailing blank.
     *
     * @param attributename
     *            The attributename, also known as the XML tag name.
     * @param obj
     *            The object to encode.
     * @param out
     *            The XMLWriter to write to.
     */
    public void encodeAsAttribute(String attributename, Object obj,
            XMLWriter out) {
        encodeAsAttribute(attributename, obj, out, DEFAULT_FORMAT_PATTERN);

    }

    /**
     * Encode target date (obj) as an xml attribute value, i.e.,
     * attributename="attributevalue", on the current line with a leading and
     * trailing blank.
     *
     * @param attributename
     *            The attributename, also known as the XML tag name.
     * @param obj
     *            The object to encode. Assumed to be a Date.
     * @param out
     *            The XMLWriter to write to.
     * @param format
     *            The date format to use if a date must be printed. Key defined
     *            by java.text.SimpleDateFormat
     */
    public void encodeAsAttribute(String attributename, Object obj,
            XMLWriter out, String format) {
        // Unlike elements, a null date is never marked in an attribute; the attribute is simply
        // left out.
        if (obj == null) {
            return;
        }
        String formatted = new SimpleDateFormat(format).format(obj);
        // The value is not escaped; a format pattern that emits a quote or ampersand would break
        // the markup.
        out.print(" " + attributename + "=\"" + formatted + "\" ");
    }

    /**
     * Encode target date (obj) as a plain text without element tags, on the
     * current stream position , followed by a newline.
     *
     * @param obj
     *            The object to encode, of type Date.
     * @param out
     *            The XMLWriter to write to.
     */
    public void encodeAsText(Object obj, XMLWriter out) {
        encodeAsText(obj, out, DEFAULT_FORMAT_PATTERN);
    }

    /**
     * Encode target date (obj) as a plain text without element tags, on the
     * current stream position , followed by a newline.
     *
     * @param obj
     *            The object to encode, of type Date;
     * @param out
     *            The XMLWriter to write to.
     * @param format
     *            The date format to use if a date must be printed. Key defined
     *            by java.text.SimpleDateFormat
     */
    public void encodeAsText(Object obj, XMLWriter out, String format) {

        // Null writes nothing, not even the newline.
        if (obj == null) {
            return;
        }
        String formatted = new SimpleDateFormat(format).format(obj);

        out.println(formatted);

    }

    /**
     * Decode an xml element value as type Date.
     *
     * @param root
     *            An xml DOM element.
     */

    public Object decodeAsElement(Element root, XMLReader reader)
            throws DecodeException {

        // The reader argument is not used; decoding always uses the default pattern.
        String format = DEFAULT_FORMAT_PATTERN;

        return decodeAsElement(root, format);

    }

    /**
     * Decode an xml element value as type Date.
     *
     * @param root
     *            An xml DOM element.
     */

    public Date decodeAsElement(Element root) throws DecodeException {

        String format = DEFAULT_FORMAT_PATTERN;

        return decodeAsElement(root, format);

    }

    /**
     * Decode an xml element value as type Date.
     *
     * @param root
     *            An xml DOM element.,
     * @param format
     *            The date format to use when parsing. Key defined
     *            by java.text.SimpleDateFormat
     */

    public Date decodeAsElement(Element root, String format)
            throws DecodeException {

        // Null root, no child, or a child without a value all end in the DecodeException at the
        // bottom.
        String rootAttribute = null;
        Date ret = null;
        String result = null;
        /*
         * Date may have dbo.null attribute on root element.
         */

        if (root != null) {
            // getAttribute yields an empty string, not null, for an absent attribute, so equals is
            // called on a non-null value.
            rootAttribute = root.getAttribute("dbo.null");
            if (rootAttribute.equals("1")) {
                return null;
            }

            if (root.hasChildNodes()) {
                // Only the first child is read; text split into several nodes or led by a comment
                // is cut off or rejected.
                result = root.getFirstChild().getNodeValue();
                if (result != null) {
                    try {
                        // The text is parsed untrimmed; parse reads from the start and ignores
                        // trailing characters, so surrounding whitespace only matters in front.
                        ret = new SimpleDateFormat(format).parse(result);
                        return ret;

                    } catch (ParseException pax) {
                        pax.printStackTrace();
                        throw new DecodeException("DateXMLCodec");
                    }
                }
            }

        }
        throw new DecodeException("DateXMLCodec");

    }

    /**
     * Decode the xml attribute value as type Date.
     *
     * @param root
     *            An xml DOM element.
     * @param attributename
     *            The attributename, also known as the XML tag name.
     */

    public Date decodeAsAttribute(Element root, String attributename)
            throws DecodeException {
        return decodeAsAttribute(root, attributename, DEFAULT_FORMAT_PATTERN);

    }

    /**
     * Decode the xml attribute value as type Date.
     *
     * @param root
     *            An xml DOM element.
     * @param attributename
     *            The attributename, also known as the XML tag name.
     * @param format
     *            The date format to use when parsing. Key defined
     *            by java.text.SimpleDateFormat
     */
    public Date decodeAsAttribute(Element root, String attributename,
            String format) throws DecodeException {
        // An absent attribute and an empty one both mean a null date; only a null root is an
        // error.
        Attr attribute = null;
        Date ret = null;

        if (root != null) {

            attribute = root.getAttributeNode(attributename);
            if (attribute != null) {
                // An empty attribute value means a null date.
                if (attribute.getValue().equals("")) {
                    return null; // Null date
                }
                try {
                    ret = new SimpleDateFormat(format).parse(attribute
                            .getValue());
                    return ret;

                } catch (ParseException pax) {
                    throw new DecodeException("DateXMLCodec");
                }
            }
            return null; // No attribute = Null Date

        }
        throw new DecodeException("DateXMLCodec");

    }

    /**
     * Decode the xml element text value as type Date, ignoring leading and
     * trailing whitespace.
     *
     * @param root
     *            The parent xml DOM element of the value
     */

    public Date decodeAsText(Element root) throws DecodeException {
        return decodeAsText(root, DEFAULT_FORMAT_PATTERN);
    }

    /**
     * Decode the xml element text value as type Date, ignoring leading and
     * trailing whitespace.
     *
     * @param root
     *            The parent xml DOM element of the value
     * @param format
     *            The date format to use when parsing. Key defined
     *            by java.text.SimpleDateFormat
     */

    public Date decodeAsText(Element root, String format)
            throws DecodeException {
        String text = null;
        Date ret = null;
        Node firstChild;

        if (root != null) {
            if (root.hasChildNodes()) {

                firstChild = root.getFirstChild();

                // An element as first child is treated as no value and yields null instead of an
                // error.
                if (firstChild.getNodeType() != Node.ELEMENT_NODE) {

                    text = root.getFirstChild().getNodeValue();

                    if (text != null) {
                        // Whitespace-only text counts as a null date, e.g. "  \n " returns null.
                        String temp = text.trim();
                        if (temp.equals("")) {
                            return null; // Null Date
                        }
                        try {

                            ret = new SimpleDateFormat(format).parse(temp);
                            return ret;

                        } catch (ParseException pax) {
                            throw new DecodeException("DateXMLCodec");
                        }
                    }
                }
            }
            // Reached when there are no children, the first child is an element or its value is
            // null.
            return null; // Null Date
        }
        throw new DecodeException("DateXMLCodec");
    }
}
