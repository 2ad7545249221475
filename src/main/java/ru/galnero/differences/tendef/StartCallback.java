package ru.galnero.differences.tendef;

/**
 * {@link ProgressListener} delegating download progress to the task's own listener
 */
public class StartCallback implements ProgressListener<LevelDownloadTask> {

	/**
	 * Initializes a {@link StartCallback} for a {@link DownloadManager}
	 * 
	 * @param downloadManager
	 *            - this {@link StartCallback}'s owner
	 */
	public StartCallback(DownloadManager downloadManager) {
	}

	@Override
	public void onProgress(LevelDownloadTask task, long totalBytes, long bytesDownloaded) {
		// Progress is dropped when the task has no listener of its own.
		if (task.progressListener != null)
			task.progressListener.onProgress(task, totalBytes, bytesDownloaded);
	}
}
