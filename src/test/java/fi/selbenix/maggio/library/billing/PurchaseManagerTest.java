/*
 * Runs PurchaseManager under Robolectric, where no billing store answers, and checks the order of
 * callbacks on its Events interface for product loading, purchase and restore. Events is a dynamic
 * proxy that records method names in call order. Each step idles the main looper so posted
 * callbacks have run before the assertions. A second test checks how InAppBillingProduct picks
 * price, micros and offer token from a subscription fixture whose first pricing phase is a free
 * trial.
 */
package fi.selbenix.maggio.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.ProductDetails;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    // A monthly subscription with a free trial phase before its recurring price.
    private static final String SUBSCRIPTION = "{\"productId\":\"monthly\",\"type\":\"subs\",\"title\":\"Monthly\","
            + "\"name\":\"Monthly\",\"description\":\"All articles\",\"subscriptionOfferDetails\":[{\"basePlanId\":\"m\","
            + "\"offerIdToken\":\"token-1\",\"offerTags\":[],\"pricingPhases\":["
            + "{\"priceAmountMicros\":0,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"Free\",\"billingPeriod\":\"P1W\",\"recurrenceMode\":2,\"billingCycleCount\":1},"
            + "{\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"9,99 €\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1,\"billingCycleCount\":0}]}]}";

    /**
     * The ProductDetails constructor taking the JSON string is reached by reflection with
     * setAccessible. Reflection or parsing failures surface as exceptions, hence throws Exception.
     */
    private static InAppBillingProduct subscription() throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return new InAppBillingProduct(constructor.newInstance(SUBSCRIPTION));
    }

    @Test
    public void purchaseAndRestoreAnswerUnpaidWithoutAStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Each Events method call appends its name and returns null, so the list gives the exact
        // sequence of callbacks.
        PurchaseManager.Events events = (PurchaseManager.Events) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PurchaseManager.Events.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);

        // No single products are configured, and the one subscription id is "monthly".
        PurchaseManager purchaseManager = new PurchaseManager(activity, events, Collections.emptyList(), Arrays.asList("monthly"));
        shadowOf(Looper.getMainLooper()).idle();
        // No configured single products answer at once; the subscriptions cannot be fetched.
        assertEquals(Arrays.asList("onSingleProductsUpdating", "onSingleProductsReceived",
                "onSubscriptionProductsUpdating", "onSubscriptionProductsFailed"), calls);

        calls.clear();
        // The fixture product is handed to purchase although no store listed it. onStartPurchase
        // must come first, and the two failure callbacks are checked with contains, so their order
        // is left open.
        purchaseManager.purchase(subscription());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onStartPurchase", calls.get(0));
        // calls.toString() is the failure message, so a failing run shows the whole recorded
        // sequence.
        assertTrue(calls.toString(), calls.contains("onStartPurchaseFailed") && calls.contains("onPurchaseFailed"));
        assertFalse(calls.contains("onPurchaseCompleted"));

        calls.clear();
        // Restore must produce exactly started, then failed, with nothing in between.
        purchaseManager.restorePurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onRestoreStarted", "onRestoreFailed"), calls);
        // The manager is disposed at the end.
        purchaseManager.dispose();
    }

    @Test
    public void subscriptionPriceIsTheRecurringPhaseNotTheTrial() throws Exception {
        InAppBillingProduct product = subscription();
        // Of the fixture's two phases (0 micros "Free" for P1W, then 9990000 micros "9,99 €" for
        // P1M), the product takes the recurring one: 9990000 micros is 9.99 EUR.
        assertEquals("9,99 €", product.price);
        assertEquals(9990000L, product.priceAmountMicros);
        // The token comes from the fixture's only offer.
        assertEquals("token-1", product.subscriptionOfferToken);
        assertEquals("subscription", product.getTypeForAnalytics());
    }
}
