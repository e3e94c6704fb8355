/*
 * Wraps one XMLStreamWriter and forwards each call to it with the same arguments, returning its
 * result. The wrapper keeps no state of its own, so open elements, namespace bindings and
 * properties all live in the wrapped writer. The wrapped writer's rules on call order apply
 * unchanged, because nothing is checked here. A subclass changes output by overriding a method and
 * calling the super method for whatever it still wants written.
 */
package com.dralelor.beehive.foundation.xmlstreams;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base of the XML stream writers that change what another writer writes: every call is handed on
 * to the wrapped writer, and subclasses override the calls they change (as
 * {@link javax.xml.stream.util.StreamReaderDelegate} does for readers).
 */
public class StreamWriterDelegate implements XMLStreamWriter
{
    /**
     * Private, so subclasses reach the wrapped writer only through the super methods.
     */
    private final XMLStreamWriter writer;

    /**
     * @param writer the writer to hand the calls on to
     */
    public StreamWriterDelegate( XMLStreamWriter writer )
    {
        // The writer is not checked here; a null one fails with NullPointerException only at the
        // first forwarded call.
        this.writer = writer;
    }

    /**
     * @see XMLStreamWriter#close
     */
    @Override
    public void close() throws XMLStreamException
    {
        // Closing the wrapper closes the wrapped writer. Under StAX, close does not close the
        // underlying output stream.
        writer.close();
    }

    /**
     * @see XMLStreamWriter#flush
     */
    @Override
    public void flush() throws XMLStreamException
    {
        writer.flush();
    }

    /**
     * @see XMLStreamWriter#getNamespaceContext
     */
    @Override
    public NamespaceContext getNamespaceContext()
    {
        // This is the wrapped writer's context, so prefixes bound through either object are seen
        // by both.
        return writer.getNamespaceContext();
    }

    /**
     * @see XMLStreamWriter#getPrefix
     */
    @Override
    public String getPrefix(String a) throws XMLStreamException
    {
        return writer.getPrefix(a);
    }

    /**
     * @see XMLStreamWriter#getProperty
     */
    @Override
    public Object getProperty(String a) throws IllegalArgumentException
    {
        // The wrapped writer decides which property names it knows and throws
        // IllegalArgumentException for the others.
        return writer.getProperty(a);
    }

    /**
     * @see XMLStreamWriter#setDefaultNamespace
     */
    @Override
    public void setDefaultNamespace(String a) throws XMLStreamException
    {
        writer.setDefaultNamespace(a);
    }

    /**
     * @see XMLStreamWriter#setNamespaceContext
     */
    @Override
    public void setNamespaceContext(NamespaceContext a) throws XMLStreamException
    {
        // This replaces the context of the wrapped writer itself, not a copy held by the wrapper.
        writer.setNamespaceContext(a);
    }

    /**
     * @see XMLStreamWriter#setPrefix
     */
    @Override
    public void setPrefix(String a, String b) throws XMLStreamException
    {
        writer.setPrefix(a, b);
    }

    /**
     * @see XMLStreamWriter#writeAttribute
     */
    @Override
    public void writeAttribute(String a, String b) throws XMLStreamException
    {
        // The three writeAttribute overloads forward separately and never call one another, so a
        // subclass that rewrites attributes must override all three to catch every attribute.
        writer.writeAttribute(a, b);
    }

    /**
     * @see XMLStreamWriter#writeAttribute
     */
    @Override
    public void writeAttribute(String a, String b, String c) throws XMLStreamException
    {
        // Arguments are namespace URI, local name, value.
        writer.writeAttribute(a, b, c);
    }

    /**
     * @see XMLStreamWriter#writeAttribute
     */
    @Override
    public void writeAttribute(String a, String b, String c, String d) throws XMLStreamException
    {
        // Arguments are prefix, namespace URI, local name, value; this differs from the element
        // methods, which take the local name before the URI.
        writer.writeAttribute(a, b, c, d);
    }

    /**
     * @see XMLStreamWriter#writeCData
     */
    @Override
    public void writeCData(String a) throws XMLStreamException
    {
        writer.writeCData(a);
    }

    /**
     * @see XMLStreamWriter#writeCharacters
     */
    @Override
    public void writeCharacters(String a) throws XMLStreamException
    {
        // Text can also arrive through the char array overload, so a subclass that filters text
        // must override both.
        writer.writeCharacters(a);
    }

