package com.dralelor.component.foundation.customer.list;

import java.io.Serializable;

/**
 * Lists the status information of a customer list removal check for a specific customer list.
 */
public class CustomerListStatusItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String targetSystemName;
    private final boolean hasCustomers, error;
    
    /**
     * Creates an instance representing a connection failure during the deletable check.
     * @param targetSystemName of the existing customer list
     */
    public static CustomerListStatusItem error(String targetSystemName)
    {
        // An error item never reports customers, but it is still not deletable because of the
        // error flag.
        return new CustomerListStatusItem(true, targetSystemName, false);
    }
    
    /**
     * Creates an instance representing a successful deleteable check of a customer list without specifying
     * the target system name (ie. use this on non-sync enabled instances).
     * @param hasCustomers
     */
    public static CustomerListStatusItem success(boolean hasCustomers)
    {
        return new CustomerListStatusItem(false, null, hasCustomers);
    }
    
    /**
     * Creates an instance representing a successful deleteable check of a customer list with specifying
     * the target system name.
     * @param targetSystemName can be null.
     * @param hasCustomers 
     */
    public static CustomerListStatusItem success(String targetSystemName, boolean hasCustomers)
    {
        return new CustomerListStatusItem(false, targetSystemName, hasCustomers);
    }
    
    private CustomerListStatusItem(boolean error, String targetSystemName, boolean hasCustomers)
    {
        this.error = error;
        this.targetSystemName = targetSystemName;
        this.hasCustomers = hasCustomers;        
    }
    

    // --- getter and setter below 
    
    public boolean hasCustomers()
    {
        return hasCustomers;
    }

    public boolean isError()
    {
        return error;
    }

    public String getTargetSystemName()
    {
        return targetSystemName;
    }
    
    /**
     * Either customers on the list or a failed check blocks deletion.
     */
    public boolean isDeletable()
    {
        if (hasCustomers())
        {
            return false;
        }

        if (isError())
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Gets the reason why the customer list can't be deleted on the target system.
     * @return the reason
     */
    public String getNoDeleteReason()
    {
        // E.g. an item with customers and an error on target "T" gives "list contains customers /
        // communication error (T) ", with a trailing space.
        StringBuilder sb = new StringBuilder();
        
        if (hasCustomers())
        {
            sb.append("list contains customers ");
        }

        if (isError())
        {
            // The slash is added only when customer text came first.
            conditionalAppend(sb, "/ ");
            sb.append("communication error ");
        }

        if (targetSystemName != null)
        {
            // The target name is only added after some reason text, so a deletable item yields an
            // empty string even with a name.
            conditionalAppend(sb, "(" + targetSystemName + ") ");
        }
        
        return sb.toString();
    }
    
    private void conditionalAppend(StringBuilder sb, String s)
    {
        if (sb.length() > 0)
        {
            sb.append(s);
        }        
    }

}
