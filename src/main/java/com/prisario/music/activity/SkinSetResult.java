/*
 * Runs on the UI thread to finish SkinSetTask. It makes the task's skin current and syncs the
 * bars, and applies it through ThemeManager unless the previous theme has type 99. Then it selects
 * whatever ThemeManager now reports and scrolls the list to it.
 */
package com.prisario.music.activity;

import skin.SkinData;

import theme.ThemeManager;

class SkinSetResult implements Runnable {
    final SkinSetTask task;

    SkinSetResult(SkinSetTask skinSetTask) {
        this.task = skinSetTask;
    }

    @Override
    public void run() {
        this.task.activity.currentSkin = this.task.skin;
        this.task.activity.syncSeekBars(this.task.skin);
        if (this.task.themeSkin.getType() != 99) {
            ThemeManager.getInstance().setCurrentSkin(this.task.skin);
        }
        this.task.activity.adapter.setSelectedSkin((SkinData) ThemeManager.getInstance().getSkin());
        this.task.activity.layoutManager.scrollToPositionWithOffset(this.task.activity.adapter.getSelectedPosition(), 0);
    }

}
