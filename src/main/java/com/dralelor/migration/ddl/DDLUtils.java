/*
 * Static helpers over the DDLUtils model for type tests, table creation and lookup,
 * case-insensitive structural comparison and deep copying. Table equality is built on isSubset run
 * both ways, which matches columns and indexes by name and then applies the column and index
 * comparators below. Deep copies clone an object and then rebuild its table, key or index list
 * through the generic array copier and a Copy callback. The private set helpers first clear a list
 * back to front and then add the new elements.
 */
package com.dralelor.migration.ddl;

import java.sql.Types;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.ForeignKey;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;
import org.apache.ddlutils.model.Table;

@SuppressWarnings("unchecked")
public class DDLUtils {

    /**
     * Compares the type string without regard to case. A null type throws NullPointerException.
     */
    public static boolean isTable(Table t) {
        return t.getType()
                .toLowerCase()
                .equals("table");
    }

    public static boolean isView(Table t) {
        return t.getType().toLowerCase().equals("view");
    }

    public static boolean isSynonym(Table t) {
        return t.getType()
                .toLowerCase()
                .equals("synonym");
    }

    public static Table createTable(String name) {
        Table t = new Table();
        t.setName(name);
        return t;
    }

    /**
     * Creates the table and also registers it in db, whereas the one-argument overload only
     * creates it.
     */
    public static Table createTable(Database db, String name) {
        Table t = createTable(name);
        db.addTable(t);
        return t;
    }

    public static Table findTable(Database db, String tableName) {
        return db.findTable(tableName);
    }

    /**
     * Returns null both when the table is missing and when the column is missing, so callers
     * cannot tell which case occurred.
     */
    public static Column findColumn(Database db, String tableName,
            String columnName) {
        Table t = findTable(db, tableName);
        if (null == t) {
            return null;
        }
        return t.findColumn(columnName);
    }

    public static Index findIndex(Database db, String tableName, String idxName) {
        Table t = findTable(db, tableName);
        if (null == t) {
            return null;
        }
        return t.findIndex(idxName);
    }

    /**
     * True when the names match ignoring case and every column, index and foreign key of elements
     * has a match in container. Container may hold more than elements. Example: a container with
     * columns A and B against elements with only A gives true, and swapping the two gives false.
     */
    public static boolean isSubset(Table container, Table elements) {
        if (!container.getName().equalsIgnoreCase(elements.getName())) {
            return false;
        }

        for (Column c : elements.getColumns()) {
            Column cont = container.findColumn(c.getName());
            if (null == cont || !equalsIgnoreCase(cont, c)) {
                return false;
            }
        }

        for (Index c : elements.getIndices()) {
            Index cont = container.findIndex(c.getName());
            if (null == cont || !equalsIgnoreCase(cont, c)) {
                return false;
            }
        }

        for (ForeignKey fk : elements.getForeignKeys()) {
            // Passing false asks DDLUtils to match the key without regard to case.
            ForeignKey cont = container.findForeignKey(fk, false);
            if (null == cont) {
                return false;
            }
        }

        return true;
    }

    /**
     * Equality is mutual inclusion: each table must be a subset of the other.
     */
    public static boolean equalsIgnoreCase(Table t, Table other) {
        if (!t.getName().equalsIgnoreCase(other.getName())) {
            return false;
        }
        return isSubset(t, other) && isSubset(other, t);
    }

    /**
     * Folds type codes that the comparison treats as the same: BIT and DECIMAL become NUMERIC,
     * DOUBLE becomes FLOAT and TIMESTAMP becomes DATE. So a DECIMAL column equals a NUMERIC one
     * and a TIMESTAMP equals a DATE.
     */
    private static int normalizeTypeCode(int t) {
        switch (t) {
        case Types.BIT:
        case Types.DECIMAL:
            return Types.NUMERIC;
        case Types.DOUBLE:
            return Types.FLOAT;
        case Types.TIMESTAMP:
            return Types.DATE;
        default:
            return t;
        }
    }

    /**
     * Compares the upper-cased name, the primary key, required and auto-increment flags, the
     * normalized type code and the parsed default. Size and scale are compared only for some
     * types.
     */
    public static boolean equalsIgnoreCase(Column col, Column other) {
        EqualsBuilder comparator = new EqualsBuilder();

        comparator.append(col.getName().toUpperCase(), other.getName()
                .toUpperCase());

        comparator.append(col.isPrimaryKey(), other.isPrimaryKey());
        comparator.append(col.isRequired(), other.isRequired());
        comparator.append(col.isAutoIncrement(), other.isAutoIncrement());

        comparator.append(normalizeTypeCode(col.getTypeCode()),
                normalizeTypeCode(other.getTypeCode()));
        comparator.append(col.getParsedDefaultValue(),
                other.getParsedDefaultValue());

        // numeric types compare size and scale, character and binary types only size
        if (col.getTypeCode() != Types.NUMERIC && col.getTypeCode() != Types.DECIMAL) {
            // The branch depends on col's raw type code alone, not on other's. For example,
            // VARCHAR(10) against VARCHAR(20) is unequal, while sizes of DATE, CLOB, BIT or DOUBLE
            // columns are ignored.
            if (col.getTypeCode() == Types.CHAR
                    || col.getTypeCode() == Types.VARCHAR
                    || col.getTypeCode() == Types.BINARY
                    || col.getTypeCode() == Types.VARBINARY) {
                comparator.append(col.getSizeAsInt(), other.getSizeAsInt());
            }
        } else {
            // Only NUMERIC or DECIMAL columns reach this branch. DECIMAL(38,6) against
            // DECIMAL(38,0) is unequal because the scales differ.
            comparator.append(col.getSizeAsInt(), other.getSizeAsInt());
            comparator.append(col.getScale(), other.getScale());
        }

        return comparator.isEquals();
    }

