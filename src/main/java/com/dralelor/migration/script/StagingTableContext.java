/*
 * Builds, for one staging table definition, two physical copies with the suffixes $1 and $2, a
 * synonym that points at one of them, and a view definition over the synonym name. createFor
 * clones the input table and cuts its last "$" suffix to get the synonym name. It then derives the
 * primary and secondary copies through clone, which renames the table, its indices and its foreign
 * keys per suffix. The synonym targets the secondary copy only when the table's staging group id
 * is listed in the metadata's staging synonyms. The view merges the columns of an existing view in
 * the database with the table's columns and builds its body from the staging configuration.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.XMLStagingConfig;
import com.dralelor.beehive.core.internal.staging.StagingViewUtils;
import com.dralelor.beehive.core.internal.staging.binding.JAXForeignKeyMapping;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingGroup;
import com.dralelor.beehive.core.internal.staging.binding.JAXStagingTable;
import com.dralelor.migration.ddl.DDLUtils;
import com.dralelor.migration.ddl.Synonym;
import com.dralelor.migration.ddl.View;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.Table;

class StagingTableContext {
    /**
     * Used as the domain column whenever the staging table configuration names none.
     */
    public static final String DEFAULT_DOMAINID_COLUMN_NAME = "DOMAINID";

    private Table source;
    private Synonym synonym;
    private Table primary;
    private Table secondary;
    private View sourceView;

    public Table getSource() { return source; }
    public Synonym getSynonym() { return synonym; }
    public View getSourceView() { return sourceView; }
    public Table getPrimary() { return primary; }
    public Table getSecondary() { return secondary; }


    public static StagingTableContext createFor(Table source, Database db, SchemaMetadata meta) {
        StagingTableContext si = new StagingTableContext();

        try {
            // Working on a clone means the rename below does not change the caller's table.
            si.source = (Table)source.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // For example "STG_FOO$1" becomes "STG_FOO"; a name without "$" is kept whole, because
        // substringBeforeLast returns its input when the separator is absent.
        si.source.setName(deriveSynonymName(si.source.getName()));
        si.primary = clone(si.source, "$1");
        si.secondary = clone(si.source, "$2");

        XMLStagingConfig config = meta.getStagingConfig();
        // The group lookup uses the caller's original, unstripped name, while the view lookup
        // further on uses the stripped synonym name.
        JAXStagingGroup group = config.getStagingGroupForStagingTable(source.getName());

        // A table with no staging group always gets a synonym on the primary ($1) copy.
        boolean useSecondary = group != null && meta.getStagingSynonyms().contains(group.getGroupId());

        if (useSecondary) {
            si.synonym = new Synonym(si.source.getName(), si.secondary);
        } else {
            si.synonym = new Synonym(si.source.getName(), si.primary);
        }

        si.sourceView = createSourceView(si.source, db, meta);

        return si;
    }

    // returns a View with columns from the existing view (CREATE VIEW statement in db)
    // and those columns defined in an altered table.
    // Columns of the existing view come first, so new columns of an altered table
    // end up at the end of the CREATE VIEW column list.
    private static View createSourceView(Table source, Database db, SchemaMetadata meta) {
        // The existing view is found by the view name derived from the synonym name; if it is
        // absent, only the table's own columns are used.
        Table existing = DDLUtils.findTable(db, StagingNamingUtil.getViewName(source.getName()));
        Table merged = DDLUtils.createTable(source.getName());
        if (null != existing) {
            merged.addColumns(Arrays.asList(existing.getColumns()));
        }
        for (Column c : source.getColumns()) {
            // A table column whose name is already in the merged list is skipped, so the existing
            // view's column keeps its place and definition.
            if (null == merged.findColumn(c.getName())) {
                merged.addColumn(c);
            }
        }
        return createSourceView(merged, meta.getStagingConfig());
    }


    private static Table clone(Table source, String suffix) {
        Table t = DDLUtils.deepCopy(source);

        // adapt table name
        String tableName = StagingNamingUtil.getTableName(t.getName(), suffix);
        t.setName(tableName);

        // adapt indices
        if (suffix.equals("$2")) {
            for (Index idx : t.getIndices()) {
                String indexName = idx.getName();
                // Keeps the last six characters of each index name and puts the new table name in
                // front of them, so an index name shorter than six characters makes substring
                // throw; $1 copies keep their index names.
                indexName = tableName + indexName.substring(indexName.length() - 6);
                idx.setName(indexName);
            }
        }

        // adapt foreign key references to point to the table version with the same suffix
        // and alter fk names to match the table names
        for (ForeignKey fk : t.getForeignKeys()) {
            // Unnamed foreign keys stay unnamed; a key named "FK_A" becomes "FK_A$1" or "FK_A$2".
            if (null != fk.getName()) {
                fk.setName(fk.getName() + suffix);
            }
            String fTName = fk.getForeignTableName();
            // The referenced table gets the same suffix, so the $2 tables reference each other
            // rather than the $1 tables.
            fTName = StagingNamingUtil.getTableName(fTName, suffix);
            fk.setForeignTableName(fTName);
        }

        return t;
    }

    /**
     * Returns a view description for the staging table.
     *
     * @param t
     *            source table definition
     * @param config
     *            staging configuration
     * @return StagingView a view for the staging table.
     */
    private static View createSourceView(Table t, XMLStagingConfig config) {
        String synonymName = t.getName();

        JAXStagingTable jTable = config.getStagingTable(synonymName);
        // The table must have a staging configuration entry under its synonym name, or the
        // assertion stops the build here.
        DDLAssert.assertTrue("StagingTable not defined:" + synonymName, jTable != null);

        boolean domainSpecific = jTable.isDomainSpecific();

        String domainID = (jTable.getDomainColumn() != null) ? jTable.getDomainColumn().toUpperCase() : DEFAULT_DOMAINID_COLUMN_NAME;

        JAXForeignKeyMapping jKey = jTable.getForeignKeyMapping();
        com.dralelor.beehive.core.internal.cartridge.ForeignKey fk = null;
        if (jKey != null) {
            // The foreign key gets the placeholder name "N/A", and its column names are
            // upper-cased like the domain column.
            fk = new com.dralelor.beehive.core.internal.cartridge.ForeignKey("N/A", jKey.getSource().toUpperCase(), jKey.getTarget().toUpperCase());
        }

        List<String> columnNames = new LinkedList<String>();
        Column[] columns = t.getColumns();
        for (int i = 0; i < columns.length; i++) {
            columnNames.add(columns[i].getName());
        }

        return getViewDescription(synonymName, fk, columnNames, domainSpecific, domainID, config);
    }

    private static View getViewDescription(String tableName, com.dralelor.beehive.core.internal.cartridge.ForeignKey foreignKey, List<String> columnNames, boolean domainSpecific, String domainid, XMLStagingConfig config) {
        String viewName = StagingNamingUtil.getViewName(tableName);

        // build the view description
        final String descriptionPrefix = "CREATE OR REPLACE FORCE VIEW " + viewName + " AS ";
        String viewDescription;
        if (domainSpecific && foreignKey != null) {
            // domain specific table with foreign key mapping: the domain column is taken from the target table
            columnNames.remove(domainid);
            String targetTableName = foreignKey.getTargetTableName();
            JAXStagingTable jTargetTable = config.getStagingTable(targetTableName);
            String columnNameOfDomainID = (jTargetTable.getDomainColumn() != null) ? jTargetTable.getDomainColumn().toUpperCase() : DEFAULT_DOMAINID_COLUMN_NAME;
            viewDescription = StagingViewUtils.createViewStatement(viewName, tableName, columnNames, foreignKey, columnNameOfDomainID);
        } else {
            viewDescription = StagingViewUtils.createViewStatement(viewName, tableName, columnNames);
        }
        // These three steps strip the prefix, everything up to the first "(", and everything from
        // the last ")", so "CREATE OR REPLACE FORCE VIEW V AS (SELECT a FROM t)" leaves "SELECT a
        // FROM t".
        viewDescription = StringUtils.substringAfter(viewDescription, descriptionPrefix);
        viewDescription = StringUtils.substringAfter(viewDescription, "(");
        viewDescription = StringUtils.substringBeforeLast(viewDescription, ")");
        return new View(viewName, viewDescription);
    }

    private static String deriveSynonymName(String tableName) {
        return StringUtils.substringBeforeLast(tableName, "$");
    }

}
