package com.dralelor.component.foundation.capi.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * PeriodValidator Helper can be used to validate date periods. It stores all validated periods, sort them and will give a true or false if a new period overlaps with any of the existing ones.
 * 
 * 
 */
public class PeriodValidator {

    private List periods = null;



    public PeriodValidator() {
        this.periods = new ArrayList();
    }



    /**
     * Add a new date period and validates that it does not overlap with any existing periods. Returns true if the creation was successful, false if the period overlapped with any existing periods.
     * 
     * @return boolean	true if the creation was successful, false if the period overlapped with any existing periods.
     */
    public boolean add(Date start, Date end) {
        if (isValid(start, end)) {
            Period period = new Period(start, end);
            periods.add(period);
            // Kept sorted by start date, but isValid still checks every period, so sorting does
            // not affect its result.
            Collections.sort(periods); // Sorts the collection. All elements in the collection must implement the Comparable interface.
            return true;
        }
        else {
            return false;
        }
    }



    /**
     * Validates that the specified period does not overlap with any existing periods. The start and end date may not be null! Returns a boolean true if they the periods don't overlap, else false.
     * 
     * @return boolean	true if they the periods don't overlap, else false.
     */
    public boolean isValid(Date startDate, Date endDate) {
        // Perform some basic argument validation.
        if ((startDate == null) || (endDate == null)) {
            return false;
        }
        // The start date needs to be before the end date.
        if (startDate.compareTo(endDate) > 0) {
            // A zero-length period with equal start and end is accepted.
            return false;
        }
        // If no periods have been defined, this period is automatically valid.
        if (periods.size() == 0) {
            return true;
        }
        // Compare this period against all periods.
        for (int i = 0; i < periods.size(); i++) {
            // Retrieve the next check period.
            Period checkPeriod = (Period)periods.get(i);
            // Check to see if the date range conflicts with the current check period.
            if (checkPeriod.conflicts(startDate, endDate)) {
                return false;
            }
        }
        // No conflicts detected.
        return true;
    }



    private class Period implements Comparable {

        public final Date from;

        public final Date to;



        public Period(Date fromDate, Date toDate) {
            from = fromDate;
            to = toDate;
        }



        /**
         * Bounds are inclusive: a period ending on the same instant another begins counts as a
         * conflict.
         */
        public boolean conflicts(Date startDate, Date endDate) {
            if ((from.compareTo(startDate) >= 0) && (to.compareTo(endDate) <= 0)) {
                return true;
            } // Period is inside candidate period
            if ((from.compareTo(startDate) >= 0) && (from.compareTo(endDate) <= 0)) {
                return true;
            } // Start date overlaps with a period
            if ((to.compareTo(endDate) <= 0) && (to.compareTo(startDate) >= 0)) {
                return true;
            } // End date overlaps with a period
            // Strict before/after covers a candidate lying fully inside; the equal-bound cases are
            // already caught above.
            if ((from.before(startDate)) && (to.after(endDate))) {
                return true;
            } // Candidate period in inside the period

            return false;
        }



        public int compareTo(Object obj) {
            if (this == obj) {
                return 0;
            }
            // Only other Period instances compare; mixing in another type makes the sort throw
            // ClassCastException.
            if (obj.getClass() != this.getClass()) {
                throw new ClassCastException("obj of type " + obj.getClass().getName() + " cannot be compared with object of type " + this.getClass().getName());
            }
            else {
                Period that = (Period)obj;
                return this.from.compareTo(that.from);
            }
        }
    }
}
