package ru.galnero.differences.tendef;

/**
 * The background step runs the source; a Void task's result is always null.
 */
public abstract class VoidTask extends BaseTask<Void, Void, Void> {

    public VoidTask(TaskSource<Void> runnable, ResultCallback<Void> callback) {
        super(runnable, callback);
    }

    @Override
    public Void doInBackground(Void... params) {
        return super.doInBackground(params);
    }

}
