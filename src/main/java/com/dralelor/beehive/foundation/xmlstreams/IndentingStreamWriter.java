/*
 * Wraps an XMLStreamWriter and writes a newline plus one indent per open element before start
 * tags, empty elements and, when no text precedes them, end tags, comments, processing
 * instructions and DTDs. depth counts open elements and sets the indent level; hasText records
 * whether character or CDATA content was written since the last element event. Each element event
 * clears hasText, so text stays on its tag's line: <a>x</a> is written inline, while <a><b/></a>
 * puts <b/> on its own indented line and </a> back at the level of <a>. The first start element is
 * also preceded by a newline.
 */
package com.dralelor.beehive.foundation.xmlstreams;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Extended stream writer that results in indented XML representations
 * 
 */
public class IndentingStreamWriter extends StreamWriterDelegate
{
    /**
     * Repeated depth times after every inserted newline.
     */
    private String indent = "  ";
    private String newLine = "\n";

    private int depth = 0;
    /**
     * Set by text or CDATA writes and cleared by element events; while set, the break before an
     * end tag, comment, processing instruction or DTD is left out.
     */
    private boolean hasText = false;

    public IndentingStreamWriter(XMLStreamWriter writer)
    {
        super(writer);
    }

    public String getIndent()
    {
        return indent;
    }

    public void setIndent(String indent)
    {
        this.indent = indent;
    }

    public String getNewLine()
    {
        return newLine;
    }

    public void setNewLine(String newLine)
    {
        this.newLine = newLine;
    }

    public void writeStartElement(String localName) throws XMLStreamException
    {
        newLine();
        // Raised after the break, so the start tag sits at its parent's level and its children one
        // level deeper.
        depth++;
        hasText = false;
        super.writeStartElement(localName);
    }

    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
    {
        newLine();
        depth++;
        hasText = false;
        super.writeStartElement(namespaceURI, localName);
    }

    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
    {
        newLine();
        depth++;
        hasText = false;
        super.writeStartElement(prefix, localName, namespaceURI);
    }

    public void writeEndElement() throws XMLStreamException
    {
        // Lowered before the break so the end tag lines up with its start tag.
        depth--;

        if (!hasText)
        {
            newLine();
        }

        // Cleared so the parent's end tag again starts on its own line.
        hasText = false;
        super.writeEndElement();

    }

    public void writeEmptyElement(String localName) throws XMLStreamException
    {
        newLine();
        hasText = false;
        super.writeEmptyElement(localName);
    }

    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
    {
        newLine();
        hasText = false;
        super.writeEmptyElement(namespaceURI, localName);
    }

    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
    {
        newLine();
        hasText = false;
        super.writeEmptyElement(prefix, localName, namespaceURI);
    }

    public void writeComment(String data) throws XMLStreamException
    {
        if (!hasText)
        {
            newLine();
        }

        super.writeComment(data);
    }

    public void writeProcessingInstruction(String target) throws XMLStreamException
    {
        if (!hasText)
        {
            newLine();
        }

        super.writeProcessingInstruction(target);
    }

    public void writeProcessingInstruction(String target, String data) throws XMLStreamException
    {
        if (!hasText)
        {
            newLine();
        }

        super.writeProcessingInstruction(target, data);
    }

    public void writeDTD(String dtd) throws XMLStreamException
    {
        if (!hasText)
        {
            newLine();
        }

        super.writeDTD(dtd);
    }

    /**
     * CDATA counts as text, so the enclosing end tag stays on the same line.
     */
    public void writeCData(String data) throws XMLStreamException
    {
        hasText = true;

        super.writeCData(data);
    }

    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException
    {
        hasText = true;

        super.writeCharacters(text, start, len);
    }

    public void writeCharacters(String text) throws XMLStreamException
    {
        hasText = true;

        super.writeCharacters(text);
    }

    private void newLine() throws XMLStreamException
    {
        // Calls the delegate directly rather than this class's writeCharacters, which would set
        // hasText and suppress later breaks.
        super.writeCharacters(newLine);

        for (int i = 0; i < depth; i++)
        {
            super.writeCharacters(indent);
        }
    }
}
