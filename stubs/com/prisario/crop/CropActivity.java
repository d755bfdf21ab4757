// Small stand-in for the crop library's screen (uCrop is not served): shows the picked image centre-cropped to the
// asked ratio and size, and on "Done" writes it as JPEG to the destination Uri and returns that Uri.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.FileOutputStream;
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
        } catch (Exception ignored) {
        }
        if (cropped == null) {
            fail();
            return;
        }
        ((ImageView) findViewById(R.id.crop_preview)).setImageBitmap(cropped);
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
    }

    private Bitmap crop(Intent intent) throws Exception {
        Uri source = intent.getParcelableExtra(CropHelper.EXTRA_INPUT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(source, options);
        int maxSize = intent.getIntExtra(CropHelper.EXTRA_MAX_SIZE, 0);
        options.inJustDecodeBounds = false;
        // Only a power-of-two sample size is applied, so a side can stay above the limit: 3000
        // pixels with limit 1024 gives 3000/1024 = 2, sample size 2 and 1500 pixels, whereas uCrop
        // keeps halving until the decoded bitmap fits.
        options.inSampleSize = maxSize > 0 ? Integer.highestOneBit(Math.max(options.outWidth, options.outHeight) / maxSize) : 1;
        Bitmap bitmap = decode(source, options);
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
        int maxW = intent.getIntExtra(CropHelper.EXTRA_MAX_WIDTH, 0);
        int maxH = intent.getIntExtra(CropHelper.EXTRA_MAX_HEIGHT, 0);
        float scale = Math.min(1f, Math.min(maxW > 0 ? (float) maxW / cw : 1f, maxH > 0 ? (float) maxH / ch : 1f));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch, matrix, true);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(CropHelper.EXTRA_OUTPUT);
        // a file Uri is written directly (as uCrop does), any other one through the ContentResolver
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            fail();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropHelper.EXTRA_OUTPUT, output));
        finish();
    }

    // a failure comes back as RESULT_CANCELED with data but no output Uri
    private void fail() {
        // uCrop reports a failure with its own RESULT_ERROR code and an error extra, not
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
