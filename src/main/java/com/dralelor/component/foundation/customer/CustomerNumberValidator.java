package com.dralelor.component.foundation.customer;

import org.apache.commons.lang3.StringUtils;

/**
 * Validator for customer numbers.  
 */
public class CustomerNumberValidator {
	
	/**
	 * Longest customer number validate accepts. A longer value would not fit the storage column.
	 */
	public static final int CUSTOMER_NO_DB_COLUMN_WIDTH = 100;
	
	/**
	 * Validate a customer number string.
	 * 
	 * @param customerNo The string to be validated.  
	 * @return <tt>true</tt> if the string is valid, <tt>false</tt> otherwise.
	 */
	public boolean validate(String customerNo) {
		// Null and "" both count as invalid, so length is only checked on non-empty strings.
		if (StringUtils.isEmpty(customerNo))
			return false;
		// The limit is inclusive: a 100-character number passes and a 101-character number fails.
		return CUSTOMER_NO_DB_COLUMN_WIDTH >= customerNo.length();
	}
}
