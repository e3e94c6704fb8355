package com.dralelor.component.foundation.xml;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Define the utility to handle the XML schema
 *
 */
public class XMLSchemaUtils {
	/**
	 * Return the XML schema instance by given schema file name under XMLSchema directory.<br>
	 * The target schema file is resolved against the XML schema directory given by {@link FileUtils}.<br>
	 * 
	 * @param schemaFileName the schema file name
	 * @return the XML schema instance
	 */
	public static Schema getXMLSchema(String schemaFileName) {
		// The name is resolved relative to the schema directory. An absolute name bypasses that
		// directory, as File(parent, child) joins the two paths.
		File schemaFile = new File(FileUtils.getXMLSchemaDirectoryAsFile(), schemaFileName);
		return getXMLSchema(schemaFile);
	}
	
	/**
	 * Return the XML schema instance by given schema file instance.<br>
	 * 
	 * @param schemaFile the given schema file
	 * @return the XML schema instance
	 */
	public static Schema getXMLSchema(File schemaFile) {
		// This rejects both missing paths and directories before compiling. A schema that cannot
		// be parsed is also rethrown as SystemException.
		if (!schemaFile.isFile()) {
			throw new SystemException("Not a XML schema " + schemaFile.getAbsolutePath());
		}
		
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {
			return factory.newSchema(new StreamSource(schemaFile));
		}
		catch (SAXException e) {
			throw new SystemException(e);
		}
	}
	
	/**
	 * Validation results reach the caller through the handler's callbacks. A SAXException is
	 * swallowed, so a fatal parse error leaves the handler's counts as the only signal. An
	 * IOException from an unreadable file is rethrown as SystemException.
	 */
	public static void validate(File xmlFile, Schema schema, DefaultHandler validationErrorHandler) {
		try {
			Validator validator = schema.newValidator();
			validator.setErrorHandler(validationErrorHandler);
			
			StreamSource streamSource = new StreamSource(xmlFile);
			validator.validate(streamSource);
		} catch (SAXException ex) {
			// ignored
		} catch (IOException ex) {
			throw new SystemException(ex);
		}
	}
}
