package com.dralelor.kernel.quota;

import com.dralelor.kernel.quota.config.QuotaExceedAction;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds the actions an administrator configured for single quotas, which replace the quotas' own
 * actions (for example to turn an enforced quota into a warning). The list is what was read from
 * the custom quota file; the map, by quota ID, is what {@link Quota} consults.
 */
public final class CustomQuotaEnabler
{
    /**
     * One configured action: the ID of a quota and the action it takes.
     */
    public static class CustomQuotaAction
    {
        private String quotaID;
        private QuotaExceedAction customAction;

        /**
         * An empty action, to be filled by the reader of the quota file.
         */
        public CustomQuotaAction()
        {
        }

        /**
         * @param quotaID the ID of the quota
         * @param customAction the action
         */
        public CustomQuotaAction(String quotaID, QuotaExceedAction customAction)
        {
            this.quotaID = quotaID;
            this.customAction = customAction;
        }

        /**
         * @return the ID of the quota
         */
        public String getQuotaID()
        {
            return this.quotaID;
        }

        /**
         * @return the action
         */
        public QuotaExceedAction getCustomAction()
        {
            return this.customAction;
        }
    }

    private static final CustomQuotaEnabler INSTANCE = new CustomQuotaEnabler();

    /**
     * The setters keep the given list and map themselves, not copies, so later changes by the
     * caller show here. The list and the map are set by separate calls, so a reader between the
     * two calls sees one new and one old.
     */
    private volatile List<CustomQuotaAction> customActions = Collections.emptyList();
    private volatile Map<String, QuotaExceedAction> customActionMap = Collections.emptyMap();
    /**
     * This stays 0 until a custom quota file has been read.
     */
    private volatile long lastModified;

    private CustomQuotaEnabler()
    {
    }

    /**
     * @return the custom quota actions of the server
     */
    public static CustomQuotaEnabler getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param actions the configured actions as read
     */
    public void setCustomActions(List<CustomQuotaAction> actions)
    {
        this.customActions = actions == null ? Collections.<CustomQuotaAction>emptyList() : actions;
    }

    /**
     * @return the configured actions as read
     */
    public List<CustomQuotaAction> getCustomActions()
    {
        return this.customActions;
    }

    /**
     * @param actions the actions that apply, by quota ID
     */
    public void setCustomActionMap(Map<String, QuotaExceedAction> actions)
    {
        // With a null or empty map, getCustomAction returns null for every ID, so every quota
        // takes its own action.
        this.customActionMap = actions == null ? Collections.<String, QuotaExceedAction>emptyMap() : actions;
    }

    /**
     * @param quotaId the ID of a quota
     * @return the action configured for the quota, or null if it takes its own
     */
    public QuotaExceedAction getCustomAction(String quotaId)
    {
        // Null means the quota keeps its own action.
        return this.customActionMap.get(quotaId);
    }

    /**
     * @param time the modification time of the custom quota file that was read last
     */
    public void setLastModified(long time)
    {
        this.lastModified = time;
    }

    /**
     * @return the modification time of the custom quota file that was read last
     */
    public long getLastModified()
    {
        return this.lastModified;
    }
}
