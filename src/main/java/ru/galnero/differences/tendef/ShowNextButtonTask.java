package ru.galnero.differences.tendef;

import android.view.View;

import ru.galnero.differences.Apps;

/**
 * {@link Runnable} for showing next level button
 */
public class ShowNextButtonTask implements Runnable {
	public final GameFragment fragment;

	/**
	 * Initializes a {@link ShowNextButtonTask} for a {@link GameFragment}
	 * 
	 * @param fragment
	 *            - this {@link ShowNextButtonTask}'s owner
	 */
	public ShowNextButtonTask(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			fragment.nextButton.setVisibility(View.VISIBLE);

			// The interstitial or rate dialog is tried here only when it is not set to wait for
			// the next-button click.
			if (!Apps.getInstance().isCallEndLevelInterstitialAfterClickNextBttn())
				fragment.tryToCallInterstitialOrRateDialogIfWasNot();
		} catch (Exception e) {/* It's OK */}
	}
}
