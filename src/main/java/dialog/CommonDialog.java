/*
 * A confirmation dialog whose title, message and OK behaviour come from a DialogHandler picked by
 * an integer mode. The DialogData payload does not travel in the arguments bundle. It is stored
 * under a fixed key through PreferenceUtil and read back in onCreateView. The handler is attached
 * once the views are bound, gets the OK press through onOk, and is detached in onDestroyView. The
 * setters reach views that exist only after onCreateView, so handlers call them from attach
 * onward.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentActivity;

import free.download.mp3.audio.music.R;

import util.PreferenceUtil;
import util.TintUtil;

import base.BaseDialog;

import theme.ThemeSkin;
import handler.DialogData;
import handler.DialogHandler;

public class CommonDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Built in onCreateView from the mode and the stored data; it stays null if there were no
     * arguments or DialogHandler.create returned null.
     */
    private DialogHandler actionHandler;
    private View extraLayout;
    private AppCompatImageView deleteSelectView;
    /**
     * Kept so onSaveInstanceState can write the same payload back under the shared key.
     */
    private DialogData dialogData;
    private TextView titleText;
    private TextView messageText;
    private TextView okButton;
    private View rootView;

    /**
     * Only the mode goes into the bundle; onCreateView still reads whatever DialogData is
     * currently stored under the shared key.
     */
    public static CommonDialog newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The data is written to PreferenceUtil under the shared key instead of the bundle; a null
     * argument writes nothing, so an earlier stored payload stays in place and is read on
     * creation.
     */
    public static CommonDialog newInstanceWithData(int mode, DialogData dialogData) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        if (dialogData != null) {
            PreferenceUtil.put("BaseDialogBinding_DATA", dialogData);
        }
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public boolean applyThemeTag(ThemeSkin skin, Object tag, View view) {
        // "dialogMessage" views get the skin's text colour, as text colour or image tint.
        // "dialogSelectBox" images get a state tint list built from the text and theme colours.
        // Returning true marks the tag handled; other tags fall through to BaseDialog.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, TintUtil.createColorStateList(skin.getTextColor(), skin.getThemeColor()));
            }
            return true;
        }
        return super.applyThemeTag(skin, tag, view);
    }

    /**
     * Exposes BaseDialog's context field so handlers can reach the host activity.
     */
    public Activity getHostActivity() {
        return super.context;
    }

    public AppCompatImageView getDeleteSelectView() {
        return deleteSelectView;
    }

    /**
     * Resolves the string through the host context, then uses the CharSequence overload.
     */
    public void setMessage(int res) {
        setMessage(context.getString(res));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // OK is left entirely to the handler, which decides whether to dismiss. Cancel always
        // dismisses. A tap on the extra row flips the selected state of the check icon, which
        // handlers can read through getDeleteSelectView.
        if (id == R.id.dialog_button_ok) {
            actionHandler.onOk(this);
        } else if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_commen_extra_layout) {
            deleteSelectView.setSelected(!deleteSelectView.isSelected());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because the dialog window hosts the view.
        rootView = inflater.inflate(R.layout.dialog_common, null);
        titleText = rootView.findViewById(R.id.dialog_title);
        messageText = rootView.findViewById(R.id.dialog_message);
        extraLayout = rootView.findViewById(R.id.dialog_commen_extra_layout);
        deleteSelectView = rootView.findViewById(R.id.dialog_commen_delete_select);
        // The extra check row starts hidden; a handler shows it through setExtraVisible.
        extraLayout.setVisibility(View.GONE);
        extraLayout.setOnClickListener(this);
        okButton = rootView.findViewById(R.id.dialog_button_ok);
        okButton.setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            int mode = arguments.getInt("mode");
            // Reads the payload from the shared key rather than from the arguments, then builds
            // the handler from it.
            DialogData data = (DialogData) PreferenceUtil.get("BaseDialogBinding_DATA", true);
            dialogData = data;
            actionHandler = DialogHandler.create(mode, data);
        }
        // Without a handler the dialog dismisses itself at once, though the view is still returned
        // to the fragment.
        if (actionHandler == null) {
            dismiss();
        } else {
            // Attached only after every view field is bound, so the handler can call the setters
            // here.
            actionHandler.attach(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (actionHandler != null) {
            actionHandler.detach(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Keep the dialog data available when the dialog is recreated
        if (dialogData != null) {
            PreferenceUtil.put("BaseDialogBinding_DATA", dialogData);
        }
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    public void setOkText(int res) {
        setOkText(context.getString(res));
    }

    public void setOkText(String text) {
        okButton.setText(text);
    }

    public void setExtraVisible(boolean visible) {
        extraLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(int res) {
        setTitle(context.getString(res));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Looks up the cancel button on each call, since no field holds it.
     */
    public void setCancelText(String text) {
        ((TextView) rootView.findViewById(R.id.dialog_button_cancel)).setText(text);
    }

    /**
     * Plain holder for MODE_BUILDER; its fields travel inside DialogData via withBuilder.
     */
    public static class Builder {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
    }

    /**
     * The activity is cast to FragmentActivity to reach its support fragment manager; the dialog
     * is shown without a tag.
     */
    public static void show(Activity activity, Builder builder) {
        newInstanceWithData(DialogHandler.MODE_BUILDER, new DialogData().withBuilder(builder))
                .show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }
}
