/*
 * Builds a DJoinNode from SAX events. The first start tag is taken as the root: dbo.null="1" makes
 * the result null, otherwise a DJoinNode is created with the id attribute. Inside descriptions and
 * display wrappers, each DDescription or DNodeDisplay element is handed to a delegate codec chosen
 * from its dbo.type. level tracks the delegate's depth so that its result is collected only at its
 * own end tag.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.SAXException;

public class DJoinNodeSAXCodec extends SAXCodec
{
   private DJoinNode instance = null;
   private SAXCodec  delegate = null;
   private boolean   isNull = false;
   private int       level = 0;
   private boolean   inRoot = false;
    /**
     * Set while inside the matching wrapper, so a DDescription or DNodeDisplay element is only
     * delegated when it sits in its wrapper.
     */
    private boolean inDescriptions = false;
    private boolean inDisplay = false;

   public Object getResult()
   {
      return instance;
   }

   public void startElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qualifiedName, org.xml.sax.Attributes atts)
        throws org.xml.sax.SAXException
   {

      // A started delegate owns all events until its element closes, and level counts each start
      // tag forwarded.
      if (delegate != null)
      {
         delegate.startElement(namespaceURI, localName, qualifiedName, atts);
         level++;
         return;
      }

      if (isNull == true)
      {
         return;
      }

      // The result stays null until the root's start tag is seen.
      if (inRoot == false)
      {
         inRoot = true;
         String nil;
         nil = atts.getValue("dbo.null");
         if ("1".equals(nil))
         {
            isNull = true;
            return;
         }
         instance = new DJoinNode();
         java.lang.String _id = atts.getValue("id");
         instance.setId(_id);
      }
       else if ("descriptions".equals(localName))
       {
          inDescriptions = true;
       }
       else if (inDescriptions == true && "DDescription".equals(localName))
       {
          String dboType = atts.getValue("dbo.type");
          if (dboType != null && dboType.length() > 0)
          {
             try
             {
                // Builds the codec named by dbo.type plus SAXCodec by reflection; e.g. a
                // DDescription element of type com.dralelor.beehive.core.rapi.common.DDescription
                // would get com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec, the same
                // class as the default below.
                Class clazz = Class.forName(dboType + "SAXCodec");
                delegate = (SAXCodec) clazz.newInstance();
             } catch (Exception cex)
             {
                throw new SAXException(cex);
             }
          }
          else
          {
             delegate = new DDescriptionSAXCodec();
          }
          delegate.startElement(namespaceURI, localName, qualifiedName, atts);
          level++;
       }
       else if ("display".equals(localName))
       {
          inDisplay = true;
       }
       else if (inDisplay == true && "DNodeDisplay".equals(localName))
       {
          String dboType = atts.getValue("dbo.type");
          if (dboType != null && dboType.length() > 0)
          {
             try
             {
                Class clazz = Class.forName(dboType + "SAXCodec");
                delegate = (SAXCodec) clazz.newInstance();
             } catch (Exception cex)
             {
                throw new SAXException(cex);
             }
          }
          else
          {
             delegate = new DNodeDisplaySAXCodec();
          }
          delegate.startElement(namespaceURI, localName, qualifiedName, atts);
          level++;
       }

    }

    public void characters(char[] values, int start, int length)
        throws org.xml.sax.SAXException
   {
      if (isNull == true)
      {
         return;
      }
      // Character data only matters inside a delegated element; otherwise it is discarded.
      if (delegate != null)
      {
         delegate.characters(values, start, length);
      }
   }


   public void endElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qualifiedName)
        throws org.xml.sax.SAXException
   {

      if (isNull == true)
      {
         return;
      }

      // Level is lowered first so that the delegate's own end tag is recognised at zero; for
      // <DNodeDisplay><x/></DNodeDisplay>, the end of x leaves level 1 and is forwarded, and the
      // end of DNodeDisplay reaches 0 and finishes the delegate.
      if (delegate != null)
      {
         level--;
      }

       // The root's end tag resets inRoot without clearing the instance.
       if ("DJoinNode".equals(localName))
      {
         inRoot = false;
      }
       else if ("descriptions".equals(localName) && level == 0)
       {
          inDescriptions = false;
       }
       else if (inDescriptions == true && "DDescription".equals(localName) && level == 0)
       {
          delegate.endElement(namespaceURI, localName, qualifiedName);
          DDescription daugtherInstance = (DDescription) delegate.getResult();
          instance.addToDescriptions(daugtherInstance);
          delegate = null;
       }
       else if ("display".equals(localName) && level == 0)
       {
          inDisplay = false;
       }
       else if (inDisplay == true && "DNodeDisplay".equals(localName) && level == 0)
       {
          delegate.endElement(namespaceURI, localName, qualifiedName);
          DNodeDisplay daugtherInstance = (DNodeDisplay) delegate.getResult();
          // setDisplay replaces any earlier value, so only the last DNodeDisplay in the document
          // is kept, while descriptions accumulate.
          instance.setDisplay(daugtherInstance);
          delegate = null;
       }
       else if (delegate != null)
      {
         delegate.endElement(namespaceURI, localName, qualifiedName);
      }
   }
}