    /**
     * @see XMLStreamWriter#writeCharacters
     */
    @Override
    public void writeCharacters(char[] a, int b, int c) throws XMLStreamException
    {
        // Arguments are the array, the start offset and the number of characters, not an end
        // index.
        writer.writeCharacters(a, b, c);
    }

    /**
     * @see XMLStreamWriter#writeComment
     */
    @Override
    public void writeComment(String a) throws XMLStreamException
    {
        writer.writeComment(a);
    }

    /**
     * @see XMLStreamWriter#writeDTD
     */
    @Override
    public void writeDTD(String a) throws XMLStreamException
    {
        writer.writeDTD(a);
    }

    /**
     * @see XMLStreamWriter#writeDefaultNamespace
     */
    @Override
    public void writeDefaultNamespace(String a) throws XMLStreamException
    {
        writer.writeDefaultNamespace(a);
    }

    /**
     * @see XMLStreamWriter#writeEmptyElement
     */
    @Override
    public void writeEmptyElement(String a) throws XMLStreamException
    {
        writer.writeEmptyElement(a);
    }

    /**
     * @see XMLStreamWriter#writeEmptyElement
     */
    @Override
    public void writeEmptyElement(String a, String b) throws XMLStreamException
    {
        writer.writeEmptyElement(a, b);
    }

    /**
     * @see XMLStreamWriter#writeEmptyElement
     */
    @Override
    public void writeEmptyElement(String a, String b, String c) throws XMLStreamException
    {
        // Arguments are prefix, local name, namespace URI.
        writer.writeEmptyElement(a, b, c);
    }

    /**
     * @see XMLStreamWriter#writeEndDocument
     */
    @Override
    public void writeEndDocument() throws XMLStreamException
    {
        writer.writeEndDocument();
    }

    /**
     * @see XMLStreamWriter#writeEndElement
     */
    @Override
    public void writeEndElement() throws XMLStreamException
    {
        // Takes no name; the wrapped writer closes the element it opened last, so a subclass that
        // skips a start element must also skip its end.
        writer.writeEndElement();
    }

    /**
     * @see XMLStreamWriter#writeEntityRef
     */
    @Override
    public void writeEntityRef(String a) throws XMLStreamException
    {
        writer.writeEntityRef(a);
    }

    /**
     * @see XMLStreamWriter#writeNamespace
     */
    @Override
    public void writeNamespace(String a, String b) throws XMLStreamException
    {
        // Arguments are prefix, namespace URI.
        writer.writeNamespace(a, b);
    }

    /**
     * @see XMLStreamWriter#writeProcessingInstruction
     */
    @Override
    public void writeProcessingInstruction(String a) throws XMLStreamException
    {
        writer.writeProcessingInstruction(a);
    }

    /**
     * @see XMLStreamWriter#writeProcessingInstruction
     */
    @Override
    public void writeProcessingInstruction(String a, String b) throws XMLStreamException
    {
        // Arguments are target, data.
        writer.writeProcessingInstruction(a, b);
    }

    /**
     * @see XMLStreamWriter#writeStartDocument
     */
    @Override
    public void writeStartDocument() throws XMLStreamException
    {
        writer.writeStartDocument();
    }

    /**
     * @see XMLStreamWriter#writeStartDocument
     */
    @Override
    public void writeStartDocument(String a) throws XMLStreamException
    {
        // The single argument is the XML version.
        writer.writeStartDocument(a);
    }

    /**
     * @see XMLStreamWriter#writeStartDocument
     */
    @Override
    public void writeStartDocument(String a, String b) throws XMLStreamException
    {
        // Arguments are encoding, then version.
        writer.writeStartDocument(a, b);
    }

    /**
     * @see XMLStreamWriter#writeStartElement
     */
    @Override
    public void writeStartElement(String a) throws XMLStreamException
    {
        // As with attributes, the three start element overloads forward independently, and a
        // subclass renaming elements must cover each of them.
        writer.writeStartElement(a);
    }

    /**
     * @see XMLStreamWriter#writeStartElement
     */
    @Override
    public void writeStartElement(String a, String b) throws XMLStreamException
    {
        writer.writeStartElement(a, b);
    }

    /**
     * @see XMLStreamWriter#writeStartElement
     */
    @Override
    public void writeStartElement(String a, String b, String c) throws XMLStreamException
    {
        // Arguments are prefix, local name, namespace URI.
        writer.writeStartElement(a, b, c);
    }
}
