package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * Helper methods to deal with legacy use cases.
 */
public class LegacyUtils {

	private static final BigDecimal DEFAULT_BIGDECIMAL = BigDecimal.ZERO;
	private static final int DEFAULT_INT = 0;
	private static final double DEFAULT_DOUBLE = 0.0;
	private static final String DEFAULT_STRING = "";
	/**
	 * Shared default instances are returned by safeGet for null input, so callers receive the same
	 * object each time.
	 */
	private static final Money DEFAULT_MONEY = new Money(DEFAULT_STRING, BigDecimal.ZERO);
	private static final Quantity DEFAULT_QUANTITY = new Quantity(BigDecimal.ZERO, DEFAULT_STRING);

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static int safeGet(Integer v) {
		return null == v ? DEFAULT_INT : v.intValue();
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static boolean safeGet(Boolean v) {
		return null == v ? false : v.booleanValue();
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static double safeGet(Double v) {
		return null == v ? DEFAULT_DOUBLE : v.doubleValue();
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static BigDecimal safeGet(BigDecimal v) {
		return null == v ? DEFAULT_BIGDECIMAL : v;
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static String safeGet(String v) {
		return null == v ? DEFAULT_STRING : v;
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static Money safeGet(Money v) {
		return null == v ? DEFAULT_MONEY : v;
	}

	/**
	 * @return The provided value, if not null. Otherwise, the corresponding type default value.
	 */
	public static Quantity safeGet(Quantity v) {
		return null == v ? DEFAULT_QUANTITY : v;
	}

	/**
	 * Allows for a null comparison. Two null values are equal. If at least one object is not null, returns the equality of
	 * the objects (calls the equals method).
	 * 
	 * @return True if both objects are null or if equal as per obj1's equals method. False otherwise.
	 */
	public static boolean equals(Object obj1, Object obj2) {
		// Same reference, including both null, is equal; otherwise a null first argument is
		// unequal and a non-null one decides through its own equals.
		if (obj1 == obj2)
			return true;
		if (obj1 == null)
			return false;
		return obj1.equals(obj2);
	}

	/**
	 * A null amount or null currencyCode will result in the money object not being created.
	 */
	public static Money toMoney(BigDecimal value, String code) {
		// Both amount and currency code are required; if either is null, no Money is built and
		// null is returned.
		return ((null == value) || (null == code)) ? null : new Money(code, value);
	}

	/**
	 * A null amount will result in the quantity object not being created.
	 */
	public static Quantity toQuantity(BigDecimal value, String code) {
		// Only the amount is required; a null unit code becomes the empty string.
		return null == value ? null : new Quantity(value, null == code ? DEFAULT_STRING : code);
	}

	public static User toUser(String user) {
		return null == user ? null : new User(user);
	}

	public static char[] toCharArray(String value) {
		return null == value ? null : value.toCharArray();
	}

	public static String toStr(char[] value) {
		return null == value ? null : new String(value);
	}

	/**
	 * Wraps the given collection into a pageable iterator.
	 */
	@SuppressWarnings({
		"unchecked",
		"rawtypes"
	})
	public static PageableIterator asPageable(Collection<?> c) {
		// Size is taken from the collection when the iterator is created, so later changes to the
		// collection are not reflected in it.
		return new PageableIteratorImpl(c.iterator(), c.size());
	}
}
