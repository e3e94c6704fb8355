package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.List;

/**
 * URL replacement object as stored in facade.
 */
@ORMClass(factoryClass = URLCharacterReplacementRulePOFactory.class, audited = true)
public class URLCharacterReplacementRulePO extends PersistentObjectPO
{
    @SuppressWarnings("javadoc")
    @ORMAttribute(columnType = "VARCHAR(10)", required = true, audited = true, auditID = "locale")
    public static AttributeAccessor<String> localeID;

    @SuppressWarnings("javadoc")
    @ORMAttribute(required = true, columnType = "VARCHAR(4)", audited = true)
    public static AttributeAccessor<String> character;

    @SuppressWarnings("javadoc")
    @ORMAttribute(columnType = "VARCHAR(10)", audited = true)
    public static AttributeAccessor<String> replacement;

    @SuppressWarnings("javadoc")
    @ORMAttribute(required = true, defaultValue = "0")
    public static AttributeAccessor<Integer> type;

    /**
     * Get the associated locale ID for this rule
     *
     * @return the associated locale ID
     */
    public String getLocaleID()
    {
        return localeID.get(this);
    }

    /**
     * Set the locale ID
     *
     * @param aValue - the locale ID
     */
    public void setLocaleID(String aValue)
    {
        localeID.set(this, aValue);
    }

    /**
     * Get the character to be replaced.
     * 
     * @return the character to be replaced
     */
    public String getCharacter()
    {
        return character.get(this);
    }

    /**
     * Set the character to be replaced.
     * 
     * @param aValue
     *            - the character to be replaced
     */
    public void setCharacter(String aValue)
    {
        character.set(this, aValue);
    }

    /**
     * Get the replacement string.
     *
     * @return the replacement string
     */
    public String getReplacement()
    {

        // Uses safeGet, unlike the other getters.
        return replacement.safeGet(this);
    }

    /**
     * Set the replacement string
     *
     * @param aValue - the replacement string
     */
    public void setReplacement(String aValue)
    {
        replacement.set(this, aValue);
    }

    public Integer getType()
    {
        return type.get(this);
    }

    /**
    * Creates a consistent and unique audit ID for this character replacement rule switch
    * 
    * @return the audit ID of this rule
    */
    @Override
    protected String createAuditID()
    {
        // The ID combines locale, character and replacement. For example, locale de, "ä" and "ae"
        // give "(de) 'ä'_to_'ae'".
        return "(" + getLocaleID() + ") '" + getCharacter() + "'" + "_to_" + "'" + getReplacement() + "'";
    }

    /**
     * Build the audit paths for this URL replacement object.
     * @return the list of paths
     */
    @Override
    protected List<AuditPath> createAuditPaths()
    {
        Domain d = getDomain();
        // A rule with no domain gets an empty audit path list.
        if(d != null)
        {
            String siteid = AuditUtils.getSiteName(d.getDomainName());
            return AuditUtils.createAuditPath(1200,
                    siteid,
                    1800,
                    "Storefront",
                    1808,
                    getAuditID());
        }

        return AuditUtils.createEmptyAuditPathList();
    }
}
