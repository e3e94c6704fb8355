/*
 * Persistent job configuration mapped by the ORM through static attribute accessors; nearly every
 * getter and setter just delegates to the matching accessor. Progress is kept in memory in
 * workedCnt and workMsg and written into custom attributes under fixed keys. worked and
 * setWorkMessage throttle these writes through doPersist and persistWorkInterval, while
 * setTotalWork writes at once and done writes both values unconditionally. Derived values such as
 * percent complete, duration, site and user are computed on each call from the stored attributes
 * and from managers looked up through NamingMgr.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.organization.capi.Organization;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@ORMClass(factoryClass=JobConfigurationPOFactory.class)
public class JobConfigurationPO
    extends ExtensibleObjectPO
    implements JobConfiguration
{

    //---- CLASS VARIABLES ----------------------------------------------------
    private final static String TOTAL_WORK_COUNT_CUSTOMATTRIBUTE_KEY = "TotalWorkCnt";
    private final static String WORKED_COUNT_CUSTOMATTRIBUTE_KEY = "WorkedCnt";
    private final static String WORK_MSG_CUSTOMATTRIBUTE_KEY = "WorkMessage";
    private final static String LOGFILE_NAME_CUSTOMATTRIBUTE_KEY = "LogFileName";

    //---- INSTANCE VARIABLES -------------------------------------------------
    private int workedCnt;
    /**
     * Returned by getWorkMessage until setWorkMessage is called; it lives in memory and is never
     * reloaded from the stored attribute.
     */
    private String workMsg = "Uninitialized";
    /**
     * Zero means nothing has been persisted yet, so the first worked or setWorkMessage call on an
     * instance always writes.
     */
    private long lastPersistedTime;
    /**
     * Seconds; doPersist multiplies it by 1000 to compare with millisecond timestamps.
     */
    private long persistWorkInterval = 10;

    //---- ATTRIBUTES ---------------------------------------------------------

    @ORMAttribute( columnType = "VARCHAR(28)" )
    public static AttributeAccessor<String> scheduleID;
    public static AttributeAccessor<Integer> jobType;
    public static AttributeAccessor<String> name;
    @ORMAttribute( columnType = "VARCHAR(4000)" )
    public static AttributeAccessor<String> description;
    public static AttributeAccessor<String> login;
    public static AttributeAccessor<String> pipelineName;
    public static AttributeAccessor<String> startNodeName;
    /**
     * Start time of the latest run; getDuration and HungJobDetector measure elapsed time from it.
     */
    public static AttributeAccessor<Date> lastExecutionTime;
    public static AttributeAccessor<Integer> lastExecutionDuration;
    public static AttributeAccessor<Integer> status;
    @ORMAttribute( columnType = "VARCHAR(28)" )
    public static AttributeAccessor<String> siteID;
    public static AttributeAccessor<Integer> errorCode;
    @ORMAttribute( columnType = "VARCHAR(4000)" )
    public static AttributeAccessor<String> errorText;
    public static AttributeAccessor<String> lastExecutionInstanceId;
    public static AttributeAccessor<Integer> maxRetries;
    public static AttributeAccessor<Integer> retryInterval;
    public static AttributeAccessor<Integer> retryAttempts;
    public static AttributeAccessor<Integer> failureBehavior;
    @ORMAttribute( defaultValue = "0" )
    public static AttributeAccessor<Boolean> retryFlag;
    /**
     * HungJobDetector multiplies this by 60 before comparing it with a duration in seconds.
     */
    public static AttributeAccessor<Integer> maxExecutionTime;
    @ORMAttribute( defaultValue = "0" )
    public static AttributeAccessor<Boolean> hangDetectionEnabledFlag;
    @ORMAttribute( defaultValue = "1" )
    public static AttributeAccessor<Boolean> publishFlag;

    //---- RELATIONS ----------------------------------------------------------
    @ORMRelation( inverse = "jobConfigurations",
        foreignKey = @ORMForeignKey( source = "scheduleID", target = "UUID" ) )
    public static ToOneRelationAccessor<SchedulePO> schedule;

    @Override
    public boolean isRunning() {
        return getStatus() == JobConstants.RUNNING;
    }

    //---- PUBLIC INSTANCE METHODS --------------------------------------------

    @Override
    public void setTotalWork( int totalWork ) {
        // Unlike worked, the total is written at once, inside its own transaction.
        JobUtils.beginTransaction();
        putInteger( TOTAL_WORK_COUNT_CUSTOMATTRIBUTE_KEY, new Integer( totalWork ) );
        JobUtils.commitTransaction();
    }

    @Override
    public int getTotalWork() {
        Integer totalWork = getTotalWorkObj();
        // A missing attribute counts as 0 total work.
        if( totalWork != null ) {
              return totalWork.intValue();
        }

        return 0;
    }

     public Integer getTotalWorkObj() {
         return ( Integer )getAttribute( TOTAL_WORK_COUNT_CUSTOMATTRIBUTE_KEY );
     }

    @Override
    public void worked( int worked ) {
        // The count accumulates on this instance only, starting from 0; it is not seeded from the
        // stored attribute.
        workedCnt += worked;
        // Writes only when the throttle allows it. With an interval of 10, calls at 0 s, 4 s and
        // 12 s persist at 0 s and 12 s, and the 4 s count stays in memory until the next write or
        // done().
        if( doPersist() ) {
            JobUtils.beginTransaction();
            putInteger( WORKED_COUNT_CUSTOMATTRIBUTE_KEY, new Integer( workedCnt ) );
            JobUtils.commitTransaction();
        }
    }

    @Override
    public int getWorkCount() {
        return workedCnt;
    }

    @Override
    public void setWorkMessage( String msg ) {
        workMsg = msg;
        // Shares lastPersistedTime with worked, so a recent progress write can hold back a message
        // write, and the reverse.
        if( doPersist() ) {
            JobUtils.beginTransaction();
            putString( WORK_MSG_CUSTOMATTRIBUTE_KEY, workMsg );
            JobUtils.commitTransaction();
        }
    }

    @Override
    public String getWorkMessage() {
        return workMsg;
    }

    @Override
    public void setLogFileName( String fileName ) {
        // Null or blank names are ignored and leave any earlier name in place.
        if( fileName == null || fileName.trim().length() == 0 ) {
            return;
        }

        //handle both inside/outside a tx situations.
        boolean isExternalXact = JobUtils.beginTransactionParticipate();
        // The flag from beginTransactionParticipate is handed back so the commit matches how the
        // transaction was entered.
        putString( LOGFILE_NAME_CUSTOMATTRIBUTE_KEY, fileName );
        JobUtils.commitTransactionParticipate( isExternalXact );
    }

    @Override
    public String getLogFileName() {
        return ( String )getAttribute( LOGFILE_NAME_CUSTOMATTRIBUTE_KEY );
    }

    @Override
    public int getPercentComplete() {
        double totalWork = getTotalWork();
        // Double division, e.g. 50 of 200 gives 0.25, then 25.0, then 25. With no total recorded
        // the divisor is 0.0, so the cast gives 0 when nothing was worked and Integer.MAX_VALUE
        // otherwise.
        double workedFraction = workedCnt / totalWork;
        double percentComplete = workedFraction * 100;
        return ( int )percentComplete;
    }

    @Override
    public void setWorkedPersistInterval( int interval ) {
        // Applies from the next doPersist check onward.
        persistWorkInterval = interval;
    }

    @Override
    public void done() {
        // Writes both values regardless of the throttle and opens no transaction of its own, so it
        // runs in whatever transaction context the caller provides.
        putInteger( WORKED_COUNT_CUSTOMATTRIBUTE_KEY, new Integer( workedCnt ) );
        putString( WORK_MSG_CUSTOMATTRIBUTE_KEY, workMsg );
    }


    //---- NONPUBLIC INSTANCE METHODS -----------------------------------------

    private boolean doPersist() {
        long currentTime = System.currentTimeMillis();
        // The first call always persists and starts the interval clock.
        if( lastPersistedTime == 0 ) {
            lastPersistedTime = currentTime;
            return true;
        } else if( lastPersistedTime + ( persistWorkInterval * 1000 ) <= currentTime ) {
            lastPersistedTime = currentTime;
            return true;
        }

        return false;
    }

    @Override
    @Deprecated
    public Domain getOrgDomain() {
        MetaDataMgr metaMgr = ( MetaDataMgr )NamingMgr.getInstance().lookupManager("MetaDataMgr");
        // Resolves the type-definition domain of this object's domain through a manager looked up
        // on every call.
        return metaMgr.getTypeDefinitionDomain(getDomain());
    }

    @Override
    public Domain getSite() {
        //If we are running at a level higher then the Site level and we don't have a site
        //associated then we are really running at a global level
        if( getSiteID() == null ) {
            // With no site ID, the site is taken from the owning domain.
            return getDomain().getSite();
        }

        DomainMgr mgr =( DomainMgr ) NamingMgr.getInstance().lookupManager( "DomainMgr" );
        //Calls to getSite() from a job that could be running at any level could be null
        return mgr.getDomainByUUID( LegacyUtils.safeGet(  getSiteID() ) );
    }

    @Override
    public void setSite( Domain site ) {
         // Domains that are neither a site nor the system domain are silently ignored, and a null
         // argument throws NullPointerException on the first call.
         if( site.isSite() || site.isSystemDomain() ) {
            setSiteID( site.getUUID() );
         }
    }

    /*
    Reports the last execution duration for status 0, the elapsed time for a running job, otherwise 0.
    */
    @Override
    public int getDuration(){

        // Any status other than FINISHED or RUNNING reports 0, as does a RUNNING job with no start
        // time.
        if( getStatus() == JobConstants.FINISHED ){
            return getLastExecutionDuration();
        }
        else if( getStatus() == JobConstants.RUNNING ){
            Date start = getLastExecutionTime();
            if( start != null ) {
                // Integer division truncates, so a start 90,500 ms ago reports 90 seconds.
                return ( int ) ( ( System.currentTimeMillis() - start.getTime() ) / 1000 );
            }
        }
        return 0;
    }

    @Override
    public User getUser() {
        String login = getLogin();
        // Blank logins short-circuit to null before any manager lookup.
        if( StringUtils.isBlank( login ) ) {
            return null;
        }

        Organization org = getOrganization();
        if( org == null ) {
            return null;
        }

        // The user is resolved by login within the organization's domain, so the same login can
        // map to different users in different organizations.
        return getUserMgr().getUserByLogin( login, org.getDomain() );
    }

    @Override
    public boolean isUserNull() {
        // Performs the full getUser lookup on each call.
        return getUser() == null;
    }

    private UserMgr getUserMgr() {
        return ( UserMgr )NamingMgr.getInstance().lookupManager( "UserMgr" );
    }

    public String getScheduleID(){return scheduleID.get(this);}

    public void setScheduleID(String aValue){scheduleID.set( this, aValue);}

    @Override
    public int getJobType(){return jobType.safeGet(this);}

    @Override
    public void setJobType(Integer aValue){jobType.set( this, aValue);}

    public Integer getJobTypeObj(){return jobType.get(this);}

    @Override
    public String getName(){return name.get(this);}

    @Override
    public void setName(String aValue){name.set( this, aValue);}

    @Override
    public String getDescription(){return description.get(this);}

    @Override
    public void setDescription(String aValue){description.set( this, aValue);}

    @Override
    public String getLogin(){return login.get(this);}

    public void setLogin(String aValue){login.set( this, aValue);}

    @Override
    public String getPipelineName(){return pipelineName.get(this);}

    @Override
    public void setPipelineName(String aValue){pipelineName.set( this, aValue);}

    @Override
    public String getStartNodeName(){return startNodeName.get(this);}

    @Override
    public void setStartNodeName(String aValue){startNodeName.set( this, aValue);}

    @Override
    public Date getLastExecutionTime(){return lastExecutionTime.get(this);}

    public void setLastExecutionTime(Date aValue){lastExecutionTime.set( this, aValue);}

    @Override
    public int getLastExecutionDuration(){return lastExecutionDuration.safeGet(this);}

    public void setLastExecutionDuration(Integer aValue){lastExecutionDuration.set( this, aValue);}

    public Integer getLastExecutionDurationObj(){return lastExecutionDuration.get(this);}

    @Override
    public int getStatus(){return status.safeGet(this);}

    public void setStatus(Integer aValue){status.set( this, aValue);}

    public Integer getStatusObj(){return status.get(this);}

    public String getSiteID(){return siteID.get(this);}

    public void setSiteID(String aValue){siteID.set( this, aValue);}

    @Override
    public int getErrorCode(){return errorCode.safeGet(this);}

    public void setErrorCode(Integer aValue){errorCode.set( this, aValue);}

    public Integer getErrorCodeObj(){return errorCode.get(this);}

    @Override
    public String getErrorText(){return errorText.get(this);}

    public void setErrorText(String aValue){errorText.set( this, aValue);}

    @Override
    public String getLastExecutionInstanceId(){return lastExecutionInstanceId.get(this);}

    @Override
    public void setLastExecutionInstanceId(String aValue){lastExecutionInstanceId.set( this, aValue);}

    @Override
    public int getMaxRetries(){return maxRetries.safeGet(this);}

    @Override
    public void setMaxRetries(Integer aValue){maxRetries.set( this, aValue);}

    public Integer getMaxRetriesObj(){return maxRetries.get(this);}

    @Override
    public int getRetryInterval(){return retryInterval.safeGet(this);}

    @Override
    public void setRetryInterval(Integer aValue){retryInterval.set( this, aValue);}

    public Integer getRetryIntervalObj(){return retryInterval.get(this);}

    @Override
    public int getRetryAttempts(){return retryAttempts.safeGet(this);}

    @Override
    public void setRetryAttempts(Integer aValue){retryAttempts.set( this, aValue);}

    public Integer getRetryAttemptsObj(){return retryAttempts.get(this);}

    @Override
    public int getFailureBehavior(){return failureBehavior.safeGet(this);}

    @Override
    public void setFailureBehavior(Integer aValue){failureBehavior.set( this, aValue);}

    public Integer getFailureBehaviorObj(){return failureBehavior.get(this);}

    /**
     * The annotation's default of 0 applies to the stored column; the value is unboxed on return.
     */
    @Override
    public boolean isRetry(){return retryFlag.get(this);}

    @Override
    public void setRetry(boolean aFlag){retryFlag.set( this, aFlag);}

    @Override
    public int getMaxExecutionTime(){return maxExecutionTime.safeGet(this);}

    @Override
    public void setMaxExecutionTime(Integer aValue){maxExecutionTime.set( this, aValue);}

    public Integer getMaxExecutionTimeObj(){return maxExecutionTime.get(this);}

    @Override
    public boolean isHangDetectionEnabled(){return hangDetectionEnabledFlag.get(this);}

    @Override
    public void setHangDetectionEnabled(boolean aFlag){hangDetectionEnabledFlag.set( this, aFlag);}

    @Override
    public boolean isPublish(){return publishFlag.get(this);}

    @Override
    public void setPublish(boolean aFlag){publishFlag.set( this, aFlag);}

    /**
     * Follows the relation declared on the schedule accessor, keyed by scheduleID.
     */
    @Override
    public SchedulePO getSchedule(){return schedule.get(this);}

    public void setSchedule(SchedulePO instance) {
        schedule.set(this, instance);
    }

}
