/*
 * Turns migration XML into an executable MigrationScript. A Resource or stream is unmarshalled
 * against the XSD schema loaded once in the constructor, giving JAXB step objects.
 * create(JAXMigrationSteps) then builds four parts in this order: precheck conditions, DDL
 * commands, DML commands (preparers and SQL), and post-migration foreign keys. Embedded table
 * elements arrive as DOM nodes, which are written back to XML text and read as ddlutils Table
 * models. For create-table-element commands, those tables' indexes are swapped for matching
 * definitions from the shared SchemaMetadata. Run-sql files are resolved through the
 * ScriptResourceLocator, while ddl-script files come from the class loader.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.dbinit.capi.Preparable;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.migration.IndexDefinition;
import com.dralelor.beehive.core.internal.migration.XMLMigrationFileHelper;
import com.dralelor.beehive.core.internal.migration.binding.JAXBackupTable;
import com.dralelor.beehive.core.internal.migration.binding.JAXCreateFK;
import com.dralelor.beehive.core.internal.migration.binding.JAXCreateTable;
import com.dralelor.beehive.core.internal.migration.binding.JAXCreateTableElement;
import com.dralelor.beehive.core.internal.migration.binding.JAXCreateView;
import com.dralelor.beehive.core.internal.migration.binding.JAXDDLScript;
import com.dralelor.beehive.core.internal.migration.binding.JAXDdl;
import com.dralelor.beehive.core.internal.migration.binding.JAXDeploySource;
import com.dralelor.beehive.core.internal.migration.binding.JAXMigrationSteps;
import com.dralelor.beehive.core.internal.migration.binding.JAXPostMigration;
import com.dralelor.beehive.core.internal.migration.binding.JAXPrecheck;
import com.dralelor.beehive.core.internal.migration.binding.JAXRunPreparer;
import com.dralelor.beehive.core.internal.migration.binding.JAXRunSql;
import com.dralelor.beehive.core.internal.migration.binding.JAXSQLCount;
import com.dralelor.beehive.core.internal.migration.binding.JAXTableSize;
import com.dralelor.component.foundation.xml.XMLBindingHandler;
import com.dralelor.component.foundation.xml.XMLSchemaUtils;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.ResourceUtils;
import com.dralelor.migration.ddl.DDLSource;
import com.dralelor.migration.ddl.DatabaseIOEx;
import com.dralelor.migration.ddl.DwIndex;
import com.dralelor.migration.ddl.SQLSource;
import com.dralelor.migration.ddl.View;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.DdlUtilsException;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Table;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.w3c.dom.Node;

public class MigrationScriptFactory {
	private final Logger log = KernelLogger.getMigrationLog(getClass());
	/**
	 * Reads the Table models that toTable produces from serialized table elements, and is shared
	 * by every call.
	 */
	private final DatabaseIOEx dbIO = new DatabaseIOEx();
	/**
	 * Only the factory is kept; toXML asks it for a new Transformer on each call.
	 */
	private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private final Schema migrationSchema;
	private final ScriptResourceLocator resourceLocator;
	private final SchemaMetadata schemaMetadata;

	public MigrationScriptFactory(ScriptResourceLocator resourceLocator, Resource migrationXSD, SchemaMetadata schemaMetadata) {
		this.schemaMetadata = schemaMetadata;
		this.resourceLocator = resourceLocator;
		try {
			// getFile needs a resource that resolves to a real file; the resulting IOException is
			// rethrown unchecked, so construction fails outright.
			this.migrationSchema = XMLSchemaUtils.getXMLSchema(migrationXSD.getFile());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public MigrationScript create(JAXMigrationSteps steps) {
		// A missing attribute and a malformed one are reported apart; parse returning null marks
		// the malformed case.
		if (null == steps.getBaseVersion()) {
			throw new MigrationScriptException("migration-steps@baseVersion attribute must be set for migration script");
		}
		ExtendedVersionInformation baseVersion = ExtendedVersionInformation.parse(steps.getBaseVersion());
		if (null == baseVersion) {
			throw new MigrationScriptException("migration-steps@baseVersion is not formatted properly: " + steps.getBaseVersion());
		}
		
		// Each part may be absent. A missing precheck still yields the default model-load
		// condition, and missing ddl, dml or post-migration parts yield empty scripts.
		PrecheckScript precheck = create(steps.getPrecheck());
		DDLScript ddl = create(steps.getDdl());
		DMLScript dml = createDml(steps.getRunPreparerOrRunSql());
		DDLScript post = create(steps.getPostMigration());

		return new MigrationScript(baseVersion, precheck, ddl, dml, post);
	}

	public PrecheckScript create(JAXPrecheck p) {
		// Only a supplied precheck element is checked; a failure raises IllegalArgumentException,
		// not MigrationScriptException.
		Preconditions.checkArgument(null == p || p.getModelLoadExpectedSec() > 0, "{precheck.modelLoadExpectedSec} must be > 0");
		Preconditions.checkArgument(null == p || p.getModelLoadKillAfterSec() > 0, "{precheck.modelLoadKillAfterSec} must be > 0");
		
		ArrayList<Condition> cond = new ArrayList<Condition>();
		
		// Without a precheck element, the defaults of a fresh JAXPrecheck drive the model-load
		// condition, so that condition is always first in the list.
		JAXPrecheck precheck = null != p ? p : new JAXPrecheck();
		// Seconds become milliseconds, and the kill limit is raised to at least the expected time;
		// for example, expected 30 and kill-after 10 give 30000 and 30000.
		cond.add(Condition.newDbModelLoadCondition(
			Long.valueOf(precheck.getModelLoadExpectedSec() * 1000L),
			Long.valueOf(Math.max(precheck.getModelLoadKillAfterSec(), precheck.getModelLoadExpectedSec()) * 1000L))
		);
		if (null != p)
		{
			for (Object o : p.getTableSizeOrSqlCount())
			{
				if (o instanceof JAXTableSize)
				{
					cond.add(Condition.newTableSizeCondition(((JAXTableSize)o).getTable(), ((JAXTableSize)o).getMax()));
				}
				else if (o instanceof JAXSQLCount) 
				{
					JAXSQLCount t = (JAXSQLCount)o;
					// At least one bound is required; the other may stay null and is passed on as
					// is.
					if (null == t.getMin() && null == t.getMax()) {
						throw new MigrationScriptException("min or max attribute of sql-count element " + t.getName() + " must be provided.");
					}
					cond.add(Condition.newSQLCondition(t.getName(), t.getSql(), t.getMin(), t.getMax()));
				}
				else
				{
					throw new MigrationScriptException("Unknown precondition type " + o);
				}
			}
		}
		return new PrecheckScript(cond.toArray(new Condition[cond.size()]));
	}

	/**
	 * Steps keep their document order, and a null list gives an empty DMLScript.
	 */
	public DMLScript createDml(List<Object> stepsDef) {
		ArrayList<DMLCmd> preparers = new ArrayList<DMLCmd>();
		if (null != stepsDef)
		{
			for (Object o : stepsDef)
			{
				if (o instanceof JAXRunPreparer)
				{
					preparers.add(create((JAXRunPreparer)o));
				}
				else if (o instanceof JAXRunSql)
				{
					preparers.add(create((JAXRunSql)o));
				}
				else
				{
					throw new MigrationScriptException("Unknown dml step " + o);
				}
			}
		}
		return new DMLScript(preparers.toArray(new DMLCmd[preparers.size()]));
	}

	ExecPreparerCmd create(JAXRunPreparer p) {
		try {
			// The class needs an accessible no-arg constructor and must implement Preparable; a
			// cast failure is not caught here and propagates as ClassCastException.
			Preparable preparer = (Preparable)Class.forName(p.getClazz()).newInstance();
			// Parameters must be set before checkParameters, which validates them on the new
			// instance.
			preparer.setParameters(p.getParameter().toArray(new String[p.getParameter().size()]));
			if (preparer.checkParameters()) {
				return new ExecPreparerCmd(preparer, p.getBuild());
			} else {
				throw new MigrationScriptException("Invalid parameters for " + preparer);
			}
		} catch (InstantiationException e) {
			throw new MigrationScriptException("Unable to instantiate preparer " + p.getClazz(), e);
		} catch (IllegalAccessException e) {
			throw new MigrationScriptException(e);
		} catch (ClassNotFoundException e) {
			throw new MigrationScriptException("Unable to load preparer class " + p.getClazz(), e);
		}
	}

	ExecSqlCmd create(JAXRunSql jRunSql) {
		String sql = null;
		String fileName = null;
		// A file attribute takes precedence over inline SQL. The trimmed name is resolved by the
		// locator, and for inline SQL fileName stays null.
		if (jRunSql.getFile() != null) {
			fileName = jRunSql.getFile().trim();
			Resource sqlFile = resourceLocator.locate(fileName);
			if (!sqlFile.exists() || !sqlFile.isReadable()) {
				throw new MigrationScriptException("SQL file " + sqlFile + " does not exist");
			}
			try {
				sql = ResourceUtils.toString(sqlFile);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			sql = jRunSql.getSql();
		}
		if (null == sql) {
			throw new MigrationScriptException("No sql provided for 'run-sql' migration step " + jRunSql);
		}
		
		// Placeholders are replaced whether the SQL came from a file or inline.
		sql = XMLMigrationFileHelper.replacePlaceholders(sql, jRunSql.getPlaceholder());
		
		return new ExecSqlCmd(sql, fileName, jRunSql.getBuild());
	}

	public MigrationScript create(Resource r) {
		try {
			// The overload below closes the stream.
			return create(r.getInputStream(), true);
		} catch (IOException e) {
			throw new MigrationScriptException(e);
		}
	}

	public MigrationScript create(InputStream is, boolean close) {
		try {
			// Any failure, including a MigrationScriptException from building the script, is
			// wrapped in a new MigrationScriptException, and the stream is closed in every case.
			return create((JAXMigrationSteps)XMLBindingHandler.unmarshal("com.dralelor.beehive.core.internal.migration.binding", migrationSchema, is));
		} catch (Exception e) {
			throw new MigrationScriptException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * Commands keep document order; any element type not handled below aborts the whole script.
	 */
	public DDLScript create(JAXDdl ddl) {
		if (null == ddl)
		{
			return new DDLScript(new DDLCmd[0]);
		}
		
		ArrayList<DDLCmd> cmd = new ArrayList<DDLCmd>();
		for (Object o : ddl.getCreateTableElementOrCreateTableOrBackupTable())
		{
			if (o instanceof JAXCreateTable)
			{
				cmd.add(create((JAXCreateTable)o));
			}
			else if (o instanceof JAXCreateTableElement)
			{
				cmd.add(create((JAXCreateTableElement)o));
			}
			else if (o instanceof JAXBackupTable)
			{
				cmd.add(create((JAXBackupTable)o));
			}
			else if (o instanceof JAXCreateView)
			{
				cmd.add(create((JAXCreateView)o));
			}
			else if (o instanceof JAXDeploySource)
			{
				cmd.add(create((JAXDeploySource)o));
			}
			else if (o instanceof JAXDDLScript)
			{
				cmd.add(create((JAXDDLScript)o));
			}
			else
			{
				throw new MigrationScriptException("Unknown command : " + o);
			}				
		}
		return new DDLScript(cmd.toArray(new DDLCmd[cmd.size()]));
	}

	/**
	 * The post-migration part accepts only foreign-key creation.
	 */
	public DDLScript create(JAXPostMigration ddl) {
		if (null == ddl)
		{
			return new DDLScript(new DDLCmd[0]);
		}
		
		ArrayList<DDLCmd> cmd = new ArrayList<DDLCmd>();
		for (Object o : ddl.getCreateFk())
		{
			if (o instanceof JAXCreateFK)
			{
				cmd.add(create((JAXCreateFK)o));
			}
			else
			{
				throw new MigrationScriptException("Unknown command : " + o);
			}				
		}
		return new DDLScript(cmd.toArray(new DDLCmd[cmd.size()]));
	}

	CreateTableCmd create(JAXCreateTable def) {
		return new CreateTableCmd((anyToTables(def.getAny())), def.getBuild());
	}

	CreateViewCmd create(JAXCreateView def) {
		return new CreateViewCmd(new View(def.getName(), def.getDefinition()), def.getBuild());
	}

	CreateTableElementCmd create(JAXCreateTableElement def) {
		// Only create-table-element merges metadata indexes; create-table and create-fk use the
		// tables exactly as written.
		return new CreateTableElementCmd(mergeIndexesFromMetadata(anyToTables(def.getAny()), schemaMetadata), def.getBuild());
	}

	CreateFKCmd create(JAXCreateFK def) {
		return new CreateFKCmd(anyToTables(def.getAny()), def.getBuild());
	}

	BackupTableCmd create(JAXBackupTable def) {
		return new BackupTableCmd(def.getTable(), def.getBuild());
	}

	DeploySourceCmd create(JAXDeploySource def) {
		return new DeploySourceCmd(new SQLSource(def.getSourceType(), def.getSourceName()), def.getBuild());
	}

	DDLScriptCmd create(JAXDDLScript def) {
		String ddl = null;
		String fileName = null;
		if (def.getFile() != null) {
			fileName = def.getFile().trim();
			// The name is resolved on the classpath, unlike run-sql files, which go through the
			// resource locator.
			InputStream ddlStream = getClass().getClassLoader().getResourceAsStream(fileName);
			if (ddlStream == null) {
				throw new MigrationScriptException("External script file " + fileName + " does not exist");
			}
			try {
				BufferedReader fileReader = new BufferedReader(new InputStreamReader(ddlStream));
				String sourceLine = null;
				StringBuilder buf = new StringBuilder();
				while ((sourceLine = fileReader.readLine()) != null) {
					// lines starting with "show errors" are dropped from the script
					if (sourceLine.startsWith("show errors")) {
						continue;
					}
					// Trailing whitespace is stripped and each line ends in "\n"; for example,
					// "CREATE X;   " becomes "CREATE X;\n".
					buf.append(StringUtils.stripEnd(sourceLine, null)).append("\n");
				}
				ddl = buf.toString();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			// A ddl-script step has no inline form, so the file attribute is mandatory.
			throw new MigrationScriptException("No script provided for 'ddl-script' migration step " + def);
		}
		return new DDLScriptCmd(fileName, new DDLSource(ddl), def.getBuild());
	}

	/**
	 * Each embedded element becomes one Table; anything that is not a DOM Node is rejected.
	 */
	private Table[] anyToTables(List<Object> defs) {
		ArrayList<Table> tables = new ArrayList<Table>();
		for (Object t : defs)
		{
			if (t instanceof Node)
			{
				tables.add(toTable((Node)t));
			}
			else
			{
				throw new MigrationScriptException("Unexpected type of emebedded element: " + t);
			}
		}
		return tables.toArray(new Table[tables.size()]);
	}

	/**
	 * Replaces, in place, each index of the table that has a metadata match, keeping its position
	 * and original name. Unmatched indexes are kept and logged.
	 */
	void mergeIndexesFromMetadata(Table table, SchemaMetadata meta) {
		Index[] idx = table.getIndices();
		// A table without indexes skips the metadata lookup entirely.
		if (0 == idx.length) {
			return;
		}
		// The lookup goes through the factory's own schemaMetadata, with a trailing "$" removed
		// from the table name; for example, "T$" is looked up as "T".
		IndexDefinition[] defs = this.schemaMetadata.getIndexes(StringUtils.removeEnd(table.getName(), "$"));
		for (int i = 0; i < idx.length; i++) {
			IndexDefinition def = findMatchingDefinition(idx[i], defs);
			if (null == def) {
				log.info(String.format("No matching index definition found in metadata for index '%s.%s'", table.getName(), idx[i].getName()));
			}
			else {
				DwIndex dwIdx = new DwIndex(def);
				dwIdx.setName(idx[i].getName());
				// Removing and re-adding at the same index keeps the order of the other indexes
				// unchanged.
				table.removeIndex(i);
				table.addIndex(i, dwIdx);
			}
		}
	}

	// A definition matches if column count, uniqueness and column names (case-insensitive) agree
	IndexDefinition findMatchingDefinition(Index idx, IndexDefinition[] defs)
	{
		// The first matching definition wins. The label lets a missing column jump to the next
		// definition, so defs [a,b] unique match an index on A,B unique but not one on A,C.
		outer: for(IndexDefinition def : defs) {
			if (def.columns.size() == idx.getColumnCount() &&
				def.unique == idx.isUnique())
			{
				HashSet<String> cols = new HashSet<String>(Collections2.transform(def.columns, new Function<String, String>() {
					@Override
					public String apply(String input) {
						return input.toUpperCase();
					}
				}));
				for (IndexColumn col : idx.getColumns()) {
					if (!cols.contains(col.getName().toUpperCase())) {
						continue outer;
					}
				}
				return def;
			}
		}
		return null;
	}

	/**
	 * Mutates the given tables and returns the same array.
	 */
	private Table[] mergeIndexesFromMetadata(Table[] tables, SchemaMetadata meta) {
		for(Table t : tables) {
			mergeIndexesFromMetadata(t, meta);
		}
		return tables;
	}

	private Table toTable(Node el) {
		try {
			// The node is serialized to text so that DatabaseIOEx can parse it; ddlutils errors
			// are rewrapped.
			return dbIO.read(new StringReader(toXML(el)), Table.class);
		} catch (DdlUtilsException e) {
			throw new MigrationScriptException(e);
		}
	}

	private String toXML(Node el) {
		try {
			Transformer transformer = transformerFactory.newTransformer();
			// Only the element markup is written, with no XML declaration in front.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			DOMSource source = new DOMSource(el);
			StringWriter out = new StringWriter();
			transformer.transform(source, new StreamResult(out));
			return out.toString();
		} catch (TransformerException e) {
			throw new MigrationScriptException(e);
		}
	}
	
}
