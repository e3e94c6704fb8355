package com.dralelor.beehive.core.internal.search.sql;

/**
 * The actual Scanner.
 */
public class TextConditionScanner implements TextConditionConstants
{
	/**
	 * Constructor.
	 */
	public TextConditionScanner( String string )
	{
		this.string = string;
		this.index = 0;
		// The string must not be null; its length is fixed here and read by getChar().
		this.length = string.length();
	}

	// -------------------------------------------------------------------------
	// initialization and usage
	// -------------------------------------------------------------------------

	/**
	 * Returns the next token.
	 * Skips whitespace.
	 */
	public Token nextToken()
	{
		// getChar() returns -1 at the end, which as a char is not whitespace, so this loop always
		// stops.
		while( Character.isWhitespace((char) getChar()) )
		{
			nextChar();
		}

		if( getChar() == -1 )
		{
			return new Token( EOF );
		}
		switch( (char) getChar() )
		{
			// Only a leading '+' or '-' forms its own token; inside a word it stays part of the
			// IDENT.
			case '+' : nextChar(); return new Token( PLUS );
			case '-' : nextChar(); return new Token( MINUS );
			// The opening quote is skipped before reading; the phrase runs to the closing quote or
			// to the end of input if none follows.
			case '"' : nextChar(); return new Token( PHRASE, readPhrase() );
			default : return new Token( IDENT, readIdent() );
		}
	}

	// -------------------------------------------------------------------------
	// Primitives
	// -------------------------------------------------------------------------

	/**
	 * Reads everything until a whitespace occurs and assembles it as an IDENT.
	 */
	private String readIdent()
	{
		StringBuilder ident = new StringBuilder();
		int current = getChar();
		// Quotes, '+' and '-' inside a word are kept; only whitespace or end of input ends the
		// IDENT.
		while( current != -1 && ! Character.isWhitespace((char) current) )
		{
			ident.append((char) current);
			current = nextChar();
		}
		return ident.toString();
	}

	/**
	 * Reads everything until the next '"' occurs and assembles it as a PHRASE.
	 * Skips the final '"'.
	 */
	private String readPhrase()
	{
		StringBuilder phrase = new StringBuilder();
		int current = getChar();
		while( (char) current != '"' && current != -1 )
		{
			phrase.append((char) current);
			current = nextChar();
		}
		// skip final '"'.
		nextChar();
		return phrase.toString();
	}
	
	private int getChar()
	{
		if( index >= length )
		{
			return -1;
		}
		return this.string.charAt(index);
	}
	
	private int nextChar()
	{
		this.index ++;
		return getChar();
	}

	// -------------------------------------------------------------------------
	// Fields
	// -------------------------------------------------------------------------

	private int index;
	private String string;
	private int length;
}
