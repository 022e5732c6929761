/*
 * Replaces the process's default uncaught exception handler with one that shows a crash as
 * AntiBugActivity in a new task and then kills the process. install sets up static state that the
 * handler reads later: a lifecycle logger that keeps the last 50 activity events, and a weak
 * reference to the activity most recently created or resumed. The crash intent carries the trimmed
 * stack trace, that log and an AntiBugConfig, and the static getters read them back on the crash
 * screen. install must run before any crash it should catch, and the log covers only activities
 * created after it.
 */
package com.nordelor.mi.music.player.antibug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.nordelor.mi.music.player.antibug.activity.AntiBugActivity;
import com.nordelor.mi.music.player.antibug.config.AntiBugConfig;
import com.nordelor.mi.music.player.utility.ConstantsApp;
import com.nordelor.mi.music.player.utility.UtilityApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions and opens AntiBugActivity with the stack trace, the recent
 * activity log and the config, in place of the system's crash dialog.
 */
public final class AntiBugClass {
    private static final String EXTRA_STACK_TRACE = "antibug.EXTRA_STACK_TRACE";
    private static final String EXTRA_ACTIVITY_LOG = "antibug.EXTRA_ACTIVITY_LOG";
    private static final String EXTRA_CONFIG = "antibug.EXTRA_CONFIG";
    private static final int MAX_LOG_LINES = 50;
    /**
     * Keeps the crash intent under the binder's transaction limit.
     */
    private static final int MAX_TRACE_CHARS = 128 * 1024;

    /**
     * Written by the lifecycle callbacks and read by the crash handler, which may run on any
     * thread, so it is touched only inside the synchronized log and logText.
     */
    private static final ArrayDeque<String> activityLog = new ArrayDeque<>();
    /**
     * Weak so the logger never keeps a finished activity alive; get may return null once that
     * activity is collected.
     */
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);

    private AntiBugClass() {
    }

    /**
     * Installs the handler once per process. Restart opens the launcher activity; without one
     * the crash screen only offers to close.
     */
    @SuppressWarnings("unchecked")
    public static void install(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second call finds its own handler already installed and returns, so the handler never
        // wraps itself.
        if (previous instanceof CrashHandler) {
            return;
        }
        final Application application = (Application) context.getApplicationContext();
        // Null when the app has no launcher activity, which leaves the config with no restart
        // target.
        Class<? extends Activity> restart = (Class<? extends Activity>) UtilityApp.getLauncherActivity(application);
        AntiBugConfig config = new AntiBugConfig(true, restart, null);
        application.registerActivityLifecycleCallbacks(new ActivityLogger());
        // The replaced handler is kept so that a crash on the crash screen can still reach it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(application, config, previous));
    }

    public static String getStackTraceFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static String getActivityLogFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_ACTIVITY_LOG);
    }

    public static AntiBugConfig getConfigFromIntent(Intent intent) {
        return (AntiBugConfig) intent.getSerializableExtra(EXTRA_CONFIG);
    }

    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        String version = "unknown";
        // Any failure to read the package info leaves "unknown" in place.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        StringBuilder details = new StringBuilder()
                .append("Build version: ").append(version).append('\n')
                .append("Current date: ").append(now()).append('\n')
                .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
                .append("OS version: Android ").append(Build.VERSION.RELEASE)
                .append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n\n")
                .append("Stack trace:\n").append(getStackTraceFromIntent(intent));
        String log = getActivityLogFromIntent(intent);
        if (log != null) {
            details.append("\nActivity log:\n").append(log);
        }
        return details.toString();
    }

    /**
     * Opens the config's restart activity in a new task, then ends this process.
     */
    public static void restartApplication(Activity activity, AntiBugConfig config) {
        // NEW_TASK with CLEAR_TASK starts the restart activity as the root of a fresh task,
        // dropping whatever the task held.
        Intent intent = new Intent(activity, config.getRestartActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // The start request is sent before closeApplication kills the process.
        closeApplication(activity, config);
    }

    public static void closeApplication(Activity activity, AntiBugConfig config) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static synchronized void log(Activity activity, String event) {
        // With the deque full, the oldest line goes first, so the 51st event evicts the first.
        if (activityLog.size() == MAX_LOG_LINES) {
            activityLog.removeFirst();
        }
        // Each line holds the time, the activity's simple name and the event, as in "<time>:
        // RingdroidEditActivity paused".
        activityLog.addLast(now() + ": " + activity.getClass().getSimpleName() + " " + event);
    }

    private static synchronized String logText() {
        StringBuilder text = new StringBuilder();
        for (String line : activityLog) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Application application;
        private final AntiBugConfig config;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Application application, AntiBugConfig config, Thread.UncaughtExceptionHandler previous) {
            this.application = application;
            this.config = config;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Logged first, so the trace reaches logcat even if starting the crash screen fails.
            Log.e(ConstantsApp.TAG, "AntiBug caught an uncaught exception", throwable);
            Activity current = lastActivity.get();
            // A crash of the crash screen itself goes to the previous handler, so it cannot loop.
            if (current instanceof AntiBugActivity) {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                } else {
                    // With no earlier handler to pass to, the process is ended directly.
                    Process.killProcess(Process.myPid());
                }
                return;
            }
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            String stackTrace = trace.toString();
            // Truncation keeps the head of the trace, where the exception and its top frames are.
            if (stackTrace.length() > MAX_TRACE_CHARS) {
                stackTrace = stackTrace.substring(0, MAX_TRACE_CHARS) + "\n[trace cut]";
            }
            // The application context is not an activity, so NEW_TASK is needed; CLEAR_TASK
            // removes the crashed task's activities.
            Intent intent = new Intent(application, AntiBugActivity.class)
                    .putExtra(EXTRA_STACK_TRACE, stackTrace)
                    .putExtra(EXTRA_ACTIVITY_LOG, logText())
                    .putExtra(EXTRA_CONFIG, config)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            // The crashed activity is finished and the process killed, so the only screen left is
            // the one started above.
            if (current != null) {
                current.finish();
            }
            Process.killProcess(Process.myPid());
        }
    }

    private static final class ActivityLogger implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both created and resumed move lastActivity to the newest activity; pause and destroy
            // only log and never clear it.
            lastActivity = new WeakReference<>(activity);
            log(activity, "created");
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            lastActivity = new WeakReference<>(activity);
            log(activity, "resumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            log(activity, "paused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            log(activity, "destroyed");
        }
    }
}
