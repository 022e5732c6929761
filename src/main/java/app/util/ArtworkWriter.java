/*
 * Saves a bitmap as a JPEG under the app's private files directory. It then replaces the media
 * store's album art row for that album with one pointing at the new file. Each save leaves a new
 * file on disk.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class ArtworkWriter {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Writes the picture to a file and records it as the album's art in the media store, where
     * MediaLibrary.getAlbumArtUri(albumId) then finds it. Returns false when either step fails.
     */
    public static boolean saveArtwork(Context context, Bitmap bitmap, long albumId) {
        if (context == null || bitmap == null) {
            return false;
        }
        try {
            File dir = new File(context.getFilesDir(), "albumthumbs");
            dir.mkdirs();
            // The current time in the name makes each save a new file, so repeated saves for one
            // album do not overwrite each other.
            File file = new File(dir, albumId + "_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 90 on the 0 to 100 JPEG scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentResolver resolver = context.getContentResolver();
            // The old row is removed first because insert adds a row rather than updating one.
            resolver.delete(ContentUris.withAppendedId(ALBUM_ART_URI, albumId), null, null);
            ContentValues values = new ContentValues();
            values.put("album_id", albumId);
            values.put("_data", file.getAbsolutePath());
            // insert returns null when the provider refuses the row; an exception in any step
            // above is caught below and also gives false.
            return resolver.insert(ALBUM_ART_URI, values) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
