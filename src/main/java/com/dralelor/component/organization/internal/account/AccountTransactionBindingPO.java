/*
 * Join row linking one account to one transaction. Because the pair of their UUIDs is the primary
 * key, each pair can exist only once. Two required to-one relations map accountID and
 * transactionID onto the account and the transaction, and they are the inverses of the binding
 * collections on those objects.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

@ORMClass(primaryKeyClass = AccountTransactionBindingPOKey.class,
		factoryClass = AccountTransactionBindingPOFactory.class)
public class AccountTransactionBindingPO extends ORMObject {
	public String getAccountID()
	{
		return accountID.get(this);
	}

	public String getTransactionID()
	{
		return transactionID.get(this);
	}

	/**
	 * The Integer from get is unboxed here, so a null value would throw.
	 */
	public int getOca()
	{
		return oca.get(this);
	}

	public AccountPO getAccountPO()
	{
		return accountPO.get(this);
	}

	public AccountTransactionPO getAccountTransactionPO()
	{
		return accountTransactionPO.get(this);
	}

	/**
	 * Together with transactionID this column forms the composite key that
	 * AccountTransactionBindingPOKey models, built with the account UUID first and the transaction
	 * UUID second.
	 */
	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> accountID;
	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> transactionID;
	@ORMAttribute(oca = true) public static AttributeAccessor<Integer> oca;

	@ORMRelation(
			inverse = "accountTransactionBindingPOs",
			foreignKey = @ORMForeignKey(source = "accountID", target = "UUID"),
			required = true)
	public static ToOneRelationAccessor<AccountPO> accountPO;

	/**
	 * Maps transactionID onto the transaction's UUID; the manager's binding lookups depend on this
	 * key column.
	 */
	@ORMRelation(
			inverse = "accountTransactionBindingPOs",
			foreignKey = @ORMForeignKey(source = "transactionID", target = "UUID"),
			required = true)
		public static ToOneRelationAccessor<AccountTransactionPO> accountTransactionPO;
}
