/*
 * Walks a range of level ids on a background thread, from size.width to size.height inclusive. For
 * each level that is not counted as downloaded and, unless forceLoad is set, not cached, it asks
 * Apps for the level's resolutions. Results go to Apps.onLevelPreloaded only when a task runner
 * with a listener is present. The range comes back as a SizeLabel, which onPostExecute hands to
 * Apps.onResult under the same condition, ignoring any exception.
 */
package ru.galnero.differences.tendef;

import android.os.AsyncTask;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.StateMarker;

public class LevelLoader extends AsyncTask<Size, Object, SizeLabel> {
    /**
     * true skips the cache check, so cached levels are resolved again.
     */
    public boolean forceLoad;
    public StateMarker gameStorage;
    /**
     * true ignores the downloaded flag, so downloaded levels still go on to the cache check.
     */
    public boolean skipExisting;
    public TaskRunner cacheSession;

    public LevelLoader(StateMarker gameStorage, boolean forceLoad, boolean skipExisting, UiThreadExecutor uiThreadExecutor) {
        this.gameStorage = gameStorage;
        this.forceLoad = forceLoad;
        this.skipExisting = skipExisting;
    }

    /**
     * For levels 3 to 5 with both flags false, a level that is downloaded or cached is passed over
     * and the rest are resolved. With both flags true every level is resolved. A range whose width
     * is above its height returns at once.
     */
    public final SizeLabel preloadRange(Size size, boolean executor, TaskRunner task) {
        for (int level = size.width; level <= size.height; ++level) {
            // true when the level needs no preloading
            boolean load = !skipExisting && Apps.getInstance().isLevelDownloaded(level);
            if (!load && !forceLoad) {
                load = Apps.getInstance().isLevelCached(level);
            }
            if (!load) {
                QualityPair result = Apps.getInstance().findLevelResolutions(level);
                if (task != null) {
                    if (executor) {
                        if (task.listener != null) {
                            Apps.getInstance().onLevelPreloaded(level, result);
                        }
                    } else if (task.listener != null) {
                        Apps.getInstance().onLevelPreloaded(level, result);
                    }
                }
            }
        }
        return new SizeLabel(size);
    }

    @Override
    public SizeLabel doInBackground(Size... params) {
        return preloadRange(params[0], true, cacheSession);
    }

    @Override
    public void onPostExecute(SizeLabel result) {
        super.onPostExecute(result);
        try {
            if (cacheSession != null) {
                if (cacheSession.listener != null) {
                    Apps.getInstance().onResult(result);
                }
                cacheSession.isCancelled();
            }
        } catch (Exception ignored) {
        }
    }

    public boolean shouldRun() {
        return true;
    }
}
