/*
 * Streams a stored URL conflict report for a domain to the current HTTP response as JSON. A
 * dry-run ID selects that dry run's report; otherwise the generator report is used, optionally
 * narrowed to one URL type. Read failures are logged and the reader is closed in every case. Each
 * normal return is PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.url;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.url.ConflictReport;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Reads report file and returns it for the downloading operation 
 * 
 */
public class GetStorefrontURLsConflictFile extends Pipelet {
    
    private static final String DN_DOMAIN = "Domain";
    private static final String DN_DRYRUNID = "DryRunId";
    private static final String DN_DATATYPE = "DataType";
    
    @Override
    public void init() throws PipelineInitializationException, SystemException {
        super.init();
    }
    
    @Override
    public int execute(PipelineDictionary aPipelineDictionary) throws SystemException, PipeletExecutionException {
        Reader conflictFile = null;
        Request req = Request.getCurrent();
        HttpServletResponse response = req.getServletResponse();
        // Set before any input is checked, so the content type is already in place even when no
        // report body is written.
        response.setContentType("application/json");

        try {            
            Domain domain = (Domain) aPipelineDictionary.get(DN_DOMAIN);
            if (null == domain) {
                throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
            }
            String urlTypeName = (String) aPipelineDictionary.get(DN_DATATYPE);
            // A blank type name means no type filter (null). A name that matches no
            // StorefrontURLType constant makes valueOf throw IllegalArgumentException, which the
            // catches below do not handle.
            StorefrontURLType urlType = StringUtils.isNotBlank(urlTypeName) ? StorefrontURLType.valueOf(urlTypeName) : null;

            String dryrunId = (String) aPipelineDictionary.get(DN_DRYRUNID);
            // A missing or blank DryRunId, such as null or "  ", selects the generator report; any
            // other value selects that dry run's report.
            if (StringUtils.isBlank(dryrunId)) {
                conflictFile = ConflictReport.GeneratorReport.getReportReader(domain, urlType);
            } else {
                conflictFile = ConflictReport.DryRunReport.getReportReader(domain, urlType, dryrunId);
            }
            
            // A ClientAbortException during the copy, raised when the client disconnects, is
            // ignored. It must be caught before IOException because it is a subtype of it.
            IOUtils.copy(conflictFile, response.getOutputStream());
        } catch (ClientAbortException caex) {
            // nothing to do here
        } catch (IOException ioException) {
            Logger.log(LogScope.WARN, "bc_catalog", this, "ISH-CORE-3644", ioException);
        } finally {
            // closeQuietly accepts the null reader that is left when the domain check or type
            // parsing throws.
            IOUtils.closeQuietly(conflictFile);
        }

        return PIPELET_NEXT;
    }

}
