package com.dralelor.beehive.core.capi.url;

import java.util.LinkedList;
import java.util.List;

/**
 * Convenience class to combine pipelines and their aliases. Most of the
 * service methods will use the {@link #pipeline} and an alias in {@link #aliases}
 * (e.g. when inserting URLs).
 */
public class PipelineAlias {
    
    /**
     * Name of the pipeline.
     */
    private final String pipeline;
    
    /**
     * List of URL aliases pointing to the pipeline.
     */
    private final List<String> aliases;
    
    /**
     * Delimiter character used to render aliases to front-end.
     */
    private static final char UI_DELIMITER = ',';
    
    /**
     * Create a new 1:1 mapping of pipeline and alias. To get all aliases
     * bound to the pipeline, use {@link StorefrontURLMgr#getAllAliasesForPipeline(Domain, String)}.
     * 
     * @param pipeline Name of pipeline to bind the alias to.
     * @param alias Alias to be bound to the pipeline.
     */
    public PipelineAlias(String pipeline, String alias) {
        
        this.pipeline = pipeline;
        // The list is mutable and getAliases hands it out directly, so callers can change this
        // mapping.
        this.aliases = new LinkedList<String>();
        this.aliases.add(alias);
    }
    
    /**
     * @return Name of the pipeline.
     */
    public String getPipeline() {
        
        return pipeline;
    }
    
    /**
     * @return List of aliases for the pipeline. A single mapping does contain only a single
     * alias entry.
     */
    public List<String> getAliases() {
        
        return aliases;
    }
    
    /**
     * @return String representation of the alias list an a delimited string.
     */
    public String getAliasString() {
        
        final StringBuilder sb = new StringBuilder(32);
        for (String alias : aliases) {
            sb.append(UI_DELIMITER).append(alias);
        }
        
        // Drops the leading delimiter, so aliases "a" and "b" give "a,b"; an empty list would
        // throw here, but the constructor always adds one alias.
        return sb.substring(1);
    }
    
    /**
     * Add a new alias to the current mapping object without any synch with connected storage systems.
     * 
     * @param alias New alias to be added to current mapping
     */
    public void addAlias(String alias) {
        
        this.aliases.add(alias);
    }
    
    /**
     * Implements quick comparison of the {@link #pipeline} and the alias list of this class.
     */
    @Override
    public boolean equals(Object other) {
        
        if (other == null || !(other instanceof PipelineAlias)) {
            
            return false;
        }

        // The alias list is compared in order, so the same aliases in a different order are not
        // equal.
        return this.pipeline.equals(((PipelineAlias) other).getPipeline())
            && this.aliases.equals(((PipelineAlias) other).getAliases());
    }
    
    /**
     * Calculate the hash code of the mapping object.
     */
    @Override
    public int hashCode() {
        // Aliases are added or subtracted by position, so the hash depends on order, just as
        // equals does.
        int hash = 17 * pipeline.hashCode();
        
        int i = 1;
        for (String alias : aliases) {
            if ((i++ % 2) == 0) {
                hash += alias.hashCode();
            }
            else {
                hash -= alias.hashCode();
            }
        }
        
        return hash;
    }
}
