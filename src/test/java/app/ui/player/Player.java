package app.ui.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.service.SongService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testing.Library;

/** The app as a user starts it: songs on the device, storage allowed, the player service, the main screen. */
final class Player {
    final Application app = Library.app();
    ServiceController<SongService> service;
    final ActivityController<MainActivity> controller;
    final MainActivity main;

    Player(boolean startService) throws Exception {
        Library.fill();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask work runs inline on the thread that starts it, so loads finish inside idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The effects are static. Clearing them makes each test use the effects its own service
        // creates, not those left by an earlier test.
        SongService.equalizer = null;
        SongService.bassBoost = null;
        SongService.presetReverb = null;
        service = startService ? Robolectric.buildService(SongService.class).create() : null;
        // setup() takes the activity through create, start and resume, like a launch.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    void close() {
        // Closes the screen first, then the service, when there is one.
        controller.pause().stop().destroy();
        if (service != null) {
            service.destroy();
        }
    }

    /** The service stopped and started again, as after the app was closed. */
    void restartService() {
        service.destroy();
        service = Robolectric.buildService(SongService.class).create();
    }

    /** Runs what the app posted and hands the service what was sent to it. */
    void idle() {
        // Delivers to the service before running the main looper, so that replies the service
        // posts are run in the same idle.
        if (service != null) {
            Library.deliver(service.get());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for work on other threads, such as a download or an image load. */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms is the 10 s limit. Each round idles, so results posted back to the
        // main thread are run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps the row of the Songs tab showing the title. */
    void play(String title) {
        RecyclerView list = main.findViewById(R.id.rvAllSong);
        // The index is an adapter position used as a child index, which only holds while the list
        // is unscrolled and every row is laid out.
        list.getChildAt(titles(list).indexOf(title)).performClick();
        idle();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Returns null for rows that are not laid out, so this fails on lists longer than the
            // screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.tvTitleSongAdapter)).getText().toString());
        }
        return titles;
    }

    /** A finger put down at (x, y) of the view, moved by (dx, dy) in ten steps and lifted. */
    void drag(View view, float x, float y, float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        // Twelve events: i = 0 is the down, i = 1 to 10 are moves reaching the full offset at 10,
        // and i = 11 lifts at that same point, because the step is capped at 10.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float step = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * step, y + dy * step, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // 20 ms between events gives the gesture a real duration. The 1 s after it lets fling
            // and settle animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
