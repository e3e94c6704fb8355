/*
 * Adapts the shared-session servlet's redirect storage contract to a SessionRedirects store keyed
 * by token, with each operation delegating directly to the store.
 */
package com.dralelor.session.store;

import com.dralelor.beehive.core.internal.request.SharedSessionServlet;
import com.dralelor.dg.session.protocol.CookieListTO;
import com.dralelor.dg.session.protocol.SessionRedirects;
import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

public class KVSSessionRedirectStorage implements SharedSessionServlet.SessionRedirectStorage {

    SessionRedirects storage;

    public KVSSessionRedirectStorage(SessionRedirects storage){
        Preconditions.checkNotNull(storage);
        this.storage = storage;
    }

    @Override
    public void deleteCookies(String token) {
        storage.delete(token);
    }

    @Override
    public boolean hasToken(String token) {
        return storage.exists(token);
    }

    @Override
    public CookieListTO getCookies(String token) {
        return storage.get(token);
    }

    @Override
    public void saveCookies(CookieListTO cookies) {
        // A null cookie list, or one whose token is null or empty, is dropped without storing
        // anything, since it could never be found again by token.
        if (cookies == null || StringUtils.isEmpty(cookies.getToken()))
            return;
        storage.put(cookies, 30);
    }

}
