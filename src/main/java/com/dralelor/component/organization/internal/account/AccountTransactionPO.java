package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeWithUnitAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.component.organization.capi.account.Account;
import com.dralelor.component.organization.capi.account.AccountTransaction;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

@ORMClass(factoryClass=AccountTransactionPOFactory.class)
public class AccountTransactionPO extends ExtensibleObjectPO
	implements AccountTransaction
{
	/** Static accessor giving access to the attribute type code.
	  */
	public static AttributeAccessor<Integer> typeCode;
	/** Static accessor giving access to the attribute timestamp.
	  */
	public static AttributeAccessor<Date> timestamp;
	/** Static accessor giving access to the attribute amount.
	  */
	@ORMAttribute(unitColumnType="VARCHAR(3)", unitExt="CODE")
	public static AttributeWithUnitAccessor<BigDecimal> amount;
	/** Static accessor giving access to the attribute orderNo.
	  */
	public static AttributeAccessor<String> orderNo;
	/** Static accessor giving access to the 1:N relation accountTransactionBindingPOs.
	  */
	@ORMRelation(inverse="accountTransactionPO", foreignKey=@ORMForeignKey(source="UUID", target="transactionID"))
	public static ToManyRelationAccessor<AccountTransactionBindingPO> accountTransactionBindingPOs;

    /** Determines whether given Account is related to this AccountTransaction
    * through AccountTransactionBinding.
    */
    public boolean isInAccounts(Account anElement)
        throws SystemException
    {
        // Linear scan through every binding; each step loads the bound account, so cost grows with
        // the number of bindings.
        Iterator accounts = this.createAccountsIterator();
        while (accounts.hasNext())
        {
            Account acc = (Account)accounts.next();
            if (anElement.isIdenticalWith(acc))
            {
                return true;
            }
        }
        return false;
    }

    /** Returns number of Accounts related to this AccountTransaction
    * through AccountTransactionBinding.
    */
    public int getAccountsCount()
        throws SystemException
    {
        // Counts bindings, not distinct accounts; two bindings to one account count twice.
        return this.getAccountTransactionBindingPOs().size();
    }

    /** Creates Iterator for Accounts related to this
    * AccountTransaction through AccountTransactionBinding.
    */
    public Iterator createAccountsIterator()
        throws SystemException
    {
        return new AccountsIterator(this.getAccountTransactionBindingPOs());
    }

	/** Returns the value of the Integer attribute typeCode as int.
	  */
	public int getTypeCode()
	{
		// safeGet returns a primitive int, unlike getTypeCodeObj, which can return null for an
		// unset value.
		return typeCode.safeGet(this);
	}

	/** Sets the value of the Integer attribute typeCode.
 	  */
	public void setTypeCode(Integer aValue)
	{
		typeCode.set(this, aValue);
	}

	/** Returns the value of the Integer attribute typeCode.
	  *
	  * @return    Integer
	  */
	public Integer getTypeCodeObj()
	{
		return typeCode.get(this);
	}

	/** Returns the value of the Date attribute timestamp.
    * @return Date
	  */
	public Date getTimestamp()
	{
		return timestamp.get(this);
	}

	/** Sets the value of the Date attribute timestamp.
 	  */
	public void setTimestamp(Date aValue)
	{
		timestamp.set(this, aValue);
	}

	/** Returns the value of the Money attribute amount.
    * @return Money
	  */
	public Money getAmount()
	{
		// Value and currency unit are stored in separate columns and recombined here into one
		// Money.
		return LegacyUtils.toMoney(amount.get(this), amount.getUnit(this));
	}

	/** Sets the value of the Money attribute amount.
 	  * @param aValue Money
	  */
	public void setAmount(Money aValue)
	{
		// Value and unit are written together so a null Money clears both and they never go out of
		// step.
		amount.set(this, aValue == null ? null : aValue.getValue());
		amount.setUnit(this, aValue == null ? null : aValue.getCurrencyMnemonic());
	}

	/** Returns the value of the String attribute orderNo.
    * @return String
	  */
	public String getOrderNo()
	{
		return orderNo.get(this);
	}

	/** Sets the value of the String attribute orderNo.
 	  * @param aValue String
	  */
	public void setOrderNo(String aValue)
	{
		orderNo.set(this, aValue);
	}

	/** Returns the AccountTransactionBindings of the 1:N relation accountTransactionBindingPOs.
	  */
	public Collection<AccountTransactionBindingPO> getAccountTransactionBindingPOs()
	{
		return accountTransactionBindingPOs.get(this);
	}
}
