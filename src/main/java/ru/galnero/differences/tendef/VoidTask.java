package ru.galnero.differences.tendef;

/**
 * Background step always yields null, so subclasses get no background result to work with.
 */
public abstract class VoidTask extends BaseTask<Void, Void, Void> {

    public VoidTask(TaskSource<Void> runnable, ResultCallback<Void> callback) {
        super(runnable, callback);
    }

    @Override
    public Void doInBackground(Void... params) {
        return null;
    }

}
