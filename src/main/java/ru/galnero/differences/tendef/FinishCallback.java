package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.Apps;

/**
 * {@link ResultPredicate} for download results' assessment
 */
public class FinishCallback implements ResultPredicate<DownloadResult<LevelDownloadTask>> {

	public final DownloadManager manager;

	/**
	 * Initializes a {@link FinishCallback} for a {@link DownloadManager}
	 * 
	 * @param downloadManager
	 *            - this {@link FinishCallback}'s owner
	 */
	public FinishCallback(DownloadManager downloadManager) {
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
			/* On a retryable error, mark the current server as failed and restart the task
			 * if another server can be picked.
			 */
			final ServerSelector serverHelper = DownloadManager.getServerHelper(manager);

			serverHelper.markFailed();
			// The return value is unused here.
			serverHelper.getSelectedIp();

			// The URL is rebuilt after picking so the retry uses the new server; returning skips
			// the clean-up below.
			if (serverHelper.pick()) {
				theTask.url = manager.buildTaskUrl(theTask.baseName, theTask.slot, theTask.quality);
				manager.startLoading(theTask);
				return true;
			} else
				serverHelper.reset(true);
		}

		// Only clears the slot if it still holds this task, not one that replaced it.
		synchronized (this) {
			if (theTask == manager.currentTask)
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
