/*
 * Checks the crash handler that AntiBugClass installs. An uncaught exception must start
 * AntiBugActivity with the stack trace and an activity log in the intent, finish the open activity
 * and kill the process. The crash screen's button must then restart the registered launcher. The
 * previous default handler is saved when the test object is created and restored after each test,
 * because install replaces a process-wide setting.
 */
package com.nordelor.mi.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.nordelor.mi.music.player.antibug.AntiBugClass;
import com.nordelor.mi.music.player.antibug.activity.AntiBugActivity;
import com.nordelor.mi.music.player.utility.UtilityApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Job 9: an uncaught exception opens the crash screen, which restarts or closes the app. */
@RunWith(RobolectricTestRunner.class)
public class AntiBugTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction, before crash installs its own handler.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** Installs the handler, crashes while an activity is open and opens the crash screen. */
    private Activity crash() {
        AntiBugClass.install(app);
        Activity open = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Calls the handler directly on the test thread instead of throwing, so the test keeps
        // running after the crash.
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiBugActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(AntiBugClass.getStackTraceFromIntent(intent).contains("IllegalStateException: boom"));
        assertTrue(AntiBugClass.getActivityLogFromIntent(intent).contains("AppCompatActivity created"));
        assertTrue(open.isFinishing());
        // ShadowProcess only records the kill; clearing the record lets the restart test detect a
        // second kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        // The crash screen is built from the very intent the handler sent.
        return Robolectric.buildActivity(AntiBugActivity.class, intent).setup().get();
    }

    private Button button(Activity screen) {
        return screen.findViewById(UtilityApp.getIdView(screen, "restart_button"));
    }

    @Test
    public void crashScreenRestartsTheLauncher() {
        // The launcher must be registered before the crash so that the restart can resolve it.
        ComponentName launcher = RemoteConfigTest.registerLauncher(app);
        Activity screen = crash();
        assertEquals("Restart app", button(screen).getText().toString());
        button(screen).performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(launcher, restart.getComponent());
        // CLEAR_TASK must be set, so the launcher starts in a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
