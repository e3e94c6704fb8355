/*
 * Adds money values with a high-precision MoneyCalculator. Adding two USD amounts must give the
 * exact sum, and adding USD to EUR must throw a CurrencyException that names both currencies.
 */
package com.dralelor.beehive.foundation.quantity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Calculating with money refuses to mix currencies.
 */
public class MoneyCalculatorTest
{
    @Test
    public void addingDifferentCurrenciesIsACurrencyError() throws Exception
    {
        MoneyCalculator calculator = MoneyCalculator.createHighPrecisionCalculator();
        Money sum = calculator.add(new Money("USD", new BigDecimal("1.25")), new Money("USD", new BigDecimal("2.50")));
        // compareTo is used because BigDecimal.equals also compares scale, so 3.75 and 3.750 would
        // differ.
        assertEquals(0, new BigDecimal("3.75").compareTo(sum.getValue()));
        try
        {
            calculator.add(new Money("USD", BigDecimal.ONE), new Money("EUR", BigDecimal.ONE));
            fail("currencies differ");
        }
        catch (CurrencyException expected)
        {
            // The message must contain the two currencies in argument order, "USD and EUR"; it is
            // also the failure message.
            assertTrue(expected.getMessage(), expected.getMessage().contains("USD and EUR"));
        }
    }
}
