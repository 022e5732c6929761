package app.tasks;

/**
 * The result of work that runs elsewhere: empty until the work ends, then its value or its failure.
 */
public class Task<T> {

    /**
     * All three fields are read and written under the task's lock, so another thread sees a
     * finished task as a whole.
     */
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * Package-private, so only code in this package can finish a task.
     */
    synchronized void finish(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
        this.complete = true;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /**
     * The value of the finished work; null while it still runs or when it failed.
     */
    public synchronized T getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
