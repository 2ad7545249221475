/*
 * Coordinates level archive downloads with one current task, one preload task and a queue. It
 * builds each task's URL from the selected server and its archive path in the cache directory,
 * then hands the task to the loader with start and finish callbacks. obtainTask serves a
 * foreground request in one of three ways: it reuses the current task, promotes a matching
 * preload, or creates and starts a new download. preload starts a background task only when no
 * preload is pending. cancelTasksFor releases the tracked tasks of one owner, and it is
 * synchronized on the manager like obtainTask and preload.
 */
package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.storage.ServerInfo;

public class DownloadManager {
    /**
     * Created lazily from serverFactory by getServerHelper or buildTaskUrl, and null until the
     * first URL is built.
     */
    public ServerSelector<ServerInfo> serverHelper;
    public ServerListProvider<ServerInfo> serverFactory;

    /**
     * Name of the cache subdirectory that holds downloaded archives, built once when the class
     * loads.
     */
    public static final String cacheDirName = "p" + FileUtils.pathSegment("ca") + FileUtils.pathSegment("sk");

    /**
     * Background task set by preload; obtainTask clears it when it promotes the task to
     * currentTask.
     */
    public LevelDownloadTask preloadTask;
    /**
     * Task serving the foreground request; obtainTask replaces it when it cannot be reused.
     */
    public LevelDownloadTask currentTask;
    /**
     * Further tasks that cancelTasksFor also releases for a matching owner.
     */
    public List<LevelDownloadTask> queue = new ArrayList<>();

    /**
     * Cast to Downloader whenever a task is started, so it must be a Downloader instance.
     */
    public DownloadMarker loader;
    public Callback listener;


    public DownloadManager(DownloadMarker loader, Callback listener, ServerListProvider<ServerInfo> serverFactory) {
        this.loader = loader;
        this.listener = listener;
        this.serverFactory = serverFactory;
    }

    /**
     * Static accessor that creates the selector on first use and caches it on the manager, so
     * later calls share one selector and its selection.
     */
    public static ServerSelector getServerHelper(DownloadManager manager) {
        if (manager.serverHelper == null) {
            manager.serverHelper = new ServerSelector<ServerInfo>(manager.serverFactory);
        }
        return manager.serverHelper;
    }

    /**
     * Takes the host from the selector. Port and endpoint come from the selected server only when
     * a selection exists; otherwise they pass into formatUrl as null.
     */
    public static String buildUrl(String prefix, String suffix, ServerSelector<ServerInfo> serverHelper, String extra) {
        String url = serverHelper.getSelectedIp();
        String port = serverHelper.hasSelection() ? serverHelper.selected.getPort() : null;
        String endpoint = serverHelper.hasSelection() ? serverHelper.selected.getName() : null;
        return formatUrl(prefix, suffix, url, port, endpoint, extra);
    }

    public static String formatUrl(String prefix, String suffix, String url, String port, String endpoint, String extra) {
        // Append extra parameters to an existing query or start a new one
        int index = suffix.lastIndexOf('?');
        boolean hasEq = index != -1;
        // A null extra appends nothing, leaving the suffix as given.
        return StringUtils.builderOf("http://").append(url).append(":").append(port).append(endpoint).append(prefix).append(suffix).append(extra == null ? "" : StringUtils.joinBuilder(new StringBuilder(), hasEq ? "&" : "?", extra)).toString();
    }

    /**
     * Builds the URL and output path but does not start the download; callers pass the result to
     * startLoading or startPreload. The cache directory is created if it is absent. The archive is
     * named baseName + slot + quality suffix + .zip, so lvl, 7 and a suffix _hd give lvl7_hd.zip.
     */
    public final LevelDownloadTask createTask(Object owner, DownloadTask.DownloadType downloadType, String baseName, int slot, boolean replay, boolean initial, GameConstants.Resolution quality, ProgressListener progressListener, ResultPredicate resultPredicate) {
        final String url = buildTaskUrl(baseName, slot, quality);
        final File workDirectory = Apps.getInstance().getCacheFile(cacheDirName);
        workDirectory.mkdirs();
        final File outputFile = new File(workDirectory, StringUtils.joinBuilder(new StringBuilder().append(baseName).append(slot), quality.suffix, ".zip"));

        return new LevelDownloadTask(baseName, slot, quality,
                replay,
                initial,
                "someId", owner, downloadType, url, outputFile, workDirectory, true, progressListener, resultPredicate);
    }

    /**
     * Uses baseName + slot + quality suffix as the URL suffix, with an empty prefix and no extra
     * query. It creates the server selector on first use, just as getServerHelper does.
     */
    public final String buildTaskUrl(String baseName, int slot, GameConstants.Resolution quality) {
        String suffix = baseName + slot + quality.suffix;
        if (serverHelper == null) {
            serverHelper = new ServerSelector<ServerInfo>(serverFactory);
        }
        return buildUrl("", suffix, serverHelper, null);
    }

