/*
 * Orders Process objects by start date, latest first, with undated processes after all dated ones.
 */
package com.dralelor.beehive.core.capi.job;

import java.util.Comparator;
import java.util.Date;

/**
 * Comparator for a process.
 * 
 */
public class ProcessComparator implements Comparator
{
    public ProcessComparator()
    {
        super();
    }

    @Override
    public int compare(Object arg0, Object arg1)
    {
        if (arg0 instanceof com.dralelor.beehive.core.capi.locking.Process
                && arg1 instanceof com.dralelor.beehive.core.capi.locking.Process)
        {
            Date date1 = ((com.dralelor.beehive.core.capi.locking.Process) arg0).getStartDate();
            Date date2 = ((com.dralelor.beehive.core.capi.locking.Process) arg1).getStartDate();
            if (date2 == null && date1 == null)
            {
                return 0;
            }
            else if (date2 == null && date1 != null)
            {
                return -1;
            }
            else if (date2 != null && date1 == null)
            {
                return 1;
            }
            else
            {
                // Comparing date2 to date1 reverses the natural order. For example, arg0 at 10:00
                // against arg1 at 09:00 gives a negative result, so the 10:00 process sorts first.
                return date2.compareTo(date1);
            }
        }
        else
        {
            // A null argument or a non-Process argument raises IllegalArgumentException.
            throw new IllegalArgumentException("Illegal object types provided for ProcessComparator.");
        }
    }

}
