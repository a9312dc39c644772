/*
 * Returns an embedded commit hash cut to ten characters, or an empty string when the helper yields
 * null.
 */
package fi.selbenix.common.utils;

import fi.selbenix.common.extensions.StringKt;

public final class RichieSdkUtilsKt {
    public static final String richieSdkGitCommitHash() {
        String hash = StringKt.ifNotNullOrBlank("3eaf93b21c07a0dd6f84a9215cf251c95d9477f9");
        if (hash == null) {
            return "";
        }
        // Short form: at most the first 10 characters.
        return hash.substring(0, Math.min(hash.length(), 10));
    }
}
