package stubs.billing;

/**
 * STAND-IN for the app store's subscription (billing) service, which can't be had here.
 * Nothing is ever paid: every purchase is refused and no subscription is active. Only a test's own
 * call to setSubscribed may change that.
 */
public final class BillingService {

    private static boolean subscribed;

    private BillingService() {
    }

    public static boolean isSubscribed(String sku) {
        return subscribed;
    }

    /**
     * The purchase flow of the store: always answers unpaid.
     */
    public static boolean purchase(String sku) {
        return false;
    }

    /**
     * For tests only.
     */
    public static void setSubscribed(boolean value) {
        subscribed = value;
    }
}
