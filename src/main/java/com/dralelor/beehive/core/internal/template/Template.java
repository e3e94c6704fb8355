package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleConstants;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;

import javax.servlet.http.HttpServletRequest;

/**
 * Inherits locale constants; the TYPE_ values are MIME types passed to setEncodingType.
 */
public interface Template extends LocaleConstants
{
    String TYPE_TEXT = "text/plain";
    String TYPE_HTML = "text/html";
    String TYPE_XML = "text/xml";
    String TYPE_WML = "text/vnd.wap.wml";
    String TYPE_JSON = "application/json";

    String getValue(String identifier);

    String getValue(String identifier, int radix);

    String getValue(String identifier, String format);

    String getFormattedValue(Object value, Object format);

    Object getObject(String identifier);

    void setEncodingType(String type);

    String encodeString(String text);

    String stringToHtml(String aString);

    String stringToXml(String aString);

    /**
     * Encodes the passed {@link String} to the JavaScript Object Notation (JSON).
     * 
     * @param aString The {@link String} which should be encoded to JSON.
     * @return The JSON-encoded {@link String}.
     */
    String stringToJson(String aString);

    String toString(Object number);

    String stringToWml(String aString);

    String pad(String s, int length);

    Double val(String text);

    Boolean isDefined(Object o);

    String getCookieValue(HttpServletRequest req, String name);

    /**
     * Limits how deeply templates may include one another.
     */
    int getMaxIncludeDepth();

    Boolean isSSSenabled();

    String webRoot() throws SystemException;

    PipelineDictionary getPipelineDictionary();

    /**
     * Returns the current active request.
     *
     * @return The current active request.
     * @see Request
     */
    Request getRequest();

}
