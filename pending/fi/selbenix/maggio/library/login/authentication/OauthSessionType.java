package fi.selbenix.maggio.library.login.authentication;

import kotlin.enums.EnumEntriesKt;


import kotlin.enums.EnumEntries;

public enum OauthSessionType {
    LOGIN,
    REGISTRATION;

    private static final EnumEntries<OauthSessionType> entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<OauthSessionType> getEntries() {
        return entries;
    }
}
