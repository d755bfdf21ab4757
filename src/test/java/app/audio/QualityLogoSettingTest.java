package app.audio;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        PurchaseUtil.setPurchasedForTest(true);
        try {
            effects.setEnabled(true);
            QualityLogoSetting.setShowQualityLogo(true);
            assertTrue(effects.isEnabled());
        } finally {
            PurchaseUtil.setPurchasedForTest(false);
        }
    }
}
