package com.dralelor.beehive.foundation.xmlutil;

import org.w3c.dom.Element;

/**
 * Defines the minimum functionality that an XML codec has to fulfill. 
 *
 */
public interface XMLCodec 
   {

   /**
    * Converts the specified <code>object</code> into its corresponding XML representation.
    * Null-values are written only if <code>writeNulls</code> is set to <code>true</code>.
    */
   public void encodeAsElement(Object object, XMLWriter out, boolean writeNulls) throws EncodeException;
                       
   
   /**
    * Converts the specified <code>object</code> into its corresponding XML representation using
    * the specified <code>tagName</code> as tag name. Null-values are written only if <code>writeNulls</code>
    * is set to <code>true</code>.
    */
   public void encodeAsElement(String tagname, Object object, XMLWriter out, boolean writeNulls) throws EncodeException;
                       
                       
   /**
    * Decodes the specified <code>XMLElement</code> into the corresponding Java object.
    * If the tag represented by the <code>XMLElement</code> contains child DOM nodes representing
    * further objects, the xmlElementIO switches with this and re-enters the coding framework.
    */
   public Object decodeAsElement(Element xmlElement, XMLReader xmlElementIO) throws DecodeException;

   }
