/*
 * Checks a migration XML file against the migration.xsd schema, unmarshals it and runs its steps
 * in document order. SQL steps, given inline or as a file name, go to SQLMigrationScriptHelper,
 * and preparer steps go to DBinitHelper. A step runs only if its run-at value is ALL or matches
 * the instance type passed to the constructor. Execution stops at the first failing step and
 * returns false, while read, schema and unmarshalling problems throw MigrationException. The
 * public static replacePlaceholders can also be used on its own to fill in numbered and
 * schema-name placeholders.
 */
package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.migration.binding.JAXMigrationSteps;
import com.dralelor.beehive.core.internal.migration.binding.JAXRunPreparer;
import com.dralelor.beehive.core.internal.migration.binding.JAXRunSql;
import com.dralelor.beehive.core.internal.migration.binding.SimpleTypeInstanceType;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.component.foundation.xml.XMLBindingHandler;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLMigrationFileHelper extends MigrationHelper
{
    private static final String SCHEMA_NAME  = "migration.xsd";

    private Schema              migrationSchema;
    /**
     * Only read by isValidInstanceType; if it is null, none of the instance-specific comparisons
     * match, so only steps marked ALL run.
     */
    private InstanceType        instanceType = null;

    /**
     * The schema is loaded once here and reused both for validation and for unmarshalling in
     * executeMigrationXMLFile.
     */
    public XMLMigrationFileHelper(InstanceType instanceType)
        throws MigrationException
    {
        this.instanceType = instanceType;
        try {
            this.migrationSchema = XMLSchemaUtils.getXMLSchema(SCHEMA_NAME);
        } catch (SystemException sysex) {
            throw new MigrationException("Error parsing migration schema", sysex);
        }
    }

    /**
     * Parse the passed XML file, verify the structure of the file
     * against the defined XSD schema and execute its migration steps.
     *
     * @param xmlFile
     * @return <code>false</code> if a step failed, otherwise <code>true</code>.
     * @throws MigrationException
     */
    public boolean executeMigrationXMLFile(File xmlFile)
        throws MigrationException
    {
        // Checked up front so a missing or unreadable file gives a clear message naming its
        // absolute path.
        if (!(xmlFile.exists() && xmlFile.canRead())) {
            throw new MigrationException("Failed to read XML file " + xmlFile.getAbsolutePath());
        }
        // The error handler rethrows errors and fatal errors, so those surface as a
        // MigrationException from validate rather than as a false result.
        if (!this.validate(xmlFile, this.migrationSchema)) {
            throw new MigrationException("XML file '" + xmlFile.getAbsolutePath() + "' does not match XML schema '"
                                             + SCHEMA_NAME + "'");
        }
        JAXMigrationSteps jSteps = null;
        try {
            // Unmarshals with the JAXB classes in the sibling binding package and hands over the
            // same schema.
            jSteps = (JAXMigrationSteps) XMLBindingHandler.unmarshal(this.getClass().getPackage().getName()
                                                                         + ".binding",
                                                                     this.migrationSchema, xmlFile);
        } catch (SystemException ex) {
            throw new MigrationException("Error reading XML data migration definitions from file'"
                                             + xmlFile.getAbsolutePath() + "'!",
                                         ex);
        }

        this.debug("Executing data migration sequence of file '" + xmlFile.getName() + "'");
        // SQL file names in run-sql steps are resolved relative to
        // MIGRATION_BASE_DIR/data-scripts.
        File baseDir = new File(FileUtils.getDirectoryFromSystemAsFile("MIGRATION_BASE_DIR"),
                                "data-scripts");
        SQLMigrationScriptHelper sqlHelper = new SQLMigrationScriptHelper();
        DBinitHelper prepHelper = new DBinitHelper();
        // Numbers only inline SQL steps for progress messages; file-based steps are reported by
        // file name instead.
        int counter = 0;

        // Run-sql and run-preparer steps come back as one mixed list, which keeps their order from
        // the XML.
        for (Object task : jSteps.getRunPreparerOrRunSql()) {
            if (task instanceof JAXRunSql) {
                JAXRunSql jRunSql = (JAXRunSql) task;
                // Need to check Instance type (not to generate errors for unexpected instances)
                if (this.isValidInstanceType(jRunSql.getRunAt())) {
                    // A file attribute takes precedence over inline SQL; a step with neither does
                    // nothing and still counts as success.
                    if (jRunSql.getFile() != null) {
                        String fileName = jRunSql.getFile().trim();
                        File sqlFile = new File(baseDir, fileName);
                        debug("Executing script '" + sqlFile.getName() + "'");
                        ConsoleMessage console = ConsoleMessage.start(" > ", "Executing script '"
                                + sqlFile.getName() + "'");
                        // A missing, non-regular or unreadable script fails the whole run instead
                        // of being skipped.
                        if (sqlFile.exists() && sqlFile.isFile() && sqlFile.canRead()) {
                            String sqlString = replacePlaceholders(this.readSQLFile(sqlFile), jRunSql.getPlaceholder());
                            if (!sqlHelper.runSQLCode(sqlString)) {
                                console.finish("FAIL");
                                return false;
                            }
                            console.finish("OK");
                        } else {
                            console.finish("FAIL");
                            return false;
                        }
                    } else if (jRunSql.getSql() != null) {
                        ++counter;
                        debug("Executing script number " + counter);
                        ConsoleMessage console = ConsoleMessage.start(" > ", "Executing script number " + counter);
                        String sqlString = replacePlaceholders(jRunSql.getSql(), jRunSql.getPlaceholder());
                        if (!sqlHelper.runSQLCode(sqlString)) {
                            console.finish("FAIL");
                            return false;
                        } else {
                            console.finish("OK");
                        }
                    }
                }
            } else if (task instanceof JAXRunPreparer) {
                JAXRunPreparer jRunPreparer = (JAXRunPreparer) task;
                // Need to check Instance type (not to generate errors for unexpected instances)
                if (this.isValidInstanceType(jRunPreparer.getRunAt())) {
                    // execute preparer
                    List<String> paramList = new ArrayList<String>();
                    // Copies the configured parameters into an array, since executePreparer takes
                    // String[].
                    for (String param : jRunPreparer.getParameter()) {
                        paramList.add(param);
                    }
                    // A failed preparer stops the run immediately; unlike SQL steps, no console
                    // result is printed here.
                    if (!prepHelper.executePreparer(jRunPreparer.getClazz(), paramList.toArray(new String[0]))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isValidInstanceType(SimpleTypeInstanceType jInstanceType)
    {
        // Maps each schema run-at value to its InstanceType; ALL matches regardless of the
        // configured type.
        if (SimpleTypeInstanceType.ALL.equals(jInstanceType)) {
            // we support all instances
            return true;
        } else if (SimpleTypeInstanceType.STG.equals(jInstanceType) && InstanceType.STAGING.equals(this.instanceType)) {
            return true;
        } else if (SimpleTypeInstanceType.DEV.equals(jInstanceType) && InstanceType.DEVELOPMENT.equals(this.instanceType)) {
            return true;
        } else if (SimpleTypeInstanceType.PRD.equals(jInstanceType) && InstanceType.PRODUCTION.equals(this.instanceType)) {
            return true;
        } else if (SimpleTypeInstanceType.SBX.equals(jInstanceType) && InstanceType.SANDBOX.equals(this.instanceType)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null instead of throwing when the file cannot be read.
     */
    private String readSQLFile(File sqlFile)
    {
        try {
            return org.apache.commons.io.FileUtils.readFileToString(sqlFile);
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Numbered placeholders are 1-based: with the list ["A", "B"], every ${1} becomes A and every
     * ${2} becomes B. ${1} never matches inside ${10}, because the closing brace must follow
     * directly.
     */
    public static String replacePlaceholders(String sourceString, List<String> placeholderList)
    {
        int placeholderNo = 0;
        for (String placeholder : placeholderList) {
            placeholderNo++;
            sourceString = sourceString.replace("${" + placeholderNo + "}", placeholder);
        }

        // The editing schema name is the JDBC user with its last underscore suffix replaced by
        // _STG: SHOP_PRD becomes SHOP_STG and A_B_C becomes A_B_STG. A user with no underscore, or
        // with only a leading one (index 0), is used unchanged.
        String schema = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");
        int lastIndex = schema.lastIndexOf('_');
        if (lastIndex > 0) {
            schema = schema.substring(0, lastIndex) + "_STG";
        }
        sourceString = sourceString.replace("${EDITING_SCHEMA_NAME}", schema);

        return sourceString;
    }

    /**
     * Internal method for validation of the passed XML file against the prepared XSD schema.
     *
     * @param xmlFile
     * @return <code>true</code> if the file is valid.
     * @throws MigrationException
     */
    private boolean validate(File xmlFile, Schema schema)
        throws MigrationException
    {
        // Collects the validation outcome, since the Validator reports problems only through its
        // error handler.
        ValidateErrorHandler handler = new ValidateErrorHandler();
        try {
            Validator validator = schema.newValidator();
            validator.setErrorHandler(handler);
            // The StreamSource is built from the File, so the validator opens and reads the file
            // itself.
            StreamSource streamSource = new StreamSource(xmlFile);
            validator.validate(streamSource);
        } catch (SAXException ex) {
            throw new MigrationException(ex);
        } catch (IOException ex) {
            throw new MigrationException(ex);
        }
        return handler.isValidXML();
    }

    /******************************************************************************************
     * internal helper class for performing a validation of loaded migration file.
     */
    private class ValidateErrorHandler extends DefaultHandler
    {
        /**
         * Set by error and fatalError and read through isValidXML once validation has finished.
         */
        private boolean invalid = false;

        /*
         * (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
         */
        @Override
        public void error(SAXParseException ex)
            throws SAXException
        {
            // Logs through the enclosing helper, then rethrows so validation stops at the first
            // error.
            this.invalid = true;
            XMLMigrationFileHelper.this.exception(ex);
            throw ex;
        }

        /*
         * (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
         */
        @Override
        public void fatalError(SAXParseException ex)
            throws SAXException
        {
            // Handled the same way as error: marked invalid, logged through the enclosing helper
            // and rethrown.
            this.invalid = true;
            XMLMigrationFileHelper.this.exception(ex);
            throw ex;
        }

        /*
         * (non-Javadoc)
         * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
         */
        @Override
        public void warning(SAXParseException ex)
            throws SAXException
        {
            // Warnings are only logged and never make the document invalid.
            XMLMigrationFileHelper.this.warning(ex.toString());
        }

        public boolean isValidXML()
        {
            return !this.invalid;
        }
    }
}
