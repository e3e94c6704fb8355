/*
 * Composite primary key for a binding between an account and a transaction, made of an account ID
 * and a transaction ID. Both parts are required: the two-argument constructor and both setters
 * reject null. hashCode, equals and toString read both fields, so a key built with the no-argument
 * constructor needs both setters called before it is hashed, compared or printed.
 */
package com.dralelor.component.organization.internal.account;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/** This class represents KEY (PK) of J2EE physical bean representing
  * ER class of name AccountTransactionBindings.
  */
public class AccountTransactionBindingPOKey extends ORMObjectKey
{
	private static final long serialVersionUID = -1427213839L;

	/** N:1 reference accountID.
      */
	private String accountID;

	/** N:1 reference transactionID.
      */
	private String transactionID;

    /**
     * Leaves both fields null until both setters have run.
     */
    public AccountTransactionBindingPOKey()
    {
    }

    public AccountTransactionBindingPOKey(String aAccountID, 
                                          String aTransactionID)
    {
        // Each argument is checked just before it is assigned, so a null transactionID throws
        // after accountID is already set, but the half-built object is never returned.
        if (aAccountID == null)
        {
            throw new NullPointerException("Argument accountID is null.");
        }
        this.accountID = aAccountID;
        if (aTransactionID == null)
        {
            throw new NullPointerException("Argument transactionID is null.");
        }
        this.transactionID = aTransactionID;
    }

    public String getAccountID()
    {
        return accountID;
    }

    public void setAccountID(String accountID)
    {
        if (accountID == null)
        {
            throw new NullPointerException("Argument accountID is null.");
        }
        this.accountID = accountID;
    }

    public String getTransactionID()
    {
        return transactionID;
    }

    public void setTransactionID(String transactionID)
    {
        if (transactionID == null)
        {
            throw new NullPointerException("Argument transactionID is null.");
        }
        this.transactionID = transactionID;
    }

    /** Override of {@link #hashCode()} combining both key fields.
      */
    public int hashCode()
    {
        int hash = 0;
		// XOR of the two string hashes, so equal keys give equal hashes as equals requires. If
		// both IDs are the same string the result is 0, because x ^ x = 0.
		hash ^= this.accountID.hashCode();
		hash ^= this.transactionID.hashCode();
		return hash;
    }

    /** Override of {@link #equals(Object)} comparing both key fields.
      */
    public boolean equals(Object anObject)
    {
		if (this == anObject)
        {
            return true;
        }
        if (anObject != null)
        {
            // Needs an exact class match, so an instance of a subclass never equals an instance of
            // this class, which keeps equals symmetric.
            if (!this.getClass().equals(anObject.getClass()))
            {
                return false;
            }

            AccountTransactionBindingPOKey that = (AccountTransactionBindingPOKey) anObject;
			if (!this.accountID.equals(that.accountID))
			{
				return false;
			}
			if (!this.transactionID.equals(that.transactionID))
			{
				return false;
			}

            return true;
        }
        else
        {
            return false;
        }
    }

    /** Returns debug info about this object.
      */
    public String toString()
    {
        // For accountID A1 and transactionID T7 this gives the full class name followed by "[A1,
        // T7]".
        StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
		buf.append(this.accountID).append(", ");
		buf.append(this.transactionID);
        buf.append("]");
        return buf.toString();
    }

}
