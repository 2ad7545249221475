package ru.galnero.differences.tendef;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.galnero.differences.Apps;

/**
 * {@link ResultCallback} for level deleting
 */
public class LevelDeleteCallback implements ResultCallback<Void> {

	public final GameFragment fragment;
	public final int level;

	/**
	 * Initializes {@link LevelDeleteCallback} for a {@link GameFragment}
	 * and a specified level
	 * 
	 * @param fragment
	 *            - this {@link LevelDeleteCallback}'s owner
	 * @param level
	 *            - level to delete
	 */
	public LevelDeleteCallback(GameFragment fragment, int level) {
		this.fragment = fragment;
		this.level = level;
	}

	@Override
	public void onResult(Void result) {
		try {
			// The result value is ignored; any delete failure is reported to Crashlytics, not
			// rethrown.
			Apps.getInstance().deleteLevel(level);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
