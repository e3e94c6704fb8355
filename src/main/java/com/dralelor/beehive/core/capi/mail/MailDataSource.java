package com.dralelor.beehive.core.capi.mail;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.mail.util.ByteArrayDataSource;

/**
 * The content of a {@link Mail} as a data source for a mail message: the text encoded in the
 * mail's character encoding, with a content type that names that encoding.
 */
public class MailDataSource extends ByteArrayDataSource
{
    /**
     * @param content the text of the mail; null is an empty text
     * @param contentType the content type, for example "text/plain" or "text/html"
     * @param encoding the character encoding of the mail; null means UTF-8
     */
    public MailDataSource( String content, String contentType, String encoding )
    {
        super( encode( content, encoding ), withCharset( contentType, encoding ) );
    }

    private static byte[] encode( String content, String encoding )
    {
        // Charset.forName throws for an unknown or malformed encoding name.
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName( encoding );
        return ( content == null ? "" : content ).getBytes( charset );
    }

    private static String withCharset( String contentType, String encoding )
    {
        String type = contentType == null ? "text/plain" : contentType;
        // A charset already in the type, in any letter case, is kept as given; the bytes are still
        // encoded with encoding.
        if( type.toLowerCase().contains( "charset=" ) )
        {
            return type;
        }
        // For example, "text/html" with a null encoding gives "text/html; charset=UTF-8".
        return type + "; charset=" + ( encoding == null ? StandardCharsets.UTF_8.name() : encoding );
    }
}
