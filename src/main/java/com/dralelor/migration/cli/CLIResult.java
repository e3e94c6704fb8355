/*
 * Holds the result of one CLI command and prints it as a fixed text block for an external process
 * monitor. A result carries a status, ordered key/value properties and optional free text. The
 * static factories build success results from ResultPair arrays or failure results from a message
 * or a stack trace.
 */
package com.dralelor.migration.cli;

import com.dralelor.beehive.core.capi.util.ExceptionUtil;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CLIResult {
    
    enum Status {
        /**
         * The code becomes the StatusCode line, with 0 for success and 1 for failure.
         */
        SUCCESS(0),
        FAILURE(1);
        int code;
        Status(int code) { this.code = code; };
        /**
         * The message is the enum constant name, such as "SUCCESS".
         */
        String getMessage() { return toString(); } 
        int getCode() { return code; }
    }
    
    final Status status;
    /**
     * Insertion order is kept, so properties print in the order they were put; putting a key again
     * replaces its value but keeps its first position.
     */
    LinkedHashMap<String, String> dataProps = new LinkedHashMap<String, String>();
    String data;
    String info;

    CLIResult(Status status, String data) {
        this.status = status;
        this.data = data;
    }
    
    void put(String key, String value) {
        this.dataProps.put(key, value);
    }
    
    void setData(String data) {
        this.data = data;
    }
    
    /**
     * Prints the properties between the BeginSinceLastMessages and EndSinceLastMessages markers,
     * and the free text only when it is neither null nor empty.
     */
    public void print(PrintStream out) {
        out.println("BeginDataPayload");
        out.println("StatusCode="+status.getCode());
        out.println("StatusMessage="+status.getMessage());
        out.println("BeginSinceLastMessages");
        // print all data properties
        for (Map.Entry<String, String> e : dataProps.entrySet()) {
            out.println(e.getKey()+"="+e.getValue());
        }
        // print additional unstructured data
        if(!StringUtils.isEmpty(data)) {
            out.println(data);
        }
        out.println("EndSinceLastMessages");
        out.println("EndDataPayload");
    }
    
    static CLIResult newSuccess() {
        return new CLIResult(Status.SUCCESS, null);
    }
    
    static CLIResult newSuccess(ResultPair[] res) {
        return newSuccess(res, (String)null);
    }
    
    static CLIResult newSuccess(ResultPair[] res, Throwable e) {
        // A null throwable leaves the data empty, so print adds no text after the properties.
        return newSuccess(res, null == e ? null : ExceptionUtil.getStacktrace(e));
    }

    static CLIResult newSuccess(ResultPair[] res, String data) {
        CLIResult ret = new CLIResult(Status.SUCCESS, data);
        for (ResultPair r : res) {
            ret.put(r.key, r.value);
        }
        return ret;
    }
    
    static CLIResult newSuccess(ResultPair res) {
        return newSuccess(new ResultPair[]{res});
    }
    
    static CLIResult newFailure(Throwable e) {
        // A failure has no properties; the stack trace of the throwable is its only payload.
        return new CLIResult(Status.FAILURE, ExceptionUtil.getStacktrace(e));
    }
    
    static CLIResult newFailure(String message) {
        return new CLIResult(Status.FAILURE, message);
    }

}
