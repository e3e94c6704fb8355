package com.dralelor.beehive.core.internal.forms.definition;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.file.cache.DomainFileHandle;
import com.dralelor.beehive.core.internal.forms.FormImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Definition of a complete form. Reads the definition from an XML
 * form descriptor and creates a form for processing.
 * <p>
 */
public class FormDefinition extends FormGroupDefinition
{
    private final DomainFileHandle fileHandle;
    private final String name;
    private boolean secureFlag = false;

    /**
     * Creates a form definition with the specified name and file handle.
     *
     * @param name     the name of the form definition for validation.
     * @param fileHandle the file handle for reading the xml file.
     */
    public FormDefinition(String name, DomainFileHandle fileHandle)
    {
        // A null parent marks this as the root; getFormDef in the base class walks parents until
        // it reaches this object.
        super(null); // NULL : Parent Group
        this.name = name;
        this.fileHandle = fileHandle;
    }

    /**
     * The root returns itself instead of walking the parent chain, which would end at null here.
     */
    @Override
    public FormDefinition getFormDef()
    {
        return this;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSecureFlag()
    {
        return secureFlag;
    }

    /**
     * Call to check for modifications of the underlying file
     */
    public boolean hasBeenModified()
    {
        return fileHandle.hasBeenModified();
    }

    public boolean isSystemForm()
    {
        return fileHandle.isSystemFile();
    }


    /**
     * Reads and parses the associated xml form definition file.
     * Populates the object so that a form can be created from it.
     *
     * @param log a string builder for receiving error messages.
     * @return <code>true</code> if the form definition have been loaded;
     *         otherwise <code>false</code>.
     */
    public boolean loadFromFile(StringBuilder log)
    {
        // Clearing first keeps children from piling up when the same definition is reloaded after
        // its file changes.
        children.clear();

        if (fileHandle.exists())
        {
            // set ID based on filename
            String name = fileHandle.toFile().getName();
            // Only the part before the first dot becomes the form id, so "address.en.xml" gives
            // "address"; a name starting with a dot keeps its full name.
            int dot = name.indexOf('.');
            if (dot > 0)
            {
                name = name.substring(0, dot);
            }

            // The form id comes from the file name and is set before loadFromDOM, so the base
            // class does not read the formid attribute of the root element.
            setFormId(name);

            InputStream stream = null;
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setValidating(false);
                factory.setCoalescing(true);
                factory.setExpandEntityReferences(true);
                factory.setIgnoringComments(true);
                factory.setIgnoringElementContentWhitespace(true);
                // no external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                stream = new FileInputStream(fileHandle.toFile());
                Document doc = factory.newDocumentBuilder().parse(stream);
                Element element = doc.getDocumentElement();

                String secureKey = element.getAttribute("secure");
                if (!StringUtils.isBlank(secureKey))
                {
                    // Any value other than a case-insensitive "true" gives false; a blank or
                    // missing attribute leaves the previous flag unchanged.
                    Boolean b = new Boolean(secureKey);
                    secureFlag = b.booleanValue();
                }

                return this.loadFromDOM(element, log);
            }
            catch (SAXParseException ex)
            {
                // Parse errors report only the position, not the parser message.
                log.append("Error reading xml form definition in line " + ex.getLineNumber() + ", column " + ex.getColumnNumber() + ".\n");
                return false;
            }
            catch (Exception ex)
            {
                log.append("Error reading form definition. Exception was: " + ex.toString() + "\n");
                ex.printStackTrace();
                return false;
            }
            finally
            {
                // The stream is closed on every path, including the early return after a
                // successful load.
                if (stream != null)
                {
                    // close document file stream if still opened
                    try { stream.close(); } catch (IOException ioexc) {}
                }
            }
        }
        else
        {
            // No form id is set and the old children are already cleared when the file is missing.
            log.append("Form file '" + fileHandle.toFile() + "' doesn't exists.");
            return false;
        }
    }

    /**
     * Creates a new form instance.
     *
     * @param domain   the associated domain context.
     * @param localeInfo the associated locale context.
     * @param timeZone the time zone for date processing.
     * @return the created form instance.
     */
    public FormImpl createForm(Domain domain, LocaleInformation localeInfo, TimeZone timeZone)
    {
        // The form is created first, then filled with child elements built from this definition.
        FormImpl form = new FormImpl(this, null, domain, localeInfo, timeZone);
        createChildren(form);
        return form;
    }

}
