package dw.value;

import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of a quantity: a value in a unit; attributes of this value type are typed by it.
 */
public class Quantity extends Adapter
{
    /**
     * @param quantity the quantity
     */
    public Quantity(com.dralelor.beehive.foundation.quantity.Quantity quantity)
    {
        super(quantity);
    }
}
