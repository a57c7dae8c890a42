package app.tasks;

/**
 * The producer's side of a task: completes its task once, with a result or an exception.
 */
public class TaskSource<T> {
    public final TaskResult<T> object = new TaskResult<>();
}
