package com.dralelor.beehive.core.pipelet.audit;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.audit.AuditMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.audit.AuditPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pipelet to create an audit event.
 */

public class CreateAuditEvent extends Pipelet
{
    /** Required dictionary name key - SITE_NAME. */
    public static final String DN_SITE_NAME = "SiteName";

    /** Required pipelet configuration parameter - AUDIT_TYPE. */
    public static final String DN_AUDIT_TYPE = "AuditType";

    /** Required pipelet configuration parameter - AUDIT_ACTION. */
    public static final String DN_AUDIT_ACTION = "AuditAction";

    /** Required dictionary name key - OBJECT. */
    public static final String DN_OBJECT = "Object";

    /** AuditMgr category type boolean value. */
    private static boolean CATEGORY_TYPE_URL_AUDIT_ENABLED;

    /** AuditMgr category type boolean value. */
    private static boolean CATEGORY_TYPE_PREFERENCE_AUDIT_ENABLED;

    /** Initial capacity for audit actions map. */
    private static int AUDIT_ACTION_SIZE = 3;

    /** Initial capacity for audit mode maps. */
    private static int AUDIT_MODE_SIZE = 6;

    /** Map for Audit action lookup. */
    private static Map<String, AuditAction> auditAction;

    /** Keys for the audit action lookup. */
    private static String ACTION_CREATE = "CREATE";
    /**
     * These keys must match the AuditAction configuration values exactly; an unknown key makes the
     * lookup below yield null.
     */
    private static String ACTION_UPDATE = "UPDATE";
    private static String ACTION_DELETE = "DELETE";

    /** Map for audit name lookup. */
    private static Map<String, String> auditNames;

    /** Map for Audit paths lookup. */
    private static Map<String, List<AuditPath>> auditPaths;

    /** Map to track audit paths enabled. */
    private static Map<String, Boolean> enabledAuditPaths;

    /** These constants map to specific audit paths. */
    private static String DYNAMIC_MAPPING_URL = "URL Dynamic Mapping";
    /**
     * These keys must match the AuditType configuration value; they index all three lookup maps
     * built in initAuditMaps.
     */
    private static String STATIC_MAPPING_URL = "URL Static Mapping";
    private static String ALIASES_URL = "URL Aliases";
    private static String OCAPI_SETTINGS_SHOP = "OCAPI Settings Shop";
    private static String OCAPI_SETTINGS_DATA = "OCAPI Settings Data";
    private static String OCAPI_SETTINGS_BULK = "OCAPI Settings Bulk";


    /** 
     * Create the audit maps and enables the auditing as per site configuration.
     * 
     */
    public void initAuditMaps(String siteName)
    {
        //sets all Audit actions for this capsule
        auditAction = new HashMap<String, AuditAction>(AUDIT_ACTION_SIZE);
        // All maps are static but rebuilt on every call; execute builds and reads them while
        // holding the class lock, so executions for different sites do not interleave.
        auditAction.put(ACTION_CREATE, AuditAction.CREATE);
        auditAction.put(ACTION_UPDATE, AuditAction.UPDATE);
        auditAction.put(ACTION_DELETE, AuditAction.DELETE);

        //sets all Audit mode names for this capsule
        auditNames = new HashMap<String, String>(AUDIT_MODE_SIZE);
        auditNames.put(DYNAMIC_MAPPING_URL, "Dynamic Mapping");
        auditNames.put(STATIC_MAPPING_URL, "Static Mapping");
        auditNames.put(ALIASES_URL, "Hostname Aliases");
        auditNames.put(OCAPI_SETTINGS_SHOP, "OCAPI Shop Setting");
        auditNames.put(OCAPI_SETTINGS_DATA, "OCAPI Data Setting");
        auditNames.put(OCAPI_SETTINGS_BULK, "OCAPI Bulk Setting");

        //sets all Audit paths for this capsule
        auditPaths = new HashMap<String, List<AuditPath>>(AUDIT_MODE_SIZE);

        // PATH (AUDIT_TOPIC), CATEGORY, CATEGORY_TYPE, PATH (SCOPE), UNIT_TYPE, UNIT_NAME
        auditPaths.put(DYNAMIC_MAPPING_URL, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1800,
                        "Storefront", 1805,
                        "Dynamic Mapping"));

