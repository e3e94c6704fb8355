/*
 * Divides quantities by BigDecimal values and checks that the unit stays the same and that the
 * quotient can be rounded or shown as text.
 */
package com.dralelor.beehive.foundation.quantity;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

/**
 * Calculating with quantities.
 */
public class QuantityTest
{
    @Test
    public void dividingByThreeRoundsTheQuotient() throws Exception
    {
        Quantity third = new Quantity("1", "kg").divide(new BigDecimal(3));
        assertEquals("kg", third.getUnit());
        // One kilogram divided by three, rounded to three places, gives "0.333".
        assertEquals("0.333", third.round(3).getStringValue());
        // Ten divided by four is exact, so the text is "2.5".
        assertEquals("2.5", new Quantity("10", "kg").divide(new BigDecimal(4)).getStringValue());
    }
}
