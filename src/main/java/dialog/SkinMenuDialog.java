/*
 * Offers select and delete actions for one skin. The skin goes through PreferenceUtil under the
 * key "colorTheme": newInstance stores it, onCreateContentView reads it into the field, and
 * onSaveInstanceState writes it back so a rebuilt dialog can read it again. The clicked action is
 * passed to the host activity, which must be an ActivityTheme.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseMusicDialog;

import com.prisario.music.activity.ActivityTheme;

import free.download.mp3.audio.music.R;

import skin.SkinData;

import util.PreferenceUtil;

public class SkinMenuDialog extends BaseMusicDialog implements View.OnClickListener {

    /**
     * Set only in onCreateContentView; onClick does nothing while it is null.
     */
    private SkinData theme;

    public static SkinMenuDialog newInstance(SkinData colorTheme) {
        SkinMenuDialog skinMenuDialog = new SkinMenuDialog();
        PreferenceUtil.put("colorTheme", colorTheme);
        return skinMenuDialog;
    }

    public void onClick(View view) {
        // The dialog is dismissed before the null check, so a tap always closes it even with no
        // skin loaded.
        dismiss();
        SkinData current = this.theme;
        if (current == null) {
            return;
        }
        if (view.getId() == R.id.skin_select) {
            ((ActivityTheme) activity).saveSkinCopy(current);
        } else if (view.getId() == R.id.skin_delete) {
            ((ActivityTheme) activity).deleteSkin(current);
        }
    }

    public void onResume() {
        super.onResume();
        PreferenceUtil.get("colorTheme", true);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        PreferenceUtil.put("colorTheme", this.theme);
    }

    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.theme = (SkinData) PreferenceUtil.get("colorTheme", true);
        View view = layoutInflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_select).setOnClickListener(this);
        SkinData current = this.theme;
        // The delete button is hidden only for skins of type 0; it stays wired when no skin was
        // loaded, and onClick then returns early.
        if (current == null || current.getType() != 0) {
            view.findViewById(R.id.skin_delete).setOnClickListener(this);
        } else {
            view.findViewById(R.id.skin_delete).setVisibility(View.GONE);
        }
        return view;
    }
}
