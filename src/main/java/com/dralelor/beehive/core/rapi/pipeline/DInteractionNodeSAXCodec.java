/*
 * Builds a DInteractionNode from SAX events as a small state machine. The first element seen
 * becomes the root: it either marks the result null through dbo.null or creates the instance and
 * takes its id attribute. Later elements either set an in-flag for a wrapper section or hand a
 * field value to a delegate SAXCodec. The delegate then receives every start, character and end
 * event until the matching end tag brings level back to zero, when its result is stored and the
 * delegate dropped. getResult returns the instance as filled so far, or null for a null root or
 * before any event.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.BooleanSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.SAXException;

public class DInteractionNodeSAXCodec extends SAXCodec
{
   private DInteractionNode instance = null;
   private SAXCodec  delegate = null;
   private boolean   isNull = false;
   /**
    * Depth of elements forwarded to the current delegate, counting its own start tag; zero at an
    * end tag means the delegate's element has just closed.
    */
   private int       level = 0;
   private boolean   inRoot = false;
    /**
     * These flags record which field or wrapper section is open, so that an end tag can be matched
     * to the delegate that must finish it.
     */
    private boolean inTransactionRequired = false;
    private boolean inInteractionProcessor = false;
    private boolean inDescriptions = false;
    private boolean inDisplay = false;
    private boolean inTemplate = false;

   public Object getResult()
   {
      return instance;
   }

   public void startElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qualifiedName, org.xml.sax.Attributes atts)
        throws org.xml.sax.SAXException
   {

      // While a delegate is active every start tag belongs to it, whatever its name, so nested
      // elements such as a description's own children never reach the dispatch below.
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

      // Any element name is accepted as the root; only its attributes are read.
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
         instance = new DInteractionNode();
         java.lang.String _id = atts.getValue("id");
         instance.setId(_id);
      }
       else if ("transactionRequired".equals(localName))
       {
          inTransactionRequired = true;
          delegate = new BooleanSAXCodec();
          delegate.startElement(namespaceURI, localName, qualifiedName, atts);
          level++;
       }
       else if ("interactionProcessor".equals(localName))
       {
          inInteractionProcessor = true;
          delegate = new StringSAXCodec();
          delegate.startElement(namespaceURI, localName, qualifiedName, atts);
          level++;
       }
       else if ("descriptions".equals(localName))
       {
          inDescriptions = true;
       }
       else if (inDescriptions == true && "DDescription".equals(localName))
       {
          // When dbo.type is given, the codec is the class named by that value plus SAXCodec,
          // loaded by reflection and built through its no-argument constructor; e.g.
          // com.dralelor.beehive.core.rapi.pipeline.DInteractionNode would load this class.
          // Loading or construction failures are wrapped in a SAXException.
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
             delegate = new DDescriptionSAXCodec();
          }
          // The delegate is given the element's own start tag and attributes too, and level
          // becomes 1 for it.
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
       else if ("template".equals(localName))
       {
          inTemplate = true;
       }
       else if (inTemplate == true && "DTemplate".equals(localName))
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
             delegate = new DTemplateSAXCodec();
          }
          delegate.startElement(namespaceURI, localName, qualifiedName, atts);
          level++;
       }

    }

    /**
     * Text goes only to an active delegate; character data directly inside the root or a wrapper
     * is dropped.
     */
    public void characters(char[] values, int start, int length)
        throws org.xml.sax.SAXException
   {
      if (isNull == true)
      {
         return;
      }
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

      // Decrementing before the checks below means the delegate's own closing tag arrives with
      // level 0, while tags nested in it leave level above 0 and fall through to the last branch.
      if (delegate != null)
      {
         level--;
      }

       // The root's end tag only clears inRoot; the instance is kept for getResult.
       if ("DInteractionNode".equals(localName))
      {
         inRoot = false;
      }
       else if (inTransactionRequired == true && "transactionRequired".equals(localName) && level == 0)
       {
          // The delegate gets its closing tag before its result is read, and its Boolean result is
          // unboxed into the primitive setter.
          delegate.endElement(namespaceURI, localName, qualifiedName);
          Boolean _transactionRequired = (Boolean) delegate.getResult();
          instance.setTransactionRequired(_transactionRequired);
          inTransactionRequired = false;
          delegate = null;
       }
       else if (inInteractionProcessor == true && "interactionProcessor".equals(localName) && level == 0)
       {
          delegate.endElement(namespaceURI, localName, qualifiedName);
          String _interactionProcessor = (String) delegate.getResult();
          instance.setInteractionProcessor(_interactionProcessor);
          inInteractionProcessor = false;
          delegate = null;
       }
       else if ("descriptions".equals(localName) && level == 0)
       {
          // A wrapper's end tag only clears its flag, so DDescription elements outside it are no
          // longer delegated.
          inDescriptions = false;
       }
       else if (inDescriptions == true && "DDescription".equals(localName) && level == 0)
       {
          delegate.endElement(namespaceURI, localName, qualifiedName);
          DDescription daugtherInstance = (DDescription) delegate.getResult();
          // Each finished description is appended, so repeated DDescription elements add up in
          // document order while display and template keep only the last one set.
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
          instance.setDisplay(daugtherInstance);
          delegate = null;
       }
       else if ("template".equals(localName) && level == 0)
       {
          inTemplate = false;
       }
       else if (inTemplate == true && "DTemplate".equals(localName) && level == 0)
       {
          delegate.endElement(namespaceURI, localName, qualifiedName);
          DTemplate daugtherInstance = (DTemplate) delegate.getResult();
          instance.setTemplate(daugtherInstance);
          delegate = null;
       }
       else if (delegate != null)
      {
         // Tags nested inside a delegate's element end here and are passed on; with no delegate,
         // unknown end tags are ignored.
         delegate.endElement(namespaceURI, localName, qualifiedName);
      }
   }
}
