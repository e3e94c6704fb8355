package com.dralelor.beehive.foundation.util;

/**
 * One entry of diagnostic information: a short summary (for example a value or a class name) and
 * an optional detail.
 */
public class InfoEntry
{
    /**
     * Both fields are fixed at construction and never change afterwards.
     */
    private final String summary;
    private final String detail;

    /**
     * Create an entry without a detail.
     *
     * @param summary the summary
     */
    public InfoEntry( String summary )
    {
        this( summary, null );
    }

    /**
     * Create an entry.
     *
     * @param summary the summary
     * @param detail the detail, may be null
     */
    public InfoEntry( String summary, String detail )
    {
        this.summary = summary;
        this.detail = detail;
    }

    /**
     * @return the summary
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * @return the detail, or null
     */
    public String getDetail()
    {
        return detail;
    }

    @Override
    public String toString()
    {
        // A null summary prints as "null". With a detail, summary "42" and detail "int" give "42:
        // int".
        return detail == null ? String.valueOf( summary ) : summary + ": " + detail;
    }
}
