package dw.value;

import com.dralelor.core.script.capi.adapter.Adapter;

import java.math.BigDecimal;

/**
 * The script view of a quantity: its value and unit, sums and differences.
 */
public class Quantity extends Adapter
{
    private final com.dralelor.beehive.foundation.quantity.Quantity quantity;

    /**
     * @param quantity the quantity
     */
    public Quantity(com.dralelor.beehive.foundation.quantity.Quantity quantity)
    {
        super(quantity);
        this.quantity = quantity;
    }

    /**
     * @return the value
     */
    public BigDecimal getValue()
    {
        return quantity.getValue();
    }

    /**
     * @return the value as text
     */
    public String getStringValue()
    {
        return quantity.getStringValue();
    }

    /**
     * @return the unit
     */
    public String getUnit()
    {
        return quantity.getUnit();
    }

    /**
     * @return whether the quantity is available
     */
    public boolean isAvailable()
    {
        return quantity.isAvailable();
    }

    /**
     * @param value a quantity of the same unit
     * @return the sum
     */
    public Quantity add(Quantity value)
    {
        return new Quantity(quantity.add(value.quantity));
    }

    /**
     * @param value a quantity of the same unit
     * @return the difference
     */
    public Quantity subtract(Quantity value)
    {
        return new Quantity(quantity.subtract(value.quantity));
    }
}
