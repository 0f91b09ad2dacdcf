package com.garlavo.android.common.task;

/**
 * The outcome of a task: either a result or the error that prevented one.
 */
public class TaskResult<R> {

    public R result;

    public TaskError error;

    /**
     * A null result counts as data not found.
     */
    public TaskResult(R result) {
        this.result = result;
        this.error = (result == null) ? TaskError.DATA_NOT_FOUND : null;
    }

    public TaskResult(TaskError error) {
        this.result = null;
        this.error = error;
    }
}
