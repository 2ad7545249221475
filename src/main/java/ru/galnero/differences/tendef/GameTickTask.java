package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * {@link Runnable} for each game view loop
 */
public class GameTickTask implements Runnable {

	public final GameThreadLoop loop;

	/**
	 * Initializes a {@link GameTickTask} for a {@link GameThreadLoop}
	 * 
	 * @param loop
	 *            - this {@link GameTickTask}'s owner
	 */
	public GameTickTask(GameThreadLoop loop) {
		this.loop = loop;
	}

	@Override
	public void run() {
		try {
			// The first tick after a reset (negative prevTickTime) gets a zero delta; otherwise
			// delta is in seconds, e.g. 1500 ms gives 1.5f.
			final float timeDiff = loop.fragment.prevTickTime < 0 ? 0f
					: (System.currentTimeMillis() - loop.fragment.prevTickTime) / 1000f;

			loop.fragment.gameThreadTick(timeDiff);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// Runs even when the tick threw, so the loop keeps scheduling ticks.
		loop.fragment.prevTickTime = System.currentTimeMillis();
		loop.fragment.doTick = true;
	}
}
