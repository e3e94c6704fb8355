package com.dralelor.beehive.core.internal.search.sql;

/**
 * The Scanner token for the TextCondition parser.
 */
public class Token
{
	/**
	 * Constructor.
	 */
	public Token( int id )
	{
		this.token = id;
		// Tokens without a value get an empty string, so getStringValue() never returns null.
		this.value = "";
	}

	/**
	 * Constructor.
	 */
	public Token( int id, String value )
	{
		this.token = id;
		this.value = value;
	}

	/**
	 * Returns the token id.
	 */
	public int getToken()
	{
		return this.token;
	}

	/**
	 * Returns the token value.
	 */
	public String getStringValue()
	{
		return this.value;
	}

	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private int token;
	private String value;
}
