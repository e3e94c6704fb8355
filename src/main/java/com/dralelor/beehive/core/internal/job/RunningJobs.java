/*
 * Keeps a thread-safe set of records for the jobs that are executing now. addJob builds a
 * RunningJob stamped with the current time, stores it and returns it. The caller must keep that
 * instance to pass to removeJob later. toString prints one line per record with type, resource,
 * start time and elapsed seconds. A record's identity includes its start timestamp, so two records
 * for the same resource, job and type are usually distinct. They collapse into one set entry only
 * if they are created in the same millisecond.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobConstants;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public class RunningJobs
{

    private final Set<RunningJob> runningJobs;

    public RunningJobs()
    {
        super();
        // Single calls such as add, remove and size lock the set; iterating over it does not.
        runningJobs = Collections.synchronizedSet(new HashSet<RunningJob>());
    }

    /**
     * The returned record is the only handle for removal, because equality depends on its
     * construction time.
     */
    public RunningJob addJob(Resource resource, Object requestingJob, int type)
    {
        RunningJob runningJob = new RunningJob(resource, requestingJob, type);
        runningJobs.add(runningJob);
        return runningJob;
    }

    public int getJobsCount()
    {
        return runningJobs.size();
    }

    public boolean removeJob(RunningJob rJob)
    {
        // Returns false if no equal record is present, for example when the same record is removed
        // twice.
        return runningJobs.remove(rJob);
    }

    @Override
    public String toString()
    {
        // Copying goes through the synchronized set's own toArray, so the snapshot is taken under
        // its lock and the loop runs without holding it.
        Collection<RunningJob> copy = new ArrayList<RunningJob>(runningJobs);
        StringBuilder buf = new StringBuilder();
        for (RunningJob rJob : copy)
        {
            buf.append(rJob.toString() + "\n");
        }
        return buf.toString();
    }

    public static class RunningJob
    {

        private final Resource resource;
        private final Object executingJob;
        private final int type;
        private final DateTime time;

        /**
         * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern
         * "#.###" keeps at most three decimals and drops trailing zeros.
         */
        private static final ThreadLocal<DecimalFormat> timeFormatHolder = new ThreadLocal<DecimalFormat>()
        {
            @Override
            protected DecimalFormat initialValue()
            {
                return new DecimalFormat("#.###");
            }
        };

        private DecimalFormat getDecimalFormat()
        {
            return timeFormatHolder.get();
        }

        public RunningJob(Resource resource, Object requestingJob, int type)
        {
            this.resource = resource;
            this.executingJob = requestingJob;
            this.type = type;
            this.time = new DateTime();
        }

        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder();
            buf.append(jobTypeString(this.type));
            buf.append("|");
            buf.append(this.resource.toString());
            buf.append("|");
            buf.append(this.time.toString());
            buf.append("|");
            // Elapsed time since construction; multiplying by 1.0 forces floating division. For
            // example, 1234 ms gives "1.234" and 2000 ms gives "2".
            buf.append(getDecimalFormat().format(
                    (System.currentTimeMillis() - this.time.getMillis()) * 1.0 / 1000.0));
            buf.append(" seconds");
            buf.append("|");
            return buf.toString();
        }

        private String jobTypeString(int type)
        {
            String typeResult;
            // Any unrecognized type code prints as "Unknown" instead of failing.
            switch (type)
            {
                case JobConstants.JOB_TYPE_SCHEDULE:
                    typeResult = "Schedule";
                    break;

                case JobConstants.JOB_TYPE_IMPEX:
                    typeResult = "Impex";
                    break;

                case JobConstants.JOB_TYPE_BATCH:
                    typeResult = "Batch";
                    break;

                case JobConstants.JOB_TYPE_INDEX:
                    typeResult = "Index";
                    break;

                default:
                    typeResult = "Unknown";
                    break;
            }
            return typeResult;
        }

        /**
         * Combines the same four fields that equals compares, so equal records hash alike, as the
         * HashSet requires.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + (this.executingJob == null ? 0 : this.executingJob.hashCode());
            result = prime * result + (this.resource == null ? 0 : this.resource.hashCode());
            result = prime * result + (this.time == null ? 0 : this.time.hashCode());
            result = prime * result + this.type;
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            // An exact class match is required, so a subclass instance never equals a RunningJob.
            if (getClass() != obj.getClass())
            {
                return false;
            }
            RunningJob other = (RunningJob) obj;
            // Each field comparison is null-safe: two nulls count as equal, and one null against a
            // value does not.
            if (this.executingJob == null)
            {
                if (other.executingJob != null)
                {
                    return false;
                }
            }
            else if (!this.executingJob.equals(other.executingJob))
            {
                return false;
            }
            if (this.resource == null)
            {
                if (other.resource != null)
                {
                    return false;
                }
            }
            else if (!this.resource.equals(other.resource))
            {
                return false;
            }
            if (this.time == null)
            {
                if (other.time != null)
                {
                    return false;
                }
            }
            else if (!this.time.equals(other.time))
            {
                return false;
            }
            if (this.type != other.type)
            {
                return false;
            }
            return true;
        }
    }
}
