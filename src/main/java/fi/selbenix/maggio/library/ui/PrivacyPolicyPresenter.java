/*
 * Decides when to show the privacy consent screen, and shows the privacy policy on request,
 * through a fragment presenter using the configured policy file name. The consent screen is shown
 * as a modal only when the shared consent object is the library's PrivacyPolicyConsent, it still
 * needs a choice, and no other fragment is being presented; otherwise the completion runs at once.
 * When the modal is shown, the completion is handed to the presenter as its close callback
 * instead.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface;
import fi.selbenix.common.privacypolicy.PrivacyPolicyPresenterInterface;
import fi.selbenix.maggio.library.Provider;
import fi.selbenix.maggio.library.model.PrivacyPolicyConsent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicyPresenter implements PrivacyPolicyPresenterInterface {
  private final FragmentPresenter fragmentPresenter;
  private final String fileName;

  private PrivacyPolicyConsentInterface getPrivacyPolicyConsent() {
    return Provider.INSTANCE.getPrivacyPolicyConsent().get();
  }

  public PrivacyPolicyPresenter(final FragmentPresenter fragmentPresenter, final String fileName) {
    Intrinsics.checkNotNullParameter(fragmentPresenter, "fragmentPresenter");
    Intrinsics.checkNotNullParameter(fileName, "fileName");

    this.fragmentPresenter = fragmentPresenter;
    this.fileName = fileName;
  }

  @Override
  public void opportuneTimeToDisplayConsentDialog(final Function0<Unit> completion) {
    Intrinsics.checkNotNullParameter(completion, "completion");

    final var iConsent = getPrivacyPolicyConsent();
    PrivacyPolicyConsent consent = null;

    // Any other implementation of the consent interface is treated as no consent, and the dialog
    // is skipped.
    if (iConsent instanceof PrivacyPolicyConsent) {
      consent = (PrivacyPolicyConsent) iConsent;
    }

    if (consent == null) {
      completion.invoke();
      return;
    }
    if (!consent.getNeedsConsentChoice()) {
      completion.invoke();
      return;
    }
    if(fragmentPresenter.isPresentingFragment()) {
      // Already displaying some other modal
      completion.invoke();
      return;
    }

    // Set before presenting, so the close callback is already in place when the modal fragment
    // goes up.
    fragmentPresenter.setCloseCallback(completion);
    fragmentPresenter.presentModalFragment(PrivacyPolicyFragment.Companion.newInstance(fileName, false), "privacy consent");
  }

  @Override
  public void showPrivacyPolicy() {
    final var privacyPolicyConsent = getPrivacyPolicyConsent();
    // The policy is shown only when some consent provider exists. It is pushed onto the stack, not
    // shown as a modal, with a close button.
    if (privacyPolicyConsent == null) return;
    fragmentPresenter.pushFragment(PrivacyPolicyFragment.Companion.newInstance(fileName, true), "privacy consent");
  }
}
