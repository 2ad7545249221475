package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.Apps;

/**
 * {@link ResultFilter} for download results' assessment
 */
public class CancelHandler implements ResultFilter<DownloadResult<LevelDownloadTask>> {

	/**
	 * When false, tasks are retried as preloads and cleared from the preload slot;
	 * when true, they are retried as regular loads and cleared from the current slot.
	 */
	public boolean promotedToCurrent = false;

	public final DownloadManager manager;

	/**
	 * Initializes a {@link CancelHandler} for a {@link DownloadManager}
	 * 
	 * @param downloadManager
	 *            - this {@link CancelHandler}'s owner
	 */
	public CancelHandler(DownloadManager downloadManager) {
		manager = downloadManager;
	}

	@Override
	public boolean test(DownloadResult<LevelDownloadTask> result) {
		final LevelDownloadTask theTask = result.task;
		final int level = theTask.slot;
		boolean deleteLevel;

		if (result.success) {
			// A download only counts as successful if it can be marked downloaded; otherwise it is
			// turned into a failure and goes on to deletion.
			if (!Apps.getInstance().markLevelDownloaded(level, true)) {
				result.success = false;
				result.error = DownloadResult.DownloadError.CANNOT_MARK_AS_DOWNLOADED;
			} else
				try {
					// An ad event failure is only recorded and does not change the result.
					AdEventManager.getInstance().dispatchEvent(level);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);

				}
		} else if (result.error.isRetryable() && theTask.owner != null) {
			final ServerSelector serverHelper = DownloadManager.getServerHelper(manager);

			serverHelper.markFailed();
			// The return value is unused here.
			serverHelper.getSelectedIp();

			if (serverHelper.pick()) {
				// The URL is rebuilt so the retry uses the newly picked server.
				theTask.url = manager.buildTaskUrl(theTask.baseName, theTask.slot, theTask.quality);

				// With promotedToCurrent false the retry goes out as a preload, with true as a regular
				// load; returning skips the clean-up below.
				if (!promotedToCurrent)
					manager.startPreload(theTask);
				else
					manager.startLoading(theTask);
				return true;
			} else
				serverHelper.reset(true);
		}

		synchronized (this) {
			// The slot cleared matches promotedToCurrent: preload slot when false, current slot when true,
			// and only if it still holds this task.
			if (!promotedToCurrent && theTask == manager.preloadTask)
				manager.preloadTask = null;
			else if (promotedToCurrent && theTask == manager.currentTask)
				manager.currentTask = null;
		}

		/* Otherwise finish this task. Unless the task's own predicate accepts the result,
		 * delete the level if the task was initial or failed.
		 */
		deleteLevel = (theTask.resultPredicate == null || !theTask.resultPredicate.test(result)) &&
			(theTask.initial || !result.success);

		if (deleteLevel)
			Apps.getInstance().deleteLevel(level);

		return true;
	}
}
