package com.dralelor.beehive.core.capi.sourcecode;

import java.util.Collection;

/**
 * Bean interface for services that want to perform tracking of source codes during matching
 * operations of the source code manager.
 * 
 * 
 */
public interface SourceCodeTracker
{

    /**
     * This method is called when the source code was not matched by any source code group.
     * 
     * @param theSourceCode the non matched source code
     */
    public void onNotFound( String theSourceCode );


    /**
     * This method is called when the source code has been matched exactly by only an active source code group.
     * 
     * @param theSourceCode the matched source code
     * @param theSourceCodeGroup the unique match
     */
    public void onActive( String theSourceCode, SourceCodeGroup theSourceCodeGroup );


    /**
     * This method is called when the source code has been matched exactly by several active source code groups.
     * 
     * @param theSourceCode the matched source code
     * @param theSelectedSourceCodeGroup the selected source code group
     * @param theOtherSourceCodeGroups The source code groups that matched the specified source code.
     */
    public void onActiveMultiple( String theSourceCode,
                              SourceCodeGroup theSelectedSourceCodeGroup,
                              Collection<SourceCodeGroup> theOtherSourceCodeGroups );


    /**
     * This method is called when the source code has been matched exactly by only an inactive source code group.
     * 
     * @param theSourceCode the matched source code
     * @param theSourceCodGroup the unique match
     */
    public void onInactive( String theSourceCode, SourceCodeGroup theSourceCodGroup );


    /**
     * This method is called when the source code has been matched exclusively by several inactive source code groups.
     * 
     * @param theSourceCode the exact matching source code
     * @param theSelectedSourceCodeGroup the selected source code group
     * @param theOtherSourceCodeGroups The source code groups that matched the specified source code.
     */
    public void onInactiveMultiple( String theSourceCode, SourceCodeGroup theSelectedSourceCodeGroup,
                                Collection<SourceCodeGroup> theOtherSourceCodeGroups );


}