        // Each path entry uses the same argument order as the list above; only the category type
        // and unit type numbers differ between entries.
        auditPaths.put(STATIC_MAPPING_URL, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1800,
                        "Storefront", 1806,
                        "Static Mapping"));

        auditPaths.put(ALIASES_URL, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1800,
                        "Storefront", 1807,
                        "Hostname Aliases"));

        // The OCAPI entries use a different category type than the URL entries and are gated by
        // the preference audit flag rather than the URL flag.
        auditPaths.put(OCAPI_SETTINGS_SHOP, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1001,
                        "Storefront", 2350,
                        "OCAPI Shop Setting"));

        auditPaths.put(OCAPI_SETTINGS_DATA, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1001,
                        "Storefront", 2351,
                        "OCAPI Data Setting"));

        auditPaths.put(OCAPI_SETTINGS_BULK, AuditUtils.createAuditPath(1200,
                        AuditUtils.getSiteName(siteName), 1001,
                        "Storefront", 2352,
                        "OCAPI Bulk Setting"));


        //set flag to track if audit category type is enabled
        CATEGORY_TYPE_URL_AUDIT_ENABLED = this.getAuditMgr().isAuditCategoryEnabled(256);

        // The arguments 256 and 64 are category identifiers passed to AuditMgr; each one controls
        // a group of audit types in enabledAuditPaths.
        CATEGORY_TYPE_PREFERENCE_AUDIT_ENABLED = this.getAuditMgr().isAuditCategoryEnabled(64);

        // Every AuditType key must appear in this map; a missing key gives null, and unboxing it
        // in execute throws NullPointerException.
        enabledAuditPaths = new HashMap<String, Boolean>(AUDIT_MODE_SIZE);
        enabledAuditPaths.put(DYNAMIC_MAPPING_URL, CATEGORY_TYPE_URL_AUDIT_ENABLED);
        enabledAuditPaths.put(STATIC_MAPPING_URL, CATEGORY_TYPE_URL_AUDIT_ENABLED);
        enabledAuditPaths.put(ALIASES_URL, CATEGORY_TYPE_URL_AUDIT_ENABLED);
        enabledAuditPaths.put(OCAPI_SETTINGS_SHOP, CATEGORY_TYPE_PREFERENCE_AUDIT_ENABLED);
        enabledAuditPaths.put(OCAPI_SETTINGS_DATA, CATEGORY_TYPE_PREFERENCE_AUDIT_ENABLED);
        enabledAuditPaths.put(OCAPI_SETTINGS_BULK, CATEGORY_TYPE_PREFERENCE_AUDIT_ENABLED);
    }


    /**
     * Gets audit manager instance.
     * @return AuditMgr auditmgr instance
     */
    private AuditMgr getAuditMgr()
    {
        // The manager is looked up by name on every call rather than cached.
        return (AuditMgr) NamingMgr.getInstance().lookupManager("AuditMgr");
    }

    
    /**
     * <p>
     * Performs the audit generation.
     * </p>
     * <p>
     * The <code>AuditType</code> pipelet configuration parameter holds a single audit type key value. The value should
     * correspond to a predefined AuditTarget {@link #auditNames} and AuditPath {@link #auditPaths} in order
     * to generate a valid Audit record.
     * </p>
     * <p>
     * The <code>AuditAction</code> pipelet configuration parameter holds a single audit action key value. It should
     * correspond to a predefined AuditAction {@link #auditAction} in order to generate a valid Audit record.
     * </p>
     * <p>
     * The <code>Object</code> pipeline dictionary parameter corresponds to the instance whose toString() method will be
     * represented as the event-description in the audit record.
     * </p>
     * 
     * @param dict
     *            The dictionary arguments of the Pipelet.
     * @throws PipeletExecutionException
     *             If some exception or in this case i.e required parameters are missing.
     * @return <code>1</code>, always returns this.
     * @see AuditMgr#createCustomEvent(List, AuditAction, java.util.Map)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // required parameters
        String siteName = (String) dict.get(DN_SITE_NAME);
        if (null == siteName)
        {
            // All four inputs are checked before any map is built, so a missing one fails without
            // touching the shared static state.
            throw new PipeletExecutionException("Mandatory input parameter 'SiteName' not available in pipeline dictionary.");
        }

        // read and verify configuration parameters - audit type
        String cfg_AuditType = (String) getConfiguration().get(DN_AUDIT_TYPE);
        if (null == cfg_AuditType)
        {
            throw new PipeletExecutionException(
                            "Mandatory input parameter 'AuditType' not available in pipeline dictionary.");
        }
        // read and verify configuration parameters - audit action
        String cfg_AuditAction = (String) getConfiguration().get(DN_AUDIT_ACTION);
        if (null == cfg_AuditAction)
        {
            throw new PipeletExecutionException(
                            "Mandatory input parameter 'AuditAction' not available in pipeline dictionary.");
        }

        // The object is stored as the data value under the audit name; a null object is rejected
        // because it would give an empty event description.
        Object object = dict.get(DN_OBJECT);
        if (null == object)
        {
            throw new PipeletExecutionException(
                            "Mandatory input parameter 'Object' not available in pipeline dictionary.");
        }

        synchronized (CreateAuditEvent.class)
        {
            //create the Audit maps and enables the auditing as per site configuration.
            initAuditMaps(siteName);

            //gathers the audit data for the input paramters and then creates an Audit event for it.
            if (enabledAuditPaths.get(cfg_AuditType) && getAuditMgr().isAuditingEnabled())
            {
                // The data map holds a single entry keyed by the display name, such as "Static
                // Mapping".
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(auditNames.get(cfg_AuditType), object);
                    // An unknown AuditAction key passes null as the action here, since only AuditType
                    // is validated through enabledAuditPaths.
                    getAuditMgr().createCustomEvent(auditPaths.get(cfg_AuditType),
                                    auditAction.get(cfg_AuditAction), data);
            }
        }

        // The return code is 1 even when auditing is disabled and no event is created.
        return PIPELET_NEXT;
    }

}
