/*
 * An immutable record pairing a widget provider class with the drawable and string resources used
 * to present it, as WidgetProvider lists them.
 */
package com.prisario.music.widget;

public class WidgetInfo {
    private final int imageRes;
    private final int titleRes;
    private final Class<?> widgetClass;

    public WidgetInfo(int imageRes, int titleRes, Class<?> widgetClass) {
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.widgetClass = widgetClass;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Class<?> getWidgetClass() {
        return widgetClass;
    }
}
