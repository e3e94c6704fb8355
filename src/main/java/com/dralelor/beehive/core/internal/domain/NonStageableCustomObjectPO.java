package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.orm.capi.annotation.ORMClass;

import java.util.Calendar;
import java.util.Date;

/**
 * Non-stageable custom object
 */
@ORMClass(
	factoryClass= NonStageableCustomObjectPOFactory.class
)
public class NonStageableCustomObjectPO extends AbstractCustomObjectPO {
	/**
	 * Gets the expiration date when this custom object will be removed
	 *
	 * @return the date when this custom object will be removed or null if not retained
	 */
	public Date getExpirationDate() {
		// Expiry is counted from the last modification, so each change restarts the retention
		// period.
		Date lastModified = getLastModified();
		if (lastModified == null) {
			return null;
		}

		Integer retentionDays = getObjectTypeDefinition().getRetentionDays();
		// A missing or non-positive retention means the object never expires.
		if (retentionDays == null || retentionDays <= 0) {
			return null;
		}
		else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(lastModified);
			// Adds calendar days in the default time zone, e.g. 30 days after the 5th of one month
			// lands on the 4th or 5th of the next.
			cal.add(Calendar.DATE, retentionDays);
			return cal.getTime();
		}
	}
}
