/*
 * Contract for showing a paywall for an edition when needed, given a string map and a
 * RequestCompletable.
 */
package fi.selbenix.maggio.library.paywall;

import fi.selbenix.editions.Edition;
import fi.selbenix.maggio.library.editions.RequestCompletable;

import java.util.Map;

public interface PaywallViewPresenter {
    void showPaywallViewIfNeeded(Edition edition, Map<String, String> map, RequestCompletable requestCompletable);
}
