/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.network.url;
public class UrlBuilder {
    public static UrlBuilder startUrlBuilder(String url) { throw new UnsupportedOperationException("skeleton"); }
    public UrlBuilder appendAccessToken() { throw new UnsupportedOperationException("skeleton"); }
    public UrlBuilder appendCalendarId(String id) { throw new UnsupportedOperationException("skeleton"); }
    public UrlBuilder appendParams(String k, String v) { throw new UnsupportedOperationException("skeleton"); }
    public UrlBuilder appendSyncToken() { throw new UnsupportedOperationException("skeleton"); }
    public UrlBuilder appendTimeStampAndSessionKey() { throw new UnsupportedOperationException("skeleton"); }
    public String build() { throw new UnsupportedOperationException("skeleton"); }
}
