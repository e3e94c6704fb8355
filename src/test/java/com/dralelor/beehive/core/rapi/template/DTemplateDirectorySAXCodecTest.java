/*
 * Encodes a three-level DTemplateDirectory tree with DTemplateDirectoryXMLCodec and parses it back
 * with DTemplateDirectorySAXCodec as a SAX content handler. It checks that subdirectories nest
 * correctly and that a template info listed after a nested subdirectory is attached to the
 * directory it belongs to.
 */
package com.dralelor.beehive.core.rapi.template;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A template directory tree written by DTemplateDirectoryXMLCodec reads back through
 * DTemplateDirectorySAXCodec.
 */
public class DTemplateDirectorySAXCodecTest
{
    @Test
    public void readsNestedSubdirectoriesAndTheTemplatesAfterThem() throws Exception
    {
        DTemplateDirectory leaf = new DTemplateDirectory();
        leaf.setName("leaf");
        DTemplateDirectory sub = new DTemplateDirectory();
        sub.setName("sub");
        sub.addToSubdirectories(leaf);
        DTemplateInfo info = new DTemplateInfo();
        info.setName("page.isml");
        DTemplateDirectory root = new DTemplateDirectory();
        root.setName("default");
        root.addToSubdirectories(sub);
        // The root holds both the subdirectory tree and page.isml, so its template info comes
        // after a nested subdirectory that has been fully closed.
        root.addToTemplateInfos(info);

        StringWriter text = new StringWriter();
        XMLWriter writer = new XMLWriter(text);
        new DTemplateDirectoryXMLCodec().encodeAsElement(root, writer, false);
        writer.flush();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
        DTemplateDirectorySAXCodec codec = new DTemplateDirectorySAXCodec();
        reader.setContentHandler(codec);
        reader.parse(new InputSource(new StringReader(text.toString())));

        DTemplateDirectory read = (DTemplateDirectory)codec.getResult();
        assertEquals("default", read.getName());
        // getSubdirectories returns an Enumeration, so nextElement takes the first and only child.
        DTemplateDirectory readSub = (DTemplateDirectory)read.getSubdirectories().nextElement();
        assertEquals("sub", readSub.getName());
        assertEquals("leaf", ((DTemplateDirectory)readSub.getSubdirectories().nextElement()).getName());
        // sub must have no template infos: if page.isml were added to the most recently open
        // directory instead of the root, this count would be 1.
        assertEquals(0, readSub.getTemplateInfosCount());
        assertEquals("page.isml", ((DTemplateInfo)read.getTemplateInfos().nextElement()).getName());
    }
}
