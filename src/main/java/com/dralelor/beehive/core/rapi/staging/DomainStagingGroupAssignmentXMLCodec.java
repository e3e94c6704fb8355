/*
 * Converts a DomainStagingGroupAssignment to and from XML text through the XMLWriter and XMLReader
 * helpers. encodeAsElement writes a dbo.type-tagged element with domainName and stagingGroupName
 * children, and decodeAsElement reads the same shape back from a DOM element. A null object is
 * written as a self-closing dbo.null="1" element only when forceSend is true, and such an element
 * decodes back to null.
 */
package com.dralelor.beehive.core.rapi.staging;

public class DomainStagingGroupAssignmentXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec
{

  public void encodeAsElement( Object obj, com.dralelor.beehive.foundation.xmlutil.XMLWriter out, boolean b) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
  {
    String tag = "DomainStagingGroupAssignment";
    // Fixes the tag to DomainStagingGroupAssignment, the element name that StagingContentSAXCodec
    // matches inside assignments.
    this.encodeAsElement(tag, obj, out, b);
  }

  public void encodeAsElement( String tag, Object obj, com.dralelor.beehive.foundation.xmlutil.XMLWriter out, boolean forceSend) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
  {
    if(obj == null)
    {
        if (forceSend) out.print("<" + tag + " dbo.null=\"1\"/>");
        return;
    }

    DomainStagingGroupAssignment object = (DomainStagingGroupAssignment) obj;

    out.print('<');
    out.print(tag);
    out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment\"");
    out.println('>');

    String domainName = object.getDomainName();
    out.printAsElement("domainName", domainName, false);
    String stagingGroupName = object.getStagingGroupName();
    out.printAsElement("stagingGroupName", stagingGroupName, false);

    out.print('<');
    out.print('/');
    out.print(tag);
    out.println('>');

  }

  public Object decodeAsElement( org.w3c.dom.Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader xmlReader) throws com.dralelor.beehive.foundation.xmlutil.DecodeException
  {
     com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment instance = null;
     org.w3c.dom.NodeList _nodeList = null;
     org.w3c.dom.Element _element = null;
     String nil = null;

     if( element == null) throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("DomainStagingGroupAssignmentXMLCodec");

     // DOM getAttribute returns an empty string, not null, when the attribute is absent, so equals
     // is never called on null here.
     nil = element.getAttribute("dbo.null");
     if ( nil.equals("1") ) return null;

     instance = new com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment();

     // getElementsByTagName searches all descendants in document order, so item(0) is the first
     // domainName at any depth; when none exists the field stays null.
     _nodeList = element.getElementsByTagName("domainName");
     if ( _nodeList != null )
     {
       _element = (org.w3c.dom.Element)_nodeList.item(0);
       if ( _element != null )
       {
        String result = xmlReader.readStringAsElement(_element);
        instance.setDomainName(result);
       }
     }
     _nodeList = element.getElementsByTagName("stagingGroupName");
     if ( _nodeList != null )
     {
       _element = (org.w3c.dom.Element)_nodeList.item(0);
       if ( _element != null )
       {
        String result = xmlReader.readStringAsElement(_element);
        instance.setStagingGroupName(result);
       }
     }

     return instance;
  }

}
