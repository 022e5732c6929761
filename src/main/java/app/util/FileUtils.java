package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtils {
    /** The file path behind a file:// or content:// uri, or null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is asked for the media DATA column; a null cursor, an empty result or
        // an exception all give null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A content uri other apps can read, through the app's FileProvider. */
    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider declared as the package name plus ".provider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
