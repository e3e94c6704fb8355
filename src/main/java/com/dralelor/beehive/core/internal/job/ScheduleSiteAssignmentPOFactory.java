package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.common.Factory;

/**
 * The factory for site assignment persisted objects.
 */
public class ScheduleSiteAssignmentPOFactory extends
		Factory<ScheduleSiteAssignmentPO, ScheduleSiteAssignmentPOKey> {
	/**
	 * @param siteID
	 *            the UUID of the {@link com.dralelor.beehive.core.internal.domain.DomainPO} to assign.
	 * @param schedule
	 *            the {@link com.dralelor.beehive.core.internal.job.SchedulePO}.
	 * @return an instance of a {@link com.dralelor.beehive.core.internal.job.ScheduleSiteAssignmentPO}
	 */
	public ScheduleSiteAssignmentPO create(final String siteID, final SchedulePO schedule) {
		// The schedule needs a UUID at this point, because it becomes half of the composite key.
		String scheduleID = schedule.getUUID();
		final ScheduleSiteAssignmentPOKey key = new ScheduleSiteAssignmentPOKey(scheduleID, siteID);
		final ScheduleSiteAssignmentPO instance = (ScheduleSiteAssignmentPO) this.getEngine()
				.getPersistenceManager().createObject(key, this.getClassDescription());

		// The relation is set before postCreate so that onNew can find the schedule and mark it
		// for an audit update.
		ScheduleSiteAssignmentPO.schedule.set(instance, schedule);
		instance.postCreate();
		return instance;
	}
}
