/*
 * Builds JAXB contexts once per bound class or package name and keeps them in a shared static map.
 * It uses them to turn objects into XML strings and to turn XML strings, streams or files back
 * into objects. Every marshal and unmarshal path first fetches its context through getJAXBContext
 * and then creates a fresh Marshaller or Unmarshaller for that call, so only the contexts are
 * shared between calls. Package-based and file-based reads get their Unmarshaller from
 * createUnmarshaller, which attaches a Schema when one is given so the input is validated while it
 * is read. generateSchema works the other way: it writes a context's schema to memory and compiles
 * it into a Schema object.
 */
package com.dralelor.component.foundation.xml;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Handle the XML Binding JAXBContext instances within a static cache
 *
 */
public class XMLBindingHandler {
	
	/**
	 * Keys are fully qualified class names or binding package strings, both held in this one map;
	 * being a ConcurrentHashMap, it can be read and written from several threads without extra
	 * locking.
	 */
	private static final Map<String, JAXBContext> contextCache = new ConcurrentHashMap<String, JAXBContext>();
	
	/**
	 * The key is clazz.getName(), so every later call for the same class returns the cached
	 * context; a new context is built only on a miss.
	 */
	public static JAXBContext getJAXBContext(Class<?> clazz) throws JAXBException {
		String clazzName = clazz.getName();
		JAXBContext cxt = contextCache.get(clazzName);
		if (cxt == null) {
			cxt = JAXBContext.newInstance(clazz);
			
			contextCache.put(clazzName, cxt);
		}
		return cxt;
	}
	
	/**
	 * The whole package string is both the argument to JAXBContext.newInstance, which accepts a
	 * colon-separated list of packages, and the cache key, so "a:b" and "b:a" each get their own
	 * context.
	 */
	public static JAXBContext getJAXBContext(String bindingPackage) throws JAXBException {
		JAXBContext context = contextCache.get(bindingPackage);
		if (context == null) {
			context = JAXBContext.newInstance(bindingPackage);
			contextCache.put(bindingPackage, context);
		}
		return context;
	}
	
	/**
	 * Defaults to indented output.
	 */
	public static <T> String marshal(Class<T> clazz, T object) {
		return marshal(clazz, object, true);
	}
	
