/*
 * Carries the actual object of an object tag. A null object is typed as NullType, so only contexts
 * whose type accepts NullType match it.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import javax.lang.model.type.NullType;

public class ISObjectPageMarkerEvent
	extends ISObjectPageMarkerContext {

	private Object obj;

	public ISObjectPageMarkerEvent( final Object obj, final String view ) {

		super( null != obj ? obj.getClass() : NullType.class, view );

		this.obj = obj;
	}

	public Object getObject() {
		return obj;
	}
}
