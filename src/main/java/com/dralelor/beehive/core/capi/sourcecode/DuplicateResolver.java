package com.dralelor.beehive.core.capi.sourcecode;

import java.util.List;

/**
 * Interface for a strategy object which determines, that which source code group, when duplicate
 * source code groups exist for a particular submitted code. This method is only invoked if more
 * than one source code group is located which contains a source code specification that would
 * match a submitted code. The returned source code group will be the one used by core.
 *
 */
public interface DuplicateResolver
{

    /**
     *  Method signature takes a list of source code groups which matched.
     *  
     * @param sourceCodeGroupList The list of matching groups.
     * @return The group which is to be used.
     */
    public SourceCodeGroup resolve( List<SourceCodeGroup> sourceCodeGroupList );

}
