package com.dralelor.beehive.core.internal.cartridge;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class holding information about the foreign keys of a specific database table.
 */
public class ForeignKey 
{
	private String name 		= null;
	private String sourceTableName	= null;
	private String targetTableName	= null;
	private List<String> sourceColumnNames 	= null;
	private List<String> targetColumnNames 	= null;

	/**
	 * Creates a foreign key from its name and its source and target specifications
	 * 
	 * @param name
	 * @param source
	 * @param target
	 */
	public ForeignKey(String name, String source, String target)
	{
		// Source and target are specs of the form "TABLE(COL1, COL2)", e.g. "ORDERS(customer_id)"
		// gives table ORDERS and columns [CUSTOMER_ID].
		this.name  = name;

		this.sourceTableName	= parseTable(source);
		this.targetTableName	= parseTable(target);
		this.sourceColumnNames	= parseColumns(source);
		this.targetColumnNames	= parseColumns(target);
	}

	/**
	 * Reads the table name from a specification string
	 * @param spec
	 * @return
	 */
	private String parseTable(String spec)
	{
		// Takes everything before the first '(', with no trimming; a spec without '(' makes
		// indexOf return -1 and substring throw StringIndexOutOfBoundsException.
		return new String(spec.substring(0,spec.indexOf('(')));
	}
	
	/**
	 * Parses the columns of a certain table for foreign key contraints
	 * 
	 * @param spec
	 * @return
	 */
	private List<String> parseColumns(String spec)
	{
		List<String> cols = new LinkedList<String>();
		// Uses the first ')' after the text, so nested parentheses are not supported.
		String parseStr = spec.substring(spec.indexOf('(')+1,spec.indexOf(')'));

		// Commas, spaces and semicolons all separate columns, and empty tokens are skipped, so
		// "(a, b;c)" gives [A, B, C].
		StringTokenizer tok = new StringTokenizer(parseStr,", ;");
		while(tok.hasMoreElements())
		{
			// Column names are upper-cased but table names keep their original case.
			cols.add(tok.nextToken().toUpperCase());
		}
		
		return cols;
	}

	/**
	 * @return the name
	 */
	public String getName() 
	{
		return name;
	}

	/**
	 * @return the table name
	 */
	public String getSourceTableName()
	{
		return sourceTableName;
	}

	/**
	 * @return the referenced table name
	 */
	public String getTargetTableName()
	{
		return targetTableName;
	}
	
	/**
	 * @return the foreign key column names
	 */
	public List<String> getSourceColumnNames() 
	{
		return sourceColumnNames;
	}
	
	/**
	 * @return the referenced columns
	 */
	public List<String> getTargetColumnNames()
	{
		return targetColumnNames;
	}
	
	@Override
	public String toString() 
	{
		// Each trailing comma is removed with length()-1; with no columns this removes the '('
		// instead, e.g. "FK: T) -> U)".
		StringBuilder buf1 = new StringBuilder(35);

		buf1.append(this.name).append(": ").append(this.sourceTableName).append("(");
		for(String s : this.sourceColumnNames)
		{
			buf1.append(s);
			buf1.append(",");
		}

		StringBuilder buf2 = new StringBuilder();
		buf2.append(") -> ") .append(this.targetTableName).append("(");
		for(String t : this.targetColumnNames)
		{
			buf2.append(t);
			buf2.append(",");
		}

		StringBuilder buf  = new StringBuilder();
		buf.append(buf1.substring(0,buf1.length()-1));
		buf.append(buf2.substring(0,buf2.length()-1));
		buf.append(")");
		
		return buf.toString();
	}
}