	public static <T> String marshal(Class<T> clazz, T object, boolean formatXML) {
		try {
			JAXBContext jc = getJAXBContext(clazz);
			Marshaller m = jc.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatXML ? Boolean.TRUE : Boolean.FALSE);
			
			StreamResult result = new StreamResult(new ByteArrayOutputStream());
			m.marshal(object, result);
			// The bytes are decoded as UTF-8, which is the marshaller's default encoding because
			// JAXB_ENCODING is never set here.
			return (((ByteArrayOutputStream)result.getOutputStream()).toString("UTF-8"));
		}
		catch (Exception ex) {
			// Any failure, including a null object, is printed and turned into a null return, so
			// callers must test for null rather than catch an exception.
			ex.printStackTrace();
			return (null);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static<T> T unmarshal(Class<T> clazz, String aString) {
		try {
			JAXBContext jc = getJAXBContext(clazz);
			Unmarshaller um = jc.createUnmarshaller();
			
			// The cast to T is erased at runtime, so if the root element binds to some other
			// class, the ClassCastException appears at the caller's assignment rather than here.
			return (T)(um.unmarshal(new StringReader(aString)));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return (null);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String bindingPackage, InputStream xml) throws SystemException {
        // Passing a null schema makes createUnmarshaller skip validation.
        return (T)unmarshal(bindingPackage, null, xml);
    }
	
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String bindingPackage, Schema schema, InputStream xml) throws SystemException {
        try {
            Unmarshaller unmarshaller = createUnmarshaller(bindingPackage, schema);
            return (T) unmarshaller.unmarshal(xml);
        } catch (JAXBException ex) {
            // Schema violations also arrive here, since JAXB reports them as UnmarshalException, a
            // subclass of JAXBException.
            throw new SystemException("Error unmarshal XML.", ex);
        }
    }
	
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(String bindingPackage, Schema schema, File xml) throws SystemException {
        try {
            Unmarshaller unmarshaller = createUnmarshaller(bindingPackage, schema);
            return (T) unmarshaller.unmarshal(xml);
        } catch (JAXBException ex) {
            throw new SystemException("Error unmarshal XML.", ex);
        }
    }
	
	/**
	 * Unmarshal with optional schema validation, parsing the file through the SAXParser created by {@link SAXParserUtils}.<br>
	 * If the XML input does not match the given schema, an exception is thrown.
	 * 
	 * @param clazz
	 * @param schema
	 * @param xml
	 * @return the unmarshalled object
	 */
	@SuppressWarnings("unchecked")
	public static <T> T secureUnmarshal(Class<T> clazz, Schema schema, File xml) {
		InputStream in = null;
	    try {
	        Unmarshaller unmarshaller = createUnmarshaller(clazz, schema);
	        UnmarshallerHandler unmarshallerHandler = unmarshaller.getUnmarshallerHandler();
	        // The XML is parsed by the reader from SAXParserUtils instead of the unmarshaller's
	        // own parser, so that reader's settings apply; the UnmarshallerHandler builds the
	        // object from the reader's SAX events.
	        XMLReader reader = SAXParserUtils.createSAXParser().getXMLReader();
	        reader.setContentHandler(unmarshallerHandler);
	        in = new FileInputStream(xml);
	        reader.parse(new InputSource(in));
	        // getResult is valid only after parse has reached the end of the document.
	        return (T) unmarshallerHandler.getResult();
	    } catch (IOException ex) {
	    	throw new SystemException(ex);
	    } catch (JAXBException ex) {
	    	throw new SystemException(ex);
	    } catch (SAXException ex) {
	    	throw new SystemException(ex);
	    } finally {
	    	// closeQuietly accepts null, which covers failures that happen before the stream is
	    	// opened.
	    	IOUtils.closeQuietly(in);
	    }
	}
	
	/**
	 * Create Unmarshaller instance
	 * 
	 * @param bindingPackage
	 * @param schema
	 * @return the unmarshaller
	 * @throws JAXBException
	 */
	public static Unmarshaller createUnmarshaller(String bindingPackage,
            Schema schema) throws JAXBException {
        JAXBContext context = getJAXBContext(bindingPackage);
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // Without a schema, the unmarshaller reads without validating.
        if (schema != null) {
            unmarshaller.setSchema(schema);
        }
        return unmarshaller;
    }
	
	/**
	 * create Unmarshaller instance
	 * 
	 * @param clazz
	 * @param schema
	 * @return the unmarshaller
	 * @throws JAXBException
	 */
	public static <T> Unmarshaller createUnmarshaller(Class<T> clazz,
			Schema schema) throws JAXBException {
		JAXBContext context = getJAXBContext(clazz);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		if (schema != null) {
			unmarshaller.setSchema(schema);
		}
		return unmarshaller;
	}
	
	
	/**
	 * Generate XML schema according to JAXBContext
	 * 
	 * @param context
	 * @return the schema, or null if it could not be created
	 */
	public static Schema generateSchema(JAXBContext context) {
	    // The resolver adds one stream to this list for each namespace schema JAXB writes; the
	    // list must be final so the anonymous class can reach it.
	    final List<ByteArrayOutputStream> streams = new ArrayList<ByteArrayOutputStream>();
		try {
			context.generateSchema(new SchemaOutputResolver() {
			    
			    @Override
			    public Result createOutput(String namespaceUri,
			            String suggestedFileName) throws IOException {
			        ByteArrayOutputStream schema = new ByteArrayOutputStream();
			        streams.add(schema);
			        StreamResult result = new StreamResult(schema);
			        // The system ID is the file name that other generated schemas use when they
			        // import this one.
			        result.setSystemId(suggestedFileName);
			        return result;
			    }
			});
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Only the first schema written is compiled, so with several namespaces the rest are not
		// part of the result.
		ByteArrayOutputStream streamResult = streams.get(0);
		StreamSource source = new StreamSource(new ByteArrayInputStream(streamResult.toByteArray()));
		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			return factory.newSchema(source);
		} catch (SAXException se) {
			se.printStackTrace();
		}
		// Reached only when compiling the schema fails.
		return null;
	}
	
	
}
