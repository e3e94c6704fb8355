package com.dralelor.beehive.core.pipelet.analytics;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Returns an image/gif to client and sets the appropriate caching information to the HTTP headers of the response. The
 * parameter <code>PageCachingTime</code> is used to configure the expiration time of the cached page. The value
 * <code>0</code> prevents the page from being cached.
 * </p>
 * <p>
 * This pipelet reads the configuration <code>PageCachingTime</code> and a possible property override
 * <code>dralelor.template.AnalyticsImageCacheTime</code> from the system property manager. If not specified in
 * configuration <code>AnalyticsImageCacheTime = 0</code> is used as default. In case of invalid configurations or not
 * specified property override, value <code>0</code> is used as default.
 * </p>
 * <p>
 * This pipelet utilizes <code>ServletResponse.cachePage()</code> to set the page caching value in the response.
 * </p>
 */
public class SendAnalyticsImage extends Pipelet
{
    /**
     * The name of the configuration attribute holding the desired caching time in seconds - {@value}.
     */
    public static final String CN_PAGE_CACHING_TIME = "PageCachingTime";

    /**
     * The cached page time in seconds.
     */
    private long pageCachingTime = 0;

    /**
     * Flag to signal if the image is available.
     */
    private boolean imageExists = false;

    /**
     * The binary image content.
     */
    private byte[] imageBytes;

    /**
     * The image content length.
     */
    private int contentLength = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init() throws PipelineInitializationException
    {
        // The cast assumes the configuration value is a String or null; any other type fails here
        // with a ClassCastException before the override is applied.
        String cfg_pageCachingTime = (String) getConfiguration().get(CN_PAGE_CACHING_TIME);

        // allow to override the caching time using the system's property manager
        cfg_pageCachingTime =
                        PropertyMgr.getInstance()
                            .getProperty("dralelor.template.AnalyticsImageCacheTime", cfg_pageCachingTime);

        try
        {
            // A null or non-numeric value throws NumberFormatException and leaves pageCachingTime
            // at 0, which later means no caching. Negative numbers parse and are also treated as
            // no caching.
            pageCachingTime = Long.valueOf(cfg_pageCachingTime);
        }
        catch (NumberFormatException exception)
        {
            // invalid or missing value, keep the default of 0
        }

        // read the pixel image into memory
        StringBuilder buffer = new StringBuilder(100);
        // The path is built from the core cartridge static directory, e.g.
        // <static>/default/internal/images/empty.gif, using the platform separator.
        buffer.append(FileUtils.getCartridgeStaticContentDirectory("core")).append(File.separator).append("default")
                        .append(File.separator).append("internal").append(File.separator).append("images")
                        .append(File.separator).append("empty.gif");

        File emptyGif = new File(buffer.toString());
        InputStream inputStream = null;
        // If the file is absent, init succeeds silently and imageExists stays false, so execute
        // writes nothing and still returns 1.
        if (emptyGif.exists() && emptyGif.isFile())
        {
            try
            {
                inputStream = new BufferedInputStream(new FileInputStream(emptyGif));
                // The length is cast to int, which is fine only for files under 2 GB; the buffer
                // is sized exactly to the file.
                contentLength = (int) emptyGif.length();
                imageBytes = new byte[contentLength];
                // A single read call is relied on to fill the whole buffer; the return value is
                // not checked, so a short read would leave trailing zero bytes in the image sent
                // later.
                inputStream.read(imageBytes);
                imageExists = true;
            }
            catch (IOException io)
            {
                throw new PipelineInitializationException("Unable to read analytics image", io);
            }
            finally
            {
                // Closing happens in finally so the file handle is released even when reading
                // throws.
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    /**
     * Returns an image/gif to client and sets the appropriate caching information as specified by the parameter as HTTP
     * headers of the response. The <code>PageCachingTime</code> is used to configure the expiration time of the cached
     * page.
     * 
     * @param dict
     *            the pipeline dictionary, not used in this pipelet.
     * @return <code>1</code> as the return code of the pipelet, indicating success.
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // When the image could not be loaded, nothing is written to the response and the pipelet
        // still reports success.
        if (imageExists)
        {
            // first we set the appropriate caching information as specified by the parameter as HTTP headers of the
            // response. We use the system's current time and add the caching delay to get a valid epoch time value to
            // represent page expiration time. A pageCachingTime > 0 enables caching, otherwise page caching is
            // prevented
            long expireTime = (System.currentTimeMillis() / 1000) + pageCachingTime;
            ServletOutputStream outStream = null;
            try
            {
                ServletResponse response = Request.getCurrent().getServletResponse();

                // Expiry is in epoch seconds: with pageCachingTime 3600 at current time 1000000,
                // expireTime is 1003600. Zero or negative values disable caching instead.
                if (pageCachingTime > 0)
                {
                    response.cachePage(expireTime);
                }
                else
                {
                    response.preventPageCaching();
                }

                // write the gif (image/gif) image to the response of the servlet
                response.setContentType("image/gif");
                // The content length comes from the file size at init time and must match
                // imageBytes.length, otherwise clients read a truncated or hanging response.
                response.setContentLength(contentLength);

                outStream = response.getOutputStream();
                outStream.write(imageBytes);
            }
            catch (IOException io)
            {
                throw new PipeletExecutionException("Unable to send analytics image", io);
            }
            finally
            {
                // The servlet output stream is closed after one write, so nothing else can be
                // appended to this response afterwards.
                IOUtils.closeQuietly(outStream);
            }
        }
        // The return code is always 1, whether or not an image was sent.
        return PIPELET_NEXT;
    }
}
