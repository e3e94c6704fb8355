package dw.value;

import com.dralelor.core.script.capi.adapter.Adapter;

/**
 * The script view of an amount of money in a currency; attributes of this value type are typed by it.
 */
public class Money extends Adapter
{
    /**
     * @param money the money
     */
    public Money(com.dralelor.beehive.foundation.quantity.Money money)
    {
        super(money);
    }
}
