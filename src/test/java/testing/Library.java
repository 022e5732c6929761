package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelnotra.xiaomi.service.SongService;

import host.media.MediaStoreStandIn;
import host.media.TaggedWav;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A music folder on the host's external storage, scanned into the media-store stand-in. */
public final class Library {
    private Library() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Four tagged files: Beta (Ann, First, Rock, 2 s, with art), Alpha (Ann, First, Rock, 1 s),
     * Gamma in sub/ (Bob, Second, Jazz, 3 s) and one without a title (Bob, Second, 1 s).
     */
    public static File fill() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        TaggedWav.write(new File(dir, "b.wav"), 2, "Beta", "Ann", "First", "Rock", TaggedWav.png(8, 0x3366cc));
        TaggedWav.write(new File(dir, "a.wav"), 1, "Alpha", "Ann", "First", "Rock", null);
        TaggedWav.write(new File(dir, "sub/c.wav"), 3, "Gamma", "Bob", "Second", "Jazz", null);
        // With no title and no genre, this song gets no genre_id.
        TaggedWav.write(new File(dir, "d.wav"), 1, null, "Bob", "Second", null, null);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").scan(dir);
        return dir;
    }

    /** Hands every intent the app sent to SongService to the given instance, as the system would. */
    public static void deliver(Service service) {
        // Runs queued main-thread work first, so services started from posted code are already in
        // the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each started intent is taken from the queue once. Intents for other components are
        // dropped, not delivered.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && SongService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every delivery uses start id 1, whatever its place in the queue.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Lets work the service posted while handling the intents run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
