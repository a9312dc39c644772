/*
 * Singleton that supplies the privacy policy presenter. A presenter set explicitly takes priority;
 * otherwise a new PrivacyPolicyPresenter is built from the policy prompt's file name in the app
 * config. Built presenters are not stored, so each call without an explicit presenter creates a
 * fresh instance.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.model.PrivacyPolicyPrompt;

import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyPresenterFactory {
    /**
     * Static and shared by all callers; when it is non-null it is returned regardless of the
     * arguments.
     */
    private static PrivacyPolicyPresenterInterface privacyPolicyPresenter;
    public static final PrivacyPolicyPresenterFactory INSTANCE;

    private PrivacyPolicyPresenterFactory() {
    }

    public final PrivacyPolicyPresenterInterface getPrivacyPolicyPresenter() {
        return privacyPolicyPresenter;
    }

    public final void setPrivacyPolicyPresenter(PrivacyPolicyPresenterInterface privacyPolicyPresenterInterface) {
        privacyPolicyPresenter = privacyPolicyPresenterInterface;
    }

    public final PrivacyPolicyPresenterInterface privacyPolicyPresenter(final FragmentPresenter fragmentPresenter, final AppConfig appConfig) {
        Intrinsics.checkNotNullParameter(fragmentPresenter, "fragmentPresenter");
        if (privacyPolicyPresenter != null) {
            return privacyPolicyPresenter;
        }

        // Returns null when the config, its privacy configuration, the prompt or the file name is
        // missing, so callers must handle having no presenter.
        if (appConfig != null && appConfig.privacyPolicyConfiguration != null) {
            PrivacyPolicyPrompt prompt = appConfig.privacyPolicyConfiguration.getPrivacyPolicyPrompt();
            if (prompt != null) {
                String fileName = prompt.getFileName();
                if (fileName != null) {
                    return new PrivacyPolicyPresenter(fragmentPresenter, fileName);
                }
            }
        }
        return null;
    }

    static {
        INSTANCE = new PrivacyPolicyPresenterFactory();
    }
}
