/*
 * Persistent process record whose static attribute accessors bind each field to the ORM layer;
 * every plain getter and setter reads or writes through the matching accessor, passing this
 * instance. A record holds a name, start and end dates, a state, a type, a user kept only as its
 * ID, and the host and server names, plus a description stored as an extensible attribute. On top
 * of these it answers whether the record belongs to the running server, formats the elapsed time
 * between its dates, and builds a one-line text summary.
 */
package com.dralelor.beehive.core.internal.locking;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.locking.Process;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.Date;

/**
 * The implementation of the EJB for all processes.
 */

@ORMClass(factoryClass = ProcessPOFactory.class)
public class ProcessPO extends ExtensibleObjectPO implements Process {
	
    /**
     * The only attribute here marked required; the factory sets it directly when the object is
     * created.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> name;
    
    public static AttributeAccessor<Date> startDate;
    
    public static AttributeAccessor<Date> endDate;
    
    public static AttributeAccessor<String> state;
    
    public static AttributeAccessor<String> type;

    /**
     * Stores just the user's ID, so getUser rebuilds the User from it on every call and setUser
     * writes null for a null user.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> userID;
    
    @ORMAttribute(columnType = "VARCHAR(200)")
    public static AttributeAccessor<String> hostName;

    @ORMAttribute(columnType = "VARCHAR(50)")
    public static AttributeAccessor<String> serverName;  
	
    /**
     * Returns true, if the current process is running on this appserver.
     * This means hostname and servername matches the ones on this appserver.
     * 
     * @see com.dralelor.beehive.core.capi.locking.Process#isStartedByThisAppServer()
     * 
     * @return True, if the current process was started on this application server.
     * @throws SystemException throws if any internal error occur.
     */
    public boolean isStartedByThisAppServer() throws SystemException {
        ServerEnvironment env = ServerEnvironment.getInstance();
        
        // True only when both the host name and the server name match the current environment;
        // equals is called on the environment's values, not on the stored ones.
        return env.getHostName().equals(LegacyUtils.safeGet(getHostName())) &&
               env.getServerName().equals(LegacyUtils.safeGet(getServerName()));
    }
	
    /**
     * Returns a mostly unique string describing the process.
     * 
     * @return the dump string.
     * @throws SystemException Any system exception.
     */
    public String dump() throws SystemException {
        StringBuilder b = new StringBuilder(512);
        // Any exception while reading attributes or the user throws away the partial text and
        // leaves only the fallback message, so callers get a string rather than that exception.
        try {
            b.append("processid=").append(getUUID())
             .append(";processname=").append(getName())
             .append(";processstate=").append(LegacyUtils.safeGet(getState()));
             
            b.append(";processuser=");
             
            // The user is looked up twice here, once for the null test and once for the ID.
            if (getUser() != null) {
                User user = getUser();
                b.append(user.getID());
            } else {
                b.append("n/a");
            }
        }
        catch (Exception e)
        {
            b.setLength(0);
            b.append("Process description n/a: ").append(e.getMessage());
        }
        
        return b.toString();
    }
	
    /**
     * Returns the duration of the process.
     * 
     * @return The duration of the process.
     */
    public String getDuration() {
        Date start = getStartDate();
        Date end = getEndDate();

        // A process that was never started reports "0:0:0", which is not zero-padded like the
        // formatted results, e.g. "00:00:00".
        if (start == null) {
            return "0:0:0";
        }

        // With a start but no end the process counts as still running, so the duration runs up to
        // the current time.
        if (end == null) {
            return getDuration(System.currentTimeMillis() - start.getTime());
        }

        return getDuration(end.getTime() - start.getTime());
    }

    /**
     * Returns the duration in format hh:mm:ss.
     *
     * @param milliseconds Duration in milliseconds.
     * @return the duration string.
     */
    private String getDuration(long milliseconds) {
        int sss = 0;
        // Hours are not wrapped at 24 and leftover milliseconds are dropped; e.g. 3,723,000 ms
        // gives hh=1, remainder 123,000, mm=2, remainder 3,000, ss=3, so "01:02:03".
        int hh  = (int)(milliseconds / (60 * 60 * 1000));
        sss     = (int)(milliseconds % (60 * 60 * 1000));
        int mm  = sss / (60 * 1000); 
        sss    %= (60 * 1000);
        int ss  = sss / (1000);
        sss    %= (1000);

        StringBuilder result = new StringBuilder();
        // Values below 10 get one leading zero and larger ones print as they are, so 125 hours
        // shows as "125".
        result.append(hh < 10 ? "0" + hh : new Integer(hh));
        result.append(':');
        result.append(mm < 10 ? "0" + mm : new Integer(mm));
        result.append(':');
        result.append(ss < 10 ? "0" + ss : new Integer(ss));
        return result.toString();
    }

    public String getName() {
        return name.get(this);
    }

    public void setName(String aValue) {
        name.set(this, aValue);
    }

    public String getDescription() {
        // The description has no accessor of its own; it is read from the extensible attribute
        // under its storage name, and the overload below reads the value for a given context.
        return getString(MetaDataConstants.getStorageAttributeName("description"));
    }

    public String getDescription(AVContext context) {
        return getString(MetaDataConstants.getStorageAttributeName("description"), context);
    }

    public void setDescription(String aDescription, AVContext context) {
        putString(MetaDataConstants.getStorageAttributeName("description"), aDescription, context);
    }

    public Date getStartDate() {
        return startDate.get(this);
    }

    public void setStartDate(Date aValue) {
        startDate.set(this, aValue);
    }

    public Date getEndDate() {
        return endDate.get(this);
    }

    public void setEndDate(Date aValue) {
        endDate.set(this, aValue);
    }

    public String getState() {
        return state.get(this);
    }

    public void setState(String aValue) {
        state.set(this, aValue);
    }

    public String getType() {
        return type.get(this);
    }

    public void setType(String aValue) {
        type.set(this, aValue);
    }

    public User getUser() {
        return LegacyUtils.toUser(userID.get(this));
    }

    public void setUser(User aValue) {
        // A null user clears the stored ID instead of failing on getID.
        userID.set(this, aValue == null ? null : aValue.getID());
    }

    public String getHostName() {
        return hostName.get(this);
    }

    public void setHostName(String aValue) {
        hostName.set(this, aValue);
    }

    public String getServerName() {
        return serverName.get(this);
    }

    public void setServerName(String aValue) {
        serverName.set(this, aValue);
    }

}
