package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXAlternateKeyIndex;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXForeignKeyIndex;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXFunctionBasedIndex;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXIndexDefinitions;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXInversionEntryIndex;
import com.dralelor.beehive.core.internal.migration.binding.dbindex.JAXTable;
import com.dralelor.component.foundation.xml.XMLBindingHandler;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the dbindex.xml files of a fixed list of cartridges and builds index definitions per
 * table, dropping definitions that another index on the same table already covers.
 */
public class XMLDBIndexFileHelper extends MigrationHelper
{
    /**
     * Resolved through XMLSchemaUtils, and used both to validate each file and to unmarshal it.
     */
    private static final String SCHEMA_NAME = "dbindex.xsd";

    private Schema dbindexSchema;

    /**
     * Create a new helper to read dbindex.xml files. This method performs a loading of the
     * used XML schema.
     *
     * @throws MigrationException
     */
    public XMLDBIndexFileHelper()
        throws MigrationException
    {
        // A schema load failure surfaces as MigrationException, so callers of the migration only
        // need to handle that one type.
        try {
            this.dbindexSchema = XMLSchemaUtils.getXMLSchema(SCHEMA_NAME);
        } catch (SystemException sysex) {
            throw new MigrationException("Error parsing migration schema", sysex);
        }
    }

    /**
     * Returns table name to (index name to definition), both as TreeMaps, so tables and index
     * names iterate in sorted order. Each skipped redundant definition increments
     * helper.skipCounter.
     */
    public Map<String,Map<String,IndexDefinition>> getIndexDefinitions(DatabaseIndexHelper helper)
        throws MigrationException
    {
        debug("Reading index definitions files ...");
        // get all needed classloader
        ClassLoader loader = this.getClass().getClassLoader();
        // prepare result collection for index definitions per table
        Map<String,Map<String,IndexDefinition>> tableIndexMap =
                                                          new java.util.TreeMap<String,Map<String,IndexDefinition>>();
        // Files are processed in this order, and later files see indexes already added by earlier
        // ones. This matters for both redundancy checks and index numbering. A cartridge without
        // the resource is skipped silently.
        String[] cartridgeToLoadResources = {"core", "bc_search", "bc_catalog", "bc_transaction"};
        for (String cartridgeName : cartridgeToLoadResources) {
            String dbindexResource = "resources/" + cartridgeName + "/migration/dbindex.xml";
            InputStream stream = loader.getResourceAsStream(dbindexResource);
            // validate() reads the stream to the end and always closes it, so the stream cannot be
            // reused for unmarshalling.
            if ((stream != null) && this.validate(dbindexResource, stream)) {
                debug("Process index file: " + dbindexResource);
                // this is a core resource to read, need to re-open the stream
                // since we tested the stream already before
                try
                {
                    // Opened again because validation consumed and closed the first stream.
                    stream = loader.getResourceAsStream(dbindexResource);
                    // Binding classes are looked up in the ".binding.dbindex" subpackage of this
                    // class's package.
                    JAXIndexDefinitions jIndexDefs = (JAXIndexDefinitions) XMLBindingHandler.unmarshal(this.getClass().getPackage().getName()
                                                                                                       + ".binding.dbindex",
                                                                                                       this.dbindexSchema,
                                                                                                       stream);
                    // Several files may name the same table. Their indexes then share one inner
                    // map.
                    for (JAXTable table : jIndexDefs.getTable()) {
                        // get table name of current table
                        String tableName = table.getName();
                        // get map of already added indexes for current table
                        Map<String,IndexDefinition> tableIndexes = tableIndexMap.get(tableName);
                        if (tableIndexes == null) {
                            tableIndexes = new java.util.TreeMap<String,IndexDefinition>();
                            tableIndexMap.put(tableName, tableIndexes);
                        }
                        // process alternate key indexes of the table
                        // add them to the index map
                        for (JAXAlternateKeyIndex akIndex : table.getAlternateKeyIndex()) {
                            // Only alternate key indexes are always unique. FK and IE are never
                            // unique, and FB takes its flag from the XML.
                            this.addIndexDefinition(tableName, tableIndexes, "AK",
                                                    akIndex.getColumn(), akIndex.isGenerated(),
                                                    akIndex.isCompress(), true, helper);
                        }
                        // process foreign key indexes of the table
                        // add them to the index map
                        for (JAXForeignKeyIndex fkIndex : table.getForeignKeyIndex()) {
                            this.addIndexDefinition(tableName, tableIndexes, "FK", fkIndex.getColumn(),
                                                    fkIndex.isGenerated(), fkIndex.isCompress(), false, helper);
                        }
                        // process inversion entry indexes of the table
                        // add them to the index map
                        for (JAXInversionEntryIndex ieIndex : table.getInversionEntryIndex()) {
                            this.addIndexDefinition(tableName, tableIndexes, "IE", ieIndex.getColumn(),
                                                    ieIndex.isGenerated(), ieIndex.isCompress(), false, helper);
                        }
                        // process function based indexes of the table
                        // add them to the index map
                        for (JAXFunctionBasedIndex fbIndex : table.getFunctionBasedIndex()) {
                            this.addIndexDefinition(tableName, tableIndexes, "FB", fbIndex.getFunction(),
                                                    fbIndex.isGenerated(), fbIndex.isCompress(), fbIndex.isUnique(),
                                                    helper);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure while unmarshalling or adding definitions aborts the whole read.
                    // Files already processed are not returned.
                    throw new MigrationException("Error reading XML DBIndex from resource '" + dbindexResource
                                                     + "'!", ex);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ioex)
                    {
                        // ignore this exception
                    }
                }
            }
        }
        debug("Done reading index definitions files.");
        return tableIndexMap;
    }

    /**
     * Adds one definition unless an existing one makes it redundant. It may also remove existing
     * definitions that the new one makes redundant.
     */
    private void addIndexDefinition(String tableName, Map<String,IndexDefinition> tableIndexes, String type,
                                    List<String> columns, boolean isGenerated, boolean compressed, boolean isUnique,
                                    DatabaseIndexHelper helper)
    {
        IndexDefinition index = new IndexDefinition();
        index.tableName = tableName;
        index.unique = isUnique;

        for (String column : columns) {
            index.columns.add(column);
        }
        // The numeric type is what getIndexNumber counts on, so each type gets its own numbering
        // sequence. An unknown type keeps the default from IndexDefinition.
        switch (type) {
            case "AK":
                index.type = 2;
                break;
            case "FK":
                index.type = 3;
                break;
            case "IE":
                index.type = 4;
                break;
            case "FB":
                index.type = 5;
                break;
            default:
                break;
        }
        // check if the definition is superfluous!
        Iterator<IndexDefinition> defIterator = tableIndexes.values().iterator();
        while (defIterator.hasNext()) {
            IndexDefinition def = defIterator.next();
            // columns must match from left to right!
            if (def.columns().startsWith(index.columns())) {
                // Example: an existing unique (A,B) makes a new non-unique (A) redundant. An
                // existing non-unique (A,B) does not cover a new unique (A).
                if (!index.unique || (def.unique && def.columns().equals(index.columns()))) {
                    this.debug("\t- " + index.definition() + " is unusable.");
                    ++helper.skipCounter;
                    return; // skip new definition -> is superfluous
                }
            } else if (index.columns().startsWith(def.columns())) {
                if (!def.unique) {
                    this.debug("\t- " + def.definition() + " is unusable.");
                    // skip definition already added -> is superfluous
                    defIterator.remove();
                    ++helper.skipCounter;
                }
            }
        }
        // the inserted definition not skipped due redundancy,
        // so add it to the list
        index.tableSpace = DatabaseIndexHelper.INDEX_TABLESPACE;
        index.compressed = compressed;
        StringBuilder buf = new StringBuilder(40);
        buf.append(this.getIndexName(tableName));
        buf.append("_");
        buf.append(type);
        // The number is computed after any removals above, so removed definitions free their
        // numbers unless a remaining definition still uses them.
        String indexNo = this.getIndexNumber(tableIndexes, index.type, isGenerated);
        int number = Integer.parseInt(indexNo);
        while (tableIndexes.containsKey(buf.toString() + indexNo)) {
            indexNo = String.format("%03d", ++number);
        }
        buf.append(indexNo);
        String indexName = buf.toString();
        index.indexName = indexName;
        tableIndexes.put(indexName, index);
    }

    /**
     * Returns one plus the count of existing definitions of the same type, padded to three digits.
     * Example: two FK indexes already present gives "003". If generated, it gives "503".
     */
    private String getIndexNumber(Map<String,IndexDefinition> tableIndexes, int type, boolean isGenerated)
    {
        int counter = 1;
        for (IndexDefinition def : tableIndexes.values()) {
            if (def.type == type) {
                ++counter;
            }
        }
        // is really bad, we have more than 500 non-generated indexes for the table
        // used to reserve some numbers for generated indexes
        if (isGenerated) {
            // shift counter to a higher level for generated indexes (---> 501 and above)
            counter += 500;
        }
        // index definition can also match to prior generated system
        // indexes, but this doesn't really matter
        String indexNo;
        if (counter < 10) {
            indexNo = "00" + counter;
        } else if (counter < 100) {
            indexNo = "0" + counter;
        } else {
            // From 100 upward no padding is needed, and values of 1000 or more produce four
            // digits.
            indexNo = Integer.toString(counter);
        }
        return indexNo;
    }

    /**
     * Upper-cases the name and limits it to 22 characters. Example: a 25-character name ending in
     * "_AV" keeps its first 19 characters plus "_AV". Any other name is cut to its first 22.
     */
    private String getIndexName(String tableName)
    {
        String indexName = tableName.toUpperCase();
        if (indexName.length() > 22) {
            if (indexName.endsWith("_AV")) {
                indexName = indexName.substring(0, 19) + "_AV";
            } else {
                indexName = indexName.substring(0, 22);
            }
        }
        return indexName;
    }

    /**
     * Validates the stream against the dbindex schema. It always closes the stream, even on
     * failure.
     */
    private boolean validate(String resource, InputStream stream)
        throws MigrationException
    {
        // Errors thrown by the handler reach the SAXException catch below, so schema errors end up
        // as MigrationException rather than a false return. Warnings are only logged.
        ValidateErrorHandler handler = new ValidateErrorHandler();
        try {
            Validator validator = dbindexSchema.newValidator();
            validator.setErrorHandler(handler);
            StreamSource streamSource = new StreamSource(stream);
            validator.validate(streamSource);
        } catch (SAXException ex) {
            throw new MigrationException(resource, ex);
        } catch (IOException ex) {
            throw new MigrationException(resource, ex);
        } finally {
            try {
                // close file
                stream.close();
            } catch (IOException ioex)
            {
                // Ignore ex - close
            }
        }
        return handler.isValidXML();
    }

    /******************************************************************************************
     * internal helper class for performing a validation of loaded migration file.
     */
    private class ValidateErrorHandler extends DefaultHandler
    {
        private boolean invalid = false;

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
         */
        @Override
        public void error(SAXParseException ex)
            throws SAXException
        {
            this.invalid = true;
            XMLDBIndexFileHelper.this.exception(ex);
            // Rethrowing stops validation at the first error.
            throw ex;
        }

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
         */
        @Override
        public void fatalError(SAXParseException ex)
            throws SAXException
        {
            this.invalid = true;
            XMLDBIndexFileHelper.this.exception(ex);
            throw ex;
        }

        /* (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
         */
        @Override
        public void warning(SAXParseException ex)
            throws SAXException
        {
            // Warnings do not mark the document invalid.
            XMLDBIndexFileHelper.this.warning(ex.toString());
        }

        public boolean isValidXML()
        {
            return !this.invalid;
        }
    }
}
