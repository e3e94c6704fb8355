/*
 * Builds CREATE OR REPLACE FORCE VIEW statements as plain strings, with no database access. One
 * overload selects all columns. Another selects listed columns, each in double quotes. The third
 * joins the listed source columns, under alias s, to the foreign key's target table, under alias
 * d, and adds that table's domain ID column. Two private helpers join names with commas, one
 * quoting each name and one adding an alias prefix.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

import java.util.Iterator;
import java.util.List;

public class StagingViewUtils {

	private final static String CREATE_VIEW_COMMAND = "CREATE OR REPLACE FORCE VIEW ";

	/**
	 * Example: ("V", "T") gives CREATE OR REPLACE FORCE VIEW V AS (SELECT * FROM T).
	 */
	public static String createViewStatement(final String viewName, final String srcTableName) {
		StringBuilder buf = new StringBuilder();
		buf.append(CREATE_VIEW_COMMAND).append(viewName).append(" AS (SELECT * FROM ").append(srcTableName).append(")");
		return buf.toString();
	}

	/**
	 * Example: columns ["a","b"] give SELECT "a","b" FROM T; an empty list puts FROM straight
	 * after SELECT.
	 */
	public static String createViewStatement(final String viewName, final String srcTableName, final List<String> columnNames) {
		StringBuilder buf = new StringBuilder();
		buf.append(CREATE_VIEW_COMMAND).append(viewName).append(" AS (SELECT ").append(getCommaSeparatedString(columnNames.iterator()))
				.append(" FROM ").append(srcTableName).append(")");
		return buf.toString();
	}

	/**
	 * Example: columns [A], a key from [K] to [ID] on table DT, and domain column DOM give SELECT
	 * s.A, d.DOM FROM T s, DT d WHERE (s.K)=(d.ID). The key's target table name is used for alias
	 * d. Names here are unquoted, unlike the quoted overload.
	 */
	public static String createViewStatement(final String viewName, final String srcTableName, final List<String> columnNames,
			final ForeignKey foreignKey, final String columnNameOfDomainID) {
		StringBuilder buf = new StringBuilder();
		buf.append(CREATE_VIEW_COMMAND).append(viewName).append(" AS (SELECT ")
			.append(getCommaSeparatedString(columnNames.iterator(), "s.")).append(", d.").append(columnNameOfDomainID)
			.append(" FROM ").append(srcTableName).append(" s, ")
			.append(foreignKey.getTargetTableName()).append(" d WHERE (")
				.append(getCommaSeparatedString(foreignKey.getSourceColumnNames().iterator(), "s.")).append(")=(")
				.append(getCommaSeparatedString(foreignKey.getTargetColumnNames().iterator(), "d.")).append("))");
		return buf.toString();
	}

	/**
	 * A null prefix adds nothing before each name, and a comma goes only between entries;
	 * ["K","L"] with "s." gives s.K,s.L.
	 */
	private static String getCommaSeparatedString(Iterator<String> columns, final String prefix) {
		StringBuilder buf = new StringBuilder();
		while (columns.hasNext()) {
			final String columnName = columns.next();
			if (prefix != null) {
				buf.append(prefix);
			}
			buf.append(columnName);
			if (columns.hasNext()) {
				buf.append(',');
			}
		}

		return buf.toString();
	}

	/**
	 * Wraps each name in double quotes, so ["a","b"] gives "a","b", and an empty iterator gives an
	 * empty string.
	 */
	private static String getCommaSeparatedString(Iterator<String> columns) {
		StringBuilder buf = new StringBuilder();
		while (columns.hasNext()) {
			final String columnName = columns.next();
			buf.append("\"").append(columnName).append("\"");
			if (columns.hasNext()) {
				buf.append(',');
			}
		}

		return buf.toString();
	}

}
