/*
 * Decides whether a level size qualifies and then loads it, either on a thread pool through a new
 * LevelLoader or inline through the loader held in the loader field. A size qualifies when its
 * width reaches threshold and its height is at least its width. Both paths ignore a null size.
 */
package ru.galnero.differences.tendef;

import android.os.AsyncTask;

import ru.galnero.differences.Apps;
import ru.galnero.differences.tendef.sto.StateMarker;

/**
 * Loads levels whose size is within range, either asynchronously or inline.
 */
public class TaskRunner {

  public LevelLoader loader;
  public StateMarker levelData;
  public boolean cacheEnabled;
  public boolean forceReload;
  public SessionMarker listener;
  public UiThreadExecutor resultSink;
  public int threshold;
  // Prepared before an event is posted (AdEventManager.postEvent).
  public final TaskRunner dispatcher = this;

  public TaskRunner(int threshold, StateMarker levelData, boolean cacheEnabled,
                    boolean forceReload, SessionMarker listener, UiThreadExecutor resultSink) {
    this.threshold = threshold;
    this.levelData = levelData;
    this.cacheEnabled = cacheEnabled;
    this.forceReload = forceReload;
    this.listener = listener;
    this.resultSink = resultSink;
    this.loader = new LevelLoader(levelData, cacheEnabled, forceReload, resultSink);
  }

  public void startLoading(Size size) {
    if (size != null && this.isInRange(size)) {
      LevelLoader rangeLoader = new LevelLoader(levelData, cacheEnabled, forceReload, resultSink);
      rangeLoader.cacheSession = this;
      // A fresh loader is built for each call because an AsyncTask instance can be executed only
      // once. Its cacheSession points back to this runner.
      rangeLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, size);
    }
  }

  /**
   * Gives deliverResult a fresh loader for the next event.
   */
  public void prepare() {
    this.loader = new LevelLoader(levelData, cacheEnabled, forceReload, resultSink);
  }

  public final boolean isCancelled() {
    return false;
  }

  public void deliverResult(Size size) {
    if (size != null && this.isInRange(size)) {
      // Runs on the calling thread with the current loader. Only the notification below is inside
      // try, so an exception from preloadRange still propagates to the caller.
      SizeLabel sizeLabel = this.loader.preloadRange(size, false, this);

      try {
        SessionMarker callback = listener;
        if (callback != null) {
          Apps.getInstance().onResult(sizeLabel);
        }
      } catch (Exception e) {
        // delivery errors are ignored
      }
    }
  }

  public final boolean isInRange(Size level) {
    int width = level.width;
    // Example with threshold 500: 720×960 passes. 960×720 fails because its height is below its
    // width, and 400×800 fails because its width is below 500.
    return width >= this.threshold && level.height >= width;
  }

}
