/*
 * Renders the in-memory log of one request as HTML. execute reads the request ID from the
 * dictionary and fetches the messages stored under the current session's ID and that request ID.
 * It escapes each line with stringToHtml, wraps it in its own pre element and stores the result
 * under "LogMessages". Without a request ID, a fixed placeholder text is stored instead.
 */
package com.dralelor.beehive.core.pipelet.log;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.template.TemplateConstants;
import com.dralelor.kernel.logging.MemoryLogStore;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * This pipelet queries the memory log store for the contents of a specific request.
 */
public class GetMemoryLog extends Pipelet
{
    /**
     * The dictionary name for the request ID.
     */
    public static final String DN_LOG_REQUEST_ID = "LogRequestID";

    /**
     * The dictionary name where we save the resulting log messages. 
     */
    public static final String DN_LOG_MESSAGES = "LogMessages";


    @Override
    public int execute(PipelineDictionary dictionary)
    {
        String logRequestID = (String) dictionary.get(DN_LOG_REQUEST_ID);
        String messages;

        if(logRequestID != null)
        {
            MemoryLogStore logStore = MemoryLogStore.getInstance();
            // The current session's ID is part of the lookup key, so only messages stored under
            // the caller's session are read.
            String sessionID = Request.getCurrent().getSession().getSessionID();
            messages = logStore.getMessages(sessionID, logRequestID);

            // The extra 1000 characters of capacity leave room for the pre tags and entities added
            // per line.
            StringBuilder htmlOut = new StringBuilder(messages.length() + 1000);
            LineNumberReader lineReader = new LineNumberReader(new StringReader(messages));
            try
            {
                String line;
            	// For example, the line a<b becomes <pre>a&lt;b</pre> followed by a newline.
            	while ((line = lineReader.readLine()) != null)
                {
                    htmlOut.append("<pre>");
                    htmlOut.append(stringToHtml(line));
                    htmlOut.append("</pre>\n");
                }
            }
            catch (IOException ioexc)
            {
                // A read failure is appended to the output text instead of failing the pipelet.
                htmlOut.append("Exception while generating log data: " + ioexc);
            }

            messages = htmlOut.toString();
        }
        else
        {
            messages = "[No LogRequestID provided as parameter.]";
        }

        dictionary.put(DN_LOG_MESSAGES, messages);
        return PIPELET_NEXT;
    }
    
    
    
    private String stringToHtml(String aString)
    {
        char[] chars = aString.toCharArray();
        StringBuilder out = new StringBuilder(chars.length + 25);

        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            char currentChar = chars[i];
            switch (currentChar)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                // The euro sign is written as its decimal numeric entity, 8364 being 0x20ac.
                case 0x20ac:
                    out.append("&#8364;");
                    break;
                default:
                    // Characters 160 to 255 are looked up in a table indexed from zero, so é (233)
                    // reads entry 73; all other characters pass through unchanged.
                    if (currentChar >= 160 && currentChar <= 255)
                    {
                        currentChar -= 160;
                        out.append(TemplateConstants.UnicodeToHtmlMapping[currentChar]);
                    }
                    else
                    {
                        out.append(currentChar);
                    }
                    break;
            }
        }

        return out.toString();
    }

}
