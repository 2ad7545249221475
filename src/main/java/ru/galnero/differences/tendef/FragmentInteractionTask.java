package ru.galnero.differences.tendef;

/**
 * {@link Runnable} for notifying the fragment's interaction listener
 */
public class FragmentInteractionTask implements Runnable {
	public final GameFragment fragment;

	/**
	 * Initializes a {@link FragmentInteractionTask} for a {@link GameFragment}
	 * 
	 * @param fragment
	 *            - this {@link FragmentInteractionTask}'s owner
	 */
	public FragmentInteractionTask(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		try {
			// 18 is the interaction code sent to the listener; nothing is sent when no listener is
			// set.
			if (fragment.getInteractionListener() != null)
				fragment.getInteractionListener().onFragmentInteraction(18, null);
		} catch (Exception e) {/* It's OK */}
	}
}
