package com.dralelor.kernel.quota;

/**
 * Thrown when a value exceeds the limit of an enforced quota. It is an {@link Error}, so that the
 * catch blocks for exceptions of the code that runs into the quota do not swallow it: it reaches
 * the request or job that caused it.
 */
public class QuotaExceededException extends Error
{
    private static final long serialVersionUID = 1L;

    private final String quotaId;
    private final long limit;
    private final long value;

    /**
     * @param quotaId the ID of the quota
     * @param limit the limit of the quota
     * @param value the value that exceeded it
     */
    public QuotaExceededException(String quotaId, long limit, long value)
    {
        // The message has the same form as the quota's exceeded log line, without the action.
        super("Quota " + quotaId + " exceeded: " + value + " > " + limit);
        this.quotaId = quotaId;
        this.limit = limit;
        this.value = value;
    }

    /**
     * @return the ID of the quota
     */
    public String getQuotaId()
    {
        return this.quotaId;
    }

    /**
     * @return the limit of the quota
     */
    public long getLimit()
    {
        return this.limit;
    }

    /**
     * @return the value that exceeded the limit
     */
    public long getValue()
    {
        return this.value;
    }

    /**
     * @return an exception with this message and this error as its cause, for code that records
     *         exceptions
     */
    public Exception getAsException()
    {
        // The Error itself is the cause, so code that walks causes can still reach the quota ID,
        // limit and value.
        return new Exception(getMessage(), this);
    }
}
