/*
 * Measures storage space and finds storage root paths. The size methods build a StatFs for the
 * external storage directory, the data directory or a given path, then multiply block size by
 * block counts. They either return the bytes or turn them into text through formatBytes,
 * formatSize or a 1024-based unit table. getAllStorageVolumes gathers candidate roots from
 * environment variables, the app's external files directories and a USB directory search. Some
 * methods return "error", 0 or 1 when the external volume is unmounted or a call throws; the rest
 * let StatFs exceptions reach the caller.
 */
package app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class StorageUtils {
    private static final String TAG = "l";
    /**
     * Binary units: each constant is 1024 times the one below it.
     */
    public static final long BYTES_PER_GB = 1024L * 1024 * 1024;
    public static final long BYTES_PER_MB = 1024L * 1024;
    public static final int BYTES_PER_KB = 1024;
    /**
     * Precompiled splitter, used to take the last folder of the external storage path as a user
     * id.
     */
    private static final Pattern SLASH_PATTERN = Pattern.compile("/");


    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getExternalAvailableText() {
        try {
            if (isExternalStorageMounted()) {
                File root = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(root.getPath());

                long blockSize = 0;
                long availableBlocks = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBlocks = stat.getAvailableBlocksLong();
                }
                long availableSizeByte = availableBlocks * blockSize;


                String[] units = {"B", "kB", "MB", "GB", "TB"};
                // digitGroups is the whole part of the log base 1024. For example, 3,221,225,472
                // bytes gives 3.16, so 3 and "3 GB". With 0 bytes, which is also the result below
                // JELLY_BEAN_MR2, the log is negative infinity, the cast gives a negative index,
                // and the catch returns "error".
                int digitGroups = (int) (Math.log10(availableSizeByte) / Math.log10(BYTES_PER_KB));
                return new StringBuilder()
                        .append(new DecimalFormat("#,##0.#").format(availableSizeByte / Math
                                .pow(BYTES_PER_KB, digitGroups))).append(" ").append(units[digitGroups])
                        .toString();
            } else {
                return "error";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }


    /**
     * Formats through formatBytes, so 12 GB free prints as "12.0GB" rather than the "12 GB" style
     * of the external text methods; there is no catch, so a StatFs failure reaches the caller.
     */
    public static String getInternalAvailableText() {
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());

        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        }
        long availableSizeByte = availableBlocks * blockSize;
        return formatBytes(availableSizeByte);
    }


    /**
     * Returns a boxed Long: 0 when external storage is not mounted, and 0 below JELLY_BEAN_MR2
     * because both factors stay 0.
     */
    public static Long getExternalTotalBytes() {
        if (isExternalStorageMounted()) {

            File root = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());
            long blockSize = 0;
            long blockCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockCount = stat.getBlockCountLong();
            }
            return blockCount * blockSize;
        } else {
            return 0L;

        }
    }

    /**
     * Used space is total blocks minus available blocks, times the block size; available counts
     * only blocks open to apps, so reserved blocks count as used.
     */
    public static String getInternalUsedText() {
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());

        long blockSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
        }
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        }
        long blockCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCountLong();
        }
        long availableSizeByte = availableBlocks * blockSize;
        long usedSizeByte = blockCount * blockSize - availableSizeByte;
        return formatBytes(usedSizeByte);
    }

    /**
     * Returns 1 when unmounted and 0 when anything throws, including the long division by zero
     * when blockCount is 0.
     */
    public static int getExternalUsedPercent() {
        try {
            if (isExternalStorageMounted()) {

                File root = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(root.getPath());
                long blockSize = 0;
                long availableBlocks = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    availableBlocks = stat.getAvailableBlocksLong();
                }
                long blockCount = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockCount = stat.getBlockCountLong();
                }
                // The share of blocks in use. For example, 250 of 1,000 available gives 75.
                return (int) ((blockCount - availableBlocks) * 100 / blockCount);
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getExternalTotalText() {
        if (isExternalStorageMounted()) {

            File root = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());
            long blockSize = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
            }
            long blockCount = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockCount = stat.getBlockCountLong();
            }
            String[] units = {"B", "kB", "MB", "GB", "TB"};
            // Same unit pick as getExternalAvailableText, but with no try. A zero total has no
            // logarithm and is shown as "0 B".
            int digitGroups = blockCount * blockSize > 0
                    ? (int) (Math.log10(blockCount * blockSize) / Math.log10(BYTES_PER_KB)) : 0;
            return new DecimalFormat("#,##0.#"
            ).format(blockCount * blockSize / Math.pow(BYTES_PER_KB, digitGroups)
            ) + " " + units[digitGroups];
        } else {
            return "error";
        }
    }

    /**
     * Total size of the data partition as formatBytes text; like the other internal methods it has
     * no catch.
     */
    public static String getInternalTotalText() {
        File root = Environment.getDataDirectory();
        StatFs stat = new StatFs(root.getPath());

        long blockSize = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
        }
        long blockCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockCount = stat.getBlockCountLong();
        }
        long totalSizeByte = blockCount * blockSize;
        return formatBytes(totalSizeByte);
    }


    /**
     * Looks first for a child of /storage whose name contains "usb" in any letter case and that
     * can be searched, taking the first in listing order. It then tries two fixed paths and
     * returns null when none of them exists.
     */
    private static File findUsbStorage() {
        File storage = new File("/storage");
        try {
            // listFiles returns null when /storage cannot be listed; the loop then throws, and the
            // empty catch moves on to the fixed paths.
            File[] files = storage.listFiles();
            for (File f : files) {
                if (f.exists()) {
                    // canExecute on a directory checks search permission, which is needed to open
                    // anything inside it.
                    if (f.getName().toLowerCase().contains("usb") && f.canExecute()) {
                        return f;
                    }
                }
            }
        } catch (Exception e) {

        }

        File usb = new File("/mnt/sdcard/usbStorage");
        if (usb.exists() && usb.canExecute()) return usb;

        usb = new File("/mnt/sdcard/usb_storage");
        if (usb.exists() && usb.canExecute()) return usb;
        return null;
    }

    /**
     * Free bytes at any path, or 0 when StatFs or the size calls throw.
     */
    public static long getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            long avail;
            // To support API 16-18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                avail = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                // The older getters return int; casting the first factor to long makes the product
                // long, so sizes above 2 GB do not overflow.
                avail = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
            return avail;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Same as getTotalBytesOrZero but without the catch, so StatFs exceptions reach the caller.
     */
    public static long getTotalBytes(String path) {
        StatFs stat = new StatFs(path);

        long total;
        // To support API 16-18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            total = stat.getBlockSizeLong() * stat.getBlockCountLong();
        } else {
            total = (long) stat.getBlockSize() * stat.getBlockCount();
        }
        return total;
    }

    /**
     * Picks GB, then MB, then KB as the first unit that gives a value of at least 1, with two
     * decimals: 1,572,864 bytes is 1.5 MB and prints "1.50MB". Input of 0 or less returns "0" with
     * no unit. String.format uses the default locale, so the decimal mark may be a comma.
     */
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        double gbvalue = ((double) bytes / BYTES_PER_GB);

        if (gbvalue >= 1.00) {
            return (String.format("%.2fGB", gbvalue));
        }
        gbvalue = ((double) bytes / BYTES_PER_MB);
        Log.e("GB", "gbvalue=" + gbvalue);
        if (gbvalue >= 1.00) {
            return (String.format("%.2fMB", gbvalue));
        }

        gbvalue = ((double) bytes / BYTES_PER_KB);
        return (String.format("%.2fKB", gbvalue));

    }

    /**
     * Used bytes at a path as total minus available; unlike getAvailableBytes there is no catch.
     */
    public static long getUsedBytes(String path) {

        StatFs stat = new StatFs(path);
        long avail;
        long total;
        // To support API 16-18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            avail = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            total = stat.getBlockSizeLong() * stat.getBlockCountLong();
        } else {
            avail = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            total = (long) stat.getBlockSize() * stat.getBlockCount();
        }
        return (total - avail);
    }


    /**
     * Divides with long integer division at each step, so KB and MB results are whole numbers
     * printed with ".0": 1,572,864 bytes becomes 1536 KB, then 1 MB, giving "1.0MB". Only the GB
     * step divides as double and keeps two decimals, so 3,758,096,384 bytes gives 3584 MB and then
     * "3.5GB". Values under 1024, including negatives, print with no unit, for example "500.0".
     */
    public static String formatBytes(long value) {
        double size;
        String sizeUnit;

        // calculate most suitable unit
        if (value >= BYTES_PER_KB) {
            value /= BYTES_PER_KB;
            size = Math.round(value * 100) / 100.0d;

            if (value >= BYTES_PER_KB) {
                value /= BYTES_PER_KB;
                size = Math.round(value * 100) / 100.0d;

                if (value >= BYTES_PER_KB) {
                    size = Math.round((value / 1024.0) * 100) / 100.0d;
                    sizeUnit = "GB";
                } else {
                    sizeUnit = "MB";
                }
            } else {
                sizeUnit = "KB";
            }
        } else {
            size = value;
            sizeUnit = null;
        }

        StringBuilder sb = new StringBuilder(Double.toString(size));
        if (sizeUnit != null) {
            sb.append(sizeUnit);
        }

        return sb.toString();
    }


    /**
     * Synchronized on the class, so concurrent callers run the lookup one at a time. Each call
     * returns a new list, and entries from the environment steps are not checked for existence.
     */
    public synchronized static ArrayList<String> getAllStorageVolumes(Context context) {
        ArrayList<String> storageVolumes = new ArrayList<>();


        // System.getenv returns null for an unset variable, and TextUtils.isEmpty treats null and
        // empty text alike, so both take the fallback branches below.
        String rawEmulatedStorageTarget = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTargetInAndroidData = System.getenv("EMULATED_STORAGE_TARGET");

        // Device has physical external storage; use plain paths.
        if (TextUtils.isEmpty(rawEmulatedStorageTargetInAndroidData)) {
            // EXTERNAL_STORAGE undefined; falling back to default.
            if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                storageVolumes.add("/storage/sdcard0");
            } else {
                storageVolumes.add(rawEmulatedStorageTarget);
            }
        }

        // Device has emulated storage; external storage paths should have
        // userId burned into them.
        else {
            final String rawUserId;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                // Uses the last folder of the external storage path as the user id only if it
                // parses as an integer. For example, "/storage/emulated/0" gives "0", and the
                // volume becomes EMULATED_STORAGE_TARGET + "/0"; a non-numeric last folder leaves
                // the target as it is.
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = SLASH_PATTERN.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                storageVolumes.add(rawEmulatedStorageTargetInAndroidData);
            } else {
                storageVolumes.add(rawEmulatedStorageTargetInAndroidData
                        + File.separator + rawUserId);
            }
        }

        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(storageVolumes, rawSecondaryStorages);
        }

        // On Android 6.0 and later, with write permission granted, everything gathered so far is
        // discarded, and only the API-based and USB paths below remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasStoragePermission(context)) {
            storageVolumes.clear();

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String strings[] = getExternalVolumePaths(context);
            for (String path : strings) {
                File test = new File(path);
                // Each path is added only when it is not already listed by exact string and can be
                // read as a directory.
                if (!storageVolumes.contains(path)) {
                    if (isReadableDirectory(test)) {
                        storageVolumes.add(path);
                    }
                }
            }
        }

        File usb = findUsbStorage();
        if (usb != null && !storageVolumes.contains(usb.getPath())) storageVolumes.add(usb.getPath());

        return storageVolumes;
    }

    public static boolean isReadableDirectory(File file) {
        return file.canRead() && file.isDirectory();
    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE; a grant of read access alone returns false.
     */
    private static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static void refreshStorageVolumes(Context context, boolean isRefreshStorage) {
        if (isRefreshStorage) {
            ArrayList<String> rootPath = getAllStorageVolumes(context);
            for (int i = 0; i < rootPath.size(); i++) {

            }
        }
    }

    /**
     * Sums file lengths recursively: a missing path gives 0 and a plain file gives its own length.
     * For example, a folder holding 300-byte and 700-byte files plus an empty subfolder gives
     * 1,000.
     */
    public static long getDirectorySize(File file) {
        if (!file.exists())
            return 0;
        if (!file.isDirectory())
            return file.length();

        long dirSize = 0;
        // A folder that cannot be read lists nothing and counts as 0.
        File[] children = file.listFiles();
        if (children == null)
            return dirSize;

        for (File f : children) {
            dirSize += getDirectorySize(f);
        }

        return dirSize;
    }

    /**
     * Like getTotalBytes, but returns 0 when StatFs or the size calls throw.
     */
    public static long getTotalBytesOrZero(String path) {

        try {
            StatFs stat = new StatFs(path);

            long total;
            // To support API 16-18
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = stat.getBlockSizeLong() * stat.getBlockCountLong();
            } else {
                total = (long) stat.getBlockSize() * stat.getBlockCount();
            }
            return total;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Maps each external files directory to its volume root by cutting the path at "/Android/data"
     * and resolving symlinks. It skips null entries, which getExternalFilesDirs gives for
     * unavailable volumes, and skips paths without that folder; on IOException the prefix is kept
     * as cut. For example, "/storage/1234-ABCD/Android/data/pkg/files/external" becomes
     * "/storage/1234-ABCD".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalVolumePaths(Context context) {
        List<String> externalPath = new ArrayList<>();
        for (File f : context.getExternalFilesDirs("external")) {
            if (f != null) {
                int index = f.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    continue;
                }
                String path = f.getAbsolutePath().substring(0, index);
                try {
                    path = new File(path).getCanonicalPath();
                } catch (IOException ignored) {
                }
                externalPath.add(path);
            }
        }
        // just in case no external storage paths detected, add this
        // we do not use "/sdcard" folder because it might actually be internal
        if (externalPath.isEmpty()) externalPath.add("/storage/sdcard1");
        return externalPath.toArray(new String[0]);
    }
}
