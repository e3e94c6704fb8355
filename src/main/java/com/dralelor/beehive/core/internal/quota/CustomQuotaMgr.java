/*
 * Loads quota overrides from an XML file in the custom quota directory into the shared
 * CustomQuotaEnabler singleton. A refresh compares the file's modification time with the time
 * stored on the enabler and rereads only when the file is newer, while a missing file clears the
 * published actions and map. The validating path checks the file against a schema loaded once in
 * the constructor before XStream reads it into a list of actions. updateCustomQuotas then
 * publishes that list as a read-only list plus an id-to-action map.
 */
package com.dralelor.beehive.core.internal.quota;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;
import com.dralelor.component.foundation.xml.XMLValidationErrorHandler;
import com.dralelor.kernel.quota.CustomQuotaEnabler;
import com.dralelor.kernel.quota.config.QuotaExceedAction;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.validation.Schema;

import org.apache.commons.io.IOUtils;

/**
 * This singleton class creates the container for all custom quotas.
 */

public class CustomQuotaMgr
{
    /**
     * Created during class initialization, so if the schema cannot be loaded, the unchecked
     * SystemException from the constructor surfaces as a class-initialization failure on first
     * use.
     */
    private static final CustomQuotaMgr instance = new CustomQuotaMgr();

    /**
     * Loaded once and reused by every validating refresh.
     */
    private final Schema schema;

    public static final String XML_FIlE_NAME    = ("quota-overrides.xml");
    public static final String SCHEMA_FIlE_NAME = ("customquota.xsd");


    private CustomQuotaMgr()
    {
        /**
         * Get schema for custom quotas.
         */
        try 
        {
            schema = XMLSchemaUtils.getXMLSchema(SCHEMA_FIlE_NAME);
        } 
        catch( Exception e ) 
        {
            throw new SystemException(e);
        } 
    }

    public static CustomQuotaMgr getInstance() 
    {
        return instance;
    }

