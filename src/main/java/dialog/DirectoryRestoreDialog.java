/*
 * A dialog for one Music's folder that offers to restore it and, in some states, to delete it. The
 * folder state chosen in onCreateView sets the tip text and whether the delete button is shown.
 * Restore updates MusicSetManager on TaskExecutor and then notifies AudioController listeners.
 * Delete hands off to a CommonDialog in MODE_DELETE_FOLDER. A flag lets only one of the two
 * actions run per dialog.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.audio.AudioController;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.download.mp3.audio.music.R;

import util.ColorUtil;
import util.DensityUtil;
import util.FileUtil;
import util.ViewBackgroundUtil;

import base.BaseDialog;

import task.TaskExecutor;

import helper.MusicSetFactory;

import theme.ThemeSkin;
import handler.DialogData;
import handler.DialogHandler;

import data.MusicSetManager;

import java.io.File;

public class DirectoryRestoreDialog extends BaseDialog implements View.OnClickListener {
    private Music music;
    /**
     * Set by the first delete or restore tap so later taps on either button do nothing; close is
     * not guarded.
     */
    private boolean actionTaken;

    public static DirectoryRestoreDialog newInstance(Music music) {
        DirectoryRestoreDialog dialog = new DirectoryRestoreDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void deleteDirectory() {
        // Passes the music and the default set through DialogData and shows the confirmation on
        // the context's support fragment manager. It runs after this dialog has been dismissed.
        CommonDialog.newInstanceWithData(DialogHandler.MODE_DELETE_FOLDER, new DialogData().withMusic(music).withMusicSet(MusicSetFactory.getDefaultSet(context))).show(context.getSupportFragmentManager(), null);
    }

    private void restoreDirectory() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // State other than 1: marks the music with state 1, zeroes its update time and
                // saves it. State 1: adds a MusicSet(-14) for the file's parent folder instead.
                // Both paths then notify listeners, and all of it runs on the executor thread.
                if (music.getFolderState() != 1) {
                    music.setFolderState(1);
                    music.setUpdateTime(0);
                    MusicSetManager.getInstance().updateMusic(music, false);
                } else {
                    MusicSet set = new MusicSet(-14);
                    set.setFolderPath(FileUtil.getParentPath(music.getPath()));
                    MusicSetManager.getInstance().addMusicSet(set, false);
                }
                AudioController.getInstance().notifyListenersUpdated();
            }
        });
    }

    @Override
    public boolean applyThemeTag(ThemeSkin themeSkin, Object tag, View view) {
        Drawable drawable;
        if ("directoryButton".equals(tag)) {
            // The directory button gets a solid background in the theme colour with corners
            // derived from 48 dp.
            drawable = ColorUtil.createSolidBackground(themeSkin.getThemeColor(), 0x22FF0000 | 0xFFFFFF, DensityUtil.dp2px(view.getContext(), 48));
        } else if ("dialogClose".equals(tag)) {
            // The close icon's half-transparent tint depends on whether the skin is dark; its
            // background is a ring built from the skin's background colour.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeSkin.isDark() ? 0x80000000 : 0x80FFFFFF));
            drawable = ColorUtil.createRingDrawable(0, themeSkin.getBackgroundColor());
        } else {
            return super.applyThemeTag(themeSkin, tag, view);
        }
        // One background call serves both handled tags; other tags have already returned through
        // the base class.
        ViewBackgroundUtil.setBackground(view, drawable);
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_directory_delete) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            // Dismissed first, so the delete confirmation or background task starts after this
            // dialog closes.
            dismiss();
            deleteDirectory();
        } else if (view.getId() == R.id.dialog_directory_restore) {
            if (actionTaken) {
                return;
            }
            actionTaken = true;
            dismiss();
            restoreDirectory();
        } else if (view.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The Music comes from the arguments set in newInstance.
        music = getArguments().getParcelable("Music");
        View view = layoutInflater.inflate(R.layout.dialog_directory_restore, null);
        TextView name = view.findViewById(R.id.dialog_title);
        // The title shows only the last path segment of the music's path.
        name.setText(new File(music.getPath()).getName());
        TextView message = view.findViewById(R.id.dialog_message);
        // For states other than 1 the delete button is wired. For state 1 it is hidden and a
        // different tip is shown. Restore and close are wired in every state.
        if (music.getFolderState() != 1) {
            message.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            message.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }
}
