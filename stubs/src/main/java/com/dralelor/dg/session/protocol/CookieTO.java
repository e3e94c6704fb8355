// Stand-in for the data grid's session store client: the transport record of one cookie kept for
// a shared session redirect.
package com.dralelor.dg.session.protocol;

import com.dralelor.core.transport.annotations.Record;

/**
 * A cookie name and value.
 */
@Record
public interface CookieTO
{
    String getName();

    CookieTO setName(String name);

    String getValue();

    CookieTO setValue(String value);
}
