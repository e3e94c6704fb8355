/*
 * Writes an ExchangeRate as a tagged element with five child elements and reads it back from a DOM
 * tree. encodeAsElement hands each field to the XMLWriter's printAsElement. decodeAsElement reads
 * each child back through the matching XMLReader method and falls back to a default when the child
 * is absent. The decoded calculation mode picks the constructor: mode 3 builds the rate from its
 * nested rate sequence, and any other mode uses the mode and conversion factor.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.ExchangeRate;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation of the XMLCodec for <code>ExchangeRate</code> objects.
 * XMLWriter class uses the XMLCodec when writing xml data and
 * XMLReader class uses the XMLCodec methods to read xml data.
 * 
 * @see com.dralelor.beehive.foundation.quantity.ExchangeRate
 * 
 * @see XMLCodec
 * @see XMLReader
 * @see XMLWriter
 * 
 */

public class ExchangeRateXMLCodec implements XMLCodec {

    /**
     * Default conversion factor when its element is absent; "0.0" gives a BigDecimal of value zero
     * with scale 1.
     */
    private static final BigDecimal BigDecimal_ZERO = new BigDecimal("0.0");
    
    public void encodeAsElement(Object obj, XMLWriter out, boolean onNull)
            throws EncodeException {

        encodeAsElement("ExchangeRate", obj, out, onNull);
    }

    public void encodeAsElement(String tag, Object obj, XMLWriter out,
            boolean onNull) throws EncodeException {
    	
        if (obj == null) {
            if (onNull) {
                // The null marker is written with print, so no newline follows it.
                out.print("<" + tag + " dbo.null=\"1\"/>");
            }
            return;
        }

        ExchangeRate object = (ExchangeRate) obj;

        out.print('<');
        out.print(tag);
        String type = "com.dralelor.beehive.foundation.quantity.ExchangeRate";
        out.print(" dbo.type=\"" + type + "\"");
        out.println('>');
        
        // Fields are written as source, target, mode, factor, then the sequence. Because the outer
        // fields come before rateSequence, they precede any nested rate's fields in document
        // order, and the decoder relies on that.
        out.printAsElement("sourceCurrencyMnemonic", object.getSourceCurrencyMnemonic(), false);
        
        out.printAsElement("targetCurrencyMnemonic", object.getTargetCurrencyMnemonic(), false);
        
        out.printAsElement("calculationMode", object.getCalculationMode(), false);
        
        out.printAsElement("conversionFactor", object.getConversionFactor(), false);
        
        out.printAsElement("rateSequence", object.getRateSequence(), false);

        out.print('<');
        out.print('/');
        out.print(tag);
        out.println('>');
    }

    public Object decodeAsElement(Element root, XMLReader reader)
        throws DecodeException {
    	
    	ExchangeRate instance = null;
        NodeList list = null;
        Element first = null;
        String rootAttribute = null;
        if (root != null) {
	        rootAttribute = root.getAttribute("dbo.null");
	        if (rootAttribute.equals("1")) {
	            // ie. if property dbo.null="1",
	            return null;
	        }
	      
	        // sourceCurrencyMnemonic
	        String sourceCurrencyMnemonic = null;	        
	        // getElementsByTagName searches all descendants in document order, so item(0) takes
	        // the first match. On an empty list item(0) returns null, which leaves the default in
	        // place.
	        NodeList sourceCurrencyMnemonicList = root.getElementsByTagName("sourceCurrencyMnemonic");	        
	        if (sourceCurrencyMnemonicList != null) {
	            
		        Element sourceCurrencyMnemonicElement = (Element) sourceCurrencyMnemonicList.item(0);		        
		        if (sourceCurrencyMnemonicElement != null) {		        
		        	sourceCurrencyMnemonic = reader.readStringAsElement(sourceCurrencyMnemonicElement);
		        }
	        }
	        
	        // targetCurrencyMnemonic
	        String targetCurrencyMnemonic = null;	        
	        NodeList targetCurrencyMnemonicList = root.getElementsByTagName("targetCurrencyMnemonic");	        
	        if (targetCurrencyMnemonicList != null) {
	            
		        Element targetCurrencyMnemonicElement = (Element) targetCurrencyMnemonicList.item(0);		        
		        if (targetCurrencyMnemonicElement != null) {		        	
		        	targetCurrencyMnemonic = reader.readStringAsElement(targetCurrencyMnemonicElement);
		        }
	        }
	        
	        // calculationMode
	        int calculationMode = 1;	        
	        NodeList calculationModeList = root.getElementsByTagName("calculationMode");	        
	        if (calculationModeList != null) {
	            
		        Element calculationModeElement = (Element) calculationModeList.item(0);		        
		        if (calculationModeElement != null) {		        
		        	calculationMode = reader.readPrimitiveIntAsElement(calculationModeElement);		        	
		        }
	        }
	        
	        // conversionFactor
	        BigDecimal conversionFactor = BigDecimal_ZERO;	        
	        NodeList conversionFactorList = root.getElementsByTagName("conversionFactor");	        
	        if (conversionFactorList != null) {
	            
		        Element conversionFactorElement = (Element) conversionFactorList.item(0);		        
		        if (conversionFactorElement != null) {		        
		        	conversionFactor = reader.readBigDecimalAsElement(conversionFactorElement);
		        }
	        }
	        
	        // rateSequence
	        ExchangeRate[] rateSequence = null;
	        
	        NodeList rateSequenceList = root.getElementsByTagName("rateSequence");
	        
	        if (rateSequenceList != null) {
	            Element rateSequenceElement = (Element) rateSequenceList.item(0);
	            
		        if (rateSequenceElement != null) {
		        	// The nested sequence goes through the reader's generic object decoding and is
		        	// cast to ExchangeRate[], so it must decode to that array type.
		        	rateSequence = (ExchangeRate[])reader.readObjectAsElement(rateSequenceElement);
		        }
	        }
	        
	        // mode 3 is built from the rate sequence
	        if (calculationMode == 3) {
	        	// Mode 3 ignores any conversionFactor read above, and rateSequence is still null
	        	// here if no rateSequence element was found.
	        	instance = new ExchangeRate(sourceCurrencyMnemonic, targetCurrencyMnemonic, rateSequence);
	        	
	        } else {
				instance = new ExchangeRate(sourceCurrencyMnemonic, targetCurrencyMnemonic, calculationMode, conversionFactor);
	        }
        } else {
        	// A null root is an error here, while the dbo.null marker decodes to null.
        	throw new DecodeException("ExchangeRateXMLCodec");
        }
        
        return instance;
    }
}
