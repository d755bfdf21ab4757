package util;

/**
 * Billing stand-in: the app has no billing library, so nothing is ever purchased. Only tests may
 * set the paid state.
 */
public class PurchaseUtil {
    private static boolean purchased;

    public static boolean isPurchased() {
        return purchased;
    }

    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}
