/*
 * Declares a single check that answers true or false for one Session.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.request.Session;

interface SessionFilter {
	boolean test(Session s);
}
