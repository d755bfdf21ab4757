/*
 * Checks that turning the quality logo on switches off the shared VisualEffectManager while
 * unpaid, and leaves it on once the purchase flag is set.
 */
package app.audio;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import display.VisualEffectManager;
import util.PurchaseUtil;

@RunWith(RobolectricTestRunner.class)
public class QualityLogoSettingTest {
    @Test
    public void qualityLogoTurnsVisualEffectsOffOnlyWhileUnpaid() {
        VisualEffectManager effects = VisualEffectManager.getInstance();
        assertTrue(effects.isEnabled());
        QualityLogoSetting.setShowQualityLogo(false);
        assertTrue(effects.isEnabled());
        QualityLogoSetting.setShowQualityLogo(true);
        assertTrue(QualityLogoSetting.getShowQualityLogo());
        assertFalse(effects.isEnabled());

        ReflectionHelpers.setStaticField(PurchaseUtil.class, "purchased", true);
        try {
            // Effects are still off from the unpaid step, so they are turned back on first;
            // otherwise the next assertion could not show that the logo left them on.
            effects.setEnabled(true);
            QualityLogoSetting.setShowQualityLogo(true);
            assertTrue(effects.isEnabled());
        } finally {
            // The flag is reset in finally so that later tests run unpaid even if an assertion
            // fails.
            ReflectionHelpers.setStaticField(PurchaseUtil.class, "purchased", false);
        }
    }
}
