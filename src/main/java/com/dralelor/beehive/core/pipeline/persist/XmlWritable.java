package com.dralelor.beehive.core.pipeline.persist;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * <p>
 * Smart class to help us write out XML document objects in a natural way.
 * This class is naive about DTDs, and no automatic markup is performed on
 * text content set via setPCDataContent, so clients must be careful of reserved
 * XML characters in their PC data.  You can wrap PC data in a CDATA block if necessary.</p>
 * <p>
 * This class names namespace attributes as strings such as "xmlns" or
 * "xmlns:dwired".  This is done in an effort to not confuse clients about having
 * to keep track of relative URI syntax.  The namespace attribute name determines
 * if it will be a default namespace or prefix-based, and helps to make sure we
 * don't write documents with missing namespace attribute definitions.</p>
 *
 */
public class XmlWritable
{

    /** Creates a new instance of XmlWritable */
    public XmlWritable(String elementName, XmlWritable parent)
    {
        this(elementName, parent, true);
    }


    public XmlWritable(String elementName, XmlWritable parent, boolean allowsIndent)
    {
        this.elementName = elementName;
        this.allowsIndent = allowsIndent;
        attributes = new TreeMap<String, String>();
        if (parent != null)
        {
            parent.addChild(this);
        }
    }


    /**
     * Returns the value of the 'elementName' property.
     *
     * @return String
     */
    public String getElementName()
    {
        return elementName;
    }


