/*
 * Immutable, serializable record of a request to run a schedule. It holds the schedule id, whether
 * the precondition check is skipped, and the login of the requester.
 */
package com.dralelor.beehive.core.internal.job;

import java.io.Serializable;

public class ScheduleJobRequestEvent implements Serializable
{
    /**
     * A fixed ID keeps compatible class changes from invalidating already serialized events.
     */
    private static final long serialVersionUID = -5516142223286201043L;

    private final boolean skipPreconditionCheck;
    private final String id;
    private final String login;

    public ScheduleJobRequestEvent(String scheduleId, boolean skipPreconditionCheck,
            String requestorId)
    {
        id = scheduleId;
        this.skipPreconditionCheck = skipPreconditionCheck;
        // The requestorId argument is stored as the login and returned by getLogin.
        login = requestorId;
    }

    public boolean isSkipPreconditionCheck()
    {
        return this.skipPreconditionCheck;
    }

    public String getId()
    {
        return this.id;
    }

    public String getLogin()
    {
        return login;
    }
}
