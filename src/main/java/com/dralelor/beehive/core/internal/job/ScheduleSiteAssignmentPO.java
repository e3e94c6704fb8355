/*
 * Links one schedule to one site through a composite key made of the schedule UUID and the site
 * UUID. The create, change and delete hooks all push a change notice onto the owning SchedulePO,
 * so that its audited sitesPO relation records the assignment change. lastSchedule and lastSite
 * remember the related objects. This lets the audit ID and the notices still name them when the
 * live relation or lookup no longer resolves. reloadAuditInformation refreshes both.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;
import com.dralelor.beehive.orm.internal.state2.ObjectState;

/**
 * The SiteAssignment Persistent Object represents the assignment of a {@link com.dralelor.beehive.core.capi.job.Schedule} to a {@link com.dralelor.beehive.core.capi.domain.Domain}.
 */
@ORMClass(primaryKeyClass = ScheduleSiteAssignmentPOKey.class, factoryClass = ScheduleSiteAssignmentPOFactory.class)
public class ScheduleSiteAssignmentPO extends ORMObject {
	/**
	 * Remembered schedule and site. They are set by reloadAuditInformation, and lastSchedule is
	 * also updated by markScheduleForAuditUpdate.
	 */
	private SchedulePO lastSchedule = null;
	private DomainPO lastSite = null;

	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> scheduleID;

	@ORMAttribute(columnType = "VARCHAR(28)", primaryKey = true, required = true)
	public static AttributeAccessor<String> siteID;

	@ORMRelation(inverse = "sitesPO", foreignKey = @ORMForeignKey(source = "scheduleID", target = "UUID"), required = true)
	public static ToOneRelationAccessor<SchedulePO> schedule;

	@ORMLookup(foreignKeyName = "siteID")
	public static ToOneLookupAccessor<DomainPO> site;

	/**
	 * This assignment has been created, call onChange on the associated {@link com.dralelor.beehive.core.capi.job.Schedule} object.
	 */
	@Override
	public void onNew() {
		super.onNew();
		markScheduleForAuditUpdate();
	}

	/**
	 * This assignment has been changed, call onChange on the associated {@link com.dralelor.beehive.core.capi.job.Schedule} object.
	 */
	@Override
	public void onChange() {
		super.onChange();
		markScheduleForAuditUpdate();
	}

	/**
	 * This assignment has been deleted, call onChange on the associated {@link com.dralelor.beehive.core.capi.job.Schedule} object.
	 */
	@Override
	public void onDelete() {
		// Unlike onNew and onChange, the schedule is notified before the superclass handles the
		// delete.
		markScheduleForAuditUpdate();
		super.onDelete();
	}

	@Override
	public void reloadAuditInformation() {
		lastSchedule = getSchedule();
		lastSite = getSite();
		super.reloadAuditInformation();
	}

	protected String createAuditID() {
		SchedulePO scheduleObj = getSchedule();
		if (scheduleObj == null) {
			scheduleObj = lastSchedule;
		}
		DomainPO siteObj = getSite();
		if (siteObj == null) {
			siteObj = lastSite;
		}

		// For example, schedule audit ID "NIGHTLY" and site "SiteA" give "NIGHTLY-SiteA"; if a
		// part is unavailable even from the remembered values, "NA" takes its place.
		return ((scheduleObj != null) ? scheduleObj.getAuditID() : "NA") + '-'
				+ ((siteObj != null) ? siteObj.getDomainName() : "NA");
	}

	private void markScheduleForAuditUpdate() {
		// A previously known schedule is always notified. The current one is notified only if it
		// differs, and then it becomes lastSchedule, so moving an assignment from schedule A to B
		// notifies both.
		if (lastSchedule != null) {
			markScheduleForAuditUpdate(lastSchedule);
		}
		SchedulePO scheduleObj = getSchedule();
		if ((scheduleObj != null)
				&& ((lastSchedule == null) || (!scheduleObj.equals(lastSchedule)))) {
			markScheduleForAuditUpdate(scheduleObj);
			lastSchedule = scheduleObj;
		}
	}

	private void markScheduleForAuditUpdate(SchedulePO scheduleObj) {
		// Removed schedules are skipped. touch and the auditor call happen only when the
		// schedule's state is an ObjectInstanceState, and the change is reported against the
		// sitesPO relation.
		if (!scheduleObj.isRemoved()) {
			scheduleObj.onChange();
			ObjectState objectState = scheduleObj.ormGetState();
			if ((objectState != null) && (objectState instanceof ObjectInstanceState)) {
				scheduleObj.touch();
				ORMEngine.getInstance().getAuditor().onStateChange(
						(ObjectInstanceState) objectState, SchedulePO.sitesPO.getRelationDescription(),
						null);
			}
		}
	}

	/**
	 * @return the UUID of the {@link com.dralelor.beehive.core.internal.job.SchedulePO}.
	 */
	public String getScheduleID() {
		return scheduleID.get(this);
	}

	/**
	 * @return the UUID of the {@link com.dralelor.beehive.core.internal.domain.DomainPO}.
	 */
	public String getSiteID() {
		return siteID.get(this);
	}

	/**
	 * @return the associated {@link com.dralelor.beehive.core.internal.job.SchedulePO}.
	 */
	public SchedulePO getSchedule() {
		return schedule.get(this);
	}

	/**
	 * @return the associated {@link com.dralelor.beehive.core.internal.domain.DomainPO}.
	 */
	public DomainPO getSite() {
		return site.get(this);
	}

}
