package ru.galnero.differences.tendef;

/**
 * {@link Runnable} for images' alpha configuring
 */
public class ImageAlphaTask implements Runnable {
	public final GameFragment fragment;
	public final float alpha;

	/**
	 * Initializes a {@link ImageAlphaTask} for a {@link GameFragment}
	 * with specified alpha parameter
	 * 
	 * @param fragment
	 *            - this {@link ImageAlphaTask}'s owner
	 * @param alpha
	 *            - alpha parameter
	 */
	public ImageAlphaTask(GameFragment fragment, float alpha) {
		this.fragment = fragment;
		this.alpha = alpha;
	}

	@Override
	public void run() {
		try {
			// alpha is expected in 0..1; 0.5 gives (int) 127.5 = 127. The cast truncates.
			fragment.imageTop.setImageAlpha((int) (alpha * 255));
			// Top and bottom images always get the same value.
			fragment.imageBottom.setImageAlpha((int) (alpha * 255));
		} catch (Exception e) {/* It's OK */}
	}
}
