// Small stand-in for the crop library (uCrop is not served): builds the request that CropActivity carries out.
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropHelper {
    static final String EXTRA_INPUT = "crop.input";
    static final String EXTRA_OUTPUT = "crop.output";
    static final String EXTRA_RATIO_X = "crop.ratio_x";
    static final String EXTRA_RATIO_Y = "crop.ratio_y";
    static final String EXTRA_MAX_WIDTH = "crop.max_width";
    static final String EXTRA_MAX_HEIGHT = "crop.max_height";
    static final String EXTRA_MAX_SIZE = "crop.max_size";

    private final Intent intent = new Intent();

    public static CropHelper of(Uri source, Uri destination) {
        CropHelper helper = new CropHelper();
        helper.intent.putExtra(EXTRA_INPUT, source).putExtra(EXTRA_OUTPUT, destination);
        return helper;
    }

    public CropHelper withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public CropHelper withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    public CropHelper withOptions(CropOptions options) {
        intent.putExtra(EXTRA_MAX_SIZE, options.maxSize);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, CropActivity.class), requestCode);
    }

    // null when the crop failed
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class CropOptions {
        int maxSize;

        // largest side of the decoded source image, in pixels (0 = no limit)
        public void setMaxSize(int maxSize) {
            this.maxSize = maxSize;
        }
    }
}
