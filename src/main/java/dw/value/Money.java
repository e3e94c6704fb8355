package dw.value;

import com.dralelor.core.script.capi.adapter.Adapter;

import java.math.BigDecimal;

/**
 * The script view of an amount of money: its value and currency, sums and differences, formatted forms.
 */
public class Money extends Adapter
{
    private final com.dralelor.beehive.foundation.quantity.Money money;

    /**
     * @param money the amount of money
     */
    public Money(com.dralelor.beehive.foundation.quantity.Money money)
    {
        super(money);
        this.money = money;
    }

    /**
     * @return the value
     */
    public BigDecimal getValue()
    {
        return money.getValue();
    }

    /**
     * @return the value as text
     */
    public String getStringValue()
    {
        return money.getStringValue();
    }

    /**
     * @return the currency mnemonic, for example USD
     */
    public String getCurrencyMnemonic()
    {
        return money.getCurrencyMnemonic();
    }

    /**
     * @return whether the amount is available
     */
    public boolean isAvailable()
    {
        return money.isAvailable();
    }

    /**
     * @param value an amount of the same currency
     * @return the sum
     */
    public Money add(Money value)
    {
        return new Money(money.add(value.money));
    }

    /**
     * @param value an amount of the same currency
     * @return the difference
     */
    public Money subtract(Money value)
    {
        return new Money(money.subtract(value.money));
    }

    /**
     * @return the amount formatted with its currency
     */
    public String toFormattedString()
    {
        return money.toFormattedString();
    }

    /**
     * @return the value formatted as a number
     */
    public String toNumberString()
    {
        return money.toNumberString();
    }
}
