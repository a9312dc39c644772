/*
 * Checks that PrivacyPolicyConsent answers from its default keys until a choice is made, then
 * stores the chosen keys in SharedPreferences under a name carrying the policy version, tells its
 * listeners and stops asking. A newer version finds nothing stored for it, so it asks again.
 */
package fi.selbenix.maggio.library.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import org.robolectric.RuntimeEnvironment;
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy consent storage: default keys until a choice, the choice stored per policy version, listeners told. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyConsentTest {
    /**
     * Each test instance builds this preferences file from the Robolectric application and hands
     * it to every PrivacyPolicyConsent it makes.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("consent", Context.MODE_PRIVATE);

    @Test
    public void choiceIsStoredPerVersionAndToldToListeners() {
        // Version 3 with "richie" as the only default key: before any choice "richie" counts as
        // consented and "ads" does not.
        PrivacyPolicyConsent consent = new PrivacyPolicyConsent(prefs, 3, Collections.singletonList("richie"), false);
        assertTrue(consent.getNeedsConsentChoice());
        assertTrue(consent.hasPrivacyConsentForKey("richie"));
        assertFalse(consent.hasPrivacyConsentForKey("ads"));

        List<List<String>> told = new ArrayList<>();
        // The listener records only the key list it is given, so the later assertion expects
        // exactly one call, with both keys.
        PrivacyPolicyConsentListener listener = (iab, us, keys) -> told.add(keys);
        consent.addListener(listener);
        consent.setConsentData("i", "u", Arrays.asList("richie", "ads"));

        // The keys are joined with commas in the order given, under a preference name that ends in
        // the version, 3 here.
        assertEquals("richie,ads", prefs.getString("MaggioPrivacyPolicyConsent-Keys-3", null));
        assertTrue(consent.hasPrivacyConsentForKey("ads"));
        assertFalse(consent.getNeedsConsentChoice());
        assertEquals(Collections.singletonList(Arrays.asList("richie", "ads")), told);

        // A new policy version finds no stored choice: consent is asked again.
        assertTrue(new PrivacyPolicyConsent(prefs, 4, Collections.emptyList(), false).getNeedsConsentChoice());
    }

    @Test
    public void emptyChoiceMeansNoConsent() {
        PrivacyPolicyConsent consent = new PrivacyPolicyConsent(prefs, 1, Collections.singletonList("richie"), false);
        // A choice that is made but empty overrides the defaults: "richie" is no longer consented
        // and the analytics consent string is empty.
        consent.setConsentData("", "", Collections.emptyList());
        assertEquals(Collections.emptyList(), consent.getAcceptedKeys());
        assertFalse(consent.hasPrivacyConsentForKey("richie"));
        assertEquals("", consent.getAnalyticsPrivacyPolicyConsentString());
    }
}
