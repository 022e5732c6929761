package app.tasks;

/**
 * Work that follows a finished task and makes a new value from it.
 */
public interface Continuation<T, R> {

    /**
     * May throw any Exception, including a checked one.
     */
    R then(Task<T> task) throws Exception;
}
