/*
 * Warning screen shown before drive mode while the reminder setting is on. Cancel just goes back.
 * Confirm turns the reminder off, finishes this screen and starts ActivityDriveMode, so later
 * calls to ActivityDriveMode.start skip this screen. initViews styles both buttons and attaches
 * the listeners.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import free.download.mp3.audio.music.R;

import util.DensityUtil;
import util.ColorUtil;
import util.ViewBackgroundUtil;

import helper.SettingManager;

import theme.ThemeManager;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // The setting is cleared before switching, so this warning is not shown again.
                SettingManager.getInstance().setDriveRemind(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView cancel = view.findViewById(R.id.drive_warning_cancel);
        TextView confirm = view.findViewById(R.id.drive_warning_confirm);
        int themeColor = ThemeManager.getInstance().getSkin().getThemeColor();
        int radius = DensityUtil.dp2px(this, 100);
        // Both buttons use a 100 dp radius; cancel gets a 2 dp translucent white outline, and
        // confirm gets a solid fill in the skin's theme color.
        ViewBackgroundUtil.setBackground(cancel, ColorUtil.createStrokeBackground(radius, DensityUtil.dp2px(this, 2), 0x99FFFFFF, 0x33FFFFFF));
        ViewBackgroundUtil.setBackground(confirm, ColorUtil.createSolidBackground(themeColor, 0x33FFFFFF, radius));
        cancel.setTextColor(0x99FFFFFF);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }
}
