/*
 * Keeps webservice request bodies to about MAX_SIZE bytes. A request declaring a larger
 * Content-Length is answered with a 403 HTML page and never reaches the chain, and one declaring a
 * length within the limit passes untouched. A request without a declared length is passed on
 * inside a wrapper whose input stream and reader both read through a SizeLimitedInputStream. That
 * stream throws an IOException once more than MAX_SIZE bytes have been read.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.input.CountingInputStream;

/**
 * Filter that limits the size of request data going through the webservice layer.
 */
public class RequestSizeFilter implements Filter {
    /**
     * Maximum size of data that can be handled by the WS layer.
     */
    private static final int MAX_SIZE = 5000000;

    /**
     * Common error message thrown for various stages of the size limiter.
     */
    private static final String ERROR_MSG = "Size of web service request data beyond limits.";
    
    @Override
    public void init(FilterConfig filterConfig) {        
    }
    
    @Override
    public void destroy() {
    }
   
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // getContentLength returns -1 when the length is unknown, so such requests fall through to
        // the checks below. For example, a declared 5,000,001 bytes is rejected, while exactly
        // 5,000,000 passes.
        if (request.getContentLength() > MAX_SIZE) {
            ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            ((HttpServletResponse)response).setContentType("text/html");
            PrintWriter pw = response.getWriter();
            pw.println("<html><body><b>");
            pw.println("403 - " + ERROR_MSG);
            pw.println("</b></body></html>");
            pw.flush();
            return;
        }

        // A request of known length was checked above; one without a length (chunked) is read
        // through the size-limited stream.
        if (request.getContentLength() >= 0) {
            chain.doFilter(request, response);
            return;
        }

        chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
            private ServletInputStream limited;
            private BufferedReader reader;

            @Override
            public ServletInputStream getInputStream() throws IOException {
                // Built once and cached, so repeated calls and getReader share a single byte
                // count. A fresh stream per call would restart the count at zero.
                if (limited == null) {
                    final ServletInputStream original = super.getInputStream();
                    final SizeLimitedInputStream counted = new SizeLimitedInputStream(original);
                    limited = new ServletInputStream() {
                        @Override
                        public int read() throws IOException {
                            return counted.read();
                        }

                        @Override
                        public int read(byte[] buffer, int offset, int length) throws IOException {
                            return counted.read(buffer, offset, length);
                        }

                        @Override
                        public boolean isFinished() {
                            // Readiness and listener calls go straight to the container stream and
                            // bypass the counter; only reads are limited.
                            return original.isFinished();
                        }

                        @Override
                        public boolean isReady() {
                            return original.isReady();
                        }

                        @Override
                        public void setReadListener(ReadListener listener) {
                            original.setReadListener(listener);
                        }
                    };
                }
                return limited;
            }

            @Override
            public BufferedReader getReader() throws IOException {
                if (reader == null) {
                    // Falls back to ISO-8859-1 when the request names no character encoding. The
                    // reader wraps getInputStream, so characters read through it are counted as
                    // bytes against the same limit.
                    String enc = getCharacterEncoding();
                    reader = new BufferedReader(new InputStreamReader(getInputStream(), enc != null ? enc : "ISO-8859-1"));
                }
                return reader;
            }
        }, response);
    }
    
    /**
     * CountingInputStream keeps the running total of bytes read, and each override checks that
     * total before delegating.
     */
    private static class SizeLimitedInputStream extends CountingInputStream {
        public SizeLimitedInputStream(InputStream is) {
            super(is);
        }
        
        @Override
        public int read() throws IOException {
            // The check runs before the read, so a call is refused only once the count already
            // exceeds MAX_SIZE. For example, with 4,999,000 bytes read, a 4,096-byte read succeeds
            // and brings the total to 5,003,096, and the next call throws.
            if (getByteCount() > MAX_SIZE) {
                throw new IOException(ERROR_MSG); 
            } else {
                return super.read();
            }
        }
        
        @Override
        public int read(byte[] buffer) throws IOException {
            if (getByteCount() > MAX_SIZE) {
                throw new IOException(ERROR_MSG); 
            } else {
                return super.read(buffer);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (getByteCount() > MAX_SIZE) {
                throw new IOException(ERROR_MSG); 
            } else {
                return super.read(buffer, offset, length);
            }
        }

        @Override
        public long skip(long n) throws IOException {
            if (getByteCount() > MAX_SIZE) {
                throw new IOException(ERROR_MSG); 
            } else {
                return super.skip(n);
            }
        }
    }
}
