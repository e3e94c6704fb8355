package com.dralelor.beehive.core.internal.migration;

import java.util.LinkedList;
import java.util.List;

/**
 * This class holds the index metadata structure.
 * 
 */
public class IndexDefinition {
    /**
     * No index type defined.
     */
    static final int NO_TYPE = 0;

    /**
     * Primary key index type.
     */
    static final int PK_TYPE = 1;
    /**
     * Alternative key index type.
     */
    static final int AK_TYPE = 2;
    /**
     * Foreign key index type.
     */
    static final int FK_TYPE = 3;
    /**
     * Index type "IE".
     */
    static final int IE_TYPE = 4;
    /**
     * Index type "FB".
     */
    static final int FB_TYPE = 5;

    /**
     * The delimiter for the definition.
     */
    static final String DELIMITER = "|";

    /**
     * <code>true</code> means index is unique.
     */
    public boolean unique = false;

    /**
     * <code>true</code> means index is compressed.
     */
    public boolean compressed = false;

    /**
     * List of column to be included in the index.
     */
    public List<String> columns = new LinkedList<String>();

    /**
     * The type of the index.
     */
    public int type = NO_TYPE;

    /**
     * The name of the table the index is defined on.
     */
    public String tableName = "";

    /**
     * The table space where to place the index.
     */
    public String tableSpace = "";

    /**
     * The name of the index.
     */
    public String indexName = "";

    /**
     * Creates a string describing the index.
     * 
     * @return A string describing the index.
     */
    String describe() {

        // The result is indexName|table|TYPE|col...|U-or-dash|C-or-dash|tableSpace|, each field
        // followed by the delimiter; e.g. "IX1|PRODUCT|AK|SKU|U|-|TS|".
        StringBuilder desc = new StringBuilder(indexName);
        desc.append(DELIMITER).append(definition());

        if (unique) {
            desc.append("U").append(DELIMITER);
        } else {
            desc.append("-").append(DELIMITER);
        }

        if (compressed) {
            desc.append("C").append(DELIMITER);
        } else {
            desc.append("-").append(DELIMITER);
        }

        desc.append(tableSpace).append(DELIMITER);
        return desc.toString();
    }

    /**
     * Constructs a definition string.
     * 
     * @return constructs a definition string.
     */
    String definition() {
        StringBuilder def = new StringBuilder();
        def.append(tableName).append(DELIMITER);

        // NO_TYPE or any unknown type adds no type field, so the column list directly follows the
        // table name.
        switch (type) {
            case PK_TYPE:
                def.append("PK").append(DELIMITER);
                break;
            case AK_TYPE:
                def.append("AK").append(DELIMITER);
                break;
            case FK_TYPE:
                def.append("FK").append(DELIMITER);
                break;
            case IE_TYPE:
                def.append("IE").append(DELIMITER);
                break;
            case FB_TYPE:
                def.append("FB").append(DELIMITER);
                break;
            default:
        }

        def.append(columns());
        return def.toString();
    }

    /**
     * Returns a concated list of delimited columns.
     * 
     * @return Concated list of delimited columns.
     */
    String columns() {
        StringBuilder cols = new StringBuilder();

        // Every column, including the last, is followed by the delimiter; an empty list yields "".
        for (String column : columns) {
            cols.append(column).append(DELIMITER);
        }

        return cols.toString();
    }

    @Override
    public String toString() {
        return describe();
    }
}
