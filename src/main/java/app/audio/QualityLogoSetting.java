/*
 * Keeps the show-quality-logo flag in memory, loaded once from settings. Enabling it without a
 * purchase turns visual effects off, and every change notifies AudioController's listeners.
 */
package app.audio;

import util.PurchaseUtil;

import helper.SettingManager;

import display.VisualEffectManager;

public class QualityLogoSetting {
    private static boolean showQualityLogo = SettingManager.getInstance().getBoolean("show_quality_logo", false);

    public static boolean getShowQualityLogo() {
        return showQualityLogo;
    }

    public static void setShowQualityLogo(boolean value) {
        showQualityLogo = value;
        if (!PurchaseUtil.isPurchased()) {
            if (value) {
                VisualEffectManager.getInstance().setEnabled(false);
            }
        }
        AudioController.getInstance().notifyListenersUpdated();
    }
}
