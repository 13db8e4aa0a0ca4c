/*
 * Keeps OkHttp cookies in memory in one lazily created shared instance. Responses add cookies,
 * replacing any existing cookie with the same name, domain and path. Requests receive the stored
 * cookies that match the URL, and expired entries are dropped while that lookup runs. Both methods
 * are synchronized on the instance.
 */
package jp.ne.melriro.mobile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private static CookieStore s_cookieStore = null;

    /**
     * LinkedHashSet keeps cookies in insertion order, so a replaced cookie moves to the end.
     */
    private final Set<Cookie> m_cookieStore = new LinkedHashSet<>();

    static CookieStore getInstance() {
        if (s_cookieStore == null) {
            s_cookieStore = new CookieStore();
        }
        return s_cookieStore;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            // Removing any old cookie with the same name, domain and path first means each such
            // triple is stored at most once.
            for (Iterator<Cookie> it = m_cookieStore.iterator(); it.hasNext();) {
                final Cookie old = it.next();
                if (old.name().equals(cookie.name())
                        && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            m_cookieStore.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();

        for (Iterator<Cookie> it = m_cookieStore.iterator(); it.hasNext();) {
            final Cookie cookie = it.next();
            // Expiry is only checked here, on load, by comparing epoch milliseconds. An expired
            // cookie is removed even if it does not match this URL.
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                it.remove();
            } else if (cookie.matches(url)) {
                cookies.add(cookie);
            }
        }

        return cookies;
    }

}
