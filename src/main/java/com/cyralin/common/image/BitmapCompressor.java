/*
 * Decodes an image from a content uri in two passes: the first reads only its size to pick a
 * power-of-two sample size, the second decodes the sampled pixels. The result is then scaled down
 * once more when a side still exceeds the limit.
 */
package com.cyralin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked image scaled down to fit within maxWidth x maxHeight.
 */
public class BitmapCompressor {

    public static Bitmap compress(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        int sample = 1;
        // Doubles the sample while halving again would still leave a side at or above its limit;
        // for 4000x3000 with a 1000x1000 limit the sample goes 1, 2, 4 and decodes about 1000x750.
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        in.close();
        // Null when the stream cannot be decoded as an image.
        if (bitmap == null) {
            return null;
        }
        // Keeps the aspect ratio, and Math.max keeps each side at least one pixel.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
