package ru.galnero.differences.tendef;

import android.annotation.SuppressLint;

import ru.galnero.differences.Apps;
import ru.galnero.differences.R;

/**
 * UI-thread updater that mirrors the current progress value onto
 * the percent text view (and the retry message after failed downloads).
 */
public class ProgressUpdater implements Runnable {

  public final ProgressViewHolder viewHolder;
  public final int progress;

  public ProgressUpdater(ProgressViewHolder viewHolder, int progress) {
    this.viewHolder = viewHolder;
    this.progress = progress;
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void run() {
    try {
      // Skips the update once the fragment is detached, because the views may be gone by then.
      if (viewHolder.fragment.isAdded()) {
        viewHolder.percentView.setText(progress + "%");
        // Attempt number shown is failures plus one, so after 1 failure it shows attempt 2.
        if (viewHolder.fragment.failDownloadCount > 0) {
          viewHolder.messageView.setText(Apps.getInstance().getStringResource(R.string.level_is_downloading) + "\n" +
              Apps.getInstance().getStringResource(R.string.attempt_number) + (viewHolder.fragment.failDownloadCount + 1));
        }
      }
    } catch (Exception e) {
      // update errors are ignored
    }
  }
}
