/*
 * Task continuation whose then step returns null for any task.
 */
package app.gass.client;

import app.tasks.Continuation;
import app.tasks.Task;

final class EmptyTaskHandler implements Continuation {
    private int count;

    @Override
    public final Object then(Task task) {
        return null;
    }
}
