package com.dralelor.beehive.core.capi.audit;

/**
 * Pairs an audit category with a namespace.
 */
class AuditObjectOccurrence 
{
	/** The category of that namespace. */
	AuditCategoryType category;
	
	/** The related namespace. */
	AuditNamespaceType namespace;
	
	/**
	 * Both fields stay package-visible and mutable; the constructor just stores the pair.
	 */
	AuditObjectOccurrence(AuditCategoryType category, AuditNamespaceType namespace) {
		super();
		this.category = category;
		this.namespace = namespace;
	}
}
