package app.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Starts work on an executor and hands back a Task to check.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * Runs the callable on the executor; the returned task holds its value, or what it threw.
     */
    public static <T> Task<T> call(Executor executor, Callable<T> callable) {
        Task<T> task = new Task<>();
        executor.execute(() -> {
            try {
                task.finish(callable.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }
}
