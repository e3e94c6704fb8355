/*
 * Rebuilds an ExchangeRate from SAX events laid out as ExchangeRateXMLCodec writes them.
 * startElement raises a flag for each known child element, characters appends text to the buffer
 * of the raised flag, and endElement lowers it. The nested rateSequence is handed to an
 * ArraySAXCodec for its whole span. The rate is built when an end tag matches none of the open
 * fields, normally the closing root tag.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.ExchangeRate;

import java.math.BigDecimal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExchangeRateSAXCodec extends SAXCodec {
	private ExchangeRate instance;
	private boolean isNull             = false; // true if <... dbo.null="1"
	private boolean inRoot             = false;
	private boolean inSourceCurrencyMnemonic = false;
	private boolean inTargetCurrencyMnemonic = false;
	private boolean inCalculationMode   = false;
	private boolean inConversionFactor  = false;
	private boolean inRateSequence      = false;

	private StringBuilder sourceCurrencyMnemonic;
	private StringBuilder targetCurrencyMnemonic;
	private StringBuilder calculationMode;
	private StringBuilder conversionFactor;
	private ExchangeRate[] rateSequence;
	private ArraySAXCodec delegate = null;

	public Object getResult() {
		return instance;
	}

	public ExchangeRate getExchangeRate() throws SAXException {
		return instance;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		String nil = attributes.getValue("dbo.null");

		// A dbo.null="1" marker on any element that reaches here sets isNull. After that,
		// characters and endElement ignore every event, so instance stays null.
		if ("1".equals(nil)) {
			isNull = true;
			return;

		} else if ((inRateSequence) && (delegate != null)) {
			delegate.startElement(uri, localName, qName, attributes);
			return;
		}

		if ("targetCurrencyMnemonic".equals(localName)) {
			inTargetCurrencyMnemonic = true;

		} else if ("sourceCurrencyMnemonic".equals(localName)) {
			inSourceCurrencyMnemonic = true;
			
		} else if ("calculationMode".equals(localName)) {
			inCalculationMode = true;
			
		} else if ("conversionFactor".equals(localName)) {
			inConversionFactor = true;

		} else if ("rateSequence".equals(localName)) {
			// The new delegate also receives the rateSequence start tag itself, so it sees the
			// whole array element; the branch above forwards the events inside it.
			inRateSequence = true;
			delegate = new ArraySAXCodec();
			delegate.startElement(uri, localName, qName, attributes);

		}

	}

	public void characters(char[] ch, int start, int length) throws SAXException {

		if (!isNull) {

			// The flags are tested in a fixed order. Each flag is cleared by its own end tag, so
			// one field's text does not spill into the next.
			if (inTargetCurrencyMnemonic) {
				if (targetCurrencyMnemonic == null)
					targetCurrencyMnemonic = new StringBuilder(length);

				targetCurrencyMnemonic.append(ch, start, length);
				
			} else if (inSourceCurrencyMnemonic) {
				if (sourceCurrencyMnemonic == null)
					sourceCurrencyMnemonic = new StringBuilder(length);

				sourceCurrencyMnemonic.append(ch, start, length);
				
			} else if (inCalculationMode) {
				if (calculationMode == null)
					calculationMode = new StringBuilder(length);
				
				calculationMode.append(ch, start, length);
				
			} else if (inConversionFactor) {
				if (conversionFactor == null)
					conversionFactor = new StringBuilder(length);
				
				conversionFactor.append(ch, start, length);
				
			} else if ((inRateSequence) && (delegate != null)) {
				delegate.characters(ch, start, length);

				return;
			}

		}

	}

	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (!isNull) {

			if (inTargetCurrencyMnemonic && "targetCurrencyMnemonic".equals(localName)) {
				inTargetCurrencyMnemonic = false;

			} else if (inSourceCurrencyMnemonic && "sourceCurrencyMnemonic".equals(localName)) {
				inSourceCurrencyMnemonic = false;

			} else if (inCalculationMode && "calculationMode".equals(localName)) {
				inCalculationMode = false;

			} else if (inConversionFactor && "conversionFactor".equals(localName)) {
				inConversionFactor = false;

			} else if (inRateSequence) {

				// The closing rateSequence tag is not forwarded. Instead, the delegate's collected
				// array becomes the sequence and the delegate is dropped, so later events come
				// back to this codec.
				if ("rateSequence".equals(localName)) {
					inRateSequence = false;
					rateSequence = (ExchangeRate[])delegate.getArray();
					delegate = null;
					
				} else {
					delegate.endElement(uri, localName, qName);

				}

			} else if ((targetCurrencyMnemonic != null) && (sourceCurrencyMnemonic != null)){
				// A rate sequence, when present, wins over calculationMode and conversionFactor.
				// Without one, both must have arrived, or instance stays null and no error is
				// raised. Integer.parseInt and the BigDecimal constructor throw
				// NumberFormatException on malformed text, such as "2.5" as a mode.
				if (rateSequence != null) {
					// Source is passed before target here, as ExchangeRateXMLCodec passes
					// source first to the same constructors.
					instance = new ExchangeRate(sourceCurrencyMnemonic.toString(), targetCurrencyMnemonic.toString(), rateSequence);
					
				} else {
					if ((calculationMode != null) && (conversionFactor != null)) { 
						instance = new ExchangeRate(sourceCurrencyMnemonic.toString(), targetCurrencyMnemonic.toString(), Integer.parseInt(calculationMode.toString()), new BigDecimal(conversionFactor.toString()));				
					}
				}				
			} else if ((isNull == false) && (instance == null)) {
				// Example: a root holding only targetCurrencyMnemonic USD reaches here at its
				// closing tag and throws "Unexpected end ; sourceCurrencyMnemonic is null ".
				String errorStr = "Unexpected end ";
				if (targetCurrencyMnemonic == null) {
					errorStr += "; targetCurrencyMnemonic is null ";
				}
				if (sourceCurrencyMnemonic == null) {
					errorStr += "; sourceCurrencyMnemonic is null ";
				}
				
				throw new SAXException (errorStr);

			}

		}

	}

		
}
