package com.dralelor.beehive.core.internal.bos.pxi;

import java.io.Serializable;

/**
 * Serializable description of the exception a halted pipeline raised, transferred through the PXI
 * service. The debugger does not report exceptions yet, so the service returns none.
 */
public class ExceptionCtnr implements Serializable
{
    /** Class version UID */
    private static final long serialVersionUID = 1L;
}
