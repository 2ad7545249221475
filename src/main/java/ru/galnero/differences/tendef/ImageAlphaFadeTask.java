package ru.galnero.differences.tendef;

/**
 * {@link Runnable} for images' alpha configuring
 */
public class ImageAlphaFadeTask implements Runnable {
	public final GameFragment fragment;
	public final float alpha;

	/**
	 * Initializes a {@link ImageAlphaFadeTask} for a {@link GameFragment}
	 * with specified alpha parameter
	 * 
	 * @param fragment
	 *            - this {@link ImageAlphaFadeTask}'s owner
	 * @param alpha
	 *            - alpha parameter
	 */
	public ImageAlphaFadeTask(GameFragment fragment, float alpha) {
		this.fragment = fragment;
		this.alpha = alpha;
	}

	@Override
	public void run() {
		try {
			// Same mapping as the alpha task: 0.5 gives 127, 1.0 gives 255; truncated, not
			// rounded.
			fragment.imageTop.setImageAlpha((int) (alpha * 255));
			fragment.imageBottom.setImageAlpha((int) (alpha * 255));
		} catch (Exception e) {/* It's OK */}
	}
}