    /**
     * Builds a minimal document with an empty quotas root, joined by the platform line separator;
     * it reads no file and changes no state.
     */
    public String getEmptyCustomQuotas( )
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" );
        buf.append( System.getProperty("line.separator") );
        buf.append( "<quotas></quotas>" );
        return buf.toString();
    }

    public void refreshCustomQuotas( ) throws IOException, SystemException
    {
        refreshCustomQuotas( false );
    }

    public void validateAndRefreshCustomQuotas( ) throws IOException, SystemException
    {
        refreshCustomQuotas( true );
    }

    /**
     * When validateBeforeRead is set, a changed file is checked against the schema before it is read.
     */
    private void refreshCustomQuotas( boolean validateBeforeRead ) throws IOException, SystemException
    {
        CustomQuotaEnabler qEnabler = CustomQuotaEnabler.getInstance();
        File baseDir = FileUtils.getCustomQuotaDirectory();
        File customQuotaFile = new File(baseDir, XML_FIlE_NAME);
        
        if( (null == customQuotaFile) || !customQuotaFile.exists() )
        {
            // either the file has been deleted or it has *never* been created
            // clear & reset anyway to be sure we don't have anything stale!
            qEnabler.setCustomActions(Collections.unmodifiableList(new ArrayList<CustomQuotaEnabler.CustomQuotaAction>()));
            qEnabler.setCustomActionMap(Collections.unmodifiableMap(new HashMap<String, QuotaExceedAction>()));
            // Storing 1 means any file created later, whose timestamp in milliseconds is far above
            // 1, passes the newer-than check below and is read.
            qEnabler.setLastModified(1);
        }
        else
        { 
            // Only a strictly newer timestamp reloads: with 5000 stored, a file stamped 5000 is
            // skipped and one stamped 6000 is read.
            if( customQuotaFile.lastModified() > qEnabler.getLastModified() )
            {
                // The timestamp is recorded before validation and parsing, so if either throws,
                // the same file version is not retried until it is modified again.
                qEnabler.setLastModified( customQuotaFile.lastModified());
                if( validateBeforeRead )
                {
                    XMLValidationErrorHandler handler = new XMLValidationErrorHandler();
                    // Problems are collected in the handler instead of being thrown, so the result
                    // must be checked afterwards.
                    XMLSchemaUtils.validate(customQuotaFile, schema, handler);
                    if( !handler.isValidXML() )
                    {
                        throw new SystemException("XML file '" + customQuotaFile.getAbsolutePath() + "' does not match XML schema '" + SCHEMA_FIlE_NAME + "'");
                    }
                }
                List<CustomQuotaEnabler.CustomQuotaAction> result = readCustomQuotaFile( customQuotaFile );
                updateCustomQuotas( result );
            }
        }
    }

    /**
     * Maps the quota elements, the id attribute onto quotaID and the custom-action element onto
     * customAction; stream errors are wrapped in SystemException and the input is always closed.
     */
    private List<CustomQuotaEnabler.CustomQuotaAction> readCustomQuotaFile( File customQuotaFile) throws IOException, SystemException
    {
        // Opened before the try block, so a failure to open propagates as an IOException with
        // nothing to close.
        InputStream in = new FileInputStream(customQuotaFile);
        CustomQuotaContainer                newCustomActionsContainer   = new CustomQuotaContainer();
        try 
        {
            XStream xstream = new XStream(new StaxDriver());
            xstream.alias("quotas", CustomQuotaEnabler.class);
            xstream.alias("quota", CustomQuotaEnabler.CustomQuotaAction.class);
            xstream.addImplicitCollection(CustomQuotaEnabler.class, "customActions", "quota", CustomQuotaEnabler.CustomQuotaAction.class);
            xstream.useAttributeFor(CustomQuotaEnabler.CustomQuotaAction.class, "quotaID");
            xstream.aliasField("id", CustomQuotaEnabler.CustomQuotaAction.class, "quotaID");
            xstream.aliasField("custom-action", CustomQuotaEnabler.CustomQuotaAction.class, "customAction");
            xstream.fromXML(in, newCustomActionsContainer);
        } 
        catch( StreamException e ) 
        {
            throw new SystemException(e);
        } 
        finally 
        {
            IOUtils.closeQuietly(in);
        }
        return newCustomActionsContainer.getCustomActions();
    }

    /**
     * Container class that is needed to populate the different data structures
     * managed by the CustomQuotaEnabler.
     */
    private static class CustomQuotaContainer 
    {
        /**
         * Has no setter and stays null unless filled during unmarshalling, which is why
         * updateCustomQuotas accepts a null list.
         */
        private List<CustomQuotaEnabler.CustomQuotaAction> customActions;

        public List<CustomQuotaEnabler.CustomQuotaAction> getCustomActions() 
        {
            return customActions;
        }
    }

    /**
     * Entries with an empty id or a null action are left out of the map but stay in the published
     * list; for duplicate ids the later entry overwrites the earlier one.
     */
    private void updateCustomQuotas(List<CustomQuotaEnabler.CustomQuotaAction> customQuotas)
    {
        CustomQuotaEnabler      qEnabler            = CustomQuotaEnabler.getInstance();
        HashMap<String, QuotaExceedAction> newCustomActionMap  = new HashMap<String, QuotaExceedAction>();
        if( customQuotas != null )
        {
            for (CustomQuotaEnabler.CustomQuotaAction customAction : customQuotas)
            {
                if(!customAction.getQuotaID().isEmpty() && (customAction.getCustomAction() != null)) 
                {
                    newCustomActionMap.put(customAction.getQuotaID(), customAction.getCustomAction());
                }
            }
            // The list is wrapped without copying, so the list read from the file is shared as a
            // read-only view.
            qEnabler.setCustomActions(Collections.unmodifiableList(customQuotas));
        }
        else
        {
            qEnabler.setCustomActions(Collections.unmodifiableList(new ArrayList<CustomQuotaEnabler.CustomQuotaAction>()));
        }
        // The list and the map are set through two separate calls.
        qEnabler.setCustomActionMap(Collections.unmodifiableMap(newCustomActionMap));
    }
}
