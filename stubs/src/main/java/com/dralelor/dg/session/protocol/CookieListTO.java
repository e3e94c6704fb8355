// Stand-in for the data grid's session store client: the transport record of the cookies kept
// under one shared session redirect token.
package com.dralelor.dg.session.protocol;

import com.dralelor.core.transport.annotations.Record;

import java.util.List;

/**
 * The cookies stored under a redirect token.
 */
@Record
public interface CookieListTO
{
    String getToken();

    CookieListTO setToken(String token);

    List<CookieTO> getCookies();

    CookieListTO setCookies(List<CookieTO> cookies);

    CookieListTO addCookies(CookieTO cookie);
}
