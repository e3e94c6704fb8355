/*
 * Holds the shared string constants for XML output: entity escapes and CDATA markers, the XML
 * declaration, and namespace URIs paired with the prefixes bound to them.
 */
package com.dralelor.beehive.foundation.xmlutil;

public interface XMLConstants
   {

   public static final String CDATA_BEGIN = "<![CDATA[";
   public static final String CDATA_END = "]]>";
   /**
    * Entity references for the characters XML reserves; text written with these parses back to the
    * original characters.
    */
   public static final String LT = "&lt;";
   public static final String GT = "&gt;";
   public static final String AMP = "&amp;";
   public static final String APOS = "&apos;";
   public static final String QUOT = "&quot;";


   public static final String HEADER_VERSION = "urn:schemas-biztalk-org/biztalk-0.81.xml";
   /**
    * Declares UTF-8, so everything written after this header must be UTF-8 encoded for a parser to
    * read it correctly.
    */
   public static final String XML_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
   public static final String SOAP_ENV_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
   public static final String SOAP_ENVELOPE_PREFIX =  "SOAP-ENV";
   public static final String SOAP_ENCODING_NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";
   public static final String SOAP_ENCODING_PREFIX =  "SOAP-ENC";
   public static final String DRALELOR_NAMESPACE = "http://vendor.example/namespaces/soap";
   public static final String DRALELOR_PREFIX =  "vendor";
   public static final String XSI_NAMESPACE = "http://www.w3.org/1999/XMLSchema-instance";

   // The following defines the prefix used for the Body block wrapper
   public static final String BODYBLOCK_PREFIX = "m";

   }
