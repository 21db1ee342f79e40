package com.belberen.dulcesjaponeses.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawable resources into bitmaps, keeping one pixel of every sampleSize in each
 * direction (1 keeps the full size).
 */
public class BitmapRender {

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
