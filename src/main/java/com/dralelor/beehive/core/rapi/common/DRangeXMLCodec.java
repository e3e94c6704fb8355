/*
 * Converts a DRange to and from an XML element, named "range" by default. The string and date
 * bounds travel as attributes, with dates written and read using the pattern "yyyy-MM-dd
 * HH:mm:ss", and the two Money bounds travel as child elements named from-money and to-money. Null
 * handling mirrors the point codec: a null root becomes a self-closing element carrying
 * dbo.null="1", and decoding returns null for that marker. A null DOM element is rejected with a
 * DecodeException.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;

import java.text.SimpleDateFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DRangeXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec 
{

    public DRangeXMLCodec()
    {
    }

    public void encodeAsElement(Object object, com.dralelor.beehive.foundation.xmlutil.XMLWriter xmlWriter, boolean isRoot)
        throws EncodeException
    {
    	// "range" is also the element name whose end DRangeSAXCodec treats as the end of the root,
    	// so both decoders expect the same outer tag.
    	String rootName= "range";
        this.encodeAsElement(rootName, object, xmlWriter, isRoot);
    }

    public void encodeAsElement(String elementName, Object object, com.dralelor.beehive.foundation.xmlutil.XMLWriter xmlWriter, boolean isRoot)
        throws EncodeException
    {
        if (object != null) 
        {
            DRange objectAsDRange = (DRange) object;
            xmlWriter.print('<');
            xmlWriter.print(elementName);
            // add attribute
            xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DRange\"");

            // get 'from' value
            String fromString= objectAsDRange.getFromString();
            // Attributes are printed before the closing '>' of the start tag, so every attribute
            // write must come before the println at the end of the attribute block.
            xmlWriter.printAsAttribute("from", fromString);
            // get 'to' value
            String toString= objectAsDRange.getToString();
            xmlWriter.printAsAttribute("to", toString);

            // get 'from-date' value
            java.util.Date fromDate= objectAsDRange.getFromDate();
            // Formatting needs a non-null date, so a null date skips the formatter and goes
            // straight to the writer.
            if (fromDate != null) {
	                // A fresh SimpleDateFormat per call avoids sharing one between threads, since
	                // that class is not thread-safe. The pattern keeps whole seconds only, so
	                // milliseconds are lost on a round trip, and the JVM default time zone is used
	                // on both sides.
	                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                xmlWriter.printAsAttribute("from-date", fmt.format(fromDate));
            }
            else
                xmlWriter.printAsAttribute("from-date", fromDate);
            // get 'to-date' value
            java.util.Date toDate= objectAsDRange.getToDate();
            // Same null split as for from-date, using the same pattern so that readDateAsAttribute
            // can parse it back.
            if (toDate != null) {
	                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	                xmlWriter.printAsAttribute("to-date", fmt.format(toDate));
            }
            else
                xmlWriter.printAsAttribute("to-date", toDate);
            // end of attribute, start of body
            xmlWriter.println('>');            
            // write instance variables
            xmlWriter.printAsElement(s_FromMoneyElement, objectAsDRange.getFromMoney(), false);	         
            // The Money bounds are written as child elements, in the order from-money then
            // to-money, with isRoot false.
            xmlWriter.printAsElement(s_ToMoneyElement, objectAsDRange.getToMoney(), false);	         
            // close element
            xmlWriter.print('<');
            xmlWriter.print('/');
            xmlWriter.print(elementName);
            xmlWriter.println('>');
        } 		 
        else if (isRoot)
        {
            xmlWriter.print("<" + elementName + " dbo.null=\"1\"" + "/>");
        }
    }

    public Object decodeAsElement(Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader xmlReader)
        throws DecodeException
    {
        DRange obj = null;         // object to be read
        NodeList nl = null;        // list of nodes
        Element el = null;         // individual element
        String s = null;           // needed for attribute reading

        if (element != null) 
        {
        	// check if object is null
	        s = element.getAttribute("dbo.null");
	        // getAttribute yields an empty string when dbo.null is absent, so only an explicit "1"
	        // short-circuits to null.
	        if(s.equals("1"))
	        {
	            return null;
	        }

            // create new object
            obj = new DRange();

            // read string
            String fromString = xmlReader.readStringAsAttribute(element, "from"); // get attribute
                        obj.setFromString(fromString);       
            String toString = xmlReader.readStringAsAttribute(element, "to"); // get attribute
                        obj.setToString(toString);       

            // read date
            java.util.Date fromDate = xmlReader.readDateAsAttribute(element, "from-date", "yyyy-MM-dd HH:mm:ss"); // get attribute
                        // The date pattern here must match the one used when encoding, or the
                        // written attribute text will not parse back into the same date.
                        obj.setFromDate(fromDate);
                            
            java.util.Date toDate = xmlReader.readDateAsAttribute(element, "to-date", "yyyy-MM-dd HH:mm:ss"); // get attribute
                        obj.setToDate(toDate);

            // Getting the instance variable data

            nl = element.getElementsByTagName(s_FromMoneyElement);            
            // getElementsByTagName matches descendants at any depth and item(0) takes the first;
            // when no from-money element exists, the bound stays null.
            if (nl != null && (el = (Element) nl.item(0)) != null) 
            {
                com.dralelor.beehive.foundation.quantity.Money fromMoney = xmlReader.readMoneyAsElement(el);        
                obj.setFromMoney( fromMoney );
            }
            
            nl = element.getElementsByTagName(s_ToMoneyElement);            
            // A missing to-money element leaves toMoney null, just as an absent from-money does.
            if (nl != null && (el = (Element) nl.item(0)) != null) 
            {
                com.dralelor.beehive.foundation.quantity.Money toMoney = xmlReader.readMoneyAsElement(el);        
                obj.setToMoney( toMoney );
            }
            
            return obj;
        }
        else
        {
            // A null element is an error here, unlike a null object on encode, which is written as
            // the dbo.null marker.
            throw new DecodeException("DRangeXMLCodec");
        }
    }

	/**
	 * These names are shared by encode and decode and match the literals that DRangeSAXCodec
	 * compares against.
	 */
	private static String s_FromMoneyElement= "from-money";
	private static String s_ToMoneyElement= "to-money";

}
