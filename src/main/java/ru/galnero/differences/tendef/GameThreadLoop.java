package ru.galnero.differences.tendef;

import ru.galnero.differences.Apps;

/**
 * {@link Runnable} for each game thread
 */
public class GameThreadLoop implements Runnable {
	public final GameFragment fragment;

	/**
	 * Initializes a {@link GameThreadLoop} for a {@link GameFragment}
	 * 
	 * @param gameFragment
	 *            - this {@link GameThreadLoop}'s owner
	 */
	public GameThreadLoop(GameFragment gameFragment) {
		this.fragment = gameFragment;
	}

	@Override
	public void run() {
		while (fragment.isGameThreadRun) {
			// Read once so the sleep below matches the branch taken.
			final boolean doTick = fragment.doTick;

			if (doTick) {
				// Cleared before posting; only the posted task sets it back, so at most one tick
				// is pending at a time.
				fragment.doTick = false;

				try {
					Apps.getInstance().mainApp.postOnUiThread(new GameTickTask(this));
				} catch (Exception e) {
					// If posting fails, re-arm so the next pass tries again.
					fragment.prevTickTime = System.currentTimeMillis();
					fragment.doTick = true;
				}
			}

			try {
				// Waits 60 ms after posting a tick, 20 ms while a tick is still pending.
				Thread.sleep(doTick ? GameFragment.THREAD_SLEEP_MS : GameFragment.THREAD_SLEEP_MIN_MS);
			} catch (InterruptedException e) {/* It's OK */}
		}
	}
}
