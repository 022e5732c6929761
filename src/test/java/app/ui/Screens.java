package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackHelper;

import com.google.android.material.tabs.TabLayout;
import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.bean.Song;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Library;

/** Starts the main screen on the stand-in library and finds what a user sees on it. */
public final class Screens {
    private Screens() {
    }

    public static MainActivity start() throws Exception {
        // These statics outlive a test, so a song left playing by the previous test would leak
        // into the next.
        SongService.currentSong = null;
        SongService.isPlaying = false;
        Library.fill();
        // With storage granted the activity reads the library at once instead of asking for
        // permission.
        shadowOf(Library.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run inline on the calling thread, so loaded lists are in place once the
        // looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view as a user can: only when it is on screen. */
    public static void click(View view) {
        tap(view);
        idle();
    }

    private static void tap(View view) {
        // Fails on a hidden view, so a test can't tap what a user could not reach.
        if (!view.isShown()) throw new AssertionError("not shown: " + view);
        view.performClick();
    }

    public static void tab(MainActivity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabLayoutHome)).getTabAt(index).select();
        idle();
    }

    /** Taps row i of the list with this id on the top screen. */
    public static void tapRow(Activity activity, int listId, int i) {
        tapRow((RecyclerView) activity.findViewById(listId), i);
    }

    public static void tapRow(RecyclerView list, int i) {
        spread(list);
        tap(list.getChildAt(i));
        settle(list);
    }

    /** Taps the view with this id inside row i (its more button, say). */
    public static void tapInRow(Activity activity, int listId, int i, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        spread(list);
        tap(list.getChildAt(i).findViewById(viewId));
        settle(list);
    }

    /** Taps the view with this id in the dialog on top. */
    public static void tapInDialog(int viewId) {
        click(ShadowDialog.getLatestDialog().findViewById(viewId));
    }

    /** The text of the last toast the app showed. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when the app has shown no toast yet.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.custom_toast_message)).getText().toString();
    }

    /** Types into the dialog's text field and taps its button. */
    public static void typeInDialog(int editId, String text, int buttonId) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(editId)).setText(text);
        tapInDialog(buttonId);
    }

    /** The titles of the saved queue, in order. */
    public static List<String> queue() {
        List<String> titles = new ArrayList<>();
        // Reads the queue PlaybackHelper saved, not the service's own state.
        for (Song song : PlaybackHelper.getPlaylist(Library.app())) titles.add(song.getTitle());
        return titles;
    }

    public static List<String> rows(Activity activity, int listId) {
        return rows((RecyclerView) activity.findViewById(listId));
    }

    /** The texts of the rows a RecyclerView shows, each row's TextViews joined by "|". */
    public static List<String> rows(RecyclerView list) {
        spread(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)));
        }
        settle(list);
        return out;
    }

    /** Lays the list out tall enough for every row of these short lists to be a child view. */
    private static void spread(RecyclerView list) {
        // At 360dp and xhdpi the screen is 360 × 2 = 720 px wide; 4000 px of height is enough for
        // every row of these short lists to be a child, so getChildAt(i) matches row i.
        list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 720), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // The bounds must match the measured 4000 px, or rows past the real screen height are not
        // laid out.
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + list.getMeasuredWidth(), list.getTop() + 4000);
    }

    /** Gives the list back to its parent's layout. */
    private static void settle(RecyclerView list) {
        // Without this the list keeps its 4000 px size and later visibility checks would not match
        // the screen.
        list.requestLayout();
        idle();
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view and all its children are skipped, so GONE labels never appear in a row's
        // text.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, so no "||" appears between texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (sb.length() > 0) sb.append('|');
            sb.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Draws the window into target/screens/NAME.png for a person to look at. */
    public static void png(View root, String name) throws Exception {
        // Five rounds give 500 ms of real time and 1.5 s of looper time.
        for (int i = 0; i < 5; i++) { // lets pictures loading in the background arrive
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void png(Activity activity, String name) throws Exception {
        png(activity.getWindow().getDecorView(), name);
    }
}
