/*
 * Hosts one dialog in an otherwise empty activity and ties the activity's life to it. On first
 * creation it shows the dialog from createDialog. A fragment lifecycle callback finishes the
 * activity once any dialog's view is destroyed, except during a configuration change. Subclasses
 * swap the dialog by overriding createDialog.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prisario.music.activity.base.BaseActivity;

import dialog.QueueListDialog;
import free.download.mp3.audio.music.R;

public class QueueListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dialog_host;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof DialogFragment && !isChangingConfigurations())
                    finish();
            }
        }, false);
        // After recreation the fragment manager restores the dialog by itself, so showing it again
        // here would stack a second copy.
        if (savedInstanceState == null)
            createDialog().show(getSupportFragmentManager(), "dialog");
    }

    protected DialogFragment createDialog() {
        return QueueListDialog.newInstance();
    }
}
