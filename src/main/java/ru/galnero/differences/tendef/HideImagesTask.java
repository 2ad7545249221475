package ru.galnero.differences.tendef;

/**
 * {@link Runnable} for image hiding
 */
public class HideImagesTask implements Runnable {
	public final GameFragment fragment;

	/**
	 * Initializes a {@link HideImagesTask} for a {@link GameFragment}
	 * 
	 * @param fragment
	 *            - this {@link HideImagesTask}'s owner
	 */
	public HideImagesTask(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// Alpha 0 hides both images fully; failures are ignored.
			fragment.imageTop.setImageAlpha(0);
			fragment.imageBottom.setImageAlpha(0);
		} catch (Exception e) {/* It's OK */}
	}
}