    /**
     * The finish callback is stored as the task's listener before download is called, so it can
     * later be reached through the task.
     */
    public final void startLoading(LevelDownloadTask task) {
        StartCallback startCallback = new StartCallback(this);
        FinishCallback finishCallback = (FinishCallback) (task.listener = new FinishCallback(this));
        ((Downloader) loader).download(task, startCallback, finishCallback);
    }


    /**
     * Owners are compared by identity. Each matching current, preload or queued task is released
     * with true, but none is removed from its field or from the queue here.
     */
    public synchronized void cancelTasksFor(Object owner) {
        if (currentTask != null && currentTask.owner == owner) {
            currentTask.release(true);
        }
        if (preloadTask != null && preloadTask.owner == owner) {
            preloadTask.release(true);
        }
        for (DownloadTask t : queue) {
            if (t.owner == owner) {
                t.release(true);
            }
        }
    }

    // Reuses the current task or a matching predownload, otherwise starts a new download.
    public synchronized DownloadTask obtainTask(Object owner,
                                         DownloadTask.DownloadType downloadType,
                                         String baseName,
                                         int slot,
                                         boolean replay,
                                         boolean initial,
                                         GameConstants.Resolution quality,
                                         ProgressListener progressListener,
                                         ResultPredicate resultPredicate) {
        try {
            if (currentTask != null) {
                boolean used = false;
                boolean assigned = false;
                // An ownerless task of the same type and level is claimed; its type stays.
                if (currentTask.owner == null && currentTask.type == downloadType && currentTask.slot == slot) {
                    currentTask.owner = owner;
                    currentTask.progressListener = progressListener;
                    currentTask.resultPredicate = resultPredicate;
                    assigned = true;

                }
                // A claimed task keeps the listeners set above and only takes the new flags.
                // Otherwise, a task for the same slot that is ownerless or already this owner's is
                // fully reinitialized, including its type.
                if (assigned) {
                    currentTask.replay = replay;
                    currentTask.initial = initial;
                    used = true;
                } else if (currentTask.slot == slot && (currentTask.owner == null || currentTask.owner == owner)) {
                    currentTask.reinitialize(owner, downloadType, replay, initial, progressListener, resultPredicate);
                    used = true;
                }
                // Neither path fit, so the current task is replaced, either by the preload if its
                // type pairs with the request or by a fresh download.
                if (!used) {
                    // tryReuse reinitializes the preload with the new owner, type and listeners
                    // when the types pair up, so a true result means the task is already updated.
                    if (preloadTask != null &&
                            preloadTask.tryReuse(owner, downloadType, replay, initial, progressListener, resultPredicate)) {
                        if (preloadTask.listener != null) {
                            // The preload's callback is switched to the current slot once the
                            // task becomes current.
                            if (preloadTask.listener instanceof ResultFilter) {
                                ((CancelHandler) preloadTask.listener).promotedToCurrent = true;
                            }
                        }
                        currentTask = preloadTask;
                        preloadTask = null;
                    } else {
                        currentTask = createTask(owner, downloadType, baseName, slot, replay, initial, quality, progressListener, resultPredicate);
                        startLoading(currentTask);
                    }
                }
            } else if (preloadTask != null && preloadTask.tryReuse(owner, downloadType, replay, initial, progressListener, resultPredicate)) {
                if (preloadTask.listener != null) {
                    if (preloadTask.listener instanceof ResultFilter) {
                        ((CancelHandler) preloadTask.listener).promotedToCurrent = true;
                    }
                }
                currentTask = preloadTask;
                preloadTask = null;
            } else {
                currentTask = createTask(owner, downloadType, baseName, slot, replay, initial, quality, progressListener, resultPredicate);
                startLoading(currentTask);
            }
            // Returns the task now held as current, whether it was reused, promoted or newly
            // started.
            return currentTask;
        } catch (Exception exc) {
            // Any exception is reported to Crashlytics and the method returns null, so callers
            // must handle a null task.
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
        return null;
    }

    /**
     * Works like startLoading but with preload callbacks. The CancelHandler stored as listener is
     * what obtainTask may flag as promotedToCurrent once the preload becomes current.
     */
    public final void startPreload(LevelDownloadTask task) {
        PreloadCallback preloadCallback = new PreloadCallback(this);

        CancelHandler cancelHandler = (CancelHandler) (task.listener = new CancelHandler(this));
        ((Downloader) loader).download(task, preloadCallback, cancelHandler);
    }

    /**
     * Starts a background download only when no preload is pending. Otherwise it returns null, so
     * a second preload request is refused rather than queued.
     */
    public synchronized DownloadTask preload(Object owner,
                                             DownloadTask.DownloadType downloadType,
                                             String baseName,
                                             int slot,
                                             boolean replay,
                                             boolean initial,
                                             GameConstants.Resolution quality,
                                             ProgressListener progressListener,
                                             ResultPredicate resultPredicate) {
        if (preloadTask != null) {
            return null;
        } else {
            preloadTask = createTask(owner, downloadType, baseName, slot, replay, initial, quality, progressListener, resultPredicate);
            startPreload(preloadTask);
            return preloadTask;
        }
    }
}
