package com.dralelor.beehive.core.internal.pxi;

import com.dralelor.beehive.core.internal.bos.pxi.ObjectMemberCtnr;

/**
 * Interface for classes to inspect the pipeline dictionary via expressions
 * 
 */
public interface DictionaryInspector
{
    /**
     * Return all top-level members which are contained within a pipeline scoped
     * dictionary.
     * <p>
     * See the definition of {@link ObjectMemberCtnr} for details on how entries
     * are encoded for the different types of collections stored.
     * 
     * @param expr
     *            fully qualified name of object array to inspect
     * 
     * @return the array of dictionary entries
     */
    public ObjectMemberCtnr[] getObjectMembers(String expr, int mode);

    /**
     * 
     * @param expr
     * @return null if value evaluation fails
     */
    public ObjectMemberCtnr getExpressionValue(String expr);
}
