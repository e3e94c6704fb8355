package com.dralelor.core.trace;

/**
 * What a trace frame stands for.
 */
public enum TraceType
{
    /** The handling of an HTTP request. */
    HTTP,
    /** The run of a pipeline. */
    PIPELINE,
    /** The rendering of a resource such as a template. */
    RESOURCE
}