    /**
     * Sets the value of the 'elementName' property.
     *
     * @param elementName The new name to use for the element.
     */
    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }


    /**
     * Returns a map of Strings names and values of the focus node's attributes.
     *
     * @return Map
     */
    public Map<String, String> getAttributes()
    {
        return attributes;
    }


    /**
     * Gets the value of a specific attribute, based on attribute name.
     *
     * @param attributeName
     * @return String The attribute value or null if not found.
     */
    public String getAttribute(String attributeName)
    {
        return attributes.get(attributeName);
    }


    /**
     * Sets the map of element attributes.  The map is intended to be string/string pairs
     * of attribute names and values.
     *
     * @param attributes Map of String pairs
     */
    public void setAttributes(Map<String, String> attributes)
    {
        this.attributes = new TreeMap<String, String>(attributes);
    }


    /**
     * Sets a named attribute to a specified String value.  Clients can pass
     * in null, or zero-length values for attributes, and risk having them
     * removed from the element.
     *
     * @param attributeName String name of the attribute
     * @param attributeValue String value of the attribute
     */
    public void setAttribute(String attributeName, String attributeValue)
    {
        setAttribute(attributeName, attributeValue, false);
    }


    /**
     * Sets a named attribute to a specified String value.  If isRequired is true
     * and the attributeValue is null or zero-length, the value of the attribute
     * is set to "" (empty string) which *is* written out with the attribute.
     *
     * @param attributeName String name of the attribute
     * @param attributeValue String value of the attribute
     * @param isRequired If true, replaces null/zero-length values with ""
     */
    public void setAttribute(String attributeName, String attributeValue, boolean isRequired)
    {
        // Blanks that consist of only whitespace are not acceptable.
        if (attributeValue != null)
        {
            attributeValue = attributeValue.trim();
        }
        if (attributeValue != null && attributeValue.length() > 0)
        {
            attributes.put(attributeName, attributeValue);
        }
        else if (isRequired)
        {
            attributes.put(attributeName, "");
        }
        else
        {
            attributes.remove(attributeName);
        }
    }


    /**
     * Sets a named attribute to an int value.
     *
     * @param attributeName String name of the attribute
     * @param attributeValue int value of the attribute
     */
    public void setAttribute(String attributeName, int attributeValue)
    {
        setAttribute(attributeName, Integer.toString(attributeValue));
    }


    /**
     * Sets a named attribute to a boolean value.
     *
     * @param attributeName String name of the attribute
     * @param attributeValue boolean value of the attribute
     */
    public void setAttribute(String attributeName, boolean attributeValue)
    {
        setAttribute(attributeName, Boolean.toString(attributeValue));
    }


    /**
     * Returns the namespace attributes collection as a List of NamespaceAttribute objects.
     * Namespace attributes are specified like attributes, using the
     * form like <code>xmlns:bla="TBD"</code> or like <code>xmlns="TBD"</code>
     * but will be handled specially by the printing code in that they are
     * written out first.  This has the convenient side effect of being able
     * to write them out in the order they were added to the class via
     * addNamespaceAttribute.
     *
     * @return List of NamespaceAttributes
     */
    public List<NamespaceAttribute> getNamespaceAttributes()
    {
        return namespaceAttributes;
    }


    /**
     * Add a namespace attribute to the object.  This is similar to the
     * <code>setAttribute<code> call, but it also enforces the convention that the
     * attributeName starts with <code>xmlns</code>.
     *
     * @param attributeName (must start with xmlns).
     * @param attributeValue
     * @throws IllegalArgumentException if attributeName doesn't start with xmlns
     */
    public void addNamespaceAttribute(String attributeName, String attributeValue)
    {
        if (namespaceAttributes == null)
        {
            namespaceAttributes = new ArrayList<NamespaceAttribute>();
        }
        if (!(attributeName.equals("xmlns") || attributeName.startsWith("xmlns:")))
        {
            throw new IllegalArgumentException(
                "namespace attribute names must start with 'xmlns'");
        }
        NamespaceAttribute namespaceAttr = new NamespaceAttribute(attributeName, attributeValue);
        namespaceAttributes.add(namespaceAttr);
    }


    public String getPCDataContent()
    {
        return pcdataContent;
    }


    /**
     * Sets the text node contents of the object.  If the PC data will contain
     * markup, it is recommended that callers wrap this with a &lt;![CDATA] ...
     * block.  This method won't automatically do that.
     *
     * @param pcdataContent PCData for the text content to record.
     */
    public void setPCDataContent(String pcdataContent)
    {
        this.pcdataContent = pcdataContent;
    }


    public void setPCDataContent(String pcdataContent, boolean normalize)
    {
        if (normalize)
        {
            pcdataContent = normalizeCData(pcdataContent);
        }
        this.pcdataContent = pcdataContent;
    }


    /**
     * Returns a list of XmlWritable children of this object.
     *
     * @return List
     */
    public List<XmlWritable> getChildren()
    {
        return children;
    }


    /**
     * Adds a child XmlWritable to this node.  The child will be
     * added to the end of the children list. For constructing complicated XML
     * trees, you may want to use the constructor that assigns the element a
     * parent object.
     *
     * @param child The child to add to this node.
     * @see #XmlWritable(String, XmlWritable)
     */
    public void addChild(XmlWritable child)
    {
        if (children == null)
        {
            children = new ArrayList<XmlWritable>();
        }
        children.add(child);
    }


    /**
     * Inserts a child XmlWritable to this node.
     *
     * @param child The child to insert to this node.
     * @param position The location to insert just before.
     */
    public void insertChildAt(XmlWritable child, int position)
    {
        if (children == null)
        {
            children = new ArrayList<XmlWritable>();
        }
        children.add(position, child);
    }


    /**
     * Returns a boolean flag set to true if the closing tag of this element
     * is written on its own indented line after its children.
     */
    public boolean getAllowsIndent()
    {
        return allowsIndent;
    }


    /**
     * Determines if the closing tag of this element is written on its own
     * indented line after its children.  This can be turned off for elements like
     * &lt;program-listing&gt; that are sensitive to whitespace.
     *
     * @param allowsIndent If true, then the closing tag will be started on its
     * own line.
     */
    public void setAllowsIndent(boolean allowsIndent)
    {
        this.allowsIndent = allowsIndent;
    }


    /**
     * Returns the given content wrapped in a CDATA block.  There is no actual
     * enforcement of how this should be done, this is just a convenience method
     * that's used by other methods to do the right thing.
     *
     * @param s The content to wrap in a CDATA block.
     * @return String wrapped in CDATA start and end markers.
     */

    public static String makeCDataTag(String s)
    {
        return "<![CDATA[" + s + "]]>";
    }


    /**
     * Write out the object as a part of an XML document, starting at indent
     * level 0. The way to use this class is to create objects that represent
     * document elements, add parent-child relationships as necessary, then call
     * writeAsXML on the object to write the whole document. You probably only
     * want to call writeAsXML for the &lt;document&gt; tag;  calling it on other
     * objects will cause the start and end tags to be written, but will
     * omit the standard XML and XSLT declarations that occur at the beginning.
     * For example, you may need something like this:
     *
     * <pre>
     * XmlWritable doc = new XmlWritable("document", null);
     * ...add stuff to doc...
     *
     * PrintWriter writer = new PrintWriter(w);
     * writer.println("<?xml version=\"1.0\" ?>");
     * doc.writeAsXML(writer);
     * </pre>
     *
     * @param out The PrintWriter on which the object will be written.
     */
    public void writeAsXML(PrintWriter out)
    {
        writeAsXML(out, "  ", 0);
        out.println();
        out.flush();
    }


    /**
     * Write out the object as a part of an XML document, passing in the string
     * used for indenting as a parameter.  The way to use this class is to create objects
     * that represent document elements, add parent-child relationships as
     * necessary, then call writeAsXML on the object to write the whole document.
     * You probably only want to call writeAsXML for the <document> tag;  calling
     * it on other objects will cause the start and end tags to be written, but
     * will omit the standard XML and XSLT declarations that occur at the beginning.
     * For example, you may need something like this:
     *
     * <pre>
     *   XmlWritable doc = new XmlWritable("document", null);
     *   ...add stuff to doc...
     *
     *   PrintWriter writer = new PrintWriter(w);
     *   writer.println("<?xml version=\"1.0\" ?>");
     *   doc.writeAsXML(writer, "  ");
     * </pre>
     *
     * @param out The PrintWriter on which the object will be written.
     * @param indentString the String to use for indenting elements
     */
    public void writeAsXML(PrintWriter out, String indentString)
    {
        writeAsXML(out, indentString, DEFAULT_WRAP_COLUMN, 0);
    }


    /**
     * Write out the object as a part of an XML document, passing in the indent
     * string and wrap column as parameters.  The way to use this class is to create objects
     * that represent document elements, add parent-child relationships as
     * necessary, then call writeAsXML on the object to write the whole document.
     * You probably only want to call writeAsXML for the <document> tag;  calling
     * it on other objects will cause the start and end tags to be written, but
     * will omit the standard XML and XSLT declarations that occur at the beginning.
     * For example, you may need something like this:
     *
     * <pre>
     *   XmlWritable doc = new XmlWritable("document", null);
     *   ...add stuff to doc...
     *
     *   PrintWriter writer = new PrintWriter(w);
     *   writer.println("<?xml version=\"1.0\" ?>");
     *   doc.writeAsXML(writer, "  ", 79);
     * </pre>
     *
     * @param out The PrintWriter on which the object will be written.
     * @param wrapColumn the column to begin wrapping elements and attributes on.
     * @see #DEFAULT_WRAP_COLUMN
     */
    public void writeAsXML(PrintWriter out, String indentString, int wrapColumn)
    {
        writeAsXML(out, indentString, wrapColumn, 0);
        out.println();
        out.flush();
    }


    /** Write out the object as a part of an XML document, passing in the starting
     indent level as a parameter */
    private void writeAsXML(PrintWriter out, String indentString, int wrapColumn, int indentLevel)
    {
        List<NamespaceAttribute> nsAttrs = getNamespaceAttributes();
        Map<String, String> attributes = getAttributes();
        List<XmlWritable> children = getChildren();
        boolean hasChildren = children != null && children.size() > 0;
        boolean hasPCData = pcdataContent != null && pcdataContent.length() > 0;

        // Write the element and its attributes.
        int lineLength = startNewLine(out, indentString, indentLevel, false);
        lineLength += elementName.length() + 1;
        out.print(TAG_OPEN);
        out.print(elementName);

        //write namespace attributes of something like
        //'xmlns="bla"' or like 'xmlns:dwired="blaDwired"'
        if (nsAttrs != null)
        {
            int n = nsAttrs.size();
            for (int i = 0; i < n; i++)
            {
                NamespaceAttribute nsa = (nsAttrs).get(i);
                String attrName = nsa.getName();
                String attrValue = normalizeCData(nsa.getValue());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength, wrapColumn);
            }
        }

        if (attributes != null)
        {
            Iterator attrs = attributes.entrySet().iterator();
            while (attrs.hasNext())
            {
                Map.Entry attr = (Map.Entry)attrs.next();
                String attrName = attr.getKey().toString();
                String attrValue = normalizeCData(attr.getValue().toString());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength, wrapColumn);
            }
        }

        // Close the element if there are no child elements or pcdata to write.
        if (!hasChildren && !hasPCData)
        {
            out.print(FORWARD_SLASH);
            out.print(TAG_CLOSE);
        }

        // Otherwise, write the child elements or PCData content.
        else
        {
            out.print(TAG_CLOSE);

            // Write children
            if (hasChildren)
            {
                try
                {
                    Iterator childIterator = children.iterator();
                    while (childIterator.hasNext())
                    {
                        XmlWritable child = (XmlWritable)childIterator.next();
                        child.writeAsXML(out, indentString, wrapColumn, indentLevel + 1);
                    }
                }
                catch (java.lang.RuntimeException rte)
                {
                    System.err.println("Exception writing a " + elementName + ": " + rte);
                    throw rte;
                }
            }
            else if (hasPCData)
            {
                out.print(pcdataContent);
            }

            // Newline the closing tag.
            if (allowsIndent)
            {
                if (hasChildren)
                {
                    startNewLine(out, indentString, indentLevel, true);
                }
            }
            // Write the close-tag.
            out.print(TAG_OPEN);
            out.print(FORWARD_SLASH);
            out.print(elementName);
            out.print(TAG_CLOSE);
        }
    }


    /**
     * returns a string of the element in an essentially 'pretty printed' form, but without XML document header stuff that
     * is typically found at the top of the document.
     */
    public String toString()
    {
        StringWriter stringWriter = new StringWriter();
        PrintWriter out = new PrintWriter(stringWriter);

        List<NamespaceAttribute> nsAttrs = getNamespaceAttributes();
        Map<String, String> attributes = getAttributes();
        boolean hasPCData = pcdataContent != null && pcdataContent.length() > 0;

        int wrapColumn = 10000; // dont want much line wrapping going on
        int indentLevel = 0;
        String indentString = "  ";

        // Write the element and its attributes.
        int lineLength = 0;
        out.print(TAG_OPEN);
        out.print(elementName);

        if (nsAttrs != null)
        {
            int n = nsAttrs.size();
            for (int i = 0; i < n; i++)
            {
                NamespaceAttribute nsa = (nsAttrs).get(i);
                String attrName = nsa.getName();
                String attrValue = normalizeCData(nsa.getValue());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength, wrapColumn);
            }
        }

        if (attributes != null)
        {
            Iterator attrs = attributes.entrySet().iterator();
            while (attrs.hasNext())
            {
                Map.Entry attr = (Map.Entry)attrs.next();
                String attrName = attr.getKey().toString();
                String attrValue = normalizeCData(attr.getValue().toString());
                lineLength = writeAttr(out, indentString, indentLevel, attrName, attrValue, lineLength, wrapColumn);
            }
        }

        // Close the element if there is no pcdata to write.
        if (!hasPCData)
        {
            out.print(FORWARD_SLASH);
            out.print(TAG_CLOSE);
        }

        // Otherwise, write the PCData content.
        else
        {
            out.print(TAG_CLOSE);
            out.print(pcdataContent);
            out.print(TAG_OPEN);
            out.print(FORWARD_SLASH);
            out.print(elementName);
            out.print(TAG_CLOSE);

        }
        return stringWriter.toString();
    }


    /** Write out a name=value pair */
    private int writeAttr(PrintWriter out, String indentString, int indentLevel, String attrName, String attrValue, int lineLength, int wrapColumn)
    {
        // 4 is for space, '=', and double-quotes around the value.
        wrapColumn -= 4;

        // If we exceed the wrapping column, move to a new line.
        if (lineLength + attrName.length() + attrValue.length() >= wrapColumn)
        {
            startNewLine(out, indentString, indentLevel + 3, true);
            lineLength = indentString.length() * (indentLevel + 3);
        }
        // Otherwise, insert a space to separate the attribute from the one before.
        else
        {
            out.print(SPACE);
        }
        lineLength += (attrName.length() + attrValue.length() + 4);
        out.print(attrName + EQUALS + DOUBLE_QUOTE + attrValue + DOUBLE_QUOTE);
        return lineLength;
    }


    /**
     * Starts a new indented line in the output.  This method should usually
     * be followed by a call to out.print or out.println.
     *
     * @param out The PrintWriter for output.
     * @param indentLevel the depth of indentation to use at the start of the
     * next line.
     * @return int length of the current line after outputting this tag.
     */
    protected int startNewLine(PrintWriter out, String indentString, int indentLevel, boolean forceNewline)
    {
        if (forceNewline || indentLevel > 0)
        {
            out.println();
        }
        for (int i = 0; i < indentLevel; i++)
        {
            out.print(indentString);
        }
        return indentString.length() * indentLevel;
    }


    /**
     * Creates an XmlWritable object having an element name and PCData content.
     * The name of the tag is not enforced in any certain way, clients must be
     * careful about whether their tags make sense in the context of their other
     * XML document tags.  Reserved characters in the PCData are converted to
     * entities by normalizeCData.
     *
     * @param xmlTag String name to be used as the element's XML tag.
     * @param pcData String containing PCData.
     * @param parent Parent attachment point (or null).
     */
    public static XmlWritable makePCDataElement(String xmlTag, String pcData, XmlWritable parent)
    {
        return makePCDataElement(xmlTag, pcData, parent, false);
    }


    /**
     * Creates an XmlWritable object having an element name and PCData content.
     * The name of the tag is not enforced in any certain way, clients must be
     * careful about whether their tags make sense in the context of their other
     * XML document tags.  If the content is to be included as CDATA, this
     * routine will wrap the content in "&lt;![CDATA[" and "]]&gt;" unchanged;
     * otherwise reserved characters are converted to entities by normalizeCData.
     *
     * @param xmlTag String name to be used as the element's XML tag.
     * @param pcData String containing PCData.
     * @param parent Parent attachment point (or null).
     */
    public static XmlWritable makePCDataElement(String xmlTag, String pcData, XmlWritable parent, boolean useCDataWrapper)
    {
        XmlWritable result = new XmlWritable(xmlTag, parent);
        String content = (useCDataWrapper) ? makeCDataTag(pcData) : normalizeCData(pcData);
        result.setPCDataContent(content);
        return result;
    }


    /**
     * Creates an XmlWritable object having an element name only, where
     * it will not have a matching start/end tag for pattern: &lt;foo&gt;&lt;/foo&gt;;
     * expected to match the form: &lt;foo /&gt;, where it can have attributes but
     * no PCData, nor any children
     *
     * @param xmlTag String name to be used as the element's XML tag.
     * @param parent Parent attachment point (or null).
     */
    public static XmlWritable makeEmptyContentElement(String xmlTag, XmlWritable parent)
    {
        return new XmlWritable(xmlTag, parent);
    }


    /**
     * Creates an XmlWritable object having an element name only, where
     * it could either be empty (i.e., &lt;foo /&gt;)
     * or have a matching start/end tag (&lt;foo&gt;&lt;/foo&gt;;)
     *
     * @param xmlTag String name to be used as the element's XML tag.
     * @param parent Parent attachment point (or null).
     */
    public static XmlWritable makeSimpleElement(String xmlTag, XmlWritable parent)
    {
        return new XmlWritable(xmlTag, parent);
    }


    /**
     * <p>
     * normalizes the XML text by making any relevant character substitutions.
     * This is a central method, used to quickly convert special characters (such as
     * tab's and new-lines).</p>
     *
     * @param s
     * @return normalized string
     */
    public static String normalizeCData(String s)
    {
        if (s == null)
            return "";

        int len = s.length();
        StringBuilder buf = new StringBuilder(len + 25);
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '\t':
                    buf.append(c);
                    break;

                // we dont understand xml entities with '&' here,
                // so if some else needs that type of construct,
                // convert the '&' char in code before this.

                case '&':
                    buf.append("&amp;");
                    break;

                case '<':
                    buf.append("&lt;");
                    break;

                case '>':
                    buf.append("&gt;");
                    break;

                case '\"':
                    buf.append("&quot;");
                    break;

                case '\r':
                case '\n':

                    buf.append(LINE_TERMINATOR);
                    if (c == '\r' && i < len - 1 && s.charAt(i + 1) == '\n')
                    {
                        i++;
                    }
                    break;

                default:

                    if (c < 32 || c >= 127)
                    {
                        buf.append("&#" + (int)c + ";");
                    }
                    else
                    {
                        buf.append(c);
                    }
                    break;
            }
        }

        return buf.toString();
    }

    public static class NamespaceAttribute implements Serializable
    {
        private static final long serialVersionUID = 4477500870912634769L;

        private String name;

        private String value;

        public NamespaceAttribute(String name, String value)
        {
            this.name = name;
            this.value = value;
        }


        public String getName()
        {
            return name;
        }


        public String getValue()
        {
            return value;
        }
    }

    private static final String LINE_TERMINATOR = System.getProperty("line.separator");

    private static final char TAG_OPEN = '<';

    private static final char TAG_CLOSE = '>';

    private static final char FORWARD_SLASH = '/';

    private static final char DOUBLE_QUOTE = '"';

    private static final char SPACE = ' ';

    private static final char EQUALS = '=';

    private static final int DEFAULT_WRAP_COLUMN = 79;

    // Instance fields

    private String elementName;

    private String pcdataContent;

    private Map<String, String> attributes;

    private List<NamespaceAttribute> namespaceAttributes;

    private boolean allowsIndent;

    private java.util.List<XmlWritable> children;
}
