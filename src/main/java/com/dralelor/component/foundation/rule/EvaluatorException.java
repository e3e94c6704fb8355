package com.dralelor.component.foundation.rule;

/**
 * Thrown when a rule condition cannot be evaluated against the value it refers to, for example
 * a scalar condition on a multi-valued attribute.
 */
public class EvaluatorException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what cannot be evaluated
     */
    public EvaluatorException(String message)
    {
        // Extends RuntimeException, so it propagates without being declared. Only the message is
        // kept, with no cause.
        super(message);
    }
}
