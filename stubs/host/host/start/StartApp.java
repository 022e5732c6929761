package host.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import configserver.ConfigServer;
import lyricsserver.LyricsServer;
import host.media.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (the host's part, run by `mvn -q test -Pstart -Dmusic=DIR`): fills the media
 * store from DIR, serves lyrics from the "Artist - Title.txt" files of -Dlyrics (default DIR), starts
 * the launcher activity, allows the storage prompt as the user would,
 * follows each activity the app starts and writes a PNG of each screen into target/screens/,
 * printing its name and the rows of its visible list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(System.getProperty("music", "music"));
        int found = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").scan(music);
        System.out.println("music: " + found + " files from " + music.getAbsolutePath());
        String lyricsDir = System.getProperty("lyrics", "");
        File lyrics = lyricsDir.isEmpty() || lyricsDir.startsWith("${") ? music : new File(lyricsDir);
        try (ConfigServer config = ConfigServer.start(); LyricsServer lyricsServer = LyricsServer.start(lyrics)) {
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File screens = new File("target/screens");
            screens.mkdirs();
            for (int step = 1; next != null && step <= 10; step++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                idle();
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null) {
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    int[] allow = new int[asked.requestedPermissions.length];
                    java.util.Arrays.fill(allow, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allow);
                    idle();
                }
                System.out.println("screen " + step + ": " + type.getName());
                for (String row : rows(activity.getWindow().getDecorView())) {
                    System.out.println("  " + row);
                }
                shoot(activity, new File(screens, step + "-" + type.getSimpleName() + ".png"));
                next = shadowOf(activity).getNextStartedActivity();
                while (next != null && next.getComponent() == null) {
                    System.out.println("  (asks another app: " + next + ")");
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The texts of each row of the first visible list. */
    private static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(String.join(" | ", texts(list.getChildAt(i), new ArrayList<>())));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount() && rows.isEmpty(); i++) {
                rows.addAll(rows(group.getChildAt(i)));
            }
        }
        return rows;
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static void shoot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }
}
