package com.melnerel.radio.util.auth;

import stubs.billing.BillingService;

/**
 * The user's subscription, as the store's billing service reports it.
 */
public class SubscriptionHelperImpl {

    public static final String SUBSCRIPTION_SKU = "radio_subscription";

    public static boolean isSubscribed() {
        return BillingService.isSubscribed(SUBSCRIPTION_SKU);
    }

    /**
     * Asks the store to buy the subscription; true once it is paid.
     */
    public static boolean purchase() {
        return BillingService.purchase(SUBSCRIPTION_SKU);
    }
}
