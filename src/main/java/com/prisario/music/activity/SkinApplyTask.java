/*
 * Saves the skin built by ActivityTheme.saveSkinCopy on the thread that runs it. A successful save
 * hands off to SkinApplyResult on the UI thread. A failed save shows a failure toast and changes
 * nothing.
 */
package com.prisario.music.activity;

import free.download.mp3.audio.music.R;

import util.ToastUtil;

import skin.SkinData;

import theme.ThemeSkin;

class SkinApplyTask implements Runnable {

    final ActivityTheme activity;

    final SkinData skin;

    final ThemeSkin themeSkin;

    SkinApplyTask(ActivityTheme activityTheme, SkinData skinData, ThemeSkin themeSkin) {
        this.activity = activityTheme;
        this.skin = skinData;
        this.themeSkin = themeSkin;
    }

    @Override
    public void run() {
        if (this.skin.save(this.activity)) {
            this.activity.runOnUiThread(new SkinApplyResult(this));
        } else {
            ToastUtil.show(this.activity, R.string.failed);
        }
    }

}
