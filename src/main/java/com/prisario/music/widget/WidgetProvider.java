/*
 * Lists the widgets the app offers: the music widget alone, in an immutable single-element list.
 */
package com.prisario.music.widget;


import java.util.Collections;
import java.util.List;

import free.download.mp3.audio.music.R;

public final class WidgetProvider {
    public static List<WidgetInfo> getWidgetInfos() {
        return Collections.singletonList(new WidgetInfo(R.drawable.widget_preview_music, R.string.screens_widget_music, MusicWidget.class));
    }
}
