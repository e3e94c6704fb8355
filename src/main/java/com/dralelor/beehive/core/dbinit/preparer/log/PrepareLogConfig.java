package com.dralelor.beehive.core.dbinit.preparer.log;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.beehive.core.internal.log4j.LogConfigMgr;
import com.dralelor.beehive.core.internal.log4j.LogConfigPO;

import java.util.ResourceBundle;

/**
 * Preparer to create the custom log configuration (LogConfigMgr.LogTypeEnum.CUSTOM) that the custom log settings
 * and the fatal error mail daemon read. The resource bundle given as its parameter holds its values:
 * <code>EMailTo</code> (the receivers of the fatal error mails, comma separated, empty for none),
 * <code>DebugToFile</code> and <code>InfoToFile</code> (custom debug and info logging to file).
 * An existing configuration is kept.
 */
public class PrepareLogConfig extends Preparer
{
    /**
     * Exactly one parameter, the bundle name, is accepted.
     */
    @Override
    public boolean checkParameters()
    {
        return getNumberOfParameters() == 1;
    }

    @Override
    public boolean prepare()
    {
        LogConfigMgr logConfigMgr = (LogConfigMgr)NamingMgr.getInstance().lookupManager(LogConfigMgr.REGISTRY_NAME);
        try
        {
            // The bundle is loaded even when the configuration exists, so a missing bundle fails
            // the preparer in both cases.
            ResourceBundle bundle = ResourceBundle.getBundle(getParameter(0));
            if (logConfigMgr.getLogConfig(LogConfigMgr.LogTypeEnum.CUSTOM) == null)
            {
                LogConfigPO config = logConfigMgr.createLogConfig(LogConfigMgr.LogTypeEnum.CUSTOM);
                // getString throws for a missing key, which ends in false, so all three keys are
                // required.
                String eMailTo = bundle.getString("EMailTo").trim();
                config.setEMailTo(eMailTo.isEmpty() ? null : eMailTo);
                // Boolean.valueOf gives true only for "true", ignoring case; any other text means
                // false.
                config.setDebugToFile(Boolean.valueOf(bundle.getString("DebugToFile").trim()));
                config.setInfoToFile(Boolean.valueOf(bundle.getString("InfoToFile").trim()));
            }
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
        return true;
    }
}
