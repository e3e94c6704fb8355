/*
 * Schema error handler for quota files that treats the error reporting no declaration for the
 * 'quotas' element as a sign of an older format. It records that case in a flag instead of
 * reporting it and passes every other error to the parent, and it sends log output to the core
 * logger.
 */
package com.dralelor.beehive.core.internal.quota;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.component.foundation.xml.XMLValidationErrorHandler;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class CustomQuotaValidationHandler extends XMLValidationErrorHandler {

    /**
     * Once set, the flag stays true for the life of this handler.
     */
    private boolean validButOldFormat = false;

    @Override
    public void error(SAXParseException ex) throws SAXException {

        // Matches on the end of the parser's message text, so it depends on that exact wording.
        if( ex.getMessage().endsWith("Cannot find the declaration of element 'quotas'.") )
        {
            validButOldFormat = true;
        }
        else
        {
            super.error(ex);
        }
    }

    public boolean isValidButOldFormat() {
        return validButOldFormat;
    }

    @Override
    protected void logError(String msg) {
        Logger.log( LogScope.ERROR, "core", this, "core.QuotaFileValidationError", msg );
    }

    @Override
    protected void logWarn(String msg) {
        Logger.log( LogScope.WARN, "core", this, "core.QuotaFileValidationWarning", msg );
    }
}
