package com.pelnotra.xiaomi.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a picked picture no larger than it needs to be for the given width. */
public class AlbumArtLoader {

    /**
     * The context is not used; decoding needs only the file path.
     */
    public AlbumArtLoader(Context context) {
    }

    /** Null when the file cannot be decoded. */
    public Bitmap loadBitmap(String path, int widthPx) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass reads only the image size and allocates no pixels. outWidth is not positive
        // when the file can't be decoded.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halve while the result stays at least widthPx wide, e.g. 1000px for 300: sample 2 gives
        // 500 (kept), sample 4 would give 250 (too narrow). A widthPx of zero or less decodes at
        // full size.
        while (widthPx > 0 && bounds.outWidth / (options.inSampleSize * 2) >= widthPx) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
