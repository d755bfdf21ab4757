package util;

/**
 * Billing stand-in: the app has no billing library, so nothing is ever purchased. Nothing in the app
 * sets the paid state.
 */
public class PurchaseUtil {
    private static boolean purchased;

    public static boolean isPurchased() {
        return purchased;
    }
}
