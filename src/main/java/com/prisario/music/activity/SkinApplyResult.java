/*
 * Runs on the UI thread after SkinApplyTask saves its skin. It makes the skin current and syncs
 * the bars, and carries over a theme color the user changed in the previous theme. It then applies
 * the skin and selects a copy of it in the adapter.
 */
package com.prisario.music.activity;

import theme.ThemeManager;

class SkinApplyResult implements Runnable {

    final SkinApplyTask task;

    SkinApplyResult(SkinApplyTask skinApplyTask) {
        this.task = skinApplyTask;
    }

    @Override
    public void run() {
        this.task.activity.currentSkin = this.task.skin;
        this.task.activity.syncSeekBars(this.task.skin);
        if (this.task.themeSkin.getThemeColor() != this.task.themeSkin.getDefaultThemeColor()) {
            this.task.skin.setThemeColor(this.task.themeSkin.getThemeColor());
        }
        ThemeManager.getInstance().setCurrentSkin(this.task.skin);
        this.task.activity.adapter.setSelectedSkin(this.task.skin.copy(false));
    }

}
