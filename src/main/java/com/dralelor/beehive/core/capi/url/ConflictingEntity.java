package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.url.StorefrontURLPO;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;

/**
 * Instances are ordered by sort key, and ties are broken by hash code, so distinct entities with
 * the same key can still both sit in a TreeSet.
 */
public abstract class ConflictingEntity implements Comparable {

	/**
	 * ID (sort key) of conflicting entity.
	 */
	private final String sortKey;

    /**
     * Solution for the conflict. Is <code>null</code> for unhandled conflicts, otherwise contains the fixed URL.
     */
    private String solution;
    
	/**
	 * Get ID of conflicting entity.
	 * 
	 * @return ID
	 */
	public String getSortKey() {
		return sortKey;
	}

	/**
	 * Create a conflicting entity instance.
	 * @param sortKey ID of the new instance.
	 */
    public ConflictingEntity(String sortKey) {

    	this.sortKey = sortKey;
    }
    
    /**
     * Get the solution for this entity and conflict. It indicates if a suggested solution exists for the conflicting
     * entity instance.
     * 
     * @return Fixed URL if a solution exists or <code>null</code> otherwise.
     */
    public String getSolution() {
    	
    	return solution;
    }

    /**
     * Set the solution for this entity and conflict.
     * 
     * @param solution URl to be used.
     */
    protected void setSolution(String solution) {
    	
    	this.solution = solution;
	}

    /**
     * Use the sort key for the comparison; if sort key is equal, compare hash code of the two entities. Objects that
     * are no conflicting entities are reported as equal.
     */
    @Override
    public int compareTo(Object o) {
        
        if (this == o)
        {
            // Non-entities compare as equal to anything, which makes the ordering inconsistent
            // when types are mixed.
            return 0;
        }
        else if (!(o instanceof ConflictingEntity))
        {
            return 0;
        }
        
        int idComp = sortKey.compareTo(((ConflictingEntity) o).getSortKey());
        // The hash subtraction can overflow for large hash codes with opposite signs and flip the
        // sign of the result.
        return idComp != 0 ? idComp : this.hashCode() - o.hashCode();
    }
    
    /**
     * Implement this abstract method in subclasses to automate the process of fixing URLs for the persist process.
     * 
     * @param domain
     *            Domain the URL belongs to.
     * @param url
     *            URL which cause the conflict for the conflicting entity.
     * @param context
     *            Locale context bound to the URL. Can be <code>null</code>.
     * @return Newly generated URL that should be entered as a better fitting alias for the given conflicting entity in
     *         the storefront_url table or <code>null</code> if no solution can be figured out.
     */
    public abstract StorefrontURLPO applyConflictSolution(Domain domain, String url, LocaleInformation context);
    
    /**
     * @return The type of URL this {@link ConflictingEntity} describes.
     */
    public abstract StorefrontURLType urlType();
}
