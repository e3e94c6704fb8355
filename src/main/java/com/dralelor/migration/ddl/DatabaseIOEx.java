/*
 * Reads DDLUtils schema XML without validation and normalizes the parsed model in place. Both
 * overridden read methods and the generic read(Reader, Class) pass their result through normalize,
 * which dispatches on runtime type and walks down the model. Names of tables, indexes, index
 * columns, columns, foreign keys and references are upper-cased. Column types are checked against
 * a fixed set and rewritten to fixed precisions, and a rejected column raises DdlUtilsException
 * partway through, leaving earlier elements already changed.
 */
package com.dralelor.migration.ddl;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.DdlUtilsException;
import org.apache.ddlutils.io.DatabaseIO;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Reference;
import org.apache.ddlutils.model.Table;
import org.xml.sax.SAXException;

public class DatabaseIOEx extends DatabaseIO {
    public DatabaseIOEx() {
        // Turns off XML validation and use of the internal DTD.
        setValidateXml(false);
        setUseInternalDtd(false);
    }

    @Override
    public Database read(Reader reader) throws DdlUtilsException {
        return normalize(super.read(reader));
    }

    @Override
    public Database read(File f) {
        return normalize(super.read(f));
    }

    /**
     * Parses any single model element, not only a whole Database. The class argument only fixes T,
     * and checked parse errors are rethrown as DdlUtilsException.
     */
    public <T> T read(Reader r, Class<T> c) {
        try {
            return normalize((T) getReader().parse(r));
        } catch (IOException e) {
            throw new DdlUtilsException(e);
        } catch (SAXException e) {
            throw new DdlUtilsException(e);
        } catch (IntrospectionException e) {
            throw new DdlUtilsException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T normalize(T t) {
        if (t instanceof Database) {
            return (T) normalize((Database) t);
        } else if (t instanceof Table) {
            return (T) normalize((Table) t);
        } else if (t instanceof Column) {
            return (T) normalize((Column) t);
        } else if (t instanceof ForeignKey) {
            return (T) normalize((ForeignKey) t);
        } else if (t instanceof Index) {
            return (T) normalize((Index) t);
        } else if (t instanceof IndexColumn) {
            return (T) normalize((IndexColumn) t);
        } else if (t instanceof Reference) {
            return (T) normalize((Reference) t);
        } else {
            throw new RuntimeException("Unknown type ?!");
        }
    }

    private Database normalize(Database d) {
        for (Table t : d.getTables()) {
            normalize(t);
        }

        return d;
    }

    /**
     * StringUtils.upperCase keeps a null name as null instead of throwing.
     */
    private Table normalize(Table t) {
        t.setName(StringUtils.upperCase(t.getName()));
        for (Index i : t.getIndices()) {
            normalize(i);
        }
        for (Column c : t.getColumns()) {
            normalize(c);
        }

        for (ForeignKey f : t.getForeignKeys()) {
            normalize(f);
        }
        return t;
    }

    private Index normalize(Index i) {
        i.setName(StringUtils.upperCase(i.getName()));
        for (IndexColumn c : i.getColumns()) {
            normalize(c);
        }

        return i;
    }

    /**
     * Comma-separated list of allowed types, also quoted as-is in error messages.
     */
    private final String supportedTypes = "VARCHAR,CHAR,TIMESTAMP,BLOB,CLOB,DATE,INTEGER,BIGINT,FLOAT,BIT,DECIMAL";
    private final HashSet<String> supportedTypesSet = new HashSet<String>(Arrays.asList(StringUtils.split(supportedTypes, ',')));
    /**
     * The type name is upper-cased before checking, so "varchar" is accepted. Only VARCHAR and
     * CHAR take an explicit size, and for them the size is required.
     */
    private Column normalize(Column col) {
        col.setName(StringUtils.upperCase(col.getName()));

        if (null == col.getType()) {
            throw new DdlUtilsException("One of the supported types {" + supportedTypes + "} must be specified for " + col + ".");
        }

        String type = col.getType().toUpperCase();
        if (!supportedTypesSet.contains(type)) {
            throw new DdlUtilsException("Unsupported column type [" + col + "]. Must be one of {" + supportedTypes + "}");
        }

        if (null == col.getSize() && (type.equals("VARCHAR") || type.equals("CHAR"))) {
            throw new DdlUtilsException("Explicit size must be specified for columns [" + col + "] of type [" + type + "]");
        }

        if (null != col.getSize() && !type.equals("VARCHAR") && !type.equals("CHAR")) {
            throw new DdlUtilsException("Explicit size is not supported for column [" + col + "] of type [" + type + "]. Default should be used.");
        }

        // Integer-like types become DECIMAL with a fixed precision: INTEGER becomes (11,0), BIGINT
        // becomes (38,0) and BIT becomes (1,0).
        if (type.equals("INTEGER")) {
            col.setType("DECIMAL");
            col.setSizeAndScale(11, 0);
        }

        if (type.equals("BIGINT")) {
            col.setType("DECIMAL");
            col.setSizeAndScale(38, 0);
        }

        if (type.equals("BIT")) {
            col.setType("DECIMAL");
            col.setSizeAndScale(1, 0);
        }

        // type still holds the original name, so this runs only when the input was DECIMAL. An
        // INTEGER column keeps (11,0) and is not widened to (38,6).
        if (type.equals("DECIMAL")) {
            col.setType("DECIMAL");
            col.setSizeAndScale(38, 6);
        }

        // TIMESTAMP gets size 6 even though an explicit size was rejected above.
        if (type.equals("TIMESTAMP")) {
            col.setSize("6");
        }
        return col;
    }

    private IndexColumn normalize(IndexColumn i) {
        i.setName(StringUtils.upperCase(i.getName()));
        return i;
    }

    /**
     * Upper-cases the key name, the target table and each reference's column names so they line up
     * with the upper-cased tables and columns.
     */
    private ForeignKey normalize(ForeignKey i) {
        i.setName(StringUtils.upperCase(i.getName()));
        i.setForeignTableName(StringUtils.upperCase(i.getForeignTableName()));
        for (Reference r : i.getReferences()) {
            normalize(r);
        }
        return i;
    }

    private Reference normalize(Reference i) {
        i.setForeignColumnName(StringUtils.upperCase(i.getForeignColumnName()));
        i.setLocalColumnName(StringUtils.upperCase(i.getLocalColumnName()));
        return i;
    }
}
