/*
 * Shows a music set's title and cover in a dialog that closes when the image is tapped. The set
 * travels in the arguments under "KEY_MUSIC_SET". The default cover for the set's id is shown at
 * once, then the artwork loads on the task executor and replaces it on the main thread only if a
 * bitmap came back.
 */
package dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import base.BaseDialog;
import free.download.mp3.audio.music.R;
import helper.MusicSetFactory;
import image.CoverProvider;
import task.TaskExecutor;
import util.ThreadUtil;

public class ArtworkDialog extends BaseDialog {

    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        // Only the request's set is stored; onCreateView builds a fresh ArtworkRequest from it.
        bundle.putParcelable("KEY_MUSIC_SET", request.getSet());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MusicSet set = getArguments().getParcelable("KEY_MUSIC_SET");
        View view = inflater.inflate(R.layout.dialog_artwork, container, false);
        ImageView image = view.findViewById(R.id.artwork_image);
        ((TextView) view.findViewById(R.id.artwork_title)).setText(MusicSetFactory.getTitle(set));
        image.setImageResource(CoverProvider.getDefaultCover(set.getId()));
        image.setOnClickListener(v -> dismiss());
        TaskExecutor.getExecutor().execute(() -> {
            Bitmap bitmap = ArtworkRequest.create(set).load();
            if (bitmap != null) ThreadUtil.getInstance().post(() -> image.setImageBitmap(bitmap));
        });
        return view;
    }
}
