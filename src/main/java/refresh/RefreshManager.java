/*
 * Pushes the current state to the home-screen widgets and, only while the play service is running,
 * sends it a command to update its notification, all through the application context taken from
 * the activity tracker.
 */
package refresh;

import android.content.Context;

import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import util.ActivityTracker;

public class RefreshManager {
    private static final RefreshManager instance = new RefreshManager();

    public static RefreshManager getInstance() {
        return instance;
    }

    public void refresh() {
        Context context = ActivityTracker.getInstance().getApplication();
        BaseAppWidget.updateWidgets(context);
        if (MusicPlayService.isRunning()) {
            MusicPlayService.sendCommand(context, "ACTION_UPDATE_NOTIFICATION");
        }
    }
}
