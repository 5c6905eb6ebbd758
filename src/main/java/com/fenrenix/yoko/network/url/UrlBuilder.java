/*
 * Builds request URLs by appending key=value pairs to a base URL that is held in a StringBuilder,
 * tracking in one flag whether a query string has started. The helper methods add the user's
 * tokens from the UserInfo singleton, a calendar id, or a timestamp together with this run's
 * session key, all through appendParams. build returns the text gathered so far and can be called
 * more than once.
 */
package com.fenrenix.yoko.network.url;

import com.fenrenix.yoko.User.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Appends URL-encoded query parameters to a base URL: the first after '?', the others after '&'.
 */
public class UrlBuilder {

    /** One random key per run of the app, sent with the timestamp of each login request. */
    private static final String SESSION_KEY = UUID.randomUUID().toString();

    private final StringBuilder url;
    private boolean hasParams;

    private UrlBuilder(String url) {
        this.url = new StringBuilder(url);
        // A base that already has a query gets '&' first, e.g. "a?x=1" then ("k", "v") gives
        // "a?x=1&k=v".
        this.hasParams = url.contains("?");
    }

    public static UrlBuilder startUrlBuilder(String url) {
        return new UrlBuilder(url);
    }

    public UrlBuilder appendParams(String key, String value) {
        // Keys are appended without encoding, so callers must pass keys that are already URL-safe.
        url.append(hasParams ? '&' : '?').append(key).append('=');
        hasParams = true;
        try {
            // A null value yields "key=" with an empty value. URLEncoder uses form encoding, so "a
            // b" becomes "a+b".
            url.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public UrlBuilder appendAccessToken() {
        return appendParams(UserInfo.ACCESS_TOKEN, UserInfo.getInstance().getAccessToken());
    }

    public UrlBuilder appendSyncToken() {
        return appendParams(UserInfo.SYNC_TOKEN, UserInfo.getInstance().getSyncToken());
    }

    public UrlBuilder appendCalendarId(String calendarId) {
        return appendParams("calendar_id", calendarId);
    }

    public UrlBuilder appendTimeStampAndSessionKey() {
        // The timestamp is taken at call time, while the session key stays the same for every call
        // within the process.
        return appendParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .appendParams("session_key", SESSION_KEY);
    }

    public String build() {
        return url.toString();
    }
}
