package ru.galnero.differences.tendef;

/**
 * {@link Runnable} for image showing
 */
public class ShowImagesTask implements Runnable {
	public final GameFragment fragment;

	/**
	 * Initializes a {@link ShowImagesTask} for a {@link GameFragment}
	 * 
	 * @param fragment
	 *            - this {@link ShowImagesTask}'s owner
	 */
	public ShowImagesTask(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// 255 is full opacity for setImageAlpha, the reverse of the hide task.
			fragment.imageTop.setImageAlpha(255);
			fragment.imageBottom.setImageAlpha(255);
		} catch (Exception e) {/* It's OK */}
	}
}
