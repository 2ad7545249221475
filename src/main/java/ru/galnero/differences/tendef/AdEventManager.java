/*
 * Forwards level events from one lazily created shared instance to a TaskRunner supplied through
 * init. dispatchEvent wraps the level id in a Size and hands it straight to the runner. postEvent
 * wraps a given Size in an EventRunnable and either runs it inline or posts it to the UI thread.
 * Both methods do nothing until init sets a non-null notifier, and each exception during delivery
 * is recorded with Crashlytics rather than thrown.
 */
package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdEventManager
{
    //***************
    // MEMBERS
    //***************

    public Map<Integer, QualityPair> sessions = new ConcurrentHashMap<Integer, QualityPair>();
    public static AdEventManager instance;

    //***************
    // PUBLIC STATIC METHODS
    //***************

    static public AdEventManager getInstance()
    {
        // The instance is created on the first call, and later calls return that same object.
        if (instance == null)
        {
            instance = new AdEventManager();
        }

        return instance;
    }

    //***************
    // PUBLIC METHODS
    //***************

    public void dispatchEvent(int levelId)
    {
        if (notifier != null)
        {
            try
            {
                // The level id fills both fields of the Size.
                notifier.deliverResult(new Size(levelId, levelId));
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void postEvent(Size result, boolean newThread)
    {
        if (notifier != null)
        {
            try
            {
                EventRunnable eventRunnable = new EventRunnable(this, result);

                // run on the UI thread when requested and not already on it

                if (newThread)
                {
                    // Only when newThread is true, the runner's dispatcher is prepared before the
                    // thread is chosen.
                    notifier.dispatcher.prepare();

                    if (executor != null)
                    {
                        if (!executor.isUiThread())
                        {
                            executor.postOnUiThread(eventRunnable);
                            // Returning here stops the runnable from also running inline on the
                            // calling thread.
                            return;
                        }
                    }
                }

                // Reached when newThread is false, when no executor is set, or when the caller is
                // already on the UI thread.
                eventRunnable.run();
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Must run before any event has an effect; a later call replaces both references.
     */
    public void init(TaskRunner runner, UiThreadExecutor uiThreadExecutor)
    {
        notifier = runner;
        executor = uiThreadExecutor;
    }

    public TaskRunner notifier;
    public UiThreadExecutor executor;
}
