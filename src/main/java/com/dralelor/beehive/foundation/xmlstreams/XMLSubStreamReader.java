package com.dralelor.beehive.foundation.xmlstreams;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * Helper class for sub document stream handling. The instance based on a parent stream starting on
 * the start element 'start' and ends when the 'end' element of 'start' is reached. This class
 * used a delegate architecture and allows the nested access to re-parse nested XML content.
 * 
 */
public class XMLSubStreamReader extends StreamReaderDelegate
{
    /** nesting depth relative to the start element; negative once its end element was read */
    private int depth = 0;

    /**
     * Returns whether the end of this sub document is reached.
     * 
     * @return 'true' if the end of this sub document is reached
     */
    private boolean atDocEnd()
    {
        return (depth < 0);
    }

    public XMLSubStreamReader(XMLStreamReader parent)
    {
        super(parent);

        // Depth counting assumes the start element has already been consumed, so the reader must
        // begin positioned on it.
        if (parent.getEventType() != XMLStreamConstants.START_ELEMENT)
            throw new IllegalStateException("Parent XMLStreamReader must be positioned on a START_ELEMENT for creation of XMLSubStreamReader.");
    }

    /**
     * @see javax.xml.stream.XMLStreamReader#next()
     */
    public int next() throws XMLStreamException
    {
        int event;

        // After the closing tag of the start element, END_DOCUMENT is reported without reading on,
        // which leaves the parent positioned on that end tag.
        if (atDocEnd())
        {
            event = XMLStreamConstants.END_DOCUMENT;
        }
        else
        {
            // get next from stream
            event = super.next();

            if (event == XMLStreamConstants.START_ELEMENT)
            {
                depth++;
            }
            else if (event == XMLStreamConstants.END_ELEMENT)
            {
                // depth reaches -1 exactly at the start element's own end tag, and that
                // END_ELEMENT is still returned to the caller.
                depth--;
            }
        }

        return event;
    }

    /**
     * @see javax.xml.stream.XMLStreamReader#nextTag()
     */
    public int nextTag() throws XMLStreamException
    {
        int event;

        if (atDocEnd())
        {
            event = XMLStreamConstants.END_DOCUMENT;
        }
        else
        {
            // nextTag skips whitespace and comments but returns only element events, so the same
            // depth counting applies.
            event = super.nextTag();

            if (event == XMLStreamConstants.START_ELEMENT)
            {
                depth++;
            }
            else if (event == XMLStreamConstants.END_ELEMENT)
            {
                depth--;
            }
        }

        return event;
    }

    /**
     * @see javax.xml.stream.XMLStreamReader#hasNext()
     */
    public boolean hasNext() throws XMLStreamException
    {
        // Stops at the sub document's end even when the parent has more content.
        if (atDocEnd())
            return false;

        return super.hasNext();
    }
}
