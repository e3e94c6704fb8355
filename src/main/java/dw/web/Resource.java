package dw.web;

import com.dralelor.beehive.core.internal.template.AbstractTemplate;
import com.dralelor.core.script.capi.adapter.API;

/**
 * The localized texts templates offer, for scripts: the messages of the resource bundles of the current site's
 * cartridges in the request's locale.
 */
public class Resource extends API
{
    private Resource()
    {
    }

    /**
     * @param key the message key
     * @param bundleName the bundle, null for "message"
     * @param defaultMessage the text if no bundle has the key, null for the key
     * @return the message
     */
    public static String msg(String key, String bundleName, String defaultMessage)
    {
        // For example, msg("title", null, null) looks in the "message" bundle and gives "title"
        // when no bundle has that key.
        return AbstractTemplate.msg(key, bundleName, defaultMessage);
    }
}
