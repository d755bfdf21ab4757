/*
 * Tells listeners which lyric style setting changed: size, color or karaoke effect.
 * LyricSettingsDialog sets exactly one flag per event, and the event carries no value itself.
 */
package event;

public class LyricStyleEvent {
    private final boolean sizeChanged;
    private final boolean colorChanged;
    private final boolean effectChanged;

    public LyricStyleEvent(boolean sizeChanged, boolean colorChanged, boolean effectChanged) {
        this.sizeChanged = sizeChanged;
        this.colorChanged = colorChanged;
        this.effectChanged = effectChanged;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isEffectChanged() {
        return effectChanged;
    }
}