    /**
     * Matches the name ignoring case, the uniqueness flag, and the columns position by position,
     * each by name ignoring case and by size.
     */
    public static boolean equalsIgnoreCase(Index idx, Index other) {
        EqualsBuilder comparator = new EqualsBuilder();

        comparator.append(idx.getName().toUpperCase(), other.getName()
                .toUpperCase());

        comparator.append(idx.isUnique(), other.isUnique());

        IndexColumn[] c = idx.getColumns();
        IndexColumn[] o = other.getColumns();

        // Returning early on a different count also keeps the loop below within o's bounds.
        if (c.length != o.length) {
            return false;
        }

        // Order matters here, so an index on (A,B) is unequal to one on (B,A).
        for (int i = 0; i < c.length; i++) {
            compareIgnoreCase(comparator, c[i].getName(), o[i].getName());
            compareIgnoreCase(comparator, c[i].getSize(), o[i].getSize());
        }

        return comparator.isEquals();
    }

    /**
     * Upper-cases only when both values are non-null. Otherwise it compares them as they are, so
     * two nulls are equal and a null against a value is not.
     */
    private static void compareIgnoreCase(EqualsBuilder e, String s1, String s2) {
        if (null == s1 || null == s2) {
            e.append(s1, s2);
        } else {
            e.append(s1.toUpperCase(), s2.toUpperCase());
        }
    }

    /**
     * Clones the Database, then swaps its table list for per-table copies made by deepCopy(Table).
     */
    public static Database deepCopy(Database d) {
        try {
            Database cl = (Database) d.clone();

            Table[] t = deepCopy(d.getTables(), new Copy<Table>() {
                @Override
                public Table copy(Table t) {
                    return deepCopy(t);
                }
            });

            setTables(cl, t);

            return cl;
        } catch (CloneNotSupportedException e) {
            // The checked clone failure is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Clones the table, then reads the clone's foreign keys and indexes, clones each one and
     * replaces the clone's lists with those copies.
     */
    public static Table deepCopy(Table t) {
        try {
            Table cl = (Table) t.clone();

            ForeignKey[] fk = deepCopy(cl.getForeignKeys(),
                    new Copy<ForeignKey>() {
                        @Override
                        public ForeignKey copy(ForeignKey t) {
                            try {
                                return (ForeignKey) t.clone();
                            } catch (CloneNotSupportedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });

            setForeignKeys(cl, fk);

            Index[] idx = deepCopy(cl.getIndices(), new Copy<Index>() {
                @Override
                public Index copy(Index t) {
                    try {
                        return (Index) t.clone();
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            setIndexes(cl, idx);

            return cl;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes from the last position down so positions not yet visited stay valid as the list
     * shrinks. With 3 keys it removes 2, then 1, then 0.
     */
    public static void removeForeignKeys(Table t) {
        int len = t.getForeignKeyCount();
        for (int i = len; i > 0; i--) {
            t.removeForeignKey(i - 1);
        }
    }

    /**
     * Removes indexes back to front for the same reason as removeForeignKeys.
     */
    public static void removeIndexes(Table t) {
        int len = t.getIndexCount();
        for (int i = len; i > 0; i--) {
            t.removeIndex(i - 1);
        }
    }

    private static void setForeignKeys(Table t, ForeignKey[] fks) {
        removeForeignKeys(t);
        t.addForeignKeys(Arrays.asList(fks));
    }

    /**
     * Clears the tables back to front, then adds the given array in its order.
     */
    private static void setTables(Database d, Table[] t) {
        int len = d.getTableCount();
        for (int i = len; i > 0; i--) {
            d.removeTable(i - 1);
        }
        d.addTables(Arrays.asList(t));
    }

    private static void setIndexes(Table t, Index[] idx) {
        removeIndexes(t);
        t.addIndices(Arrays.asList(idx));
    }

    /**
     * Array clone gives the same length and the same element references, and each slot is then
     * replaced by the callback's result. An empty array gives an empty array.
     */
    private static <T> T[] deepCopy(T[] a, Copy<T> copy) {
        T[] cl = a.clone();
        for (int i = 0; i < cl.length; i++) {
            cl[i] = copy.copy(cl[i]);
        }

        return cl;
    }

    /**
     * Callback for the generic array copier that returns a copy of one element.
     */
    interface Copy<T> {
        T copy(T t);
    }
}
