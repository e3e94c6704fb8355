package com.dralelor.beehive.core.capi.sourcecode;

/**
 * Specifies the content of a source code group used to determine if a source code belongs to that
 * group.
 * <p>
 * A specification is either a direct match, or a regular expression match. In both cases, all a specification does is deliver
 * whether a source code is matched or not. The owning {@link SourceCodeGroup source code group} can be retrieved from the
 * specification repository.
 * </p>
 * 
 * @see SourceCodeSpecificationRepository
 * @see SourceCodeMgr
 */
public interface SourceCodeSpecification
{

    /**
     * Determines whether the code matches this current specification.
     * 
     * @param theSourceCode the source code to match.
     * @return true if the code matches this current specification.
     */
    public boolean matches( String theSourceCode );

    /**
     * Get the expression that matches the specification.
     * 
     * @return the expression that matches the specification.
     */
    public String getExpression();
}
