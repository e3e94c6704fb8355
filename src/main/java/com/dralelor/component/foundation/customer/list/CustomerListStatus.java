package com.dralelor.component.foundation.customer.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the results of a customer list removal check.
 */
public class CustomerListStatus
{
    /**
     * Collects one item per checked target; the list is returned directly by getItems, so callers
     * can change it.
     */
    private final List<CustomerListStatusItem> items = new ArrayList<CustomerListStatusItem>();
    
    public CustomerListStatus()
    {
    }

    /**
     * True only if every item is deletable; an empty status counts as deletable.
     */
    public boolean isDeletable()
    {
        for (CustomerListStatusItem item : items)
        {
            if (!item.isDeletable())
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Returns the aggregated reason why the list can't be deleted. If all list items are
     * deletable (ie. {@link #isDeletable()} returns true), the result is empty.
     * @return the aggregated reason
     */
    public String getNoDeleteReason()
    {
        StringBuilder sb = new StringBuilder();
        
        for (CustomerListStatusItem item : items)
        {
            if (!item.isDeletable())
            {
                // Separates reasons with a comma only between entries, so no leading separator
                // appears.
                if (sb.length() > 0)
                {
                    sb.append(", ");
                }
                sb.append(item.getNoDeleteReason());
            }
        }
        
        return sb.toString();
    }

    // --- getter and setter below 

    public void addItem(CustomerListStatusItem item)
    {
        items.add(item);
    }

    public List<CustomerListStatusItem> getItems()
    {
        return items;
    }
    
    
}
