/*
 * Writes a StagingContent as XML and reads it back from a DOM tree. encodeAsElement emits the
 * stagingMode child and then an assignments wrapper holding one DomainStagingGroupAssignment
 * element per entry. decodeAsElement rebuilds the mode and appends each decoded assignment in
 * document order. The wrapper is written only when at least one assignment exists, and a missing
 * wrapper decodes to an empty assignment list, so an empty list round-trips to an empty Vector.
 */
package com.dralelor.beehive.core.rapi.staging;

import java.util.Enumeration;

public class StagingContentXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec
{

  public void encodeAsElement( Object obj, com.dralelor.beehive.foundation.xmlutil.XMLWriter out, boolean b) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
  {
    String tag = "StagingContent";
    this.encodeAsElement(tag, obj, out, b);
  }

  public void encodeAsElement( String tag, Object obj, com.dralelor.beehive.foundation.xmlutil.XMLWriter out, boolean forceSend) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
  {
    if(obj == null)
    {
        // Without forceSend, a null object produces no output at all.
        if (forceSend) out.print("<" + tag + " dbo.null=\"1\"/>");
        return;
    }

    StagingContent object = (StagingContent) obj;

    out.print('<');
    out.print(tag);
    out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.staging.StagingContent\"");
    out.println('>');

    String stagingMode = object.getStagingMode();
    out.printAsElement("stagingMode", stagingMode, false);
    Enumeration assignments = java.util.Collections.enumeration(object.getAssignments());
    if (assignments.hasMoreElements()) {
	    out.println("<assignments>");		    
	    while ( assignments.hasMoreElements() )
	    {
	      // Each entry is written under the tag that the SAX and DOM decoders look for inside
	      // assignments.
	      out.printAsElement("DomainStagingGroupAssignment", assignments.nextElement(), false);
	    }
	    out.println("</assignments>");
    }

    out.print('<');
    out.print('/');
    out.print(tag);
    out.println('>');

  }

  public Object decodeAsElement( org.w3c.dom.Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader xmlReader) throws com.dralelor.beehive.foundation.xmlutil.DecodeException
  {
     com.dralelor.beehive.core.rapi.staging.StagingContent instance = null;
     org.w3c.dom.NodeList _nodeList = null;
     org.w3c.dom.Element _element = null;
     String nil = null;

     if( element == null) throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("StagingContentXMLCodec");

     nil = element.getAttribute("dbo.null");
     if ( nil.equals("1") ) return null;

     instance = new com.dralelor.beehive.core.rapi.staging.StagingContent();

     _nodeList = element.getElementsByTagName("stagingMode");
     if ( _nodeList != null )
     {
       _element = (org.w3c.dom.Element)_nodeList.item(0);
       if ( _element != null )
       {
        String result = xmlReader.readStringAsElement(_element);
        instance.setStagingMode(result);
       }
     }
     // Only direct children of the root are scanned for the wrapper, unlike the descendant search
     // used for stagingMode.
     org.w3c.dom.Node _node = element.getFirstChild();
     if ( _node == null ) return instance;

     while ( "assignments".equals(_node.getNodeName()) == false )
     {
        _node = _node.getNextSibling();
        if ( _node == null ) break;
     }
     if ( _node == null ) return instance;

     // iterate over the child nodes of <assignments>
     _node = _node.getFirstChild();
     while ( _node != null )
     {
       // The name check skips whitespace text and any other children of the wrapper.
       if ( _node.getNodeName().equals("DomainStagingGroupAssignment") )
       {
           _element = (org.w3c.dom.Element) _node;
           // Decoding is left to xmlReader.readObjectAsElement, and whatever it returns, including
           // null, is appended as is.
           com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment value = (com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment)xmlReader.readObjectAsElement(_element);
           instance.addToAssignments(value);
       }

       _node = _node.getNextSibling();
     }

     return instance;
  }

}
