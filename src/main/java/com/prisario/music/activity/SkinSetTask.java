/*
 * Puts the default skin in place after ActivityTheme.deleteSkin removes the selected one, running
 * on DatabaseExecutor. When the previous theme has type 99, the provider's applySkin is used and
 * nothing is saved. Otherwise the skin is saved, and a failed save shows a toast and stops. Both
 * successful paths finish in SkinSetResult on the UI thread.
 */
package com.prisario.music.activity;

import free.download.mp3.audio.music.R;

import util.ToastUtil;

import skin.SkinData;
import skin.SkinProvider;

import theme.ThemeSkin;

class SkinSetTask implements Runnable {
    final ActivityTheme activity;
    final SkinProvider provider;
    final SkinData skin;

    final ThemeSkin themeSkin;

    SkinSetTask(ActivityTheme activityTheme, ThemeSkin themeSkin, SkinProvider skinProvider, SkinData skinData) {
        this.activity = activityTheme;
        this.themeSkin = themeSkin;
        this.provider = skinProvider;
        this.skin = skinData;
    }

    @Override
    public void run() {
        if (this.themeSkin.getType() == 99) {
            this.provider.applySkin(true, this.activity, this.skin);
        } else if (!this.skin.save(this.activity)) {
            ToastUtil.show(this.activity, R.string.failed);
            return;
        }
        this.activity.runOnUiThread(new SkinSetResult(this));
    }

}
