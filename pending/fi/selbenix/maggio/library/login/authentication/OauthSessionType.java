package fi.selbenix.maggio.library.login.authentication;

import io.sentry.TraceContext$1;

import kotlin.enums.EnumEntries;

public enum OauthSessionType {
    LOGIN,
    REGISTRATION;

    private static final EnumEntries<OauthSessionType> entries = TraceContext$1.enumEntries(values());

    public static EnumEntries<OauthSessionType> getEntries() {
        return entries;
    }
}
