package com.dralelor.beehive.core.internal.search.sql;

/**
 * The TextCondition Scanner token constants.
 */
public interface TextConditionConstants 
{
	// tokens
	//
	int EOF = 0;
	/**
	 * STAR has a code but the scanner never produces it; '*' is read as part of an IDENT.
	 */
	int PLUS = 1;
	int MINUS = 2;
	int STAR = 3;
	int PHRASE = 4;
	int IDENT = 5;
}
