// Small stand-in for the crop library's screen (uCrop is not served): shows the picked image centre-cropped to the
// asked ratio and size, and on "Done" writes it to the destination Uri and returns that Uri.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

import free.download.mp3.audio.music.R;

public class CropActivity extends Activity {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        try {
            cropped = crop(getIntent());
        } catch (Exception e) {
            cropped = null;
        }
        if (cropped == null) {
            fail("The image could not be read");
            return;
        }
        ((ImageView) findViewById(R.id.crop_preview)).setImageBitmap(cropped);
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
        findViewById(R.id.crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    private Bitmap crop(Intent intent) throws Exception {
        Uri source = intent.getParcelableExtra(CropHelper.EXTRA_INPUT);
        if (source == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int maxSize = intent.getIntExtra(CropHelper.EXTRA_MAX_SIZE, 0);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (maxSize > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float rx = intent.getFloatExtra(CropHelper.EXTRA_RATIO_X, 0);
        float ry = intent.getFloatExtra(CropHelper.EXTRA_RATIO_Y, 0);
        int cw = w;
        int ch = h;
        if (rx > 0 && ry > 0) {
            if (w * ry > h * rx) {
                cw = Math.max(1, Math.round(h * rx / ry));
            } else {
                ch = Math.max(1, Math.round(w * ry / rx));
            }
        }
        Bitmap result = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        int maxW = intent.getIntExtra(CropHelper.EXTRA_MAX_WIDTH, 0);
        int maxH = intent.getIntExtra(CropHelper.EXTRA_MAX_HEIGHT, 0);
        float scale = 1f;
        if (maxW > 0 && cw > maxW) {
            scale = (float) maxW / cw;
        }
        if (maxH > 0 && ch * scale > maxH) {
            scale = (float) maxH / ch;
        }
        if (scale < 1f) {
            result = Bitmap.createScaledBitmap(result, Math.max(1, (int) (cw * scale)), Math.max(1, (int) (ch * scale)), true);
        }
        return result;
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(CropHelper.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
            if (!cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IllegalStateException("compress failed");
            }
        } catch (Exception e) {
            fail("The image could not be written");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropHelper.EXTRA_OUTPUT, output));
        finish();
    }

    /** A failure comes back as RESULT_CANCELED with an error and no output Uri. */
    private void fail(String error) {
        setResult(RESULT_CANCELED, new Intent().putExtra(CropHelper.EXTRA_ERROR, error));
        finish();
    }
}
