package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.template.TemplateIdentifier;

import java.util.Date;

/**
 * Represents the information about a template that is currently cached.
 */
class TemplateCacheEntry
{
    /**
     * The template identifier.
     */
    private TemplateIdentifier identifier = null;

    /**
     * The time (milliseconds since the UNIX time epoch) when this template was
     * last modified.
     */
    private long lastModified = 0;

    /**
     * The time (milliseconds since the UNIX time epoch) when this template was
     * last checked for modification (which includes parsing and compiling the
     * template JSP file).
     */
    private long lastFullCheckTime = 0;

    /**
     * The time (milliseconds since the UNIX time epoch) when the template file
     * was last checked for modification (this is a 'light' check, e.g. it does
     * not involve parsing and compiling and hence needs much less execution
     * time).
     */
    private long lastModifyCheckTime = 0;

    /**
     * Creates an instance.
     * 
     * @param anId The template ID.
     * @param aLastModifiedTime The time (milliseconds since the UNIX time epoch)
     *            when the template was last modified.
     */
    public TemplateCacheEntry(final TemplateIdentifier anId, final long aLastModifiedTime)
    {
        this.identifier = anId;
        this.lastModified = aLastModifiedTime;
        // Both check times start at construction time, so a new entry counts as just checked, both
        // fully and lightly.
        this.lastFullCheckTime = (new Date()).getTime();
        this.lastModifyCheckTime = this.lastFullCheckTime;
    }

    /**
     * Returns the template identifier.
     * 
     * @return The template identifier.
     */
    public TemplateIdentifier getTemplateIdentifier()
    {
        return this.identifier;
    }

    /**
     * Sets the template identifier.
     * 
     * @param anId The ID to set.
     */
    public void setTemplateIdentifier(final TemplateIdentifier anId)
    {
        this.identifier = anId;
    }

    /**
     * Returns the last modification date (in milliseconds) of that template
     * (UNIX time).
     * 
     * @return The last modification date (in milliseconds) of that template
     *         (UNIX time).
     */
    public long getLastModified()
    {
        return this.lastModified;
    }

    /**
     * Sets the last modification date (in milliseconds) of that template (UNIX
     * time).
     * 
     * @param aTimestamp The timestamp to set.
     */
    public void setLastModified(final long aTimestamp)
    {
        // Kept separate from the check times, which record when a check happened, not when the
        // file changed.
        this.lastModified = aTimestamp;
    }

    /**
     * Returns the time (milliseconds since the UNIX time epoch) when this
     * template was last checked for modification (which includes parsing and
     * compiling the template JSP file).
     * 
     * @return The time (milliseconds since the UNIX time epoch) when this
     *         template was last checked for modification (which includes
     *         parsing and compiling the template JSP file).
     */
    public long getLastFullCheckTime()
    {
        return this.lastFullCheckTime;
    }

    /**
     * Returns the time (milliseconds since the UNIX time epoch) when the
     * template file was last checked for modification (this is a 'light' check,
     * e.g. it does not involve parsing and compiling and hence needs much less
     * execution time).
     * 
     * @return The time (milliseconds since the UNIX time epoch) when the
     *         template file was last checked for modification.
     */
    public long getLastModifyCheckTime()
    {
        return this.lastModifyCheckTime;
    }

    /**
     * Sets the time (milliseconds since the UNIX time epoch) when this template
     * file was last checked for modification (this is a 'light' check, e.g. it
     * does not involve parsing and compiling and hence needs much less
     * execution time).
     * 
     * @param aTime the time milliseconds since the UNIX time epoch.
     */
    public void setLastModifyCheckTime(final long aTime)
    {
        // There is no setter for the full check time; it only changes when a new entry is built.
        this.lastModifyCheckTime = aTime;
    }

}
