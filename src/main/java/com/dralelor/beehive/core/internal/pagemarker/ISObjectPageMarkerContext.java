/*
 * Narrows ISML matching to object tags. A match needs both sides to be OBJECT object contexts with
 * equal view names, and an object type that this context's type can accept.
 */
package com.dralelor.beehive.core.internal.pagemarker;

/**
 * A {@link PageMarkerContext} for &lt;is:object &gt; ... &lt;/is:object &gt; tags
 */
public class ISObjectPageMarkerContext
	extends ISMLPageMarkerContext {

	/**
	 * Hides the superclass type field, so getType still returns the OBJECT enum value while
	 * getObjectType returns this class.
	 */
	private Class<?> type;
	private String view;

	public ISObjectPageMarkerContext( final Class<?> type, final String view ) {
	
		super( ISMLPageMarkerContext.Type.OBJECT );

		this.type = type;
		this.view = view;
	}

	@Override
	public boolean matches( final PageMarkerContext currentContext ) {
		
		if ( false == super.matches( currentContext ) ) 
			return false;
		
		if ( currentContext instanceof ISObjectPageMarkerContext == false )
			return false;
		
		final ISObjectPageMarkerContext objectContext = (ISObjectPageMarkerContext) currentContext; 
		
		// For example, a context for Object.class matches an event whose type is String.class, but
		// not the reverse.
		return view.equals( objectContext.view ) &&
			   type.isAssignableFrom( objectContext.type );
	}

	public Class<?> getObjectType() {
		return type;
	}

	public String getView() {
		return view;
	}
}
