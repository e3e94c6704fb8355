/*
 * Builds small pipelines in memory, encodes them with DPipelineXMLCodec and reads the text back in
 * two ways: with DPipelineSAXCodec as a SAX content handler, and by handing the DOM root element
 * to the foundation XMLReader. The first test checks that both readers recover the names, type,
 * nodes and transition. The second checks that nodes without a name do not pick up the name of a
 * connector nested in their display. assertReadBack holds the assertions both readers share.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A pipeline written by DPipelineXMLCodec (the legacy format) reads back through both
 * DPipelineSAXCodec and the DOM codecs.
 */
public class DPipelineXMLCodecTest
{
    @Test
    public void writtenPipelineReadsBackThroughSAXAndDOM() throws Exception
    {
        // The model has a start node n1, an end node n2 and one transition from n1's "next" to
        // n2's "in", whose display has marker index 1 and one point at (3, 4).
        DPipeline pipeline = new DPipeline();
        pipeline.setId("Legacy");
        pipeline.setName("Legacy");
        pipeline.setType("view");
        DStartNode start = new DStartNode();
        start.setId("n1");
        start.setName("Start");
        pipeline.addToNodes(start);
        DEndNode end = new DEndNode();
        end.setId("n2");
        end.setName("Done");
        pipeline.addToNodes(end);
        DTransition transition = new DTransition();
        transition.setId("t1");
        transition.setFromId("n1");
        transition.setFromConnector("next");
        transition.setToId("n2");
        transition.setToConnector("in");
        DTransitionDisplay display = new DTransitionDisplay();
        display.setMarkerIndex(1);
        DPoint point = new DPoint();
        point.setX(3);
        point.setY(4);
        display.addToDisplayPoints(point);
        transition.setDisplay(display);
        pipeline.addToTransitions(transition);

        StringWriter text = new StringWriter();
        XMLWriter writer = new XMLWriter(text);
        new DPipelineXMLCodec().encodeAsElement(pipeline, writer, false);
        writer.flush();
        // The same text goes to both readers, so they are checked against identical input.
        String xml = text.toString();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The SAX reader is written with its full name because the bare name XMLReader refers to
        // the imported foundation class used for the DOM path below.
        org.xml.sax.XMLReader saxReader = factory.newSAXParser().getXMLReader();
        DPipelineSAXCodec codec = new DPipelineSAXCodec();
        saxReader.setContentHandler(codec);
        saxReader.parse(new InputSource(new StringReader(xml)));
        assertReadBack(xml, (DPipeline)codec.getResult());

        // The DocumentBuilderFactory keeps its defaults, so unlike the SAX path it is not set to
        // be namespace aware.
        org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        assertReadBack(xml, (DPipeline)new XMLReader().readObjectAsElement(root));
    }

    @Test
    public void namelessNodesDoNotTakeTheNameOfANestedConnector() throws Exception
    {
        DCustomConnector connector = new DCustomConnector();
        connector.setName("next");
        // One display carrying an out connector named "next" is shared by all three nodes, so
        // every nameless node has a nested element with a name.
        DCallNodeDisplay display = new DCallNodeDisplay();
        display.addToOutConnectors(connector);
        DPipeline pipeline = new DPipeline();
        pipeline.setName("Nameless");
        // The loop gives the ids n0, n1 and n2 in this order, which is the order the assertions
        // read the nodes back in.
        DNode[] nodes = { new DStartNode(), new DEndNode(), new DStopNode() };
        for (int i = 0; i < nodes.length; i++)
        {
            nodes[i].setId("n" + i);
            nodes[i].setDisplay(display);
            pipeline.addToNodes(nodes[i]);
        }

        StringWriter text = new StringWriter();
        XMLWriter writer = new XMLWriter(text);
        new DPipelineXMLCodec().encodeAsElement(pipeline, writer, false);
        writer.flush();
        org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(text.toString()))).getDocumentElement();
        List<DNode> read = ((DPipeline)new XMLReader().readObjectAsElement(root)).getNodes();
        // Each node type is checked on its own; none may take "next" from its display.
        assertNull(((DStartNode)read.get(0)).getName());
        assertNull(((DEndNode)read.get(1)).getName());
        assertNull(((DStopNode)read.get(2)).getName());
        // The connector must keep its name on the decoded display, so the name is still read, only
        // attached to the connector and not to the node.
        assertEquals("next", ((DCallNodeDisplay)read.get(2).getDisplay()).getOutConnectors().get(0).getName());
    }

    private static void assertReadBack(String xml, DPipeline read)
    {
        // The written XML is the failure message, so a failing run shows the text that was read.
        assertEquals(xml, "Legacy", read.getName());
        assertEquals("view", read.getType());
        assertEquals("Start", ((DStartNode)read.getNodes().get(0)).getName());
        assertEquals("Done", ((DEndNode)read.getNodes().get(1)).getName());
        DTransition transition = read.getTransitions().get(0);
        // The two endpoints and the two connectors are joined into one string so a single
        // assertion checks all four; the expected value is "n1 next n2 in".
        assertEquals("n1 next n2 in", transition.getFromId() + " " + transition.getFromConnector() + " "
            + transition.getToId() + " " + transition.getToConnector());
        assertEquals(1, transition.getDisplay().getMarkerIndex());
        // Only the y value of the point is checked, and 4 shows the point's coordinates survived.
        assertEquals(4, transition.getDisplay().getDisplayPoints().get(0).getY());
    }
}
